/*
 * Routes the sharing of news, activities, entrusted products, cooperations, user profiles and
 * incubators to one of two channels. PUBLICLY opens PublicShareDialog, which collects a
 * description and comes back through the three-argument sharePublic to post the share to
 * ShareService. PERSON and GROUP fill a custom IM message, turn it into JSON and hand it to
 * ShareActivity through shareToChat. Profiles and incubators first fetch an image in an AsyncTask
 * while a progress dialog shows, and only then build and send the message. Any other shareMethod
 * value makes the share methods do nothing.
 */
package cn.com.lorvario.startup.mobile.View.Common;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import cn.com.lorvario.startup.mobil.messager.activity.ShareActivity;
import cn.com.lorvario.startup.mobil.messager.data.BaseCustomMessage;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageCooperation;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageEntrust;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageIncubator;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageNewActivity;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageNewLatest;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageUserProfile;
import cn.com.lorvario.startup.mobil.messager.dialog.MyProgressDialog;
import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.NewsInfo;
import cn.com.lorvario.startup.mobile.API.Data.Product;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ShareService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;

import com.google.gson.Gson;
import com.squareup.okhttp.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * 分享和集成IM
 */
public class CommonHelper {

    /**
     * Every dialog, toast, progress dialog and activity launch here uses this context, so it has
     * to be one that can host dialogs, such as an Activity.
     */
    private Context mContext;

    /**
     * The only values the share methods act on; they are compared by value.
     */
    public static class ShareMethod {
        public static int PUBLICLY = 1;
        public static int PERSON = 2;
        public static int GROUP = 3;
    }

    public CommonHelper(Context context) {
        mContext = context;
    }

    /**
     * 最新消息分享
     */
    public void lastestNewsShare(int shareMethod, NewsInfo newsInfo) {
        // Public sharing sends type 1 with the news id. Chat sharing wraps the id and name in a
        // message with no image.
        if (shareMethod == ShareMethod.PUBLICLY) {
            sharePublic(1, newsInfo.id);
        } else if (shareMethod == ShareMethod.PERSON || shareMethod == ShareMethod.GROUP) {
            CustomMessageNewLatest customMessageNewLatest = new CustomMessageNewLatest();
            customMessageNewLatest.setContentID(String.valueOf(newsInfo.id));
            customMessageNewLatest.setTitle(newsInfo.name);
            shareToChat(shareMethod, customMessageNewLatest, null);
        }
    }

    /**
     * 最新活动分享
     */
    public void activityNewsShare(int shareMethod, NewsInfo newsInfo) {
        if (shareMethod == ShareMethod.PUBLICLY) {
            // Same flow as lastestNewsShare, but public sharing sends type 2 and chat sharing uses
            // the activity message class.
            sharePublic(2, newsInfo.id);
        } else if (shareMethod == ShareMethod.PERSON || shareMethod == ShareMethod.GROUP) {
            CustomMessageNewActivity customMessageNewLatest = new CustomMessageNewActivity();
            customMessageNewLatest.setContentID(String.valueOf(newsInfo.id));
            customMessageNewLatest.setTitle(newsInfo.name);
            shareToChat(shareMethod, customMessageNewLatest, null);
        }
    }

    /**
     * 委托分享
     */

    public void entrustShare(int shareMethod, Product product) {
        if (shareMethod == ShareMethod.PUBLICLY) {
            // Public sharing uses contentId, while the chat message also carries product.id as its
            // remark, so both ids travel with it. The subtitle is the price with a dollar prefix:
            // price 99 gives "$99".
            sharePublic(3, product.contentId);
        } else if (shareMethod == ShareMethod.PERSON || shareMethod == ShareMethod.GROUP) {
            CustomMessageEntrust customMessagePdt = new CustomMessageEntrust();
            customMessagePdt.setContentID(String.valueOf(product.contentId));
            customMessagePdt.setTitle(product.title);
            customMessagePdt.setSubTitle("$" + product.price);
            customMessagePdt.setRemark(product.id);
            shareToChat(shareMethod, customMessagePdt, null);
        }
    }

