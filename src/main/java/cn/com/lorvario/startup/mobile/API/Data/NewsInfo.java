package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 资讯
 */
public class NewsInfo {
    /**
     * Primitive long dates cannot be null, unlike the boxed times in Cooperation.
     */
    public int id;
    public String name;
    public long startDate;      //开始日期
    public long endDate;        //结束日期
    public String description;      //介绍
    public String remark;      //说明
    public String imageUrl;      //图片

}
