package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 发布合作需要返回的值
 */
public class PublishCooperationResponse {
    /**
     * Id of the cooperation that publishCooperation has just created.
     */
    public int cooperationId;        //合作id
}
