/*
 * Hosts four pages in a ViewPager: card, entrust records, cooperation history and message shares.
 * Tab layouts above the pager select a page, and a line under each tab marks the current one.
 * Every page change, from a swipe or a tab tap, passes through updatePage, which sets the line,
 * the title and the right-hand toolbar button. On the card page that button opens the card
 * fragment's popup, or shows a save text while the card is in edit mode. currentPage remembers the
 * last page so that leaving the card page resets the card, and onKeyDown makes Back leave edit
 * mode instead of closing the screen.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Common.ViewPagerAdapter;

public class PersonalActivity extends MyFragmentActivity implements View.OnClickListener {
    private ViewPager mViewPager;
    private ViewPagerAdapter mAdapter;

    /**
     * Shared by updatePage, the toolbar button listeners and onKeyDown, which all drive the card's
     * edit mode through it.
     */
    private MyCardFragment cardFragment;

    private View mycardLine;
    private View entrustLine;
    private View cooperationLine;
    private View messageShareLine;

    /**
     * Starting page, read from the "INIT_PAGE" extra in onCreate; it is 0 when the extra is
     * absent.
     */
    private int initPage = -1;

    /**
     * Holds -1 until the first updatePage call, so that first call can never take the
     * leaving-the-card-page branch.
     */
    private int currentPage = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_personal);
        initPage = getIntent().getIntExtra("INIT_PAGE", 0);

        initView();
    }

    private void initView() {
        LinearLayout mycard = (LinearLayout) findViewById(R.id.ap_mycard_layout);
        mycard.setOnClickListener(this);
        LinearLayout entrust = (LinearLayout) findViewById(R.id.ap_entrust_layout);
        entrust.setOnClickListener(this);
        LinearLayout cooperation = (LinearLayout) findViewById(R.id.ap_cooperation_history_layout);
        cooperation.setOnClickListener(this);
        LinearLayout messageShare = (LinearLayout) findViewById(R.id.ap_message_share_layout);
        messageShare.setOnClickListener(this);

        mycardLine = findViewById(R.id.ap_mycard_line);
        entrustLine = findViewById(R.id.ap_entrust_record_line);
        cooperationLine = findViewById(R.id.ap_cooperation_history_line);
        messageShareLine = findViewById(R.id.ap_message_share_line);

        mViewPager = (ViewPager) findViewById(R.id.ap_viewpager);
        initFragment();
        // The listener is added before setCurrentItem, so a move to another starting page also
        // reports onPageSelected.
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        mViewPager.setCurrentItem(initPage);
        // For page 0 the pager is already on that page and reports no change, so updatePage is
        // called directly to set up the header. For other pages it may run twice, which only
        // repeats the same settings.
        updatePage(initPage);

        getRightText().setPadding(30, 20, 0, 20);
    }

    private void initFragment() {
        // The order of addFragment calls fixes the page indexes 0 to 3 that updatePage, onClick
        // and onKeyDown rely on.
        mAdapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Kept in a field because updatePage and onKeyDown drive this fragment's edit mode. A
        // recreated screen keeps the card its fragment manager restored, as the pager shows that one.
        cardFragment = (MyCardFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.ap_viewpager + ":0");
        if (cardFragment == null) {
            cardFragment = MyCardFragment.getInstance(null);
        }
        mAdapter.addFragment(cardFragment, getString(R.string.mycard));
        mAdapter.addFragment(new EntrustRecordFragment(), getString(R.string.entrust_record));
        mAdapter.addFragment(new CooperationHistoryFragment(), getString(R.string.cooperation_history));
        mAdapter.addFragment(new MessageShareFragment(), getString(R.string.message_share));

        mViewPager.setAdapter(mAdapter);
    }

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            updatePage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    private void updatePage(int page) {
        // Runs only on leaving the card page, for example going from page 0 to page 2. It calls
        // cardFragment.restore and puts the settings icon back, so the save text cannot linger on
        // another page.
        if (currentPage == 0 && page != 0) {
            cardFragment.restore();
            setRightImageRes(R.drawable.iconnavsetting);
            setRightImageVisibility(View.VISIBLE);
            setRightTextVisibility(View.GONE);
        }

        currentPage = page;

        switch (page) {
            case 0:
                mycardLine.setVisibility(View.VISIBLE);
                entrustLine.setVisibility(View.INVISIBLE);
                cooperationLine.setVisibility(View.INVISIBLE);
                messageShareLine.setVisibility(View.INVISIBLE);

                // The right button mirrors the card's edit mode: the save text while editing, the
                // settings icon otherwise.
                if (cardFragment.getEditMode()) {
                    setRightText(R.string.save);
                    setRightImageVisibility(View.GONE);
                    setRightTextVisibility(View.VISIBLE);
                } else {
                    setRightImageRes(R.drawable.iconnavsetting);
                    setRightImageVisibility(View.VISIBLE);
                    setRightTextVisibility(View.GONE);
                }

                // Save uploads the profile, leaves edit mode and swaps the save text back to the
                // settings icon.
                setOnRightTextClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardFragment.uploadUserProfile();
                        cardFragment.setEditMode(false);

                        setRightImageRes(R.drawable.iconnavsetting);
                        setRightImageVisibility(View.VISIBLE);
                        setRightTextVisibility(View.GONE);

                    }
                });

                // The icon opens the card fragment's popup anchored on the right image. Choosing
                // profile editing there switches the button to the save text.
                setOnRightImageClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cardFragment.showPopup(getRightImage(), new MyCardFragment.PopupInterface() {
                            @Override
                            public void editProfile() {
                                setRightText(R.string.save);

                                setRightImageVisibility(View.GONE);
                                setRightTextVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

                getRightImage().setVisibility(View.VISIBLE);
                setTitle(R.string.my_card);
                break;

            case 1:
                mycardLine.setVisibility(View.INVISIBLE);
                entrustLine.setVisibility(View.VISIBLE);
                cooperationLine.setVisibility(View.INVISIBLE);
                messageShareLine.setVisibility(View.INVISIBLE);
                setOnRightImageClickListener(null);
                getRightImage().setVisibility(View.INVISIBLE);
                setTitle(R.string.entrust_record);
                break;

            case 2:
                mycardLine.setVisibility(View.INVISIBLE);
                entrustLine.setVisibility(View.INVISIBLE);
                cooperationLine.setVisibility(View.VISIBLE);
                messageShareLine.setVisibility(View.INVISIBLE);
                setOnRightImageClickListener(null);
                setRightImageVisibility(View.GONE);
                setTitle(R.string.cooperation_history);
                break;

            case 3:
                mycardLine.setVisibility(View.INVISIBLE);
                entrustLine.setVisibility(View.INVISIBLE);
                cooperationLine.setVisibility(View.INVISIBLE);
                messageShareLine.setVisibility(View.VISIBLE);
                setOnRightImageClickListener(null);
                setRightImageVisibility(View.GONE);
                setTitle(R.string.message_share);
                break;

            // Reached by any page number outside 0 to 3, such as an unexpected INIT_PAGE value. It
            // marks the card tab and title but shows no right image button.
            default:
                mycardLine.setVisibility(View.VISIBLE);
                entrustLine.setVisibility(View.INVISIBLE);
                cooperationLine.setVisibility(View.INVISIBLE);
                messageShareLine.setVisibility(View.INVISIBLE);
                setOnRightImageClickListener(null);
                setRightImageVisibility(View.GONE);
                setTitle(R.string.my_card);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // Tab taps only move the pager; the header changes afterwards through onPageSelected.
        switch (v.getId()) {
            case R.id.ap_mycard_layout:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.ap_entrust_layout:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.ap_cooperation_history_layout:
                mViewPager.setCurrentItem(2);
                break;
            case R.id.ap_message_share_layout:
                mViewPager.setCurrentItem(3);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;
        // Back is consumed only on the card page while editing. It calls restore and brings back
        // the settings icon, so a second Back then reaches the default handling. On any other
        // page, or when not editing, the key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK && mViewPager.getCurrentItem() == 0 && cardFragment.getEditMode()) {
            result = true;
            cardFragment.restore();

            setRightImageRes(R.drawable.iconnavsetting);
            setRightImageVisibility(View.VISIBLE);
            setRightTextVisibility(View.GONE);
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
}
