// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

import android.content.Context;

import java.util.List;

public class TIMManager {
    private static final TIMManager instance = new TIMManager();

    public static TIMManager getInstance() {
        return instance;
    }

    public void setLogPrintEanble(boolean enable) {
        TIMServer.logPrint = enable;
    }

    public void setLogLevel(TIMLogLevel level) {
        TIMServer.logLevel = level;
    }

    /** The in-memory service needs no set-up. */
    public void init(Context context, int sdkAppId, String accountType) {
    }

    public void setConnectionListener(TIMConnListener listener) {
        TIMServer.connListener = listener;
    }

    public void setRefreshLiistener(TIMRefreshListener listener) {
        TIMServer.refreshListener = listener;
    }

    /** Refuses an empty sig; replaces any user logged in before. */
    public void login(int sdkAppId, TIMUser user, String userSig, TIMCallBack cb) {
        // sdkAppId is not passed on, so any value is taken here; Tencent's service checks the sig
        // against it.
        TIMServer.login(user.identifier, userSig, cb);
    }

    public void logout() {
        TIMServer.logout();
    }

    public void addMessageListener(TIMMessageListener listener) {
        if (!TIMServer.listeners.contains(listener)) TIMServer.listeners.add(listener);
    }

    public void removeMessageListener(TIMMessageListener listener) {
        TIMServer.listeners.remove(listener);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        TIMServer.statusListener = listener;
    }

    /** The logged-in user's conversation; it is listed once it holds a message. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(TIMServer.current, type, peer);
    }

    public long getConversationCount() {
        return TIMServer.conversationsOf(TIMServer.current).size();
    }

    public TIMConversation getConversationByIndex(long index) {
        List<TIMConversation> list = TIMServer.conversationsOf(TIMServer.current);
        return list.get((int) index);
    }

    /** Test hook: another device logs in with the current account. */
    public void forceOffline() {
        TIMServer.forceOffline();
    }

    /** Test hook: empties the service (accounts, friends, groups, messages, listeners). */
    public void reset() {
        TIMServer.reset();
    }
}
