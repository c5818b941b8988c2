/*
 * Wraps one code string; AuthService phone checks return it, and two error types extend it.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class Code {
    public String code;
}
