/*
 * Shows the registration protocol page loaded from Config.PROTOCOL_URL in a WebView and reports
 * the user's choice to the calling screen. Agree finishes with RESULT_OK, which the phone
 * registration screens turn into accepted agreement; cancel finishes with no result set, so the
 * callers see RESULT_CANCELED and keep their current state.
 */
package cn.com.lorvario.startup.mobile.View.Register;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.Utility.Config;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

public class RegisterProtocolActivity extends MyFragmentActivity implements View.OnClickListener {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_register_protocol);
        setTitle(R.string.register);
        findViewById(R.id.register_protocol_agree).setOnClickListener(this);
        findViewById(R.id.register_protocol_cancel).setOnClickListener(this);
        findViewById(R.id.nav_shadow).setVisibility(View.INVISIBLE);

        mWebView = (WebView) findViewById(R.id.register_protocol_webview);
        mWebView.loadUrl(Config.PROTOCOL_URL);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_protocol_cancel:
                finish();
                break;
            case R.id.register_protocol_agree:
                // The caller checks this code together with its own request code before marking
                // the protocol as agreed.
                setResult(RESULT_OK);
                finish();
                break;
        }
    }
}
