package cn.com.lorvario.startup.mobile.View.News;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.NewsInfo;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.NewsService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * Lists either latest news or activity notices, chosen by the SHOW_TYPE extra (default latest).
 * onCreate sets the title, attaches a NewsListAdapter and requests page 1 from NewsService. A 200
 * reply replaces the adapter's data. Tapping a row opens NewsInfoActivity with that item's id and
 * the same type.
 */
public class NewsListActivity extends MyFragmentActivity {

    public static String SHOW_TYPE = "show_type";
    
    public static int TYPE_LATEST_NEWS = 1;
    public static int TYPE_ACTION_NEWS = 2;
    
    private ListView mListView;
    private NewsListAdapter mAdapter;
    private int mType = TYPE_LATEST_NEWS;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setMainView(R.layout.activity_news_list);
        
        if(getIntent() != null) {
            mType = getIntent().getIntExtra(SHOW_TYPE, TYPE_LATEST_NEWS);
        }
        
        setTitle(mType == TYPE_LATEST_NEWS ? R.string.latest_news : R.string.activities_message);
        
        mListView = (ListView)findViewById(R.id.news_listview);
        mAdapter = new NewsListAdapter(this);
        mListView.setAdapter(mAdapter);
        
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The position indexes the adapter's current list, so the id always comes from the
                // data last given to updateData.
                int newsId = mAdapter.getNewsInfoList().get(position).id;
                Intent intent = new Intent(NewsListActivity.this, NewsInfoActivity.class);
                intent.putExtra(NewsInfoActivity.SHOW_TYPE, mType);
                intent.putExtra(NewsInfoActivity.NEWS_ID, newsId);
                startActivity(intent);
            }
        });
        
        // Only page 1 is requested; nothing here asks for further pages.
        getNewsInfo(1);
    }
    
    private void getNewsInfo(int page) {
        
        NewsService newsService = new GetService(this).newsService();
        Call<List<NewsInfo>> call;
        // The type decides the endpoint: latest news uses latestList and any other value uses
        // activityList.
        if(TYPE_LATEST_NEWS == mType) 
            call = newsService.latestList(page);
        else 
            call = newsService.activityList(page);
        
        new CallApiWithLoading<List<NewsInfo>>(call, new Callback<List<NewsInfo>>() {
            @Override
            public void onResponse(Response<List<NewsInfo>> response) {
                if(response.code() == 200) {
                    List<NewsInfo> list = response.body();
                    mAdapter.updateData(list);
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        }).enqueue(this);
    }
}
