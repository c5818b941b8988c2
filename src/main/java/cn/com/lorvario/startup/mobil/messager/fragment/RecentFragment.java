/*
 * Lists the non-System IM conversations, sorted by their last message's timestamp.
 * loadRecentContent runs on every onResume, and on each new message while the view exists. It
 * rebuilds two index-paired lists, conversations and their last messages. RecentAdapter reads
 * these lists to draw each row, and the click handler reads them to open a group or one-to-one
 * chat.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.utils.DateHelper;
import cn.com.lorvario.startup.mobil.messager.utils.GroupInfo;

import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Recent conversations, newest first: name, last message, time and unread count. A tap opens the
 * chat.
 */
public class RecentFragment extends BaseFragment {

    private ListView mList;
    private final List<TIMConversation> mConversations = new ArrayList<TIMConversation>();
    /**
     * Entry i is the last message of mConversations entry i. Both lists are refilled together so
     * the pairs stay aligned for the adapter.
     */
    private final List<TIMMessage> mLastMessages = new ArrayList<TIMMessage>();
    private final RecentAdapter mAdapter = new RecentAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_recent, container, false);
        mList = (ListView) view.findViewById(R.id.lv_recent);
        // This one adapter is set once; reloads only change the lists under it and then call
        // notifyDataSetChanged.
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                TIMConversation conv = mConversations.get(position);
                // Group chats need a title, which comes from getName; one-to-one chats pass only
                // the peer ID.
                if (conv.getType() == TIMConversationType.Group) {
                    SDKHelper.openGroupChatActivity(getActivity(), conv.getPeer(), getName(conv));
                } else {
                    SDKHelper.openC2CChatActivity(getActivity(), conv.getPeer());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setTitle(R.string.im_recent_title);
    }

    @Override
    public void onResume() {
        super.onResume();
        loadRecentContent();
    }

    public void loadRecentContent() {
        List<TIMConversation> convs = new ArrayList<TIMConversation>();
        TIMManager manager = TIMManager.getInstance();
        // Conversations are read by index. System conversations are skipped, so they never appear
        // in the list or take a position.
        for (long i = 0; i < manager.getConversationCount(); i++) {
            TIMConversation conv = manager.getConversationByIndex(i);
            if (conv.getType() != TIMConversationType.System) {
                convs.add(conv);
            }
        }
        Collections.sort(convs, new Comparator<TIMConversation>() {
            @Override
            public int compare(TIMConversation c1, TIMConversation c2) {
                // The arguments are reversed to put the newest first. For last messages at 100 and
                // 200, compare(c1=100, c2=200) is Long.compare(200, 100) = 1, so the 100 one sorts
                // after the 200 one.
                return Long.compare(last(c2).timestamp(), last(c1).timestamp());
            }
        });
        // Sorting is done in a local list first, so the member lists change together just before
        // notifyDataSetChanged.
        mConversations.clear();
        mLastMessages.clear();
        for (TIMConversation conv : convs) {
            mConversations.add(conv);
            mLastMessages.add(last(conv));
        }
        mAdapter.notifyDataSetChanged();
    }

    /** A new message: the list is read again. */
    public void ProcessNewMsg(TIMMessage msg) {
        // getView() is null before onCreateView and after the view is destroyed; onResume reloads
        // when the fragment shows again.
        if (getView() != null) {
            loadRecentContent();
        }
    }

    private static TIMMessage last(TIMConversation conv) {
        // Takes the first element of the list that getLastMsgs(1) returns, so each listed
        // conversation must hold at least one message.
        return conv.getLastMsgs(1).get(0);
    }

    private String getName(TIMConversation conv) {
        if (conv.getType() == TIMConversationType.Group) {
            GroupInfo info = UserInfoManagerNew.getInstance().getGroupID2Info().get(conv.getPeer());
            // Falls back to the group ID when the group is not in UserInfoManagerNew's map.
            return info != null ? info.getName() : conv.getPeer();
        }
        return UserInfoManagerNew.getInstance().getDisplayName(conv.getPeer());
    }

    /** The preview of a message: its text, or a label for the kind of its first element. */
    public static String preview(Context context, TIMMessage msg) {
        // Only the first element decides, so a text followed by an image previews as its text.
        // Kinds other than Text, Image and File all share the recent_event label.
        switch (msg.getElement(0).getType()) {
            case Text:
                return ((TIMTextElem) msg.getElement(0)).getText();
            case Image:
                return context.getString(R.string.recent_image);
            case File:
                return context.getString(R.string.recent_file);
            default:
                return context.getString(R.string.recent_event);
        }
    }

    private class RecentAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mConversations.size();
        }

        @Override
        public Object getItem(int position) {
            return mConversations.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they change whenever the order does.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, and every view is set on each call, so no old values stay.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_recent, parent, false);
            }
            TIMConversation conv = mConversations.get(position);
            TIMMessage msg = mLastMessages.get(position);
            ((TextView) convertView.findViewById(R.id.tv_recent_name)).setText(getName(conv));
            ((TextView) convertView.findViewById(R.id.tv_recent_msg)).setText(preview(getActivity(), msg));
            ((TextView) convertView.findViewById(R.id.tv_recent_time)).setText(DateHelper.GetStringFormat(msg.timestamp()));
            TextView unread = (TextView) convertView.findViewById(R.id.tv_recent_unread);
            long num = conv.getUnreadMessageNum();
            unread.setText(String.valueOf(num));
            // The badge hides at zero: 0 unread gives GONE, and 3 shows "3".
            unread.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
            return convertView;
        }
    }
}
