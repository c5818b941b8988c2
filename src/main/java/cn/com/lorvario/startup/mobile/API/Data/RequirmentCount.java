/*
 * Per-requirement id with agree and count values; editCooperation sends a list of them.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class RequirmentCount {
    public int id;
    public int agree;      //合作人数
    public int count;      //参与合作总人数
}
