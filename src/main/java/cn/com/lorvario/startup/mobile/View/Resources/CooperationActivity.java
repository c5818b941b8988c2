/*
 * Hosts three swipeable pages under a tab strip with one underline per tab. Page 0 is the public
 * cooperation list with a filter action in the title bar, page 1 the user's own list, and page 2 a
 * fragment without arguments. Page 2 is never left on screen: selecting it opens the proposal
 * screen and jumps back to page 1. The proposal screen opens only when a stored user profile has
 * an incubator; otherwise a dialog is shown.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Common.ViewPagerAdapter;

public class CooperationActivity extends MyFragmentActivity implements
		View.OnClickListener {

	private ViewPager mViewPager;

	private ViewPagerAdapter mAdapter;

	private View mAllLine;

	private View mReleaseLine;

	private View mFilterLine;

	private CooperationActivity mContext;

	private boolean isOpenFilter = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMainView(R.layout.activity_cooperation);
		setTitle(R.string.i_went_cooperation);

		mContext = this;

		initView();
	}

	private void initView() {
		LinearLayout all = (LinearLayout) findViewById(R.id.cooperation_all);
		all.setOnClickListener(this);

		LinearLayout release = (LinearLayout) findViewById(R.id.cooperation_release);
		release.setOnClickListener(this);

		LinearLayout filter = (LinearLayout) findViewById(R.id.cooperation_filter);
		filter.setOnClickListener(this);

		mAllLine = findViewById(R.id.cooperation_all_line);
		mReleaseLine = findViewById(R.id.cooperation_release_line);
		mFilterLine = findViewById(R.id.cooperation_filter_line);

		mViewPager = (ViewPager) findViewById(R.id.cooperation_viewpager);

		initFragment();
		mViewPager.addOnPageChangeListener(mPageChangeListener);

		mViewPager.setCurrentItem(0);

		mAllLine.setVisibility(View.VISIBLE);
		mReleaseLine.setVisibility(View.INVISIBLE);
		mFilterLine.setVisibility(View.INVISIBLE);

		// The title bar's right side shows a filter text instead of an image, and starts visible
		// because page 0 is shown first.
		setRightTextVisibility(View.VISIBLE);
		setRightImageVisibility(View.INVISIBLE);
		setRightText(R.string.filter);
		getRightText().setPadding(30, 20, 0, 20);

		setOnRightTextClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Started without asking for a result; the page-0 fragment gets the chosen tags
				// through the listener it registered on FilterActivity.
				Intent i = new Intent(mContext, FilterActivity.class);
				startActivity(i);
			}
		});
	}

	private void showNoIncubatorDialog() {
		// Shown when no incubator is on the profile; its one button just closes it.
		new AlertDialog.Builder(mContext).setMessage("尚未入住創谷")
				.setNegativeButton("確認", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}

	private void initFragment() {
		mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

		// The pages must stay in this order, because onClick and onPageSelected refer to them by
		// index 0, 1 and 2.
		AllCooperationFragment tabView = new AllCooperationFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("myCooperation", false);
		tabView.setArguments(bundle);

		mAdapter.addFragment(tabView, getString(R.string.i_went_cooperation));
		// Own-list page: loaded on creation and loaded again when the proposal screen finishes.
		AllCooperationFragment myTabView = new AllCooperationFragment();
		Bundle myBundle = new Bundle();
		myBundle.putBoolean("myCooperation", true);
		myTabView.setArguments(myBundle);
		mAdapter.addFragment(myTabView, getString(R.string.i_went_cooperation));

		// Without arguments this fragment shows an empty list; selecting it is what triggers the
		// proposal screen.
		mAdapter.addFragment(new AllCooperationFragment(),
				getString(R.string.i_went_cooperation));

		mViewPager.setAdapter(mAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cooperation_all:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.cooperation_release:
			mViewPager.setCurrentItem(1);
			break;
		// The third tab does not show page 2; it moves to page 1 and opens the proposal screen
		// directly.
		case R.id.cooperation_filter:
			mViewPager.setCurrentItem(1);
			showProposedCooperation();
			break;
		default:
			break;
		}
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				isOpenFilter = true;
				mAllLine.setVisibility(View.VISIBLE);
				mReleaseLine.setVisibility(View.INVISIBLE);
				mFilterLine.setVisibility(View.INVISIBLE);

				setRightTextVisibility(View.VISIBLE);
				break;
			case 1:
				isOpenFilter = true;
				mAllLine.setVisibility(View.INVISIBLE);
				mReleaseLine.setVisibility(View.VISIBLE);
				mFilterLine.setVisibility(View.INVISIBLE);

				// The filter action applies only to the public list on page 0, so it is hidden
				// here.
				setRightTextVisibility(View.INVISIBLE);
				break;
			case 2:
				// the third page only opens the proposal screen and returns to page 1
				showProposedCooperation();
				// Moving to page 1 calls onPageSelected again with position 1, which sets the
				// underlines and hides the filter text.
				mViewPager.setCurrentItem(1);
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};
	
	private void showProposedCooperation() {
		UserProfile userProfile = AppData.getUserProfile(mContext);
		// Both the profile and its incubator must be present before a proposal can be made.
		if (userProfile != null && userProfile.incubator != null) {
			Intent i = new Intent(mContext, ProposedCooperationActivity.class);
			startActivity(i);
		} else {
			showNoIncubatorDialog();
		}
	}
}
