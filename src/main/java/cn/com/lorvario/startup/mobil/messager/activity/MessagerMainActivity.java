/*
 * Hosts the messenger's main screen: a fragment container that switches between a contacts page
 * and a recent-conversations page through two radio buttons, plus add-friend, create-group and
 * QR-scan entries in a popup. onCreate wires the views, registers a message listener and a
 * forced-offline listener with TIMManager, and then picks the starting page from saved state or
 * the launch intent. Incoming messages are routed by element type: group tips reload the group
 * list, friend add or delete tips update the shared contact map in UserInfoManagerNew, and while
 * this activity is in front the visible tab's fragment is refreshed. currentTab and mNowLaunchType
 * record which page is showing, and the launch type is saved across recreation so the same tab
 * comes back. The static login helper builds a LoginSession and starts this activity with it and a
 * launch type.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.lorvario.startup.mobil.messager.Constants;
import cn.com.lorvario.startup.mobil.messager.LOG;
import cn.com.lorvario.startup.mobil.messager.MyApplication;
import cn.com.lorvario.startup.mobil.messager.R;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobil.messager.c2c.UserInfoManagerNew;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobil.messager.data.LoginSession;
import cn.com.lorvario.startup.mobil.messager.fragment.AddMainFragment;
import cn.com.lorvario.startup.mobil.messager.fragment.ContactsFragment;
import cn.com.lorvario.startup.mobil.messager.fragment.CreateGroupFragment;
import cn.com.lorvario.startup.mobil.messager.fragment.GroupListFragment;
import cn.com.lorvario.startup.mobil.messager.fragment.RecentFragment;
import cn.com.lorvario.startup.mobil.messager.utils.PermissionReq;
import cn.com.lorvario.startup.mobil.messager.utils.PushUtil;

import com.tencent.TIMElemType;
import com.tencent.TIMGroupTipsElem;
import com.tencent.TIMGroupTipsType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMMessageListener;
import com.tencent.TIMSNSChangeInfo;
import com.tencent.TIMSNSSystemElem;
import com.tencent.TIMSNSSystemType;
import com.tencent.TIMUserStatusListener;

import java.util.List;

/**
 * 主页界面<br>
 * 包含会话和联系人页面<br>
 */
public class MessagerMainActivity extends BaseFragmentActivity {
    private static String TAG = MessagerMainActivity.class.getSimpleName();
    /**
     * Launch type codes carried in EXTRA_INT_LAUNCH_TYPE and kept in mNowLaunchType; initFragment
     * only tells LAUNCH_TYPE_RECENT apart, and every other value opens the contacts page.
     */
    public static int LAUNCH_TYPE_CONTACT = 1;
    public static int LAUNCH_TYPE_RECENT = 2;
    public static int LAUNCH_TYPE_CREATE_GROUP = 3;
    public static int LAUNCH_TYPE_ADD_FRIEND = 4;
    public static int LAUNCH_TYPE_GROUP_LIST = 5;
    public static int LAUNCH_TYPE_INVITE_FRIEND = 6;
    public static int LAUNCH_TYPE_SEARCH_FRIEND = 7;

    /**
     * Type of the fragment last passed to changeFrament, 0 before the first switch; saved in
     * onSaveInstanceState so a recreated activity reopens the recent page if that was last, and
     * contacts otherwise.
     */
    private int mNowLaunchType = 0;

