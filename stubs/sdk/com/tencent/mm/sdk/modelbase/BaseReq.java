// Stand-in for the WeChat SDK (com.tencent.mm.sdk), a sign-in and billing service: own code written
// from the app's calls, not the maker's.
package com.tencent.mm.sdk.modelbase;

/**
 * A request the app hands to WeChat through IWXAPI.sendReq.
 */
public abstract class BaseReq {
}
