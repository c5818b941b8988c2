/*
 * Wraps the IM SDK for the app: init sets logging, the connection listener and the SDK itself,
 * then LoginToIMServer signs a user in and, on success, loads contact data and registers the
 * new-message and forced-offline listeners. The static isLogin flag ties these together: a
 * successful login sets it, a forced offline clears it, and the send, refresh and unread-count
 * methods check it. Sending goes through sendMessageToIM, which picks a builder for a text, image,
 * file or custom element and hands the result to the target conversation. Adding a friend first
 * asks the IM friendship service, then reports accepted requests to the app's own backend over
 * Retrofit.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import cn.com.lorvario.startup.mobil.messager.activity.ChatNewActivity;
import cn.com.lorvario.startup.mobil.messager.api.GetService;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobil.messager.data.LoginSession;
import cn.com.lorvario.startup.mobil.messager.utils.Constant;
import cn.com.lorvario.startup.mobil.messager.utils.PushUtil;

import com.squareup.okhttp.ResponseBody;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConnListener;
import com.tencent.TIMConversation;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMElemType;
import com.tencent.TIMFileElem;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendStatus;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMImageElem;
import com.tencent.TIMLogLevel;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMRefreshListener;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMUserStatusListener;
import com.tencent.TIMValueCallBack;
import com.tencent.qalsdk.sdk.MsfSdkUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.Response;

/**
 * SDK功能封装<br>
 *
 * SDK初始化，登录，发送消息，添加好友等
 *
 * */
public class SDKHelper {
	private static final String TAG = SDKHelper.class.getSimpleName();
	/**
	 * Set only by the first init call; msgListener passes it to PushUtil, so notifications need
	 * init to have run before messages arrive.
	 */
	static Context context;
	/**
	 * Becomes true only after a successful login with bHostRelaytionShip enabled, and false on a
	 * forced offline; while it is false, sendMessageToIM throws and the refresh and unread-count
	 * methods do nothing.
	 */
	public static boolean isLogin = false;

	/**
	 * Replaced on every LoginToIMServer call and handed to UserInfoManagerNew once that login
	 * succeeds.
	 */
	private static LoginSession loginSession;
	boolean bSDKInited = false;
	/**
	 * Starts true and is set true again by the connection listener; nothing shown sets it false.
	 */
	boolean isClientStart = true;
	/**
	 * SDK初始化
	 * 
	 * @param context
	 * @return boolean
	 */
	public synchronized boolean init(Context context) {
		// The instance flag turns repeat calls on the same SDKHelper into a no-op that keeps the
		// first context; the method returns true in every case.
		if (!bSDKInited)
		{
			SDKHelper.context = context;
			InitTIMSDK();
			bSDKInited = true;
		}
		return true;
	}

	public boolean getClientStarted() {
		return isClientStart;
	}

	/**
	 * 将msgListener注册为IM消息接收监听器
	 * 
	 */
	private static void setMessageListener() {

		// Added after a successful login and removed on a forced offline, so pushes stop once the
		// user is kicked off.
		TIMManager.getInstance().addMessageListener(msgListener);
	}

	private static void removeMessageListener() {

		TIMManager.getInstance().removeMessageListener(msgListener);
	}

	private void InitTIMSDK() {
		/**
		 * 设置日志等级
		 */
		TIMManager.getInstance().setLogPrintEanble(MyApplication
				.getInstance().getLogConsole());
		int loglevel = MyApplication
				.getInstance().getLogLevel();
		// Mapping example: a stored level of 3 (LOG_WARN) gives WARN; any value outside 1 to 5
		// keeps this INFO default.
		TIMLogLevel timLevel = TIMLogLevel.INFO;
		if (loglevel == LOG_OFF) {
			timLevel = TIMLogLevel.OFF;
		} else if (loglevel == LOG_ERROR) {
			timLevel = TIMLogLevel.ERROR;
		} else if (loglevel == LOG_WARN) {
			timLevel = TIMLogLevel.WARN;
		} else if (loglevel == LOG_INFO) {
			timLevel = TIMLogLevel.INFO;
		} else if (loglevel == LOG_DEBUG) {
			timLevel = TIMLogLevel.DEBUG;
		} 

		Log.d(TAG, "set log level:" + timLevel);
		TIMManager.getInstance().setLogLevel(timLevel);
		// Uses the same app ID and account type that LoginToIMServer puts on the TIMUser, with the
		// account type passed as a decimal string.
		TIMManager.getInstance().init(context, TLSConfiguration.SDK_APPID, String.valueOf(TLSConfiguration.ACCOUNT_TYPE));
		SetConnCallBack();
		// The refresh callback is empty, so refresh events arrive but are ignored.
		TIMManager.getInstance().setRefreshLiistener(
				new TIMRefreshListener() {
					@Override
					public void onRefresh() {

					}
				});
	}

