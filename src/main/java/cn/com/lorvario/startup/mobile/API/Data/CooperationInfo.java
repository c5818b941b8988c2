package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 合作详情
 */
public class CooperationInfo {
    /**
     * Inside this class, the name Incubator resolves to this field, not to the type.
     */
    public Incubator Incubator;        //基地信息

    public Cooperation cooperation;     //合作信息

    public CooperationRequirment[] requirments;  //需求列表

}
