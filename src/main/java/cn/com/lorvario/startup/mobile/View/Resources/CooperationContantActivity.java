/*
 * Shows the details of one cooperation, loaded by the id passed in the intent extras, and lets the
 * user choose how many of each open requirement slot to take before messaging the poster. onCreate
 * starts the asynchronous load in initData, then initView finds the views and sets listeners.
 * setView fills the views only when a successful response arrives, so every listener guards on
 * mCooperationInfo first. Requirements are split into a personnel list and a resources list shared
 * with the two MyAdapter instances. Their spinners write each choice into selectCount, which
 * pasteCooper reads to build the chat message.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.IMNotLoginException;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.CooperationInfo;
import cn.com.lorvario.startup.mobile.API.Data.CooperationRequirment;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.IncubatorAddress;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Common.RemindDialog;

import com.tencent.TIMConversationType;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit.Call;
import retrofit.Response;

/**合作内容详情页<br>
 */
public class CooperationContantActivity extends MyFragmentActivity {

	private TextView mTitle;
	private TextView mContant;
	private TextView mAddress;
	private TextView mTime;
	private TextView mDate;
	private TextView mNote;
	private ListView mPersonnel;
	private ListView mResources;
	private Button mShare;
	private ImageView mMap;
	private Button mCooperBtn;

	/**
	 * The activity itself, kept so anonymous listeners and callbacks can pass it wherever a
	 * Context or this activity is needed.
	 */
	private CooperationContantActivity mContext;
	/**
	 * Null until the load succeeds; the click handlers and pasteCooper check it before use.
	 */
	private CooperationInfo mCooperationInfo;
	/**
	 * Filled only by setView with requirements whose type is "user"; each item's selectCount is
	 * written by a spinner and read by pasteCooper.
	 */
	private ArrayList<CooperationRequirment> mRequirmentsPersonnel = new ArrayList<CooperationRequirment>();
	/**
	 * Holds every requirement whose type is not "user", with the same selectCount flow as the
	 * personnel list.
	 */
	private ArrayList<CooperationRequirment> mRequirmentsResources = new ArrayList<CooperationRequirment>();
	private MyAdapter mPerAdapter;
	private MyAdapter mResAdapter;
	private CommonHelper mCommonHelper;

	private final String TAG = this.getClass().getSimpleName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		setMainView(R.layout.activity_cooperation_contant);
		setTitle(R.string.cooperation_contant);

		Bundle bundle = getIntent().getExtras();
		int coopId = bundle.getInt("cooperationId");
		mCommonHelper = new CommonHelper(this);

