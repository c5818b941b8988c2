/*
 * Last input step of password recovery: checks a new password, entered twice, against length,
 * character and match rules. It then sends the password with the phone and the token from the code
 * screen, and opens the success screen on a 200 reply. Rule failures show a local alert and send
 * nothing; the server's 429 and 401 replies map to dialogs.
 */
package cn.com.lorvario.startup.mobile.View.ForgetPwd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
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

public class ForgetResetPwdActivity extends MyFragmentActivity implements View.OnClickListener {
    private EditText mPwd;
    private EditText mPwd2;
    private String mPhone;
    /**
     * Intent extra key for the phone number; the token arrives under the literal key "token".
     */
    public static String PHONE = "phone";
    private String mToken;
    // letters and digits only, with at least one of each
    private static String englishNumber = "^([a-zA-Z]+\\d+|\\d+[a-zA-Z]+)[a-zA-Z0-9]*$";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_forget_set_pwd);
        setTitle(R.string.forget_pwd);
        if (getIntent() != null) {
            mPhone = getIntent().getStringExtra(PHONE);
            // Either value is null if its extra is missing, and it is sent to the server as it is.
            mToken = getIntent().getStringExtra("token");
        }
        findViewById(R.id.forget_confirm).setOnClickListener(this);
        mPwd = (EditText) findViewById(R.id.forget_set_pwd);
        mPwd2 = (EditText) findViewById(R.id.forget_check_pwd);
        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forget_confirm:
                String pwd = mPwd.getText().toString();
                String pwd2 = mPwd2.getText().toString();
                // If either field is empty the tap does nothing and shows no alert.
                if (!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(pwd2)) {
                    // Format is checked before the match. So "abc12" fails on length, while
                    // "abc123" typed against "abc124" passes format and then fails the match
                    // check.
                    if (pwd.length() < 6 || !pwd.matches(englishNumber)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage(getString(R.string.pwd_format));
                        dialog.setNegativeButton(R.string.sure, null);
                        dialog.show();
                    } else if (!pwd.equals(pwd2)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                        dialog.setMessage(getString(R.string.pwd_pwd2_not_match));
                        dialog.setNegativeButton(R.string.sure, null);
                        dialog.show();
                    } else {

                        if (!TextUtils.isEmpty(mPwd.getText().toString()) && !TextUtils.isEmpty(mPwd2.getText().toString())) {
                            AuthService service = new GetService(this).authService();
                            // Only the first field's value is sent, which the equality check has
                            // made identical to the second.
                            Call<ResponseBody> call = service.forgetPwdSetPwd(mPhone, pwd, mToken);

                            new CallApiWithLoading<ResponseBody>(call, new retrofit.Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Response<ResponseBody> response) {
                                    // 401 shows the token error message and 429 the
                                    // unknown-account message; an outright request failure goes to
                                    // the generic dialog below.
                                    if (response.code() == 200) {
                                        forget();
                                    } else if (response.code() == 429) {
                                        new IssueDialog(ForgetResetPwdActivity.this, R.string.user_not_found);
                                    } else if (response.code() == 401){
                                        new IssueDialog(ForgetResetPwdActivity.this, R.string.token_error);
                                    }
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    new IssueDialog(ForgetResetPwdActivity.this, "", t);
                                }
                            }).enqueue(this);
                        }

                    }
                }
                break;
        }
    }

    /**
     * Finishing removes the reset form, so going back from the success screen does not return to
     * it.
     */
    private void forget() {
        Intent intent = new Intent(this, ForgetSuccess.class);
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
