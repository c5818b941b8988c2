/*
 * Checks end to end, under Robolectric, that sharing a cooperation, an incubator or a product from
 * its detail screen puts a card in an IM chat, and that the card opens the item again. Each test
 * signs up two accounts through AppDriver and links them by calling the IM SDK directly, either
 * with a friend request the other side accepts or with a group one of them creates. It then logs
 * the sharer in through the app, and share clicks through to the chat, where chatText reads the
 * newest message. openCardAs logs the recipient in, opens that chat and taps the newest card. IM
 * calls answer through callbacks, so the helpers store each answer and block with await until it
 * is there.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResponseType;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import cn.com.lorvario.startup.AppDriver;
import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobil.messager.SDKHelper;
import cn.com.lorvario.startup.mobile.API.Data.Cooperation;
import cn.com.lorvario.startup.mobile.API.Data.PublishCooperationBody;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;

import static cn.com.lorvario.startup.AppDriver.await;
import static cn.com.lorvario.startup.AppDriver.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job R11: a cooperation, an incubator and a product shared to a contact or a group; the card
 * arrives in that chat and opens its item. Friends and groups are made on the users' other devices.
 */
@RunWith(AppTestRunner.class)
public class ShareJobsTest {

    /**
     * Ids from the messager module's chat and share layouts, taken from that module's R class; the
     * app's own R imported above holds the detail-screen ids.
     */
    private static final int CHAT_LIST = cn.com.lorvario.startup.mobil.messager.R.id.lv_chat_msgs;
    private static final int CHAT_TEXT = cn.com.lorvario.startup.mobil.messager.R.id.tv_chat_text;
    private static final int BUBBLE = cn.com.lorvario.startup.mobil.messager.R.id.ll_chat_bubble;
    private static final int SHARE_LIST = cn.com.lorvario.startup.mobil.messager.R.id.lv_share;

    /**
     * Counts the "USER " lines in the server log, so three such lines give 13712000003; the count
     * moves only when the log gains a line, so account signs up right after each call.
     */
    private static String newPhone() {
        long users = AppDriver.server().log().stream().filter(l -> l.startsWith("USER ")).count();
        return "13712" + String.format("%06d", users);
    }

    /** Registers an account and logs it in once, so the IM service knows it. */
    private static String[] account() {
        String phone = newPhone();
        AppDriver.signUp(phone, "abc12345");
        MainActivity main = AppDriver.logIn(phone, "abc12345");
        // Index 0 is the phone the app logs in with; index 1 is the user id as a string, which the
        // tests also pass to the IM SDK as the identifier.
        return new String[]{phone, String.valueOf(AppData.getUserID(main))};
    }

    /**
     * Logs id into the IM SDK directly, bypassing the app, with a fixed non-empty sig, and returns
     * only once onSuccess has run; later IM calls act as id.
     */
    private static void imLogin(String id) {
        boolean[] done = {false};
        TIMUser user = new TIMUser();
        user.setIdentifier(id);
        TIMManager.getInstance().login(0, user, "sig", new TIMCallBack() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        await(() -> done[0]);
    }

    /** Runs an IM call and returns what it answers. */
    private static <T> T im(Consumer<TIMValueCallBack<T>> call) {
        // A list marks that an answer came, so even a null answer ends the wait; only the first
        // answer is returned.
        List<T> got = new ArrayList<>();
        call.accept(new TIMValueCallBack<T>() {
            @Override
            public void onSuccess(T value) {
                got.add(value);
            }

            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    /** a and b become friends, each answering on their own device. */
    private static void befriend(String a, String b) {
        // The request is sent while a is the IM user and accepted while b is, so these logins must
        // come in this order; b stays logged in to IM afterwards.
        imLogin(a);
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(b);
        // The type argument must be given because the result is discarded, and the implicitly
        // typed lambda gives nothing to infer T from.
        ShareJobsTest.<List<TIMFriendResult>>im(cb -> TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(req), cb));
        imLogin(b);
        TIMFriendAddResponse resp = new TIMFriendAddResponse();
        resp.setIdentifier(a);
        resp.setType(TIMFriendResponseType.AgreeAndAdd);
        ShareJobsTest.<TIMFriendResult>im(cb -> TIMFriendshipManager.getInstance().addFriendResponse(resp, cb));
    }

    /** The recipient logs in through the app and opens the chat that got the card; taps the card. */
    private static Activity openCardAs(String phone, boolean group, String peer) {
        // A group chat is opened under the same name incubatorToGroup gives the group it creates.
        MainActivity main = AppDriver.logIn(phone, "abc12345");
        if (group) SDKHelper.openGroupChatActivity(main, peer, "合伙群");
        else SDKHelper.openC2CChatActivity(main, peer);
        ListView got = nextScreen().findViewById(CHAT_LIST);
        await(() -> got.getChildCount() > 0);
        // The last child is taken as the newest message; clicking its bubble starts the item's
        // screen, which nextScreen returns.
        got.getChildAt(got.getChildCount() - 1).findViewById(BUBBLE).performClick();
        return nextScreen();
    }

    private static String chatText(Activity chat) {
        ListView msgs = chat.findViewById(CHAT_LIST);
        await(() -> msgs.getChildCount() > 0);
        // A row without CHAT_TEXT would make getText throw a NullPointerException here.
        return ((TextView) msgs.getChildAt(msgs.getChildCount() - 1).findViewById(CHAT_TEXT)).getText().toString();
    }

    private static <T extends Activity> T open(Class<T> type, String key, Object id, int loaded) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), type);
        // An Integer id goes in as an int extra, and any other id is cast to String, so a third
        // type throws ClassCastException; "p202" becomes a String extra.
        if (id instanceof Integer) i.putExtra(key, (Integer) id);
        else i.putExtra(key, (String) id);
        T screen = Robolectric.buildActivity(type, i).setup().get();
        // The loaded text view turns non-empty once the item's data is shown, which is when the
        // screen is returned.
        await(() -> ((TextView) screen.findViewById(loaded)).length() > 0);
        return screen;
    }

