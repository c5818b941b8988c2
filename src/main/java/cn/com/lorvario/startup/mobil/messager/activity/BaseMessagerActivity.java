/*
 * Base for AppCompat screens. Each resume calls finish() while SDKHelper.isLogin is false.
 */
package cn.com.lorvario.startup.mobil.messager.activity;

import android.support.v7.app.AppCompatActivity;

import cn.com.lorvario.startup.mobil.messager.SDKHelper;

/**
 * 所有Activity基类
 */
public class BaseMessagerActivity extends AppCompatActivity {


    @Override
    protected void onResume() {
        super.onResume();
        if (!SDKHelper.isLogin){
            finish();
        }
    }
}
