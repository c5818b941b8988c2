// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and billing service: own code written
// from the app's calls, not the maker's.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Sign-in with WeChat: the request asks for a scope, the answer carries a one-time code that the
 * app's server turns into the WeChat account.
 */
public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {
        public String scope;
        public String state;
    }

    public static class Resp extends BaseResp {
        /**
         * WeChat's Resp also returns state, lang and country.
         */
        public String code;
    }
}
