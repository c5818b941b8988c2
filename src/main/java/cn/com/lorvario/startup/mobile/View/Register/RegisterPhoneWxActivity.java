/*
 * Takes a phone number for an account whose unionid arrives in the launching Intent, checks it
 * with the auth service, and on a DSA004 reply moves on to RegisterCodeWxActivity carrying the
 * phone and unionid. Next only fires once the protocol is agreed and the phone field is non-empty.
 * Agreement is set by the checkbox or by a RESULT_OK from RegisterProtocolActivity, and
 * setProtocol keeps the flag, the checkbox and both labels consistent. The response handler is an
 * anonymous callback built for each request. Back, the title bar back action and a missing unionid
 * all route through onBackPressed to LoginActivity.
 */
package cn.com.lorvario.startup.mobile.View.Register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Code;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import retrofit.Call;
import retrofit.Response;

public class RegisterPhoneWxActivity extends MyFragmentActivity implements View.OnClickListener {
    private EditText mPhone;
    private CheckBox mProtocolCheckBox;
    private TextView mProtocolAgreeTV, mProtocolNextTV;

    private Context mContext;
    /**
     * Read by onClick to allow the request; written only in setProtocol.
     */
    private boolean mAgreeProtocol = false;
    /**
     * Request code matched in onActivityResult to recognise the protocol screen's answer.
     */
    private static final int PROTOCOL = 1002;
    /**
     * Extra key callers use for the unionid; it is passed on under RegisterCodeWxActivity's own
     * key.
     */
    public static String UNIONID = "unionid";
    private String mUnionid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_register_phone_wx);
        setTitle(R.string.login);
        mContext = this;
        findViewById(R.id.register_phone_next).setOnClickListener(this);
        findViewById(R.id.register_phone_protocol).setOnClickListener(this);
        mPhone = (EditText) findViewById(R.id.register_phone_et);

        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);
        mProtocolAgreeTV = (TextView) findViewById(R.id.register_phone_agree);
        mProtocolNextTV = (TextView) findViewById(R.id.register_phone_protocol_next);
        mProtocolCheckBox = (CheckBox) findViewById(R.id.register_phone_checkbox);
        mProtocolCheckBox.setOnCheckedChangeListener(mCheckL);

        if (getIntent() != null) {
            mUnionid = getIntent().getStringExtra(UNIONID);

            // Without a unionid the screen cannot send a request, so it redirects to login and
            // finishes; onCreate itself still completes.
            if (TextUtils.isEmpty(mUnionid)) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_phone_protocol:
                startActivityForResult(new Intent(RegisterPhoneWxActivity.this, RegisterProtocolActivity.class), PROTOCOL);
                break;
            case R.id.register_phone_next:
                // Silent check: nothing happens and no message appears if either condition fails.
                if (mAgreeProtocol && !TextUtils.isEmpty(mPhone.getText().toString())) {
                    isPhoneRegisterWeixin();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK comes only from the protocol screen's agree button; any other result leaves
        // agreement as it is.
        if (resultCode == RESULT_OK && requestCode == PROTOCOL) {
            setProtocol(true);
        }
    }

    private CheckBox.OnCheckedChangeListener mCheckL = new CheckBox.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            setProtocol(isChecked);
        }
    };

    private void setProtocol(boolean isAgree) {
        // setChecked re-enters through mCheckL with the same value, and because the flag was
        // assigned first, that nested call hits this guard and stops.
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

    private void isPhoneRegisterWeixin() {
        final String phone = mPhone.getText().toString();

        AuthService authService = new GetService(RegisterPhoneWxActivity.this).authService();
        // Sends the phone text unchanged, the literal "wx" and the unionid; CallApiWithLoading
        // enqueues the call with the callback below.
        Call<Code> call = authService.isPhoneRegisterWeixin(phone, "wx", mUnionid);
        new CallApiWithLoading<>(call, new retrofit.Callback<Code>() {
            @Override
            public void onResponse(Response<Code> response) {
                // The outcome is gathered in these three values and acted on once at the end; a
                // 200 with any code other than DSA004 keeps the defaults and shows a status dialog
                // for "200 ".
                Intent intent = null;
                int errorMsgRes = -1;
                String errorCode = "";

                Code result = response.body();
                if (response.code() == 200) {
                    if (result.code.equals("DSA004")) {
                        intent = new Intent(RegisterPhoneWxActivity.this, RegisterCodeWxActivity.class);
                        // The phone is read from the field when the response arrives, not taken
                        // from the value that was sent.
                        intent.putExtra(RegisterCodeWxActivity.PHONE, mPhone.getText().toString());
                        intent.putExtra(RegisterCodeWxActivity.UNIONID, mUnionid);
                    }
                } else if (response.code() == 429) {
                    try {
                        // A 429 carries its code in errorBody; DSA003 selects the
                        // phone_has_register text, and the parsed code also fills errorCode.
                        Code error = (new Gson()).fromJson(response.errorBody().string(), Code.class);
                        if (error != null && "DSA003".equals(error.code)) {
                            errorMsgRes = R.string.phone_has_register;
                        }
                        errorCode = error != null ? error.code : "";
                    } catch (IOException | JsonSyntaxException e) {
                        e.printStackTrace();
                        new IssueDialog(RegisterPhoneWxActivity.this, "", e);
                    }
                }
                if (intent != null) {
                    startActivity(intent);

                    // The registration step is finished so back from the next screen does not
                    // return to this one.
                    finish();
                } else {
                    if (errorMsgRes != -1) {
                        new IssueDialog(RegisterPhoneWxActivity.this, errorMsgRes);
                    } else {
                        // Fallback for any other status, a 200 without DSA004 or a 429 without
                        // DSA003, e.g. "404 " or "429 " followed by the parsed code.
                        new IssueDialog(RegisterPhoneWxActivity.this, "", new HttpStatusException(response.code() + " " + errorCode));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // Runs when the request produced no HTTP response; the throwable is shown as is.
                new IssueDialog(RegisterPhoneWxActivity.this, "", t);
            }
        }).enqueue(this);
    }

    @Override
    protected void onBackClicked() {
        // Title bar back uses the same redirect to login as the hardware key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Starting LoginActivity before super finishes this screen means leaving registration here
        // always lands on login.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }
}