    /**
     * 商务合作的分享
     */

    public void copperationShare(int shareMethod, Cooperation cooperation) {
        if (shareMethod == ShareMethod.PUBLICLY) {
            sharePublic(4, cooperation.id);
        } else if (shareMethod == ShareMethod.PERSON || shareMethod == ShareMethod.GROUP) {
            CustomMessageCooperation customMessagePdt = new CustomMessageCooperation();
            customMessagePdt.setContentID(String.valueOf(cooperation.id));
            customMessagePdt.setTitle(cooperation.title);
            // The cooperation description goes into the message content field, with no image.
            customMessagePdt.setContent(cooperation.description);
            shareToChat(shareMethod, customMessagePdt, null);
        }
    }

    /**
     * 分享用户资料
     */

    public void userProfileShare(int shareMethod, UserProfile profile) {
        if (shareMethod == ShareMethod.PUBLICLY) {
            sharePublic(5, profile.id);
        } else if (shareMethod == ShareMethod.PERSON || shareMethod == ShareMethod.GROUP) {
            // Chat sharing of a profile waits for the avatar download; the message is built only
            // in the task's onPostExecute.
            new userProfilLoadImage(shareMethod, profile).execute();
        }
    }

    /**
     * 分享孵化器
     */
    public void incubatorShare(int shareMethod, Incubator profile) {
        if (shareMethod == ShareMethod.PUBLICLY) {
            sharePublic(6, profile.id);
        } else if (shareMethod == ShareMethod.PERSON || shareMethod == ShareMethod.GROUP) {
            // Chat sharing of an incubator waits for its map image, which the task fetches before
            // building the message.
            new incubatorLoadImage(shareMethod, profile).execute();
        }
    }

    /**
     * 加载用户头像
     */
    private class userProfilLoadImage extends AsyncTask {
        UserProfile userProfile;
        private MyProgressDialog mLoading;
        /**
         * Stays null unless an image was encoded; onPostExecute passes null on, so the message
         * then goes without a picture.
         */
        byte[] bytes = null;
        int shareMethod;

        public userProfilLoadImage(int shareMethod, UserProfile userProfile) {
            this.shareMethod = shareMethod;
            this.userProfile = userProfile;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = new MyProgressDialog(mContext, null);
            mLoading.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            try (InputStream input = new URL(userProfile.headimgurl).openStream()) {
                Bitmap bmp = BitmapFactory.decodeStream(input);
                // Data that is no picture decodes to null; the profile is then shared without one.
                if (bmp == null) return null;
                int oldwidth = bmp.getWidth();
                int oldheight = bmp.getHeight();
                // The larger of the two ratios wins, so the shorter side ends at 200 and the
                // aspect ratio is kept. For 800x400 the ratios are 0.25 and 0.5, so the scale is
                // 0.5 and the result is 400x200.
                float scalewidth = (float) 200 / oldwidth;
                float scaleheight = (float) 200 / oldheight;
                float scale = Math.max(scalewidth, scaleheight);
                // Only shrinks: if either side is 200 or less, the scale is at least 1 and the
                // image is kept as it is. For 150x1000 the ratios are 1.33 and 0.2, so the scale
                // is 1.33 and nothing is resized.
                if (scale < 1) {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale); // 长和宽放大缩小的比例
                    Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, oldwidth, oldheight, matrix,
                            true);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    resizeBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    bytes = baos.toByteArray();
                    // Once encoded, only the bytes are needed, so the resized copy is recycled
                    // here; the source bitmap is recycled after both branches.
                    resizeBmp.recycle();
                } else {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    bytes = baos.toByteArray();
                }
                bmp.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            // The progress dialog is closed before the share screen opens.
            mLoading.dismiss();

