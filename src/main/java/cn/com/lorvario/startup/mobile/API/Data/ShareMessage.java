package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 分享消息
 */
public class ShareMessage {
    public int id;
    public int ownerId;         //所有人id
    public String ownerName;    //所有人名称
    public String imageUrl;     //图片
    public String title;        //标题
    public String remark;        //备注
    public String feedback;    //评论
    public int type;            //类型 1商品 2新闻 3积分
    public int contentId;           //分享内容id   商品id 新闻id  积分id
    /**
     * Boxed Long, so an absent creation time reads as null, not 0.
     */
    public Long careteDate;     //创建时间
}
