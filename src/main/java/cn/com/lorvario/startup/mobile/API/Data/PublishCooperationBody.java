/*
 * Request body of publishCooperation: the cooperation plus its list of requirement entries.
 */
package cn.com.lorvario.startup.mobile.API.Data;

import java.util.List;

/**
 * 描述 发布合作的请求体
 */
public class PublishCooperationBody {
    public Cooperation cooperation;     //合作信息
    public List<RequirmentCooper> requirments;        //合作需求条目
}
