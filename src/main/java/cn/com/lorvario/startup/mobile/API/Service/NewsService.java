package cn.com.lorvario.startup.mobile.API.Service;

import cn.com.lorvario.startup.mobile.API.Data.BannersInfo;
import cn.com.lorvario.startup.mobile.API.Data.NewsInfo;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 描述 新闻&活动
 */
public interface NewsService {

    /**
     * 轮播图接口
     * @return
     */
    @GET("api/news/banners")
    Call<List<BannersInfo>> banners();

    /**
     *获取活动列表
     * @param page 分页
     * @return
     */
    @GET("api/news/activity")
    Call<List<NewsInfo>> activityList(@Query("page")int page);



    /**
     * 最新资讯
     * @return
     */
    @GET("api/news/latest")
    Call<List<NewsInfo>> latestList(@Query("page")int page);

    /**
     * 获取资讯详情
     * @param organizationId 资讯id
     * @return
     */
    @GET("api/news/{id}")
    Call<NewsInfo> info(@Path("id") int organizationId);
}
