// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

import java.util.List;

/** One user's conversation with a peer (a user, a group, or "" for the System conversation). */
public class TIMConversation {
    final String owner;
    final TIMConversationType type;
    final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    public void sendMessage(TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        TIMServer.send(this, msg, cb);
    }

    public long getUnreadMessageNum() {
        return TIMServer.unread(this);
    }

    /** Marks every message here read. */
    public void setReadMessage() {
        TIMServer.markRead(this);
    }

    /** The newest count messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return TIMServer.lastMsgs(this, count);
    }
}
