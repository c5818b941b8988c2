/*
 * Shows a full-screen, untitled dialog that lets the signed-in user check in, using a layout
 * inflated once in the constructor. The check-in button sends the stored user ID through the users
 * service, wrapped in a loading call. A 200 reply refreshes cached user info and runs the caller's
 * hook. It then swaps the prompt area for a score area showing the returned integral and closes
 * the dialog three seconds later. The back key and the cancel button only dismiss it, and callers
 * build the dialog and then call show.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.IntegralInfo;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.UserInfoManager;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class CheckInDialog {
	private Context mContext;
	private final RelativeLayout mView;
	private Dialog mDialog;
	/**
	 * Optional hook run after a successful check-in. Null is allowed and simply skipped.
	 */
	private Runnable mOnCheckInRun;

	public CheckInDialog(Context context,Runnable onCheckInRun) {
		super();
		mContext = context;
		
		this.mOnCheckInRun = onCheckInRun;
		mDialog = new Dialog(context,R.style.FullDialog_BgTransprent);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window pans rather than resizes when a soft keyboard opens.
		mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		final LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the dialog's content view supplies the layout params.
		mView = (RelativeLayout) inflater.inflate(R.layout.check_in_dialog, null);
		mDialog.setContentView(mView);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Only the first back key event is handled. Auto-repeat events, with a repeat
				// count above zero, fall through and return false.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {

					onBackClicked();
					return true;
				}

				return false;
			}
		});

		findViewById(R.id.checkin_btn_canal).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		findViewById(R.id.checkin_btn_checkin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkIn();
			}
		});
	}
	
	/**
	 * Reads the stored user ID, so it expects a logged-in session. The request runs asynchronously
	 * and its result arrives in the callback below.
	 */
	private void checkIn() {
		int userId = AppData.getUserID(mContext);

		
		UsersService userService = new GetService(mContext).usersService();
		Call<IntegralInfo> call = userService.checkIn(userId);
		Callback<IntegralInfo> checkInCallback = new Callback<IntegralInfo>() {
			@Override
			public void onResponse(Response<IntegralInfo> response) {
				// Only status 200 counts as success. Any other code, and a network failure, leave
				// the dialog open and unchanged.
				if(response.code()==200){
					// User info is refreshed with no completion callback, so the steps below run
					// without waiting for it.
					new UserInfoManager(mContext).updateUserInfo(false,null);
					if(mOnCheckInRun!=null){
						mOnCheckInRun.run();
					}
					IntegralInfo result = response.body();
					
					TextView scoreTV = (TextView) findViewById(R.id.checkin_score);
					scoreTV.setText(String.valueOf(result.integral));
					// INVISIBLE keeps the prompt area's space in the layout while the score area
					// takes its place in the same dialog.
					findViewById(R.id.checkin_area).setVisibility(View.INVISIBLE);
					findViewById(R.id.checkin_score_area).setVisibility(View.VISIBLE);
					
					dismissDelay();
				}
			}

			@Override
			public void onFailure(Throwable t) {
			}
		};
		
		CallApiWithLoading<IntegralInfo> awl = new CallApiWithLoading<IntegralInfo>(call, checkInCallback);
		awl.enqueue(mContext);
	}

	public void onBackClicked() {
		mDialog.dismiss();
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * Looks up views in the dialog's content, which exists once the constructor has called
	 * setContentView.
	 */
	protected View findViewById(int viewId) {
		return mDialog.findViewById(viewId);
	}
	
	/**
	 * The Handler binds to the calling thread's Looper, so this must run on a thread that has one,
	 * such as the main thread. The dismiss fires 3000 ms later even if the dialog was closed
	 * earlier, and dismissing a closed Dialog has no effect.
	 */
	public void dismissDelay(){
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mDialog.dismiss();
			}
		}, 3000);
	}

}
