// Stand-in for the Tencent IM SDK (own code written from its callers, not recalled from the real SDK).
package com.tencent;

/** ADD_FRIEND_REQ: someone asks the receiver to be friends. */
public enum TIMSNSSystemType {
    TIM_SNS_SYSTEM_ADD_FRIEND, TIM_SNS_SYSTEM_DEL_FRIEND, TIM_SNS_SYSTEM_ADD_FRIEND_REQ
}
