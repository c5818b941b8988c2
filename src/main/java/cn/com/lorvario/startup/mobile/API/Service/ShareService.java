package cn.com.lorvario.startup.mobile.API.Service;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * 分享相关的api
 */
public interface ShareService {

    /**
     * 分享点赞评论等
     * @param userId 用户ID
     * @param type 类型 1点赞 2订阅 3收藏 4评论
     * @param contentId 评论/点赞/收藏/订阅的内容ID(1评论 2分享 3订阅 4收藏 100100浏览产品 100200浏览新闻）
     * @param feedback 评论的时候是评论内容,点赞的时候是1:点赞 2：点踩
     * @return
     */
    @FormUrlEncoded
    @POST("api/share")
    Call<ResponseBody> share(@Field("userId") int userId, @Field("type") int type, @Field("contentId") int contentId, @Field("feedback")String feedback);

}
