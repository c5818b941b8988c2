package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 合作需求类
 */
public class Requirement {
    /**
     * Used by CooperationDetail; CooperationRequirment has these fields plus selectCount.
     */
    public int id;               //需求id
    public String type;          //需求类型
    public String description;        //需求名称
    public int agree;      //合作人数
    public int count;      //参与合作总人数
    public String tagName;     //标签
}
