/*
 * Runs each account job end to end, starting from the screen a user reaches it by, against the
 * server the app talks to, and then checks the rules and error branches each job rests on. Tests
 * fill and tap views with type and tap, follow every new screen with nextScreen, and read the
 * outcome from AppData, from the latest dialog or from the started activity. AppDriver's signUp
 * and logIn set accounts up quickly, while newPhone hands out unused numbers through a System
 * property so accounts never collide within one run. Code screens have their countdown stopped
 * through isThreadStop before the code is typed, and the properties that steer the Ddou and WeChat
 * flows are cleared after every test.
 */
package cn.com.lorvario.startup.mobile.View.Main;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.Consumer;

import cn.com.lorvario.startup.AppTestRunner;
import cn.com.lorvario.startup.mobile.API.Data.UserProfile;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.ForgetPwd.ForgetCodeActivity;
import cn.com.lorvario.startup.mobile.View.ForgetPwd.ForgetPwdPhoneActivity;
import cn.com.lorvario.startup.mobile.View.ForgetPwd.ForgetResetPwdActivity;
import cn.com.lorvario.startup.mobile.View.ForgetPwd.ForgetSuccess;
import cn.com.lorvario.startup.mobile.View.Personal.PersonalActivity;
import cn.com.lorvario.startup.mobile.View.Register.DdouLoginActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterCodeActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterCodeDdouActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterCodeWxActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterPhoneActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterPhoneDdouActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterPhoneWxActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterProtocolActivity;
import cn.com.lorvario.startup.mobile.View.Register.RegisterSuccess;
import cn.com.lorvario.startup.mobile.wxapi.WXEntryActivity;

import static android.os.Looper.getMainLooper;
import static cn.com.lorvario.startup.AppDriver.await;
import static cn.com.lorvario.startup.AppDriver.http;
import static cn.com.lorvario.startup.AppDriver.logIn;
import static cn.com.lorvario.startup.AppDriver.nextScreen;
import static cn.com.lorvario.startup.AppDriver.signUp;
import static cn.com.lorvario.startup.AppDriver.smsCode;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs A1-A9, each from the screen a user reaches it by, against the platform server
 * stand-in; then the rules and error branches they rest on.
 */
@RunWith(AppTestRunner.class)
public class AccountJobsTest {

    @After
    public void clearSettings() {
        // Both properties change how the sign-in flows answer (an empty unionid is refused, zero
        // seconds makes the Ddou token already expired), so a value one test sets must not reach
        // the next.
        System.clearProperty("wechat.unionid");
        System.clearProperty("ddou.token.seconds");
    }

    // A1
    @Test
    public void launchRoutesByFirstUseAndStoredToken() {
        // Launch order matters: the first launch shows the guide, and the second goes to login
        // because the first-use mark is kept between launches in the same test.
        assertTrue(launch() instanceof NavigationActivity);
        assertTrue(launch() instanceof LoginActivity);
        String phone = newPhone();
        signUp(phone, "abc123");
        logIn(phone, "abc123");
        String token = AppData.getAccessToken(app());
        // With a stored token, launch opens main and also renews the token, so the stored value
        // changes.
        assertTrue(launch() instanceof MainActivity);
        assertNotEquals(token, AppData.getAccessToken(app()));
        // the old token was replaced by the renewal, so the server no longer knows it
        AppData.setAccessToken(app(), token);
        // The old token is still present but no longer known to the server, so launch checks it
        // with the server rather than only its presence, and falls back to login.
        assertTrue(launch() instanceof LoginActivity);
    }

