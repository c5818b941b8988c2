/*
 * Robolectric tests that drive the cooperation screens through the real UI against the test server
 * that AppDriver exposes: browsing paged lists, filtering by tags, asking to join, editing counts
 * and publishing through a form that checks its fields in order. Each test signs up a fresh user
 * and reaches the cooperation screen from the main tabs. Some tests seed data first by calling the
 * publish service directly. Shared helpers find the "all" and "mine" list fragments, read titles
 * from their adapters and wait for rows to appear. Helpers that click and then read a toast or
 * dialog rely on ShadowToast and ShadowDialog holding the latest one shown.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import cn.com.lorvario.startup.AppDriver;
import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.PublishCooperationBody;
import cn.com.lorvario.startup.mobile.API.Data.RequirmentCooper;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;

import static cn.com.lorvario.startup.AppDriver.await;
import static cn.com.lorvario.startup.AppDriver.nextScreen;
import static cn.com.lorvario.startup.AppDriver.offline;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs R2-R6: browsing, filtering, joining, editing and publishing cooperations. */
@RunWith(AppTestRunner.class)
public class CooperationJobsTest {

    private static MainActivity newUser() {
        // Counts the server's "USER " log lines so every new user gets a distinct phone number.
        // With two users logged, the phone is "13711" + "000002" = "13711000002".
        long users = AppDriver.server().log().stream().filter(l -> l.startsWith("USER ")).count();
        String phone = "13711" + String.format("%06d", users);
        AppDriver.signUp(phone, "abc12345");
        return AppDriver.logIn(phone, "abc12345");
    }

    /**
     * Opens the first main tab, waits for its cooperation entry to exist, then clicks it. The cast
     * assumes the screen started next is a CooperationActivity.
     */
    private static CooperationActivity openCooperations(MainActivity main) {
        main.findViewById(R.id.main_tab_area_1).performClick();
        await(() -> main.findViewById(R.id.res_went_cooperation) != null);
        main.findViewById(R.id.res_went_cooperation).performClick();
        return (CooperationActivity) nextScreen();
    }

    /** A cooperation sent as the app's service sends it; each requirement is "type tag count". */
    private static void publish(Activity a, String title, String... requirements) throws Exception {
        // Runs for 30 days from now; 86400000 ms is one day.
        Cooperation c = new Cooperation();
        c.title = title;
        c.description = title + "的内容";
        c.startTime = System.currentTimeMillis();
        c.endTime = c.startTime + 86400000L * 30;
        PublishCooperationBody body = new PublishCooperationBody();
        body.cooperation = c;
        body.requirments = new ArrayList<>();
        for (String req : requirements) {
            RequirmentCooper r = new RequirmentCooper();
            // Each requirement must hold exactly three space-separated parts with an integer last.
            // "user 设计 3" gives type "user", tag "设计" and count 3. Fewer parts throw
            // ArrayIndexOutOfBoundsException, and a non-numeric count throws
            // NumberFormatException.
            String[] parts = req.split(" ");
            r.type = parts[0];
            r.tagName = parts[1];
            r.count = Integer.parseInt(parts[2]);
            body.requirments.add(r);
        }
        // execute() runs synchronously, so the cooperation exists on the server before the test
        // opens any screen; an unsuccessful response fails the test here.
        assertTrue(new GetService(a).resourcesService().publishCooperation(AppData.getUserID(a), body).execute().isSuccess());
    }

    private static ListView list(CooperationActivity coop, boolean mine) {
        for (Fragment f : coop.getSupportFragmentManager().getFragments()) {
            // The two list fragments differ only by their "myCooperation" argument. Fragments
            // without arguments are skipped, and the first match wins.
            if (f.getArguments() != null && f.getArguments().getBoolean("myCooperation") == mine) {
                return (ListView) f.getView().findViewById(R.id.all_cooperation_list);
            }
        }
        throw new AssertionError("no list");
    }

