// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

import java.util.List;

public class TIMGroupManager {
    private static final TIMGroupManager instance = new TIMGroupManager();

    public static TIMGroupManager getInstance() {
        return instance;
    }

    /** The logged-in user and members join a new group; its id is handed back. */
    public void createGroup(String type, List<String> members, String name, TIMValueCallBack<String> cb) {
        TIMServer.createGroup(type, members, name, cb);
    }

    /** Groups the logged-in user is in. */
    public void getGroupList(TIMValueCallBack<List<TIMGroupBaseInfo>> cb) {
        TIMServer.groupList(cb);
    }

    public void getGroupMembers(String groupId, TIMValueCallBack<List<String>> cb) {
        TIMServer.groupMembers(groupId, cb);
    }
}
