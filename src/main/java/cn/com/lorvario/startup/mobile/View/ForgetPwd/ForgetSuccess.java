/*
 * Final recovery screen: it shows the success layout, and a tap on its forget_success_ll view acts
 * as the back key. That closes the screen and returns to whatever activity is below it, since each
 * earlier recovery step finished itself.
 */
package cn.com.lorvario.startup.mobile.View.ForgetPwd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.lorvario.startup.mobile.R;

public class ForgetSuccess extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_success);
        findViewById(R.id.forget_success_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
