/*
 * Login screen that signs in by phone and password or starts WeChat authorisation, and links to
 * the forgot-password, alternate-login and registration screens. A 200 login reply is saved
 * through AppData. gotoMainActivity then loads user tags, then user info, and only after that
 * opens the main activity and finishes the caller. LaunchActivity also uses the static
 * gotoMainActivity after a token check. The current instance and its two input fields sit in
 * static fields, and the activity reference is cleared in onDestroy.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.LoginInfo;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.MobilApplication;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.UserInfoManager;
import cn.com.lorvario.startup.mobile.View.ForgetPwd.ForgetPwdPhoneActivity;
import cn.com.lorvario.startup.mobile.View.Register.DdouLoginActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterPhoneActivity;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Set in onCreate and read by login(), these hold the views of the most recently created
	 * instance.
	 */
	public static EditText mPhone, mPwd;
	public static Activity mActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		setContentView(R.layout.activity_login);
		findViewById(R.id.login_button).setOnClickListener(this);
		findViewById(R.id.login_forget_pwd).setOnClickListener(this);
		findViewById(R.id.login_dou).setOnClickListener(this);
		findViewById(R.id.login_weixin).setOnClickListener(this);
		findViewById(R.id.login_register_chuang_gu).setOnClickListener(this);
		mPhone = (EditText) findViewById(R.id.login_phone_et);
		mPwd = (EditText) findViewById(R.id.login_pwd_et);
	}

	@Override
	public void onBackPressed() {
		// Back sends the user to the home screen and leaves this activity in place, since super is
		// not called.
		Intent i = new Intent(Intent.ACTION_MAIN);
		i.addCategory(Intent.CATEGORY_HOME);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mActivity = null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.login_forget_pwd:
				startActivity(new Intent(LoginActivity.this, ForgetPwdPhoneActivity.class));
				break;
			case R.id.login_button:
				// An empty phone or password makes the button do nothing, with no message.
				if (!TextUtils.isEmpty(mPhone.getText().toString()) && !TextUtils.isEmpty(mPwd.getText().toString())) {
					login();
				}
				break;
			case R.id.login_dou:
				startActivity(new Intent(LoginActivity.this, DdouLoginActivity.class));
				break;
			case R.id.login_weixin:
				getWeixinCode();
				break;
			case R.id.login_register_chuang_gu:
				startActivity(new Intent(LoginActivity.this, RegisterPhoneActivity.class));
				// Registration replaces this screen, so it is finished here, while the other links
				// keep it on the stack.
				finish();
				break;
		}
	}

	private void login() {
		String phone = mPhone.getText().toString();
		String pwd = mPwd.getText().toString();
		AuthService authService = new GetService(this).authService();
		Call<LoginInfo> call = authService.login(phone, pwd);

		Callback<LoginInfo> loginCallback = new Callback<LoginInfo>() {
			@Override
			public void onResponse(Response<LoginInfo> response) {
				if (response.code()==200) {
					LoginInfo loginInfo = response.body();
					AppData.saveLoginData(LoginActivity.this, loginInfo);
					gotoMainActivity(LoginActivity.this,true);
				}else if(response.code()==429){
					new IssueDialog(LoginActivity.this, R.string.login_falil);
				}else{
					new IssueDialog(LoginActivity.this,"",new HttpStatusException(response.code()));
				}
			}
			@Override
			public void onFailure(Throwable t) {
				new IssueDialog(LoginActivity.this,"",t);
			}
		};
		CallApiWithLoading<LoginInfo> loginLoading = new CallApiWithLoading<LoginInfo>(call, loginCallback);
		loginLoading.enqueue(this);
	}

	/**
	 * The API object is created once and shared through MobilApplication.api. If the app is not
	 * installed, only a notice dialog is shown.
	 */
	private void getWeixinCode() {
		if (MobilApplication.api == null) {
			MobilApplication.api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, false);
		}

		if (!MobilApplication.api.isWXAppInstalled()) {
			new IssueDialog(this, R.string.not_install_wx);
		} else {
			MobilApplication.api.registerApp(Config.WX_APP_ID);
			SendAuth.Req req = new SendAuth.Req();
			// Requests the user-info scope, and the state value is sent along with the
			// authorisation request.
			req.scope = "snsapi_userinfo";
			req.state = "cn.com.lorvario.login";
			MobilApplication.api.sendReq(req);
	
		}
	}

	/**
	 * Runs two async steps in order: user tags first, then user info, both with the same loading
	 * flag. The success and fail branches of each step both continue, so the main screen opens
	 * even when either request fails.
	 */
	public static void gotoMainActivity(final Activity activity,final boolean showLading) {
		final UserInfoManager userInfoManager=new UserInfoManager(activity);
		 
		final UserInfoManager.FinsihCallBack userInfoBack=new UserInfoManager.FinsihCallBack() {
			
			@Override
			public void Success() {
				gotoMainActivity(activity);
			}
			
			@Override
			public void Fail() {
				gotoMainActivity(activity);
			}
		};
		
		final UserInfoManager.FinsihCallBack userTagBack=new UserInfoManager.FinsihCallBack() {
			
			@Override
			public void Success() {
				userInfoManager.updateUserInfo(showLading,userInfoBack);
			}
			
			@Override
			public void Fail() {
				userInfoManager.updateUserInfo(showLading,userInfoBack);
			}
		};

		userInfoManager.updateUserTags(showLading,userTagBack);
	}
	
	/**
	 * If a MainActivity is already in the task, CLEAR_TOP closes the activities above it before it
	 * is shown. The caller then finishes, so back does not return to it.
	 */
	private static void gotoMainActivity(Activity activity){
		Intent intent = new Intent(activity, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.finish();
	}
}
