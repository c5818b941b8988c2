/*
 * Runs the messaging features end to end, one test per job, using block 0 of ImScreens's phone
 * numbers. Each test builds its own users over HTTP and through the shared IM client, logs the
 * app's user in on the real login screen, and reaches the feature the way its user would. It then
 * waits for the asynchronous answer with await and checks what screens, toasts, dialogs and
 * notifications show. Because the IM client is a singleton, every step done as another user ends
 * by logging the app's user back in before the app is asked to react.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.tencent.TIMConversationType;
import com.tencent.TIMCustomElem;
import com.tencent.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobil.messager.activity.ChatNewActivity;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobil.messager.data.CustomMessageUserProfile;
import cn.com.lorvario.startup.mobile.View.Main.LaunchActivity;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;
import cn.com.lorvario.startup.mobile.View.Personal.CardActivity;

import static cn.com.lorvario.startup.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The messaging jobs I1-I15, each from the screen its user reaches it by. */
@RunWith(AppTestRunner.class)
public class MessagingJobsTest extends ImScreens {

    public MessagingJobsTest() {
        super(0);
    }

    @Test
    public void i1ImLoginAtMainStartElseInitDialog() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        imLogin(a);
        // The message reaches a while a is logged in. Logging out before logInMain means the badge
        // can only show if the main screen logs the IM client in again and loads the unread count.
        say(b, TIMConversationType.C2C, a[1], text("hi"), a);
        TIMManager.getInstance().logout();
        logInMain(a);
        assertEquals(View.VISIBLE, main.findViewById(cn.com.lorvario.startup.mobile.R.id.tv_unread_num).getVisibility());
        // After a forced offline, the contacts entry must show the init dialog instead of the
        // messager. After its positive button, the same tap opens MessagerMainActivity.
        TIMManager.getInstance().forceOffline();
        idle();
        main.findViewById(CONTACTS).performClick();
        AlertDialog init = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.init_sdk_content), shadowOf(init).getMessage().toString());
        init.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        main.findViewById(CONTACTS).performClick();
        assertEquals(MessagerMainActivity.class, nextScreen().getClass());
    }

    @Test
    public void i2MessagerHomeTabsAndAddPopup() throws Exception {
        MessagerMainActivity m = messager(user("Alice"), CONTACTS);
        assertEquals(str(R.string.contacts), m.mTitle.getText().toString());
        // Each tab and popup entry swaps the content and sets mTitle to the string checked.
        m.findViewById(R.id.rl_goto_recent).performClick();
        idle();
        assertEquals(str(R.string.im_recent_title), m.mTitle.getText().toString());
        popup(m, R.id.ll_add_friend);
        assertEquals(str(R.string.message_add_friend), m.mTitle.getText().toString());
        popup(m, R.id.ll_create_chat_room);
        assertEquals(str(R.string.create_chat_room), m.mTitle.getText().toString());
    }

    @Test
    public void i3RecentConversations() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol");
        befriend(a, b);
        befriend(a, c);
        // The app's user is logged in before the messages, so they arrive while it is signed in;
        // say logs a back in after each one.
        logInMain(a);
        say(b, TIMConversationType.C2C, a[1], text("hi from bob"), a);
        say(b, TIMConversationType.C2C, a[1], text("are you there"), a);
        say(c, TIMConversationType.C2C, a[1], text("hi from carol"), a);
        MessagerMainActivity m = open(RECENT);
        ListView recent = list(m, R.id.lv_recent);
        // A row ends with its last message and its unread count. Two messages from b give " are
        // you there 2 ", and one from c gives a count of 1.
        assertTrue(row(recent, "Bob").endsWith(" are you there 2 "));
        assertTrue(row(recent, "Carol").endsWith(" hi from carol 1 "));
        // A message arriving while the list is open updates the same row and raises the count to
        // 3.
        say(b, TIMConversationType.C2C, a[1], text("new one"), a);
        idle();
        assertTrue(row(recent, "Bob").endsWith(" new one 3 "));
        tapRow(recent, "Bob");
        assertEquals("Bob", ((ChatNewActivity) nextScreen()).mTitle.getText().toString());
    }

    @Test
    public void i4ChatOneToOne() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        befriend(a, b);
        logInMain(a);
        say(b, TIMConversationType.C2C, a[1], text("history one"), a);
        // A profile card travels as a custom element whose description is the card's JSON; the
        // chat shows it as a bubble ending with the card's title.
        CustomMessageUserProfile card = new CustomMessageUserProfile();
        card.setContentID(b[1]);
        card.setTitle("Bob card");
        TIMCustomElem elem = new TIMCustomElem();
        elem.setDesc(new Gson().toJson(card));
        say(b, TIMConversationType.C2C, a[1], elem, a);
        MessagerMainActivity m = open(RECENT);
        // The messager's unread badge shows before the chat is opened.
        assertEquals(View.VISIBLE, m.findViewById(R.id.tv_unread_num).getVisibility());
        tapRow(list(m, R.id.lv_recent), "Bob");
        ChatNewActivity chat = (ChatNewActivity) nextScreen();
        ListView msgs = list(chat, R.id.lv_chat_msgs);
        assertTrue(rows(msgs).get(0).endsWith("history one "));
        assertTrue(rows(msgs).get(1).endsWith("Bob card "));
        send(chat, "hello bob");
        assertTrue(rows(msgs).get(2).endsWith("hello bob "));
        assertEquals("", ((EditText) chat.findViewById(R.id.et_chat_input)).getText().toString());
        // 342 copies of one CJK character are too long: the app toasts im_msg_too_long and sends
        // nothing, so the list stays at three rows.
        send(chat, new String(new char[342]).replace("\0", "长"));
        assertEquals(str(R.string.im_msg_too_long), toast());
        assertEquals(3, msgs.getAdapter().getCount());
        say(b, TIMConversationType.C2C, a[1], text("reply"), a);
        idle();
        assertTrue(rows(msgs).get(3).endsWith("reply "));
        // onResume is called on the messager directly so it recounts unread messages, which the
        // open chat has read.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(m);
        assertEquals(View.GONE, m.findViewById(R.id.tv_unread_num).getVisibility());
        // Row 1 is the card bubble. Tapping it opens CardActivity with the card's content id, b's
        // id, as USER_ID.
        msgs.getAdapter().getView(1, null, msgs).findViewById(R.id.ll_chat_bubble).performClick();
        Activity profile = nextScreen();
        assertEquals(CardActivity.class, profile.getClass());
        assertEquals(Integer.parseInt(b[1]), profile.getIntent().getIntExtra("USER_ID", 0));
    }

    @Test
    public void i5ContactsWithProfilesFilterAndCard() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol");
        befriend(a, b);
        befriend(a, c);
        MessagerMainActivity m = messager(a, CONTACTS);
        ListView contacts = list(m, R.id.list_contacts);
        // Contacts load through the server and the IM client asynchronously, hence await; the list
        // expects b before c.
        await(() -> rows(contacts).equals(Arrays.asList("Bob ", "Carol ")));
        ((EditText) m.findViewById(R.id.et_search)).setText("car");
        // Typing "car" into the search field leaves only c's row, so the filter ignores case.
        await(() -> rows(contacts).equals(Arrays.asList("Carol ")));
        Dialog card = userCard(m, "Carol");
        assertEquals("Carol", ((TextView) card.findViewById(R.id.tv_name)).getText().toString());
        // The card's chat button opens a chat titled with the contact's nick, and its info button
        // opens CardActivity for that user's id.
        card.findViewById(R.id.btn_chat).performClick();
        assertEquals("Carol", ((ChatNewActivity) nextScreen()).mTitle.getText().toString());
        card.findViewById(R.id.btn_look_info).performClick();
        Activity info = nextScreen();
        assertEquals(CardActivity.class, info.getClass());
        assertEquals(Integer.parseInt(c[1]), info.getIntent().getIntExtra("USER_ID", 0));
    }

    @Test
    public void i5BackToContactsBeforeTheyLoad() throws Exception {
        logInMain(user("Alice"));
        main.findViewById(CONTACTS).performClick();
        MessagerMainActivity m = (MessagerMainActivity) nextScreen();
        // The friend requests fragment opens, and back is pressed before the contact list has
        // loaded; the list must still end up with an adapter.
        m.findViewById(R.id.fl_invite_friend).performClick();
        m.getSupportFragmentManager().executePendingTransactions();
        m.onBackPressed();
        await(() -> list(m, R.id.list_contacts).getAdapter() != null);
    }

    @Test
    public void i6SearchAndAddFriend() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol");
        imLogin(b);
        imLogin(c);
        MessagerMainActivity m = messager(a, CONTACTS);
        searchScreen(m);
        View result = m.findViewById(R.id.ll_search_content);
        // A blank query is refused with a toast. A number no one has answers with search_fail.
        search(m, R.id.rb_search_by_mobile, " ");
        assertEquals(str(R.string.please_enter_search_user), toast());
        search(m, R.id.rb_search_by_mobile, "13599999999");
        await(() -> str(R.string.search_fail).equals(toast()));
        search(m, R.id.rb_search_by_id, c[1]);
        await(() -> texts(result).startsWith("Carol "));
        search(m, R.id.rb_search_by_mobile, b[0]);
        await(() -> texts(result).startsWith("Bob "));
        // The result reads the nick, the not-added status and the add button's label, in that
        // order.
        assertEquals("Bob " + str(R.string.add_friend_status_add_not) + " " + str(R.string.add_friend) + " ", texts(result));
        // Adding toasts add_friend_add, and searching b again then shows the already-added status.
        m.findViewById(R.id.btn_add_friend).performClick();
        await(() -> str(R.string.add_friend_add).equals(toast()));
        search(m, R.id.rb_search_by_mobile, b[0]);
        await(() -> texts(result).startsWith("Bob " + str(R.string.add_friend_status_add_already)));
    }

    @Test
    public void i6ConfirmAfterASearchFindingNobodyAsksForASearch() throws Exception {
        String[] a = user("Alice"), c = user("Carol");
        MessagerMainActivity m = messager(a, CONTACTS);
        searchScreen(m);
        search(m, R.id.rb_search_by_id, c[1]);
        await(() -> texts(m.findViewById(R.id.ll_search_content)).startsWith("Carol "));
        search(m, R.id.rb_search_by_mobile, "13599999999");
        await(() -> str(R.string.search_fail).equals(toast()));
        // After a failed search, the confirm button asks for a search instead of acting on the
        // earlier result.
        m.mRightBtn.performClick();
        assertEquals(str(R.string.add_friend_please_search), toast());
    }

    @Test
    public void i6BackBeforeTheSearchAnswers() throws Exception {
        MessagerMainActivity m = messager(user("Alice"), CONTACTS);
        searchScreen(m);
        search(m, R.id.rb_search_by_mobile, "13599999999");
        // Back is pressed before the search answers, and the failing answer must still come as a
        // toast.
        m.onBackPressed();
        await(() -> str(R.string.search_fail).equals(toast()));
    }

    @Test
    public void i7AcceptFriendRequest() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        imLogin(b);
        request(a, b);
        MessagerMainActivity m = messager(b, CONTACTS);
        requestsScreen(m);
        ListView requests = list(m, R.id.lv_contacts);
        // The single request row reads a space and then the requester's nick; the space comes from
        // an empty visible text view.
        assertEquals(Arrays.asList(" Alice "), rows(requests));
        tapRow(requests, "Alice");
        // Tapping selects the request and the right button accepts it; afterwards each user's
        // contacts list the other.
        m.mRightBtn.performClick();
        await(() -> list(m, R.id.list_contacts) != null && rows(list(m, R.id.list_contacts)).contains("Alice "));
        MessagerMainActivity ma = messager(a, CONTACTS);
        await(() -> rows(list(ma, R.id.list_contacts)).contains("Bob "));
    }

    @Test
    public void i7AcceptingSeveralRequestsReturnsToContactsOnce() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol"), d = user("Dan");
        imLogin(b);
        request(a, b);
        request(c, b);
        request(d, b);
        MessagerMainActivity m = messager(b, CONTACTS);
        requestsScreen(m);
        // d's request is accepted on another device after the list has been shown, so the app's
        // list still holds it when tapped.
        accept(b, d); // answered on Bob's other device meanwhile
        for (String name : Arrays.asList("Alice", "Carol", "Dan")) tapRow(list(m, R.id.lv_contacts), name);
        m.mRightBtn.performClick();
        await(() -> list(m, R.id.list_contacts) != null && rows(list(m, R.id.list_contacts)).containsAll(Arrays.asList("Alice ", "Carol ")));
        // The back stack must hold exactly three entries after the confirm, whatever the number of
        // requests accepted.
        assertEquals(3, m.getSupportFragmentManager().getBackStackEntryCount());
    }

    /** Bob opens Alice's friend request and accepts it; the answer is still on its way. */
    private MessagerMainActivity bobAcceptsAlice() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        imLogin(b);
        request(a, b);
        MessagerMainActivity m = messager(b, CONTACTS);
        requestsScreen(m);
        tapRow(list(m, R.id.lv_contacts), "Alice");
        m.mRightBtn.performClick();
        return m;
    }

    @Test
    public void i7BackBeforeTheAcceptIsDone() throws Exception {
        MessagerMainActivity m = bobAcceptsAlice();
        // Going back while the accept is in flight must still end in the add_friend_add toast.
        m.onBackPressed();
        await(() -> str(R.string.add_friend_add).equals(toast()));
    }

    @Test
    public void i7LeavingTheAppBeforeTheAcceptIsDone() throws Exception {
        MessagerMainActivity m = bobAcceptsAlice();
        // The messager is paused and stopped as when the user leaves the app, and the toast must
        // still come.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(m);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(m);
        await(() -> str(R.string.add_friend_add).equals(toast()));
    }

    @Test
    public void i8CreateGroupWithTwoOrMoreFriends() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol");
        befriend(a, b);
        befriend(a, c);
        MessagerMainActivity m = messager(a, CONTACTS);
        popup(m, R.id.ll_create_chat_room);
        ListView friends = list(m, R.id.lv_contacts);
        tapRow(friends, "Bob");
        m.mRightBtn.performClick();
        idle();
        // With one friend ticked, confirm is refused.
        assertEquals(str(R.string.select_two_or_more_friend), toast());
        tapRow(friends, "Carol");
        m.mRightBtn.performClick();
        ChatNewActivity chat = (ChatNewActivity) nextScreen();
        // With two friends ticked, confirm creates the group and opens its chat, titled group_chat
        // followed by the member count 3 and ")".
        assertEquals(str(R.string.group_chat) + "3)", chat.mTitle.getText().toString());
        send(chat, "hello all");
        // c posts to the group id the chat was started with. The last two rows are a's own
        // message, then c's with c's nick before the text.
        say(c, TIMConversationType.Group, chat.getIntent().getStringExtra("groupID"), text("hi alice"), a);
        idle();
        List<String> msgs = rows(list(chat, R.id.lv_chat_msgs));
        assertTrue(msgs.toString(), msgs.get(msgs.size() - 2).endsWith("hello all "));
        assertTrue(msgs.toString(), msgs.get(msgs.size() - 1).endsWith("Carol hi alice "));
    }

    @Test
    public void i9GroupListOpensGroupChatI10Members() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol");
        befriend(a, b);
        imLogin(c);
        // b creates the group with a and c as members; say logs a back in after b's welcome.
        String team = group(b, "Team", a, c);
        say(b, TIMConversationType.Group, team, text("welcome"), a);
        MessagerMainActivity m = messager(a, CONTACTS);
        // The chat room entry lists a's groups. Tapping the group opens its chat, titled with its
        // name and ending with b's welcome.
        m.findViewById(R.id.fl_chat_room).performClick();
        idle();
        tapRow(list(m, R.id.lv_group_list), "Team");
        ChatNewActivity chat = (ChatNewActivity) nextScreen();
        assertEquals("Team", chat.mTitle.getText().toString());
        List<String> msgs = rows(list(chat, R.id.lv_chat_msgs));
        assertTrue(msgs.toString(), msgs.get(msgs.size() - 1).endsWith("Bob welcome "));
        // The right image opens the member list of three. It is measured and laid out so the
        // RecyclerView creates child views, and the third child opens c's CardActivity.
        chat.getRightImage().performClick();
        RecyclerView members = (RecyclerView) nextScreen().findViewById(R.id.rv_chat_members);
        assertEquals(3, members.getAdapter().getItemCount());
        members.measure(0, 0);
        members.layout(0, 0, 480, 800);
        members.getChildAt(2).performClick();
        Activity profile = nextScreen();
        assertEquals(CardActivity.class, profile.getClass());
        assertEquals(Integer.parseInt(c[1]), profile.getIntent().getIntExtra("USER_ID", 0));
    }

    /**
     * Taps share on the search result, then the popup's person or group entry, and returns the
     * screen that opens.
     */
    static Activity shareFromSearch(MessagerMainActivity m, int to) {
        m.findViewById(R.id.btn_share).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(to).performClick();
        return nextScreen();
    }

    @Test
    public void i11ShareToContactAndGroup() throws Exception {
        // Nicks in CJK characters check that names pass intact through search, the share list and
        // chat; the share list shows both friends in the order asserted.
        String[] a = user("Alice"), b = user("张三"), c = user("李四");
        befriend(a, b);
        befriend(a, c);
        String team = group(b, "Team", a, c);
        MessagerMainActivity m = messager(a, CONTACTS);
        searchScreen(m);
        search(m, R.id.rb_search_by_mobile, b[0]);
        await(() -> texts(m.findViewById(R.id.ll_search_content)).startsWith("张三 "));

        Activity share = shareFromSearch(m, R.id.tv_pop_share_per);
        assertEquals(Arrays.asList(" 李四 ", " 张三 "), rows(list(share, R.id.lv_share)));
        // Sharing to a contact opens the chat with that contact, whose first row ends with the
        // shared user's nick.
        tapRow(list(share, R.id.lv_share), "李四");
        ChatNewActivity chat = (ChatNewActivity) nextScreen();
        assertEquals("李四", chat.mTitle.getText().toString());
        assertTrue(rows(list(chat, R.id.lv_chat_msgs)).get(0).endsWith(" 张三 "));

        share = shareFromSearch(m, R.id.tv_pop_share_group);
        tapRow(list(share, R.id.lv_share), "Team");
        chat = (ChatNewActivity) nextScreen();
        // Sharing to a group opens that group's chat, and the shared card is its second row.
        assertEquals(team, chat.getIntent().getStringExtra("groupID"));
        assertTrue(rows(list(chat, R.id.lv_chat_msgs)).get(1).endsWith("张三 "));
    }

    /** A QR code of any text, printed. */
    static File qrCode(String text) throws Exception {
        // The text is encoded as a 200 by 200 bit matrix, and set bits are drawn black, the rest
        // white.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        BufferedImage img = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 200; x++) for (int y = 0; y < 200; y++) img.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        return png(img);
    }

    @Test
    public void i12MyQrCodeI13ScanAddsFriend() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol");
        befriend(b, c);
        File aCode = myQrCode(a);
        // a's code decodes to "$_" followed by a's id. c's code is kept so that b, already c's
        // friend, can scan it.
        assertEquals("$_" + a[1], decode(aCode));
        File cCode = myQrCode(c);
        MessagerMainActivity m = messager(b, CONTACTS);
        try {
            // For a code naming no known user, the scanner is still open after 3 s of looper time.
            Activity scanner = scan(m, qrCode("$_abc"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertFalse(scanner.isFinishing());
            // Switching the camera to c's code shows an alert titled
            // add_friend_status_add_already, and its positive button closes the scanner.
            System.setProperty("camera.picture", cCode.getPath());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            android.support.v7.app.AlertDialog already = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(str(R.string.add_friend_status_add_already),
                    ((TextView) already.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
            already.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertTrue(scanner.isFinishing());

            // Scanning a's code adds a as a friend: the scanner finishes and toasts
            // add_friend_success.
            Activity again = scan(m, aCode);
            await(again::isFinishing);
            assertEquals(str(R.string.add_friend_success), toast());
        } finally {
            // Cleared so that no later test's camera reads this picture.
            System.clearProperty("camera.picture");
        }
    }

    @Test
    public void i14BackgroundMessageNotifies() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        befriend(a, b);
        // Login and main are built by hand so that their controllers can be paused and stopped
        // later.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        ((EditText) login.get().findViewById(cn.com.lorvario.startup.mobile.R.id.login_phone_et)).setText(a[0]);
        ((EditText) login.get().findViewById(cn.com.lorvario.startup.mobile.R.id.login_pwd_et)).setText(PWD);
        login.get().findViewById(cn.com.lorvario.startup.mobile.R.id.login_button).performClick();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // Waits until the server has answered the main screen's friends info request with 200,
        // before any message is sent.
        await(() -> server().log().contains("GET /stpapi/api/users/" + a[1] + "/friends/info 200"));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        say(b, TIMConversationType.C2C, a[1], text("on screen"), a);
        idle();
        // A message while the app is in front posts no notification.
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        // With both screens stopped, the next message gives one notification titled with b's nick,
        // with the message as its text, that opens LaunchActivity.
        login.pause().stop();
        home.pause().stop();
        say(b, TIMConversationType.C2C, a[1], text("ping"), a);
        idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Bob", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ping", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(LaunchActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void i15ForcedOfflineDialogLogsOut() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        befriend(a, b);
        MessagerMainActivity m = messager(a, CONTACTS);
        userCard(m, "Bob").findViewById(R.id.btn_chat).performClick();
        ChatNewActivity chat = (ChatNewActivity) nextScreen();
        // Forced offline while the chat is on top: the dialog is built on the chat's context and
        // asks to log in again.
        TIMManager.getInstance().forceOffline();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertSame(chat, ((ContextWrapper) dialog.getContext()).getBaseContext());
        assertEquals(str(R.string.login_again), shadowOf(dialog).getMessage().toString());
        // The negative button finishes the messager; afterwards the contacts entry shows the init
        // dialog again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(m.isFinishing());
        main.findViewById(CONTACTS).performClick();
        assertEquals(str(R.string.init_sdk_content), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
