/*
 * Second step of password recovery: shows the phone number passed in, checks the SMS code the user
 * types, and on success forwards the phone and the returned token to the reset screen. A
 * background thread counts a shared mTime down once a second and posts each value to a Handler,
 * which updates the resend button on the UI thread. A successful resend resets mTime to the limit
 * under the thread's own lock. The counter starts only when onCreate finds a non-empty phone, and
 * onDestroy stops it by setting the flag and interrupting the sleep.
 */
package cn.com.lorvario.startup.mobile.View.ForgetPwd;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Code;
import cn.com.lorvario.startup.mobile.API.Data.ForgetCode;
import cn.com.lorvario.startup.mobile.API.Data.ResendResponse;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;

public class ForgetCodeActivity extends MyFragmentActivity implements View.OnClickListener {
    private EditText mCode;
    private Button mTimeTv;
    private String mPhone;
    private String mToken;
    /**
     * Countdown length in seconds, read once from Config; both the first start and every
     * successful resend restart from it.
     */
    private int mTimeLimit = Config.REGISTER_CODES_TIME;
    private int mTime;
    /**
     * Intent extra key under which the previous screen passes the phone number.
     */
    public static String PHONE = "phone";

    public boolean isThreadStop = false;
    /**
     * Posts mTime and then decrements it once a second while it is not negative. With a limit of
     * 60 that is 60, 59, ... 0; mTime then sits at -1 and the loop keeps sleeping without posting
     * until a resend resets it.
     */
    private Thread mThread = new Thread() {
        @Override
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
                    // An interrupt from onDestroy lands here; the loop then rereads isThreadStop
                    // and exits.
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Created on the main thread, so button updates from the counter thread happen here; msg.what
     * carries the remaining seconds.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimeTv.setText(String.format(getString(R.string.register_resend_time), msg.what));
            mTimeTv.setEnabled(false);
            // At zero the countdown text is replaced and the button re-enabled, so a new code can
            // be requested only once the wait is over.
            if (msg.what == 0) {
                mTimeTv.setText(R.string.regitster_resend_time_up);
                mTimeTv.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_forget_code);
        setTitle(R.string.forget_pwd);
        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);
        if (getIntent() != null) {
            mPhone = getIntent().getStringExtra(PHONE);
            // Without a phone there is nothing to verify or resend, so the screen closes and the
            // countdown is never started.
            if (TextUtils.isEmpty(mPhone)) {
                onBackPressed();
            } else {
                ((TextView) findViewById(R.id.forget_code_phone_text)).setText(mPhone);
                mCode = (EditText) findViewById(R.id.forget_code_et);
                mTimeTv = (Button) findViewById(R.id.forget_code_time);
                mTimeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        reSend();
                    }
                });
                findViewById(R.id.forget_code_next).setOnClickListener(this);
                // mTime must be set before the thread starts, or the first tick would post the
                // field's default of 0 and enable resend at once.
                mTime = mTimeLimit;
                mThread.start();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_code_next:
                if (!TextUtils.isEmpty(mCode.getText().toString())) {
                    AuthService service = new GetService(ForgetCodeActivity.this).authService();
                    Call<ForgetCode> call = service.forgetPwdSMSCode(mPhone, mCode.getText().toString());

                    new CallApiWithLoading<ForgetCode>(call, new retrofit.Callback<ForgetCode>() {
                        @Override
                        public void onResponse(Response<ForgetCode> response) {
                            Log.e("", "body = " + response.body());
                            // A 200 carries the token the reset screen needs. Code errors come
                            // back as 429 with a JSON body whose code field picks the dialog;
                            // unknown or unreadable codes show nothing.
                            if (response.code() == 200) {
                                mToken = response.body().token;
                                forget();
                            } else if (response.code() == 429) {
                                Code code = null;
                                try {
                                    code = new Gson().fromJson(response.errorBody().string(), Code.class);
                                    if (code == null || code.code == null) {
                                        return;
                                    }
                                    if (code.code.equals("DSA001")) {
                                        new IssueDialog(ForgetCodeActivity.this, R.string.user_not_found);
                                    } else if (code.code.equals("DSA006")) {
                                        new IssueDialog(ForgetCodeActivity.this, R.string.not_send_code);
                                    } else if (code.code.equals("DSA007")) {
                                        new IssueDialog(ForgetCodeActivity.this, R.string.register_code_error);
                                    }
                                } catch (IOException | JsonSyntaxException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            new IssueDialog(ForgetCodeActivity.this, "", t);
                        }
                    }).enqueue(this);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is set before interrupting so the woken loop sees it and leaves instead of
        // sleeping again.
        isThreadStop = true;
        mThread.interrupt();
    }

    /**
     * Finishing here means that going back from the reset screen skips code entry.
     */
    private void forget() {
        Intent intent = new Intent(this, ForgetResetPwdActivity.class);
        intent.putExtra(ForgetResetPwdActivity.PHONE, mPhone);
        intent.putExtra("token", mToken);
        startActivity(intent);
        finish();
    }

    private void reSend() {
        AuthService authService = new GetService(this).authService();
        Call<ResendResponse> call = authService.reSendSMS(mPhone);
        new CallApiWithLoading<ResendResponse>(call, reSendCallback).enqueue(this);
    }

    /**
     * On 200 the counter restarts from the limit, and its next tick disables the button again. On
     * any other status the counter stays idle, so the button remains enabled for another try.
     */
    private retrofit.Callback<ResendResponse> reSendCallback = new retrofit.Callback<ResendResponse>() {
        @Override
        public void onResponse(Response<ResendResponse> response) {
            if (response.code() == 200) {
                synchronized (mThread) {
                    mTime = mTimeLimit;
                }
            } else {
                new IssueDialog(ForgetCodeActivity.this, "", new HttpStatusException(response.code())); //StatusCodeError
            }
        }

        @Override
        public void onFailure(Throwable t) {
            new IssueDialog(ForgetCodeActivity.this, "", t);
        }
    };

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
