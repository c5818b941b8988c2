/*
 * Status string that AuthService.reSendSMS returns after a resend request.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class ResendResponse {
    public String status;
}
