/*
 * Runs a two-step screen that ties a phone number to the WeChat open id passed in the intent and
 * then logs the user in. The login button's label holds the step. While it reads "下一步",
 * checkPhoneNumber asks the server to match the number. A match swaps to the code layout, relabels
 * the button "登录", starts a 60-second resend countdown and requests an SMS code, whose cipher_text
 * is stored as the private key. In the code step, login sends the matched number, the typed code,
 * a cipher built from that key and the open id. A successful login saves the profile, registers a
 * JPush alias whose confirmation triggers a device-info upload, and opens the main screen.
 */
package com.ixsafen.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.sharepreference.UpdataProfiles;
import com.ixsafen.app.utils.GetPhoneMsg;
import com.ixsafen.app.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 描述 :登录页面
 */
public class BindWechatActivity extends BaseActivity implements View.OnClickListener {

    private BindWechatActivity mActivity;

    private LinearLayout layoutAll;

    private TextView tvOther;

    private LinearLayout layoutPhone;
    private LinearLayout layoutCode;

    private Button btnLogin;
    private TextView tvIconPhone;
    private TextView tvIconLock;
    private MaterialEditText editNumber;
    private MaterialEditText editCode;
    private ButtonRectangle btnSendCode;

    /**
     * Seconds left on the resend countdown. It is set to 60 before each start and decremented by
     * startTimer and by each tick of timerRunnable.
     */
    private int time = 60;
    /**
     * Last number the matchPhone request accepted, empty until the first match. It is compared
     * against the input to skip re-validation, and it is the number sent for the SMS code and for
     * login, not the field's current text.
     */
    private String phoneNumber = "";
    /**
     * WeChat open id from the "openid" extra, sent as wxid on login; getStringExtra gives null
     * when the extra is absent.
     */
    private String openId = "";
    /**
     * Screen size as "width*height", sent as device_size by initAlias.
     */
    private String screenSize = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_wechat);
        mActivity = this;


        openId = getIntent().getStringExtra("openid");
        initView();


        Display mDisplay = getWindowManager().getDefaultDisplay();

        int W = mDisplay.getWidth();
        int H = mDisplay.getHeight();

        // For example, a 1080 by 1920 display gives "1080*1920".
        screenSize = W + "*" + H;
    }

    private void initView() {
        layoutAll = (LinearLayout) findViewById(R.id.layout_bind_wechat);
        layoutAll.setOnClickListener(this);

        tvOther = (TextView) findViewById(R.id.text_bind_wechat_other);
        tvOther.setOnClickListener(this);

        layoutPhone = (LinearLayout) findViewById(R.id.layout_bind_wechat_phone);
        layoutCode = (LinearLayout) findViewById(R.id.layout_bind_wechat_code);

        btnLogin = (Button) findViewById(R.id.btn_bind_wechat_login);
        btnLogin.setOnClickListener(this);

        tvIconPhone = (TextView) findViewById(R.id.text_bind_wechat_icon_phone);
        tvIconLock = (TextView) findViewById(R.id.text_bind_wechat_icon_lock);
        editNumber = (MaterialEditText) findViewById(R.id.edit_bind_wechat_number);
        editCode = (MaterialEditText) findViewById(R.id.edit_bind_wechat_code);
        btnSendCode = (ButtonRectangle) findViewById(R.id.btn_bind_wechat_send_code);


        // The two icon text views draw their glyphs from this asset font, so their text only
        // renders correctly with it applied.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");

        tvIconPhone.setTypeface(iconfont);
        tvIconLock.setTypeface(iconfont);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_bind_wechat:
                HideSoft(v);
                break;
            case R.id.btn_bind_wechat_login:
                // The button's label is the only record of which step is active, so any other
                // label makes this click do nothing.
                if (btnLogin.getText().toString().trim().equals("下一步")) {
                    checkPhoneNumber();

                } else if (btnLogin.getText().toString().trim().equals("登录")) {
                    // Sends the stored phoneNumber rather than the edit field, together with the
                    // private key saved by getCheckCode after the code request.
                    login(phoneNumber, editCode.getText().toString().trim(), MyPreferenceManager.getPrivateKey(mActivity), openId);

                }
                break;
            case R.id.text_bind_wechat_other:
                getServiceTerms();
                break;
        }
    }

    private void checkPhoneNumber() {
        final String number = editNumber.getText().toString().trim();
        // Validates again when the field is empty or differs from the last matched number. A
        // number equal to phoneNumber skips the request, and in that case no new code is sent and
        // the countdown is not restarted.
        if (number.equals("") || !number.equals(phoneNumber)) {
            // An empty field only shows an error and sends nothing.
            if (number.length() == 0) {
                editNumber.setError("请输入手机号");
            } else {
                RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.app.example/Service/Validate/matchPhone"));
                params.addBodyParameter("mobile_phone", number);
                params.addBodyParameter("region_id", MyApplication.regionId);

                x.http().post(params, new CommonCallback<String>() {


                    @Override
                    public void onSuccess(String s) {
                        HttpResult<?> mHttpResult = new Gson().fromJson(s, HttpResult.class);
                        if (mHttpResult.isSuccess()) {
                            // The data part parsed by Gson is treated as a Map and wrapped in a
                            // JSONObject so its numeric "code" can be read.
                            JSONObject obj = new JSONObject((Map<String, Object>) mHttpResult.getData());
                            int code = obj.optInt("code");
                            switch (code) {
                                // Only this code advances to the code step; every other code marks
                                // the number field as wrong.
                                case 100120:
                                    tvOther.setVisibility(View.INVISIBLE);
                                    layoutPhone.setVisibility(View.GONE);
                                    layoutCode.setVisibility(View.VISIBLE);
                                    btnLogin.setText("登录");
                                    // The only place phoneNumber is assigned, so login and
                                    // getCheckCode always use a number the server matched.
                                    phoneNumber = number;
                                    time = 60;
                                    btnSendCode.setClickable(false);
                                    btnSendCode.setEnabled(false);
                                    btnSendCode.getTextView().setTextColor(getResources().getColor(R.color.black));
                                    // The button shows 60 at once. startTimer lowers time to 59
                                    // before the first tick, so one second later it shows 59.
                                    btnSendCode.getTextView().setText("" + time);
                                    btnSendCode.setBackgroundColor(getResources().getColor(R.color.gray));
                                    startTimer();
                                    // Must run after phoneNumber is assigned, because getCheckCode
                                    // reads that field.
                                    getCheckCode();
                                    break;
                                default:
                                    editNumber.setError("手机号号码错误");
                                    break;
                            }
                        }

                    }

                    @Override
                    public void onError(Throwable throwable, boolean b) {
                        editNumber.setError("手机号验证失败,请重新输入");
                    }

                    @Override
                    public void onCancelled(CancelledException e) {
                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        } else {
            // number already verified: go straight to the code step
            tvOther.setVisibility(View.INVISIBLE);
            layoutPhone.setVisibility(View.GONE);
            layoutCode.setVisibility(View.VISIBLE);
            btnLogin.setText("登录");
        }
    }

    /**
     * Created on the first startTimer call and tied to the looper of the thread making that call.
     */
    private Handler timerHandler;

    /**
     * Lowers time by one, drops any pending tick so repeated starts never run two countdowns at
     * once, then schedules the first tick one second later. Starting at 60, the ticks show 59 down
     * to 1 and the tick at 60 seconds calls reSetTimer.
     */
    public void startTimer() {
        try {
            if (timerHandler == null) {
                timerHandler = new Handler();
            }
            --time;
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 1000);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Each tick with time above zero keeps the send button disabled and grey, shows the remaining
     * seconds, reschedules itself and decrements. A tick at zero or below calls reSetTimer and
     * does not reschedule.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (time > 0) {
                    btnSendCode.setClickable(false);
                    btnSendCode.setEnabled(false);
                    btnSendCode.getTextView().setTextColor(getResources().getColor(R.color.black));
                    btnSendCode.getTextView().setText("" + time);
                    btnSendCode.setBackgroundColor(getResources().getColor(R.color.gray));
                    timerHandler.postDelayed(timerRunnable, 1000);
                    time--;
                } else {
                    reSetTimer();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Re-enables the send button in blue with the label "重新发送". This is the only place a click
     * listener is attached to it, so the button has no handler until the first countdown ends. The
     * listener restarts the countdown at 60 and requests a new code.
     */
    private void reSetTimer() {
        btnSendCode.setClickable(true);
        btnSendCode.setEnabled(true);
        btnSendCode.getTextView().setTextColor(getResources().getColor(R.color.white));
        btnSendCode.getTextView().setText("重新发送");
        btnSendCode.setBackgroundColor(getResources().getColor(R.color.login_blue));
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    time = 60;
                    startTimer();
                    getCheckCode();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Removes any tick still queued, so the countdown stays stopped until the next startTimer.
        timerHandler.removeCallbacks(timerRunnable);
    }


    /**
     * Requests an SMS code for phoneNumber. On code 0 it takes cipher_text from the raw response's
     * top-level "data" object and stores it as the private key that the login click later reads.
     * Code 15 shows a "too frequent" toast; other codes and network failures are silent.
     */
    private void getCheckCode() {
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.app.example/Service/Validate/httpsendphone"));
        params.addBodyParameter("mobile_phone", phoneNumber);
        params.addBodyParameter("region_id", MyApplication.regionId);

        x.http().post(params, new CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                HttpResult<?> mHttpResult = new Gson().fromJson(s, HttpResult.class);
                if (mHttpResult.isSuccess()) {
                    JSONObject obj = new JSONObject((Map<String, Object>) mHttpResult.getData());
                    int code = obj.optInt("code");
                    switch (code) {
                        case 0:
                            JSONObject mData = null;
                            try {
                                mData = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String privateKey = mData.optString("cipher_text");
                            MyPreferenceManager.setPrivateKey(mActivity, privateKey);
                            ToastUtil.showShort(mActivity, "已发送验证码，请注意查收");
                            break;
                        case 15:
                            ToastUtil.showShort(mActivity, "操作过于频繁，请稍后重新尝试");
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * An empty code only sets an error and returns. Otherwise the request carries the cipher that
     * HttpLogin.getCipher_text builds from the stored key, the code, the open id and the region.
     * The response's "code" is read from its top-level "data" object, and the profile from that
     * object's nested "data".
     */
    private void login(String phoneNumber, String checkCode, String private_key, String openId) {

        if ("".equals(checkCode)) {
            editCode.setError("请填写验证码");
            return;
        }
        String cipherText = HttpLogin.getCipher_text(private_key);
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.app.example/Service/Users/userLogin"));
        params.addBodyParameter("mobile_phone", phoneNumber);
        params.addBodyParameter("froms", "Android");
        params.addBodyParameter("cipher_text", cipherText);
        params.addBodyParameter("code", checkCode);
        params.addBodyParameter("wxid", openId);
        params.addBodyParameter("region_id", MyApplication.regionId);

        x.http().post(params, new CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                HttpResult<?> mHttpResult = new Gson().fromJson(s, HttpResult.class);
                if (mHttpResult.isSuccess()) {
                    try {
                        JSONObject obj = new JSONObject(s).optJSONObject("data");
                        int code = obj.optInt("code");
                        switch (code) {
                            // These three codes all count as a successful login. The profile is
                            // saved, its user_id drives the push alias and the analytics sign-in,
                            // and the main screen opens.
                            case 15:
                            case 23:
                            case 106:
                                JSONObject data = obj.getJSONObject("data");
                                UpdataProfiles.save(mActivity, data);
                                String user_id = data.optString("user_id");
                                // Tags are passed as null, so only the alias built by
                                // GetPhoneMsg.getAlias is registered; the result arrives in
                                // mAliasCallback.
                                setAlias(GetPhoneMsg.getAlias(mActivity, user_id), null);
                                MobclickAgent.onProfileSignIn(user_id);
                                Intent itLogin = new Intent(mActivity, MainActivity_clear.class);
                                startActivity(itLogin);
                                finish();
                                // Also finishes the screen held in LoginOrRegistActivity's static
                                // mActivity, which removes it from the back stack below the main
                                // screen.
                                LoginOrRegistActivity.mActivity.finish();
                                break;
                            case 101:
                                ToastUtil.showShort(mActivity, "微信用户未授权");
                                break;
                            case 27:
                                ToastUtil.showShort(mActivity, "验证码或者密钥错误");
                                break;
                            default:
                                ToastUtil.showShort(mActivity, "登录失败");
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }

        });
    }


    private void showDialog(String message) {
        Dialog dialog = new Dialog(mActivity, "示例商城用户协议", null, message, false);
        dialog.addAcceptButton("确认");
        dialog.show();
    }

    /**
     * The raw response body is shown in the terms dialog as it arrives, without parsing; failures
     * show nothing.
     */
    private void getServiceTerms() {
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.app.example/Service/Validate/serviceTerms"));
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new CommonCallback<String>() {


            @Override
            public void onSuccess(String s) {
                showDialog(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void setAlias(String alias, Set<String> tags) {
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, mAliasCallback);
    }

    /**
     * Result 0 sends the device details through initAlias. Result 6002 calls setAlias again at
     * once with the same arguments, so every 6002 result repeats the call. All other results are
     * ignored.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    initAlias(alias);
                    break;
                case 6002:
                    setAlias(alias, tags);
                    Log.v("aaaa", alias);
                    break;
                default:
            }
        }
    };

    /**
     * Back in the phone step closes the screen. Back in the code step returns to the phone layout
     * and consumes the event. The countdown keeps running and phoneNumber is kept, so pressing
     * "下一步" with the same number goes straight back to the code step.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btnLogin.getText().toString().trim().equals("下一步")) {
                finish();
            } else if (btnLogin.getText().toString().trim().equals("登录")) {
                tvOther.setVisibility(View.VISIBLE);
                layoutPhone.setVisibility(View.VISIBLE);
                layoutCode.setVisibility(View.GONE);
                btnLogin.setText("下一步");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    // 绑定别名接口
    private void initAlias(String alias) {
        // Gathers user id, IMEI, OS release, screen size, manufacturer, model, Wi-Fi MAC address,
        // alias and JPush registration id, and posts them to pushMessage. Code 100117 is silent;
        // any other code shows a toast that alias setup failed and push messages may be affected.
        GetPhoneMsg.getPhoneMsg(mActivity);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv2.app.example/Service/Validate/pushMessage"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("device_imei", tm.getDeviceId());
        params.addBodyParameter("device_system", Build.VERSION.RELEASE);
        params.addBodyParameter("device_size", screenSize);
        params.addBodyParameter("device_name", Build.MANUFACTURER);
        params.addBodyParameter("device_model", Build.MODEL);
        params.addBodyParameter("device_mac", info.getMacAddress());
        params.addBodyParameter("jpush_alias", alias);
        // A null or empty in-memory registration id is replaced by the one kept in preferences,
        // and the replacement is also written back to MyApplication.
        if (MyApplication.jpush_registration_id == null
                || MyApplication.jpush_registration_id.equals("")) {
            MyApplication.jpush_registration_id = MyPreferenceManager.getJpush_registration_id(mActivity);
        }
        params.addBodyParameter("jpush_registration_id",
                MyApplication.jpush_registration_id);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                HttpResult<?> mHttpResult = new Gson().fromJson(result, HttpResult.class);
                if (mHttpResult.isSuccess()) {
                    JSONObject obj = new JSONObject((Map<String, Object>) mHttpResult.getData());
                    int code = obj.optInt("code");
                    switch (code) {
                        case 100117:
                            break;
                        default:
                            ToastUtil.showShort(mActivity, "别名设置失败，接收推送消息会受影响");
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable arg0, boolean arg1) {

            }

            @Override
            public void onCancelled(CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }
}
