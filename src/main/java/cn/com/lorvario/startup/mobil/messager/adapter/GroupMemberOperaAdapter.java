/*
 * Lists users with a check box each. The checked state is kept in a map keyed by row position,
 * which the caller reads and writes through getIsSelected and the public check box in ViewHolder.
 * Filtering searches a snapshot taken at construction and rewrites the caller's own list in place,
 * so the positions the caller reads stay in step with the rows shown.
 */
package cn.com.lorvario.startup.mobil.messager.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Users with a check box each. The callers read the checked positions in their own list, so the
 * filter narrows that list in place and clears the checks.
 */
public class GroupMemberOperaAdapter extends BaseAdapter implements Filterable {

    private final Context mContext;
    private final List<UserInfo> mList;
    /**
     * Copied once at construction; users added to the caller's list later are not searched by the
     * filter.
     */
    private final List<UserInfo> mAll;
    /**
     * Row position to checked; a missing key counts as unchecked.
     */
    private final HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    public static class ViewHolder {
        public CheckBox bselect;
        TextView name;
        ImageView avatar;
    }

    public GroupMemberOperaAdapter(Context context, List<UserInfo> list) {
        mContext = context;
        mList = list;
        mAll = new ArrayList<UserInfo>(list);
    }

    public HashMap<Integer, Boolean> getIsSelected() {
        return isSelected;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_member_opera, parent, false);
            holder = new ViewHolder();
            holder.bselect = (CheckBox) convertView.findViewById(R.id.cb_member_select);
            holder.name = (TextView) convertView.findViewById(R.id.tv_member_name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_member_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfo info = mList.get(position);
        holder.name.setText(info.getDisplayUserName());
        // Boolean.TRUE.equals treats a missing entry as false, and setting the box on every bind
        // stops a recycled row showing another user's check.
        holder.bselect.setChecked(Boolean.TRUE.equals(isSelected.get(position)));
        if (!TextUtils.isEmpty(info.getAvatarUrl())) {
            Picasso.with(mContext).load(info.getAvatarUrl()).into(holder.avatar);
        } else {
            holder.avatar.setImageResource(R.drawable.img_ctn_person_photo);
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new UserInfoFilter(mAll) {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence text, FilterResults results) {
                // Emptied and refilled rather than replaced, because the caller holds this same
                // list. Checks are cleared since a position now names a different user; a check on
                // row 2, for example, would otherwise land on whoever filtering moves there.
                mList.clear();
                mList.addAll((List<UserInfo>) results.values);
                isSelected.clear();
                notifyDataSetChanged();
            }
        };
    }
}
