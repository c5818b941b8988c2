/*
 * End-to-end tests of the personal tab and its card, entrust, cooperation and share pages, of
 * other users' cards, and of public sharing. Setup the app cannot do goes through api, which
 * speaks HTTP to server() as a second device. device logs in and returns the user id and token,
 * and publish and the other calls use that pair. The app is then logged in with logIn, and screens
 * are either opened by tapping (personalPage) or built directly (screen). Helpers such as row,
 * rows, dialog, popup and texts turn RecyclerViews, dialog fragments and popups into strings for
 * assertions, and await covers loads and saves that finish asynchronously.
 */
package cn.com.lorvario.startup.mobile.View.Personal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobil.messager.activity.ChatNewActivity;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;
import cn.com.lorvario.startup.mobile.View.News.NewsInfoActivity;
import cn.com.lorvario.startup.mobile.View.Resources.CooperationContantActivity;
import cn.com.lorvario.startup.mobile.View.Resources.EntrustPostContentActivity;
import cn.com.lorvario.startup.mobile.View.Resources.PointActivity;

import static cn.com.lorvario.startup.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Jobs M6-M14: the personal tab and its pages, another user's card, public shares. */
@RunWith(AppTestRunner.class)
public class PersonalJobsTest {
    /**
     * Counts up over the class. Starting at 500 keeps these numbers apart from MainJobsTest's,
     * which start at 101, as long as that class makes fewer than 400 accounts.
     */
    private static int seq;

    private static String newPhone() {
        // The first call gives "13910000501".
        String phone = String.format("1391%07d", 500 + ++seq);
        signUp(phone, "pw123456");
        return phone;
    }

    /** A call of the user's other device, with its token; returns the body. */
    private static String api(String method, String path, String token, String json) {
        // The URL is server().url() + "stpapi/api/" + path, so path must not start with a slash,
        // and any query string is part of path.
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(server().url() + "stpapi/api/" + path).openConnection();
            c.setRequestMethod(method);
            // A null token sends no auth header, as in the log-in call of device. A null json
            // sends no body.
            if (token != null) c.setRequestProperty("startup_access_token", token);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            // The status is checked before getInputStream, which would throw for an error status;
            // failing here names the method and path instead.
            assertTrue(method + " " + path, c.getResponseCode() < 300);
            try (InputStream in = c.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            // IOException is wrapped in AssertionError, so tests need not declare it and a network
            // failure fails the test.
            throw new AssertionError(e);
        }
    }

    /** The other device logs in: {userId, startup_access_token}. */
    private static String[] device(String phone) {
        // Phone and password go in the query string. The JSON reply supplies both halves of the
        // result: index 0 is the user id and index 1 the token.
        JsonObject o = JsonParser.parseString(api("POST", "auth/users/startup?phone=" + phone + "&password=pw123456", null, null)).getAsJsonObject();
        return new String[]{o.get("userId").getAsString(), o.get("startup_access_token").getAsString()};
    }

    private static String publish(String[] device, String title, long start, long end) {
        // The title is placed into the JSON text as given, with start and end as epoch
        // milliseconds. The cooperationId comes back as a string, and callers parse it when they
        // need an int.
        return JsonParser.parseString(api("POST", "cooperations/" + device[0] + "/publish", device[1], "{\"cooperation\":{\"title\":\""
                + title + "\",\"startTime\":" + start + ",\"endTime\":" + end + "}}")).getAsJsonObject().get("cooperationId").getAsString();
    }

