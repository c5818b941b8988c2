/*
 * Lists contacts with name and avatar and narrows them by search text. The full list stays fixed,
 * while the filter, built on UserInfoFilter over that full list, swaps in a new list of matches.
 * Filtering with empty text matches everyone and so restores the full view.
 */
package cn.com.lorvario.startup.mobil.messager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Contacts with avatar and name; the filter keeps those matching the search text.
 */
public class ContactsListAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final List<UserInfo> mAll;
    /**
     * Starts as the very list passed in; after filtering it is a separate list of matches, and
     * positions in getItem refer to it.
     */
    private List<UserInfo> mShown;

    public ContactsListAdapter(Context context, List<UserInfo> list) {
        mContext = context;
        mAll = list;
        mShown = list;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public Object getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contact, parent, false);
        }
        UserInfo info = mShown.get(position);
        ((TextView) convertView.findViewById(R.id.tv_contact_name)).setText(info.getDisplayUserName());
        ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_contact_avatar);
        // The placeholder is set explicitly when no URL exists; otherwise a recycled row would
        // keep the previous contact's picture.
        if (!TextUtils.isEmpty(info.getAvatarUrl())) {
            Picasso.with(mContext).load(info.getAvatarUrl()).into(avatar);
        } else {
            avatar.setImageResource(R.drawable.img_ctn_person_photo);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new UserInfoFilter(mAll) {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Called on the UI thread by Filter, so replacing the list and notifying here is
                // ordered with drawing.
                mShown = (List<UserInfo>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
