/*
 * Shows one news item, either latest news or an activity notice, chosen by the SHOW_TYPE and
 * NEWS_ID extras. onCreate checks the extras, then requests the item from NewsService. A 200 reply
 * stores it in mNewsInfo, loads its image and fills the title, date and HTML body in setView. The
 * share button in the top bar opens a popup with three share choices, and the show type decides
 * which CommonHelper share method is used. Sharing reads mNewsInfo, so it depends on the fetch
 * having finished.
 */
package cn.com.lorvario.startup.mobile.View.News;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.NewsInfo;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.NewsService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Date;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class NewsInfoActivity extends MyFragmentActivity {

    public static String SHOW_TYPE = "show_type";
    public static String NEWS_ID = "news_id";
    
    /**
     * These values match NewsListActivity's type constants, so the list screen can pass its own
     * type straight through.
     */
    public static int TYPE_LATEST_NEWS = 1;
    public static int TYPE_ACTION_NEWS = 2;
    
    private TextView mTitle;
    private TextView mDate;
    private WebView mDescription;
    
    private int mType = TYPE_LATEST_NEWS;
    private int mID = 0;
    private NewsInfo mNewsInfo;
    
    /**
     * Formats dates as, for example, "2016 / 03 / 01" for 1 March 2016.
     */
    private SimpleDateFormat mFormt = new SimpleDateFormat("yyyy / MM / dd");
    private CommonHelper mCommonHelper;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_news_info);
        
        if(getIntent() != null) {
            // -1 marks a missing extra; if either the type or the id is missing the activity
            // finishes without any network call.
            mType = getIntent().getIntExtra(SHOW_TYPE, -1);
            mID = getIntent().getIntExtra(NEWS_ID, -1);
            
            if(mType != -1 && mID != -1) {
                // Any type other than TYPE_LATEST_NEWS gets the activities title.
                setTitle(mType == TYPE_LATEST_NEWS ? R.string.latest_news : R.string.activities_message);
                
                getNewsInfo();
            } else {
                finish();
            }
        }
        
        mCommonHelper = new CommonHelper(this);
        mDate = (TextView)findViewById(R.id.news_info_date);
        mTitle = (TextView)findViewById(R.id.news_info_title);
        mDescription = (WebView)findViewById(R.id.news_info_description);
        
        setRightImageRes(R.drawable.icon_nav_share);
        setRightImageVisibility(View.VISIBLE);
        setOnRightImageClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {

                showPopup(v);
            }
        });
        
        getRightImage().setPadding(20, 20, 20, 20);
    }
    
    private void getNewsInfo() {
        
        NewsService newsService = new GetService(this).newsService();
        Call<NewsInfo> call = newsService.info(mID);
        new CallApiWithLoading<NewsInfo>(call, new Callback<NewsInfo>() {
            @Override
            public void onResponse(Response<NewsInfo> response) {

                // Only a 200 reply fills the screen; other codes and failures leave the views
                // empty and mNewsInfo null.
                if(response.code() == 200) {
                    
                    mNewsInfo = response.body();
                    
                    if(!TextUtils.isEmpty(mNewsInfo.imageUrl))  {
                        
                        // The placeholder is hidden only when an image URL exists; otherwise it
                        // stays visible in the image's place.
                        findViewById(R.id.news_info_image_null_iv).setVisibility(View.INVISIBLE);
                        ImageView image = (ImageView)findViewById(R.id.news_info_image);
                        Picasso.with(getApplicationContext()).load(mNewsInfo.imageUrl).into(image);
                    }
                    
                    setView();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        }).enqueue(this);
        
    }
    
    private void setView() {
        
        // startDate is used as milliseconds since the epoch and placed into the news_release
        // format string.
        Date date = new Date(mNewsInfo.startDate);
        mDate.setText(String.format(getString(R.string.news_release), mFormt.format(date)));
        mTitle.setText(mNewsInfo.name);
        // The body is server-supplied HTML, loaded with no base URL; a null description leaves the
        // WebView empty.
        if(mNewsInfo.description != null)
            mDescription.loadDataWithBaseURL(null, mNewsInfo.description, "text/html", "UTF-8", null);
    }
    
    public void showPopup(View anchorView) {
        
        View popupView = getLayoutInflater().inflate(R.layout.popup_newsinfo_share, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A focusable popup with a background drawable is dismissed by touches outside it or by
        // the back key.
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        // Places the popup one anchor-width left of the anchor and 20 px above its bottom edge;
        // e.g. an 80x80 anchor at (1000, 50) puts it at (920, 110).
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - anchorView.getWidth(), location[1] + anchorView.getHeight() - 20);
        
        View.OnClickListener onClick = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // PUBLICLY is the default for any view not matched in the switch; the three ids
                // below are the only ones given this listener.
                int shareMethod = CommonHelper.ShareMethod.PUBLICLY;
                switch(v.getId()) {
                    case R.id.pop_news_pub_share:
                        shareMethod = CommonHelper.ShareMethod.PUBLICLY;
                        break;
                    case R.id.pop_news_share_person:
                        shareMethod = CommonHelper.ShareMethod.PERSON;
                        break;
                    case R.id.pop_news_share_group:
                        shareMethod = CommonHelper.ShareMethod.GROUP;
                        break;
                }
                
                // Latest-news items use lastestNewsShare; every other type uses activityNewsShare.
                if(mType == TYPE_LATEST_NEWS) 
                    mCommonHelper.lastestNewsShare(shareMethod, mNewsInfo);
                else
                    mCommonHelper.activityNewsShare(shareMethod, mNewsInfo);
                
                popupWindow.dismiss();
            }
        };
        
        popupView.findViewById(R.id.pop_news_pub_share).setOnClickListener(onClick);
        popupView.findViewById(R.id.pop_news_share_person).setOnClickListener(onClick);
        popupView.findViewById(R.id.pop_news_share_group).setOnClickListener(onClick);
    }
}
