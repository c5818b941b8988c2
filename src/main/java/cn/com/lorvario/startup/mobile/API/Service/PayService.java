package cn.com.lorvario.startup.mobile.API.Service;

import cn.com.lorvario.startup.mobile.API.Data.AliPay;
import cn.com.lorvario.startup.mobile.API.Data.WxPay;

import com.squareup.okhttp.ResponseBody;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * 描述 支付
 */
public interface PayService {

    /**
     *微信支付
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("api/pay/wx/unifiedorder")
    Call<WxPay> wxpay(@Field("orderId") String orderId);


    /**
     * 阿里支付
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("api/pay/alipay/sign")
    Call<AliPay> alipay(@Field("orderId") String orderId);

    /**
     * 支付成功后
     * @param userId
     * @param orderId
     * @return
     */
    @FormUrlEncoded
    @POST("api/users/{userId}/purchase/pay")
    Call<ResponseBody> paySuccess(@Path("userId") int userId, @Field("orderId") String orderId);

}
