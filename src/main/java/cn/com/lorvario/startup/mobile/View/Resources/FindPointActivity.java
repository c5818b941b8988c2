/*
 * Hosts two pages, a map search and a point list, in a ViewPager under two tab headers. Tapping a
 * header moves the pager, and the page-change listener shows only the selected page's underline.
 * This keeps the headers, pager and underlines in step whether the user taps or swipes. The list
 * page is shown first.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Common.ViewPagerAdapter;

public class FindPointActivity extends MyFragmentActivity {

    private LinearLayout mMapSearch;
    private LinearLayout mPointList;
    private View mMapSearchLine;
    private View mPointListLine;
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setMainView(R.layout.activity_find_point);
        setTitle(R.string.find_point);

        initView();
    }

    private void initView() {
        mMapSearch = (LinearLayout) findViewById(R.id.find_point_map_search);
        mMapSearch.setOnClickListener(clickListener);
        mPointList = (LinearLayout) findViewById(R.id.find_point_point_list);
        mPointList.setOnClickListener(clickListener);
        mMapSearchLine = findViewById(R.id.find_point_map_search_line);
        mPointListLine = findViewById(R.id.find_point_point_list_line);

        mViewPager = (ViewPager) findViewById(R.id.find_point_viewpager);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addition fixes the indexes used below: 0 is the map search and 1 is the
        // point list.
        mAdapter.addFragment(new MapSearchFragment(), getString(R.string.find_point));
        mAdapter.addFragment(new PointListFragment(), getString(R.string.find_point));
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // The listener is added first so the move from page 0 to page 1 here fires onPageSelected
        // and shows the list underline.
        mViewPager.setCurrentItem(1);
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ids other than the two headers are ignored.
            switch (v.getId()) {
                case R.id.find_point_map_search:
                    mViewPager.setCurrentItem(0);
                    break;
                case R.id.find_point_point_list:
                    mViewPager.setCurrentItem(1);
                    break;
            }
        }
    };

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    // INVISIBLE rather than GONE keeps the hidden underline's space in the layout.
                    mMapSearchLine.setVisibility(View.VISIBLE);
                    mPointListLine.setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    mMapSearchLine.setVisibility(View.INVISIBLE);
                    mPointListLine.setVisibility(View.VISIBLE);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
}
