/*
 * Signs the user in through a third-party login page shown in a WebView, then exchanges the
 * resulting token with the app's server. The token comes either from an "#access_token=" fragment
 * in a URL the page starts loading, or, once the jump page finishes, from the page body that
 * injected JavaScript hands back through the HTMLOUT bridge. Both paths store it in mDdouToken and
 * call gotoLoginOrRegister, whose callback saves the login and opens the main screen, sends an
 * unregistered account to phone registration, or shows an error dialog that closes this screen.
 */
package cn.com.lorvario.startup.mobile.View.Register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.lorvario.startup.mobile.API.CallApiWithLoading;
import cn.com.lorvario.startup.mobile.API.Data.DdouGotoLoginOrRegisterError;
import cn.com.lorvario.startup.mobile.API.Data.LoginInfo;
import cn.com.lorvario.startup.mobile.API.GetService;
import cn.com.lorvario.startup.mobile.API.Service.AuthService;
import cn.com.lorvario.startup.mobile.Exception.HttpStatusException;
import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.AppData;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Common.IssueDialog;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;

public class DdouLoginActivity extends Activity {

    private WebView mWebView;

    /**
     * Written by the WebView client callbacks and by the JavaScript bridge, then read by
     * gotoLoginOrRegister.
     */
    private String mDdouToken;

    /**
     * Created together with the activity on the main thread, so work posted to it runs there even
     * when the bridge method is called on another thread.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ddou_login);

        mWebView = (WebView) findViewById(R.id.ddou_login_webview);
        // Settings and the HTMLOUT bridge must be in place before the first load, since the script
        // injected later calls that bridge.
        webviewsetting();
        mWebView.loadUrl(Config.DDOU_LOGIN_URL);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void webviewsetting() {
        WebSettings webSettings = mWebView.getSettings();
        // Keeps the WebView from offering to store passwords typed into the login form.
        webSettings.setSavePassword(false);
        webSettings.setJavaScriptEnabled(true);
        // The name given here must match window.HTMLOUT in the script injected by onPageFinished.
        mWebView.addJavascriptInterface(
                new MyJavaScriptInterface(DdouLoginActivity.this), "HTMLOUT");
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url,
                                      Bitmap favicon) {
                String fragment = "#access_token=";
                // For a URL ending in "#access_token=abc", indexOf finds the "#", and skipping the
                // fragment's 14 characters leaves "abc" as the token.
                int start = url.indexOf(fragment);
                if (start > -1) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Hides the page so the login form is no longer shown while the token
                            // is being exchanged.
                            mWebView.setVisibility(View.INVISIBLE);
                        }
                    });
                    mDdouToken = url.substring(start + fragment.length(),
                            url.length());
                    gotoLoginOrRegister();
                } else {
                    // Only URLs without the fragment get the default handling.
                    super.onPageStarted(view, url, favicon);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only the jump page is read back; the script wraps its html element's contents in
                // html tags and passes them to showHTML as one string.
                if (url.equals(Config.DDOU_LOGIN_JUMP_URL)) {
                    mWebView.loadUrl("javascript:window.HTMLOUT.showHTML('<html>'"
                            + "+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                } else {
                    super.onPageFinished(view, url);
                }
            }
        });

    }

    /**
     * 登录注册
     */
    private void gotoLoginOrRegister() {
        // Relies on mDdouToken having been set by one of the two token paths in the WebView setup.
        AuthService service = new GetService(this).authService();
        Call<LoginInfo> call = service.ddouGotoLoginOrRegister(mDdouToken);
        new CallApiWithLoading<LoginInfo>(call, apiCallback)
                .enqueue(this);
    }

    /**
     * Given to the error dialogs in apiCallback; when run it only finishes this screen.
     */
    private Runnable errorRun = new Runnable() {
        @Override
        public void run() {
            finish();
        }
    };

    /**
     * 登录注册结果
     */
    private Callback<LoginInfo> apiCallback = new Callback<LoginInfo>() {

        @Override
        public void onResponse(Response<LoginInfo> response) {
            // The status decides the outcome: 200 is a successful login, 429 carries a JSON error
            // body whose code picks the next step, and any other status becomes a status error
            // dialog.
            if (response.code() == 200) {
                LoginInfo loginInfo = response.body();
                AppData.saveLoginData(getApplicationContext(), loginInfo);
                // LoginActivity.mActivity is a static reference that may be null; finishing it
                // removes the login screen from the back stack before the main screen opens.
                if (LoginActivity.mActivity != null) {
                    LoginActivity.mActivity.finish();
                }
                LoginActivity.gotoMainActivity(DdouLoginActivity.this, false);
            } else if (response.code() == 429) {
                try {
                    Gson gson = new Gson();
                    // An unreadable body or malformed JSON ends in the catch below, which shows
                    // that exception in the dialog.
                    DdouGotoLoginOrRegisterError error = gson.fromJson(response.errorBody().string(), DdouGotoLoginOrRegisterError.class);
                    // A body without a code gets the same generic status dialog as an unknown
                    // code.
                    if (error == null || error.code == null) {
                        new IssueDialog(DdouLoginActivity.this, "", new HttpStatusException(response.code()), errorRun);
                    } else if (error.code.equals("DSA004")) {
                        // DSA004 closes the login screen and this one and opens phone registration
                        // with the ddouId from the error body, so back does not return to either
                        // login screen.
                        if (LoginActivity.mActivity != null) {
                            LoginActivity.mActivity.finish();
                        }
                        Intent intent = new Intent(DdouLoginActivity.this, RegisterPhoneDdouActivity.class);
                        intent.putExtra(RegisterPhoneDdouActivity.DDOU_ID, error.ddouId);
                        startActivity(intent);
                        finish();
                    } else if (error.code.equals("DSA005")) {
                        // DSA005 shows the error_msg_ddou_expired message instead of the generic
                        // status text.
                        new IssueDialog(DdouLoginActivity.this, R.string.error_msg_ddou_expired, errorRun);
                    } else {
                        new IssueDialog(DdouLoginActivity.this, "", new HttpStatusException(response.code()), errorRun);
                    }
                } catch (IOException | JsonSyntaxException e) {
                    e.printStackTrace();
                    new IssueDialog(DdouLoginActivity.this, "", e, errorRun);
                }
            } else {
                new IssueDialog(DdouLoginActivity.this, "",
                        new HttpStatusException(response.code()), errorRun);
            }
        }

        @Override
        public void onFailure(Throwable t) {
            new IssueDialog(DdouLoginActivity.this, "", t, errorRun);
        }
    };

    class MyJavaScriptInterface {

        @SuppressWarnings("unused")
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public void showHTML(String html) {
            // Jsoup reduces the page to its body's visible text, which becomes the token unless it
            // contains "Warning"; in that case nothing happens and the page stays visible.
            Document doc = Jsoup.parse(html);
            Element body = doc.body();
            String bodyInfo = body.text();
            if (!bodyInfo.contains("Warning")) {
                mDdouToken = bodyInfo;
                gotoLoginOrRegister();
                // The bridge is called off the main thread, so the visibility change is posted to
                // mHandler.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

    }

}
