/*
 * Carries a single avatar URL string for a user's picture.
 */
package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 头像
 */
public class Avatar {
    public String avatarUrl;
}
