// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

import java.util.ArrayList;
import java.util.List;

/** A friendship change, in the System conversation of the user it concerns. */
public class TIMSNSSystemElem extends TIMElem {
    private final TIMSNSSystemType subType;
    private final List<TIMSNSChangeInfo> changes = new ArrayList<TIMSNSChangeInfo>();

    TIMSNSSystemElem(TIMSNSSystemType subType, String identifier) {
        super(TIMElemType.SNSTips);
        this.subType = subType;
        changes.add(new TIMSNSChangeInfo(identifier));
    }

    public TIMSNSSystemType getSubType() {
        return subType;
    }

    public List<TIMSNSChangeInfo> getChangeInfoList() {
        return changes;
    }
}
