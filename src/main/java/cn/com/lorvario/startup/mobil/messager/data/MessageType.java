/*
 * Integer type codes from 1 to 6 for custom messages. The subclasses pass them to
 * BaseCustomMessage, and UserCardDialog passes USER_PROFILE when it opens a profile.
 */
package cn.com.lorvario.startup.mobil.messager.data;

public class MessageType {

    public static final int NEW_LATEST = 1; // 创投快讯

    public static final int NEW_ACTIVITY = 2; // 平台活动

    public static final int ENTRUST = 3; // 创投委托

    public static final int COOPERATION = 4; // 合作需求
    
    public static final int USER_PROFILE = 5; // 用户是否已创建名片
    
    public static final int INCUBATOR = 6; // 孵化器动态
}
