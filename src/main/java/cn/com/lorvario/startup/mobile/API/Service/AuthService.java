/*
 * Retrofit interface for the auth endpoints: registration checks, password reset, phone login and
 * registration, SMS resend, token checks, and Ddou and Weixin sign-in. Password reset runs in
 * order: forgetPwdAccount sends the SMS, forgetPwdSMSCode returns a ForgetCode token, and
 * forgetPwdSetPwd needs that token. login and register post to the same path and differ only in
 * their form fields.
 */
package cn.com.lorvario.startup.mobile.API.Service;

import cn.com.lorvario.startup.mobile.API.Data.CheckTokenResponse;
import cn.com.lorvario.startup.mobile.API.Data.Code;
import cn.com.lorvario.startup.mobile.API.Data.ForgetCode;
import cn.com.lorvario.startup.mobile.API.Data.LoginInfo;
import cn.com.lorvario.startup.mobile.API.Data.ResendResponse;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface AuthService {

    /**
     * The phone fills the path segment, while type=startup is fixed in the URL rather than passed
     * as a query parameter like in the Ddou and Weixin checks.
     */
    @GET("api/auth/users/{phone}?type=startup")
    Call<ResponseBody> isRegister(@Path("phone") String phone);

    /**
     *  发送短信
     * @param phone 电话
     * @return
     */
    @POST("api/auth/users/forgetpwd/account")
    Call<ResponseBody> forgetPwdAccount(@Query("phone") String phone);

    /**
     * 校验短信
     * @param phone 电话
     * @param smsCode 验证码
     * @return token
     */
    @POST("api/auth/users/forgetpwd/smscode")
    Call<ForgetCode> forgetPwdSMSCode(@Query("phone") String phone, @Query("smscode") String smsCode);

    /**
     *校验短信后修改密码
     * @param phone  电话
     * @param password 密码
     * @param token token
     * @return
     */
    @POST("api/auth/users/forgetpwd ")
    Call<ResponseBody> forgetPwdSetPwd(@Query("phone") String phone, @Query("password") String password,@Query("token") String token);


    /**
     * Same path as isRegister, but type and ddouId go as query parameters and the reply is parsed
     * as Code.
     */
    @GET("api/auth/users/{phone}")
    Call<Code> isPhoneRegisterDdou(@Path("phone") String phone, @Query("type") String type,@Query("ddouId") String ddouId);

    /**
     * Sends douToken as a path segment and parses the reply as LoginInfo.
     */
    @POST("api/auth/users/ddou/{douToken}/isregister")
    Call<LoginInfo> ddouGotoLoginOrRegister(@Path("douToken") String douToken);

    @FormUrlEncoded
    @POST("api/auth/users/ddou")
    Call<LoginInfo> registerDdou(@Field("smscode") String smscode, @Field("phone") String phone, @Field("ddouId")String ddouId);

    /**
     * Mirrors isPhoneRegisterDdou with unionid in place of ddouId.
     */
    @GET("api/auth/users/{phone}")
    Call<Code> isPhoneRegisterWeixin(@Path("phone") String phone, @Query("type") String type, @Query("unionid") String unionid);

    /**
     * Mirrors ddouGotoLoginOrRegister with wxcode as the path segment.
     */
    @POST("api/auth/users/wx/{wxcode}/isregister")
    Call<LoginInfo> weixinGotoLoginOrRegister(@Path("wxcode") String wxcode);

    /**
     * Form-encoded registration like registerDdou, sending unionid instead of ddouId.
     */
    @FormUrlEncoded
    @POST("api/auth/users/wx")
    Call<LoginInfo> registerWeixin(@Field("smscode") String smscode, @Field("phone") String phone, @Field("unionid")String unionid);
    /**
     * 登录
     * @param phone 电话号码
     * @param password 密码
     * @return
     */
    @FormUrlEncoded
    @POST("api/auth/users/startup")
    Call<LoginInfo> login(@Field("phone") String phone, @Field("password") String password);

    /**
     * 注册
     * @param smscode 验证码
     * @param phone 电话号码
     * @param password 密码
     * @return
     */
    @FormUrlEncoded
    @POST("api/auth/users/startup")
    Call<LoginInfo> register(@Field("smscode") String smscode, @Field("phone") String phone, @Field("password") String password);

    /**
     * 重新发送验证码
     * @param phone 电话号码
     * @return
     */
    @POST("api/auth/users/{phone}/recheck")
    Call<ResendResponse> reSendSMS(@Path("phone") String phone);
    /**
     * 校验token
     * @param startup_access_token 用户token
     * @return
     */
    @POST("api/auth/tokens/{startup_access_token}")
    Call<CheckTokenResponse> checkToken(@Path("startup_access_token") String startup_access_token);

}
