/*
 * End-to-end tests of the main screen that use the AppDriver helpers. Each test signs up a fresh
 * phone number and logs in to get a MainActivity. It then drives views by id and uses await to
 * poll until asynchronous work shows up in the UI or in server().log(). newPhone and newUser share
 * the static seq counter, so every call makes a distinct account and tests never share data. Small
 * readers such as title and row turn views into strings, so assertions compare plain text. Some
 * tests also act as a second party, through the IM SDK or through a dialog left open, to check how
 * the screen reacts to changes made elsewhere.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.News.BannerWebActivity;
import cn.com.lorvario.startup.mobile.View.News.NewsInfoActivity;

import static cn.com.lorvario.startup.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M1-M5: the main screen, check-in, banners and news. */
@RunWith(AppTestRunner.class)
public class MainJobsTest {
    /**
     * Shared by every test in the class and never reset, so phone numbers keep rising over the
     * whole run.
     */
    private static int seq;

    private static String newPhone() {
        // The pre-increment runs before formatting, so the first call formats 101 into
        // "13910000101" and the second gives "13910000102". %07d pads to seven digits, so numbers
        // stay eleven digits long while 100 + seq fits in seven.
        String phone = String.format("1391%07d", 100 + ++seq);
        // The account must exist before logIn; every caller then logs in with this same password.
        signUp(phone, "pw123456");
        return phone;
    }

    private static MainActivity newUser() {
        return logIn(newPhone(), "pw123456");
    }

    private static String title(Activity a) {
        // Reads the shared title bar by id, so it works for any screen whose layout includes
        // R.id.title.
        return ((TextView) a.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void tabsSwitchByTapAndSwipe() {
        MainActivity main = newUser();
        assertEquals("首页", title(main));
        main.findViewById(R.id.main_tab_area_3).performClick();
        // Each navigation step is followed by an await rather than a direct assert, because the
        // title may change after the click or page change returns. Tab 3, then pager index 1, then
        // tab 2 checks that taps and swipes drive the same title.
        await(() -> title(main).equals("我的"));
        ((ViewPager) main.findViewById(R.id.main_viewpager)).setCurrentItem(1);
        await(() -> title(main).equals("资源"));
        main.findViewById(R.id.main_tab_area_2).performClick();
        await(() -> title(main).equals("交流"));
    }

    @Test
    public void unreadDotFollowsTheImUnreadCount() {
        String phone = newPhone();
        MainActivity first = logIn(phone, "pw123456");
        View dot = first.findViewById(R.id.tv_unread_num);
        await(() -> true);
        // A fresh account has no messages, so the dot starts GONE.
        assertEquals(View.GONE, dot.getVisibility());
        // String concatenation turns the numeric user id into the peer identifier that
        // getConversation takes below.
        String me = "" + AppData.getUserID(first);

        // another user writes while this one is away
        TIMUser other = new TIMUser();
        // Logs the IM SDK in under a second identifier, so the message below comes from a peer
        // other than this user. Both callbacks stay empty because success is judged by the send
        // callback.
        other.setIdentifier("1391-other");
        TIMManager.getInstance().login(0, other, "sig", new TIMCallBack() {
            public void onSuccess() { }
            public void onError(int code, String desc) { }
        });
        TIMMessage msg = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("你好");
        msg.addElement(text);
        // A one-element array lets the anonymous callback set a flag that the await lambda can
        // read, since captured locals must be effectively final.
        boolean[] sent = new boolean[1];
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, me).sendMessage(msg, new TIMValueCallBack<TIMMessage>() {
            public void onSuccess(TIMMessage m) { sent[0] = true; }
            public void onError(int code, String desc) { }
        });
        await(() -> sent[0]);

        // A second log-in with the same account builds a new MainActivity, which must pick up the
        // waiting message by itself.
        MainActivity main = logIn(phone, "pw123456");
        View unread = main.findViewById(R.id.tv_unread_num);
        await(() -> unread.getVisibility() == View.VISIBLE);

        // Marks the peer's conversation read, then pauses and resumes the activity. The assertion
        // follows with no await, so the dot must be updated within the resume call itself.
        TIMManager.getInstance().getConversation(TIMConversationType.C2C, "1391-other").setReadMessage();
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.GONE, unread.getVisibility());
    }

