// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

import java.util.List;

public class TIMFriendshipManager {
    private static final TIMFriendshipManager instance = new TIMFriendshipManager();

    public static TIMFriendshipManager getInstance() {
        return instance;
    }

    /** Sends each user a friend request (a system element in their System conversation). */
    public void addFriend(List<TIMAddFriendRequest> reqs, TIMValueCallBack<List<TIMFriendResult>> cb) {
        TIMServer.addFriend(reqs, cb);
    }

    public void addFriendResponse(TIMFriendAddResponse resp, TIMValueCallBack<TIMFriendResult> cb) {
        TIMServer.addFriendResponse(resp, cb);
    }

    /** Identifiers of the logged-in user's friends. */
    public void getFriendList(TIMValueCallBack<List<String>> cb) {
        TIMServer.friendList(cb);
    }

    /** Pending friend requests to and from the logged-in user. */
    public void getFutureFriends(TIMValueCallBack<List<TIMFriendFutureItem>> cb) {
        TIMServer.futureFriends(cb);
    }
}
