/*
 * Lets the user pick contacts from a sorted, searchable list and create a private group with them
 * plus the current user. initView fills mListUser and hands it to the adapter. Each tap stores a
 * checked state under the row's position in the adapter's selection map. The host activity's right
 * button runs processCreateGroup, which turns the checked positions back into user IDs through
 * mListUser, adds the user's own ID, builds the group name and calls createGroup. createGroup
 * sends the request asynchronously, and on success it records the group locally and opens its
 * chat.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.TLSHelper;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobil.messager.adapter.GroupMemberOperaAdapter;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.utils.ChnToSpell;
import cn.com.lorvario.startup.mobil.messager.utils.Constant;

import com.tencent.TIMGroupManager;
import com.tencent.TIMValueCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateGroupFragment extends BaseFragment {
    private static final String TAG = CreateGroupFragment.class.getSimpleName();
    /**
     * 好友数据源
     */
    private List<UserInfo> mListUser;
    /**
     * 好友选择列表
     */
    private ListView mLVUser;
    public GroupMemberOperaAdapter mAdapter;
    /**
     * 默认创建一个私有群
     */
    private String mStrGroupType = "Private";
    /**
     * Set by processCreateGroup before the request is sent, then read again in the success
     * callback to store and show the name.
     */
    private String mGroupName = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fg_create_group, container, false);
        return view;
    }
    /**
     * Reconfigures the title bar on the host activity, held by BaseFragment, so its right button
     * starts group creation and the right image is hidden. Nothing is set if the fragment has no
     * activity.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (activity != null) {
            activity.setTitle(R.string.create_chat_room);
            activity.mRightBtn.setVisibility(View.VISIBLE);
            activity.mRightBtn.setText(getText(R.string.create));
            activity.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    processCreateGroup();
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
     * The contact list must be loaded before the adapter is built, because the adapter is given
     * mListUser itself. The soft keyboard is kept hidden when the screen opens, even though it has
     * a search box.
     */
    public void initView(View view) {
        mLVUser = (ListView) view.findViewById(R.id.lv_contacts);
        mListUser = new ArrayList<UserInfo>();
        loadContactsContent();
        mAdapter = new GroupMemberOperaAdapter(getActivity(), mListUser);
        mLVUser.setAdapter(mAdapter);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        /** 监听selected选择事件 **/
        mLVUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // The row's holder is read from the view tag that GroupMemberOperaAdapter
                // attaches.
                GroupMemberOperaAdapter.ViewHolder holder = (GroupMemberOperaAdapter.ViewHolder) view.getTag();
                /** 选择的checkbox切换开关 **/
                holder.bselect.toggle();
                /** 记录该位置的选中状态 **/
                mAdapter.getIsSelected().put(position, holder.bselect.isChecked());

            }
        });
        /** 搜索按钮选择监听事件 **/
        ((EditText)view.findViewById(R.id.et_search)).addTextChangedListener(new TextWatcher() {

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("Text ["+s+"]");
                // Filtering runs again on every change to the search text.
                mAdapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * 装载好友列表
     */
    public void loadContactsContent() {
        // The list is cleared first so that calling this again does not add the same contacts
        // twice.
        mListUser.clear();
        // The manager's contact list is refreshed before it is copied.
        UserInfoManagerNew.getInstance().updateContactList();
        mListUser.addAll(UserInfoManagerNew.getInstance().getContactList());

        Collections.sort(mListUser, new Comparator<UserInfo>() {

            @Override
            public int compare(UserInfo user1, UserInfo user2) {
                // A contact with no nickname is sorted by user ID. Both keys go through
                // ChnToSpell.MakeSpellCode before comparison.
                String str1 = user1.getNick() == null ? user1.getUserId() : user1.getNick();
                String str2 = user2.getNick() == null ? user2.getUserId() : user2.getNick();
                return ChnToSpell.MakeSpellCode(str1, 2).compareTo(
                        ChnToSpell.MakeSpellCode(str2, 2));
            }

        });
    }

    /**
     * 创建群
     */
    private void processCreateGroup() {
        HashMap<Integer, Boolean> bMap = mAdapter.getIsSelected();
        ArrayList<String> lUsers = new ArrayList<String>();
        // Only entries set to true become members. Positions that were toggled off stay in the map
        // as false and are skipped.
        for (Map.Entry<Integer, Boolean> entry : bMap.entrySet()) {
            if (entry.getValue()) {
                lUsers.add(mListUser.get(entry.getKey()).getUserId());
                Log.d(TAG, "selected user:" + mListUser.get(entry.getKey()).getUserId());
            }
        }
        // The bHostRelaytionShip flag chooses where the user's own ID comes from: TLSHelper.userID
        // or the application's user name.
        if(MyApplication.getInstance().bHostRelaytionShip){
            lUsers.add(TLSHelper.userID);
        } else {
            lUsers.add(MyApplication.getInstance().getUserName());
        }
       
        // The member count includes the user. For example, two chosen friends plus the user give
        // the group_chat text followed by "3)".
        mGroupName = getString(R.string.group_chat) + lUsers.size() + ")";
        try{
            byte[] byte_num = mGroupName.getBytes("utf8");
            // The limit is counted in UTF-8 bytes, not characters, so each Chinese character uses
            // three bytes. If encoding fails, the exception is only printed and creation goes on.
            if(byte_num.length > Constant.MAX_GROUP_NAME_LENGTH){
                Toast.makeText(getContext(), "群名称不能超过30个字符", Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // At least three IDs are needed, including the user's own, which means at least two
        // friends must be chosen.
        if (lUsers.size() >= 3)
        {
            createGroup(lUsers, mGroupName);
        } else{
            Toast.makeText(getContext(), getString(R.string.select_two_or_more_friend), Toast.LENGTH_SHORT).show();
        }
    }

    private void createGroup(ArrayList<String> list, String strGroupName) {
        try{
            // The same byte limit is checked again here. This time an encoding failure stops
            // creation.
            byte[] bytes = strGroupName.getBytes("utf8");
            if (bytes.length > Constant.MAX_GROUP_NAME_LENGTH){
                Toast.makeText(getActivity(), getString(R.string.group_name_too_long), Toast.LENGTH_SHORT).show();
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The call returns at once. The result comes back through the callback, with the new
        // group's ID passed to onSuccess.
        TIMGroupManager.getInstance().createGroup(mStrGroupType, list, strGroupName, new TIMValueCallBack<String>() {

            @Override
            public void onError(int code, String desc) {
                Log.e(TAG, "create group failed: " + mStrGroupType + ":" + code + " desc:" + desc);
                String errmsg = getString(R.string.create_group_fail);
                // The sensitive-word error code gets its own message. Every other code shows the
                // generic failure text.
                if (code == Constant.HAVE_SENSITIVE_WORD){
                    errmsg = getString(R.string.group_name_not_allow);
                }
                Toast.makeText(getActivity(), errmsg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String s) {
                Log.d(TAG, "create group succ: " + mStrGroupType + ":" + s);
                Log.d(TAG, "create group succ: " + mGroupName + ":" + mGroupName);
                // Stores the new ID's name and type with UserInfoManagerNew so other screens can
                // show the group by name.
                UserInfoManagerNew.getInstance().UpdateGroupID2Name(s, mGroupName, mStrGroupType, true);
                //切换到联系人页并打开群聊
                ((MessagerMainActivity)activity).rbtn_contacts.performClick();
                SDKHelper.openGroupChatActivity(getActivity(), s, mGroupName);
            }
        });
    }
}
