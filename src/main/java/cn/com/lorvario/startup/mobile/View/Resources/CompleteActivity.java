/*
 * Displays a finished-action message passed in by whoever starts this screen. onCreate lays out
 * the screen, titles it, and puts the intent's "text" string into the only text view. A missing
 * extra leaves that view empty.
 */
package cn.com.lorvario.startup.mobile.View.Resources;

import android.os.Bundle;
import android.widget.TextView;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Common.MyFragmentActivity;

/**
 * Shows the "text" extra, such as the payment result.
 */
public class CompleteActivity extends MyFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMainView(R.layout.activity_complete);
        setTitle(R.string.complete);
        ((TextView) findViewById(R.id.complete_text)).setText(getIntent().getStringExtra("text"));
    }
}
