/*
 * Drives the messaging screens the way a user would, to check the rules and refusals of the IM
 * layer: the text size limit and the need to be logged in, the toasts for a sensitive word, an
 * offline peer and a refused group name, a friend add that fails, contact and group lists that
 * refresh while shown, and an unread dot that ignores system messages. Each test makes users with
 * the inherited helpers, links them with befriend, request or accept, and logs them into IM before
 * it acts. The sensitive-word property one test sets is cleared after every test.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tencent.TIMConversationType;
import com.tencent.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobil.messager.activity.ChatNewActivity;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobil.messager.callback.OnFinishCallback;
import cn.com.lorvario.startup.mobile.View.Personal.CardActivity;

import static cn.com.lorvario.startup.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The rules and error paths the messaging jobs rest on. */
@RunWith(AppTestRunner.class)
public class MessagingRulesTest extends ImScreens {

    public MessagingRulesTest() {
        super(1);
    }

    @After
    public void noSensitiveWords() {
        // A System property outlives the test that set it, so without this every later send
        // containing a listed word would be refused too.
        System.clearProperty("startup.im.sensitive");
    }

    /**
     * Sends one C2C text and blocks until a callback arrives, returning "sent" for OnSuccess and
     * "refused" for OnFail; only the first callback counts. When not logged in,
     * IMNotLoginException escapes sendTextMessage before await is reached, so callers catch it
     * directly.
     */
    private static String sendText(String to, String text) throws IMNotLoginException {
        // A final list rather than a String, because the anonymous callback can only capture final
        // locals; await polls it until the callback has added one entry.
        final List<String> result = new ArrayList<String>();
        SDKHelper.sendTextMessage(to, text, TIMConversationType.C2C, new OnFinishCallback() {
            public void OnSuccess() {
                result.add("sent");
            }

            public void OnFail() {
                result.add("refused");
            }
        });
        await(() -> !result.isEmpty());
        return result.get(0);
    }

    @Test
    public void textsUpTo1024Utf8BytesAreSentOnlyWhileLoggedIn() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        befriend(a, b);
        logInMain(a);
        // 341 NUL chars each become a character that takes three bytes in UTF-8, plus one ASCII
        // byte: 341 * 3 + 1 = 1024 bytes, exactly the limit; the next send adds one more "a" for
        // 1025 bytes and must be refused.
        String max = new String(new char[341]).replace("\0", "长") + "a";
        assertEquals("sent", sendText(b[1], max));
        assertEquals("refused", sendText(b[1], max + "a"));
        // idle lets the forced logout settle, so the next send sees the user as logged out and
        // throws instead of calling back.
        TIMManager.getInstance().forceOffline();
        idle();
        try {
            sendText(b[1], "hi");
            fail();
        } catch (IMNotLoginException expected) {
        }
    }

    @Test
    public void refusalsOfTheImServiceAreShown() throws Exception {
        String[] a = user("Alice"), b = user("Bob"), c = user("Carol"), stranger = user("Dan");
        befriend(a, b);
        befriend(a, c);
        // The list holds "bad" and the group-chat label, so the chat text below and the group
        // created at the end are both expected to be refused.
        System.setProperty("startup.im.sensitive", "bad," + str(R.string.group_chat));
        MessagerMainActivity m = messager(a, CONTACTS);
        userCard(m, "Bob").findViewById(R.id.btn_chat).performClick();
        ChatNewActivity chat = (ChatNewActivity) nextScreen();
        send(chat, "a bad word");
        assertEquals(str(R.string.im_sensitive_word), toast());
        // A refused text is never added to the chat list, so it stays empty.
        assertEquals(0, list(chat, R.id.lv_chat_msgs).getAdapter().getCount());

        // Dan is never befriended or logged into IM in this test; chatting with him from his card
        // brings the peer-not-logged-in toast.
        Activity card = Robolectric.buildActivity(CardActivity.class,
                new Intent().putExtra("USER_ID", Integer.parseInt(stranger[1]))).setup().get();
        card.findViewById(cn.com.lorvario.startup.mobile.R.id.fpm_chat_button).performClick();
        send((ChatNewActivity) nextScreen(), "hello");
        assertEquals(str(R.string.im_peer_not_login), toast());

        popup(m, R.id.ll_create_chat_room);
        tapRow(list(m, R.id.lv_contacts), "Bob");
        tapRow(list(m, R.id.lv_contacts), "Carol");
        m.mRightBtn.performClick();
        await(() -> str(R.string.group_name_not_allow).equals(toast()));
        // No activity was started, so a refused group name opens no chat screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void addingSomeoneNeverOnImFails() throws Exception {
        String[] a = user("Alice"), stranger = user("Dan");
        MessagerMainActivity m = messager(a, CONTACTS);
        searchScreen(m);
        search(m, R.id.rb_search_by_mobile, stranger[0]);
        await(() -> texts(m.findViewById(R.id.ll_search_content)).startsWith("Dan "));
        m.findViewById(R.id.btn_add_friend).performClick();
        await(() -> str(R.string.add_friend_fail).equals(toast()));
    }

    @Test
    public void contactsAndGroupsFollowTheImServiceWhileShown() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        imLogin(b);
        request(a, b);
        MessagerMainActivity m = messager(a, CONTACTS);
        ListView contacts = list(m, R.id.list_contacts);
        // Before Bob accepts, the contact list must be empty and the screen still open.
        await(() -> rows(contacts).isEmpty() && !m.isFinishing());
        accept(b, a);
        imLogin(a);
        await(() -> rows(list(m, R.id.list_contacts)).contains("Bob "));
        group(b, "Team", a);
        imLogin(a);
        idle();
        // The chat-room tab shows the group list; the row text is the group name followed by a
        // space.
        m.findViewById(R.id.fl_chat_room).performClick();
        idle();
        assertEquals("Team ", row(list(m, R.id.lv_group_list), "Team"));
    }

    @Test
    public void unreadDotLeavesOutSystemMessages() throws Exception {
        String[] a = user("Alice"), b = user("Bob");
        imLogin(b);
        logInMain(a);
        View dot = main.findViewById(cn.com.lorvario.startup.mobile.R.id.tv_unread_num);
        // Bob's friend request reaches Alice only as a system message, so after a resume the
        // unread dot must stay hidden; only Bob's chat text makes it visible.
        request(b, a);
        imLogin(a);
        // onResume is forced so the main screen works out the dot again from the current
        // conversations.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.GONE, dot.getVisibility());
        say(b, TIMConversationType.C2C, a[1], text("hi"), a);
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals(View.VISIBLE, dot.getVisibility());
    }
}
