/*
 * Singleton cache of the logged-in user's IM data. The IM SDK callbacks fill the contact map, the
 * incoming and outgoing friend requests and the group maps, each refresh replacing what it covers.
 * The platform API then supplies profiles, which putProfiles writes into whichever map already
 * holds the user and otherwise into the extra map. Display names are read from contacts first,
 * then extras, then fall back to the identifier. A login session must be set before any API call,
 * because the platform requests use the session's identifier.
 */
package cn.com.lorvario.startup.mobil.messager.c2c;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.api.Friend;
import cn.com.lorvario.startup.mobil.messager.api.GetService;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobil.messager.data.LoginSession;
import cn.com.lorvario.startup.mobil.messager.utils.ChnToSpell;
import cn.com.lorvario.startup.mobil.messager.utils.Constant;
import cn.com.lorvario.startup.mobil.messager.utils.GroupInfo;

import com.tencent.TIMFriendFutureItem;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupBaseInfo;
import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.Response;

/**
 * The logged-in user's IM data: contacts, pending friend requests and groups from the IM
 * service, and the users' profiles from the platform API.
 */
public class UserInfoManagerNew {

    private static final String TAG = UserInfoManagerNew.class.getSimpleName();

    /**
     * Created eagerly, so getInstance never returns null.
     */
    private static final UserInfoManagerNew instance = new UserInfoManagerNew();

    /**
     * Source of the user's identifier; null until setmLoginSession runs.
     */
    private LoginSession mLoginSession;
    /** contacts (IM friends) by identifier */
    private final Map<String, UserInfo> mContactsList = new HashMap<String, UserInfo>();
    /** the contacts sorted by spelling, rebuilt by updateContactList */
    private final List<UserInfo> mContactList = new ArrayList<UserInfo>();
    /** users who asked me to be friends */
    private final Map<String, UserInfo> mFutureFriend = new LinkedHashMap<String, UserInfo>();
    /** users I asked to be friends */
    private final Map<String, UserInfo> mListPendingOutFriend = new LinkedHashMap<String, UserInfo>();
    /** profiles of users who are not contacts (myself, requests) */
    private final Map<String, UserInfo> mExtraSupportUserInfos = new HashMap<String, UserInfo>();
    /**
     * Every group of the user by id, in the order added.
     */
    private final Map<String, GroupInfo> mGroupID2Info = new LinkedHashMap<String, GroupInfo>();
    /**
     * Only the groups whose type equals Constant.TYPE_PRIVATE_GROUP, by id.
     */
    private final Map<String, String> mPrivateGroupID2Name = new LinkedHashMap<String, String>();
    private long mUnReadSystem;

    public static UserInfoManagerNew getInstance() {
        return instance;
    }

    public void setmLoginSession(LoginSession session) {
        mLoginSession = session;
    }

    public String getmMyID() {
        return mLoginSession == null ? null : mLoginSession.getIdentifer();
    }

    /**
     * Empties every cache and the unread count but keeps the login session.
     */
    public void ClearData() {
        mContactsList.clear();
        mContactList.clear();
        mFutureFriend.clear();
        mListPendingOutFriend.clear();
        mExtraSupportUserInfos.clear();
        mGroupID2Info.clear();
        mPrivateGroupID2Name.clear();
        mUnReadSystem = 0;
    }

    public void getGroupListFromServer() {
        TIMGroupManager.getInstance().getGroupList(new TIMValueCallBack<List<TIMGroupBaseInfo>>() {
            @Override
            public void onSuccess(List<TIMGroupBaseInfo> groups) {
                // Both maps are cleared before refilling so groups the user has left disappear; on
                // error the previous maps are kept.
                mGroupID2Info.clear();
                mPrivateGroupID2Name.clear();
                for (TIMGroupBaseInfo g : groups) {
                    UpdateGroupID2Name(g.getGroupId(), g.getGroupName(), g.getGroupType(), true);
                }
            }

            @Override
            public void onError(int code, String desc) {
                LOG.e(TAG, "getGroupList " + code + ":" + desc);
            }
        });
    }

