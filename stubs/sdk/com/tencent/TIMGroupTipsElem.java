// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String groupName;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupName) {
        super(TIMElemType.GroupTips);
        this.tipsType = tipsType;
        this.groupName = groupName;
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupName() {
        return groupName;
    }
}
