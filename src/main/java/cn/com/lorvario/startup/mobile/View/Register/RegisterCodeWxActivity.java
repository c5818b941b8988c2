/*
 * Same verification step as the Ddou variant, but for a phone number paired with a unionid that
 * goes to the registerWeixin call. Its result callback is built inline in register rather than
 * kept in a field. A one-second background thread posts the remaining seconds to a main-thread
 * handler that locks the resend button until zero. A successful resend resets the shared counter
 * under the thread's lock, and onDestroy stops the thread.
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
import cn.com.lorvario.startup.mobile.API.Data.Code;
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

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class RegisterCodeWxActivity extends MyFragmentActivity implements View.OnClickListener {

    /**
     * Extra key for the phone number; the phone is shown on screen and used by both the register
     * and resend requests.
     */
    public static String PHONE = "phone";

    /**
     * Extra key for the unionid, which only the register request uses.
     */
    public static String UNIONID = "unionid";

    private EditText mCode;

    private String mPhone;

    private String mUnionid;

    private Button mTimeTv;

    /**
     * Remaining seconds of the countdown. The thread reads and decrements it, and a successful
     * resend refills it; both do so while holding the mThread lock.
     */
    private int mTime;

    //验证码更多的时间
    private int mTimeLimit = Config.REGISTER_CODES_TIME;

    /**
     * Cleared at construction and set once in onDestroy; the counting loop keeps running while it
     * is false.
     */
    public boolean isThreadStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_register_code);
        setTitle(R.string.register);
        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);
        if (getIntent() != null) {
            mPhone = getIntent().getStringExtra(PHONE);
            mUnionid = getIntent().getStringExtra(UNIONID);
            // If either extra is empty, the screen backs out to LoginActivity and returns early,
            // so the views are not looked up and the thread never starts.
            if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(mUnionid)) {
                onBackPressed();
                return;
            }
            ((TextView) findViewById(R.id.register_code_phone_text)).setText(mPhone);
            mCode = (EditText) findViewById(R.id.register_code_et);
            mTimeTv = (Button) findViewById(R.id.register_code_time);
            mTimeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reSend();
                }
            });
            findViewById(R.id.register_code_next).setOnClickListener(this);
            // The counter is filled before the thread starts, so the first tick shows the full
            // limit.
            mTime = mTimeLimit;
            mThread.start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_code_next:
                // The button does nothing while the code field is empty; whatever else is typed
                // goes to the server unchanged.
                if (!TextUtils.isEmpty(mCode.getText().toString())) {
                    register();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The loop may be asleep, so it is interrupted as well; the caught InterruptedException
        // lets the next check see the flag and exit.
        isThreadStop = true;
        mThread.interrupt();
    }

    private void register() {
        String code = mCode.getText().toString();
        AuthService service = new GetService(this).authService();
        Call<LoginInfo> call = service.registerWeixin(
                code,
                mPhone,
                mUnionid
        );
        // A 200 stores the login data and swaps this screen for RegisterSuccess. A 429 is read as
        // a JSON body with a code field that selects the dialog, and other statuses get a status
        // dialog.
        new CallApiWithLoading<LoginInfo>(call, new Callback<LoginInfo>() {
            @Override
            public void onResponse(Response<LoginInfo> response) {
                if (response.code() == 200) {
                    LoginInfo loginInfo = response.body();
                    AppData.saveLoginData(getApplicationContext(), loginInfo);
                    Intent intent = new Intent(RegisterCodeWxActivity.this, RegisterSuccess.class);
                    startActivity(intent);
                    finish();
                } else if (response.code() == 429) {
                    try {
                        Code code = new Gson().fromJson(response.errorBody().string(),
                                Code.class);
                        // If the body is null or has no code, the generic status dialog is used.
                        if (code == null || code.code == null) {
                            new IssueDialog(RegisterCodeWxActivity.this, "", new HttpStatusException(response.code()));
                        } else if (code.code.equals("DSA006")) {

                        }
                        else if (code.code.equals("DSA007")) {
                            new IssueDialog(RegisterCodeWxActivity.this, R.string.register_code_error);
                        }  else if (code.code.equals("DSS001")) {
                            // Confirming this dialog runs onBackPressed, which finishes and opens
                            // LoginActivity.
                            new IssueDialog(RegisterCodeWxActivity.this, R.string.register_phone_is_registere, new Runnable() {
                                @Override
                                public void run() {
                                    onBackPressed();
                                }
                            });
                        } else {
                            // Any other code is shown together with the status, as in "429 ABC".
                            new IssueDialog(RegisterCodeWxActivity.this, "", new HttpStatusException(response.code() + " " + code.code));
                        }
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                        // Reading or parsing the error body can throw, and that error is shown instead.
                        new IssueDialog(RegisterCodeWxActivity.this, "", e);
                    }

                } else {
                    new IssueDialog(RegisterCodeWxActivity.this, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A request that got no HTTP response reaches this method, and its throwable is
                // shown directly.
                new IssueDialog(RegisterCodeWxActivity.this, "", t);
            }
        }).enqueue(this);
    }


    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Every back navigation finishes this screen and then opens LoginActivity.
        super.onBackPressed();
        startActivity(new Intent(RegisterCodeWxActivity.this, LoginActivity.class));
    }


    /**
     * Requests a new SMS for the stored phone; the countdown is reset only on a 200.
     */
    private void reSend() {
        AuthService service = new GetService(this).authService();
        Call<ResendResponse> call = service.reSendSMS(mPhone);
        new CallApiWithLoading<ResendResponse>(call, reSendCallback).enqueue(this);
    }

    /**
     * Every second, the current count is sent to mHandler and then decreased. From a limit of 30,
     * for example, it sends 30 down to 0 and then holds at -1, idling until a reset or until
     * onDestroy sets the stop flag.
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
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Bound to the main looper because it is created during construction, so it can update the
     * button; msg.what is the count.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mTimeTv.setText(String.format(getString(R.string.register_resend_time), msg.what));
            mTimeTv.setEnabled(false);
            // When the count reaches 0, the button gets the time-up text and is enabled again.
            if (msg.what == 0) {
                mTimeTv.setText(R.string.regitster_resend_time_up);
                mTimeTv.setEnabled(true);
            }
        }
    };

    /**
     * Holds the mThread lock while refilling the counter, so the thread never sends a stale value
     * after a successful resend.
     */
    private Callback<ResendResponse> reSendCallback = new Callback<ResendResponse>() {
        @Override
        public void onResponse(Response<ResendResponse> response) {
            if (response.code() == 200) {
                synchronized (mThread) {
                    mTime = mTimeLimit;
                }
            } else {
                new IssueDialog(RegisterCodeWxActivity.this, "", new HttpStatusException(response.code()));
            }
        }

        @Override
        public void onFailure(Throwable t) {
            new IssueDialog(RegisterCodeWxActivity.this, "", t);
        }
    };
}
