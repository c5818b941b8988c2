/*
 * Application subclass that extends MyApplication. After the parent's onCreate, it registers the
 * WeChat SDK API under Config.WX_APP_ID and initializes the Baidu map SDK. It overrides parent
 * hooks: startMessageActivity turns a numeric type into the matching detail screen, publicShare
 * shares a user profile, and onApiTokenExpired shows the token-expired dialog. logoutApp clears
 * the stored user data and opens the login screen. The WeChat handle is kept in a static field so
 * other classes can use it.
 */
package cn.com.lorvario.startup.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;
import cn.com.lorvario.startup.mobile.View.News.NewsInfoActivity;
import cn.com.lorvario.startup.mobile.View.News.NewsListActivity;
import cn.com.lorvario.startup.mobile.View.Personal.CardActivity;
import cn.com.lorvario.startup.mobile.View.Resources.CooperationContantActivity;
import cn.com.lorvario.startup.mobile.View.Resources.EntrustPostContentActivity;
import cn.com.lorvario.startup.mobile.View.Resources.PointActivity;

import com.baidu.mapapi.SDKInitializer;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class MobilApplication extends MyApplication {

    /**
     * Null until onCreate has run. After that it holds the registered API for the whole process.
     */
    public static IWXAPI api;

    @Override
    public void onCreate() {

        super.onCreate();
        // The true argument makes the SDK check the app signature.
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID, true);
        api.registerApp(Config.WX_APP_ID);

        // Initialized with the application context so the map SDK does not hold an activity.
        SDKInitializer.initialize(getApplicationContext());

    }

    @Override
    public void startMessageActivity(int type, int id, String key) {
        super.startMessageActivity(type, id, key);
        Intent intent = null;
        // Types 1 and 2 open the same news screen with different SHOW_TYPE values. Type 3 passes
        // the String key, and the others pass the int id. Any unlisted type leaves intent null, so
        // nothing starts.
        switch (type) {
            case 1://最新资讯
                intent = new Intent(MobilApplication.this, NewsInfoActivity.class);
                intent.putExtra(NewsInfoActivity.SHOW_TYPE, NewsListActivity.TYPE_LATEST_NEWS);
                intent.putExtra(NewsInfoActivity.NEWS_ID, id);
                break;
            case 2://活动资讯
                intent = new Intent(MobilApplication.this, NewsInfoActivity.class);
                intent.putExtra(NewsInfoActivity.SHOW_TYPE, NewsListActivity.TYPE_ACTION_NEWS);
                intent.putExtra(NewsInfoActivity.NEWS_ID, id);
                break;
            case 3://服务产品
                intent = new Intent(MobilApplication.this, EntrustPostContentActivity.class);
                Bundle pro = new Bundle();
                pro.putString("productId", key);
                intent.putExtras(pro);

                break;
            case 4://悬赏
                intent = new Intent(MobilApplication.this, CooperationContantActivity.class);
                Bundle bounty = new Bundle();
                bounty.putInt("cooperationId", id);
                intent.putExtras(bounty);
                break;
            case 5://用户资料
                intent = new Intent(MobilApplication.this, CardActivity.class);
                intent.putExtra("USER_ID", id);
                break;
            case 6://项目资料
                intent = new Intent(MobilApplication.this, PointActivity.class);
                Bundle incubator = new Bundle();
                incubator.putInt("incubatorId", id);
                intent.putExtras(incubator);
                break;
        }

        if (intent != null) {
            // The start comes from the Application context rather than an Activity, and Android
            // requires FLAG_ACTIVITY_NEW_TASK for that.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    @Override
    public void publicShare(Context context, int type, int id, String key) {
        // Only type 5 is handled. The profile carries just the id, for example user.id = 42, and
        // is shared publicly. Other types do nothing.
        switch (type) {
            case 5:
                CommonHelper helper = new CommonHelper(context);
                UserProfile user = new UserProfile();
                user.id = id;
                helper.userProfileShare(CommonHelper.ShareMethod.PUBLICLY, user);
                break;
        }
    }

    @Override
    public void onApiTokenExpired(Activity activity) {
        // The parent's handling runs first, then the dialog is shown on the given activity.
        super.onApiTokenExpired(activity);
        CommonHelper helper = new CommonHelper(activity);
        helper.showTokenExpiredDialog();
    }

    public void logoutApp(Activity activity) {

        // Stored user data is cleared before the login screen opens, so the login activity starts
        // with no saved user data.
        AppData.clearUserData(activity);

        Intent intent = new Intent(activity, LoginActivity.class);
        activity.startActivity(intent);
    }
}
