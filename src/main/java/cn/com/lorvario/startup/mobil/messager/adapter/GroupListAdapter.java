/*
 * Shows each group's name in a list, reading straight from the list it was given.
 */
package cn.com.lorvario.startup.mobil.messager.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.utils.GroupInfo;

import java.util.List;

/**
 * Groups by name.
 */
public class GroupListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Held by reference, not copied: whoever changes this list must call notifyDataSetChanged so
     * the count and rows follow.
     */
    private final List<GroupInfo> mList;

    public GroupListAdapter(Context context, List<GroupInfo> list) {
        mContext = context;
        mList = list;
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
        // The row position doubles as the id, so ids are not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_group_name)).setText(mList.get(position).getName());
        return convertView;
    }
}
