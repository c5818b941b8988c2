// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

public interface TIMConnListener {
    void onConnected();

    void onDisconnected(int code, String desc);

    void onWifiNeedAuth(String name);
}