    private static List<String> titles(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter rather than the visible rows, so titles include rows scrolled out of
        // view. Null items are skipped; any non-Cooperation item would throw ClassCastException.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Cooperation c = (Cooperation) list.getAdapter().getItem(i);
            if (c != null) out.add(c.title);
        }
        return out;
    }

    /**
     * Only the list's current child views are searched, so a row must be on screen. That is why
     * the paging test scrolls back to the top before clicking a row.
     */
    private static View row(ViewGroup list, int textId, String text) {
        await(() -> find(list, textId, text) != null);
        return find(list, textId, text);
    }

    private static View find(ViewGroup list, int textId, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(textId);
            // contentEquals compares against the CharSequence directly, so styled text still
            // matches.
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        return null;
    }

    /**
     * Opens the incubator's screen, waits until its name has loaded, then taps the stay button. It
     * returns once the stored user profile shows an incubator, which the publish form needs before
     * it opens.
     */
    private static void moveIn(int incubatorId) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PointActivity.class).putExtra("incubatorId", incubatorId);
        PointActivity point = Robolectric.buildActivity(PointActivity.class, i).setup().get();
        await(() -> ((TextView) point.findViewById(R.id.point_content_name)).length() > 0);
        point.findViewById(R.id.point_content_stay).performClick();
        await(() -> AppData.getUserProfile(point).incubator != null);
    }

    /**
     * Dates are relative to today. Calendar.add carries over month and year ends, and its
     * zero-based MONTH is the form updateDate expects.
     */
    private static void pickDate(Activity a, int id, int daysFromNow) {
        a.findViewById(id).performClick();
        DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromNow);
        d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !d.isShowing());
    }

    private static void addResource(Activity a, String name) {
        a.findViewById(R.id.coop_add_res).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.res_edittext)).setText(name);
        d.findViewById(R.id.sure).performClick();
    }

    private static String send(Activity a) {
        // Resetting first makes the result null when this click shows no toast; the publish test
        // relies on that.
        ShadowToast.reset();
        a.findViewById(R.id.coop_send).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publishWithItsChecksInOrder() {
        // A new user has not moved in, so the first filter tap only shows a notice dialog and
        // starts no screen.
        MainActivity main = newUser();
        CooperationActivity coop = openCooperations(main);
        coop.findViewById(R.id.cooperation_filter).performClick();
        TextView notLiving = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("尚未入住創谷", notLiving.getText().toString());
        assertNull(shadowOf(coop).getNextStartedActivity());

        moveIn(3);
        coop.findViewById(R.id.cooperation_filter).performClick();
        // After moving into incubator 3, the same button opens the publish form with that
        // incubator's address filled in.
        Activity form = nextScreen();
        assertEquals("广东省广州市番禺区兴业大道300号", ((TextView) form.findViewById(R.id.coop_point)).getText().toString());
        // Each send reports only the first missing field, in the order title, content, note,
        // resources, date. Each field is filled after its message is checked, so the next send
        // moves on to the next check.
        assertEquals(form.getString(R.string.input_title), send(form));
        ((EditText) form.findViewById(R.id.coop_title)).setText("找硬件合伙人");
        assertEquals(form.getString(R.string.input_contant), send(form));
        ((EditText) form.findViewById(R.id.coop_contant)).setText("一起做智能音箱");
        assertEquals(form.getString(R.string.input_note), send(form));
        ((EditText) form.findViewById(R.id.coop_note)).setText("周末面谈");
        assertEquals(form.getString(R.string.select_per_res), send(form));
        // Adding the same resource name a second time is refused with the "is_select" toast rather
        // than added.
        addResource(form, "车间");
        addResource(form, "车间");
        assertEquals(form.getString(R.string.is_select), ShadowToast.getTextOfLatestToast());
        assertEquals(form.getString(R.string.select_date), send(form));
        pickDate(form, R.id.coop_start_time, 3);
        // An end date one day out is before the start date three days out, so the date check
        // fails.
        pickDate(form, R.id.coop_end_time, 1);
        assertEquals(form.getString(R.string.date_error), send(form));
        pickDate(form, R.id.coop_end_time, 30);
        // The send made while offline raises a dialog, and its positive button closes it. The next
        // send is online: it shows no toast, closes the form and adds the title to the "mine"
        // list.
        offline(() -> send(form)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertNull(send(form));
        await(form::isFinishing);
        ListView mine = list(coop, true);
        await(() -> titles(mine).equals(Arrays.asList("找硬件合伙人")));
    }

    @Test
    public void browseAllWithPagingAndMine() throws Exception {
        MainActivity other = newUser();
        // Six cooperations from another user, then one of the current user's, so the newest comes
        // first. The first page holds five: the user's own plus 合作6 down to 合作3.
        for (int i = 1; i <= 6; i++) publish(other, "合作" + i, "name 场地 2");
        MainActivity main = newUser();
        publish(main, "我的合作", "user 设计 1");
        CooperationActivity coop = openCooperations(main);
        ListView all = list(coop, false), mine = list(coop, true);
        await(() -> titles(all).size() == 5 && titles(mine).size() == 1);
        assertEquals(Arrays.asList("我的合作", "合作6", "合作5", "合作4", "合作3"), titles(all));
        // Selecting the fifth row, the last loaded, brings in the next page, which adds 合作2 and
        // 合作1 at positions 5 and 6.
        all.setSelection(4);
        await(() -> titles(all).size() > 5);
        assertEquals(Arrays.asList("合作2", "合作1"), titles(all).subList(5, 7));

        all.setSelection(0);
        row(all, R.id.cooperation_title, "合作6").performClick();
        Activity detail = nextScreen();
        assertEquals(CooperationContantActivity.class, detail.getClass());
        await(() -> "合作6".contentEquals(((TextView) detail.findViewById(R.id.cooperation_title)).getText()));
        // Switches to the user's own list. Tapping one's own cooperation opens the edit screen
        // instead of the detail screen.
        coop.findViewById(R.id.cooperation_release).performClick();
        row(mine, R.id.cooperation_title, "我的合作").performClick();
        assertEquals(EditCooperationActivity.class, nextScreen().getClass());
    }

    @Test
    public void pagingOnKeepsOneLoadingFooterAndAsksAgainForAFailedPage() throws Exception {
        MainActivity main = newUser();
        for (int i = 1; i <= 6; i++) publish(main, "页" + i, "name 场地 1");
        ListView all = list(openCooperations(main), false);
        await(() -> titles(all).size() == 5);
        // While offline, reaching the end of the first page fails and shows a dialog, which is
        // dismissed. Scrolling to the end again requests the same page, and 页1 appears.
        offline(() -> all.setSelection(4)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        all.setSelection(4);
        await(() -> titles(all).contains("页1"));
        all.setSelection(all.getCount() - 1);
        await(() -> all.getLastVisiblePosition() == all.getCount() - 1);
        // After both loads and the scroll to the very end, the list still carries exactly one
        // footer.
        assertEquals(1, all.getFooterViewsCount());
    }

    @Test
    public void filterByTagsAndClearTheFilter() throws Exception {
        MainActivity main = newUser();
        publish(main, "要设计师", "user 设计 1");
        publish(main, "要律师", "user 法务 1");
        CooperationActivity coop = openCooperations(main);
        ListView all = list(coop, false);
        await(() -> titles(all).containsAll(Arrays.asList("要设计师", "要律师")));

        coop.findViewById(R.id.action_bar_right_text).performClick();
        Activity filter = nextScreen();
        // Ticking the "设计" tag and confirming closes the filter and narrows the list to the
        // cooperation needing that tag.
        row(filter.findViewById(R.id.filter_list), R.id.filter_text, "设计").performClick();
        filter.findViewById(R.id.filter_sure).performClick();
        assertTrue(filter.isFinishing());
        await(() -> !titles(all).contains("要律师") && titles(all).contains("要设计师"));

        // the saved choice shows ticked again; unticking it lists every cooperation again
        coop.findViewById(R.id.action_bar_right_text).performClick();
        Activity again = nextScreen();
        View design = row(again.findViewById(R.id.filter_list), R.id.filter_text, "设计");
        ImageView tick = design.findViewById(R.id.filter_img);
        // The ticked state is read from the drawable's source resource.
        assertEquals(R.drawable.icon_ctn_select, shadowOf(tick.getDrawable()).getCreatedFromResId());
        design.performClick();
        again.findViewById(R.id.filter_sure).performClick();
        await(() -> titles(all).containsAll(Arrays.asList("要设计师", "要律师")));
    }

    @Test
    public void askToJoinSendsTheChosenCountsToTheInitiator() throws Exception {
        MainActivity owner = newUser();
        String ownerId = String.valueOf(AppData.getUserID(owner));
        publish(owner, "一起开店", "user 设计 3", "name 场地 2");
        CooperationActivity coop = openCooperations(newUser());
        row(list(coop, false), R.id.cooperation_title, "一起开店").performClick();
        Activity detail = nextScreen();
        ListView people = detail.findViewById(R.id.cooperation_personnel);
        ListView resources = detail.findViewById(R.id.cooperation_resources);
        // Each list has one row: the person requirement "user 设计 3" and the resource requirement
        // "name 场地 2".
        await(() -> people.getChildCount() == 1 && resources.getChildCount() == 1);
        View person = people.getChildAt(0);
        // A count of 3 with nobody joined yet shows as "0/3". The spinner then offers 0 through 3,
        // four entries, and index 2 asks for two people.
        assertEquals("0/3", ((TextView) person.findViewById(R.id.requirment_count)).getText().toString());
        Spinner count = person.findViewById(R.id.requirment_spinner);
        assertEquals(4, count.getAdapter().getCount());
        count.setSelection(2);

        // Confirming the reminder dialog opens a chat addressed to the owner's user id. The chat
        // starts with one message naming the cooperation and "设计 × 2", prefixed by the applicant's
        // numeric id.
        detail.findViewById(R.id.cooperation_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_sure).performClick();
        Activity chat = nextScreen();
        assertEquals(ownerId, chat.getIntent().getStringExtra("userName"));
        ListView msgs = chat.findViewById(cn.com.lorvario.startup.mobil.messager.R.id.lv_chat_msgs);
        await(() -> msgs.getChildCount() == 1);
        TextView text = msgs.getChildAt(0).findViewById(cn.com.lorvario.startup.mobil.messager.R.id.tv_chat_text);
        assertTrue(text.getText().toString().matches("\\d+ 申请参与您的合作「一起开店」\n人员需求：设计 × 2"));
    }

    @Test
    public void tapsOnACooperationThatDidNotLoadDoNothingAndAFailedEditIsTold() {
        newUser();
        // On an unloaded detail screen, the join button and its reminder start no screen.
        Activity detail = unloaded(CooperationContantActivity.class);
        detail.findViewById(R.id.cooperation_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.remind_sure).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Editing a cooperation that does not exist ends in an alert with the server's 404
        // message.
        unloaded(EditCooperationActivity.class).findViewById(R.id.cooperation_btn).performClick();
        await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("服务器请求失败(404)", message.getText().toString());
    }

    /** A cooperation screen for a cooperation that is gone; its address, map and share do nothing. */
    private static Activity unloaded(Class<? extends Activity> type) {
        // Id 99999 is never published, so loading ends without data. The loading dialog is caught
        // before it closes so the wait can watch it.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("cooperationId", 99999);
        Activity a = Robolectric.buildActivity(type, i).setup().get();
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        a.findViewById(R.id.cooperation_address).performClick();
        a.findViewById(R.id.map).performClick();
        a.findViewById(R.id.cooperation_share).performClick();
        // Share opens a popup window rather than a dialog, so its entry is found through the
        // application's latest popup.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.public_share).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        return a;
    }

    @Test
    public void editMyCountsAndSeeThemOnReopening() throws Exception {
        MainActivity main = newUser();
        publish(main, "改人数", "name 场地 2");
        CooperationActivity coop = openCooperations(main);
        ListView mine = list(coop, true);
        row(mine, R.id.cooperation_title, "改人数").performClick();
        Activity edit = nextScreen();
        ListView res = edit.findViewById(R.id.cooperation_resources);
        await(() -> res.getChildCount() == 1);
        Spinner count = res.getChildAt(0).findViewById(R.id.requirment_spinner_count);
        Spinner agree = res.getChildAt(0).findViewById(R.id.requirment_spinner);
        // The resource's count spinner starts at the published 2. Its items begin at 1, so index 4
        // is 5, and the agreed spinner grows to 0 through 5, six entries.
        assertEquals(2, count.getSelectedItem());
        count.setSelection(4);
        await(() -> agree.getAdapter().getCount() == 6);
        agree.setSelection(3);
        await(() -> true);
        // Saves the count of 5 and the agreed number picked at index 3, which is 3; a toast
        // confirms.
        edit.findViewById(R.id.cooperation_btn).performClick();
        await(() -> edit.getString(R.string.edit_success).equals(ShadowToast.getTextOfLatestToast()));

        row(mine, R.id.cooperation_title, "改人数").performClick();
        ListView again = nextScreen().findViewById(R.id.cooperation_resources);
        await(() -> again.getChildCount() == 1);
        Spinner count2 = again.getChildAt(0).findViewById(R.id.requirment_spinner_count);
        Spinner agree2 = again.getChildAt(0).findViewById(R.id.requirment_spinner);
        // Reopening shows the saved values, 5 and 3.
        assertEquals(Arrays.asList(5, 3), Arrays.asList(count2.getSelectedItem(), agree2.getSelectedItem()));
        // a smaller count cuts the agreed number down to it
        count2.setSelection(1);
        // Index 1 makes the count 2, so the agreed spinner shrinks to 0 through 2, and its 3 drops
        // to 2.
        await(() -> agree2.getAdapter().getCount() == 3);
        assertEquals(2, agree2.getSelectedItem());
    }
}
