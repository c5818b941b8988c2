// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The IM service and its server in memory, shared by every login in the process: accounts,
 * friends and friend requests, groups, conversations with their messages and read marks. One
 * user is logged in at a time; the process's listeners get that user's new messages, and messages
 * that came while a user was away are handed to the listeners after the user's next login.
 * Every callback runs on the main thread.
 */
final class TIMServer {

    /** Error codes the app reads (see its Constant class). */
    static final int ERR_TEXT_TOO_LONG = 85;
    static final int ERR_PEER_UNKNOWN = 6011;
    static final int ERR_SENSITIVE_WORD = 80001;
    /** The service's own codes. */
    static final int ERR_SIG = 1;
    static final int ERR_NOT_LOGGED_IN = 2;
    static final int ERR_NOT_FOUND = 3;

    /** Text bytes (UTF-8) one message may carry, the limit the app's MAX_TEXT_MSG_LENGTH names. */
    static final int MAX_TEXT_BYTES = 1024;
    /** Comma-separated words the service refuses in texts and group names. */
    static final String SENSITIVE_WORDS_SETTING = "startup.im.sensitive";

    static final class Group {
        String id, type, name;
        final Set<String> members = new LinkedHashSet<String>();
    }

    static String current;
    /**
     * In this stub an account exists only once it has logged in here, so sending to or befriending
     * any other identifier fails with ERR_PEER_UNKNOWN, unlike the real service, which also knows
     * accounts that signed in on other devices.
     */
    static final Set<String> accounts = new LinkedHashSet<String>();
    static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
    /** receiver -> senders of pending friend requests */
    static final Map<String, Set<String>> requests = new HashMap<String, Set<String>>();
    static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    /** owner|type|peer -> messages, oldest first */
    static final Map<String, List<TIMMessage>> convs = new LinkedHashMap<String, List<TIMMessage>>();
    static final List<TIMMessageListener> listeners = new ArrayList<TIMMessageListener>();
    static TIMUserStatusListener statusListener;
    static TIMConnListener connListener;
    static TIMRefreshListener refreshListener;
    static boolean logPrint = true;
    static TIMLogLevel logLevel = TIMLogLevel.INFO;
    static long seq;
    static int groupSeq = 1000;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static void log(String msg) {
        if (logPrint && logLevel.compareTo(TIMLogLevel.INFO) >= 0) {
            Log.i("TIMServer", msg);
        }
    }

    static <T> void fail(final TIMValueCallBack<T> cb, final int code, final String desc) {
        log("error " + code + ": " + desc);
        post(new Runnable() {
            public void run() {
                cb.onError(code, desc);
            }
        });
    }

    static <T> void succeed(final TIMValueCallBack<T> cb, final T value) {
        post(new Runnable() {
            public void run() {
                cb.onSuccess(value);
            }
        });
    }

    static Set<String> setOf(Map<String, Set<String>> map, String key) {
        Set<String> s = map.get(key);
        if (s == null) {
            s = new LinkedHashSet<String>();
            map.put(key, s);
        }
        return s;
    }

    // ---- sessions ----

    static void login(final String id, String sig, final TIMCallBack cb) {
        // This stub checks only that the identifier and user sig are not empty, unlike the real
        // service, which verifies the user sig before it accepts the login.
        if (id == null || id.isEmpty() || sig == null || sig.isEmpty()) {
            log("login refused for " + id);
            post(new Runnable() {
                public void run() {
                    cb.onError(ERR_SIG, "empty identifier or user sig");
                }
            });
            return;
        }
        current = id;
        accounts.add(id);
        log("login " + id);
        post(new Runnable() {
            public void run() {
                if (connListener != null) connListener.onConnected();
                cb.onSuccess();
                // after the login's own follow-ups: what came while the user was away
                post(new Runnable() {
                    public void run() {
                        if (!id.equals(current)) return;
                        List<TIMMessage> away = new ArrayList<TIMMessage>();
                        for (List<TIMMessage> msgs : convs.values()) {
                            for (TIMMessage m : msgs) {
                                if (!m.delivered && id.equals(m.conversation.owner)) away.add(m);
                            }
                        }
                        Collections.sort(away, new Comparator<TIMMessage>() {
                            public int compare(TIMMessage a, TIMMessage b) {
                                return Long.compare(a.seq, b.seq);
                            }
                        });
                        if (!away.isEmpty()) deliver(away);
                        if (refreshListener != null) refreshListener.onRefresh();
                    }
                });
            }
        });
    }

    static void logout() {
        log("logout " + current);
        current = null;
    }

    static boolean loggedIn(TIMConversation conv) {
        return current != null && current.equals(conv.owner);
    }

    // ---- conversations and messages ----

    static String key(String owner, TIMConversationType type, String peer) {
        return owner + "|" + type + "|" + peer;
    }

    static List<TIMMessage> messages(TIMConversation conv) {
        List<TIMMessage> msgs = convs.get(key(conv.owner, conv.type, conv.peer));
        return msgs != null ? msgs : new ArrayList<TIMMessage>();
    }

