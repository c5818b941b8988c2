/*
 * Shows one web page inside the app: the address comes from the intent extra named by URL and is
 * loaded into a WebView in the activity's layout.
 */
package cn.com.lorvario.startup.mobile.View.News;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

public class BannerWebActivity extends MyFragmentActivity {

    /**
     * Callers put the page address under this key; a missing or empty value makes the activity
     * call finish.
     */
    public static String URL = "url";
    
    private WebView mWebView;
    private String mURL;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setMainView(R.layout.activity_banner_webview);
        
        if(getIntent() != null)  {
            mURL = getIntent().getStringExtra(URL);
            if(TextUtils.isEmpty(mURL))
                finish();
        }
        
        mWebView = (WebView)findViewById(R.id.banner_webview);
        // With a WebViewClient set, links tapped in the page open inside this WebView rather than
        // being passed to another app.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.loadUrl(mURL);
    }

    private class MyWebViewClient extends WebViewClient {
        
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            
            return super.shouldOverrideUrlLoading(view, url);
        }
    }
}
