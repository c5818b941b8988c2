// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

/** Told when another device logged in with this account. */
public interface TIMUserStatusListener {
    void onForceOffline();
}
