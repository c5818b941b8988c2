/*
 * Wraps one phone number string as a standalone data object.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class Phone {
    public String phone;
}
