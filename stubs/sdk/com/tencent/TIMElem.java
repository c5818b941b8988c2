// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

public abstract class TIMElem {
    private final TIMElemType type;

    TIMElem(TIMElemType type) {
        this.type = type;
    }

    public TIMElemType getType() {
        return type;
    }
}
