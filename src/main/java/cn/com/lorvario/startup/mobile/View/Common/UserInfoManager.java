/*
 * Fetches the signed-in user's profile or tag list through the users service, saves a successful
 * body into AppData, and then reports the outcome through FinsihCallBack. Both update methods
 * first build a Retrofit callback, then the call. They send it either wrapped in
 * CallApiWithLoading or by a plain enqueue, depending on the isLoading flag.
 */
package cn.com.lorvario.startup.mobile.View.Common;

import android.content.Context;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Data.UserTag;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.Utility.AppData;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class UserInfoManager {


    /**
     * Context used for AppData reads and writes, for building the service and for the loading
     * wrapper.
     */
    private Context mContext;

    public UserInfoManager(Context context) {
        mContext = context;
    }

    /**
     * Success is reported only after the body is stored. A non-success HTTP status and a transport
     * failure both end in Fail. With a null callBack the request still updates AppData on success
     * but reports nothing.
     */
    public void updateUserInfo(boolean isLoading, final FinsihCallBack callBack) {

        Callback<UserProfile> userProfileCallback = new Callback<UserProfile>() {
            @Override
            public void onResponse(Response<UserProfile> response) {
                if (response.isSuccess()) {
                    AppData.setUserProfile(mContext, response.body());
                    if (callBack != null)
                        callBack.Success();
                } else {
                    if (callBack != null)
                        callBack.Fail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callBack != null)
                    callBack.Fail();
            }
        };

        // The profile is requested for whatever user ID AppData already holds for this context.
        int userId = AppData.getUserID(mContext);
        Call<UserProfile> call = new GetService(mContext).usersService().getUserProfile(userId);

        if (isLoading) {
            CallApiWithLoading<UserProfile> callApiWithLoading = new CallApiWithLoading<>(call, userProfileCallback);
            callApiWithLoading.enqueue(mContext);

        } else
            call.enqueue(userProfileCallback);

    }

    /**
     * Same flow as updateUserInfo, except that the request needs no user ID and a successful list
     * is handed to AppData.setUserTags.
     */
    public void updateUserTags(boolean isLoading, final FinsihCallBack callBack) {
        Callback<List<UserTag>> getUserTagCallback = new Callback<List<UserTag>>() {
            @Override
            public void onResponse(Response<List<UserTag>> response) {
                if (response.isSuccess()) {
                    AppData.setUserTags(mContext, response.body());
                    if (callBack != null)
                        callBack.Success();
                } else {
                    if (callBack != null)
                        callBack.Fail();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                if (callBack != null)
                    callBack.Fail();
            }
        };

        Call<List<UserTag>> call = new GetService(mContext).usersService().getUserTagList();

        if (isLoading) {
            CallApiWithLoading<List<UserTag>> callApiWithLoading = new CallApiWithLoading<>(call, getUserTagCallback);
            callApiWithLoading.enqueue(mContext);
        } else {
            call.enqueue(getUserTagCallback);
        }
    }

    public interface FinsihCallBack {
        void Success();

        void Fail();
    }
}
