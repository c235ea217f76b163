/*
 * Base activity with one helper that closes the soft keyboard for the window holding the given
 * view.
 */
package com.ixsafen.app.base;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 隐藏软键盘
     */
    public void HideSoft(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
