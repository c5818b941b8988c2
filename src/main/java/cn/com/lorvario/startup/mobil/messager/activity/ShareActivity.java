/*
 * Lets the user pick a contact or a group, sends it the message passed in through the launching
 * intent, then opens that chat. openShareActivity packs the target kind, text, bytes and message
 * type into extras. onCreate reads them back in initExtra, and initView then fills the single
 * ListView with either a sorted contact list or a group list, chosen by mType. Tapping a row maps
 * the message type to a TIM element type and sends the message; on success or failure alike, the
 * matching chat opens and this screen finishes. If the user is not logged in, a toast asks them to
 * log in again and the screen closes.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.IMNotLoginException;
import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.adapter.GroupListAdapter;
import cn.com.lorvario.startup.mobil.messager.adapter.GroupMemberOperaAdapter;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobil.messager.utils.ChnToSpell;
import cn.com.lorvario.startup.mobil.messager.utils.GroupInfo;

import com.tencent.TIMConversationType;
import com.tencent.TIMElemType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ShareActivity extends BaseMessagerActivity{
	
	private static final String TAG                     = ShareActivity.class.getSimpleName();
	
	private static final String EXTRA_INT_TYPE           = "extra.int.type";
	private static final String EXTRA_STRING_MESSAGE     = "extra.string.message";
	private static final String EXTRA_BYTES_DATA         = "extra.bytes.data";
    private static final String EXTRA_MESSAGE_TYPE       = "extra.message.type";
    
	public static final int TYPE_C2C = 1;
	public static final int TYPE_GROUP = 2;
	
	public static final int TYPE_MESSAGE_CUSTOM = 1;
	public static final int TYPE_MESSAGE_IMAGE = 2;
	public static final int TYPE_MESSAGE_FILE = 3;
	public static final int TYPE_MESSAGE_TEXT = 4;
	
	private String                                mMessage;
	private int                                   mType;
	private byte[]                                mData;
	private Activity                              mActivity;
	/**
	 * Defaults to a custom message, the same default initExtra applies when the extra is absent.
	 */
	private int                                   mMessageType = TYPE_MESSAGE_CUSTOM;
	
	private ListView                              mList;
	private List<GroupInfo>                       mListGroup;
	/**
	 * Holds whichever adapter initView built, so it is a GroupMemberOperaAdapter in contact mode
	 * and a GroupListAdapter in group mode.
	 */
	public BaseAdapter                            mAdapter;
    private List<UserInfo>                        mListUser;
    
	/**
	 * type should be TYPE_C2C or TYPE_GROUP; any other value leaves the list without an adapter.
	 * messageType outside 1 to 4 shows the list, but tapping a row sends nothing.
	 */
	public static void openShareActivity(Context context,int type,String message,byte[] data,int messageType){
		Intent i = new Intent(context, ShareActivity.class);
		i.putExtra(EXTRA_INT_TYPE, type);
		i.putExtra(EXTRA_STRING_MESSAGE, message);
		i.putExtra(EXTRA_BYTES_DATA, data);
		i.putExtra(EXTRA_MESSAGE_TYPE, messageType);
		context.startActivity(i);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mActivity = this;
		initExtra();
		initView();
	}
	
	private void initExtra(){
		Intent i = getIntent();
		// With no intent, mType stays 0, so initView builds neither list before the activity
		// closes.
		if(i == null){
			finish();
		}else{
			mMessage = i.getStringExtra(EXTRA_STRING_MESSAGE);
			mType    = i.getIntExtra(EXTRA_INT_TYPE, TYPE_C2C);
			mData    = i.getByteArrayExtra(EXTRA_BYTES_DATA);
			mMessageType = i.getIntExtra(EXTRA_MESSAGE_TYPE, TYPE_MESSAGE_CUSTOM);
		}
	}
	
	public void initView() {
		mList      = (ListView) findViewById(R.id.lv_share);
		// These two checks are exclusive, so exactly one list is built for a valid type.
		if(mType == TYPE_C2C){
			mListUser = new ArrayList<UserInfo>();
			loadContactsContent();
		}
		if(mType == TYPE_GROUP){
			mListGroup = new ArrayList<GroupInfo>();
			loadGroupList();
		}
		
	}

	private void loadContactsContent() {
		// Clears first so a repeated load does not duplicate rows, then asks the manager to
		// refresh before copying its contacts.
		mListUser.clear();
		UserInfoManagerNew.getInstance().updateContactList();
		mListUser.addAll(UserInfoManagerNew.getInstance().getContactList()); 
		
		//排序
		Collections.sort(mListUser, new Comparator<UserInfo>() {
			@Override
			public int compare(UserInfo user1, UserInfo user2) {
				String str1, str2;
				if (user1.getNick() == null) {
					str1 = user1.getUserId();
				} else {
					str1 = user1.getNick();
				}
				if (user2.getNick() == null) {
					str2 = user2.getUserId();
				} else {
					str2 = user2.getNick();
				}
				return ChnToSpell.MakeSpellCode(str1, 2).compareTo(ChnToSpell.MakeSpellCode(str2, 2));
			}
		});
		// The adapter and the click handler share mListUser, so a row position indexes the same
		// user in both.
		mAdapter = new GroupMemberOperaAdapter(

				getBaseContext(), mListUser);

		mList.setAdapter(mAdapter);
		Log.d(TAG, "group list:" + mListUser.size());

		mList.setVisibility(View.VISIBLE);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final UserInfo userInfo = mListUser.get(position);
				try {
					TIMElemType timType = getTIMType(mMessageType);
					// A null type means nothing is sent and the screen stays open.
					if(timType != null)
					SDKHelper.sendMessageToIM(userInfo.getUserId(),mMessage , mData, TIMConversationType.C2C,timType,new OnFinishCallback() {
						
						@Override
						public void OnSuccess() {
							SDKHelper.openC2CChatActivity(mActivity,userInfo.getUserId());
							finish();
						}
						
						@Override
						public void OnFail() {
							SDKHelper.openC2CChatActivity(mActivity,userInfo.getUserId());
							finish();
						}
					});
				} catch (IMNotLoginException e) {
					LOG.e(TAG, "IMNotLoginException : " + e);
					 Toast.makeText(mActivity,getString(R.string.please_relogin), Toast.LENGTH_SHORT).show();
					 finish();
				}			}
		});

		mAdapter.notifyDataSetChanged();
	}
	
	public void loadGroupList() {
		
		mListGroup.clear();
		// Each private group id also needs an entry in getGroupID2Info, because its type is read
		// from there and a missing key makes get return null.
		for(Map.Entry<String, String> entity:UserInfoManagerNew.getInstance().getPrivateGroupID2Name().entrySet()){
			GroupInfo tmp = new GroupInfo();
			tmp.setID(entity.getKey());
			tmp.setName(entity.getValue());
			tmp.setType(UserInfoManagerNew.getInstance().getGroupID2Info().get(entity.getKey()).getType());
			mListGroup.add(tmp);
		}
		// As with contacts, the click handler indexes mListGroup by position, matching the
		// adapter's order.
		mAdapter = new GroupListAdapter(this, mListGroup);
		
		mList.setAdapter(mAdapter);
		Log.d(TAG, "group list:" + mListGroup.size());

		mList.setVisibility(View.VISIBLE);
		
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final GroupInfo groupInfo = mListGroup.get(position);
				try {
					TIMElemType timType = getTIMType(mMessageType);
					if(timType != null)
					SDKHelper.sendMessageToIM(groupInfo.getID(),mMessage , mData, TIMConversationType.Group,timType,new OnFinishCallback() {
						
						@Override
						public void OnSuccess() {
							SDKHelper.openGroupChatActivity(mActivity,groupInfo.getID(),groupInfo.getName());
							finish();
						}
						
						@Override
						public void OnFail() {
							SDKHelper.openGroupChatActivity(mActivity,groupInfo.getID(),groupInfo.getName());
							finish();
						}
					});
				} catch (IMNotLoginException e) {
					LOG.e(TAG, "IMNotLoginException : " + e);
					 Toast.makeText(mActivity,getString(R.string.please_relogin), Toast.LENGTH_SHORT).show();
					 finish();
				}			
				}
		});

		mAdapter.notifyDataSetChanged();
	}
	/**
	 * Maps the intent's message-type code to a TIM element, for example 4 to Text and 2 to Image;
	 * any value other than 1 to 4 returns null.
	 */
	private TIMElemType getTIMType(int messageType){
		LOG.d(TAG, "getTIMType : " + messageType);
		TIMElemType timType = null;
		switch (messageType) {
		case TYPE_MESSAGE_CUSTOM:
			timType = TIMElemType.Custom;
			break;
		case TYPE_MESSAGE_IMAGE:
			timType = TIMElemType.Image;
			break;
		case TYPE_MESSAGE_FILE:
			timType = TIMElemType.File;
			break;
		case TYPE_MESSAGE_TEXT:
			timType = TIMElemType.Text;
			break;
		default:
			break;
		}
		return timType;
	}
	/**
	 * Closes the screen without sending anything.
	 */
	public void onBack(View v){
		finish();
	}
}
