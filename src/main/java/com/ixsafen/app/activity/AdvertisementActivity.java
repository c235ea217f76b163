/*
 * Shows a splash advertisement with a short countdown, then sends the user to either the main
 * screen or the login screen. onCreate reads the image list from the launching intent, binds the
 * first image and shows the more-info link only when that entry has a link. It then starts a
 * Handler countdown that reposts itself each second and calls goHome once the counter drops below
 * zero. Skip and the link both stop the countdown first; the link opens a web page for a result,
 * and its return also leads to goHome. goHome picks the destination from the stored expiry time, a
 * login attempt and the saved key and token, then finishes this activity.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsafen.app.R;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.domin.HomeImage;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.DateUtil;
import com.ixsafen.app.utils.ImageOptionsUtil;

import java.util.ArrayList;

import org.xutils.x;

/**
 * 开屏界面
 */
public class AdvertisementActivity extends BaseActivity implements
        OnClickListener {

    private AdvertisementActivity mActivity;

    private ImageView imageAd;
    private TextView tvTime;
    private TextView tvSkip;
    private TextView tvRight;
    private LinearLayout layoutGo;
    private RelativeLayout relativeLayout_more;

    /**
     * Countdown value; startTimer decrements it once to 2, so the runnable shows 2, 1 and 0 at
     * one-second ticks and calls goHome on the fourth tick.
     */
    private int time = 3;
    private Handler timerHandler;

    private ArrayList<HomeImage> homeImagesData = new ArrayList<>();

    /**
     * Each run shows the current value, queues itself one second later and then decrements; once
     * the value is negative it stops reposting and leaves the screen.
     */
    private Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                if (time >= 0) {
                    tvTime.setText(time + "");
                    timerHandler.postDelayed(timerRunnable, 1000);
                    time--;
                } else {
                    goHome();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertisement);
        mActivity = this;
        // May be null or empty when no images were passed; then no ad is bound and the timer still
        // runs.
        homeImagesData = (ArrayList<HomeImage>) getIntent().getSerializableExtra("images");
        initView();
    }

    private void initView() {
        imageAd = (ImageView) findViewById(R.id.image_ad);
        tvTime = (TextView) findViewById(R.id.text_ad_time);
        tvSkip = (TextView) findViewById(R.id.text_ad_skip);
        tvSkip.setOnClickListener(this);
        tvRight = (TextView) findViewById(R.id.text_ad_right);
        layoutGo = (LinearLayout) findViewById(R.id.layout_ad_go);
        relativeLayout_more = (RelativeLayout) findViewById(R.id.relativeLayout_more);
        //查看更多
        if (homeImagesData != null && homeImagesData.size() > 0) {
            // Only the first entry is used.
            x.image().bind(imageAd, homeImagesData.get(0).getAd_code(), ImageOptionsUtil.Build(0));
            // An empty link or the literal string "null" counts as no link, so the more-info row
            // stays hidden and layoutGo gets no click listener.
            if (homeImagesData.get(0).getAd_link().equals("") || homeImagesData.get(0).getAd_link().equals("null")) {
                relativeLayout_more.setVisibility(View.GONE);
            } else {
                relativeLayout_more.setVisibility(View.VISIBLE);
                layoutGo.setOnClickListener(this);
            }
        }
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvRight.setTypeface(iconfont);
        startTimer();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_ad_go:
                // Removing the pending runnable first stops the countdown from also calling goHome
                // while the user navigates away.
                timerHandler.removeCallbacks(timerRunnable);
                goWeb();
                break;
            case R.id.text_ad_skip:
                timerHandler.removeCallbacks(timerRunnable);
                goHome();
                break;

            default:
                break;
        }
    }

    //前往网页
    private void goWeb() {
        Intent it = new Intent(this, MainWebviewActivity.class);
        it.putExtra("url", homeImagesData.get(0).getAd_link());
        it.putExtra("title", homeImagesData.get(0).getAd_name());
        it.putExtra("from", 1);
        // Started for a result so that onActivityResult continues to the home screen once the web
        // page closes; the countdown was already stopped in onClick.
        startActivityForResult(it, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any return from the web page leads home, whatever the request or result code.
        goHome();
    }

    public void startTimer() {
        try {
            if (timerHandler == null) {
                timerHandler = new Handler();
            }
            time--;
            // Clearing any queued run before posting keeps a repeated call from running two
            // countdown chains at once.
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the pending run so the countdown cannot call goHome after this activity is
        // destroyed.
        timerHandler.removeCallbacks(timerRunnable);
    }

    private void goHome() {
        Intent intent = null;
        //判断token是否过期
        long time = DateUtil.getCurrentMilliseconds() / 1000;
        if (time >= MyPreferenceManager.getExpireTime(this)) {
            // If the expiry has passed, the boolean from HttpLogin.login decides between the main
            // screen and the login screen.
            if (HttpLogin.login(mActivity)) {
                intent = new Intent(mActivity, MainActivity_clear.class);
            } else {
                intent = new Intent(mActivity, LoginOrRegistActivity.class);
            }
            startActivity(intent);
        } else {
            MyPreferenceManager.getMobilePhone(this);
            String privateKey = MyPreferenceManager.getPrivateKey(this);
            String token = MyPreferenceManager.getUserToken(this);
            //判断是否在登录状态
            if ("".equals(privateKey) || "".equals(token)) {
                intent = new Intent(mActivity, LoginOrRegistActivity.class);
            } else {
                intent = new Intent(mActivity, MainActivity_clear.class);
            }
            startActivity(intent);
        }
        // Finishing in every branch removes the splash screen from the back stack, so Back on the
        // next screen does not return here.
        finish();
    }
}
