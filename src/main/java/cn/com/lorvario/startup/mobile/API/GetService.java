/*
 * Builds Retrofit service proxies for the backend. The accessors for news, share, users, resources
 * and pay each build a new OkHttpClient and Retrofit on every call. That client has one-minute
 * connect and read timeouts and an interceptor that adds the access-token header and rewrites
 * multipart/mixed content types. Custom converters handle File request bodies and UserProfile
 * bodies, and every other type goes through Gson. authService uses a plain Retrofit with the
 * default client, so auth requests get neither the token header nor the converters. The stored
 * context is read only inside the interceptor, so the token is fetched per request, not when a
 * service is created.
 */
package cn.com.lorvario.startup.mobile.API;

import android.content.Context;
import android.text.TextUtils;

import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.API.Service.NewsService;
import cn.com.lorvario.startup.mobile.API.Service.PayService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.API.Service.ShareService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;

import com.google.gson.Gson;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit.Converter;
import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class GetService {
    private Context mContext;

    public GetService(Context context) {
        mContext = context;
    }

    /**
     * A fresh client per call means services obtained from separate calls do not share connections
     * or settings objects.
     */
    private Retrofit retrofit() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(1, TimeUnit.MINUTES);
        okHttpClient.setReadTimeout(1, TimeUnit.MINUTES);

        // This is registered as a network interceptor, so it runs on each request actually sent
        // over the network.
        okHttpClient.networkInterceptors().add(new OkHttpInterceptor());

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.HOST)
                // set the type of file with multipart form data
                .addConverter(File.class, new Converter<File>() {
                    @Override
                    public File fromBody(ResponseBody body) throws IOException {
                        // Returns null, so an endpoint declared to return a File yields null.
                        return null;
                    }

                    @Override
                    public RequestBody toBody(File value) {
                        // The file's contents are sent as the body with the multipart/form-data
                        // media type.
                        return RequestBody.create(MediaType.parse("multipart/form-data"), value);
                    }
                })
                // serialize the profile without incubator and headimgurl
                .addConverter(UserProfile.class, new Converter<UserProfile>() {
                    @Override
                    public UserProfile fromBody(ResponseBody body) throws IOException {
                        return new Gson().fromJson(body.string(), UserProfile.class);
                    }

                    @Override
                    public RequestBody toBody(UserProfile value) {
                        // A copy is sent, so the caller's object keeps both fields.
                        Gson gson = new Gson();
                        UserProfile copy = gson.fromJson(gson.toJson(value), UserProfile.class);
                        // Gson leaves null fields out by default, so the JSON sent has no
                        // incubator or headimgurl keys at all.
                        copy.incubator = null;
                        copy.headimgurl = null;
                        return RequestBody.create(MediaType.parse("application/json"), gson.toJson(copy, UserProfile.class));
                    }
                })
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
        return retrofit;
    }

    public NewsService newsService() {
        return retrofit().create(NewsService.class);
    }

    public ShareService shareService() {
        return retrofit().create(ShareService.class);
    }

    public UsersService usersService() {
        return retrofit().create(UsersService.class);
    }

    public ResourcesService resourcesService() {
        return retrofit().create(ResourcesService.class);
    }

    public PayService payService() {
        return retrofit().create(PayService.class);
    }

    public AuthService authService() {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        return retrofit.create(AuthService.class);
    }

    /**
     * An inner, non-static class, so it can read the enclosing GetService's mContext at request
     * time.
     */
    public class OkHttpInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request originalRequest = chain.request();
            String access_token = AppData.getAccessToken(mContext);
            // header replaces any existing startup_access_token value rather than adding a second
            // one.
            Request.Builder builder = originalRequest.newBuilder().header("startup_access_token", access_token);

            String contentType = originalRequest.header("Content-Type");
            // A multipart/mixed Content-Type becomes multipart/form-data, keeping its boundary;
            // other types pass unchanged.
            if (!TextUtils.isEmpty(contentType) && contentType.contains("multipart/mixed")) {
                builder.header("Content-Type", contentType.replace("multipart/mixed", "multipart/form-data"));
            }

            Request newRequest = builder.build();
            return chain.proceed(newRequest);
        }
    }

}