    /** The check-in dialogs now showing. */
    private static List<Dialog> checkInDialogs() {
        // Keeps only dialogs that are still showing and hold the check-in button, so dismissed or
        // unrelated dialogs are not counted. Indexes follow the order of getShownDialogs.
        List<Dialog> shown = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(R.id.checkin_btn_checkin) != null) shown.add(d);
        }
        return shown;
    }

    @Test
    public void checkInOncePerDay() {
        String phone = newPhone();
        MainActivity first = logIn(phone, "pw123456");
        // The day's first log-in opens the check-in dialog by itself. The test keeps it open in
        // left for the refused check-in further down.
        await(() -> checkInDialogs().size() == 1);
        Dialog left = checkInDialogs().get(0);
        assertEquals(View.VISIBLE, first.getRightImage().getVisibility());

        // the second visit the same day: the icon, but no dialog of itself
        MainActivity main = logIn(phone, "pw123456");
        await(() -> main.getRightImage().getVisibility() == View.VISIBLE);
        // Still one dialog: the second log-in shows the icon but opens no dialog. The dialog
        // opened by tapping the icon is therefore the second entry, index 1.
        assertEquals(1, checkInDialogs().size());
        main.getRightImage().performClick();
        Dialog dialog = checkInDialogs().get(1);
        dialog.findViewById(R.id.checkin_btn_checkin).performClick();
        await(() -> dialog.findViewById(R.id.checkin_score_area).getVisibility() == View.VISIBLE);
        // A check-in awards 10 points, shown in the dialog and then in the stored profile's
        // integral. After a successful check-in the icon must no longer be VISIBLE.
        assertEquals("10", ((TextView) dialog.findViewById(R.id.checkin_score)).getText().toString());
        assertNotEquals(View.VISIBLE, main.getRightImage().getVisibility());
        await(() -> AppData.getUserProfile(main).integral == 10);

        // the dialog left open on the first screen: the server refuses a second check-in
        String refused = "POST /stpapi/api/users/" + AppData.getUserID(main) + "/integral 429";
        left.findViewById(R.id.checkin_btn_checkin).performClick();
        await(() -> server().log().contains(refused));
        // After a 429 the score area stays INVISIBLE, so the client shows no points for a refused
        // check-in.
        assertEquals(View.INVISIBLE, left.findViewById(R.id.checkin_score_area).getVisibility());
        MainActivity again = logIn(phone, "pw123456");
        // A further log-in queries the integral endpoint. Once that answers 200, the icon must
        // stay hidden because the check-in above already counted for today.
        await(() -> server().log().contains("GET /stpapi/api/users/" + AppData.getUserID(main) + "/integral 200"));
        assertNotEquals(View.VISIBLE, again.getRightImage().getVisibility());
    }

    @Test
    public void bannersOpenTheirLinks() {
        MainActivity main = newUser();
        ViewPager pager = (ViewPager) main.findViewById(R.id.home_viewpager);
        await(() -> pager.getAdapter() != null);
        // The banner list has three entries, which gives three pager pages and three dots.
        assertEquals(3, pager.getAdapter().getCount());
        ViewGroup dots = (ViewGroup) main.findViewById(R.id.banner_dot_area);
        assertEquals(3, dots.getChildCount());
        pager.setCurrentItem(2);
        await(() -> true);
        // After moving to page 2, dot 2 is orange and dot 0 is white. The check compares the
        // resource each drawable was created from.
        assertEquals(R.drawable.icon_ctn_page_white, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.icon_ctn_page_orange, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(2)).getView().findViewById(R.id.banner_image).performClick();
        // Tapping the image of the banner at index 2 opens BannerWebActivity on server().url() +
        // "news/3.html", so banner index 2 maps to page number 3.
        Activity web = nextScreen();
        assertEquals(BannerWebActivity.class, web.getClass());
        assertEquals(server().url() + "news/3.html", shadowOf((WebView) web.findViewById(R.id.banner_webview)).getLastLoadedUrl());
    }

    private static String row(ListView list, int i, int id) {
        // Calls the adapter's getView with no recycled view, so row i is built fresh and can be
        // read even if the ListView has not laid it out.
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void newsListsNewestFirst() {
        MainActivity main = newUser();
        main.findViewById(R.id.home_latest_news).performClick();
        Activity latest = nextScreen();
        assertEquals("最新资讯", title(latest));
        ListView items = (ListView) latest.findViewById(R.id.news_listview);
        // The adapter fills asynchronously, so the test waits for it before reading rows. Row 0
        // holds the newer item and row 1 the older one.
        await(() -> items.getAdapter().getCount() > 0);
        assertEquals("省级创业扶持资金申报启动", row(items, 0, R.id.news_item_title));
        assertEquals("发布于 2024 / 05 / 20", row(items, 0, R.id.news_item_date));
        assertEquals("平台新增法律服务委托", row(items, 1, R.id.news_item_title));

        main.findViewById(R.id.home_activities_message).performClick();
        Activity activities = nextScreen();
        assertEquals("活动信息", title(activities));
        ListView rows = (ListView) activities.findViewById(R.id.news_listview);
        await(() -> rows.getAdapter().getCount() > 0);
        // The activities list has exactly four entries. Row 3, the last one, is checked for the
        // "发布于 yyyy / MM / dd" date layout.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("创业路演日·第十二期", row(rows, 0, R.id.news_item_title));
        assertEquals("发布于 2024 / 04 / 20", row(rows, 3, R.id.news_item_date));
    }

    @Test
    public void newsDetailShowsTitleDateBodyAndImage() {
        MainActivity main = newUser();
        main.findViewById(R.id.home_activities_message).performClick();
        ListView items = (ListView) nextScreen().findViewById(R.id.news_listview);
        await(() -> items.getAdapter().getCount() > 0);
        // Clicks position 0 through the ListView's item listener, with a null view and id 0, which
        // opens NewsInfoActivity for the first activity.
        items.performItemClick(null, 0, 0);
        NewsInfoActivity info = (NewsInfoActivity) nextScreen();
        TextView infoTitle = (TextView) info.findViewById(R.id.news_info_title);
        // The title is filled only after the detail loads, so the test waits for non-empty title
        // text.
        await(() -> infoTitle.getText().length() > 0);
        assertEquals("创业路演日·第十二期", infoTitle.getText().toString());
        assertEquals("发布于 2024 / 06 / 08", ((TextView) info.findViewById(R.id.news_info_date)).getText().toString());
        WebView body = (WebView) info.findViewById(R.id.news_info_description);
        // The body is put into the WebView with loadDataWithBaseURL, so the check reads the data
        // of that last call rather than a URL.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("十个早期项目现场路演"));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.news_info_image_null_iv).getVisibility());
    }
}
