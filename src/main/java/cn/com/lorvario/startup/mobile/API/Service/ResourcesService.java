package cn.com.lorvario.startup.mobile.API.Service;

import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.CooperationInfo;
import cn.com.lorvario.startup.mobile.API.Data.Count;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.Order;
import cn.com.lorvario.startup.mobile.API.Data.Product;
import cn.com.lorvario.startup.mobile.API.Data.ProductCategory;
import cn.com.lorvario.startup.mobile.API.Data.Provinces;
import cn.com.lorvario.startup.mobile.API.Data.PublishCooperationBody;
import cn.com.lorvario.startup.mobile.API.Data.PublishCooperationResponse;
import cn.com.lorvario.startup.mobile.API.Data.PurchaseBody;
import cn.com.lorvario.startup.mobile.API.Data.RequirmentCount;
import cn.com.lorvario.startup.mobile.API.Data.ShopCarProduct;

import com.squareup.okhttp.ResponseBody;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * 描述 商品&基地&合作&购物车
 */
public interface ResourcesService {

    /**
     * 商品分类
     * @return
     */
    @GET("api/products/categorys")
    Call<List<ProductCategory>> categorys();


    /**
     * 商品分主题
     * @param categoryId 分主题Id
     * @return
     */
    @GET("api/products/categorys/{categoryId}")
    Call<List<Product>> categorysList(@Path("categoryId")String categoryId);

    /**
     * 产品详情
     * @param productId 产品Id
     * @return
     */
    @GET("api/products/{productId}")
    Call<Product> product(@Path("productId")String productId);



    /**
     * 获取基地列表接口
     *
     * @param page      获取的页码
     * @param province 基地所属的省
     * @param citys    基地所属的市
     * @param county    基地所属的县
     * @return
     */
    @GET("api/Incubators/")
    Call<List<Incubator>> incubatorsList(@Query("page") int page, @Query("province") String province, @Query("city") String citys, @Query("county") String county);

    /**
     * 获取基地详情
     * @param IncubatorId 基地Id
     * @return
     */
    @GET("api/Incubators/{IncubatorId}")
    Call<Incubator> incubator(@Path("IncubatorId")String IncubatorId);

    /**
     * 获取省份列表
     * @return
     */
    @GET("api/address/provinces")
    Call<List<Provinces>> provinces();

    /**
     * 获取城市列表
     * @return
     */
    @GET("api/address/citys/{ProvinceCode}")
    Call<List<Provinces>> citys(@Path("ProvinceCode") String ProvinceCode);

    /**
     * 获取县（区）列表
     * @param CityCode
     * @return
     */
    @GET("api/address/countys/{CityCode}")
    Call<List<Provinces>> county(@Path("CityCode") String CityCode);


    /**
     * 用户入驻基地
     *
     * @return
     */
    @POST("api/Incubators/{IncubatorId}/live/{userId}")
    Call<ResponseBody> liveIncubator(@Path("IncubatorId") int incubatorId,@Path("userId") int userId);

    /**
     * 创业合作列表接口
     *
     * @param page 获取的页码
     * @return
     */
    @GET("api/cooperations")
    Call<List<Cooperation>> cooperationList(@Query("page") int page);

    /**
     * 创业合作筛选列表接口
     *
     * @param page 获取的页码
     * @return
     */
    @GET("api/cooperations")
    Call<List<Cooperation>> cooperationListForFilter(@Query("page") int page, @Query("tagids") String tagids);

    /**
     * 获取一个合作详情
     * @param cooperationId 合作id
     * @return
     */
    @GET("api/cooperations/{cooperationId}")
    Call<CooperationInfo> cooperation(@Path("cooperationId")int cooperationId);

    /**
     * 合作点赞
     * @param cooperationId 合作id
     * @param requirments 需求
     * @return
     */
    @POST("api/cooperations/{cooperationId}/requirments/")
    Call<ResponseBody> editCooperation(@Path("cooperationId")int cooperationId,@Body ArrayList<RequirmentCount> requirments);

    /**
     * 发布合作
     * @param userId   用户id
     * @param body     合作信息
     * @return
     */
    @POST("api/cooperations/{userId}/publish")
    Call<PublishCooperationResponse> publishCooperation(@Path("userId")int userId,@Body PublishCooperationBody body);
    /**
     * 加入购物车
     *
     * @param userId         用户id
     * @param shopProductId 需要购物的商品id
     * @param count         需要购买的数量
     * @return
     */
    @POST("api/users/{userId}/shopping/cars/{shopProductId}")
    Call<ResponseBody> putCar(@Path("userId") int userId, @Path("shopProductId") String shopProductId, @Query("count") int count);

    /**
     * 购物车
     *
     * @param userId 用户id
     * @return
     */
    @GET("api/users/{userId}/shopping/cars")
    Call<List<ShopCarProduct>> shoppingCars(@Path("userId") int userId);

    /**
     * Returns the number wrapped in Count rather than as a bare int. It shares the shopping/cars
     * prefix with putCar and deleteShoppingCars. Those two address one product by shopProductId,
     * while this call reads a single count for the whole cart of userId.
     */
    @GET("api/users/{userId}/shopping/cars/count")
    Call<Count> shoppingCarCount(@Path("userId") int userId);


    /**
     * 删除购物车 产品
     * @param userId 用户id
     * @param shopProductId 商品id
     * @return
     */
    @DELETE("api/users/{userId}/shopping/cars/{shopProductId}")
    Call<ResponseBody> deleteShoppingCars(@Path("userId")int userId,@Path("shopProductId")String shopProductId);


    /**
     * 直接购买
     * @param userId 用户id
     * @param purchaseBody PurchaseBody
     * @return
     */
    @POST("api/users/{userId}/purchase")
    Call<Order> purchase(@Path("userId") int userId, @Body PurchaseBody purchaseBody);



}
