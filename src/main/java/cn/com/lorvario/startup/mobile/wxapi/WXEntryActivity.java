/*
 * Receives WeChat's answer to a sign-in request and turns it into an app login. The SDK's
 * handleIntent calls back onResp, and a successful authorization's code goes to the auth service
 * through CallApiWithLoading. apiCallback then picks the next screen from the HTTP status: 200
 * saves the login and opens the main screen, and a 429 whose error body carries the code "DSA004"
 * opens phone registration with the body's unionid. Any other answer shows an IssueDialog, whose
 * errorRun closes this activity. Both the success path and the registration path also finish a
 * login screen still held in LoginActivity.mActivity.
 */
package cn.com.lorvario.startup.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.LoginInfo;
import cn.com.lorvario.startup.mobile.API.Data.WeixinGotoLoginOrRegisterError;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.MobilApplication;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterPhoneWxActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.IOException;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * WeChat delivers the sign-in answer here. Its code is exchanged with the server: a known user goes
 * to main, a new one (DSA004) registers a phone for the unionid, as the Ddou login does.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent returns false for an intent the SDK cannot handle; finishing then keeps an
        // empty screen from staying up.
        if (!MobilApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent, since the SDK may deliver to an
        // instance that already exists.
        setIntent(intent);
        MobilApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * A refused or cancelled sign-in leaves the user on the login screen.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Only a successful authorization response goes on to the server; a refusal, a cancel or
        // any other response type just closes this screen.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK && resp instanceof SendAuth.Resp) {
            AuthService service = new GetService(this).authService();
            // The one-time code from the authorization response is all the server gets; it answers
            // with the login or with an error body.
            Call<LoginInfo> call = service.weixinGotoLoginOrRegister(((SendAuth.Resp) resp).code);
            new CallApiWithLoading<LoginInfo>(call, apiCallback).enqueue(this);
        } else {
            finish();
        }
    }

    /**
     * Handed to every IssueDialog below, so that when the dialog runs it, this transparent entry
     * screen closes as well.
     */
    private Runnable errorRun = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    private Callback<LoginInfo> apiCallback = new Callback<LoginInfo>() {

        @Override
        public void onResponse(Response<LoginInfo> response) {
            // On success the login is stored first, then a login screen left open underneath is
            // closed, so the main screen opens with nothing behind it.
            if (response.code() == 200) {
                AppData.saveLoginData(getApplicationContext(), response.body());
                if (LoginActivity.mActivity != null) {
                    LoginActivity.mActivity.finish();
                }
                LoginActivity.gotoMainActivity(WXEntryActivity.this, false);
            } else if (response.code() == 429) {
                try {
                    // A 429 carries a JSON body, read through errorBody(). An empty body or one
                    // without a code falls back to the plain status error.
                    WeixinGotoLoginOrRegisterError error = new Gson().fromJson(response.errorBody().string(), WeixinGotoLoginOrRegisterError.class);
                    if (error == null || error.code == null) {
                        new IssueDialog(WXEntryActivity.this, "", new HttpStatusException(response.code()), errorRun);
                    } else if (error.code.equals("DSA004")) {
                        if (LoginActivity.mActivity != null) {
                            LoginActivity.mActivity.finish();
                        }
                        Intent intent = new Intent(WXEntryActivity.this, RegisterPhoneWxActivity.class);
                        intent.putExtra(RegisterPhoneWxActivity.UNIONID, error.unionid);
                        startActivity(intent);
                        finish();
                    } else {
                        new IssueDialog(WXEntryActivity.this, "", new HttpStatusException(response.code() + " " + error.code), errorRun);
                    }
                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                    new IssueDialog(WXEntryActivity.this, "", e, errorRun);
                }
            } else {
                new IssueDialog(WXEntryActivity.this, "", new HttpStatusException(response.code()), errorRun);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // A failed call, with no HTTP answer at all, shows the throwable; errorRun closes this
            // screen afterwards.
            new IssueDialog(WXEntryActivity.this, "", t, errorRun);
        }
    };
}