    private static PersonalActivity personalPage(MainActivity main, int row) {
        // Switches to tab 3 first, because the rows live in that tab's view, which appears only
        // after the click. The next started screen is cast to PersonalActivity.
        main.findViewById(R.id.main_tab_area_3).performClick();
        await(() -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return (PersonalActivity) nextScreen();
    }

    private static <T extends Activity> T screen(Class<T> type, Intent intent) {
        // setClass replaces any component already on the intent. setup takes the activity through
        // create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent.setClass(RuntimeEnvironment.getApplication(), type)).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Row i of a list, scrolled into view. */
    private static View row(Activity a, int list, int i) {
        // RecyclerView only has views for positions it has laid out, so findViewByPosition stays
        // null until the scroll has been applied; hence the wait.
        RecyclerView view = (RecyclerView) a.findViewById(list);
        view.scrollToPosition(i);
        await(() -> view.getLayoutManager().findViewByPosition(i) != null);
        return view.getLayoutManager().findViewByPosition(i);
    }

    /**
     * Uses the adapter's item count, which includes rows not on screen.
     */
    private static int count(Activity a, int list) {
        return ((RecyclerView) a.findViewById(list)).getAdapter().getItemCount();
    }

    /** Each row's texts (the views given), rows joined by "|". */
    private static String rows(Activity a, int list, int... ids) {
        // Example: ids a and b over two rows give "a0 b0|a1 b1". A "|" goes before the first text
        // of every row after row 0, and a space before every later text in a row.
        StringBuilder sb = new StringBuilder();
        // count is read again on each pass, and each row is scrolled into view through row, so
        // lists longer than the screen are read whole.
        for (int i = 0; i < count(a, list); i++) {
            View r = row(a, list, i);
            for (int k = 0; k < ids.length; k++) {
                sb.append(i > 0 && k == 0 ? "|" : k > 0 ? " " : "").append(text(r, ids[k]));
            }
        }
        return sb.toString();
    }

    /** The view of the dialog the screen opened last. */
    private static View dialog(Activity a) {
        await(() -> true);
        // Walks the fragment list backwards to find the newest dialog. A DialogFragment without a
        // view is skipped, and MyCardFragment is excluded so it is never taken for the dialog. The
        // screen must be a MyFragmentActivity or the cast fails.
        List<Fragment> all = ((MyFragmentActivity) a).getSupportFragmentManager().getFragments();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i) instanceof DialogFragment && all.get(i).getView() != null && !(all.get(i) instanceof MyCardFragment)) {
                return all.get(i).getView();
            }
        }
        throw new AssertionError("no dialog");
    }

    private static View popup() {
        await(() -> true);
        // Reads the popup window opened most recently anywhere in the application, so it must be
        // called right after the tap that opens the popup.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Opens the field's dialog, types each (box id, text) pair and submits. */
    private static void edit(Activity card, int button, int submit, Object... boxTexts) {
        // boxTexts must alternate an Integer view id and a String, with the id at i and the text
        // at i + 1, so its length must be even.
        card.findViewById(button).performClick();
        View d = dialog(card);
        for (int i = 0; i < boxTexts.length; i += 2) {
            ((EditText) d.findViewById((Integer) boxTexts[i])).setText((String) boxTexts[i + 1]);
        }
        d.findViewById(submit).performClick();
    }

    /** Taps the photo in edit mode and picks a new picture. */
    private static void pickPhoto(Activity card) throws IOException {
        card.findViewById(R.id.fpm_photo_edit_imageview).performClick();
        // The photo tap starts an activity for result. Its intent is taken here so that the result
        // below is delivered to the same request.
        Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
        File png = File.createTempFile("photo", ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            // A 40 by 30 PNG is written to a temp file, and its file Uri is returned as the picked
            // image with RESULT_OK.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
    }

    @Test
    public void personalTabOpensItsFourPages() {
        MainActivity main = logIn(newPhone(), "pw123456");
        // rows and titles are parallel arrays. Row k must open PersonalActivity with title k and
        // the pager on page k.
        int[] rows = {R.id.personal_mycard, R.id.personal_entrust_record, R.id.personal_cooperation_history, R.id.personal_message_share};
        String[] titles = {"我的名片", "委托记录", "合作记录", "消息分享"};
        for (int page = 0; page < 4; page++) {
            PersonalActivity personal = personalPage(main, rows[page]);
            assertEquals(titles[page], text(personal, R.id.title));
            assertEquals(page, ((ViewPager) personal.findViewById(R.id.ap_viewpager)).getCurrentItem());
        }
    }

    @Test
    public void myCardShowsTheStoredProfile() {
        String phone = newPhone();
        String[] web = device(phone);
        // The profile is written from the other device before the app logs in, so the card has to
        // show server data. List fields are plain text: newline-separated education and
        // experience, and comma-separated skills. userTags are objects with an id and a name.
        api("POST", "users/" + web[0], web[1], "{\"name\":\"张三\",\"nick\":\"小张\",\"remarks\":\"做硬件的\","
                + "\"enucations\":\"清华大学\\n北京大学\",\"experience\":\"甲公司\\n乙公司\",\"skills\":\"焊接,画板\","
                + "\"contact\":{\"email\":\"z@x.cn\",\"mobile\":\"" + phone + "\"},\"userTags\":[{\"id\":1,\"name\":\"互联网\"},{\"id\":8,\"name\":\"智能硬件\"}]}");
        // Joining incubator 1 and adding points from the web side give the location text, the map
        // target and the score of 10 checked below.
        api("POST", "Incubators/1/live/" + web[0], web[1], null);
        api("POST", "users/" + web[0] + "/integral", web[1], null);

        PersonalActivity card = personalPage(logIn(phone, "pw123456"), R.id.personal_mycard);
        assertEquals("张三", text(card, R.id.fpm_name_edittext));
        assertEquals("小张", text(card, R.id.fpm_nick_edittext));
        // Each tag is shown with a leading "#", and the tags are joined by commas in the order
        // sent.
        assertEquals("#互联网,#智能硬件", text(card, R.id.fpm_skill_textview));
        assertEquals("z@x.cn", text(card, R.id.fpm_email_edittext));
        assertEquals(phone, text(card, R.id.fpm_phone_edittext));
        // Each newline- or comma-separated item becomes its own RecyclerView row.
        assertEquals("清华大学|北京大学", rows(card, R.id.fpm_edu_recyclerview, R.id.irs_label_textview));
        assertEquals("甲公司|乙公司", rows(card, R.id.fpm_career_recyclerview, R.id.irs_label_textview));
        assertEquals("焊接|画板", rows(card, R.id.fpm_skill_recyclerview, R.id.irs_label_textview));
        assertEquals("10", text(card, R.id.fpm_score_textview));
        assertEquals("做硬件的", text(card, R.id.fpm_intro_textview));
        assertEquals("天河创新孵化园", text(card, R.id.fpm_location_edittext));
        card.findViewById(R.id.fpm_map_imagebutton).performClick();
        Activity point = nextScreen();
        assertEquals(PointActivity.class, point.getClass());
        // The map button passes the incubator joined above, id 1, to PointActivity as incubatorId.
        assertEquals(1, point.getIntent().getIntExtra("incubatorId", 0));
    }

    @Test
    public void editMyCardAndSave() throws Exception {
        String phone = newPhone();
        String[] web = device(phone);
        // Living at incubator 2 gives the location checked at the end of the test.
        api("POST", "Incubators/2/live/" + web[0], web[1], null);
        MainActivity main = logIn(phone, "pw123456");
        PersonalActivity card = personalPage(main, R.id.personal_mycard);
        // Edit mode is entered through the popup of the right image. The right text turning into
        // the save label shows that the mode changed.
        card.getRightImage().performClick();
        popup().findViewById(R.id.pp_edit_card_textview).performClick();
        assertEquals("保存", card.getRightText().getText().toString());

        // The name dialog has two boxes, filled from the two id and text pairs.
        edit(card, R.id.fpm_name_edit_button, R.id.dse_submit_button, R.id.dse_edittext, "李四", R.id.dse_edittext2, "老李");
        edit(card, R.id.fpm_email_edit_button, R.id.dse_submit_button, R.id.dse_edittext, "li@si");
        // The address "li@si" is refused with a toast, and the email field stays empty. A valid
        // address is entered next.
        assertEquals("邮箱格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(card, R.id.fpm_email_edittext));
        edit(card, R.id.fpm_email_edit_button, R.id.dse_submit_button, R.id.dse_edittext, "li@si.com");
        edit(card, R.id.fpm_phone_edit_button, R.id.dse_submit_button, R.id.dse_edittext, "02088886666");
        edit(card, R.id.fpm_intro_edit_button, R.id.dse_submit_button, R.id.dse_edittext, "连续创业者");
        int[] lists = {R.id.fpm_education_edit_button, R.id.fpm_experience_edit_button, R.id.fpm_skill_edit_button};
        String[] items = {"中山大学", "丙公司", "路演"};
        // Each list dialog takes the typed item through its add button and applies the list with
        // submit. A fresh account had no entries, so each list ends with only the new item.
        for (int i = 0; i < 3; i++) {
            card.findViewById(lists[i]).performClick();
            View d = dialog(card);
            ((EditText) d.findViewById(R.id.dme_other_edittext)).setText(items[i]);
            d.findViewById(R.id.dme_add_button).performClick();
            d.findViewById(R.id.dme_submit_button).performClick();
        }
        // Spinner position 3 picks a preset tag, and the text box adds a custom one. The saved
        // card later shows both tags in that order.
        card.findViewById(R.id.fpm_skill_label_edit_button).performClick();
        View tags = dialog(card);
        ((Spinner) tags.findViewById(R.id.dcl_label_edittext)).setSelection(3);
        await(() -> true);
        ((EditText) tags.findViewById(R.id.dcl_other_edittext)).setText("硬科技");
        tags.findViewById(R.id.dcl_add_button).performClick();
        tags.findViewById(R.id.dcl_submit_button).performClick();

        pickPhoto(card);

        // The right text is now the save button. The toast confirms the save, and the map button
        // is VISIBLE once a location is set.
        card.getRightText().performClick();
        await(() -> "名片已保存".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, card.findViewById(R.id.fpm_map_imagebutton).getVisibility());
        // the saved photo stays on the card when the page is left
        card.findViewById(R.id.ap_entrust_layout).performClick();
        // Switching to the entrust page leaves the card page; the photo must still have a drawable
        // afterwards.
        await(() -> true);
        assertNotNull(((ImageView) card.findViewById(R.id.fpm_photo_imageview)).getDrawable());
        // The uploaded avatar is expected at server().url() + "avatars/" + user id + "-1". The
        // wait covers the profile re-fetch that stores this URL in headimgurl.
        String avatar = server().url() + "avatars/" + web[0] + "-1";
        await(() -> server().log().contains("GET /stpapi/api/users/" + web[0] + " 200") && avatar.equals(AppData.getUserProfile(card).headimgurl));

        // Reopening the card from the tab must show every saved field, including the location from
        // incubator 2.
        PersonalActivity again = personalPage(main, R.id.personal_mycard);
        assertEquals("李四 老李 li@si.com 02088886666 连续创业者 #人工智能,#硬科技 珠江青年创业基地",
                String.join(" ", text(again, R.id.fpm_name_edittext), text(again, R.id.fpm_nick_edittext), text(again, R.id.fpm_email_edittext),
                        text(again, R.id.fpm_phone_edittext), text(again, R.id.fpm_intro_textview), text(again, R.id.fpm_skill_textview),
                        text(again, R.id.fpm_location_edittext)));
        assertEquals("中山大学", rows(again, R.id.fpm_edu_recyclerview, R.id.irs_label_textview));
        assertEquals("丙公司", rows(again, R.id.fpm_career_recyclerview, R.id.irs_label_textview));
        assertEquals("路演", rows(again, R.id.fpm_skill_recyclerview, R.id.irs_label_textview));
        // The photo on the reopened card appears only after the avatar GET succeeds, so the test
        // waits for both together.
        await(() -> server().log().contains("GET /avatars/" + web[0] + "-1 200")
                && ((ImageView) again.findViewById(R.id.fpm_photo_imageview)).getDrawable() != null);
    }

    @Test
    public void cardEditsAreDroppedUnlessSaved() throws Exception {
        String phone = newPhone();
        MainActivity main = logIn(phone, "pw123456");
        PersonalActivity card = personalPage(main, R.id.personal_mycard);
        card.getRightImage().performClick();
        popup().findViewById(R.id.pp_edit_card_textview).performClick();
        // Edits show on the card at once, before any save.
        edit(card, R.id.fpm_intro_edit_button, R.id.dse_submit_button, R.id.dse_edittext, "未保存");
        assertEquals("未保存", text(card, R.id.fpm_intro_textview));
        card.findViewById(R.id.fpm_education_edit_button).performClick();
        ((EditText) dialog(card).findViewById(R.id.dme_other_edittext)).setText("中山大学");
        dialog(card).findViewById(R.id.dme_add_button).performClick();
        dialog(card).findViewById(R.id.dme_submit_button).performClick();
        pickPhoto(card);
        // back while editing leaves edit mode and restores the saved card, without the picked photo
        assertTrue(card.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // After back, the intro and education list are empty again and the picked photo is gone.
        // The intro edit button is also GONE, which shows that edit mode was left.
        assertEquals("", text(card, R.id.fpm_intro_textview));
        assertEquals("", rows(card, R.id.fpm_edu_recyclerview, R.id.irs_label_textview));
        await(() -> true);
        assertNull(((ImageView) card.findViewById(R.id.fpm_photo_imageview)).getDrawable());
        assertEquals(View.GONE, card.findViewById(R.id.fpm_intro_edit_button).getVisibility());
        // saving without a change sends nothing
        card.getRightImage().performClick();
        popup().findViewById(R.id.pp_edit_card_textview).performClick();
        // The log size is taken before saving, so only entries added by this save are searched.
        // With nothing changed, save still shows the toast at once but must add no POST.
        int posts = server().log().size();
        card.getRightText().performClick();
        assertEquals("名片已保存", ShadowToast.getTextOfLatestToast());
        await(() -> true);
        assertFalse(server().log().subList(posts, server().log().size()).toString().contains("POST"));
    }

    @Test
    public void cardAndItsDialogsOutliveARotation() {
        logIn(newPhone(), "pw123456");
        // Built directly rather than from the tab, so the page opens with no extras.
        ActivityController<PersonalActivity> page = Robolectric.buildActivity(PersonalActivity.class).setup();
        // Each row holds the button that opens a dialog, the box to type in, and the add button to
        // press, or 0 when the dialog has no add button.
        int[][] dialogs = {{R.id.fpm_intro_edit_button, R.id.dse_edittext, 0}, {R.id.fpm_education_edit_button, R.id.dme_other_edittext, R.id.dme_add_button},
                {R.id.fpm_skill_label_edit_button, R.id.dcl_other_edittext, R.id.dcl_add_button}};
        for (int[] d : dialogs) {
            page.get().findViewById(d[0]).performClick();
            ((EditText) dialog(page.get()).findViewById(d[1])).setText("路演");
            if (d[2] != 0) dialog(page.get()).findViewById(d[2]).performClick();
            // The texts are captured before recreate and compared after it. page.get() is read
            // again each time because recreate replaces the activity instance.
            String shown = texts(dialog(page.get()));
            page.recreate();
            assertEquals(shown, texts(dialog(page.get())));
        }
        // leaving the card page restores the card the page shows
        page.get().findViewById(R.id.ap_entrust_layout).performClick();
        await(() -> true);
        // After three recreations, leaving the card page must still leave the intro edit button
        // GONE.
        assertEquals(View.GONE, page.get().findViewById(R.id.fpm_intro_edit_button).getVisibility());
    }

    /** A dialog's texts, in view order. */
    private static String texts(View v) {
        // Walks the views depth-first. Any TextView, including edit boxes and buttons, adds its
        // text and ";"; a ViewGroup adds its children in order; other views add nothing. A group
        // holding a label "A" and an edit box "B" gives "A;B;".
        if (v instanceof TextView) return ((TextView) v).getText() + ";";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w90dp")
    public void tagDialogOnANarrowScreen() {
        // The w90dp qualifier gives a screen only 90dp wide, and the tag dialog must still build
        // and contain its label list there.
        logIn(newPhone(), "pw123456");
        PersonalActivity page = Robolectric.buildActivity(PersonalActivity.class).setup().get();
        page.findViewById(R.id.fpm_skill_label_edit_button).performClick();
        assertNotNull(dialog(page).findViewById(R.id.dcl_label_recyclerview));
    }

    @Test
    public void suggestionReachesTheServer() {
        PersonalActivity card = personalPage(logIn(newPhone(), "pw123456"), R.id.personal_mycard);
        card.getRightImage().performClick();
        popup().findViewById(R.id.pp_suggestion_textview).performClick();
        View d = dialog(card);
        ((EditText) d.findViewById(R.id.dps_suggest_edittext)).setText("希望增加夜间客服");
        d.findViewById(R.id.dps_submit_button).performClick();
        // The server logs feedback as "FEEDBACK", the user id and the text on one line, and the
        // wait ends when that exact line appears.
        await(() -> server().log().contains("FEEDBACK " + AppData.getUserID(card) + " 希望增加夜间客服"));
    }

    @Test
    public void entrustRecordsAndDetailGroupedWithTotal() {
        String phone = newPhone();
        String[] web = device(phone);
        // One purchase of three items, with 1102 bought twice. It is listed as a single record
        // named after the first item, with "等3项".
        api("POST", "users/" + web[0] + "/purchase", web[1],
                "{\"items\":[{\"contentId\":\"1201\",\"count\":1},{\"contentId\":\"1101\",\"count\":1},{\"contentId\":\"1102\",\"count\":2}]}");
        PersonalActivity records = personalPage(logIn(phone, "pw123456"), R.id.personal_entrust_record);
        await(() -> count(records, R.id.fpe_entrust_recyclerview) == 1);
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The price is the sum: 1500 for 1201, 1200 for 1101 and 2 × 800 for 1102, which makes
        // 4300, shown with "元". The date is today's in yyyy-MM-dd.
        assertEquals("商业计划书辅导 等3项 4300元 " + today,
                rows(records, R.id.fpe_entrust_recyclerview, R.id.iec_title_textview, R.id.iec_price_textview, R.id.iec_date_textview));
        row(records, R.id.fpe_entrust_recyclerview, 0).findViewById(R.id.iec_view_detail_button).performClick();

        EntrustDetailActivity detail = (EntrustDetailActivity) nextScreen();
        await(() -> count(detail, R.id.fped_detail_recyclerview) > 0);
        // The detail title adds the item count in parentheses, and the date uses slashes in place
        // of dashes.
        assertEquals("商业计划书辅导 等3项(3)", text(detail, R.id.fped_title_textview));
        assertEquals(today.replace('-', '/'), text(detail, R.id.fped_date_textview));
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < count(detail, R.id.fped_detail_recyclerview); i++) {
            View r = row(detail, R.id.fped_detail_recyclerview, i);
            // A category header adds only "[name]" with no ";", so it runs straight into the first
            // item after it. Other rows add the sum label when it is VISIBLE, then the title and
            // price, then ";". The last group ends in the total row of 4300.
            shown.append(r.findViewById(R.id.ied_category_textview).getVisibility() == View.VISIBLE ? "[" + text(r, R.id.ied_category_textview) + "]"
                    : (r.findViewById(R.id.ied_sum_textview).getVisibility() == View.VISIBLE ? text(r, R.id.ied_sum_textview) : "")
                    + text(r, R.id.ied_title_textview) + text(r, R.id.ied_price_textview) + ";");
        }
        assertEquals("[人力服务]技术合伙人推荐$1200.0;招聘代运营 ×2$1600.0;[投融资服务]商业计划书辅导$1500.0;[支付方式]合计$4300.0;", shown.toString());
    }

    @Test
    public void cooperationHistoryWithStatus() {
        String phone = newPhone();
        String[] web = device(phone);
        // A day is 86400000 ms. The first cooperation ran from nine days ago to yesterday, and the
        // second runs from now to nine days ahead, so one has ended and the other is live.
        long day = 86400000L, now = System.currentTimeMillis();
        publish(web, "旧项目", now - 9 * day, now - day);
        String fresh = publish(web, "新项目", now, now + 9 * day);
        PersonalActivity history = personalPage(logIn(phone, "pw123456"), R.id.personal_cooperation_history);
        await(() -> count(history, R.id.fpc_cowork_recyclerview) == 2);
        // Listed newest first; the price column of the shared row layout shows the status here.
        assertEquals("新项目 已发布|旧项目 已结束", rows(history, R.id.fpc_cowork_recyclerview, R.id.iec_title_textview, R.id.iec_price_textview));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        // Both dates use yyyy-MM-dd and are joined by " ~ ", start first.
        assertEquals(f.format(now) + " ~ " + f.format(now + 9 * day), text(row(history, R.id.fpc_cowork_recyclerview, 0), R.id.iec_date_textview));
        row(history, R.id.fpc_cowork_recyclerview, 0).findViewById(R.id.iec_view_detail_button).performClick();
        Activity detail = nextScreen();
        // The detail screen gets the cooperation id as an int extra, while publish returned it as
        // a string.
        assertEquals(Integer.parseInt(fresh), detail.getIntent().getIntExtra("cooperationId", 0));
        await(() -> text(detail, R.id.cooperation_title).equals("新项目"));
    }

    @Test
    public void messageShareListOpensEachTypeAndItsOwner() {
        String phone = newPhone(), friendPhone = newPhone();
        String[] me = device(phone), friend = device(friendPhone);
        api("POST", "users/" + friend[0], friend[1], "{\"nick\":\"老王\",\"contact\":{},\"userTags\":[{\"id\":3,\"name\":\"人工智能\"},{\"id\":9,\"name\":\"现代农业\"}]}");
        // Makes the two users friends from the web side. The friend's profile has only a nick and
        // two tags.
        api("POST", "users/" + me[0] + "/friends?friendUserId=" + friend[0], me[1], null);
        String coop = publish(me, "找合伙人", 0, 0);
        // Each entry is a share type followed by its contentId, posted in order 1 to 6. The list
        // shows newest first, so row 1 is type 6 and row 6 is type 1, matching opens below.
        String[] shares = {"1&contentId=1", "2&contentId=11", "3&contentId=1101", "4&contentId=" + coop, "5&contentId=" + friend[0], "6&contentId=1"};
        for (String share : shares) api("POST", "share?userId=" + me[0] + "&feedback=%E5%A5%BD&type=" + share, me[1], null);
        // The friend's share has no feedback and is posted last, so it is row 0, with "----" in
        // the feedback column.
        api("POST", "share?userId=" + friend[0] + "&type=1&contentId=2", friend[1], null);
        logIn(friendPhone, "pw123456");

        logIn(phone, "pw123456");
        // INIT_PAGE 3 opens PersonalActivity straight on the share page, the same page index the
        // tab's fourth row opens.
        ActivityController<PersonalActivity> controller = Robolectric.buildActivity(PersonalActivity.class, new Intent().putExtra("INIT_PAGE", 3)).setup();
        PersonalActivity page = controller.get();
        await(() -> count(page, R.id.fps_recyclerview) == 7);
        assertEquals("老王 资讯 平台新增法律服务委托 ----| 孵化器 天河创新孵化园 好| 名片 老王 好| 合作 找合伙人 好| 服务 技术合伙人推荐 好| 活动 创业路演日·第十二期 好| 资讯 省级创业扶持资金申报启动 好",
                rows(page, R.id.fps_recyclerview, R.id.ism_name_textview, R.id.ism_type_textview, R.id.ism_title_textview, R.id.ism_feedback_textview));
        // Row 0 was just posted, so its age reads 0 hours.
        assertEquals("0 hours ago", text(row(page, R.id.fps_recyclerview, 0), R.id.ism_date_textview));
        // Expected intents for rows 1 to 6, written as the simple class name followed by extras
        // sorted by key. For example, type 2 with contentId 11 opens NewsInfoActivity with
        // news_id=11 and show_type=2, and type 3 with 1101 opens product p101.
        String[] opens = {"PointActivity incubatorId=1", "CardActivity USER_ID=" + friend[0], "CooperationContantActivity cooperationId=" + coop,
                "EntrustPostContentActivity productId=p101", "NewsInfoActivity news_id=11 show_type=2", "NewsInfoActivity news_id=1 show_type=1"};
        // a long press opens nothing
        View pressed = row(page, R.id.fps_recyclerview, 1);
        // Sends a down event at time 0, idles the main looper for a full second, longer than the
        // platform's long-press timeout, then sends an up event at 1000 ms. No activity may start.
        pressed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pressed.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        await(() -> true);
        assertNull(shadowOf(page).getNextStartedActivity());
        for (int i = 0; i < opens.length; i++) {
            row(page, R.id.fps_recyclerview, i + 1).performClick();
            // getNextStartedActivity removes the intent it returns, so each pass sees only the
            // screen started by its own click.
            Intent next = shadowOf(page).getNextStartedActivity();
            // The regex drops everything up to the last dot, leaving the simple class name. The
            // TreeSet sorts the extra keys so the string does not depend on Bundle order.
            StringBuilder sb = new StringBuilder(next.getComponent().getClassName().replaceAll(".*\\.", ""));
            for (String key : new TreeSet<>(next.getExtras().keySet())) sb.append(" ").append(key).append("=").append(next.getExtras().get(key));
            assertEquals(opens[i], sb.toString());
        }

        // Tapping the photo on row 0, the friend's share, opens a UserDialog fragment whose name
        // and tags come from the friend's profile.
        row(page, R.id.fps_recyclerview, 0).findViewById(R.id.ism_photo_imageview).performClick();
        await(() -> page.getSupportFragmentManager().findFragmentByTag("") instanceof UserDialog);
        Dialog user = ((UserDialog) page.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        assertEquals("老王", ((TextView) user.findViewById(R.id.du_name_textview)).getText().toString());
        assertEquals("人工智能,现代农业", ((TextView) user.findViewById(R.id.du_desc_textview)).getText().toString());
        // Chat opens ChatNewActivity with the friend's user id as userName and the nick as its
        // title.
        user.findViewById(R.id.du_chat_button).performClick();
        Activity chat = nextScreen();
        assertEquals(ChatNewActivity.class, chat.getClass());
        assertEquals(friend[0], chat.getIntent().getStringExtra("userName"));
        assertEquals("老王", text(chat, R.id.title));
        // The info button opens the friend's CardActivity, which loads the nick asynchronously.
        user.findViewById(R.id.du_info_button).performClick();
        Activity info = nextScreen();
        assertEquals(CardActivity.class, info.getClass());
        await(() -> text(info, R.id.fpm_nick_edittext).equals("老王"));
        // the dialog outlives a rotation
        controller.recreate();
        await(() -> true);
        // recreate builds a new activity, so the dialog is found through controller.get(). The
        // fragment manager restores it with its name still shown.
        user = ((UserDialog) controller.get().getSupportFragmentManager().findFragmentByTag("")).getDialog();
        assertEquals("老王", ((TextView) user.findViewById(R.id.du_name_textview)).getText().toString());
    }

    @Test
    public void anotherUsersCardWithChatAndAddFriend() {
        String phone = newPhone(), otherPhone = newPhone();
        String[] other = device(otherPhone);
        // The other user's profile is written from the web side, with one tag and an email.
        api("POST", "users/" + other[0], other[1], "{\"name\":\"王五\",\"nick\":\"老王\",\"remarks\":\"投资人\","
                + "\"contact\":{\"email\":\"w@w.cn\"},\"userTags\":[{\"id\":7,\"name\":\"金融服务\"}]}");
        logIn(otherPhone, "pw123456");
        logIn(phone, "pw123456");

        // USER_ID is passed as an int, parsed from the string id that device returned.
        Intent intent = new Intent().putExtra("USER_ID", Integer.parseInt(other[0]));
        CardActivity card = screen(CardActivity.class, intent);
        View add = card.findViewById(R.id.fpm_add_friend_button);
        // The add-friend button becoming VISIBLE is taken as the sign that the card has loaded.
        await(() -> add.getVisibility() == View.VISIBLE);
        // For another user the title bar carries the name, while the nick, tag, intro and email
        // fill the card.
        assertEquals("王五 老王 #金融服务 投资人 w@w.cn", String.join(" ", text(card, R.id.title), text(card, R.id.fpm_nick_edittext),
                text(card, R.id.fpm_skill_textview), text(card, R.id.fpm_intro_textview), text(card, R.id.fpm_email_edittext)));
        card.findViewById(R.id.fpm_chat_button).performClick();
        Activity chat = nextScreen();
        assertEquals(ChatNewActivity.class, chat.getClass());
        assertEquals(other[0], chat.getIntent().getStringExtra("userName"));
        add.performClick();
        // After the request the button turns INVISIBLE. A new CardActivity for the same user also
        // shows it INVISIBLE, so the friendship outlasts the screen.
        await(() -> add.getVisibility() == View.INVISIBLE);

        View again = screen(CardActivity.class, intent).findViewById(R.id.fpm_add_friend_button);
        await(() -> again.getVisibility() == View.INVISIBLE);
    }

    @Test
    public void ownCardHasNoChatOrAddFriend() {
        MainActivity main = logIn(newPhone(), "pw123456");
        // For the logged-in user's own id, chat and add-friend stay INVISIBLE, and the phone comes
        // from the stored profile's contact.
        CardActivity card = screen(CardActivity.class, new Intent().putExtra("USER_ID", AppData.getUserID(main)));
        await(() -> true);
        assertEquals(View.INVISIBLE, card.findViewById(R.id.fpm_chat_button).getVisibility());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.fpm_add_friend_button).getVisibility());
        assertEquals(AppData.getUserProfile(main).contact.mobile, text(card, R.id.fpm_phone_edittext));
    }

    /** Taps the public entry of the share popup just shown, types text into the share dialog and sends it. */
    private static String share(int entry, String text) {
        // Must follow the tap that opened the share popup. The toast is reset before sending, so
        // the wait sees only the reply to this send and not an earlier success toast.
        popup().findViewById(entry).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.share_edittext)).setText(text);
        ShadowToast.reset();
        d.findViewById(R.id.share_submit_btn).performClick();
        // Returns the toast text, which callers compare with the success or failure message.
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publicShareOfEachKindAppearsInTheShareList() throws Exception {
        String phone = newPhone(), otherPhone = newPhone();
        String other = device(otherPhone)[0];
        // publish uses a separate device log-in for this same phone, made before the app logs in.
        String coop = publish(device(phone), "招设计师", 0, 0);
        MainActivity main = logIn(phone, "pw123456");

        // Five kinds in turn: news, product, cooperation, user card and incubator. Each screen is
        // opened, awaited until its title loads, and then shared publicly through share.
        NewsInfoActivity news = screen(NewsInfoActivity.class, new Intent().putExtra("show_type", 1).putExtra("news_id", 2));
        await(() -> text(news, R.id.news_info_title).length() > 0);
        news.getRightImage().performClick();
        assertEquals("分享成功", share(R.id.pop_news_pub_share, "值得一看"));

        Activity product = screen(EntrustPostContentActivity.class, new Intent().putExtra("productId", "p201"));
        await(() -> text(product, R.id.entrust_title).length() > 0);
        product.findViewById(R.id.entrust_share).performClick();
        assertEquals("分享成功", share(R.id.public_share, "推荐"));

        Activity cooperation = screen(CooperationContantActivity.class, new Intent().putExtra("cooperationId", Integer.parseInt(coop)));
        await(() -> text(cooperation, R.id.cooperation_title).length() > 0);
        cooperation.findViewById(R.id.cooperation_share).performClick();
        assertEquals("分享成功", share(R.id.public_share, "一起来"));

        // a user card: found by the messager's search, shared from its result
        main.findViewById(R.id.main_tab_area_2).performClick();
        await(() -> true);
        main.findViewById(R.id.comm_contacts).performClick();
        MessagerMainActivity m = (MessagerMainActivity) nextScreen();
        m.getRightImage().performClick();
        popup().findViewById(R.id.ll_add_friend).performClick();
        await(() -> true);
        m.findViewById(R.id.rl_invite_friend).performClick();
        await(() -> true);
        ((RadioButton) m.findViewById(R.id.rb_search_by_id)).setChecked(true);
        EditText search = (EditText) m.findViewById(R.id.et_search);
        search.setText(other);
        // An ACTION_UP at the right edge of the search box, x = getRight() - 1, starts the search.
        // The result area turns VISIBLE once the user is found.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, search.getRight() - 1, 5, 0));
        await(() -> m.findViewById(R.id.ll_search_content).getVisibility() == View.VISIBLE);
        m.findViewById(R.id.btn_share).performClick();
        assertEquals("分享成功", share(R.id.tv_pop_share_public, "人不错"));

        Activity point = screen(PointActivity.class, new Intent().putExtra("incubatorId", 2));
        await(() -> text(point, R.id.point_content_name).length() > 0);
        point.findViewById(R.id.point_content_share).performClick();
        // Shared with empty text, so its row in the list below has a blank feedback column.
        assertEquals("分享成功", share(R.id.public_share, ""));

        PersonalActivity page = personalPage(main, R.id.personal_message_share);
        await(() -> count(page, R.id.fps_recyclerview) == 5);
        // Five shares, newest first. The incubator row's empty feedback leaves a trailing space
        // before the first "|".
        assertEquals("孵化器 珠江青年创业基地 |名片 " + other + " 人不错|合作 招设计师 一起来|服务 商业计划书辅导 推荐|资讯 平台新增法律服务委托 值得一看",
                rows(page, R.id.fps_recyclerview, R.id.ism_type_textview, R.id.ism_title_textview, R.id.ism_feedback_textview));

        // the server out of reach
        String host = Config.HOST;
        // Binding port 0 lets the system pick a free port. Closing the socket at once leaves
        // nothing listening there, so requests to it fail to connect.
        int port;
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        // Config.HOST is a mutable static that the app reads. It is restored in finally even if
        // the assertion fails, so later tests reach the server again.
        Config.HOST = "http://127.0.0.1:" + port + "/stpapi/";
        try {
            point.findViewById(R.id.point_content_share).performClick();
            assertEquals("分享失败", share(R.id.public_share, "再分享"));
        } finally {
            Config.HOST = host;
        }
    }
}