	/**
	 * IM 登录
	 * 
	 * @param callback
	 *            登录结果回调
	 */
	public static void LoginToIMServer(final String identifier, String sig, final OnFinishCallback callback, Context context) {
		// In the main process any existing session is logged out before the new login starts.
		if (MsfSdkUtils.isMainProcess(context)) {
			TIMManager.getInstance().logout();
		}
		// A fresh session is built on each call; the signature is stored as its access token and
		// read back as the user signature below.
		loginSession = new LoginSession();
		loginSession.setLoginWay(Constants.NON_LOGIN);
		loginSession.setIdentifer(identifier);
		loginSession.setAccess_token(sig);
		final TIMUser user = new TIMUser();
		if (loginSession != null) {
			final String userID = loginSession.getIdentifer();
			final String userSig = loginSession.getAccess_token();
			user.setIdentifier(userID);
			user.setAccountType(String.valueOf(TLSConfiguration.ACCOUNT_TYPE));
			user.setAppIdAt3rd(String.valueOf(TLSConfiguration.SDK_APPID));
			MyApplication.getInstance().setThirdIdLogin(false);
			// Shared with TLSHelper, whose init fills it with the last TLS user; the new
			// identifier overwrites it before the login result is known.
			TLSHelper.userID = userID;
			// 建立连接登录im
			TIMManager.getInstance().login(TLSConfiguration.SDK_APPID, user,
					userSig, new TIMCallBack() {// 回调接口

						@Override
						public void onSuccess() {
							LOG.d(TAG, "login succ");
							UserInfoManagerNew.getInstance().setmLoginSession(
									loginSession);
							// When bHostRelaytionShip is false, a login the SDK accepts still
							// leaves isLogin false, adds no listeners and never calls callback.
							if (MyApplication
									.getInstance().bHostRelaytionShip) {
								// Cached data is cleared before groups, own profile, contacts,
								// blacklist and pending friends are fetched again for the new
								// user.
								UserInfoManagerNew.getInstance().ClearData();
								UserInfoManagerNew.getInstance()
										.getGroupListFromServer();
								UserInfoManagerNew.getInstance()
										.getSelfProfile();
								UserInfoManagerNew.getInstance()
										.getContactsListFromServer();
								UserInfoManagerNew.getInstance()
										.getBlackListFromServer();
								UserInfoManagerNew.getInstance()
										.getFutureFriendsFromServer(null);
								isLogin = true;
								setMessageListener();
								// Installed on each login, after isLogin is set, so that a later
								// forced offline can undo it.
								setForceOffline();
								if (callback != null)
									callback.OnSuccess();
							}
						}

						@Override
						public void onError(int code, String desc) {
                            Log.e(TAG, "login imserver failed. code: "
									+ code
									+ " errmsg: "
									+ desc);
							if (callback != null)
								callback.OnFail();
						}

					});
		}
	}

