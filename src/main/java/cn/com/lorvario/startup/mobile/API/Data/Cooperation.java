package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 合作类
 */
public class Cooperation {
    public int id;                //合作id
    public int userId;            //合作按发起人
    public String title;          //合作标题
    public String description;    //合作介绍
    public String remark;         //合作备注
    public String status;         //合作描述
    /**
     * Boxed Long, so a missing start or end time stays null rather than 0.
     */
    public Long startTime;        //合作开始
    public Long endTime;          //合作结束
    public int totalCount;        //合作人数限制
    public int totalAgree;        //合作人数
}
