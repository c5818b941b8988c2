/*
 * Groups an incubator, a cooperation and its requirement array into one object.
 */
package cn.com.lorvario.startup.mobile.API.Data;

public class CooperationDetail {

    public Incubator incubator;        //基地信息

    public Cooperation cooperation;     //合作信息

    public Requirement[] requirments;  //需求列表

}
