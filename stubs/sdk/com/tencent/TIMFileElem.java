// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

public class TIMFileElem extends TIMElem {
    private String fileName;
    private byte[] data;

    public TIMFileElem() {
        super(TIMElemType.File);
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
