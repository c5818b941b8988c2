/*
 * Shows the groups in UserInfoManagerNew's group map as a list and opens a group chat on a tap.
 * Each onResume copies the map's values into mGroups and gives that same list to a new
 * GroupListAdapter. List positions and mGroups indexes therefore always match, and the click
 * handler relies on this.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.adapter.GroupListAdapter;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.utils.GroupInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The groups the user is in; a tap opens the group chat.
 */
public class GroupListFragment extends BaseFragment {

    private ListView mList;
    private final List<GroupInfo> mGroups = new ArrayList<GroupInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_group_list, container, false);
        mList = (ListView) view.findViewById(R.id.lv_group_list);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                GroupInfo info = mGroups.get(position);
                SDKHelper.openGroupChatActivity(getActivity(), info.getID(), info.getName());
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(R.string.im_group_list_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadGroupList();
    }

    public void loadGroupList() {
        // Clearing and refilling keeps the one list object the click listener reads. The order is
        // whatever the map's values() yields.
        mGroups.clear();
        mGroups.addAll(UserInfoManagerNew.getInstance().getGroupID2Info().values());
        // mList is set in onCreateView, so this needs the view to exist, as it does by onResume.
        mList.setAdapter(new GroupListAdapter(getActivity(), mGroups));
    }
}
