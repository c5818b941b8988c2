/*
 * First registration step: the user enters a phone number and a password and must agree to the
 * protocol, either by ticking the checkbox or by returning OK from RegisterProtocolActivity. Next
 * does something only when agreement is set and both fields are filled. Register then checks the
 * password locally and asks the server about the phone, and a 200 forwards phone and password to
 * RegisterCodeActivity. Back navigation goes to LoginActivity.
 */
package cn.com.lorvario.startup.mobile.View.Register;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class RegisterPhoneActivity extends MyFragmentActivity implements View.OnClickListener {

    private EditText mPhone;

    private EditText mPwd;

    private TextView mProtocolAgreeTV;

    private TextView mProtocolNextTV;

    private CheckBox mProtocolCheckBox;

    /**
     * Request code for the protocol screen, matched in onActivityResult.
     */
    private static final int PROTOCOL = 1002;

    /**
     * Agreement flag; it only changes inside setProtocol, which keeps the checkbox and labels in
     * step with it.
     */
    private boolean mAgreeProtocol = false;

    //数字加字母
    private static String englishNumber="^([a-zA-Z]+\\d+|\\d+[a-zA-Z]+)[a-zA-Z0-9]*$";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_register_phone);
        setTitle(R.string.register);
        findViewById(R.id.register_phone_next).setOnClickListener(this);
        findViewById(R.id.register_phone_protocol).setOnClickListener(this);
        mPhone = (EditText) findViewById(R.id.register_phone_et);
        mPwd = (EditText) findViewById(R.id.register_pwd_et);
        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);
        mProtocolAgreeTV = (TextView) findViewById(R.id.register_phone_agree);
        mProtocolNextTV = (TextView) findViewById(R.id.register_phone_protocol_next);
        mProtocolCheckBox = (CheckBox) findViewById(R.id.register_phone_checkbox);
        mProtocolCheckBox.setOnCheckedChangeListener(mCheckL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_phone_protocol:
                Intent intent = new Intent(RegisterPhoneActivity.this, RegisterProtocolActivity.class);
                startActivityForResult(intent, PROTOCOL);
                break;
            case R.id.register_phone_next:
                // If any condition is missing, the tap does nothing and shows no message.
                if (mAgreeProtocol &&
                        !TextUtils.isEmpty(mPhone.getText().toString()) &&
                        !TextUtils.isEmpty(mPwd.getText().toString())) {
                    register();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back OK from the protocol screen counts as agreeing to it.
        if (resultCode == RESULT_OK) {
            if (requestCode == PROTOCOL) {
                setProtocol(true);
            }
        }
    }

    //同意协议
    private CheckBox.OnCheckedChangeListener mCheckL = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // A tick or untick by the user goes straight into setProtocol.
            setProtocol(isChecked);
        }
    };

    //设置是否同意协议状态
    private void setProtocol(boolean isAgree) {
        // The early return on an unchanged value stops recursion. mAgreeProtocol is updated before
        // setChecked, and when setChecked fires mCheckL, the nested setProtocol call sees the same
        // value and returns.
        if (mAgreeProtocol != isAgree) {
            mAgreeProtocol = isAgree;
            if (mAgreeProtocol) {
                mProtocolCheckBox.setChecked(true);
                mProtocolAgreeTV.setText(R.string.approved);
                mProtocolNextTV.setVisibility(View.VISIBLE);
            } else {
                mProtocolCheckBox.setChecked(false);
                mProtocolAgreeTV.setText(R.string.not_agree);
                mProtocolNextTV.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void register() {
        //只有密码满足规定的时候才向下执行
        String pwd = mPwd.getText().toString();
        // The password needs at least six characters and a match of englishNumber. "abc12" fails
        // on length and "abcdef" fails on the pattern; both get the pwd_format alert and no
        // request is made.
        if (!((pwd.length() >= 6) && (pwd.matches(englishNumber)))){
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setMessage(getString(R.string.pwd_format));
            dialog.setNegativeButton(R.string.sure,null);
            dialog.show();
            return;
        }
        AuthService service = new GetService(this).authService();
        String phone = mPhone.getText().toString();
        // The answer to isRegister decides the next step: 200 continues, 429 shows
        // phone_has_register, and any other status shows a status dialog.
        Call call = service.isRegister(phone);
        new CallApiWithLoading<>(call, new Callback() {
            @Override
            public void onResponse(Response response) {
                if (response.code() == 200) {
                    Intent intent = new Intent(RegisterPhoneActivity.this, RegisterCodeActivity.class);
                    intent.putExtra(RegisterCodeActivity.PHONE, mPhone.getText().toString());
                    // Phone and password travel in the intent to RegisterCodeActivity, and
                    // finishing removes this screen from the back stack.
                    intent.putExtra(RegisterCodeActivity.PWD, mPwd.getText().toString());
                    startActivity(intent);
                    finish();
                }
                else if (response.code() == 429) {
                    new IssueDialog(RegisterPhoneActivity.this, R.string.phone_has_register);
                } else {
                    new IssueDialog(RegisterPhoneActivity.this, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // A failure with no HTTP response is shown as its throwable.
                new IssueDialog(RegisterPhoneActivity.this, "", t);
            }
        }).enqueue(RegisterPhoneActivity.this);
    }

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // System back and the toolbar back both finish this screen and open LoginActivity.
        super.onBackPressed();
        startActivity(new Intent(RegisterPhoneActivity.this, LoginActivity.class));
    }
}
