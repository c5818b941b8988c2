// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

public class TIMAddFriendRequest {
    String identifier;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
