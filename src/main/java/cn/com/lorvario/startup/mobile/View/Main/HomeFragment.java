/*
 * Builds the home tab: a banner pager with a row of dot indicators, plus two entries that open the
 * news list in latest or activity mode. When the view is created, it fetches banners from the news
 * service and caches the list in a field. If the view is recreated while that cache is filled, the
 * pager is rebuilt from it without a new request. setBanner turns each banner into a page and a
 * dot, and the page-change listener moves the orange dot to the selected page.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.lorvario.startup.mobile.API.Data.BannersInfo;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.NewsService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.CommonHelper;
import cn.com.lorvario.startup.mobile.View.Common.ViewPagerAdapter;
import cn.com.lorvario.startup.mobile.View.News.NewsListActivity;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class HomeFragment extends Fragment implements View.OnClickListener {
	private static final String TAG = "HomeFragment";
	private Context mContext;
	private ViewPager mViewPager;
	private ViewPagerAdapter mAdapter;
	private View mBannerNullView;
	private List<BannersInfo> mBannersInfos;
	private LinearLayout mDotArea;
	/**
	 * Left padding in pixels placed before each dot except the first.
	 */
	private int mDotGap;
	private ImageView[] mDots;
	/**
	 * mOnSelectBanner is the selected page index, kept in the fragment so a rebuilt view reopens
	 * at that banner. The other two values are the drawables for unselected and selected dots.
	 */
	private int mOnSelectBanner = 0,mWhiteDot = R.drawable.icon_ctn_page_white, mOrangeDot = R.drawable.icon_ctn_page_orange;
	public HomeFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mContext = getContext();
		// getDimension returns pixels as a float, and the cast drops the fraction.
		mDotGap = (int) getResources().getDimension(R.dimen.banner_dot_gap);
		view.findViewById(R.id.home_latest_news).setOnClickListener(this);
		view.findViewById(R.id.home_activities_message).setOnClickListener(this);
		mBannerNullView=view.findViewById(R.id.banner_null_iv);
		mDotArea = (LinearLayout) view.findViewById(R.id.banner_dot_area);
		mViewPager=(ViewPager) view.findViewById(R.id.home_viewpager);
		// A new adapter is made for every created view, so pages added by setBanner do not carry
		// over from an earlier view.
		mAdapter=new ViewPagerAdapter(getChildFragmentManager());
		// The request is skipped when banners from an earlier view are still cached.
		if(mBannersInfos==null){
		NewsService newsService = new GetService(getActivity()).newsService();
		Callback<List<BannersInfo>> bannersCallBack = new Callback<List<BannersInfo>>() {
			@Override
			public void onResponse(Response<List<BannersInfo>> response) {
				if (response.isSuccess()) {
					// Only the first reply fills the cache. A later reply is ignored, so banners
					// are not added twice.
					if(mBannersInfos==null){
						mBannersInfos=response.body();
						if(mBannersInfos!=null){
							setBanner();
						}
					}

				} else {
					// A 401 reply shows the token-expired dialog, and other error codes do
					// nothing.
					if(response.code()==401){
						new CommonHelper(mContext).showTokenExpiredDialog();
					}
				}
			}
			@Override
			public void onFailure(Throwable t) {
			}
		};
		Call<List<BannersInfo>> call = newsService.banners();
		call.enqueue(bannersCallBack);
		}else{
			setBanner();
		}
	}
	public void setBanner(){
		// A missing or empty list leaves the placeholder image showing and the pager without an
		// adapter.
		if(mBannersInfos==null || mBannersInfos.size()==0){
			return;
		}
		// For example, three banners give three pages and three dots. Dots 1 and 2 get mDotGap
		// left padding and dot 0 gets none, so gaps appear only between dots.
		mDots = new ImageView[mBannersInfos.size()];
		for (int i = 0; i < mBannersInfos.size(); i++) {
			BannersInfo bannersInfo=mBannersInfos.get(i);
			BannerFragment bannerFragment=BannerFragment.newInstance(bannersInfo.htmlLink,null,bannersInfo.imageUrl);
			mAdapter.addFragment(bannerFragment, "");
			mDots[i] = new ImageView(mContext);
			mDots[i].setImageResource(mWhiteDot);
			if(i!=0)
			mDots[i].setPadding(mDotGap, 0, 0, 0);
			mDotArea.addView(mDots[i]);
		}
		mBannerNullView.setVisibility(View.INVISIBLE);
		mViewPager.setAdapter(mAdapter);
		mViewPager.addOnPageChangeListener(mPageChangeListener);
		// Restores the last selected index, which must be below the list size for the dot lookup
		// that follows.
		mViewPager.setCurrentItem(mOnSelectBanner);
		mDots[mOnSelectBanner].setImageResource(mOrangeDot);
	}
	
	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// The old dot turns white before the index changes, then the new one turns orange. For
			// example, moving from page 0 to page 2 whitens dot 0 and colours dot 2.
			mDots[mOnSelectBanner].setImageResource(mWhiteDot);
			mOnSelectBanner =  position;
			mDots[mOnSelectBanner].setImageResource(mOrangeDot);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.home_latest_news:
				Intent latestIntent = new Intent(getActivity(),NewsListActivity.class);
				// Both entries open the same activity, and only the SHOW_TYPE extra picks which
				// list it shows.
				latestIntent.putExtra(NewsListActivity.SHOW_TYPE, NewsListActivity.TYPE_LATEST_NEWS);
				startActivity(latestIntent);
				break;
			case R.id.home_activities_message:
				Intent activitiesIntent = new Intent(getActivity(),NewsListActivity.class);
				activitiesIntent.putExtra(NewsListActivity.SHOW_TYPE, NewsListActivity.TYPE_ACTION_NEWS);
				startActivity(activitiesIntent);
				break;

		}
	}
}