	/**
	 * 拉取最新的聊天好友列表
	 * 
	 * @param callback
	 *            结果回调
	 */
	public static void refreshIMContactList(final OnFinishCallback callback) {

		Log.d(TAG, "refreshIMContactList : " + isLogin);
		// When not logged in nothing is fetched and callback is never invoked.
		if (isLogin) {
			// The self profile is requested without waiting; the result comes from the contacts
			// fetch and then the pending-friends fetch, run one after the other, and the first
			// failure reports OnFail.
			UserInfoManagerNew.getInstance().getSelfProfile();
			UserInfoManagerNew.getInstance().getContactsListFromServer(
					new OnFinishCallback() {

						@Override
						public void OnSuccess() {
							UserInfoManagerNew.getInstance()
									.getFutureFriendsFromServer(
											new OnFinishCallback() {

												@Override
												public void OnSuccess() {
													if (callback != null)
														callback.OnSuccess();
													LOG.d(TAG,
															"refreshIMContactListOnSuccess");
												}

												@Override
												public void OnFail() {
													if (callback != null)
														callback.OnFail();
													LOG.d(TAG,
															"refreshIMContactListOnFail");
												}
											});
						}

						@Override
						public void OnFail() {
							if (callback != null)
								callback.OnFail();
							LOG.d(TAG, "refreshIMContactListOnFail");
						}
					});

		}
	}

	private static void setForceOffline() {
		TIMManager.getInstance().setUserStatusListener(
				new TIMUserStatusListener() {
					@Override
					public void onForceOffline() {
						removeMessageListener();
						isLogin = false;
					}
				});
	}

	private static TIMMessage getTextMessage(String message)
			throws IMNotLoginException {
		TIMMessage msg = new TIMMessage();
		TIMTextElem elem = new TIMTextElem();
		elem.setText(message);
		int iRet = msg.addElement(elem);
		// A non-zero return means the element was rejected; null then makes sendMessageToIM send
		// nothing and call no callback.
		if (iRet != 0) {
			LOG.d(TAG, "add element error:" + iRet);
			return null;
		}
		return msg;
	}

	private static TIMMessage getImgMessage(String path)
			throws IMNotLoginException {
		TIMMessage msg = new TIMMessage();
		TIMImageElem elem = new TIMImageElem();
		Log.d(TAG, "pic level:" + ChatNewActivity.mPicLevel);
		// The image level comes from the static ChatNewActivity.mPicLevel at build time, not from
		// a parameter.
		elem.setLevel(ChatNewActivity.mPicLevel);

		elem.setPath(path);
		if (msg.addElement(elem) != 0) {
			Log.e(TAG, "add image element error");
			return null;
		}

		return msg;
	}

	private static TIMMessage getFileMessage(String path)
			throws IMNotLoginException {
		File f = new File(path);

		LOG.d(TAG, "file len:" + f.length());
		// An empty or missing file has length 0 and yields null before any read.
		if (f.length() == 0) {
			LOG.e(TAG, "file empty!");
			return null;
		}
		// The whole file is read into one array sized from File.length; readFully throws an
		// IOException if fewer bytes are available, which returns null.
		byte[] fileData = new byte[(int) f.length()];

		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(f));
			dis.readFully(fileData);
			dis.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		TIMMessage msg = new TIMMessage();

