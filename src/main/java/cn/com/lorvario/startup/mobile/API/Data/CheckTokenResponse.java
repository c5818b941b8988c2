/*
 * Response body of AuthService.checkToken, carrying the field new_startup_access_token.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class CheckTokenResponse {
    public String new_startup_access_token;
}