    /** Shares from screen to the first contact or group listed, and returns the chat it opens. */
    private static Activity share(Activity screen, int shareButton, int target) {
        screen.findViewById(shareButton).performClick();
        // The share button opens a popup rather than a screen, so it is read from the application
        // shadow as the newest popup window.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(target).performClick();
        ListView list = nextScreen().findViewById(SHARE_LIST);
        // The wait ends only when exactly one entry is listed, which holds because each test gives
        // the sharer one friend or one group.
        await(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        return nextScreen();
    }

    @Test
    public void cooperationToContact() throws Exception {
        String[] friend = account();
        String[] me = account();
        befriend(me[1], friend[1]);
        MainActivity main = AppDriver.logIn(me[0], "abc12345");
        Cooperation c = new Cooperation();
        c.title = "分享的合作";
        c.startTime = System.currentTimeMillis();
        // The cooperation runs one day: 86400000 ms is 24 × 60 × 60 × 1000.
        c.endTime = c.startTime + 86400000L;
        PublishCooperationBody body = new PublishCooperationBody();
        body.cooperation = c;
        body.requirments = Collections.emptyList();
        int id = new GetService(main).resourcesService().publishCooperation(Integer.parseInt(me[1]), body)
                .execute().body().cooperationId;
        Activity detail = open(CooperationContantActivity.class, "cooperationId", id, R.id.cooperation_title);
        Activity chat = share(detail, R.id.cooperation_share, R.id.person_share);
        // The C2C chat carries the peer's IM identifier, here the friend's user id, in its
        // "userName" extra.
        assertEquals(friend[1], chat.getIntent().getStringExtra("userName"));
        assertEquals("分享的合作", chatText(chat));

        Activity opened = openCardAs(friend[0], false, me[1]);
        assertEquals(CooperationContantActivity.class, opened.getClass());
        // The class check passes before the data loads, so the title is awaited as well.
        await(() -> "分享的合作".contentEquals(((TextView) opened.findViewById(R.id.cooperation_title)).getText()));
    }

    @Test
    public void incubatorToGroup() {
        String[] friend = account();
        String[] me = account();
        imLogin(friend[1]);
        String group = im(cb -> TIMGroupManager.getInstance().createGroup("Private", Collections.singletonList(me[1]), "合伙群", cb));
        AppDriver.logIn(me[0], "abc12345");
        Activity point = open(PointActivity.class, "incubatorId", 5, R.id.point_content_name);
        Activity chat = share(point, R.id.point_content_share, R.id.group_share);
        // Group chats carry the group id in "groupID" rather than "userName".
        assertEquals(group, chat.getIntent().getStringExtra("groupID"));
        assertEquals("南山科技孵化器", chatText(chat));

        Activity opened = openCardAs(friend[0], true, group);
        await(() -> "南山科技孵化器".contentEquals(((TextView) opened.findViewById(R.id.point_content_name)).getText()));
    }

    @Test
    public void incubatorWhoseMapIsNoPictureIsSharedWithoutIt() {
        String[] friend = account();
        String[] me = account();
        befriend(me[1], friend[1]);
        AppDriver.logIn(me[0], "abc12345");
        // Config.STATIC_MAP_URL is static, so the old value is kept and put back in the finally
        // block.
        String map = Config.STATIC_MAP_URL;
        // the map service answers with a page, which a device's decoder turns down
        Config.STATIC_MAP_URL = Config.PROTOCOL_URL;
        // With invalid data refused, Robolectric's BitmapFactory decodes the page to null, as a
        // device would.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        try {
            Activity point = open(PointActivity.class, "incubatorId", 5, R.id.point_content_name);
            assertEquals("南山科技孵化器", chatText(share(point, R.id.point_content_share, R.id.person_share)));
        } finally {
            Config.STATIC_MAP_URL = map;
        }
    }

    @Test
    public void productToContact() {
        String[] friend = account();
        String[] me = account();
        // The ids go in the other order here, so the friend sends the request and the sharer
        // accepts it.
        befriend(friend[1], me[1]);
        AppDriver.logIn(me[0], "abc12345");
        Activity product = open(EntrustPostContentActivity.class, "productId", "p202", R.id.entrust_title);
        Activity chat = share(product, R.id.entrust_share, R.id.person_share);
        assertEquals("路演报名", chatText(chat));

        Activity opened = openCardAs(friend[0], false, me[1]);
        // The card carries the same String product id into the screen it opens.
        assertEquals("p202", opened.getIntent().getStringExtra("productId"));
        await(() -> "路演报名".contentEquals(((TextView) opened.findViewById(R.id.entrust_title)).getText()));
    }
}
