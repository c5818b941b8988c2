/*
 * Token from forgetPwdSMSCode once the SMS code checks out; forgetPwdSetPwd takes it back.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class ForgetCode {
    public String token;
}