    // A2
    @Test
    public void guidePagesLeadToLogin() {
        NavigationActivity guide = (NavigationActivity) launch();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.nav_viewpager);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Pages must show these pictures in this order, one page per picture.
        int[] pictures = {R.drawable.nav_1, R.drawable.nav_2, R.drawable.nav_3};
        assertEquals(pictures.length, adapter.getCount());
        View page = null;
        for (int i = 0; i < pictures.length; i++) {
            pager.setCurrentItem(i);
            // idle runs the queued page change so the fragment has a view before getView reads it.
            shadowOf(getMainLooper()).idle();
            page = adapter.getItem(i).getView();
            ImageView picture = (ImageView) page.findViewById(R.id.navigation_image);
            assertEquals(pictures[i], shadowOf(picture.getDrawable()).getCreatedFromResId());
            // The enter button is visible on the last page only: for i = 0 and 1 it must be
            // hidden, for i = 2 visible.
            assertEquals(i == pictures.length - 1, page.findViewById(R.id.navigation_enter).getVisibility() == View.VISIBLE);
        }
        // After the loop, page holds the last page, the only one whose enter button is visible.
        page.findViewById(R.id.navigation_enter).performClick();
        assertTrue(nextScreen() instanceof LoginActivity);
        // The guide finishes itself, so Back never returns to it.
        assertTrue(guide.isFinishing());
    }

    // A3
    @Test
    public void logInStoresTagsAndProfileAndOpensMain() {
        String phone = newPhone();
        signUp(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, phone);
        type(login, R.id.login_pwd_et, "abc123");
        tap(login, R.id.login_button);
        assertTrue(nextScreen() instanceof MainActivity);
        UserProfile profile = AppData.getUserProfile(app());
        // The stored profile must belong to the stored user id and carry the phone used to log in;
        // at least one tag must be stored.
        assertEquals(AppData.getUserID(app()), profile.id);
        assertEquals(phone, profile.contact.mobile);
        assertTrue(AppData.getUserTags(app()).size() > 0);
    }

    @Test
    public void logInSendsNothingWithAnEmptyFieldAndRefusesAWrongPassword() {
        String phone = newPhone();
        signUp(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone_et, phone);
        // The password is still empty, so tapping must send nothing, and no progress or error
        // dialog appears.
        tap(login, R.id.login_button);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        type(login, R.id.login_pwd_et, "abc124");
        tap(login, R.id.login_button);
        dialogSaying(app().getString(R.string.login_falil));
        // A refused login leaves the user id at -1, the same value logout leaves.
        assertEquals(-1, AppData.getUserID(app()));
    }

    // A4
    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        String phone = newPhone();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_register_chuang_gu);
        RegisterPhoneActivity register = (RegisterPhoneActivity) nextScreen();
        type(register, R.id.register_phone_et, phone);
        type(register, R.id.register_pwd_et, "abc123");
        tap(register, R.id.register_phone_protocol);
        Activity protocol = nextScreen();
        assertTrue(protocol instanceof RegisterProtocolActivity);
        tap(protocol, R.id.register_protocol_agree);
        // The protocol screen's result is handed back by hand to the request the register screen
        // started, since the two activities are not linked in this test.
        shadowOf(register).receiveResult(shadowOf(register).getNextStartedActivityForResult().intent,
                shadowOf(protocol).getResultCode(), null);
        // Only after the agree result does the label read approved; the next tap then goes on to
        // the code screen.
        assertEquals(app().getString(R.string.approved), text(register, R.id.register_phone_agree));
        tap(register, R.id.register_phone_next);
        RegisterCodeActivity code = (RegisterCodeActivity) nextScreen();
        // Ends the countdown thread the code screen started, before the code is typed.
        code.isThreadStop = true;
        assertEquals(phone, text(code, R.id.register_code_phone_text));
        type(code, R.id.register_code_et, smsCode(phone));
        tap(code, R.id.register_code_next);
        succeed();
        // The new account's password is accepted, so logIn returns a main screen.
        assertNotNull(logIn(phone, "abc123"));
    }

    @Test
    public void registerChecksAgreementPasswordPhoneAndCode() {
        String taken = newPhone(), phone = newPhone();
        signUp(taken, "abc123");
        RegisterPhoneActivity register = Robolectric.buildActivity(RegisterPhoneActivity.class).setup().get();
        type(register, R.id.register_phone_et, taken);
        // Checks run in a fixed order: agreement first (no dialog, label stays not-agreed), then
        // password format ("abc12" has five chars, "abcdef" has no digit), then whether the phone
        // is taken; only a new phone goes on.
        type(register, R.id.register_pwd_et, "abc12");
        tap(register, R.id.register_phone_next);
        shadowOf(getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(app().getString(R.string.not_agree), text(register, R.id.register_phone_agree));
        ((CheckBox) register.findViewById(R.id.register_phone_checkbox)).setChecked(true);
        tap(register, R.id.register_phone_next);
        confirm(dialogSaying(app().getString(R.string.pwd_format)));
        type(register, R.id.register_pwd_et, "abcdef");
        tap(register, R.id.register_phone_next);
        dialogSaying(app().getString(R.string.pwd_format));
        type(register, R.id.register_pwd_et, "abc123");
        tap(register, R.id.register_phone_next);
        dialogSaying(app().getString(R.string.phone_has_register));
        type(register, R.id.register_phone_et, phone);
        tap(register, R.id.register_phone_next);

        RegisterCodeActivity code = (RegisterCodeActivity) nextScreen();
        Button resend = (Button) code.findViewById(R.id.register_code_time);
        String first = smsCode(phone);
        // The resend button counts down while disabled; reading 29 proves the countdown runs and
        // the button cannot be tapped yet.
        await(() -> resend.getText().toString().equals(app().getString(R.string.register_resend_time, 29)));
        assertTrue(!resend.isEnabled());
        // Appending "0" makes the code wrong, so the server refuses the registration.
        type(code, R.id.register_code_et, first + "0");
        tap(code, R.id.register_code_next);
        dialogSaying(app().getString(R.string.register_fail));
        resend.performClick();
        // Resend restarts the countdown, so the label is expected to read 30 again.
        await(() -> resend.getText().toString().equals(app().getString(R.string.register_resend_time, 30)));
        code.isThreadStop = true;
        // smsCode is read again after the resend, so it returns the code the server sent last.
        type(code, R.id.register_code_et, smsCode(phone));
        tap(code, R.id.register_code_next);
        assertTrue(nextScreen() instanceof RegisterSuccess);
    }

    // A5
    @Test
    public void ddouSignInRegistersANewUserThenLetsHimIn() {
        String phone = newPhone(), name = "ddou" + phone;
        // The Ddou user name comes from a new phone, so the server has never seen it and the flow
        // must ask to register.
        registersNewUserThenLetsHimIn(phone, () -> ddouSignIn(name), RegisterPhoneDdouActivity.class,
                code -> ((RegisterCodeDdouActivity) code).isThreadStop = true);
    }

    @Test
    public void ddouSignInWithAnExpiredTokenSaysSo() {
        // A token lifetime of zero seconds makes the Ddou token expired by the time the app uses
        // it.
        System.setProperty("ddou.token.seconds", "0");
        DdouLoginActivity ddou = ddouSignIn("ddou" + newPhone());
        confirm(dialogSaying(app().getString(R.string.error_msg_ddou_expired)));
        // Confirming the expired-token dialog finishes the Ddou screen.
        assertTrue(ddou.isFinishing());
    }

    // A6
    @Test
    public void weChatSignInRegistersANewUserThenLetsHimIn() {
        String phone = newPhone(), unionid = "wx" + phone;
        // The unionid comes from a new phone, so the server treats it as an unknown WeChat user.
        registersNewUserThenLetsHimIn(phone, () -> weChatSignIn(unionid), RegisterPhoneWxActivity.class,
                code -> ((RegisterCodeWxActivity) code).isThreadStop = true);
    }

    @Test
    public void weChatCodeTheServerRefusesShowsTheStatus() {
        WXEntryActivity entry = weChatSignIn("");
        // An empty unionid is refused, and the dialog must show the generic HTTP-error text with
        // the status and code appended in parentheses exactly as written.
        confirm(dialogSaying(app().getString(R.string.issueDialog_message_HttpStatusException) + "(429 DSA005)"));
        assertTrue(entry.isFinishing());
    }

    // A7
    @Test
    public void forgottenPasswordIsResetThenLogsIn() {
        String phone = newPhone();
        signUp(phone, "abc123");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_forget_pwd);
        ForgetPwdPhoneActivity forget = (ForgetPwdPhoneActivity) nextScreen();
        type(forget, R.id.forget_phone_et, phone);
        tap(forget, R.id.forget_phone_next);
        ForgetCodeActivity code = (ForgetCodeActivity) nextScreen();
        // The countdown is stopped before typing, as on every code screen here.
        code.isThreadStop = true;
        type(code, R.id.forget_code_et, smsCode(phone));
        tap(code, R.id.forget_code_next);
        ForgetResetPwdActivity reset = (ForgetResetPwdActivity) nextScreen();
        type(reset, R.id.forget_set_pwd, "xyz789");
        type(reset, R.id.forget_check_pwd, "xyz789");
        tap(reset, R.id.forget_confirm);
        assertTrue(nextScreen() instanceof ForgetSuccess);
        // Only the new password is tried; a main screen returned by logIn means the reset took
        // effect.
        assertNotNull(logIn(phone, "xyz789"));
    }

    @Test
    public void forgottenPasswordChecksPhoneCodeAndPasswords() {
        String phone = newPhone();
        signUp(phone, "abc123");
        ForgetPwdPhoneActivity forget = Robolectric.buildActivity(ForgetPwdPhoneActivity.class).setup().get();
        // A phone never signed up is refused with user-not-found and the screen stays put.
        type(forget, R.id.forget_phone_et, newPhone());
        tap(forget, R.id.forget_phone_next);
        dialogSaying(app().getString(R.string.user_not_found));
        type(forget, R.id.forget_phone_et, phone);
        tap(forget, R.id.forget_phone_next);
        ForgetCodeActivity code = (ForgetCodeActivity) nextScreen();
        code.isThreadStop = true;
        type(code, R.id.forget_code_et, smsCode(phone) + "0");
        tap(code, R.id.forget_code_next);
        dialogSaying(app().getString(R.string.register_code_error));
        type(code, R.id.forget_code_et, smsCode(phone));
        tap(code, R.id.forget_code_next);
        ForgetResetPwdActivity reset = (ForgetResetPwdActivity) nextScreen();
        // Both fields match, yet "xyzxyz" has no digit and fails the format check before the match
        // check runs; the next pair passes the format and then fails as a mismatch.
        type(reset, R.id.forget_set_pwd, "xyzxyz");
        type(reset, R.id.forget_check_pwd, "xyzxyz");
        tap(reset, R.id.forget_confirm);
        dialogSaying(app().getString(R.string.pwd_format));
        type(reset, R.id.forget_set_pwd, "xyz789");
        type(reset, R.id.forget_check_pwd, "xyz788");
        tap(reset, R.id.forget_confirm);
        dialogSaying(app().getString(R.string.pwd_pwd2_not_match));
    }

    @Test
    public void aResetSpentOnAnotherDeviceSaysTheTokenIsWrong() {
        String phone = newPhone();
        signUp(phone, "abc123");
        ForgetPwdPhoneActivity forget = Robolectric.buildActivity(ForgetPwdPhoneActivity.class).setup().get();
        type(forget, R.id.forget_phone_et, phone);
        tap(forget, R.id.forget_phone_next);
        ForgetCodeActivity code = (ForgetCodeActivity) nextScreen();
        code.isThreadStop = true;
        type(code, R.id.forget_code_et, smsCode(phone));
        tap(code, R.id.forget_code_next);
        ForgetResetPwdActivity reset = (ForgetResetPwdActivity) nextScreen();
        // the reset is asked for again on another device, so this screen's token is spent
        http("POST", "stpapi/api/auth/users/forgetpwd/account?phone=" + phone);
        // Both steps are repeated, the phone request and then its SMS code, the same way the
        // screens took them.
        http("POST", "stpapi/api/auth/users/forgetpwd/smscode?phone=" + phone + "&smscode=" + smsCode(phone));
        type(reset, R.id.forget_set_pwd, "xyz789");
        type(reset, R.id.forget_check_pwd, "xyz789");
        tap(reset, R.id.forget_confirm);
        // The screen's reset request is refused, shown as a token error rather than as a format or
        // code error.
        dialogSaying(app().getString(R.string.token_error));
    }

    // A8
    @Test
    public void logOutFromTheCardPopupClearsTheAccount() {
        PersonalActivity personal = myCard();
        // The right image on the card opens the popup that holds the logout entry.
        personal.getRightImage().performClick();
        shadowOf(app()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pp_logout_text).performClick();
        // Logout goes back to the login screen.
        assertTrue(nextScreen() instanceof LoginActivity);
        assertEquals(-1, AppData.getUserID(app()));
        // Logout clears both the user id and the stored token.
        assertEquals("", AppData.getAccessToken(app()));
    }

    // A9
    @Test
    public void anExpiredTokenSendsTheUserToLogIn() {
        String phone = newPhone();
        signUp(phone, "abc123");
        MainActivity main = logIn(phone, "abc123");
        // the token expires on the server while the app runs
        AppData.setAccessToken(app(), "expired" + phone);
        // Opens the personal tab, then the entrust record, whose request carries the token the
        // server no longer accepts.
        main.findViewById(R.id.main_tab_area_3).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.personal_entrust_record).performClick();
        // The record screen opens first; the expired-token dialog follows once its request is
        // answered.
        nextScreen();
        confirm(dialogSaying(app().getString(R.string.token_expired)));
        // Confirming the dialog leads to login and clears the user id.
        assertTrue(nextScreen() instanceof LoginActivity);
        assertEquals(-1, AppData.getUserID(app()));
    }

    // ---------------------------------------------------------------- helpers

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A phone number no other test of the run has used: the area's prefix and a counter. */
    private static String newPhone() {
        // The counter lives in a System property, so it survives the new test instance JUnit makes
        // for each test; n = 1 gives "13810000001", and %07d keeps numbers at 11 digits up to n =
        // 9,999,999.
        int n = Integer.getInteger("account.phones", 0) + 1;
        System.setProperty("account.phones", String.valueOf(n));
        return String.format("1381%07d", n);
    }

    private static Activity launch() {
        // The launch screen only routes; nextScreen returns the screen it started, while the
        // launch activity itself is discarded.
        Robolectric.buildActivity(LaunchActivity.class).setup();
        return nextScreen();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Waits until the latest dialog reads message, and returns it. */
    private static Dialog dialogSaying(String message) {
        // Polls until a dialog is showing and its message view reads exactly message; a dismissed
        // dialog, or one with no message view, keeps the wait going.
        await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView view = d == null || !d.isShowing() ? null : (TextView) d.findViewById(android.R.id.message);
            return view != null && message.equals(view.getText().toString());
        });
        return ShadowDialog.getLatestDialog();
    }

    private static void confirm(Dialog dialog) {
        // Tries the positive button first and falls back to the negative one when the positive is
        // absent or hidden, so one-button dialogs of either kind can be confirmed.
        View button = dialog.findViewById(android.R.id.button1);
        if (button == null || button.getVisibility() != View.VISIBLE) {
            button = dialog.findViewById(android.R.id.button2);
        }
        button.performClick();
        // idle runs what the click queued, such as finishing the screen or starting login, before
        // the caller checks it.
        shadowOf(getMainLooper()).idle();
    }

    /** RegisterSuccess, tapped, goes on to the main screen. */
    private static void succeed() {
        Activity success = nextScreen();
        assertTrue(success instanceof RegisterSuccess);
        // Tapping the success screen is what moves on to main.
        tap(success, R.id.register_success_ll);
        assertTrue(nextScreen() instanceof MainActivity);
    }

    /**
     * A sign-in unknown to the server asks for a phone and its SMS code, then RegisterSuccess leads
     * to main; signing in again goes straight to main as the same user.
     */
    private static void registersNewUserThenLetsHimIn(String phone, Runnable signIn,
            Class<? extends Activity> phoneScreen, Consumer<Activity> stopCountdown) {
        // The first sign-in is unknown to the server, so it must open the given phone screen for
        // that sign-in kind.
        signIn.run();
        Activity register = nextScreen();
        assertEquals(phoneScreen, register.getClass());
        type(register, R.id.register_phone_et, phone);
        ((CheckBox) register.findViewById(R.id.register_phone_checkbox)).setChecked(true);
        tap(register, R.id.register_phone_next);
        Activity code = nextScreen();
        // The caller casts to the code screen class of its own flow, since each flow has its own
        // code activity.
        stopCountdown.accept(code);
        type(code, R.id.register_code_et, smsCode(phone));
        tap(code, R.id.register_code_next);
        succeed();
        int userId = AppData.getUserID(app());
        // Clearing local user data makes the second sign-in go through the server; it must open
        // main directly with the same user id as the registration.
        AppData.clearUserData(app());
        signIn.run();
        assertTrue(nextScreen() instanceof MainActivity);
        assertEquals(userId, AppData.getUserID(app()));
    }

    /** Ddou sign-in from the login screen; the test plays the browser on the stand-in's authorize page. */
    private static DdouLoginActivity ddouSignIn(String user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_dou);
        DdouLoginActivity ddou = (DdouLoginActivity) nextScreen();
        WebView web = (WebView) ddou.findViewById(R.id.ddou_login_webview);
        // The web view must first load the Ddou login page; the test then fetches the authorize
        // URL with the user name itself and hands the 302 Location to onPageStarted, as if the web
        // view had been redirected there.
        assertEquals(Config.DDOU_LOGIN_URL, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, redirect(Config.DDOU_LOGIN_URL + "&username=" + user), null);
        return ddou;
    }

    private static String redirect(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the 302 and its Location header can be read; any I/O
            // error fails the test.
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            return c.getHeaderField("Location");
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** WeChat sign-in from the login screen, the WeChat stand-in signed in as unionid. */
    private static WXEntryActivity weChatSignIn(String unionid) {
        // Set before the tap, so the WeChat step signs in as this unionid.
        System.setProperty("wechat.unionid", unionid);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.login_weixin);
        return (WXEntryActivity) nextScreen();
    }

    /** A fresh account's card: logged in, personal tab, my card. */
    private static PersonalActivity myCard() {
        String phone = newPhone();
        signUp(phone, "abc123");
        MainActivity main = logIn(phone, "abc123");
        // idle lets the tab switch finish before the card entry on the personal tab is tapped.
        main.findViewById(R.id.main_tab_area_3).performClick();
        shadowOf(getMainLooper()).idle();
        main.findViewById(R.id.personal_mycard).performClick();
        return (PersonalActivity) nextScreen();
    }
}