    /** Adds (bAdd) or removes a group of the user. */
    public void UpdateGroupID2Name(String groupId, String name, String type, boolean bAdd) {
        // Adding an id already present replaces its entry; removing an id that is absent does
        // nothing.
        if (bAdd) {
            GroupInfo info = new GroupInfo();
            info.setID(groupId);
            info.setName(name);
            info.setType(type);
            mGroupID2Info.put(groupId, info);
            if (Constant.TYPE_PRIVATE_GROUP.equals(type)) {
                mPrivateGroupID2Name.put(groupId, name);
            }
        } else {
            mGroupID2Info.remove(groupId);
            mPrivateGroupID2Name.remove(groupId);
        }
    }

    public Map<String, GroupInfo> getGroupID2Info() {
        return mGroupID2Info;
    }

    public Map<String, String> getPrivateGroupID2Name() {
        return mPrivateGroupID2Name;
    }

    public void getSelfProfile() {
        List<String> ids = new ArrayList<String>();
        // My own profile lands in the extra map, because putProfiles stores there anyone not in
        // the contacts.
        ids.add(getmMyID());
        loadUserInfos(MyApplication.getInstance(), ids, null);
    }

    /** At login: the contacts, then their names from the platform API. */
    public void getContactsListFromServer() {
        // At login the contact list is fetched first and, on success, profiles are loaded with the
        // application context and no callback; a failed friend list stops the chain quietly.
        getContactsListFromServer(new OnFinishCallback() {
            @Override
            public void OnSuccess() {
                updateUserInfoFromAPI(MyApplication.getInstance(), null);
            }

            @Override
            public void OnFail() {
            }
        });
    }

    public void getContactsListFromServer(final OnFinishCallback callback) {
        TIMFriendshipManager.getInstance().getFriendList(new TIMValueCallBack<List<String>>() {
            @Override
            public void onSuccess(List<String> ids) {
                // Drops contacts that are no longer friends while keeping the loaded profiles of
                // those that remain; the loop then adds new ids and ends their pending requests.
                // The sorted list is not rebuilt here, so updateContactList must run afterwards.
                mContactsList.keySet().retainAll(ids);
                for (String id : ids) {
                    UpdateContactList(id);
                }
                if (callback != null) callback.OnSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                LOG.e(TAG, "getFriendList " + code + ":" + desc);
                if (callback != null) callback.OnFail();
            }
        });
    }

    /** The app has no block list screen, so there is no block list to keep. */
    public void getBlackListFromServer() {
    }

    public void getFutureFriendsFromServer(final OnFinishCallback callback) {
        TIMFriendshipManager.getInstance().getFutureFriends(new TIMValueCallBack<List<TIMFriendFutureItem>>() {
            @Override
            public void onSuccess(List<TIMFriendFutureItem> items) {
                // Both request maps are rebuilt from the service's answer, each entry taking the
                // profile already loaded for that user if there is one.
                mFutureFriend.clear();
                mListPendingOutFriend.clear();
                for (TIMFriendFutureItem item : items) {
                    String id = item.getIdentifier();
                    (item.isIncoming() ? mFutureFriend : mListPendingOutFriend).put(id, knownInfo(id));
                }
                if (callback != null) callback.OnSuccess();
            }

            @Override
            public void onError(int code, String desc) {
                LOG.e(TAG, "getFutureFriends " + code + ":" + desc);
                if (callback != null) callback.OnFail();
            }
        });
    }

    /**
     * Looks only in the extra map; a bare UserInfo holding just the id is the fallback.
     */
    private UserInfo knownInfo(String id) {
        UserInfo info = mExtraSupportUserInfos.get(id);
        return info != null ? info : new UserInfo(id);
    }

    /** Sorts the contacts by the spelling of their names. */
    public void updateContactList() {
        mContactList.clear();
        mContactList.addAll(mContactsList.values());
        // Sorted by the ChnToSpell code of each display name, the same code matches uses for
        // search.
        Collections.sort(mContactList, new Comparator<UserInfo>() {
            @Override
            public int compare(UserInfo u1, UserInfo u2) {
                return ChnToSpell.MakeSpellCode(u1.getDisplayUserName(), 2)
                        .compareTo(ChnToSpell.MakeSpellCode(u2.getDisplayUserName(), 2));
            }
        });
    }

    /**
     * The live sorted list, not a copy; it reflects the contacts only as of the last
     * updateContactList.
     */
    public List<UserInfo> getContactList() {
        return mContactList;
    }

    /** A new contact: no longer a pending request. */
    public void UpdateContactList(String id) {
        // An existing contact keeps its loaded profile rather than being replaced by a bare entry.
        if (!mContactsList.containsKey(id)) {
            mContactsList.put(id, knownInfo(id));
        }
        // Becoming a contact ends the pending request in either direction.
        mFutureFriend.remove(id);
        mListPendingOutFriend.remove(id);
    }