    public static final String EXTRA_LOGIN_SESSION = "extra.login.session";
    public static final String EXTRA_INT_LAUNCH_TYPE = "extra.int.launch.type";
    public RadioButton rbtn_contacts;
    public RadioButton rbtn_recent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_messager_main);
        // Must be set before onInit, because initFragment calls changeFrament, which begins its
        // transaction on fgManager.
        fgManager = getSupportFragmentManager();
        Log.d(TAG, "init");
        onInit(savedInstanceState);
        Intent data = getIntent();
        // A missing intent is only logged here; onCreate itself reads nothing from the intent.
        if (data == null) {
            Log.e(TAG, "LoginToIMServer data null");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground: the push counter is cleared and the unread badge
        // is re-evaluated, which this class does only here.
        PushUtil.resetPushNum();
        checkMessageUnReadCount();
    }

    /**
     * The tab buttons and badge are looked up first because the click handlers set up in
     * initFragment and checkMessageUnReadCount use these fields; both IM listeners are registered
     * before the first fragment is committed.
     */
    public void onInit(Bundle savedInstanceState) {
        rbtn_contacts = (RadioButton) findViewById(R.id.btn_goto_contacts);
        rbtn_recent = (RadioButton) findViewById(R.id.btn_goto_recent);
        tv_unread_num = (TextView) findViewById(R.id.tv_unread_num);
        SetMessageListener();
        SetForceLogout();
        initFragment(savedInstanceState);
    }

    /**
     * 1 while the contacts tab is selected, 2 for recent; set only by changeRadioButtonImage and
     * read by msgListener to choose which fragment to refresh.
     */
    private int currentTab = 1;

    /**
     * Takes the single most recent task from ActivityManager and checks whether the class name of
     * its top activity contains this class's simple name, so a top activity ending in
     * MessagerMainActivity gives true; msgListener uses it to refresh fragments only while this
     * screen is in front.
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        ActivityManager am = (ActivityManager) getSystemService(android.content.Context.ACTIVITY_SERVICE);
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        if (cn.getClassName().contains(TAG)) {
            isTop = true;
        }
        Log.d(TAG, "is Top Activity:" + isTop);
        return isTop;
    }

    private void initFragment(Bundle savedInstanceState) {
        contactsFragment = new ContactsFragment();
        recentFragment = new RecentFragment();
        // The wider row layouts forward taps to their radio buttons so both paths run the same
        // switch logic.
        findViewById(R.id.rl_goto_contacts).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbtn_contacts.performClick();
            }
        });
        findViewById(R.id.rl_goto_recent).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rbtn_recent.performClick();
            }
        });
        rbtn_recent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every tab tap builds a fresh fragment and stores it in the field, so msgListener
                // always calls the instance actually shown.
                recentFragment = new RecentFragment();
                changeFrament(recentFragment, null, TAG_FRAGMENT_RECENT, LAUNCH_TYPE_RECENT);
                changeRadioButtonImage(v.getId());
            }
        });

        rbtn_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contactsFragment = new ContactsFragment();
                changeFrament(contactsFragment, null, TAG_FRAGMENT_CONTACT, LAUNCH_TYPE_CONTACT);
                changeRadioButtonImage(v.getId());
            }
        });
        // With no intent the contacts page is the default.
        if (getIntent() == null) {
            changeFrament(contactsFragment, null, TAG_FRAGMENT_CONTACT, LAUNCH_TYPE_CONTACT);
            changeRadioButtonImage(R.id.btn_goto_contacts);
        } else {
            int launchtype = 0;
            // Saved state wins over the intent so recreation restores the last page rather than
            // the launch one; e.g. saved type 2 opens recent even if the activity was launched
            // with 1.
            if (savedInstanceState != null) {
                launchtype = savedInstanceState.getInt(EXTRA_INT_LAUNCH_TYPE, 0);
            } else {
                launchtype = getIntent().getIntExtra(EXTRA_INT_LAUNCH_TYPE, 0);
            }
            // Only LAUNCH_TYPE_RECENT opens the recent page; 0, a missing extra or any other type
            // falls back to contacts.
            if (launchtype == LAUNCH_TYPE_RECENT) {
                changeFrament(recentFragment, null, TAG_FRAGMENT_RECENT, LAUNCH_TYPE_RECENT);
                changeRadioButtonImage(R.id.btn_goto_recent);
            } else {
                changeFrament(contactsFragment, null, TAG_FRAGMENT_CONTACT, LAUNCH_TYPE_CONTACT);
                changeRadioButtonImage(R.id.btn_goto_contacts);
            }
        }
    }

    /**
     * onDestroy removes this same listener instance, so msgListener must stay the same object
     * between the two calls.
     */
    private void SetMessageListener() {
        TIMManager.getInstance().addMessageListener(msgListener);
    }

    /**
     * On a forced offline the dialog is built on the current activity of MyApplication rather than
     * on this one, so it appears over whatever screen is showing.
     */
    private void SetForceLogout() {
        TIMManager.getInstance().setUserStatusListener(new TIMUserStatusListener() {
            @Override
            public void onForceOffline() {
                Log.d(TAG, "onForceOffline");
                Activity activity = MyApplication.getInstance().currentActivity;
                // Walks up getParent to the outermost activity so the dialog attaches to a
                // top-level window.
                while (activity.getParent() != null) {
                    activity = activity.getParent();
                }
                AlertDialog alertDialog = new AlertDialog.Builder(activity).setTitle(getString(R.string.remind))
                        .setMessage(getString(R.string.login_again)).setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TIMManager.getInstance().logout();
                                UserInfoManagerNew.getInstance().ClearData();
                                SDKHelper.isLogin = false;
                                finish();
                            }
                        }).create();
                alertDialog.show();
            }
        });
    }

    private final String TAG_FRAGMENT_CONTACT = "fragment.contact";
    private final String TAG_FRAGMENT_SENDCUSTOM_MESSAGE = "fragment.send.custom.message";
    private final String TAG_FRAGMENT_RECENT = "fragment.recent";

    /**
     * Replaces whatever is in rl_fgmanager with the given fragment under tag, which also names the
     * back-stack entry, and records type as the current launch type; bundle becomes the fragment's
     * arguments and may be null. commit only schedules the transaction, so the new fragment is not
     * findable until it runs.
     */
    @Override
    public void changeFrament(Fragment fragment, Bundle bundle, String tag, int type) {
        mNowLaunchType = type;
        FragmentTransaction fg = fgManager.beginTransaction();
        fragment.setArguments(bundle);
        fg.replace(R.id.rl_fgmanager, fragment, tag);
        fg.addToBackStack(tag);
        fg.commit();
    }

    @Override
    public void onBackPressed() {
        // Back on either tab page closes the activity instead of popping earlier tab switches off
        // the back stack; on other pages such as add friend or create group it returns to the
        // previous page.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.rl_fgmanager);
        if (f instanceof RecentFragment || f instanceof ContactsFragment)
            finish();
        else
            super.onBackPressed();
    }

    /**
     * Maps a tab button id to a divider index, 0 for contacts and 1 for recent, shows that divider
     * and records currentTab; any other id changes nothing.
     */
    public void changeRadioButtonImage(int btids) {
        int[] divider_ids = {R.id.divider_contacts, R.id.divider_recent};
        if (btids == R.id.btn_goto_recent) {
            changeImage(divider_ids, 1);
            currentTab = 2;
        } else if (btids == R.id.btn_goto_contacts) {
            changeImage(divider_ids, 0);
            currentTab = 1;
        }
    }

    /**
     * Makes only the view at index visible; INVISIBLE keeps the hidden dividers' space in the
     * layout.
     */
    public void changeImage(int[] dividerid, int index) {
        for (int i = 0; i < dividerid.length; i++) {
            if (i != index) {
                findViewById(dividerid[i]).setVisibility(View.INVISIBLE);
            } else {
                findViewById(dividerid[i]).setVisibility(View.VISIBLE);
            }
        }
    }

    FragmentManager fgManager;
    private ContactsFragment contactsFragment;
    private RecentFragment recentFragment;
    private long lUnReadNum = 0;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener so messages stop reaching an activity that is gone.
        TIMManager.getInstance().removeMessageListener(msgListener);
    }

    private TextView tv_unread_num;

    private void checkMessageUnReadCount() {
        // The badge only shows whether any message is unread, not how many; GONE also removes it
        // from the layout.
        tv_unread_num.setVisibility(SDKHelper.getNotReadNum() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Examines each element of each new message in turn. It returns true as soon as it refreshes
     * the contacts page, leaving the remaining elements and messages unexamined, and false once
     * all of them are processed.
     */
    private TIMMessageListener msgListener = new TIMMessageListener() {
        @Override
        public boolean onNewMessages(List<TIMMessage> msgs) {
            for (TIMMessage msg : msgs) {
                for (int i = 0; i < msg.getElementCount(); i++) {
                    Log.d(TAG, "new msg:" + msg.getElement(i).getType() + ":" + currentTab);
                    if (msg.getElement(i).getType() == TIMElemType.GroupTips) {
                        TIMGroupTipsElem gtips = (TIMGroupTipsElem) (msg.getElement(i));
                        Log.d(TAG, "new gourp tips:" + gtips.getTipsType() + ":" + gtips.getGroupName());
                        // Join and ModifyGroupInfo reload the group list, as does Quit below;
                        // other tip types cause no reload.
                        if (gtips.getTipsType() == TIMGroupTipsType.Join || gtips.getTipsType() == TIMGroupTipsType.ModifyGroupInfo) {
                            //群列表更新
                            UserInfoManagerNew.getInstance().getGroupListFromServer();
                        } else if (gtips.getTipsType() == TIMGroupTipsType.Quit) {
                            UserInfoManagerNew.getInstance().getGroupListFromServer();
                        }
                    } else if (msg.getElement(i).getType() == TIMElemType.SNSTips) {
                        TIMSNSSystemElem snselem = (TIMSNSSystemElem) (msg.getElement(i));
                        Log.d(TAG, "snsn tips type:" + snselem.getSubType());
                        if (snselem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_ADD_FRIEND) {
                            // Each added friend's identifier is passed to UpdateContactList, while
                            // deleted friends are removed from the contact map by identifier.
                            for (TIMSNSChangeInfo changeinfo : snselem.getChangeInfoList()) {
                                UserInfoManagerNew.getInstance().UpdateContactList(changeinfo.getIdentifier());
                            }
                        } else if (snselem.getSubType() == TIMSNSSystemType.TIM_SNS_SYSTEM_DEL_FRIEND) {
                            for (TIMSNSChangeInfo changeinfo : snselem.getChangeInfoList()) {
                                UserInfoManagerNew.getInstance().getAllContactsList().remove(changeinfo.getIdentifier());
                            }
                        }
                        // For SNS tips the system unread count is stored only while this screen is
                        // in front on the contacts tab.
                        if (isTopActivity() && currentTab == 1) {
                            Log.d(TAG, "sns tips : " + msg.getConversation().getUnreadMessageNum());
                            UserInfoManagerNew.getInstance().setUnReadSystem(msg.getConversation().getUnreadMessageNum());
                            contactsFragment.loadContactsContent();
                            return true;
                        }
                    } else if (msg.getElement(i).getType() == TIMElemType.GroupSystem) {
                        // Unlike SNS tips, the group-system unread count is stored even when the
                        // screen is not in front.
                        UserInfoManagerNew.getInstance().setUnReadSystem(msg.getConversation().getUnreadMessageNum());
                        Log.d(TAG, "group system : " + msg.getConversation().getUnreadMessageNum());
                        if (isTopActivity() && currentTab == 1) {
                            contactsFragment.loadContactsContent();
                            return true;
                        }
                    }
                    // Reached for every element that did not return early, tips included, so on
                    // the recent tab a message with two elements is passed to ProcessNewMsg twice.
                    if (isTopActivity() && currentTab == 2)
                        recentFragment.ProcessNewMsg(msg);
                }
            }
            return false;
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets initFragment restore the same tab after recreation.
        outState.putInt(EXTRA_INT_LAUNCH_TYPE, mNowLaunchType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRightImageClicked() {
        super.onRightImageClicked();
        // Tapping the title bar's right image opens the add menu anchored to that image.
        showPopup(getRightImage());
    }

    /**
     * Inflates the add menu into a focusable, wrap-content popup; each of the three entries runs
     * its action and then dismisses the popup.
     */
    public void showPopup(final View anchorView) {
        final View popupView = getLayoutInflater().inflate(R.layout.popup_add_list, null);

        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable()); // 这个是为了点击 “返回Back” 也能使其消失，并且并不会影响你的背景

        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);

        // Puts the popup's top-left one anchor width to the left of the anchor and 40 px above its
        // bottom edge; e.g. an 80x80 anchor at (1000, 50) gives (920, 90).
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] - anchorView.getWidth(), location[1] + anchorView.getHeight() - 40);

        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.ll_add_friend) {
                    changeFrament(new AddMainFragment(), null, "addfriendfragment", LAUNCH_TYPE_ADD_FRIEND);
                } else if (v.getId() == R.id.ll_create_chat_room) {
                    changeFrament(new CreateGroupFragment(), null, "creategroupfragment", LAUNCH_TYPE_CREATE_GROUP);
                } else if (v.getId() == R.id.ll_scan_qrcode) {
                    // The scanner starts only when requestCamera returns true; otherwise this tap
                    // opens nothing, and the popup still closes.
                    if (PermissionReq.requestCamera(MessagerMainActivity.this)) {
                        startActivity(new Intent(MessagerMainActivity.this, ScanQRCodeActivity.class));
                    }
                }
                popupWindow.dismiss();
            }
        };
        popupView.findViewById(R.id.ll_add_friend).setOnClickListener(onClick);
        popupView.findViewById(R.id.ll_create_chat_room).setOnClickListener(onClick);
        popupView.findViewById(R.id.ll_scan_qrcode).setOnClickListener(onClick);
    }

    /**
     * Builds a LoginSession with login way NON_LOGIN, the identifier, and sig as the access token,
     * then starts this activity; launchType chooses the first page as in initFragment.
     */
    public static void login(Context context, String identifier, String sig, int launchType) {
        LoginSession session = new LoginSession();
        session.setLoginWay(Constants.NON_LOGIN);
        session.setIdentifer(identifier);
        session.setAccess_token(sig);
        gotoMessageMain(context, session, launchType);
    }

    /**
     * putExtra needs LoginSession to be Serializable or Parcelable to carry the session in the
     * intent.
     */
    private static void gotoMessageMain(Context context, LoginSession session, int launchType) {
        Intent intent = new Intent(context, MessagerMainActivity.class);
        intent.putExtra(EXTRA_LOGIN_SESSION, session);
        intent.putExtra(EXTRA_INT_LAUNCH_TYPE, launchType);
        LOG.d("LoginMessageActivity", "session:" + session);
        context.startActivity(intent);
    }

    /**
     * Refreshes whichever of the four known fragment types is in the container through its own
     * reload method; other fragments are left as they are, and OnFail does nothing.
     */
    private OnFinishCallback getContactsListFromServerListener = new OnFinishCallback() {
        @Override
        public void OnSuccess() {
            Fragment f = getSupportFragmentManager().findFragmentById(R.id.rl_fgmanager);
            if (f instanceof RecentFragment)
                ((RecentFragment) f).loadRecentContent();
            if (f instanceof ContactsFragment)
                ((ContactsFragment) f).loadContactsContent();
            if (f instanceof CreateGroupFragment)
                ((CreateGroupFragment) f).loadContactsContent();
            if (f instanceof GroupListFragment)
                ((GroupListFragment) f).loadGroupList();
        }

        @Override
        public void OnFail() {

        }
    };
}
