/*
 * First step of password recovery: sends the typed phone number to the auth service and, on a 200
 * reply, opens the SMS code screen with that number and closes itself.
 */
package cn.com.lorvario.startup.mobile.View.ForgetPwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.Response;

/**
 * 忘记密码的手机号输入
 */
public class ForgetPwdPhoneActivity extends MyFragmentActivity implements View.OnClickListener {
    private EditText mPhone;
    /**
     * Holds this activity so the anonymous Retrofit callback can reach it as a context.
     */
    private ForgetPwdPhoneActivity mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_forget_phone);
        setTitle(R.string.forget_pwd);
        mContext = this;
        findViewById(R.id.forget_phone_next).setOnClickListener(this);
        mPhone = (EditText) findViewById(R.id.forget_phone_et);
        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_phone_next:
                // An empty field sends no request; any non-empty text is passed unchanged, with no
                // format check here.
                if (!TextUtils.isEmpty(mPhone.getText().toString())) {
                    AuthService service = new GetService(mContext).authService();

                    Call<ResponseBody> call = service.forgetPwdAccount(mPhone.getText().toString());
                    new CallApiWithLoading<ResponseBody>(call, new retrofit.Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Response<ResponseBody> response) {
                            if (response.code() == 200) {
                                forget();
                            } else if (response.code() == 429) {
                                new IssueDialog(mContext, R.string.user_not_found);
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            // Transport failures go to the generic issue dialog together with the
                            // throwable.
                            new IssueDialog(mContext, "", t);
                        }
                    }).enqueue(mContext);
                }

                break;
        }
    }

    /**
     * The number is read from the field again and handed over under ForgetCodeActivity.PHONE,
     * which that screen needs to be non-empty; finishing removes this step from the back stack.
     */
    private void forget() {
        Intent intent = new Intent(this, ForgetCodeActivity.class);
        intent.putExtra(ForgetCodeActivity.PHONE, mPhone.getText().toString());
        startActivity(intent);
        finish();
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
