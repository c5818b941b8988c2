/*
 * Extends Code with a unionid, so a code response can also carry that id.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class WeixinGotoLoginOrRegisterError extends Code {
    public String unionid;
}
