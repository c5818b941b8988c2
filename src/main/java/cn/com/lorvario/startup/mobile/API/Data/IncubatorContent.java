/*
 * Descriptive content of an incubator: name, start and end dates as strings, description, remark
 * and image URL.
 */
package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 基地详情
 */
public class IncubatorContent {
    public int id;
    public String name;
    public String startDate;
    public String endDate;
    public String description;      //介绍
    public String remark;      //说明
    public String imageUrl;      //图片
}
