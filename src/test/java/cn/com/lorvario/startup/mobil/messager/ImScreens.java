/*
 * Shared base for the messaging tests, in two halves. The first half acts as other users: user()
 * registers and names an account over HTTP and returns {phone, id, token}, and the IM helpers log
 * that id into the single shared TIMManager, act, and await the callback. Because there is only
 * one IM client, whoever logged in last is the identity the app's screens see. The second half
 * reaches and reads the app's screens: logInMain stores main, which open() needs, and rows and
 * texts turn lists into plain strings for comparison.
 */
package cn.com.lorvario.startup.mobil.messager;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.tencent.TIMAddFriendRequest;
import com.tencent.TIMCallBack;
import com.tencent.TIMConversationType;
import com.tencent.TIMElem;
import com.tencent.TIMFriendAddResponse;
import com.tencent.TIMFriendResult;
import com.tencent.TIMFriendshipManager;
import com.tencent.TIMGroupManager;
import com.tencent.TIMManager;
import com.tencent.TIMMessage;
import com.tencent.TIMTextElem;
import com.tencent.TIMUser;
import com.tencent.TIMValueCallBack;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import cn.com.lorvario.startup.mobil.messager.activity.ChatNewActivity;
import cn.com.lorvario.startup.mobil.messager.activity.MessagerMainActivity;
import cn.com.lorvario.startup.mobil.messager.dialog.UserCardDialog;
import cn.com.lorvario.startup.mobile.View.Main.MainActivity;

import static cn.com.lorvario.startup.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the messaging tests share: other users acting on their own devices (their accounts on the
 * server, their IM clients), and the app's screens as its user reaches and reads them.
 */
abstract class ImScreens {

    static final String PWD = "pass1234";
    /**
     * These ids come from the main app's R, written out in full. Unqualified R in this file is the
     * one in this package.
     */
    static final int COMM_TAB = cn.com.lorvario.startup.mobile.R.id.main_tab_area_2;
    static final int CONTACTS = cn.com.lorvario.startup.mobile.R.id.comm_contacts;
    static final int RECENT = cn.com.lorvario.startup.mobile.R.id.comm_chat_history;

    /**
     * Static, so numbers keep rising across test methods in one JVM and no two user() calls share
     * a phone.
     */
    private static int seq;
    /** Keeps each test class's phone numbers apart. */
    private final int block;
    /**
     * Set by logInMain and read by open(), so logInMain or messager must run first.
     */
    MainActivity main;

    ImScreens(int block) {
        this.block = block;
    }

    @Before
    public void fresh() {
        // TIMManager is a singleton and SDKHelper.isLogin is a static flag, so both are reset
        // before each test; otherwise the previous test's IM login would carry over.
        TIMManager.getInstance().reset();
        SDKHelper.isLogin = false;
    }

    // ---- other users, on their own devices ----

    /** A user registered and named on another device: {phone, id, token}. */
    String[] user(String nick) throws Exception {
        // The phone is 1351, then the block digit, then seq padded to six digits: block 0 with the
        // twelfth user gives 13510000012.
        String phone = String.format("1351%d%06d", block, ++seq);
        signUp(phone, PWD);
        // Logs in over HTTP as the other device would, to get the id and the access token that the
        // later calls need.
        JsonObject login = JsonParser.parseString(
                http("POST", "stpapi/api/auth/users/startup?phone=" + phone + "&password=" + PWD)).getAsJsonObject();
        // Every helper indexes this layout: u[0] logs in on screen, u[1] is the IM identifier and
        // URL id, and u[2] is the access token header.
        String[] u = {phone, login.get("userId").getAsString(), login.get("startup_access_token").getAsString()};
        post(u, "stpapi/api/users/" + u[1], "application/json", "{\"nick\":\"" + nick + "\"}");
        return u;
    }

