/*
 * Runs one conversation screen on the IM SDK. The intent's chatType picks a one-to-one or group
 * conversation, its last messages fill an oldest-first list, and a message listener appends
 * further messages that belong to the same conversation. Sending builds a text message, appends it
 * only after the service confirms it, and maps known failure codes to specific toasts. Each
 * refresh goes through showNewest, which marks the conversation read and scrolls to the bottom.
 * Rows render custom elements as tappable cards whose JSON description is forwarded to the host
 * application.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.data.BaseCustomMessage;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageEntrust;
import cn.com.lorvario.startup.mobil.messager.data.MessageType;
import cn.com.lorvario.startup.mobil.messager.fragment.RecentFragment;
import cn.com.lorvario.startup.mobil.messager.utils.Constant;
import cn.com.lorvario.startup.mobil.messager.utils.DateHelper;

import com.google.gson.Gson;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The chat with one user (extra "userName") or a group ("groupID", "groupName"): the history,
 * new messages as they come, sending text, and cards that open their item. Opening it marks the
 * conversation read; the right button shows the members.
 */
public class ChatNewActivity extends BaseFragmentActivity {

    /**
     * Values of the chatType extra, shared with ChatMenuActivity, which receives the same extras.
     */
    public static final int CHATTYPE_C2C = 1;
    public static final int CHATTYPE_GROUP = 2;
    /** Level of the images sent. */
    public static int mPicLevel = 1;

    /**
     * Upper bound on the history read when the screen opens.
     */
    private static final int HISTORY_COUNT = 100;

