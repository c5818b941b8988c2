/*
 * Builds the app's main screen: a four-page ViewPager (home, resources, communication, personal)
 * with a custom tab bar, plus a daily check-in prompt and an unread-message badge. Swiping a page
 * or tapping a tab both end in onPageSelected, which updates the title, the check-in button and
 * the tab highlight through onTabClick. onCreate first decides whether today's first visit should
 * auto-open the check-in dialog. It then asks the server whether the user has checked in, and only
 * a "not checked in" reply shows the button or opens the dialog. The unread badge is refreshed
 * after the messaging login succeeds and on every onResume.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.UsersService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Common.ViewPagerAdapter;

import com.squareup.okhttp.ResponseBody;

import java.util.ArrayList;
import java.util.Calendar;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class MainActivity extends MyFragmentActivity {

    /**
     * Set to the running instance in onCreate and cleared in onDestroy, so code holding this
     * reference sees null once the screen is destroyed.
     */
    public static Activity activity;

    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;
    private TextView mTvUnRead;
    private ArrayList<TabItem> tabItems = new ArrayList<TabItem>();

    // 在onCreate中判断是否显示Check In窗口 如果返回到首页不需要再显示
    private boolean mOnCreateShowCheckin = false;
    /**
     * Starts as true so the check-in button stays hidden until getIsCheckIn hears from the server
     * that the user has not checked in; the dialog callback sets it back to true.
     */
    private boolean mIsCheckIn = true;
    /**
     * Fires for both swipes and tab taps, since TabItem clicks call setCurrentItem; the check-in
     * button appears only on page 0 and only while mIsCheckIn is false.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            setTitle(mAdapter.getPageTitle(position));
            if (position == 0 && !mIsCheckIn) {
                setRightImageVisibility(View.VISIBLE);
            } else {
                setRightImageVisibility(View.INVISIBLE);
            }

            onTabClick(position);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity = this;
        setMainView(R.layout.activity_main);

        // 判断自动弹出Check In窗口
        long checkInTime = AppData.getCheckInTime(this);
        Calendar now = Calendar.getInstance();
        Calendar check = Calendar.getInstance();
        check.setTimeInMillis(checkInTime);

        // Same era, year and day-of-year means the stored time falls on today's local date; e.g.
        // stored 23:50 yesterday and now 00:10 gives different DAY_OF_YEAR values, so the dialog
        // is armed again.
        if (now.get(Calendar.ERA) == check.get(Calendar.ERA)
                && now.get(Calendar.YEAR) == check.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == check.get(Calendar.DAY_OF_YEAR)) {

            // 检查签到时间 如果签到时间是当天就不进行跳转
            mOnCreateShowCheckin = false;
        } else {

            // 当天第一次访问首页弹出Check In窗口
            mOnCreateShowCheckin = true;
            // The time is recorded as soon as the prompt is armed, so re-creating the activity
            // later the same day takes the first branch and does not prompt again.
            AppData.setCheckInTime(this);
        }

        // initView must run before getIsCheckIn, because the response handler changes the right
        // image and may open the dialog.
        initView();
        getIsCheckIn();

        setBackVisibility(View.INVISIBLE);
        setOnRightImageClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

               showCheckIn();
            }
        });

        // The unread badge depends on the messaging login, so it is first refreshed only in
        // OnSuccess; a failed login leaves it as onResume set it.
        SDKHelper sdkHelper = new SDKHelper();
        sdkHelper.init(this);
        sdkHelper.LoginToIMServer("" + AppData.getUserID(this), AppData.getUserSign(this),
                new OnFinishCallback() {

                    @Override
                    public void OnSuccess() {

                        checkMessageUnReadCount();
                    }

                    @Override
                    public void OnFail() {
                    }
                }, MainActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // mTvUnRead is assigned in initView during onCreate, which always runs before onResume.
        checkMessageUnReadCount();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activity = null;
    }

    private void initView() {

        mViewPager = (ViewPager) findViewById(R.id.main_viewpager);

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        mAdapter.addFragment(new HomeFragment(), getString(R.string.home_page));
        mAdapter.addFragment(new ResourcesFragment(), getString(R.string.resources_page));
        mAdapter.addFragment(new CommunicationFragment(), getString(R.string.comm_page));
        mAdapter.addFragment(new PersonalFragment(), getString(R.string.personal_page));

        // Title and tab highlight for page 0 are set directly below, so the starting state does
        // not depend on a page-change callback.
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(0);
        setTitle(R.string.home_page);

        setRightImageRes(R.drawable.icon_nav_punchin);

        // Each TabItem's index must match the order in which fragments were added to mAdapter
        // above, since a tap moves the pager to that index.
        tabItems.add(new TabItem(0, R.id.main_tab_area_0, R.id.main_tab_image_0,
                R.id.main_tab_tv_0, R.drawable.icon_tab_home_actived,
                R.drawable.icon_tool_home_pressed));
        tabItems.add(new TabItem(1, R.id.main_tab_area_1, R.id.main_tab_image_1,
                R.id.main_tab_tv_1, R.drawable.icon_tab_resouce_normal,
                R.drawable.icon_tab_resouce_pressed));
        tabItems.add(new TabItem(2, R.id.main_tab_area_2, R.id.main_tab_image_2,
                R.id.main_tab_tv_2, R.drawable.icon_tab_contact_normal,
                R.drawable.icon_tool_contact_pressed));
        tabItems.add(new TabItem(3, R.id.main_tab_area_3, R.id.main_tab_image_3,
                R.id.main_tab_tv_3, R.drawable.icon_tab_person_normal,
                R.drawable.icon_tool_person_pressed));
        // tabItems must already hold all four entries, because onTabClick only touches the items
        // present in the list.
        onTabClick(0);

        mTvUnRead = (TextView) findViewById(R.id.tv_unread_num);
    }

    /**
     * Left empty, so the top-bar back button does nothing; it is also hidden in onCreate.
     */
    @Override
    protected void onBackClicked() {
    }

    private void showCheckIn() {

        // The Runnable is what the dialog calls back; it marks the user as checked in and hides
        // the button for the rest of this activity's life.
        new CheckInDialog(this, new Runnable() {
            @Override
            public void run() {
                // 隐藏右侧签到按钮
                mIsCheckIn = true;
                setRightImageVisibility(View.INVISIBLE);
            }
        }).show();
    }

    /**
     * 点击后的tab item选择
     *
     * @param selectedNumber
     */
    private void onTabClick(int selectedNumber) {

        // Exactly one tab is highlighted: the one whose index equals selectedNumber; an
        // out-of-range number clears them all.
        for (int i = 0; i < tabItems.size(); i++) {

            tabItems.get(i).onSelected(i == selectedNumber);
        }
    }

    /**
     * 向服务器获取Check In信息
     */
    private void getIsCheckIn() {

        int userId = AppData.getUserID(this);
        UsersService usersService = new GetService(this).usersService();
        Call<ResponseBody> call = usersService.isCheckIn(userId);
        new CallApiWithLoading<ResponseBody>(call, new Callback<ResponseBody>() {
            @Override
            public void onResponse(Response<ResponseBody> response) {

                // 200 means the user has already checked in; 429 means they have not, so the
                // button is shown and, on today's first visit, the dialog opens. Other codes and
                // network failures leave the button hidden.
                if (response.code() == 200) {

                    mIsCheckIn = true;
                } else if (response.code() == 429) {

                    setRightImageRes(R.drawable.icon_nav_punchin);
                    setRightImageVisibility(View.VISIBLE);
                    getRightImage().setPadding(20, 20, 20, 20);
                    mIsCheckIn = false;

                    if (mOnCreateShowCheckin)
                        showCheckIn();

                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        }).enqueue(this);
    }

    private void checkMessageUnReadCount() {

        // Shows the badge only when the SDK reports at least one unread message; zero hides it and
        // frees its layout space.
        mTvUnRead.setVisibility(SDKHelper.getNotReadNum() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onBackPressed() {

        // Back sends the user to the home screen instead of finishing, so this activity stays in
        // the background.
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(home);
    }

    public class TabItem {

        private int tabNumber;
        private LinearLayout area;
        private ImageView imageView;
        private TextView textView;
        private int imageNormal;
        private int imagePressed;
        /**
         * Bound to tabNumber, so tapping a tab area only moves the pager; the highlight then
         * changes in onPageSelected.
         */
        private View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                mViewPager.setCurrentItem(tabNumber);

            }
        };

        /**
         * Looks up views on the enclosing activity, so it must be built after setMainView has
         * inflated the layout.
         */
        public TabItem(int tabNum, int areaId, int imageViewId, int textViewId, int imageNormalRes,
                int imagePressedRes) {

            tabNumber = tabNum;
            area = (LinearLayout) findViewById(areaId);
            area.setOnClickListener(onClickListener);
            imageView = (ImageView) findViewById(imageViewId);
            textView = (TextView) findViewById(textViewId);
            imageNormal = imageNormalRes;
            imagePressed = imagePressedRes;

        }

        public void onSelected(boolean isSelected) {

            if (isSelected) {

                area.setBackgroundColor(getResources().getColor(R.color._ededed));
                imageView.setImageResource(imagePressed);
                textView.setTextColor(getResources().getColor(R.color._e96125));
            } else {

                // A colour of 0 is fully transparent, which removes the selected-state background.
                area.setBackgroundColor(0);
                imageView.setImageResource(imageNormal);
                textView.setTextColor(getResources().getColor(R.color._8b8989));
            }
        }

    }

}