    static List<TIMConversation> conversationsOf(String owner) {
        List<TIMConversation> result = new ArrayList<TIMConversation>();
        for (List<TIMMessage> msgs : convs.values()) {
            TIMConversation c = msgs.get(0).conversation;
            if (owner != null && owner.equals(c.owner)) result.add(c);
        }
        return result;
    }

    /** Stores a copy of the message in owner's conversation and returns it. */
    static TIMMessage store(String owner, TIMConversationType type, String peer, TIMMessage msg,
                            String sender, boolean read) {
        TIMMessage copy = new TIMMessage();
        copy.elems.addAll(msg.elems);
        copy.sender = sender;
        copy.time = System.currentTimeMillis() / 1000;
        copy.seq = ++seq;
        copy.self = owner.equals(sender);
        copy.read = read;
        copy.conversation = new TIMConversation(owner, type, peer);
        String k = key(owner, type, peer);
        List<TIMMessage> msgs = convs.get(k);
        if (msgs == null) {
            msgs = new ArrayList<TIMMessage>();
            convs.put(k, msgs);
        }
        msgs.add(copy);
        return copy;
    }

    /** Hands messages to the listeners of the process (their owner is the logged-in user). */
    static void deliver(final List<TIMMessage> msgs) {
        for (TIMMessage m : msgs) m.delivered = true;
        post(new Runnable() {
            public void run() {
                for (TIMMessageListener l : new ArrayList<TIMMessageListener>(listeners)) {
                    l.onNewMessages(new ArrayList<TIMMessage>(msgs));
                }
            }
        });
    }

    /** Stores the message for each recipient; the logged-in one gets it at once. */
    static void distribute(List<String> recipients, TIMConversationType type, String groupId,
                           TIMMessage msg, String sender) {
        List<TIMMessage> live = new ArrayList<TIMMessage>();
        for (String r : recipients) {
            String peer = type == TIMConversationType.C2C ? sender : groupId;
            TIMMessage copy = store(r, type, peer, msg, sender, false);
            if (r.equals(current)) live.add(copy);
        }
        if (!live.isEmpty()) deliver(live);
    }

    static boolean sensitive(String text) {
        String words = System.getProperty(SENSITIVE_WORDS_SETTING, "");
        for (String w : words.split(",")) {
            if (!w.trim().isEmpty() && text != null && text.contains(w.trim())) return true;
        }
        return false;
    }

    static void send(TIMConversation conv, TIMMessage msg, TIMValueCallBack<TIMMessage> cb) {
        if (!loggedIn(conv)) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in as " + conv.owner);
            return;
        }
        StringBuilder text = new StringBuilder();
        for (TIMElem e : msg.elems) {
            if (e instanceof TIMTextElem) text.append(((TIMTextElem) e).getText());
            if (e instanceof TIMCustomElem) text.append(((TIMCustomElem) e).getDesc());
        }
        int bytes;
        try {
            bytes = text.toString().getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (bytes > MAX_TEXT_BYTES) {
            fail(cb, ERR_TEXT_TOO_LONG, "message text over " + MAX_TEXT_BYTES + " bytes");
            return;
        }
        if (sensitive(text.toString())) {
            fail(cb, ERR_SENSITIVE_WORD, "message has a sensitive word");
            return;
        }
        List<String> recipients = new ArrayList<String>();
        if (conv.type == TIMConversationType.C2C) {
            if (!accounts.contains(conv.peer)) {
                fail(cb, ERR_PEER_UNKNOWN, "account " + conv.peer + " unknown or never logged in");
                return;
            }
            if (!conv.peer.equals(conv.owner)) recipients.add(conv.peer);
        } else if (conv.type == TIMConversationType.Group) {
            Group g = groups.get(conv.peer);
            if (g == null || !g.members.contains(conv.owner)) {
                fail(cb, ERR_NOT_FOUND, "no group " + conv.peer + " with member " + conv.owner);
                return;
            }
            for (String m : g.members) if (!m.equals(conv.owner)) recipients.add(m);
        } else {
            fail(cb, ERR_NOT_FOUND, "system conversations take no messages");
            return;
        }
        TIMMessage sent = store(conv.owner, conv.type, conv.peer, msg, conv.owner, true);
        sent.delivered = true;
        log(conv.owner + " -> " + conv.type + " " + conv.peer);
        succeed(cb, sent);
        distribute(recipients, conv.type, conv.peer, msg, conv.owner);
    }

    static long unread(TIMConversation conv) {
        long n = 0;
        for (TIMMessage m : messages(conv)) if (!m.read && !m.self) n++;
        return n;
    }

    static void markRead(TIMConversation conv) {
        for (TIMMessage m : messages(conv)) m.read = true;
    }

    /** The newest count messages, newest first. */
    static List<TIMMessage> lastMsgs(TIMConversation conv, long count) {
        List<TIMMessage> msgs = messages(conv);
        List<TIMMessage> result = new ArrayList<TIMMessage>();
        for (int i = msgs.size() - 1; i >= 0 && result.size() < count; i--) result.add(msgs.get(i));
        return result;
    }

