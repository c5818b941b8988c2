/*
 * Shows the detail screen for one incubator, chosen by the "incubatorId" extra of the launching
 * intent. onCreate starts the detail request and binds the views. The request's callback stores
 * the result in mIncubator, and setView then fills in the name, the joined address, the HTML
 * introduction, the member count and the image. The stay button sends a stay request for the
 * current user; on a 200 it reloads the detail and refreshes the cached user info. The share
 * button opens a popup above itself with three share choices, each passed to CommonHelper with the
 * loaded incubator.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Incubator;
import cn.com.lorvario.startup.mobile.API.Data.IncubatorAddress;
import cn.com.lorvario.startup.mobile.API.Data.IncubatorContent;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Common.UserInfoManager;

import com.squareup.okhttp.ResponseBody;
import com.squareup.picasso.Picasso;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class PointActivity extends MyFragmentActivity {

    /**
     * This stays null until the detail request succeeds. The share handler reads it.
     */
    private Incubator mIncubator;
    /**
     * The id read from the intent. The detail request, the stay request and the map screen all use
     * it, so they work even before the detail has loaded.
     */
    private int mId;
    /**
     * The activity itself, kept so the anonymous callbacks and listeners can pass it as a context
     * for toasts, dialogs and intents.
     */
    private PointActivity mContext;
    private ImageView mImg, mMap;
    private TextView mName, mAddress, mArea, mCount;
    private WebView mIntro;
    private Button mShare, mStay;

    /**
     * Builds the share action for a chosen method. It is created once in onCreate and used by the
     * popup listener.
     */
    private CommonHelper mCommonHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_point_content);
        this.setTitle(R.string.point_content);

        mContext = this;
        // getExtras() must not be null here. If the bundle exists but has no "incubatorId", getInt
        // returns 0 and that id is requested.
        mId = getIntent().getExtras().getInt("incubatorId");

        mCommonHelper = new CommonHelper(this);

        // The request starts before initView binds the views. setView, run from its callback,
        // writes into the fields that initView assigns.
        initData(String.valueOf(mId));
        initView();
    }

    /**
     * 获取孵化器详情数据
     */
    private void initData(String id) {

        ResourcesService service = new GetService(this).resourcesService();

        Callback<Incubator> callback = new Callback<Incubator>() {
            @Override
            public void onResponse(Response<Incubator> response) {
                // A non-success response or a network failure leaves the screen unfilled and shows
                // a message.
                if (response.isSuccess()) {
                    mIncubator = response.body();
                    setView();
                } else {
                    // The status code is wrapped as an HttpStatusException and passed to the same
                    // dialog used for network failures.
                    new IssueDialog(mContext, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(mContext, "", t);
            }
        };

        Call<Incubator> call = service.incubator(id);
        // The same path runs again after a successful stay, which is how the member count on
        // screen is refreshed.
        CallApiWithLoading<Incubator> callApi = new CallApiWithLoading<>(call, callback);
        callApi.enqueue(this);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mImg = (ImageView) findViewById(R.id.point_content_img);
        mMap = (ImageView) findViewById(R.id.point_content_map);
        mMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PointMapActivity.class);
                Bundle bundle = new Bundle();
                // The id this screen was opened with, so the map opens before the detail has loaded.
                bundle.putInt("incubatorId", mId);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        mName = (TextView) findViewById(R.id.point_content_name);
        mAddress = (TextView) findViewById(R.id.point_content_address);
        mArea = (TextView) findViewById(R.id.point_content_area);
        mIntro = (WebView) findViewById(R.id.point_content_introduction);
        mCount = (TextView) findViewById(R.id.point_content_count);
        mShare = (Button) findViewById(R.id.point_content_share);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap does nothing until the detail has loaded, because the popup hands
                // mIncubator straight to the share helper.
                if (mIncubator != null) {
                    showSharePop(view);
                }
            }
        });
        mStay = (Button) findViewById(R.id.point_content_stay);
        mStay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                liveIncubator();
            }
        });
    }

    /**
     * 入驻孵化器
     */
    private void liveIncubator() {
        ResourcesService service = new GetService(this).resourcesService();

        Callback<ResponseBody> callback = new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response) {
                // Only a plain 200 counts as success. After it, the detail is requested again so
                // the member count reflects the stay, and the cached user info is refreshed. A 429
                // shows a user-not-found dialog; any other error code or failure shows its error.
                if (response.isSuccess() && response.code() == 200) {
                    Toast.makeText(mContext, R.string.stay_success, Toast.LENGTH_SHORT).show();
                    initData(String.valueOf(mId));

                    //更新用户信息
                    UserInfoManager manager = new UserInfoManager(mContext);
                    manager.updateUserInfo(false, null);
                } else if (response.code() == 429) {
                    new IssueDialog(mContext, R.string.user_not_found);
                } else if (!response.isSuccess()) {
                    new IssueDialog(mContext, "", new HttpStatusException(response.code()));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                new IssueDialog(mContext, "", t);
            }
        };

        // The request pairs the id from the intent with the user id stored in AppData; it does not
        // depend on the loaded detail.
        Call<ResponseBody> call = service.liveIncubator(mId, AppData.getUserID(mContext));
        CallApiWithLoading<ResponseBody> liveIncubatorCall = new CallApiWithLoading<>(call, callback);
        liveIncubatorCall.enqueue(this);
    }

    /**
     * 设置数据
     */
    private void setView() {
        // Only the detail callback calls this, after it has assigned mIncubator.
        mName.setText(mIncubator.name);
        IncubatorAddress address = mIncubator.address;
        // Parts are joined with no separator in the order province, city, county, street. Null or
        // empty parts are skipped, so province "A", city "B" and street "C" give "ABC".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(address.province)) {
            sb.append(address.province);
        }
        if (!TextUtils.isEmpty(address.city)) {
            sb.append(address.city);
        }
        if (!TextUtils.isEmpty(address.county)) {
            sb.append(address.county);
        }
        if (!TextUtils.isEmpty(address.street)) {
            sb.append(address.street);
        }
        mAddress.setText(sb.toString());
        IncubatorContent content = mIncubator.content;
        //设置孵化器简介
        mIntro.loadDataWithBaseURL(null, content.description, "text/html", "UTF-8", null);
        //设置入驻项目数
        mCount.setText(String.valueOf(mIncubator.memberCount));
        //设置图片,如果没有图片就隐藏
        if (TextUtils.isEmpty(content.imageUrl)) {
            // Once hidden, the image stays hidden, even if a reload after a stay brings an image
            // URL.
            mImg.setVisibility(View.GONE);
        } else {
            Picasso.with(getApplicationContext()).load(mIncubator.content.imageUrl).into(mImg);
        }
    }

    /**
     * 分享弹出窗
     */
    private void showSharePop(View parent) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.popup_entrust_share, null);

        // 弹出的高度为3个tv
        TextView tv = (TextView) popView.findViewById(R.id.public_share);
        // The offset is three times the share TextView's layout height plus the popup's top
        // padding. For example, a height of 40 and padding of 10 give 3 × 40 + 10 = 130 pixels.
        int layoutHeight = tv.getLayoutParams().height * 3 + popView.getPaddingTop();

        final PopupWindow popupWindow = new PopupWindow(popView);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // Setting a background drawable together with focusable lets a touch outside the popup, or
        // the back key, close it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        // The popup is placed at the button's screen x, lifted by layoutHeight, so it opens above
        // the share button and not over it.
        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] - layoutHeight);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // PUBLICLY is the fallback for any id not matched below; each of the three
                // registered views maps to its own method.
                int method = CommonHelper.ShareMethod.PUBLICLY;
                switch (view.getId()) {
                    case R.id.public_share:
                        method = CommonHelper.ShareMethod.PUBLICLY;
                        break;
                    case R.id.person_share:
                        method = CommonHelper.ShareMethod.PERSON;
                        break;
                    case R.id.group_share:
                        method = CommonHelper.ShareMethod.GROUP;
                        break;
                }
                mCommonHelper.incubatorShare(method, mIncubator);
                // The popup closes after the share helper has been called, so each popup gives one
                // share.
                popupWindow.dismiss();
            }
        };

        tv.setOnClickListener(listener);
        View tv2 = popView.findViewById(R.id.person_share);
        tv2.setOnClickListener(listener);
        View tv3 = popView.findViewById(R.id.group_share);
        tv3.setOnClickListener(listener);
    }

}
