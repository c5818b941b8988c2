/*
 * Splash screen that, each time it resumes, waits about one second and then routes the user. With
 * a stored access token, it asks the auth service to check that token. A 200 reply stores the
 * returned new token and continues to the main screen through LoginActivity.gotoMainActivity,
 * while any other status or a failure opens login. Without a token, a first launch clears the
 * first-use flag and opens the navigation screen, and later launches open login.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;

import cn.com.lorvario.startup.mobile.API.Data.CheckTokenResponse;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class LaunchActivity extends Activity {

	private CountDownTimer mTimer;
	private String mToken;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch_view);
		mContext = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mToken = AppData.getAccessToken(getApplicationContext());
		// The 1000 ms total is shorter than the 3000 ms interval, so onFinish runs after about one
		// second.
		mTimer = new CountDownTimer(1000, 3000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				if (!TextUtils.isEmpty(mToken)) {
					checkToken();
				} else {
					if (!AppData.isFirstUse(mContext)) {
						startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
					} else {
						AppData.setFirstUse(mContext, false);
						startActivity(new Intent(LaunchActivity.this, NavigationActivity.class));
					}
					finish();
				}
			}

		}.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cancelling on pause stops the routing while the screen is hidden. The next onResume
		// rereads the token and starts a fresh timer.
		if (mTimer != null) {
			mTimer.cancel();
		}
	}

	private void checkToken() {
		AuthService authService = new GetService(this).authService();
		Call<CheckTokenResponse> call = authService.checkToken(mToken);
		call.enqueue(apiCallback);
	}

	private Callback<CheckTokenResponse> apiCallback = new Callback<CheckTokenResponse>() {

		@Override
		public void onResponse(Response<CheckTokenResponse> response) {
			if (response.code()==200) {
				CheckTokenResponse result = response.body();
				AppData.setAccessToken(LaunchActivity.this,result.new_startup_access_token);

				// On this path the activity is finished by gotoMainActivity once user data has
				// loaded, not here.
				LoginActivity.gotoMainActivity(LaunchActivity.this,false);
			} else {
				startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
				finish();
			}

		}

		@Override
		public void onFailure(Throwable t) {
			startActivity(new Intent(LaunchActivity.this, LoginActivity.class));
			finish();
		}
	};
}