    public Map<String, UserInfo> getAllContactsList() {
        return mContactsList;
    }

    public Map<String, UserInfo> getmListPendingOutFriend() {
        return mListPendingOutFriend;
    }

    public Map<String, UserInfo> getFutureFriend() {
        return mFutureFriend;
    }

    public Map<String, UserInfo> getmExtraSupportUserInfos() {
        return mExtraSupportUserInfos;
    }

    /**
     * Loads the profiles of the contacts (their friend info) and then of the users with pending
     * requests.
     */
    public void updateUserInfoFromAPI(final Context context, final OnFinishCallback callback) {
        // Needs a session whose identifier parses as an integer; otherwise Integer.valueOf throws
        // before any request is made.
        new GetService(context).getFriendService().getContactsInfo(Integer.valueOf(getmMyID()))
                .enqueue(new Callback<List<Friend>>() {
                    @Override
                    public void onResponse(Response<List<Friend>> response) {
                        // Any status other than 200 counts as failure and goes through failed.
                        if (response.code() != 200) {
                            failed(context, response.code(), callback);
                            return;
                        }
                        // Contacts' profiles are stored first. Then the users of both request maps
                        // are fetched in one further call, or, when there are none, the callback
                        // succeeds at once, so it fires only once either way.
                        putProfiles(response.body());
                        List<String> others = new ArrayList<String>(mFutureFriend.keySet());
                        others.addAll(mListPendingOutFriend.keySet());
                        if (others.isEmpty()) {
                            if (callback != null) callback.OnSuccess();
                        } else {
                            loadUserInfos(context, others, callback);
                        }
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LOG.e(TAG, "getContactsInfo " + t);
                        if (callback != null) callback.OnFail();
                    }
                });
    }

    /**
     * Fetches profiles for the given ids and stores them through putProfiles; shared by the self
     * profile and the request users.
     */
    private void loadUserInfos(final Context context, List<String> ids, final OnFinishCallback callback) {
        // Identifiers are joined by commas, e.g. ["12", "34"] becomes "12,34".
        new GetService(context).getFriendService().getUserInfos(TextUtils.join(",", ids))
                .enqueue(new Callback<List<Friend>>() {
                    @Override
                    public void onResponse(Response<List<Friend>> response) {
                        if (response.code() != 200) {
                            failed(context, response.code(), callback);
                            return;
                        }
                        putProfiles(response.body());
                        if (callback != null) callback.OnSuccess();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        LOG.e(TAG, "getUserInfos " + t);
                        if (callback != null) callback.OnFail();
                    }
                });
    }

    private void failed(Context context, int code, OnFinishCallback callback) {
        LOG.e(TAG, "user infos status " + code);
        // Only an Activity context can open the re-login hook; the login chain passes the
        // application context, so a 401 there just logs and fails.
        if (code == 401 && context instanceof Activity) {
            ((MyApplication) ((Activity) context).getApplication()).onApiTokenExpired((Activity) context);
        }
        if (callback != null) callback.OnFail();
    }

    private void putProfiles(List<Friend> friends) {
        // A missing body leaves every map as it was.
        if (friends == null) return;
        for (Friend f : friends) {
            UserInfo info = new UserInfo(f);
            // A contact's profile replaces its entry in the contact map and never enters the extra
            // map; everyone else goes to the extra map.
            if (mContactsList.containsKey(f.userId)) {
                mContactsList.put(f.userId, info);
            } else {
                mExtraSupportUserInfos.put(f.userId, info);
            }
            // Request maps are updated only for users already in them, never extended.
            if (mFutureFriend.containsKey(f.userId)) mFutureFriend.put(f.userId, info);
            if (mListPendingOutFriend.containsKey(f.userId)) mListPendingOutFriend.put(f.userId, info);
        }
    }

    public void setUnReadSystem(long unRead) {
        mUnReadSystem = unRead;
    }

    /** The user's name as the contacts or the loaded profiles have it, else the identifier. */
    public String getDisplayName(String id) {
        UserInfo info = mContactsList.get(id);
        if (info == null) info = mExtraSupportUserInfos.get(id);
        // An unknown id, or a user without nick and name, shows as the identifier itself.
        return info != null ? info.getDisplayUserName() : id;
    }
}
