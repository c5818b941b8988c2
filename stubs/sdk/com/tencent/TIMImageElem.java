// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

public class TIMImageElem extends TIMElem {
    private int level;
    private String path;

    public TIMImageElem() {
        super(TIMElemType.Image);
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
