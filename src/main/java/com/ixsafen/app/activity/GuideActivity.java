/*
 * Shows a guide screen that leaves after three seconds, or at once when the enter text is tapped.
 * Both exits run one runnable, which stores the installed version code and then opens either the
 * main screen or the login screen, based on token expiry and stored credentials.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.DateUtil;

/**
 * 引导页（安装后首次启动该版本时由SplashActivity打开）
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private GuideActivity mActivity;
    private TextView tvEnter;//进入
    private Handler handler = new Handler();
    /**
     * The timer and the click both use this, so either exit saves first and then calls goHome,
     * which finishes this activity.
     */
    private Runnable enterRunnable = new Runnable() {
        @Override
        public void run() {
            saveVersionCode();
            goHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        MyApplication.getInstance().addActivity(this);
        mActivity = this;
        tvEnter = (TextView) findViewById(R.id.text_guide_enter);
        tvEnter.setOnClickListener(this);
        //停留3秒后自动进入
        handler.postDelayed(enterRunnable, 3000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_guide_enter://进入
                // The pending post is dropped before running, so the timer cannot fire later and
                // start a second screen.
                handler.removeCallbacks(enterRunnable);
                enterRunnable.run();
                break;
        }
    }

    /**
     * 记录已看过引导页的版本号，SplashActivity以此判断是否再次进入引导页
     */
    private void saveVersionCode() {
        PackageManager pm = getPackageManager();
        // If the package lookup fails, the error is only printed, nothing is stored, and goHome
        // still runs.
        try {
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            MyPreferenceManager.setLocalVersionCode(mActivity, pi.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 进入主页，与SplashActivity的goHome相同
     */
    private void goHome() {
        Intent intent = null;
        //判断token是否过期
        long current_times = DateUtil.getCurrentMilliseconds() / 1000;
        // Expiry is compared in seconds: 5000 ms now gives 5, and a stored expiry of 5 already
        // counts as expired because of >=. An expired token calls HttpLogin.login, and its boolean
        // result picks the main or login screen.
        if (current_times >= MyPreferenceManager.getExpireTime(mActivity)) {
            if (HttpLogin.login(mActivity)) {
                intent = new Intent(mActivity, MainActivity_clear.class);
            } else {
                intent = new Intent(mActivity, LoginOrRegistActivity.class);
            }
        } else {
            String privateKey = MyPreferenceManager.getPrivateKey(mActivity);
            String token = MyPreferenceManager.getUserToken(mActivity);
            //判断是否在登录状态
            if ("".equals(privateKey) || "".equals(token)) {
                // An empty stored key or token sends the user to log in even when the token has
                // not expired.
                intent = new Intent(mActivity, LoginOrRegistActivity.class);
            } else {
                intent = new Intent(mActivity, MainActivity_clear.class);
            }
        }
        startActivity(intent);
        finish();
    }
}
