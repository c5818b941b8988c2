/*
 * Collects a phone number to pair with an id passed in the launching Intent, asks the auth service
 * about that phone, and on a DSA004 reply opens RegisterCodeDdouActivity with the phone and id.
 * Next sends the request only once agreement is on and the phone field is non-empty. Agreement
 * comes either from the checkbox or from RegisterProtocolActivity returning RESULT_OK, and both
 * paths go through setProtocol, which keeps the flag, the checkbox and the labels in step. Every
 * way out (back key, title bar back, missing id) goes through onBackPressed, which opens
 * LoginActivity first.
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

public class RegisterPhoneDdouActivity extends MyFragmentActivity implements View.OnClickListener {
    private EditText mPhone;
    private CheckBox mProtocolCheckBox;
    private TextView mProtocolAgreeTV, mProtocolNextTV;

    private Context mContext;
    /**
     * Gate for the Next button; changed only through setProtocol, never directly by the listeners.
     */
    private boolean mAgreeProtocol = false;
    /**
     * Request code for the protocol screen; onActivityResult reacts only to results carrying this
     * code.
     */
    private static final int PROTOCOL = 1002;
    /**
     * Intent extra key under which callers pass the id; the id is forwarded to
     * RegisterCodeDdouActivity under that class's own key.
     */
    public static String DDOU_ID = "ddou_id";
    private String mDdouID;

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
            mDdouID = getIntent().getStringExtra(DDOU_ID);

            // An absent or empty id sends the user to LoginActivity and finishes this screen;
            // onCreate keeps running after the call, so the listeners above are already attached.
            if (TextUtils.isEmpty(mDdouID)) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_phone_protocol:
                startActivityForResult(new Intent(RegisterPhoneDdouActivity.this, RegisterProtocolActivity.class), PROTOCOL);
                break;
            case R.id.register_phone_next:
                // A tap without agreement or with an empty phone does nothing and shows no
                // message.
                if (mAgreeProtocol && !TextUtils.isEmpty(mPhone.getText().toString())) {
                    isPhoneRegisterDdou();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the agree button of RegisterProtocolActivity sets RESULT_OK, so cancel or back
        // leave the current agreement as it was.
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

    /**
     * The guard stops a loop: setChecked fires mCheckL, which calls back here with the same value,
     * and since mAgreeProtocol is already updated the nested call returns at once.
     */
    private void setProtocol(boolean isAgree) {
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

    /**
     * Sends the phone text as typed, the literal "ddou" and the stored id; the loading wrapper
     * enqueues the call and hands the reply to apiCallback.
     */
    private void isPhoneRegisterDdou() {
        final String phone = mPhone.getText().toString();

        AuthService authService = new GetService(RegisterPhoneDdouActivity.this).authService();
        Call<Code> call = authService.isPhoneRegisterDdou(phone, "ddou", mDdouID);
        new CallApiWithLoading<>(call, apiCallback).enqueue(this);
    }

    private retrofit.Callback<Code> apiCallback = new retrofit.Callback<Code>() {
        @Override
        public void onResponse(Response<Code> response) {
            // These three collect the outcome, and the block at the end picks one action from
            // them: navigate, show a string resource, or show the HTTP status. A 200 whose code is
            // not DSA004 leaves all three at their defaults and ends in a status dialog for "200
            // ".
            Intent intent = null;
            int errorMsgRes = -1;
            String errorCode = "";

            Code result = response.body();
            if (response.code() == 200) {
                if (result.code.equals("DSA004")) {
                    intent = new Intent(RegisterPhoneDdouActivity.this, RegisterCodeDdouActivity.class);
                    // Reads the field again at response time instead of reusing the phone that was
                    // sent.
                    intent.putExtra(RegisterCodeDdouActivity.PHONE, mPhone.getText().toString());
                    intent.putExtra(RegisterCodeDdouActivity.DDOU_ID, mDdouID);
                }
            } else if (response.code() == 429) {
                try {
                    // For 429 the payload is parsed from errorBody; DSA003 maps to the
                    // phone_has_register message, and any code is kept in errorCode for the
                    // generic dialog.
                    Code error = (new Gson()).fromJson(response.errorBody().string(), Code.class);
                    if (error != null && "DSA003".equals(error.code)) {
                        errorMsgRes = R.string.phone_has_register;
                    }
                    errorCode = error != null ? error.code : "";
                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                    new IssueDialog(RegisterPhoneDdouActivity.this, "", e);
                }
            }
            if (intent != null) {
                startActivity(intent);

                // Finishing here keeps this screen off the back stack once the code screen opens.
                finish();
            } else {
                if (errorMsgRes != -1) {
                    new IssueDialog(RegisterPhoneDdouActivity.this, errorMsgRes);
                } else {
                    // Reached for any status other than 200 or 429, for a 200 without DSA004 and
                    // for a 429 without DSA003; a 500, for example, gives "500 ".
                    new IssueDialog(RegisterPhoneDdouActivity.this, "", new HttpStatusException(response.code() + " " + errorCode));
                }
            }
        }


        @Override
        public void onFailure(Throwable t) {
            // Called when no HTTP response was obtained; the throwable goes straight to
            // IssueDialog.
            new IssueDialog(RegisterPhoneDdouActivity.this, "", t);
        }
    };

    @Override
    protected void onBackClicked() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // LoginActivity is started before super finishes this activity, so leaving this screen
        // always lands on login.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }
}
