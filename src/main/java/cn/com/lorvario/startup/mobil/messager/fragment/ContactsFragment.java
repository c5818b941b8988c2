/*
 * Contact list screen with a search box and entries for group chats and inviting friends. Every
 * onResume calls loadContactsContent, which shows the progress dialog and asks SDKHelper to
 * refresh the IM contact list. On success it updates the contact data in UserInfoManagerNew and
 * then fetches user info from the API. Whatever the outcome of these calls, refreshList rebuilds
 * the adapter from UserInfoManagerNew, reapplies any search text and hides the progress dialog.
 * Tapping a contact opens UserCardDialog for that user.
 */
package cn.com.lorvario.startup.mobil.messager.fragment;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobil.messager.adapter.ContactsListAdapter;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfo;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobil.messager.dialog.MyProgressDialog;
import cn.com.lorvario.startup.mobil.messager.dialog.UserCardDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人Fragment
 */
public class ContactsFragment extends BaseFragment {

	private static final String TAG = ContactsFragment.class.getSimpleName();
	private ListView lvContacts;
	private List<UserInfo> contactList;
	private ContactsListAdapter adapter;
	private EditText search;
	
	/**
	 * Holds the last value passed to onHiddenChanged; it is only logged in onResume.
	 */
	private boolean mHidden = false;

	private MyProgressDialog progressDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fg_contacts, container, false);
		// Created once per view; refreshList clears and refills this same list.
		contactList = new ArrayList<UserInfo>();
		initView(view);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		activity.setTitle(R.string.contacts);
		// Created here because it needs the activity. onResume runs after this point, and
		// refreshIMContactList dereferences the dialog without a null check.
		progressDialog = new MyProgressDialog(getActivity(), null);
		progressDialog.setCancelable(false);
	}
	
	public void initView(View view){
		lvContacts = (ListView) view.findViewById(R.id.list_contacts); 
		view.findViewById(R.id.fl_chat_room).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到群列表
				activity.changeFrament(new GroupListFragment(), null, "grouplistfragment", MessagerMainActivity.LAUNCH_TYPE_GROUP_LIST);
			}
		});
		view.findViewById(R.id.fl_invite_friend).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 邀请好友
                activity.changeFrament(new InviteFriendFragment(),null,"invitefriendfragment", MessagerMainActivity.LAUNCH_TYPE_INVITE_FRIEND);
			}
		});
		lvContacts.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// adapter is non-null here because the list can only have rows after refreshList
				// has set an adapter.
				UserInfo entity = (UserInfo) adapter.getItem(position);

				// Uses the platform FragmentManager, because UserCardDialog is an
				// android.app.DialogFragment while this fragment comes from the support library.
				UserCardDialog.createDialog(getActivity().getFragmentManager(), entity);
			}
		});

		search = (EditText)view.findViewById(R.id.et_search);
		search.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("Text [" + s + "]");

				// Every text change refilters whichever adapter is currently set. Before the first
				// one is set, refreshList applies the text.
				if (adapter != null)
					adapter.getFilter().filter(s.toString());
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
	
	
	
	private void refreshIMContactList(){
		// The isShowing check prevents a repeated refresh from showing the dialog a second time
		// while it is already up.
		if(!progressDialog.getCommonDialog().isShowing()){
			progressDialog.show();
		}
		
		SDKHelper.refreshIMContactList(new OnFinishCallback() {
			@Override
			public void OnSuccess() {
				LOG.d(TAG , "refreshContactList OnSuccess");
				UserInfoManagerNew.getInstance().updateContactList();
				UserInfoManagerNew.getInstance().updateUserInfoFromAPI(getActivity(),new OnFinishCallback() {
					@Override
					public void OnSuccess() {
						LOG.d(TAG, "updateUserInfoFromAPI : OnSuccess ");
						refreshList();
					}

					@Override
					public void OnFail() {
						LOG.d(TAG , "refreshContactList OnFail");
						// A failed user-info fetch still calls refreshList, so the contacts
						// already held are shown and the progress dialog is hidden.
						refreshList();
					}
				});



			}
			
			@Override
			public void OnFail() {
				LOG.e(TAG , "refreshContactList fail");
				// An SDK failure skips the API fetch, but the list is still refreshed so the
				// progress dialog does not stay up.
				refreshList();
			}
		});
	}
	
	/**
	 * Synchronized on the fragment, like refreshList; it only starts the asynchronous refresh, so
	 * the lock is held just while the request is issued.
	 */
	public synchronized void loadContactsContent(){

		refreshIMContactList();


		
	}


	@UiThread
	public synchronized void refreshList() {
		UserInfoManagerNew.getInstance().updateContactList();
		contactList.clear();
		contactList.addAll(UserInfoManagerNew.getInstance().getContactList());
		adapter = new ContactsListAdapter(getActivity(), contactList);
		lvContacts.setAdapter(adapter);
		// A new adapter starts unfiltered, so search text typed earlier must be reapplied. For
		// example, if "li" was typed before the refresh finished, the list stays filtered to "li"
		// afterwards.
		if (search.length() > 0)
			adapter.getFilter().filter(search.getText().toString());
		LOG.d(TAG,"progressDialog" + progressDialog);
		// Dismisses only while the dialog is showing, so a refresh that ends after it is gone does
		// nothing here.
		if(progressDialog != null && progressDialog.getCommonDialog().isShowing()){
			progressDialog.dismiss();
		}

		LOG.d(TAG,"contact refresh");
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		mHidden = hidden;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG,"Resume" + mHidden);
		// Runs on every resume, so returning to this screen always fetches the contacts again.
		loadContactsContent();
	}
}
