// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

public class TIMFriendAddResponse {
    String identifier;
    String remark;
    TIMFriendResponseType type;

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setType(TIMFriendResponseType type) {
        this.type = type;
    }
}
