/*
 * Initializes the TLS service with an 8000 timeout, keeps the service in a static field, and
 * copies the last signed-in identifier into the static userID, which LoginToIMServer later
 * overwrites.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.content.Context;
import android.util.Log;

import tencent.tls.platform.TLSUserInfo;

public class TLSHelper {

    private static final String TAG = TLSHelper.class.getSimpleName();

    Context context;

    public static TLSService tlsService;

    public static String userID = null;

    /**
     * Runs the TLS setup on every call, because it has no already-initialized guard like
     * SDKHelper.init.
     */
    public synchronized boolean init(Context context) {
        this.context = context;
        InitTLSSDK();
        return true;
    }

    // 初始化 TLSSDK
    private void InitTLSSDK() {
        TLSConfiguration.setTimeout(8000);
        tlsService = TLSService.getInstance();
        tlsService.initTlsSdk(context);
        userID = tlsService.getLastUserIdentifier();
        TLSUserInfo userInfo = tlsService.getLastUserInfo();
        if(null != userInfo) Log.d("test",userInfo.identifier);
    }
}
