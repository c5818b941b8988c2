package cn.com.lorvario.startup.mobile.API.Data;

/**
 * Nested in UserProfile.contact; email, landline and mobile are separate fields.
 */
public class Contact {
    public String email;//邮箱
    public String tel;//电话
    public String mobile;//手机
}