    private TIMConversationType mType;
    private String mPeer;
    private TIMConversation mConversation;
    /**
     * Oldest first; the adapter reads it directly and new messages are appended at the end.
     */
    private final List<TIMMessage> mMessages = new ArrayList<TIMMessage>();
    private final MessageAdapter mAdapter = new MessageAdapter();
    private ListView mListView;
    private EditText mInput;
    private final Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_chat_new);
        Intent intent = getIntent();
        // A missing chatType extra counts as one-to-one; the peer is then the userName extra,
        // titled by the user's known name or, failing that, the identifier.
        if (intent.getIntExtra("chatType", CHATTYPE_C2C) == CHATTYPE_GROUP) {
            mType = TIMConversationType.Group;
            mPeer = intent.getStringExtra("groupID");
            setTitle(intent.getStringExtra("groupName"));
        } else {
            mType = TIMConversationType.C2C;
            mPeer = intent.getStringExtra("userName");
            setTitle(UserInfoManagerNew.getInstance().getDisplayName(mPeer));
        }
        mConversation = TIMManager.getInstance().getConversation(mType, mPeer);
        mListView = (ListView) findViewById(R.id.lv_chat_msgs);
        mListView.setAdapter(mAdapter);
        mInput = (EditText) findViewById(R.id.et_chat_input);
        findViewById(R.id.btn_chat_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        // Registered in onCreate and removed in onDestroy; the two must stay paired or the SDK
        // keeps calling into a finished screen.
        TIMManager.getInstance().addMessageListener(mListener);
        mMessages.addAll(mConversation.getLastMsgs(HISTORY_COUNT));
        // Reversed so the newest message ends up last, matching the end the listener and sendText
        // append to.
        Collections.reverse(mMessages);
        showNewest();
    }

    @Override
    protected void onDestroy() {
        TIMManager.getInstance().removeMessageListener(mListener);
        super.onDestroy();
    }

    @Override
    public void changeFrament(Fragment fragment, Bundle args, String backStackName, int anim) {
    }

    /**
     * Forwards every extra, so the members screen sees the same chatType, groupID and userName.
     */
    @Override
    public void onRightImageClicked() {
        Intent intent = new Intent(this, ChatMenuActivity.class);
        intent.putExtras(getIntent());
        startActivity(intent);
    }

    /**
     * Called only after this conversation changed, so opening or receiving here counts as read,
     * while messages for other chats leave theirs untouched.
     */
    private void showNewest() {
        mConversation.setReadMessage();
        mAdapter.notifyDataSetChanged();
        // Scrolls to the last row, the newest message.
        mListView.setSelection(mMessages.size() - 1);
    }

    private void sendText() {
        String text = mInput.getText().toString();
        // Whitespace-only input is ignored; otherwise the text is sent exactly as typed,
        // untrimmed.
        if (text.trim().isEmpty()) {
            return;
        }
        TIMMessage msg = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        msg.addElement(elem);
        mConversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onSuccess(TIMMessage sent) {
                // Input is cleared only on success, so a failed message stays in the box for
                // another try.
                mInput.setText("");
                mMessages.add(sent);
                showNewest();
            }

            @Override
            public void onError(int code, String desc) {
                // Three known codes get their own message; any other code shows the generic
                // failure text.
                int res = R.string.im_send_fail;
                if (code == Constant.TEXT_MSG_FAILED_FOR_TOO_LOGNG) {
                    res = R.string.im_msg_too_long;
                } else if (code == Constant.SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN) {
                    res = R.string.im_peer_not_login;
                } else if (code == Constant.HAVE_SENSITIVE_WORD) {
                    res = R.string.im_sensitive_word;
                }
                Toast.makeText(ChatNewActivity.this, res, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private final TIMMessageListener mListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            boolean mine = false;
            for (TIMMessage msg : msgs) {
                TIMConversation conv = msg.getConversation();
                // Kept only when both type and peer match; for example a one-to-one message whose
                // peer equals this group's id is skipped because the types differ.
                if (conv.getType() == mType && conv.getPeer().equals(mPeer)) {
                    mMessages.add(msg);
                    mine = true;
                }
            }
            // No refresh when nothing matched, so a message for another chat does not mark this
            // one read.
            if (mine) {
                showNewest();
            }
            // Returns false for every batch, whether or not messages were taken.
            return false;
        }
    };

    /** Opens the item of a card through the host application. */
    private void openCard(String desc) {
        // The description is parsed twice: first as the common card to learn its type, then, for
        // an entrust card only, as the entrust form whose remark becomes the key. Every other type
        // passes an empty key, and the content id must parse as an integer.
        BaseCustomMessage card = mGson.fromJson(desc, BaseCustomMessage.class);
        String key = "";
        if (card.getType() == MessageType.ENTRUST) {
            key = mGson.fromJson(desc, CustomMessageEntrust.class).getRemark();
        }
        MyApplication.getInstance().startMessageActivity(card.getType(), Integer.valueOf(card.getContentID()), key);
    }

    private class MessageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(ChatNewActivity.this).inflate(R.layout.item_chat_msg, parent, false);
            }
            final TIMMessage msg = mMessages.get(position);
            TextView time = (TextView) convertView.findViewById(R.id.tv_chat_time);
            // A time label heads the first row and any row the DateHelper interval check separates
            // from the previous message.
            boolean showTime = position == 0
                    || DateHelper.LongInterval(msg.timestamp(), mMessages.get(position - 1).timestamp());
            time.setText(DateHelper.GetStringFormat(msg.timestamp()));
            time.setVisibility(showTime ? View.VISIBLE : View.GONE);

            TextView sender = (TextView) convertView.findViewById(R.id.tv_chat_sender);
            // Sender names appear only in group chats and never on my own messages.
            boolean showSender = mType == TIMConversationType.Group && !msg.isSelf();
            sender.setText(UserInfoManagerNew.getInstance().getDisplayName(msg.getSender()));
            sender.setVisibility(showSender ? View.VISIBLE : View.GONE);

            LinearLayout bubble = (LinearLayout) convertView.findViewById(R.id.ll_chat_bubble);
            ((LinearLayout) convertView).setGravity(msg.isSelf() ? Gravity.END : Gravity.START);
            bubble.setBackgroundResource(msg.isSelf() ? R.color.im_bubble_self : R.color.im_bubble_other);
            TextView text = (TextView) convertView.findViewById(R.id.tv_chat_text);
            ImageView image = (ImageView) convertView.findViewById(R.id.iv_chat_card);
            // Rows are recycled, so the card image and click handler from an earlier card are
            // reset before this message is drawn.
            image.setVisibility(View.GONE);
            bubble.setOnClickListener(null);
            // Only the first element decides the row: a custom element becomes a card titled from
            // its JSON description, with an optional image decoded from its data bytes; anything
            // else shows the preview text RecentFragment builds.
            if (msg.getElement(0).getType() == TIMElemType.Custom) {
                final TIMCustomElem elem = (TIMCustomElem) msg.getElement(0);
                text.setText(mGson.fromJson(elem.getDesc(), BaseCustomMessage.class).getTitle());
                byte[] data = elem.getData();
                if (data != null) {
                    image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
                    image.setVisibility(View.VISIBLE);
                }
                bubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openCard(elem.getDesc());
                    }
                });
            } else {
                text.setText(RecentFragment.preview(ChatNewActivity.this, msg));
            }
            return convertView;
        }
    }
}