    // ---- friends ----

    static void snsTips(String owner, TIMSNSSystemType type, String other) {
        TIMMessage tips = new TIMMessage();
        tips.addElement(new TIMSNSSystemElem(type, other));
        distribute(Arrays.asList(owner), TIMConversationType.System, "", tips, other);
    }

    static void addFriend(List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        if (current == null) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        for (TIMAddFriendRequest r : reqs) {
            if (!accounts.contains(r.identifier)) {
                fail(cb, ERR_PEER_UNKNOWN, "account " + r.identifier + " unknown or never logged in");
                return;
            }
        }
        List<TIMFriendResult> results = new ArrayList<TIMFriendResult>();
        for (TIMAddFriendRequest r : reqs) {
            String id = r.identifier;
            if (id.equals(current)) {
                results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD));
                continue;
            }
            results.add(new TIMFriendResult(id, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
            if (!setOf(friends, current).contains(id) && setOf(requests, id).add(current)) {
                snsTips(id, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND_REQ, current);
            }
        }
        succeed(cb, results);
    }

    static void addFriendResponse(TIMFriendAddResponse resp, TIMValueCallBack<TIMFriendResult> cb) {
        String from = resp.identifier;
        if (current == null) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (from == null || !setOf(requests, current).remove(from)) {
            fail(cb, ERR_NOT_FOUND, "no friend request from " + from);
            return;
        }
        // AgreeAndAdd, the only answer the app gives: both become friends
        setOf(requests, from).remove(current);
        setOf(friends, current).add(from);
        setOf(friends, from).add(current);
        String me = current;
        succeed(cb, new TIMFriendResult(from, TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
        snsTips(me, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND, from);
        snsTips(from, TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND, me);
    }

    static void friendList(TIMValueCallBack<List<String>> cb) {
        if (current == null) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        succeed(cb, new ArrayList<String>(setOf(friends, current)));
    }

    static void futureFriends(TIMValueCallBack<List<TIMFriendFutureItem>> cb) {
        if (current == null) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMFriendFutureItem> items = new ArrayList<TIMFriendFutureItem>();
        for (String from : setOf(requests, current)) items.add(new TIMFriendFutureItem(from, true));
        for (Map.Entry<String, Set<String>> e : requests.entrySet()) {
            if (e.getValue().contains(current)) items.add(new TIMFriendFutureItem(e.getKey(), false));
        }
        succeed(cb, items);
    }

    // ---- groups ----

    static void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        if (current == null) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        if (sensitive(name)) {
            fail(cb, ERR_SENSITIVE_WORD, "group name has a sensitive word");
            return;
        }
        for (String m : members) {
            if (!accounts.contains(m)) {
                fail(cb, ERR_PEER_UNKNOWN, "account " + m + " unknown or never logged in");
                return;
            }
        }
        Group g = new Group();
        g.id = "G" + (++groupSeq);
        g.type = type;
        g.name = name;
        g.members.add(current);
        g.members.addAll(members);
        groups.put(g.id, g);
        log(current + " created group " + g.id);
        succeed(cb, g.id);
        TIMMessage tips = new TIMMessage();
        tips.addElement(new TIMGroupTipsElem(TIMGroupTipsType.Join, name));
        // the creator's copy counts as read, and the creator's listeners get it too
        TIMMessage own = store(current, TIMConversationType.Group, g.id, tips, current, true);
        deliver(Arrays.asList(own));
        List<String> others = new ArrayList<String>(g.members);
        others.remove(current);
        distribute(others, TIMConversationType.Group, g.id, tips, current);
    }

    static void groupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        if (current == null) {
            fail(cb, ERR_NOT_LOGGED_IN, "not logged in");
            return;
        }
        List<TIMGroupBaseInfo> list = new ArrayList<TIMGroupBaseInfo>();
        for (Group g : groups.values()) {
            if (g.members.contains(current)) list.add(new TIMGroupBaseInfo(g.id, g.name, g.type));
        }
        succeed(cb, list);
    }

    static void groupMembers(String groupId, TIMValueCallBack<List<String>> cb) {
        Group g = groups.get(groupId);
        if (current == null || g == null || !g.members.contains(current)) {
            fail(cb, ERR_NOT_FOUND, "no group " + groupId + " with member " + current);
            return;
        }
        succeed(cb, new ArrayList<String>(g.members));
    }

    // ---- test hooks ----

    static void forceOffline() {
        // In this stub only a test calls this, since no second device can log in with the account.
        if (current == null) return;
        log("forced offline " + current);
        current = null;
        post(new Runnable() {
            public void run() {
                if (statusListener != null) statusListener.onForceOffline();
            }
        });
    }

    static void reset() {
        current = null;
        accounts.clear();
        friends.clear();
        requests.clear();
        groups.clear();
        convs.clear();
        listeners.clear();
        statusListener = null;
        connListener = null;
        refreshListener = null;
    }
}
