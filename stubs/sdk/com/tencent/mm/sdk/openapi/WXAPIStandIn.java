// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and billing service: own code written
// from the app's calls, not the maker's.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;

/**
 * Plays the WeChat app: it answers a request at once by starting the app's entry activity
 * (&lt;package&gt;.wxapi.WXEntryActivity for sign-in, .wxapi.WXPayEntryActivity for payment) with
 * the answer in the intent.
 * <p>
 * Sign-in answers with the code "wxcode_&lt;unionid&gt;", the unionid of the signed-in WeChat
 * account coming from the system property "wechat.unionid". Payment answers unpaid
 * (ERR_USER_CANCEL) unless a test has called {@link #setPaid(boolean)}.
 */
public class WXAPIStandIn implements IWXAPI {

    static final String EXTRA_RESP = "wx_stand_in_resp";

    private static boolean paid = false;

    private final Context context;

    WXAPIStandIn(Context context) {
        this.context = context;
    }

    /**
     * For tests only: whether the next payments are answered as paid.
     */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here; WeChat's SDK checks the device.
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // Fixed here; WeChat's SDK reads it from the installed app.
        return 0x22100000;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        String entry;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.errCode = BaseResp.ErrCode.ERR_OK;
            auth.code = "wxcode_" + System.getProperty("wechat.unionid", "wx_unionid_demo");
            resp = auth;
            entry = ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            resp = new BaseResp();
            resp.errCode = paid ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL;
            entry = ".wxapi.WXPayEntryActivity";
        } else {
            // Other requests, such as shares, fail here, though WeChat's SDK sends them.
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + entry);
        intent.putExtra(EXTRA_RESP, resp);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Reads only this stub's own extra and never calls onReq.
        BaseResp resp = intent == null ? null : (BaseResp) intent.getSerializableExtra(EXTRA_RESP);
        if (resp == null) {
            return false;
        }
        handler.onResp(resp);
        return true;
    }
}
