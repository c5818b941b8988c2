/*
 * Second step of phone registration: receives the phone number and password, collects the SMS code
 * the user types, and submits all three to create the account. A background thread counts down
 * from Config.REGISTER_CODES_TIME once per second and sends each value to mHandler, which shows it
 * on the resend button and re-enables the button at zero. Tapping the button asks the server to
 * resend the SMS, and a successful reply resets the counter so the countdown starts again. Leaving
 * by back returns to LoginActivity, and onDestroy stops the thread.
 */
package cn.com.lorvario.startup.mobile.View.Register;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.LoginInfo;
import cn.com.lorvario.startup.mobile.API.Data.ResendResponse;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;

import retrofit.Call;
import retrofit.Response;

public class RegisterCodeActivity extends MyFragmentActivity implements
        View.OnClickListener {

    private String mPhone;
    private String mPwd;
    /**
     * The resend button, which also shows the seconds left.
     */
    private Button mTimeTv;
    private int mTimeLimit = Config.REGISTER_CODES_TIME;
    /**
     * Seconds left before a resend is allowed; shared by the countdown thread and reSendCallback
     * under the mThread lock.
     */
    private int mTime;

    /**
     * Loop flag read by mThread; set only in onDestroy.
     */
    public boolean isThreadStop = false;
    /**
     * Intent extra keys read in onCreate for the phone number and password.
     */
    public static String PHONE = "phone";
    public static String PWD = "password";
    private EditText mCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_register_code);
        setTitle(R.string.register);
        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);

        if (getIntent() != null) {
            mPhone = getIntent().getStringExtra(PHONE);
            mPwd = getIntent().getStringExtra(PWD);
            // Without both extras nothing can be submitted, so the screen closes through
            // onBackPressed and the countdown thread is never started.
            if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mPwd)) {
                onBackPressed();
            } else {
                ((TextView) findViewById(R.id.register_code_phone_text))
                        .setText(mPhone);
                mCode = (EditText) findViewById(R.id.register_code_et);
                mTimeTv = (Button) findViewById(R.id.register_code_time);
                mTimeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reSend();
                    }
                });
                findViewById(R.id.register_code_next).setOnClickListener(this);
                // mTime is set to the limit before the thread starts, so the first message shows
                // the full time.
                mTime = mTimeLimit;
                mThread.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_code_next:
                // An empty code is ignored without any message.
                if (!TextUtils.isEmpty(mCode.getText().toString())) {
                    register();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isThreadStop = true;
        // interrupt wakes the thread from its sleep; with isThreadStop already true, the loop then
        // exits instead of waiting up to a second.
        mThread.interrupt();
    }

    /**
     * 注册
     */
    private void register() {
        String code = mCode.getText().toString();
        AuthService service = new GetService(this).authService();
        Call<LoginInfo> call = service.register(code, mPhone, mPwd);
        new CallApiWithLoading<LoginInfo>(call,
                new retrofit.Callback<LoginInfo>() {

                    @Override
                    public void onResponse(
                            Response<LoginInfo> response) {
                        // On 200 the returned login is saved and RegisterSuccess replaces this
                        // screen; 429 shows register_fail, and any other status a status error
                        // dialog.
                        if (response.code() == 200) {
                            LoginInfo loginInfo = response.body();
                            AppData.saveLoginData(
                                    getApplicationContext(), loginInfo);
                            Intent intent = new Intent(
                                    RegisterCodeActivity.this,
                                    RegisterSuccess.class);
                            startActivity(intent);
                            finish();
                        } else if (response.code() == 429) {
                            new IssueDialog(RegisterCodeActivity.this, R.string.register_fail);
                        } else {
                            new IssueDialog(RegisterCodeActivity.this,
                                    "",
                                    new HttpStatusException(response.code()));
                        }

                    }

                    @Override
                    public void onFailure(Throwable t) {
                        new IssueDialog(RegisterCodeActivity.this, "",
                                t);
                    }
                }).enqueue(this);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Every back exit, including the one from onCreate on missing extras, opens LoginActivity
        // after this screen finishes.
        startActivity(new Intent(this, LoginActivity.class));
    }

    /**
     * 重新发送
     */
    private void reSend() {
        AuthService service = new GetService(this).authService();
        Call<ResendResponse> call = service.reSendSMS(mPhone);
        new CallApiWithLoading<ResendResponse>(call,
                reSendCallback).enqueue(this);
    }

    /**
     * With a limit of 3 it sends 3, 2, 1 and 0 about a second apart, leaves mTime at -1, and keeps
     * sleeping until a resend resets the count or isThreadStop is set.
     */
    private Thread mThread = new Thread() {
        public void run() {
            super.run();
            while (!isThreadStop) {
                // A resend resets mTime under the same lock, so no reset is lost or unseen.
                synchronized (this) {
                    if (mTime >= 0) {
                        mHandler.sendEmptyMessage(mTime);
                        mTime--;
                    }
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // msg.what carries the seconds left; the button stays disabled while the count runs.
            mTimeTv.setText(String.format(
                    getString(R.string.register_resend_time),
                    msg.what));
            mTimeTv.setEnabled(false);
            // At zero the label switches to the time-up text and the button becomes clickable for
            // a resend.
            if (msg.what == 0) {
                mTimeTv.setText(R.string.regitster_resend_time_up);
                mTimeTv.setEnabled(true);
            }
        }

    };

    private retrofit.Callback<ResendResponse> reSendCallback = new retrofit.Callback<ResendResponse>() {
        @Override
        public void onResponse(Response<ResendResponse> response) {
            if (response.code() == 200) {
                // Inside mThread's run method `this` is mThread itself, so this block shares the
                // countdown loop's lock.
                synchronized (mThread) {
                    // Restoring the full limit restarts the countdown even after it stopped at -1,
                    // and the next message disables the button again.
                    mTime = mTimeLimit;
                }

            } else {
                // A failed resend leaves mTime unchanged, so the button stays enabled for another
                // try.
                new IssueDialog(RegisterCodeActivity.this, "",
                        new HttpStatusException(response.code()));
            }

        }

        @Override
        public void onFailure(Throwable t) {
            new IssueDialog(RegisterCodeActivity.this, "", t);
        }
    };
}
