// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and billing service: own code written
// from the app's calls, not the maker's.
package com.tencent.mm.sdk.modelbase;

import java.io.Serializable;

/**
 * WeChat's answer, carried back to the app's entry activity in the intent. A pay answer carries
 * only its errCode.
 */
public class BaseResp implements Serializable {

    /**
     * WeChat's SDK defines more codes, such as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
}
