/*
 * Holds a record id and the friend's user id as plain integers.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class Friend {
    public int id;
    public int friendUserId;        //用户的id
}
