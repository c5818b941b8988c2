/*
 * Lists pending friend requests from UserInfoManagerNew as checkable rows and accepts the chosen
 * ones when the title bar button is pressed. Each acceptance goes to TIMFriendshipManager. When
 * one reports success, the contact list is updated and the friendship is also posted to the app's
 * REST backend through Retrofit. The result queue holds one placeholder for each request still
 * waiting. processResult removes one placeholder per finished reply and, when the last one goes,
 * swaps this screen for the contacts list. The pending list is asked to refresh from the server as
 * soon as the requests are sent.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobil.messager.adapter.GroupMemberOperaAdapter;
import cn.com.lorvario.startup.mobil.messager.api.GetService;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.utils.ChnToSpell;

import com.squareup.okhttp.ResponseBody;
import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResponseType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import retrofit.Callback;
import retrofit.Response;

public class InviteFriendFragment extends BaseFragment {
    private static final String TAG = InviteFriendFragment.class.getSimpleName();
    /**
     * 好友数据源
     */
    private List<UserInfo> mListUser;
    /**
     * 好友选择列表
     */
    private ListView mLVUser;
    public GroupMemberOperaAdapter mAdapter;
    

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_invite_friend, container, false);
        return view;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The shared title bar is set up the same way as on the group screen, except that the
        // right button now accepts the selected requests.
        if (activity != null) {
            activity.setTitle(R.string.invite_friend);
            activity.mRightBtn.setVisibility(View.VISIBLE);
            activity.mRightBtn.setText(getText(R.string.confirm));
            activity.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processAddFriendResponse();
                }
            });
            activity.mRightImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * Unlike the group screen, there is no search box here, so row positions always match
     * mListUser.
     */
    public void initView(View view) {
        mLVUser = (ListView) view.findViewById(R.id.lv_contacts);
        mListUser = new ArrayList<UserInfo>();
        loadContactsContent();
        mAdapter = new GroupMemberOperaAdapter(getActivity(), mListUser);
        mLVUser.setAdapter(mAdapter);
        /** 监听selected选择事件 **/
        mLVUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                GroupMemberOperaAdapter.ViewHolder holder = (GroupMemberOperaAdapter.ViewHolder) view.getTag();
                /** 选择的checkbox切换开关 **/
                holder.bselect.toggle();
                /** 记录该位置的选中状态 **/
                mAdapter.getIsSelected().put(position, holder.bselect.isChecked());

            }
        });
    }

    /**
     * 装载好友列表
     */
    public void loadContactsContent() {
        mListUser.clear();
        // If the manager returns a null map, the error is logged and the list stays empty.
        Map<String, UserInfo>  users = UserInfoManagerNew.getInstance().getFutureFriend();
        if(users == null){
            Log.e(TAG, "users null!");
        }else{
            for(Map.Entry<String, UserInfo> entry : users.entrySet()){
                LOG.d(TAG, "Userinfo : " + entry.getValue());
                mListUser.add(entry.getValue());
            }
            // Requests are ordered the same way as contacts: by the spell code of the nickname, or
            // of the user ID when there is no nickname.
            Collections.sort(mListUser, new Comparator<UserInfo>() {

                @Override
                public int compare(UserInfo user1, UserInfo user2) {
                    String str1 = user1.getNick() == null ? user1.getUserId() : user1.getNick();
                    String str2 = user2.getNick() == null ? user2.getUserId() : user2.getNick();
                    return ChnToSpell.MakeSpellCode(str1, 2).compareTo(
                            ChnToSpell.MakeSpellCode(str2, 2));
                }

            });
        }

    }

    /**
     * Only the number of entries matters, because the Boolean values are never read. The queue
     * lives as long as the fragment, so entries from an earlier press remain until they are
     * polled.
     */
    private Queue<Boolean> result = new LinkedList<Boolean>();
    /**
     * 同意所选好友的添加请求
     */
    private void processAddFriendResponse() {
        HashMap<Integer, Boolean> bMap = mAdapter.getIsSelected();
        ArrayList<String> lUsers = new ArrayList<String>();
        for (Map.Entry<Integer, Boolean> entry : bMap.entrySet()) {
            if (entry.getValue()) {
                // Selected positions index mListUser, and the map has the same true/false meaning
                // as on the group screen.
                lUsers.add(mListUser.get(entry.getKey()).getUserId());
                Log.d(TAG, "selected user:" + mListUser.get(entry.getKey()).getUserId());
            }
        }
        for (String id : lUsers){
            // The placeholder goes in before its request is sent, so that request's reply always
            // has an entry to poll.
            result.add(false);
            AddFriendResponse(id);
        }
        // The pending list is refreshed right after the requests are sent, without waiting for any
        // reply.
        UserInfoManagerNew.getInstance().getFutureFriendsFromServer(null);

    }

    private void AddFriendResponse(String id) {
        // Each response accepts the request with the AgreeAndAdd type and the fixed remark
        // "response".
        TIMFriendAddResponse response = new TIMFriendAddResponse();
        response.setIdentifier(id);
        response.setRemark("response");
        response.setType(TIMFriendResponseType.AgreeAndAdd);

        TIMFriendshipManager.getInstance().addFriendResponse(response,
                new com.tencent.TIMValueCallBack<TIMFriendResult>() {
                    @Override
                    public void onError(int code, String desc) {
                        // A failed acceptance still polls, so one failure does not hold up
                        // navigation for the rest.
                        Log.e(TAG, "addFriendResponse error:" + code + ":" + desc);
                        processResult();
                    }

                    @Override
                    public void onSuccess(TIMFriendResult result) {
                        Log.d(TAG,
                                "addFriendResponse succ:" + result.getIdentifer() + ":"
                                        + result.getStatus());
                        // Only a SUCC status updates the local contacts and goes on to the backend
                        // call. Other statuses are logged with their value.
                        if (result.getStatus() == TIMFriendStatus.TIM_FRIEND_STATUS_SUCC) {
                            UserInfoManagerNew.getInstance().UpdateContactList(result.getIdentifer());
                            addFriendToBackend(result.getIdentifer());
                        } else {
                            // A SUCC result polls instead from addFriendToBackend's callback,
                            // unless that call gets a 401.
                            processResult();
                        }
                    }
                });

    }

    private void addFriendToBackend(String id){
        // The user's own ID is parsed with Integer.valueOf, so an ID that is not numeric throws
        // before any request is sent. The call is queued and answered asynchronously.
        new GetService(activity).getFriendService().addFriend(Integer.valueOf(UserInfoManagerNew.getInstance().getmMyID()), id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                LOG.d(TAG, "addFriend onResponse "+response.body());
                LOG.d(TAG, "addFriend status code "+response.code());
                LOG.d(TAG, "addFriend onResponse message "+response.message());
                if(response.code() != 200){
                    // A 401 hands control to the application's token-expired handling and does not
                    // poll, so that request's placeholder stays in the queue.
                    if(response.code() == 401){
                        ((MyApplication) activity.getApplication()).onApiTokenExpired(activity);
                    }else{
                        processResult();
                    }
                }else{
                    // Only a 200 shows the confirmation toast. Other codes and transport failures
                    // poll without telling the user.
                    processResult();
                    Toast.makeText(activity, activity.getString(R.string.add_friend_add), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A transport failure polls like any other finished request.
                processResult();
                LOG.d(TAG, "addFriend onFailure "+t);
            }
        });
    }

    private void processResult(){
        // Each reply removes its user's entry. Navigation happens once, on the poll that takes the
        // last entry, and only while this screen is shown: once it is left or the app is in the
        // background, the screen can no longer be replaced.
        if(null != result.poll() && result.isEmpty() && isResumed()){
            // The contacts screen replaces this one under the tag "contactfragment", with the
            // contact launch type.
            activity.changeFrament(new ContactsFragment(), null, "contactfragment",MessagerMainActivity.LAUNCH_TYPE_CONTACT);
        }
    }

}
