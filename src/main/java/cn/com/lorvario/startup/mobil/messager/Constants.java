/*
 * Holds NON_LOGIN, the login-way code that LoginToIMServer stores in each session.
 */
package cn.com.lorvario.startup.mobil.messager;

public class Constants {
    public static final int NON_LOGIN = 0;
    public Constants() {}

}