            CustomMessageUserProfile message = new CustomMessageUserProfile();
            message.setContentID(String.valueOf(userProfile.id));
            message.setTitle(userProfile.name);
            message.setSubTitle(String.valueOf(userProfile.id));
            shareToChat(shareMethod, message, bytes);
        }
    }

    /**
     * Fetches a static map centred on and marked at the incubator's coordinates, then shares the
     * incubator with that map as the message image.
     */
    private class incubatorLoadImage extends AsyncTask {
        Incubator incubator;
        private MyProgressDialog mLoading;
        byte[] bytes = null;
        int shareMethod;

        public incubatorLoadImage(int shareMethod, Incubator incubator) {
            this.shareMethod = shareMethod;
            this.incubator = incubator;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoading = new MyProgressDialog(mContext, null);
            mLoading.show();
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // 加载孵化器位置的静态地图
            if (incubator != null && incubator.address != null) {
                // Longitude comes first: lon 116.4 and lat 39.9 give center=116.4,39.9, with a
                // marker at the same point.
                String location = incubator.address.lon + "," + incubator.address.lat;
                String mapUrl = Config.STATIC_MAP_URL + "?center="
                        + location
                        + "&width=180&height=108&zoom=12&markers="
                        + location
                        + "&markerStyles=l";
                try (InputStream input = new URL(mapUrl).openStream()) {
                    Bitmap bmp = BitmapFactory.decodeStream(input);
                    // An error body decodes to null; the incubator is then shared without its map.
                    if (bmp == null) return null;
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The map is not rescaled, since the URL already requests 180 by 108; JPEG at
                    // quality 80 keeps the bytes small.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 80, baos);
                    bytes = baos.toByteArray();
                    bmp.recycle();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }


        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            mLoading.dismiss();

            CustomMessageIncubator message = new CustomMessageIncubator();
            message.setContentID(String.valueOf(incubator.id));
            message.setTitle(incubator.name);
            shareToChat(shareMethod, message, bytes);
        }
    }

    /**
     * 以下为调用集成IM
     */
    private void shareToChat(int shareMethod, BaseCustomMessage customMessage, byte[] screenshotBytes) {
        // PERSON maps to chat type 1. GROUP, and any other value that reaches here, maps to 2, but
        // the public methods only call this for PERSON or GROUP.
        int chatType = 0;
        if (shareMethod == ShareMethod.PERSON) {
            chatType = 1;
        } else {
            chatType = 2;
        }
        // The message is sent as its Gson JSON form, so every field set on it, including the
        // content id, is part of the shared payload.
        ShareActivity.openShareActivity(mContext, chatType, new Gson().toJson(customMessage), screenshotBytes, 1);
    }

    //公开分享
    public void sharePublic(int type, int id) {
        new PublicShareDialog(mContext, type, id).show();
    }

    public void sharePublic(int type, int id, String description) {
        ShareService mService = new GetService(mContext).shareService();
        // The share is posted under the logged-in user id from AppData, together with the content
        // type, id and the typed description.
        Call responseCall = mService.share(AppData.getUserID(mContext), type, id, description);
        // CallApiWithLoading runs the call and reports the result to sharePublicCallback.
        CallApiWithLoading call = new CallApiWithLoading<>(responseCall, sharePublicCallback);
        call.enqueue(mContext);
    }

    private Callback<ResponseBody> sharePublicCallback = new Callback<ResponseBody>() {
        @Override
        public void onResponse(Response<ResponseBody> response) {
            // Only status 200 counts as success. Any other code, including other 2xx codes, shows
            // the failure toast.
            if (response.code() == 200) {
                Toast.makeText(mContext, R.string.share_success, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Reached when the call ends without a response, so the user sees the same failure
            // toast as for a bad status.
            Toast.makeText(mContext, R.string.share_fail, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * 提示token过期
     */
    public void showTokenExpiredDialog() {
        // Builds an alert whose button clears the stored user data and opens LoginActivity, which
        // sends the user back to log in.
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setMessage(mContext.getResources().getString(R.string.token_expired));
        // The confirm action uses the negative button slot but carries the sure label.
        dialog.setNegativeButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppData.clearUserData(mContext);
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            }
        });
        dialog.show();
    }
}
