package cn.com.lorvario.startup.mobile.API.Data;

import cn.com.lorvario.startup.mobil.messager.data.MessageType;

/**
 * 描述 分享类型
 */
public class ShareType extends MessageType {
}
