/*
 * User summary with id, nickname, real name, avatar URL and interest tags.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class User {
    public int userId;
    public String nick;
    public String name;//真实姓名
    public String avatarUrl;
    public UserTag[] userTags;
}
