// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

/** A pending friend request: incoming (asked of me) or outgoing (asked by me). */
public class TIMFriendFutureItem {
    private final String identifier;
    private final boolean incoming;

    TIMFriendFutureItem(String identifier, boolean incoming) {
        this.identifier = identifier;
        this.incoming = incoming;
    }

    public String getIdentifier() {
        return identifier;
    }

    public boolean isIncoming() {
        return incoming;
    }
}
