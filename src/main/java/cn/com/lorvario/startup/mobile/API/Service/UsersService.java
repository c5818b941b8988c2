/*
 * Declares the Retrofit HTTP endpoints for per-user data: profile, friends, shares, cooperations,
 * shopping orders, feedback, avatar, check-in points and tags. Each method only builds a Call,
 * which the caller must execute or enqueue. Paths have no leading slash, so they resolve under
 * whatever base URL the Retrofit instance was built with. Placeholders such as {userId} are filled
 * from the matching @Path arguments.
 */
package cn.com.lorvario.startup.mobile.API.Service;

import cn.com.lorvario.startup.mobile.API.Data.Avatar;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.CooperationDetail;
import cn.com.lorvario.startup.mobile.API.Data.Friend;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.IntegralInfo;
import cn.com.lorvario.startup.mobile.API.Data.ShareMessage;
import cn.com.lorvario.startup.mobile.API.Data.ShoppingOrder;
import cn.com.lorvario.startup.mobile.API.Data.ShoppingOrderDetail;
import cn.com.lorvario.startup.mobile.API.Data.User;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;

import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.util.List;

import retrofit.Call;
import retrofit.http.Body;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;

public interface UsersService {

    /**
     * Typed replies are produced by the Retrofit converter, while endpoints typed ResponseBody
     * hand the raw body back to the caller.
     */
    @GET("api/users/{userId}")
    Call<UserProfile> getUserProfile(@Path("userId") int userId);

    /**
     * Sends the whole profile, serialized by the converter, as the body to the same path the GET
     * reads.
     */
    @POST("api/users/{userId}")
    Call<ResponseBody> postUserProfile(@Path("userId") int userId, @Body UserProfile userProfile);

    @GET("api/users/{userId}/friends")
    Call<Friend[]> getFriends(@Path("userId") int userId);

    @FormUrlEncoded
    @POST ("api/users/{userId}/friends")
    Call<ResponseBody> addFriend(@Path("userId") int userId, @Field("friendUserId") int friendUserId);

    @GET("api/users/{userId}/share")
    Call<ShareMessage[]> getShareMessageList(@Path("userId") int userId);

    @GET("api/users/{userId}/cooperations")
    Call<Cooperation[]> getCooperation(@Path("userId") int userId);

    @GET("api/users/{userId}/cooperations/{cooperationId}")
    Call<CooperationDetail> getCooperationDetail(@Path("userId") int userId,
                                                 @Path("cooperationId") int cooperationId);

    /**
     * There is no userId path segment here: the ids go as one caller-formatted string in the
     * userIdList query parameter, and the reply is a List rather than an array.
     */
    @GET("api/users/informations")
    Call<List<User>> getUserInfos(@Query("userIdList")
                                  String userIdList);

    @GET("api/users/{userId}/shopping/orders")
    Call<ShoppingOrder[]> getShoppingOrders(@Path("userId") int userId);

    @GET("api/users/{userId}/shopping/orders/{orderId}")
    Call<ShoppingOrderDetail> getShoppingOrdersDetail(@Path("userId") int userId,
                                                      @Path("orderId") int orderId);

    @FormUrlEncoded
    @POST("api/users/{userId}/feedback")
    Call<ResponseBody> postFeedback(@Path("userId") int userId,
                                    @Field("description") String description);

    /**
     * Multipart sends the file as a part named file, and the reply describes the stored avatar.
     */
    @Multipart
    @POST("api/users/{userId}/avatar")
    Call<Avatar> uploadAvatar(@Path("userId") int userId,
                              @Part("file") File file);

    /**
     * One integral path serves two verbs. POST performs the check-in and returns the updated
     * points, and GET asks whether the user has already checked in and returns the raw body.
     */
    @POST("api/users/{userId}/integral")
    Call<IntegralInfo> checkIn(@Path("userId") int userId);

    @GET("api/users/{userId}/integral")
    Call<ResponseBody> isCheckIn(@Path("userId") int userId);

    @GET("api/users/tags")
    Call<List<UserTag>> getUserTagList();

    @GET("api/users/{userId}/Incubator")
    Call<Incubator> getIncubator(@Path("userId") int userId);
}
