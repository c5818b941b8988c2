package cn.com.lorvario.startup.mobile.API.Data;

/**
 * 描述 广告
 */
public class BannersInfo {
    /**
     * One entry in the list returned by NewsService.banners.
     */
    public String imageUrl;        //图片地址
    public String htmlLink;        //链接地址

}
