/*
 * Builds Retrofit clients for the friend API. Every getFriendService call creates a new
 * OkHttpClient and Retrofit instance, using Config.HOST and a Gson converter. An interceptor adds
 * the access token, read from AppData on each request, and rewrites multipart/mixed content types.
 */
package cn.com.lorvario.startup.mobil.messager.api;

import android.content.Context;
import android.text.TextUtils;

import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.Utility.AppData;
import cn.com.lorvario.startup.mobil.messager.Utility.Config;

import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class GetService {
    private Context mContext;
    public GetService(Context context) {
        mContext = context;
    }

    /**
     * An inner class, not static, so that it can read the enclosing mContext for the token.
     */
    public class OkHttpInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request originalRequest = chain.request();
            String access_token = AppData.getAccessToken(mContext);
            // Logs only whether a token exists, never its value.
            LOG.d("GetService", "token : " + (TextUtils.isEmpty(access_token) ? "empty" : "present"));
            // header() replaces any existing startup_access_token value rather than adding a
            // second one.
            final Request.Builder builder = originalRequest.newBuilder()
                    .header("startup_access_token", access_token);

            String contentType = originalRequest.header("Content-Type");
            // A request marked multipart/mixed is sent as multipart/form-data, keeping its
            // boundary.
            if (!TextUtils.isEmpty(contentType) && contentType.contains("multipart/mixed")) {
                builder.header("Content-Type", contentType.replace("multipart/mixed", "multipart/form-data"));
            }

            Request newRequest = builder.build();

            LOG.d("GetService", "Request " + newRequest);

            return chain.proceed(newRequest);
        }

    }

    private Retrofit retrofit() {
        OkHttpClient okHttpClient = new OkHttpClient();
        // As a network interceptor it runs on requests actually sent over the network.
        okHttpClient.networkInterceptors().add(new OkHttpInterceptor());

        return new Retrofit.Builder()
                .baseUrl(Config.HOST)
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build();
    }

    public FriendService getFriendService() {
        // Returns a proxy backed by a freshly built client each time.
        return retrofit().create(FriendService.class);
    }
}
