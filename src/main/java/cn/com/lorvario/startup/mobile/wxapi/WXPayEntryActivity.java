/*
 * Receives WeChat's payment result and passes it on. The SDK's handleIntent calls onResp, which
 * forwards the response to the one PayCallBack set earlier through setCallBack and then closes
 * this screen. onReq ignores requests.
 */
package cn.com.lorvario.startup.mobile.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.com.lorvario.startup.mobile.MobilApplication;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

/**
 * WeChat delivers the payment result here; it goes on to the registered PayCallBack.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface PayCallBack {
        void onResp(BaseResp resp);
    }

    /**
     * Static, so the receiver set by the screen that started the payment is the one this activity
     * finds. A later setCallBack replaces it, and null means the result is dropped.
     */
    private static PayCallBack sCallBack;

    public static void setCallBack(PayCallBack callBack) {
        sCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An intent the SDK cannot handle closes the screen at once.
        if (!MobilApplication.api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MobilApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (sCallBack != null) {
            sCallBack.onResp(resp);
        }
        // The screen finishes whether or not anyone received the result, so it never stays on top.
        finish();
    }
}
