/*
 * Shows a swipeable series of three full-page images. Each page is a NavigationFragment built from
 * one drawable.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.ViewPagerAdapter;

public class NavigationActivity extends FragmentActivity {

    private ViewPagerAdapter mAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_navigation);
        
        mViewPager = (ViewPager)findViewById(R.id.nav_viewpager);
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        NavigationFragment fragment1 = NavigationFragment.newInstance(R.drawable.nav_1);
        NavigationFragment fragment2 = NavigationFragment.newInstance(R.drawable.nav_2);
        NavigationFragment fragment3 = NavigationFragment.newInstance(R.drawable.nav_3);

        // Titles are empty because the pages are only swiped through and no title is shown; the
        // order added is the swipe order.
        mAdapter.addFragment(fragment1, "");
        mAdapter.addFragment(fragment2, "");
        mAdapter.addFragment(fragment3, "");
        
        mViewPager.setAdapter(mAdapter);
    }
}
