/*
 * Builds the screen for posting an entrustment, with one pager tab per product category and a cart
 * badge in the header. onCreate sets up the header and service, then requests the category list;
 * when that response succeeds, initTab creates a fragment for each of the first three categories,
 * fills the adapter and attaches it to the pager. Tapping a tab header moves the pager, and
 * selecting a page shows that tab's underline. Every onResume re-requests the cart count for the
 * badge. initTab relies on the adapter and tab views that initView creates, so the category
 * response has to be handled after initView has run.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.Count;
import cn.com.lorvario.startup.mobile.API.Data.ProductCategory;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.ResourcesService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Common.ViewPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

/**
 * 发布委托
 */
public class PostEntrustActivity extends MyFragmentActivity implements View.OnClickListener{

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private TextView mTabText1, mTabText2, mTabText3;
    private View mHumanLine, mInvestmentLine, mLegalLine;
    /**
     * Overwritten with the pager's measured height on every global layout pass.
     */
    private int mViewPagerHeight;

    private ResourcesService mResourcesService;
    /**
     * Starts empty so the size checks in initTab are valid; a successful response replaces the
     * whole list.
     */
    private List<ProductCategory> mCategoryList = new ArrayList<>();

    /**
     * Holds the activity so the anonymous listeners can build Intents from it.
     */
    private PostEntrustActivity mContext;
    /**
     * Last cart count received; zero hides the badge rather than showing "0".
     */
    private int carCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The service is created before initData runs because initData and getShoppingCarCount
        // both call it.
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_post_entrust);
        setTitle(R.string.entrust_post);
        setRightImageVisibility(View.VISIBLE);
        setRightImageRes(R.drawable.icon_nav_chart);
        setRightTextBackgrointRes(R.drawable.shape_car_count);

        int padding = getResources().getDimensionPixelOffset(R.dimen.common_activity_right_icon_margin_r);
        // Pads the right header area on the left, top and bottom but not the right.
        getRightArea().setPadding(padding, padding, 0, padding);

        mResourcesService = new GetService(this).resourcesService();
        mContext = this;

        initData();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the foreground, including after the cart screen opened by
        // clickRight, so the badge follows changes made there.
        getShoppingCarCount();
    }

    /**
     * Failures and non-success responses are ignored, so no tabs are built and the pager never
     * gets an adapter.
     */
    private void initData() {

        Callback<List<ProductCategory>> callback = new Callback<List<ProductCategory>>() {
            @Override
            public void onResponse(Response<List<ProductCategory>> response) {

                if (response.isSuccess()) {
                    mCategoryList = response.body();
                    initTab();
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };

        Call<List<ProductCategory>> call = mResourcesService.categorys();

        CallApiWithLoading<List<ProductCategory>> callApi = new CallApiWithLoading<>(call, callback);
        callApi.enqueue(this);
    }

    /**
     * A count of 3, for example, shows a visible badge reading "3" in the accent colour, while a
     * count of 0 hides it with GONE.
     */
    private void getShoppingCarCount() {

        Callback<Count> callback = new Callback<Count>() {
            @Override
            public void onResponse(Response<Count> response) {

                if (response.isSuccess()) {
                    carCount = response.body().count;

                    if(carCount == 0) {
                        setRightTextVisibility(View.GONE);
                    } else {
                        setRightTextVisibility(View.VISIBLE);
                        setRightText(String.valueOf(carCount));
                        setRightTextColor(Color.parseColor("#ff671b"));
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        };

        Call<Count> call = mResourcesService.shoppingCarCount(AppData.getUserID(this));

        CallApiWithLoading<Count> callApi = new CallApiWithLoading<>(call, callback);
        callApi.enqueue(this);
    }

    /**
     * Wires the three tab headers to onClick and creates the adapter, which stays empty until
     * initTab fills it.
     */
    private void initView() {

        LinearLayout human = (LinearLayout) findViewById(R.id.post_entrust_human);
        human.setOnClickListener(this);
        LinearLayout investment = (LinearLayout) findViewById(R.id.post_entrust_investment);
        investment.setOnClickListener(this);
        LinearLayout legal = (LinearLayout) findViewById(R.id.post_entrust_legal);
        legal.setOnClickListener(this);
        mHumanLine = findViewById(R.id.post_entrust_human_line);
        mInvestmentLine = findViewById(R.id.post_entrust_investment_line);
        mLegalLine = findViewById(R.id.post_entrust_legal_line);
        mTabText1 = (TextView) findViewById(R.id.post_entrust_text1);
        mTabText2 = (TextView) findViewById(R.id.post_entrust_text2);
        mTabText3 = (TextView) findViewById(R.id.post_entrust_text3);
        mViewPager = (ViewPager) findViewById(R.id.post_entrust_viewpager);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        ViewTreeObserver vto = mViewPager.getViewTreeObserver();
        // The listener is never removed, so the stored height is updated on every later layout,
        // not just the first.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mViewPagerHeight = mViewPager.getMeasuredHeight();
            }
        });

        // Both the right area and its image open the cart, so a tap anywhere in that corner works.
        setOnRightAreaClickListerner(clickRight);
        setOnRightImageClickListener(clickRight);
    }

    private View.OnClickListener clickRight = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //购物车
            Intent intent = new Intent(mContext, EntrustInventoryActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Tabs are filled in order by list position. With two categories, only two fragments are added
     * and the third header keeps its layout text. Categories past the third get no tab. With none,
     * the pager is still attached with an empty adapter.
     */
    private void initTab() {

        if (mCategoryList.size() >= 1) {
            initTabView();
        }

        if (mCategoryList.size() >= 2) {
            initTab2View();
        }

        if (mCategoryList.size() >= 3) {
            initTab3View();
        }

        initViewPager();
    }

    private void initTabView() {

        // The header text, not the adapter title, shows the category name; all three fragments are
        // added with the same title string.
        mTabText1.setText(mCategoryList.get(0).name);
        HumanServicesFragment TabView = new HumanServicesFragment();
        Bundle bundle = new Bundle();
        // The fragment gets its category id under "categoryId".
        bundle.putString("categoryId", mCategoryList.get(0).categoryid);
        TabView.setArguments(bundle);
        TabView.setOnEntrustClickListener(new HumanServicesFragment.OnEntrustClickListener() {
            @Override
            public void OnEntrustClick(String id) {
                // A tap on an item opens EntrustPostContentActivity with the item's id under
                // "productId".
                Intent intent = new Intent(mContext, EntrustPostContentActivity.class);
                Bundle b = new Bundle();
                b.putString("productId", id);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        mAdapter.addFragment(TabView, getString(R.string.entrust_post));
    }

    private void initTab2View() {

        // Same steps as the first tab, using the second category.
        mTabText2.setText(mCategoryList.get(1).name);
        HumanServicesFragment TabView2 = new HumanServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", mCategoryList.get(1).categoryid);
        TabView2.setArguments(bundle);
        TabView2.setOnEntrustClickListener(new HumanServicesFragment.OnEntrustClickListener() {
            @Override
            public void OnEntrustClick(String id) {
                Intent intent = new Intent(mContext, EntrustPostContentActivity.class);
                Bundle b = new Bundle();
                b.putString("productId", id);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        mAdapter.addFragment(TabView2, getString(R.string.entrust_post));
    }

    private void initTab3View() {

        // Same steps as the first tab, using the third category.
        mTabText3.setText(mCategoryList.get(2).name);
        HumanServicesFragment TabView3 = new HumanServicesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("categoryId", mCategoryList.get(2).categoryid);
        TabView3.setArguments(bundle);
        TabView3.setOnEntrustClickListener(new HumanServicesFragment.OnEntrustClickListener() {
            @Override
            public void OnEntrustClick(String id) {
                Intent intent = new Intent(mContext, EntrustPostContentActivity.class);
                Bundle b = new Bundle();
                b.putString("productId", id);
                intent.putExtras(b);
                startActivity(intent);
            }
        });
        mAdapter.addFragment(TabView3, getString(R.string.entrust_post));
    }

    /**
     * Attaches the filled adapter and starts on the first page.
     */
    private void initViewPager() {
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(0);
        // The first underline is set directly because selecting the page the pager already shows
        // does not call onPageSelected.
        mHumanLine.setVisibility(View.VISIBLE);
        mInvestmentLine.setVisibility(View.INVISIBLE);
        mLegalLine.setVisibility(View.INVISIBLE);

    }

    /**
     * Header index maps straight to page index. ViewPager clamps an index past the last page to
     * the last page, and ignores the call while it has no adapter or no pages.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.post_entrust_human:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.post_entrust_investment:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.post_entrust_legal:
                mViewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Only page selection is handled; scroll progress and state changes are ignored.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The selected tab's underline is VISIBLE and the others are INVISIBLE, not GONE, so
            // each one keeps its space and the header does not shift.
            switch (position) {
                case 0:
                    mHumanLine.setVisibility(View.VISIBLE);
                    mInvestmentLine.setVisibility(View.INVISIBLE);
                    mLegalLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    mHumanLine.setVisibility(View.INVISIBLE);
                    mInvestmentLine.setVisibility(View.VISIBLE);
                    mLegalLine.setVisibility(View.INVISIBLE);
                    break;
                case 2:
                    mHumanLine.setVisibility(View.INVISIBLE);
                    mInvestmentLine.setVisibility(View.INVISIBLE);
                    mLegalLine.setVisibility(View.VISIBLE);
                    break;
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
