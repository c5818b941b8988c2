/*
 * Shows activity_register_success. A tap on register_success_ll and the back key both lead to
 * LoginActivity.gotoMainActivity with this activity and true.
 */
package cn.com.lorvario.startup.mobile.View.Register;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import cn.com.lorvario.startup.mobile.R;
import cn.com.lorvario.startup.mobile.View.Main.LoginActivity;

/**
 * Confirmation screen after registration; tapping the layout or back goes on to the main screen
 * with the login data the registration stored.
 */
public class RegisterSuccess extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);
        findViewById(R.id.register_success_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap goes through onBackPressed, so both ways take one path.
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Replaces the default close: super is not called, so back always leads to
        // gotoMainActivity.
        LoginActivity.gotoMainActivity(this, true);
    }
}
