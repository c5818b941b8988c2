/*
 * Retrofit declarations for the friend endpoints. The caller's own id always goes into the path as
 * an int, while friend ids travel as strings in queries or form fields.
 */
package cn.com.lorvario.startup.mobil.messager.api;

import com.squareup.okhttp.ResponseBody;

import java.util.List;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.HTTP;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface FriendService {

    @GET("api/users/{userId}/friends/info")
    Call<List<Friend>> getContactsInfo(@Path("userId") int userId);

    /**
     * Shares this path with getFriendByUserId; only the query parameter differs.
     */
    @GET("api/users/{userId}/im/unfriend")
    Call<Friend> getFriendByMobile(@Path("userId") int userId,@Query("mobile") String mobile);

    @GET("api/users/{userId}/im/unfriend")
    Call<Friend> getFriendByUserId(@Path("userId") int userId,@Query("checkUserId") String userIdStr);

    @GET("api/users/{userId}/friends")
    Call<Friend> getFriend(@Path("userId") int userId);

    /**
     * All ids go in the single userIdList query value, so the caller builds that string.
     */
    @GET("api/users/informations")
    Call<List<Friend>> getUserInfos(@Query("userIdList") String uidList);

    @FormUrlEncoded
    @POST("api/users/{userId}/friends")
    Call<ResponseBody> addFriend(@Path("userId") int userId,@Field("friendUserId") String fuserId);

    /**
     * friendUserId is sent as a form-encoded body field, which a plain @DELETE cannot carry.
     */
    @FormUrlEncoded
    @HTTP(method = "DELETE", path = "api/users/{userId}/friends", hasBody = true)
    Call<ResponseBody> deleteFriend(@Path("userId") int userId,@Field("friendUserId") String fuserId);
}
