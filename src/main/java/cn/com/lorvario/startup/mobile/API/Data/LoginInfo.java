/*
 * Returned by AuthService login, register and the Ddou and Weixin calls: user id, sign and token
 * pair.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class LoginInfo {
    public int userId;
    public String userSign;
    public String startup_access_token;
    public String startup_refresh_token;
}
