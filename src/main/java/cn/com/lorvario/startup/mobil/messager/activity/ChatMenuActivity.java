/*
 * Shows the members of a chat in a four-column grid and opens a member's profile through the host
 * application on tap. The launching intent decides the source. For a group chat the member ids are
 * fetched from the IM service and added when the callback arrives. For a one-to-one chat the list
 * is simply the logged-in user and the peer.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.adapter.GroupMemberAdapter;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.data.MessageType;

import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a chat (same extras as ChatNewActivity): the group's members, or me and the
 * other user. A tap opens the member's card.
 */
public class ChatMenuActivity extends BaseFragmentActivity {

    private static final String TAG = ChatMenuActivity.class.getSimpleName();

    /**
     * Shared with the adapter by reference, so adding to it and notifying is all a refresh needs.
     */
    private final ArrayList<String> mMembers = new ArrayList<String>();
    private GroupMemberAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_chat_menu);
        setTitle(R.string.im_chat_members);
        setRightImageVisibility(View.GONE);

        RecyclerView members = (RecyclerView) findViewById(R.id.rv_chat_members);
        members.setLayoutManager(new GridLayoutManager(this, 4));
        mAdapter = new GroupMemberAdapter(this, mMembers);
        mAdapter.setOnItemClick(new GroupMemberAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String id) {
                // Member ids are parsed as integers; a non-numeric id throws NumberFormatException
                // here.
                MyApplication.getInstance().startMessageActivity(MessageType.USER_PROFILE, Integer.valueOf(id), "");
            }
        });
        members.setAdapter(mAdapter);

        Intent intent = getIntent();
        // A missing chatType extra counts as a one-to-one chat.
        if (intent.getIntExtra("chatType", ChatNewActivity.CHATTYPE_C2C) == ChatNewActivity.CHATTYPE_GROUP) {
            TIMGroupManager.getInstance().getGroupMembers(intent.getStringExtra("groupID"),
                    new TIMValueCallBack<List<String>>() {
                        @Override
                        public void onSuccess(List<String> ids) {
                            // Arrives asynchronously after the grid is set up, hence the explicit
                            // notify.
                            mMembers.addAll(ids);
                            mAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError(int code, String desc) {
                            // On failure the grid stays empty.
                            LOG.e(TAG, "getGroupMembers " + code + ":" + desc);
                        }
                    });
        } else {
            // Added within onCreate, before the first layout, so the adapter sees both entries
            // without a notify; the first is null while no login session exists.
            mMembers.add(UserInfoManagerNew.getInstance().getmMyID());
            mMembers.add(intent.getStringExtra("userName"));
        }
    }

    @Override
    public void changeFrament(Fragment fragment, Bundle args, String backStackName, int anim) {
    }
}