		// setView relies on the views that initView finds, so the response has to be handled after
		// initView has run.
		initData(coopId);
		initView();
	}

	/**初始化数据<br>
	 */
	private void initData(int coopId) {
		ResourcesService resService = new GetService(this).resourcesService();
		// Only a successful response stores the info and fills the views. On failure the error is
		// shown; on a non-success response the page stays empty.
		retrofit.Callback<CooperationInfo> callback = new retrofit.Callback<CooperationInfo>() {

			@Override
			public void onFailure(Throwable t) {
				new IssueDialog(mContext, "", t);
			}

			@Override
			public void onResponse(Response<CooperationInfo> response) {
				if (response.isSuccess()) {
					mCooperationInfo = response.body();
					setView();
				}

			}
		};
		Call<CooperationInfo> call = resService.cooperation(coopId);
		CallApiWithLoading<CooperationInfo> callApi = new CallApiWithLoading<CooperationInfo>(
				call, callback);
		callApi.enqueue(this);

	}

	/**初始化控件<br>
	 */
	private void initView() {
		mTitle = (TextView) findViewById(R.id.cooperation_title);
		mContant = (TextView) findViewById(R.id.cooperation_contant);
		mAddress = (TextView) findViewById(R.id.cooperation_address);

		mAddress.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Only opens the point page when the cooperation has loaded with an incubator.
				// Otherwise the click does nothing.
				if (mCooperationInfo != null && mCooperationInfo.Incubator != null) {
					Intent i = new Intent(mContext, PointActivity.class);
					Bundle b = new Bundle();
					b.putInt("incubatorId", mCooperationInfo.Incubator.id);
					i.putExtras(b);
					startActivity(i);
				}

			}
		});

		mTime = (TextView) findViewById(R.id.cooperation_time_start);
		mDate = (TextView) findViewById(R.id.cooperation_time);
		mNote = (TextView) findViewById(R.id.cooperation_note);
		mPersonnel = (ListView) findViewById(R.id.cooperation_personnel);
		mResources = (ListView) findViewById(R.id.cooperation_resources);
		mShare = (Button) findViewById(R.id.cooperation_share);
		mShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSharePop(v);

			}
		});

		mMap = (ImageView) findViewById(R.id.map);
		mMap.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same guard as the address click, but this opens the map page for the same
				// incubator id.
				if (mCooperationInfo != null && mCooperationInfo.Incubator != null) {
					Intent i = new Intent(mContext, PointMapActivity.class);
					Bundle b = new Bundle();
					b.putInt("incubatorId", mCooperationInfo.Incubator.id);
					i.putExtras(b);
					startActivity(i);
				}

			}
		});

		mCooperBtn = (Button) findViewById(R.id.cooperation_btn);
		mCooperBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// pasteCooper runs only when the user confirms in this dialog.
				RemindDialog dialog = new RemindDialog(mContext, mContant
						.getResources()
						.getString(R.string.is_went_cooperation), "");
				dialog.setOnSureRun(new Runnable() {

					@Override
					public void run() {
						pasteCooper();
					}
				});
				dialog.show();

			}
		});

	}

	/**向发起人发送所选需求并打开单聊<br>
	 */
	private void pasteCooper() {
		// Nothing is sent until the cooperation has loaded.
		if (mCooperationInfo == null) {
			return;
		}

		// Falls back to an empty profile that carries only the stored user id when no profile is
		// saved.
		UserProfile user = AppData.getUserProfile(mContext);
		if (user == null) {
			user = new UserProfile();
			user.id = AppData.getUserID(mContext);
		}
		// The display name starts as the numeric id, then nick replaces it, or name if nick is
		// empty. For example, id 42 with no nick and no name sends "42".
		String userName = String.valueOf(user.id);

		if (!TextUtils.isEmpty(user.nick)) {
			userName = user.nick;
		} else if (!TextUtils.isEmpty(user.name)) {
			userName = user.name;
		}

		Resources res = mContant.getResources();

		// The header string takes two format arguments: the sender's display name and the
		// cooperation title.
		String msg = String.format(
				res.getString(R.string.cooperation_to_chat_title), userName,
				mCooperationInfo.cooperation.title);

		StringBuffer sb = new StringBuffer();
		sb.append(msg);
		String label = res.getString(R.string.person_requirment);
		// Each requirement with a nonzero selectCount adds one line with its tag name and count,
		// personnel first and then resources. Personnel picks of 2 and 0 add just one line.
		for (CooperationRequirment req : mRequirmentsPersonnel) {
			if (req.selectCount != 0) {
				sb.append("\n").append(
						String.format(label, req.tagName, req.selectCount));
			}
		}

		label = res.getString(R.string.res_requirment);
		for (CooperationRequirment req : mRequirmentsResources) {
			if (req.selectCount != 0) {
				sb.append("\n").append(
						String.format(label, req.tagName, req.selectCount));
			}
		}

		String content = sb.toString();
		SDKHelper helper = new SDKHelper();
		helper.init(mContext);
		// The receiver is the poster of the cooperation, addressed by their user id as a string.
		final String targetid = String.valueOf(mCooperationInfo.cooperation.userId);
		try {
			// The message goes in a one-to-one conversation. The chat with the poster opens on
			// success and on failure alike, so the user reaches the chat even when delivery fails.
			SDKHelper.sendTextMessage(targetid, content,
					TIMConversationType.C2C, new OnFinishCallback() {
						
						@Override
						public void OnSuccess() {
							SDKHelper.openC2CChatActivity(mContext, targetid);
						}
						
						@Override
						public void OnFail() {
							SDKHelper.openC2CChatActivity(mContext, targetid);
						}
					});
		} catch (IMNotLoginException e) {
			// If the messaging SDK is not logged in, nothing is sent and no chat opens; the user
			// is asked to log in again.
			e.printStackTrace();
			Toast.makeText(mContext, R.string.please_relogin, Toast.LENGTH_SHORT).show();
		}

	}

	/**设置控件<br>
	 */
	private void setView() {
		// Each section is guarded on its own, so a missing cooperation or incubator leaves only
		// those views empty.
		Cooperation cooper = mCooperationInfo.cooperation;
		if (cooper != null) {
			mTitle.setText(cooper.title);
			mContant.setText(cooper.description);
			// startTime and endTime are millisecond timestamps. They are shown as yyyy/MM/dd in
			// the device time zone: mTime shows "start~end" and mDate shows only the start.
			Date startDate = new Date(cooper.startTime.longValue());
			Format format = new SimpleDateFormat("yyyy/MM/dd");
			Date endDate = new Date(cooper.endTime.longValue());
			mTime.setText(format.format(startDate) + "~"
					+ format.format(endDate));
			mDate.setText(format.format(startDate));
			mNote.setText(cooper.remark);
		}

		Incubator incub = mCooperationInfo.Incubator;
		if (incub != null) {
			IncubatorAddress address = incub.address;
			if (address != null) {
				// Joins the non-empty parts in the order province, city, county, street, with no
				// separator.
				StringBuilder sb = new StringBuilder();
				if (!TextUtils.isEmpty(address.province)) {
					sb.append(address.province);
				}
				if (!TextUtils.isEmpty(address.city)) {
					sb.append(address.city);
				}
				if (!TextUtils.isEmpty(address.county)) {
					sb.append(address.county);
				}
				if (!TextUtils.isEmpty(address.street)) {
					sb.append(address.street);
				}
				mAddress.setText(sb.toString());

			}
		}

		// Only the exact type "user" counts as personnel; any other type goes to resources.
		for (int i = 0, n = mCooperationInfo.requirments.length; i < n; i++) {
			CooperationRequirment req = mCooperationInfo.requirments[i];
			if (req.type.equals("user")) {
				mRequirmentsPersonnel.add(req);
			} else {
				mRequirmentsResources.add(req);
			}
		}
		// 列表高度按条目数撑开
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mPersonnel
				.getLayoutParams();
		// Sets each list's height to rows × one row height, so all rows show without the list
		// scrolling. Three rows at 48 px give 144 px. The cast needs the list's parent in the
		// layout to be a RelativeLayout.
		lp.height = mRequirmentsPersonnel.size()
				* getResources().getDimensionPixelSize(
						R.dimen.requirment_layout_height);
		mPersonnel.setLayoutParams(lp);

		RelativeLayout.LayoutParams lpR = (RelativeLayout.LayoutParams) mResources
				.getLayoutParams();
		lpR.height = mRequirmentsResources.size()
				* getResources().getDimensionPixelSize(
						R.dimen.requirment_layout_height);
		mResources.setLayoutParams(lpR);

		// The adapter tag only matters as "user" or not; "name" selects the resources list.
		mPerAdapter = new MyAdapter("user");
		mResAdapter = new MyAdapter("name");
		mPersonnel.setAdapter(mPerAdapter);
		mResources.setAdapter(mResAdapter);
	}

	/**
	 * Builds a three-option share popup and shows it just above the pressed share button.
	 */
	private void showSharePop(View v) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.popup_entrust_share, null);

		TextView publicFriend = (TextView) view
				.findViewById(R.id.public_share);
		// The popup height is estimated as three rows of public_share's declared height plus the
		// top padding. For example, 40 px rows and 10 px padding give 130 px, which places the
		// popup's top 130 px above the button. This estimate needs a fixed row height in the
		// layout.
		int height = publicFriend.getLayoutParams().height * 3
				+ view.getPaddingTop();

		final PopupWindow mPopupWindow = new PopupWindow(view);
		mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focus plus a background drawable lets touches outside the popup close it.
		mPopupWindow.setFocusable(true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		int[] pos = new int[2];
		v.getLocationOnScreen(pos);

		// 弹窗显示在按钮上方
		mPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, pos[0], pos[1]
				- height);
		View.OnClickListener listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The three options share one listener, and the clicked view id picks the method;
				// PUBLICLY stays for any other id. The popup closes even when nothing was shared
				// because the data is not loaded.
				int method = CommonHelper.ShareMethod.PUBLICLY;
				switch (id) {
				case R.id.public_share:
					method = CommonHelper.ShareMethod.PUBLICLY;
					break;
				case R.id.person_share:
					method = CommonHelper.ShareMethod.PERSON;
					break;
				case R.id.group_share:
					method = CommonHelper.ShareMethod.GROUP;
					break;
				default:
					break;
				}
				if (mCooperationInfo != null) {
					mCommonHelper.copperationShare(method,
							mCooperationInfo.cooperation);
				}
				mPopupWindow.dismiss();
			}
		};
		publicFriend.setOnClickListener(listener);
		view.findViewById(R.id.person_share).setOnClickListener(listener);
		view.findViewById(R.id.group_share).setOnClickListener(listener);
	}

	/**
	 * One adapter class serves both lists; mTag chooses which list every method reads.
	 */
	public class MyAdapter extends BaseAdapter {

		private final LayoutInflater mInflater;
		private final String mTag;

		public MyAdapter(String tag) {
			this.mTag = tag;
			mInflater = (LayoutInflater) getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mTag.equals("user") ? mRequirmentsPersonnel.size()
					: mRequirmentsResources.size();
		}

		@Override
		public Object getItem(int position) {
			return mTag.equals("user") ? mRequirmentsPersonnel.get(position)
					: mRequirmentsResources.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the ViewHolder stored as the view's tag, but the spinner's
		 * choices and listener are rebuilt on every bind because they depend on the row's
		 * requirement.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.item_requirment, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.requirment_name);
				holder.count = (TextView) convertView
						.findViewById(R.id.requirment_count);
				holder.spinner = (Spinner) convertView
						.findViewById(R.id.requirment_spinner);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (mTag.equals("user")) {
				final CooperationRequirment req = mRequirmentsPersonnel
						.get(position);
				holder.name.setText(req.tagName);

				// 可选数量 0 .. 剩余名额
				ArrayList<String> valueStr = new ArrayList<String>();
				// The choices run from 0 to the open slots, count − agree. Count 5 with agree 3
				// gives "0", "1", "2"; agree equal to count gives only "0"; agree above count
				// gives no choices.
				int n = req.count - req.agree;
				for (int i = 0; i <= n; i++) {
					valueStr.add(String.valueOf(i));
				}
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item,
						valueStr);
				holder.spinner.setAdapter(adapter1);
				// The row index is kept on the spinner, and the listener reads it there rather
				// than from the enclosing position. In onItemSelected, position is the chosen
				// entry, which is also the count because entry i is the string of i.
				holder.spinner.setTag(position);
				holder.spinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								int pos = (Integer) parent.getTag();
								CooperationRequirment r = mRequirmentsPersonnel
										.get(pos);
								r.selectCount = position;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				int value = req.agree;
				int total = req.count;
				// Shows agreed over total slots, for example "3/5".
				holder.count.setText(value + "/" + total);
			} else {
				// Mirrors the personnel branch, reading and writing mRequirmentsResources instead.
				final CooperationRequirment req = mRequirmentsResources
						.get(position);
				holder.name.setText(req.tagName);

				ArrayList<String> valueStr = new ArrayList<String>();
				int n = req.count - req.agree;
				for (int i = 0; i <= n; i++) {
					valueStr.add(String.valueOf(i));
				}
				ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(
						mContext, android.R.layout.simple_spinner_item,
						valueStr);
				holder.spinner.setAdapter(adapter1);
				holder.spinner.setTag(position);
				holder.spinner
						.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								int pos = (Integer) parent.getTag();
								CooperationRequirment r = mRequirmentsResources
										.get(pos);
								r.selectCount = position;
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {

							}
						});
				int value = req.agree;
				int total = req.count;
				holder.count.setText(value + "/" + total);
			}
			return convertView;
		}

		/**
		 * Caches a row's name, count and spinner views so a recycled row skips findViewById.
		 */
		public class ViewHolder {
			public TextView name;
			public TextView count;

			public Spinner spinner;

			public ViewHolder() {

			}
		}
	}

}