		try {
			TIMFileElem elem = new TIMFileElem();

			// Keeps the text after the last slash: /sdcard/docs/a.pdf gives a.pdf, and a path with
			// no slash gives lastIndexOf -1 and so the whole path.
			elem.setFileName(path.substring(path.lastIndexOf("/") + 1));
			elem.setData(fileData);

			// Files larger than Constant.MAX_SEND_FILE_LEN are refused after being read, and null
			// is returned.
			if (fileData.length > Constant.MAX_SEND_FILE_LEN) {
				LOG.e(TAG, "文件超过28M,请选择其他文件!");
				return null;
			} else {
				Log.d("TAG", "file size:" + fileData.length);
			}

			if (msg.addElement(elem) != 0) {
				LOG.e(TAG, "add file element error");
				return null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return msg;
	}

	private static TIMMessage getCustomMessageWithData(String message,
			byte[] data) throws IMNotLoginException {
		TIMMessage msg = new TIMMessage();

		TIMCustomElem elem = new TIMCustomElem();
		// The text goes into the element's description, and data is attached only when non-null,
		// so sendCusMessage sends a custom element that carries only a description.
		elem.setDesc(message);
		if (data != null)
			elem.setData(data);

		int iRet = msg.addElement(elem);
		if (iRet != 0) {
			Log.d(TAG, "add element error:" + iRet);
			return null;
		}
		return msg;
	}

	/**
	 * 发送自定义消息
	 * 
	 * @param targetid
	 *            对方用户名
	 * @param message
	 *            消息内容
	 * @param type
	 *            - 会话类型
	 */
	public static void sendCusMessageWithData(String targetid, String message,
			TIMConversationType type, byte[] data, OnFinishCallback callback)
			throws IMNotLoginException {
		sendMessageToIM(targetid, message, data, type, TIMElemType.Custom,
				callback);
	}

	/**
	 * 发送自定义消息
	 * 
	 * @param targetid
	 *            对方用户名
	 * @param message
	 *            消息内容
	 * @param type
	 *            - 会话类型
	 */
	public static void sendCusMessage(String targetid, String message,
			TIMConversationType type) throws IMNotLoginException {
		// No callback is passed, so the caller learns only of the not-logged-in case, through the
		// exception.
		sendCusMessageWithData(targetid, message, type, null, null);
	}

	/**
	 * 发送文本消息
	 * 
	 * @param targetid
	 *            对方用户名
	 * @param message
	 *            消息内容
	 * @param type
	 *            - 会话类型
	 */
	public static void sendTextMessage(String targetid, String message,
			TIMConversationType type, OnFinishCallback callback)
			throws IMNotLoginException {
		sendMessageToIM(targetid, message, null, type, TIMElemType.Text,
				callback);
	}

	/**
	 * 发送图片消息
	 * 
	 * @param targetid
	 *            对方用户名
	 * @param path
	 *            - 文件路径
	 * @param type
	 *            - 会话类型
	 */
	public static void sendImgMessage(String targetid, String path,
			TIMConversationType type) throws IMNotLoginException {
		// The file path travels as the message string, so it also passes through the UTF-8
		// byte-length check in sendMessageToIM.
		sendMessageToIM(targetid, path, null, type, TIMElemType.Image, null);
	}

	public static void sendMessageToIM(String targetid, String message,
			byte[] data, TIMConversationType type, TIMElemType msgType,
			final OnFinishCallback callback) throws IMNotLoginException {
		// Checked before anything else, so a call made while logged out throws instead of
		// reporting through callback.
		if (!isLogin) {
			LOG.e(TAG, "IMNotLoginException");
			throw new IMNotLoginException();
		}
		TIMConversation conversation = TIMManager.getInstance()
				.getConversation(type, targetid);

		try {
			// The limit counts UTF-8 bytes, not characters: a 400-character Chinese text takes
			// 1200 bytes at three bytes per character. An encoding failure is also reported as
			// OnFail.
			byte[] byte_num = message.getBytes("utf8");
			if (byte_num.length > Constant.MAX_TEXT_MSG_LENGTH) {
				LOG.d(TAG, "消息太长，最多1024个字符");
				if (callback != null)
					callback.OnFail();
				return;
			}
		} catch (Exception e) {
			if (callback != null)
				callback.OnFail();
			e.printStackTrace();
			return;
		}

		TIMMessage msg = null;
		// The element type picks the builder; for Image and File, the message string is treated as
		// a local file path.
		switch (msgType) {
		case Text:
			msg = getTextMessage(message);
			break;
		case Image:
			msg = getImgMessage(message);
			break;
		case File:
			msg = getFileMessage(message);
			break;
        case Custom:
            msg = getCustomMessageWithData(message, data);
            break;
		default:
			break;
		}

		// A null msg, from a builder failure or a type other than the four above, returns without
		// sending and without calling callback.
		if (msg != null) {
			conversation.sendMessage(msg, new TIMValueCallBack<TIMMessage>() {// 发送消息回调

						@Override
						public void onSuccess(TIMMessage message) {
							LOG.d(TAG, "Send Msg ok");
							if (callback != null)
								callback.OnSuccess();
						}

						@Override
						public void onError(int code, String desc) {// 发送消息失败
							// 错误码code和错误描述desc，可用于定位请求失败原因
							if (code == Constant.TEXT_MSG_FAILED_FOR_TOO_LOGNG)
								desc = "消息太长";
							else if (code == Constant.SEND_MSG_FAILED_FOR_PEER_NOT_LOGIN)
								desc = "对方账号不存在或未登陆过！";

							LOG.e(TAG, "send message error  : " + desc);
							LOG.e(TAG, "send message code  : " + code);
							if (callback != null)
								callback.OnFail();
						}
					});
		}

	}

	/**
	 * 显示初始化界面
	 * 
	 * @param context
	 */
	public static void showInitSDKDialog(final Context context,
			final String id, final String Sig) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.init_sdk_title)
				.setMessage(R.string.init_sdk_content)
				.setPositiveButton(R.string.init_sdk_btn,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Starts a login with the given id and signature but no callback,
								// so its result shows only in logs and in the login's side
								// effects.
								LoginToIMServer(id, Sig, null, context);
							}
						}).show();
	}

	/**
	 * 设置连接监听器
	 */
	private void SetConnCallBack() {
		// Only onConnected changes state; a disconnect is logged and nothing more.
		TIMManager.getInstance().setConnectionListener(new TIMConnListener() {
			@Override
			public void onConnected() {
				Log.e(TAG, "connected");
				isClientStart = true;
			}

			@Override
			public void onDisconnected(int code, String desc) {
				Log.e(TAG, "disconnected");
			}

			@Override
			public void onWifiNeedAuth(String arg0) {

			}
		});

	}

	public static void openC2CChatActivity(Context context, String id) {
		Intent intent = new Intent(context, ChatNewActivity.class);
		// ChatNewActivity reads chatType to tell one-to-one chats from group chats; for one-to-one
		// chats the peer id goes under userName.
		intent.putExtra("chatType", ChatNewActivity.CHATTYPE_C2C);
		intent.putExtra("userName", id);
		context.startActivity(intent);
	}

	public static void openGroupChatActivity(final Context context,
			final String id, final String name) {
		Intent intent = new Intent(context, ChatNewActivity.class);
		intent.putExtra("chatType", ChatNewActivity.CHATTYPE_GROUP);
		intent.putExtra("groupID", id);
		intent.putExtra("groupName", name);
		intent.putExtra("groupType", "Private");
		// CLEAR_TOP reuses an existing ChatNewActivity in the task and closes activities above it,
		// instead of stacking another chat screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * 获取除系统会话外各个 conversation 的未读消息总数
	 *
	 * */
	public static long getNotReadNum() {
		// Returns 0 when logged out; otherwise sums the unread counts of every conversation except
		// System ones, so 3 in a private chat and 2 in a group give 5.
		int NotReadNum = 0;
		if (isLogin) {
			long totalconversation = TIMManager.getInstance()
					.getConversationCount();
			for (long i = 0; i < totalconversation; ++i) {
				if (TIMManager.getInstance().getConversationByIndex(i)
						.getType() != TIMConversationType.System) {
					NotReadNum += TIMManager.getInstance()
							.getConversationByIndex(i).getUnreadMessageNum();
				}
			}
		}
		return NotReadNum;
	}

	/**
	 * Codes compared with MyApplication's log level in InitTIMSDK.
	 */
	public final static int LOG_OFF = 1;

	public final static int LOG_ERROR = 2;

	public final static int LOG_WARN = 3;

	public final static int LOG_INFO = 4;

	public final static int LOG_DEBUG = 5;

	/**
	 * 向后台发送添加好友的Api
	 *
	 * @param activity
	 *            当前的 Activity
	 *
	 * @param userId
	 *            好友的ID
	 * @param callback
	 *            - 结果回调
	 * */
	private static void addFriendToBackend(final Activity activity,
			String userId, final OnFinishCallback callback) {
		GetService getService = new GetService(activity);
		// The user's own ID is parsed as an integer for the request, so it must be a decimal
		// number string or Integer.valueOf throws.
		getService.getFriendService()
				.addFriend(Integer.valueOf(UserInfoManagerNew.getInstance().getmMyID()), userId)
				.enqueue(new Callback<ResponseBody>() {
					@Override
					public void onResponse(Response<ResponseBody> response) {
						LOG.d(TAG, "addFriend onResponse "
								+ String.valueOf(response.body()));
						LOG.d(TAG, "addFriend status code " + response.code());
						LOG.d(TAG,
								"addFriend onResponse message "
										+ response.message());
						// 200 is success; 401 goes to the application's token-expiry handler
						// without calling callback; any other status, like a network failure,
						// reports OnFail.
						if (response.code() != 200) {
							if (response.code() == 401) {
								((MyApplication) activity.getApplication())
										.onApiTokenExpired(activity);
							} else {
								if (callback != null) {
									callback.OnFail();
								}
							}
						} else {
							if (callback != null)
								callback.OnSuccess();
						}
					}

					@Override
					public void onFailure(Throwable t) {
						if (callback != null)
							callback.OnFail();
						LOG.d(TAG, "addFriend onFailure " + t);
					}
				});
	}

	/**
	 * 添加好友函数
	 * 
	 * @param UserId
	 *            需要添加的好友
	 * 
	 * @param activity
	 *            当前的 Activity
	 * @param callback
	 *            - 添加好友结果回调
	 */
	public static void processAddFriend(final String UserId,
			final Activity activity, final OnFinishCallback callback) {
		LOG.d(TAG, "加入的好友 : " + UserId);
		List<TIMAddFriendRequest> reqList = new ArrayList<TIMAddFriendRequest>();
		TIMAddFriendRequest friend = new TIMAddFriendRequest();
		friend.setIdentifier(UserId);
		reqList.add(friend);
		LOG.d(TAG, "reqList size : " + reqList.size());
		// The SDK request comes first; the backend is contacted only for results that the SDK did
		// not mark as forbidden by the other side.
		TIMFriendshipManager.getInstance().addFriend(reqList,
				new TIMValueCallBack<List<TIMFriendResult>>() {

					@Override
					public void onError(int code, String desc) {
						Log.e(TAG, "add friend error:" + code
								+ ":" + desc);
						if (callback != null)
							callback.OnFail();
					}

					@Override
					public void onSuccess(List<TIMFriendResult> results) {

						LOG.d(TAG, "add friend response");
						Iterator<TIMFriendResult> it = results.iterator();
						// Each non-forbidden result makes its own backend call that reports to
						// callback; a forbidden result fails at once and returns, which skips the
						// pending-friends refresh below.
						while (it.hasNext()) {
							TIMFriendResult result = it.next();
							LOG.d(TAG, "add friend  result:"
									+ result.getIdentifer()
									+ result.getStatus());
							// 对方未禁止加好友时，向后台发送加好友请求
							if (result.getStatus() != TIMFriendStatus.TIM_ADD_FRIEND_STATUS_FRIEND_SIDE_FORBID_ADD) {
								addFriendToBackend(activity, UserId, callback);
							} else {
								if (callback != null)
									callback.OnFail();
								return;
							}
						}
						UserInfoManagerNew.getInstance()
								.getFutureFriendsFromServer(null);
					}
				});

	}


	/**
	 * 新消息监听器<br>
	 * 
	 * 有新消息时， SDK会通过此监听器接口来通知新消息
	 * 
	 */
	private static TIMMessageListener msgListener = new TIMMessageListener() {
		/**
		 * 新消息回调，将第一条新消息推送为通知
		 * 
		 * @param msgs
		 *            新消息列表
		 * @return false
		 */
		@Override
		public boolean onNewMessages(List<TIMMessage> msgs) {
			// Only the first message in each batch becomes a notification, built with the context
			// stored by init.
			if (msgs != null && msgs.size() > 0) {
				PushUtil.PushNotify(msgs.get(0), context);
			}
			return false;
		}
	};
}