    static void post(String[] u, String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server().url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The caller's token goes in the startup_access_token header, and any status but 200 fails
        // the test.
        c.setRequestProperty("startup_access_token", u[2]);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** The user's IM client logs in (the app's IM session stands aside meanwhile). */
    static void imLogin(String[] u) {
        // The IM callback sets the flag and await polls it; an error throws from inside the
        // callback.
        final boolean[] done = new boolean[1];
        TIMUser user = new TIMUser();
        user.setIdentifier(u[1]);
        TIMManager.getInstance().login(TLSConfiguration.SDK_APPID, user, "sig", new TIMCallBack() {
            public void onSuccess() {
                done[0] = true;
            }

            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }
        });
        await(() -> done[0]);
    }

    static <T> T call(Consumer<TIMValueCallBack<T>> op) {
        // A list lets the anonymous callback store its value. The first success is returned, and
        // await gives up after 10 s if none comes.
        final List<T> got = new ArrayList<T>();
        op.accept(new TIMValueCallBack<T>() {
            public void onSuccess(T t) {
                got.add(t);
            }

            public void onError(int code, String desc) {
                throw new AssertionError(code + " " + desc);
            }
        });
        await(() -> !got.isEmpty());
        return got.get(0);
    }

    /** from asks to; the request is on the server too. */
    static void request(String[] from, String[] to) throws Exception {
        // The IM request goes out under from's login. The server's copy is added only after the IM
        // call has succeeded.
        imLogin(from);
        TIMAddFriendRequest req = new TIMAddFriendRequest();
        req.setIdentifier(to[1]);
        call((TIMValueCallBack<List<TIMFriendResult>> cb) -> TIMFriendshipManager.getInstance().addFriend(Collections.singletonList(req), cb));
        post(from, "stpapi/api/users/" + from[1] + "/friends", "application/x-www-form-urlencoded", "friendUserId=" + to[1]);
    }

    /** to accepts from's request on to's device. */
    static void accept(String[] to, String[] from) throws Exception {
        imLogin(to);
        TIMFriendAddResponse resp = new TIMFriendAddResponse();
        resp.setIdentifier(from[1]);
        call((TIMValueCallBack<TIMFriendResult> cb) -> TIMFriendshipManager.getInstance().addFriendResponse(resp, cb));
        post(to, "stpapi/api/users/" + to[1] + "/friends", "application/x-www-form-urlencoded", "friendUserId=" + from[1]);
    }

    /** a and b are friends; a's IM client is the one logged in after. */
    static void befriend(String[] a, String[] b) throws Exception {
        // request and accept each switch the IM identity, so a logs in again last to be the one
        // left logged in.
        imLogin(b);
        request(a, b);
        accept(b, a);
        imLogin(a);
    }

    /** from's device sends to a user or group; then the app's user (me) is back on line. */
    static void say(String[] from, TIMConversationType type, String peer, TIMElem elem, String[] me) {
        // The message is sent under from's identity. me logs back in only after sendMessage has
        // answered, so the app can receive it as its own user.
        imLogin(from);
        TIMMessage msg = new TIMMessage();
        msg.addElement(elem);
        call((TIMValueCallBack<TIMMessage> cb) -> TIMManager.getInstance().getConversation(type, peer).sendMessage(msg, cb));
        imLogin(me);
    }

    static TIMTextElem text(String s) {
        TIMTextElem e = new TIMTextElem();
        e.setText(s);
        return e;
    }

    // ---- the app's screens ----

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String str(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in on the login screen and goes to the main screen's communication tab. */
    MainActivity logInMain(String[] me) {
        main = logIn(me[0], PWD);
        idle();
        main.findViewById(COMM_TAB).performClick();
        idle();
        return main;
    }

    /** The communication tab's contacts or recent entry. */
    MessagerMainActivity open(int entry) {
        main.findViewById(entry).performClick();
        MessagerMainActivity m = (MessagerMainActivity) nextScreen();
        idle();
        return m;
    }

    MessagerMainActivity messager(String[] me, int entry) {
        logInMain(me);
        return open(entry);
    }

    /** An entry of the messager's add popup (right button). */
    static void popup(MessagerMainActivity m, int item) {
        m.getRightImage().performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        idle();
    }

    static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    /** The texts of each row of a list, as shown. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        Adapter a = list.getAdapter();
        // getView with no view to recycle builds each row fresh, so rows never laid out are read
        // too. A list with no adapter yet gives an empty list.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            rows.add(texts(a.getView(i, null, list)));
        }
        return rows;
    }

    /** The visible texts of a view, each followed by a space. */
    static String texts(View v) {
        // A hidden view and its children add nothing. Every visible TextView, buttons and input
        // fields included, adds its text and one space; an empty one adds a lone space, so a row
        // of an empty label and a nick reads " nick ".
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        } else if (v instanceof TextView) {
            return ((TextView) v).getText() + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static String row(ListView list, String text) {
        for (String r : rows(list)) if (r.contains(text)) return r;
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** Taps the row showing text. */
    static void tapRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                // The list has no size until it is measured and laid out. 480 by 2000 px makes it
                // create child views for the rows that fit, and getChildAt counts from the first
                // visible one.
                list.measure(0, 0);
                list.layout(0, 0, 480, 2000);
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(text + " not in " + rows);
    }

    /** The contacts tab's card of a contact. */
    static Dialog userCard(MessagerMainActivity m, String name) {
        ListView contacts = list(m, R.id.list_contacts);
        // Contacts load asynchronously, so the wait is for the exact row "name ".
        // executePendingTransactions makes the card fragment added by the tap findable under its
        // "usercard" tag.
        await(() -> rows(contacts).contains(name + " "));
        tapRow(contacts, name);
        m.getFragmentManager().executePendingTransactions();
        return ((UserCardDialog) m.getFragmentManager().findFragmentByTag("usercard")).getDialog();
    }

    static void send(ChatNewActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_chat_input)).setText(text);
        chat.findViewById(R.id.btn_chat_send).performClick();
        idle();
    }

    static void searchScreen(MessagerMainActivity m) {
        popup(m, R.id.ll_add_friend);
        m.findViewById(R.id.rl_invite_friend).performClick();
        idle();
    }

    /** Opens the friend requests from the contacts screen. */
    static void requestsScreen(MessagerMainActivity m) {
        m.findViewById(R.id.fl_invite_friend).performClick();
        idle();
    }

    /** Types into the search field and taps its search icon. */
    static void search(MessagerMainActivity m, int by, String text) {
        ((RadioButton) m.findViewById(by)).setChecked(true);
        EditText et = (EditText) m.findViewById(R.id.et_search);
        et.setText(text);
        // Only an ACTION_UP is sent, one pixel inside the field's right edge and 5 px down, where
        // its search icon sits.
        et.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, et.getRight() - 1, 5, 0));
    }

    static String group(String[] owner, String name, String[]... members) {
        // Leaves owner logged in on the IM client; callers log the app's user back in afterwards,
        // as say and messager do.
        imLogin(owner);
        List<String> ids = new java.util.ArrayList<String>();
        for (String[] u : members) ids.add(u[1]);
        // Creates a group of type "Private"; the value returned through call is the new group's
        // id.
        return call((TIMValueCallBack<String> cb) -> TIMGroupManager.getInstance().createGroup("Private", ids, name, cb));
    }

    /** The picture an ImageView shows, as a PNG file (a photo of the screen). */
    static File picture(ImageView view) throws Exception {
        Bitmap bm = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int w = bm.getWidth(), h = bm.getHeight();
        int[] px = new int[w * h];
        bm.getPixels(px, 0, w, 0, 0, w, h);
        // TYPE_INT_RGB keeps the colour channels of the ARGB pixels and drops alpha.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        return png(img);
    }

    static File png(BufferedImage img) throws Exception {
        File f = File.createTempFile("qrcode", ".png");
        // The temporary file is removed when the JVM exits.
        f.deleteOnExit();
        ImageIO.write(img, "png", f);
        return f;
    }

    static String decode(File f) throws Exception {
        BufferedImage img = ImageIO.read(f);
        int[] px = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        // ZXing binarizes the pixels' luminance and returns the code's text. A picture without a
        // readable code makes decode throw.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(img.getWidth(), img.getHeight(), px)))).getText();
    }

    /** The user's QR code as the add-friend page and "my QR code" show it (both the same). */
    File myQrCode(String[] me) throws Exception {
        // Logs me in again and opens contacts, so the app is left with me logged in.
        MessagerMainActivity m = messager(me, CONTACTS);
        popup(m, R.id.ll_add_friend);
        File small = picture((ImageView) m.findViewById(R.id.iv_qr_coed));
        m.findViewById(R.id.ll_qr_coed).performClick();
        File big = picture((ImageView) nextScreen().findViewById(R.id.iv_my_qr_code));
        // The small and the full-screen pictures must decode to the same text; the full-screen one
        // is returned.
        assertEquals(decode(small), decode(big));
        return big;
    }

    /** Opens the scanner from the add popup with the camera looking at a picture. */
    static Activity scan(MessagerMainActivity m, File picture) {
        // The system property names the picture the scanner's camera is to see. CAMERA is granted
        // so that no permission prompt stands in the way.
        System.setProperty("camera.picture", picture.getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        popup(m, R.id.ll_scan_qrcode);
        return nextScreen();
    }
}
