package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 需求合作
 */
public class RequirmentCooper {

    /**
     * Same fields as Requirement but without id; sent inside PublishCooperationBody.
     */
    public String type;          //需求类型
    public String description;        //需求名称
    public int agree;      //合作人数
    public int count;      //参与合作总人数
    public String tagName;     //标签
}
