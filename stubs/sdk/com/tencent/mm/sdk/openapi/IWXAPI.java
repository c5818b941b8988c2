// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and billing service: own code written
// from the app's calls, not the maker's.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * WeChat's IWXAPI has more methods, such as openWXApp.
 */
public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    int getWXAppSupportAPI();

    boolean sendReq(BaseReq req);

    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
