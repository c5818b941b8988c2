// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and billing service: own code written
// from the app's calls, not the maker's.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

/**
 * A payment of an order the app's server has prepared and signed.
 */
public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
