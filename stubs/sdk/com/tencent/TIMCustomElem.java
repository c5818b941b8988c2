// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

/** desc and data reach the receiver as sent. */
public class TIMCustomElem extends TIMElem {
    private String desc;
    private byte[] data;

    public TIMCustomElem() {
        super(TIMElemType.Custom);
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
