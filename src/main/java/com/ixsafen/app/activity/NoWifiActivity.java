/*
 * Full-screen no-network notice that publishes itself in a static field and ignores the back key,
 * so the user cannot leave it with back.
 */
package com.ixsafen.app.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.ixsafen.app.R;
import com.ixsafen.app.base.BaseActivity;

/**
 * 提示没有网络的界面
 */
public class NoWifiActivity extends BaseActivity {
    public static NoWifiActivity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity=this;
        setContentView(R.layout.activity_no_wifi);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key; all other keys get default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK)
            return true;
        return super.onKeyDown(keyCode, event);
    }
}
