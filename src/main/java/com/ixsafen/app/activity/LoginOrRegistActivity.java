/*
 * Runs the two-step sign-in screen: the user enters a phone number, the server checks it, and then
 * an SMS code is requested and a 60-step countdown guards the resend button. The same button's
 * label ("下一步" or "登录") holds which step is showing, and both onClick and onKeyDown branch on it.
 * Sign-in can also go through WeChat OAuth, whose openid is checked with the server before logging
 * in or opening a binding screen. After any successful login the JPush alias is set, and its
 * callback then uploads device details.
 */
package com.ixsafen.app.activity;

import android.annotation.TargetApi;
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
import com.gc.materialdesign.views.LayoutRipple;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.sharepreference.UpdataProfiles;
import com.ixsafen.app.utils.GetPhoneMsg;
import com.ixsafen.app.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Holds the screen's state in instance fields shared by the view code, the xUtils HTTP callbacks
 * and the countdown Runnable, all of which run on the main thread.
 */
public class LoginOrRegistActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout layoutAll, layoutOther, layoutPhone, layoutCode;
    private LayoutRipple layoutWechat;
    private TextView tvIconPhone, tvIconLock, tvIconWeChat, tvIconQQ, tvDeal;
    private MaterialEditText editNumber, editCode;
    private Button btnLogin;
    private ButtonRectangle btnSendCode;
    /**
     * The number the server last accepted in checkPhoneNumber; login and getCheckCode send this
     * value, not the live text of editNumber.
     */
    private String phoneNumber = "";
    private String checkCode = "";
    /**
     * Countdown value shown on the send-code button. checkPhoneNumber and the resend listener set
     * it to 60, and it is decremented once per tick.
     */
    private int time = 60;
    /**
     * Set in onCreate and used as the Context inside the async callbacks and listeners below.
     */
    public static LoginOrRegistActivity mActivity;
    private Handler timerHandler;
    /**
     * Filled once in onCreate as "width*height" in pixels and sent later as device_size by
     * initAlias.
     */
    private String screenSize = "";
    /**
     * Created lazily in linkWechat; onActivityResult forwards results to it, so the OAuth flow
     * depends on linkWechat having run first.
     */
    private UMShareAPI umShareAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_login_or_rigist);
        MyApplication.getInstance().addActivity(this);
        initView();
        // Builds the size string from the default display, e.g. a 1080 by 1920 screen gives
        // "1080*1920".
        Display mDisplay = getWindowManager().getDefaultDisplay();
        int W = mDisplay.getWidth();
        int H = mDisplay.getHeight();
        screenSize = W + "*" + H;
    }

    /**
     * 选择控件
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView() {
        // Only the root layout, the login button, the WeChat row and the terms text are routed to
        // onClick; the other views are looked up just for later use.
        layoutAll = (LinearLayout) findViewById(R.id.layout_login);
        layoutAll.setOnClickListener(this);

        layoutOther = (LinearLayout) findViewById(R.id.layout_login_other);
        layoutPhone = (LinearLayout) findViewById(R.id.layout_login_phone);
        layoutCode = (LinearLayout) findViewById(R.id.layout_login_code);

        btnLogin = (Button) findViewById(R.id.btn_login_login);
        btnLogin.setOnClickListener(this);

        layoutWechat = (LayoutRipple) findViewById(R.id.layout_login_or_rigist_wechat);
        layoutWechat.setOnClickListener(this);

        tvDeal = (TextView) findViewById(R.id.text_login_deal);
        tvDeal.setOnClickListener(this);
        tvIconPhone = (TextView) findViewById(R.id.text_login_icon_phone);
        tvIconLock = (TextView) findViewById(R.id.text_login_icon_lock);
        tvIconWeChat = (TextView) findViewById(R.id.text_wechat_login_icon);
        tvIconQQ = (TextView) findViewById(R.id.text_QQ_login_icon);
        editNumber = (MaterialEditText) findViewById(R.id.edit_login_number);
        editCode = (MaterialEditText) findViewById(R.id.edit_login_code);
        btnSendCode = (ButtonRectangle) findViewById(R.id.btn_login_send_code);
        // The four icon TextViews share one icon font loaded from assets, so their text is drawn
        // as glyphs from that font.
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvIconPhone.setTypeface(iconfont);
        tvIconLock.setTypeface(iconfont);
        tvIconWeChat.setTypeface(iconfont);
        tvIconQQ.setTypeface(iconfont);
    }
    /**
     * Handles JPush's answer to setAlias: result 0 moves on to uploading device data through
     * initAlias, 6002 calls setAlias again with the same alias and tags, and any other result is
     * dropped without feedback.
     */
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
                case 0:
                    initAlias(alias);
                    break;
                case 6002:
                    // 超时，重新设置
                    setAlias(alias, tags);
                    break;
                default:
                    break;
            }

        }
    };
    /**
     * Callers pass null for tags; the result always comes back through mAliasCallback, which may
     * call this method again.
     */
    private void setAlias(String alias, Set<String> tags) {
        // 调用JPush API设置Alias
        JPushInterface.setAliasAndTags(getApplicationContext(), alias, tags, mAliasCallback);
    }
    @Override
    public void onClick(View v) {
        // Tapping the background root layout only hides the soft keyboard through HideSoft from
        // the base class.
        switch (v.getId()) {
            case R.id.layout_login:
                HideSoft(v);
                break;
            case R.id.btn_login_login:
                // The label decides the step: "下一步" runs the phone check, while "登录" logs in using
                // the accepted number, the typed code and the key that getCheckCode saved in
                // preferences.
                if (btnLogin.getText().toString().trim().equals("下一步"))
                    checkPhoneNumber();
                else if (btnLogin.getText().toString().trim().equals("登录"))
                         login(phoneNumber, editCode.getText().toString().trim(), MyPreferenceManager.getPrivateKey(mActivity));
                break;
            case R.id.layout_login_or_rigist_wechat:
                linkWechat();
            break;
            case R.id.text_login_deal:
                getServiceTerms();
                break;
            default:
                break;
        }
    }
    /**
     * Starts WeChat OAuth; the outcome arrives in umAuthListener once onActivityResult has passed
     * the result to umShareAPI.
     */
    private void linkWechat() {
        umShareAPI = UMShareAPI.get(mActivity);
        SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
        umShareAPI.doOauthVerify(this, platform, umAuthListener);
    }

    /**
     * onComplete shows a success toast and checks the returned openid with the server. onError
     * only shows a toast, and onCancel does nothing, so the screen stays as it was.
     */
    private UMAuthListener umAuthListener = new UMAuthListener() {

        //授权完成
        @Override
        public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
            ToastUtil.showShort(mActivity, "授权成功");
            // Only a non-empty openid leads to the server check; an empty string stops the flow
            // right after the toast.
            final String openId = map.get("openid");
            if (!"".equals(openId)) {
                checkOpenId(openId);
            }
        }

        //授权失败
        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
            ToastUtil.showShort(mActivity, "授权失败");
        }

        //授权取消
        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed so the OAuth result is passed back to the listener; without it umAuthListener
        // would never be called.
        umShareAPI.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Asks the server whether the openid is known. Code 104 goes straight to login1, 105 opens
     * BindWechatActivity with the openid, and any other code, a failed result or a network error
     * leaves the screen unchanged.
     */
    private void checkOpenId(final String openId) {
        String url = ApiUtils.getApiUtils("https://api.service.example/Service/Users/checkWxopenid");
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("wx_openid", openId);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    // result.getData() is treated as a Map, which Gson yields for a JSON object,
                    // and it is wrapped to read its "code" field; a missing code reads as 0 and
                    // matches neither case.
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        case 104:
                            login1(openId);

                            break;
                        case 105:
                            Intent itWechat = new Intent(mActivity, BindWechatActivity.class);
                            itWechat.putExtra("openid", openId);
                            startActivity(itWechat);

                            break;
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    /**
     * 微信登录请求接口
     *
     * @param openId
     */
    private void login1(final String openId) {
        // Logs in with only the WeChat openid as "wxid"; the "froms" and region parameters match
        // the ones the phone login sends.
        String url = ApiUtils.getApiUtils("https://api.service.example/Service/Users/userLogin");
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("wxid", openId);
        params.addBodyParameter("froms", "Android");
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        // Codes 23 and 106 both count as success; any other code in a successful
                        // result shows "登录失败".
                        case 23:
                        case 106:
                            JSONObject jsonObject3 = null;
                            try {
                                // The user record sits two levels deep, under data.data of the raw
                                // response, so the raw string is parsed again here instead of
                                // using the Gson result.
                                jsonObject3 = new JSONObject(s).optJSONObject("data").getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            UpdataProfiles.save(mActivity, jsonObject3);
                            String userId = jsonObject3.optString("user_id");
                            // Profile data is saved before the alias is requested, so the alias is
                            // built from the user_id of this response.
                            setAlias(GetPhoneMsg.getAlias(mActivity, userId), null);
                            Intent itLogin = new Intent(mActivity, MainActivity_clear.class);
                            startActivity(itLogin);
                            finish();
                            mActivity.finish();
                            break;
                        default:
                            ToastUtil.showShort(mActivity, "登录失败");
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }


    /**
     * 检查手机号情况
     */
    private void checkPhoneNumber() {
        // Decides among three paths: a repeat of the already accepted number only switches views,
        // an empty entry marks the field with an error, and anything else is sent to the server
        // for checking.
        final String number = editNumber.getText().toString().trim();
        // Reusing an accepted number does not send a new SMS or restart the countdown, so the
        // timer and the saved key from the earlier request stay in use.
        if (!number.equals("") && number.equals(phoneNumber)) {
            layoutOther.setVisibility(View.INVISIBLE);
            layoutPhone.setVisibility(View.GONE);
            layoutCode.setVisibility(View.VISIBLE);
            btnLogin.setText("登录");
        } else {
            if (number.length() == 0) {
                editNumber.setError("请输入手机号");
            } else {
                // Only code 100120 counts as a valid number; any other code, including a missing
                // one read as 0, puts "手机号号码错误" on the field.
                String url = ApiUtils.getApiUtils("https://api.service.example/Service/Validate/matchPhone");
                RequestParams params = new RequestParams(url);
                // 请求所需参数
                params.addBodyParameter("mobile_phone", number);
                params.addBodyParameter("region_id", MyApplication.regionId);
                x.http().post(params, new Callback.CommonCallback<String>() {

                    @Override
                    public void onSuccess(String s) {
                        HttpResult result = new Gson().fromJson(s, HttpResult.class);
                        if (result.isSuccess()) {
                            int code = new JSONObject((Map) result.getData()).optInt("code");
                            switch (code) {
                                case 100120:
                                    layoutOther.setVisibility(View.INVISIBLE);
                                    layoutPhone.setVisibility(View.GONE);
                                    layoutCode.setVisibility(View.VISIBLE);
                                    btnLogin.setText("登录");
                                    // The accepted number is stored before getCheckCode runs,
                                    // because that request reads phoneNumber and not the local
                                    // variable.
                                    phoneNumber = number;
                                    // Traced: the button shows 60, startTimer lowers time to 59,
                                    // and each later tick shows the value and then lowers it, so
                                    // the display runs 60, 59 down to 1 before the next tick
                                    // resets the button.
                                    time = 60;
                                    btnSendCode.setClickable(false);
                                    btnSendCode.setEnabled(false);
                                    btnSendCode.getTextView().setTextColor(getResources().getColor(R.color.black));
                                    btnSendCode.getTextView().setText(time + "");
                                    btnSendCode.setBackgroundColor(getResources().getColor(R.color.gray));
                                    startTimer();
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
                        // A network failure marks the field the same way as a rejected number, and
                        // the view stays on the phone step.
                        editNumber.setError("手机号验证失败,请重新输入");
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException e) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });

            }
        }
    }

    /**
     * 登录
     */
    private void login(String phoneNumber, String code,String private_key) {

        // An empty code is caught on the device and no request is sent.
        if ("".equals(code)) {
            editCode.setError("请填写验证码");
        } else {
            // The ciphertext is derived from the key that the last successful getCheckCode stored;
            // the whole derivation is done by HttpLogin.
            String cipher_text = HttpLogin.getCipher_text(private_key);

            // The progress dialog opens here. Every branch of the callback dismisses it, and
            // onFinished dismisses it again so it closes even on a failed result or a
            // JSONException.
            ProgressDialog.show(mActivity);
            String url = ApiUtils.getApiUtils("https://api.service.example/Service/Users/userLogin");
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("mobile_phone", phoneNumber);
            params.addBodyParameter("froms", "Android");
            params.addBodyParameter("cipher_text", cipher_text);
            params.addBodyParameter("code", code);
            params.addBodyParameter("region_id", MyApplication.regionId);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    HttpResult result = new Gson().fromJson(s, HttpResult.class);
                    // A result that is not a success only closes the dialog through onFinished,
                    // with no message shown.
                    if (result.isSuccess()) {
                        JSONObject obj = null;
                        try {
                            // The raw response is parsed again so the nested "data" object is
                            // available with its own "code" and user record.
                            obj = new JSONObject(s).optJSONObject("data");
                            int code = obj.optInt("code");
                            switch (code) {
                                // 登录成功
                                case 106:
                                // Codes 106, 23 and 15 all lead to the same success path; 27 and
                                // 101 get their own toasts, and any other code gets the generic
                                // failure toast.
                                case 23:
                                case 15:
                                    ProgressDialog.dismiss();
                                    JSONObject jsonObject3 = obj.getJSONObject("data");
                                    String userId = jsonObject3.optString("user_id");
                                    UpdataProfiles.save(mActivity, jsonObject3);
                                    // Only this phone path reports the sign-in to the analytics
                                    // SDK with the user id; the WeChat path in login1 does not.
                                    MobclickAgent.onProfileSignIn(userId);
                                    // Starting the alias request here also leads, through
                                    // mAliasCallback, to initAlias uploading the device data.
                                    setAlias(GetPhoneMsg.getAlias(mActivity, userId), null);

                                    // 跳转到首页,登录成功
                                    Intent itLogin = new Intent(mActivity, MainActivity_clear.class);
                                    // The login screen is finished after starting the main screen,
                                    // so Back from the main screen does not return here.
                                    startActivity(itLogin);
                                    finish();
                                    break;
                                case 27:
                                    ProgressDialog.dismiss();
                                    ToastUtil.showShort(mActivity, "验证码或者密钥错误");
                                    break;
                                case 101:
                                    ProgressDialog.dismiss();
                                    ToastUtil.showShort(mActivity, "微信用户未授权");
                                    break;
                                default:
                                    ProgressDialog.dismiss();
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
                    ProgressDialog.dismiss();
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                    ProgressDialog.dismiss();
                }

                @Override
                public void onFinished() {
                    ProgressDialog.dismiss();
                }
            });


        }
    }

    /**
     * Replaces any pending tick with one due in a second, so calling it again while a countdown
     * runs does not make a second chain of ticks. The Handler is created on the first call and
     * bound to the calling thread's looper.
     */
    public void startTimer() {
        try {
            if (timerHandler == null) {
                timerHandler = new Handler();
            }
            // Lowers time before the first tick, since the caller has already shown the starting
            // value.
            time--;
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick shows the current value on the disabled grey button, schedules the next tick and
     * then lowers time. When time reaches 0, the tick resets the button and does not schedule
     * another one.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                if (time > 0) {
                    btnSendCode.setClickable(false);
                    btnSendCode.setEnabled(false);
                    btnSendCode.getTextView().setTextColor(getResources().getColor(R.color.black));
                    btnSendCode.getTextView().setText(time + "");
                    btnSendCode.setBackgroundColor(getResources().getColor(R.color.gray));
                    // The next tick is posted before time is lowered, so the value shown now is
                    // one higher than the value the next tick will show.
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
     * Turns the button back into a blue, clickable "重新发送" button and installs the resend listener.
     * A tap sets time back to 60, restarts the countdown and requests a new code, which overwrites
     * the saved key.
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
        // Removes any tick still pending so the reset button does not start counting again by
        // itself.
        timerHandler.removeCallbacks(timerRunnable);

    }

    /**
     * Asks the server to text a code to phoneNumber. On code 0 it saves the returned cipher_text
     * as the key that login later reads, and keeps the code from senResult in checkCode.
     */
    private void getCheckCode() {
        String url = ApiUtils.getApiUtils("https://api.service.example/Service/Validate/httpsendphone");
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("mobile_phone", phoneNumber);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        case 0:
                            JSONObject jsonObject = null;
                            try {
                                // The nested objects are read from the raw response, so
                                // cipher_text and senResult must sit directly under its "data"
                                // object.
                                jsonObject = new JSONObject(s).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String privateKey = jsonObject.optString("cipher_text");
                            MyPreferenceManager.setPrivateKey(mActivity, privateKey);
                            JSONObject object1 = jsonObject.optJSONObject("senResult");
                            checkCode = object1.optString("code");

                            ToastUtil.showShort(mActivity, "已发送验证码，请注意查收");
                            break;
                        // Code 15 means the request was refused as too frequent and only shows a
                        // toast; the countdown already running is left as it is.
                        case 15:
                            ToastUtil.showShort(mActivity, "操作过于频繁，请稍后重新尝试");
                            break;
                        default:
                            // Any other code is only written to the log, and nothing is shown to
                            // the user.
                            Log.e("getcode", code+"");
                            break;
                    }
                }

            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Shows the text in a modal library dialog with a single accept button; the false argument is
     * passed through to the Dialog constructor.
     */
    private void showDialog(String s) {
        Dialog dialog = new Dialog(mActivity, "示例应用用户协议", null, s, false);
        dialog.addAcceptButton("确认");
        dialog.show();
    }

    private void getServiceTerms() {
        String url = ApiUtils.getApiUtils("https://api.service.example/Service/Validate/serviceTerms");
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The whole response body is shown as the terms text, with no JSON parsing and no
                // check of the result.
                showDialog(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Back on the code step returns to the phone step and consumes the key. On the phone step the
     * activity finishes and the event still goes to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (btnLogin.getText().toString().trim().equals("下一步"))
                finish();
            else if (btnLogin.getText().toString().trim().equals("登录")) {
                // This restores the views that checkPhoneNumber hid, so the label and the layouts
                // change together and onClick keeps matching what is shown.
                layoutOther.setVisibility(View.VISIBLE);
                layoutPhone.setVisibility(View.VISIBLE);
                layoutCode.setVisibility(View.GONE);
                btnLogin.setText("下一步");
                return true;
            }
        }
        // Keys other than Back, and Back on the phone step, reach the default handling here.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs after JPush confirms the alias. It posts the user id, IMEI, OS release, screen size,
     * manufacturer, model, Wi-Fi MAC, alias and registration id, and only code 100117 counts as
     * success.
     */
    private void initAlias(final String alias) {
        GetPhoneMsg.getPhoneMsg(mActivity);
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();

        String url = ApiUtils.getApiUtils("https://api.service.example/Service/Validate/pushMessage");        // 实例化RequestParams
        RequestParams params = new RequestParams(url);
        /**
         * 请求所需参数
         */
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        // The user id comes from preferences, which the login paths have already updated before
        // the alias was set.
        params.addBodyParameter("device_imei", tm.getDeviceId());
        params.addBodyParameter("device_system", Build.VERSION.RELEASE);
        params.addBodyParameter("device_size", screenSize);
        params.addBodyParameter("device_name", Build.MANUFACTURER);
        params.addBodyParameter("device_model", Build.MODEL);
        params.addBodyParameter("device_mac", info.getMacAddress());
        params.addBodyParameter("jpush_alias", alias);
        // Falls back to the registration id stored in preferences when the in-memory one is null
        // or empty, and writes it back to the shared field for later reads.
        if (MyApplication.jpush_registration_id == null || MyApplication.jpush_registration_id.equals(""))
            MyApplication.jpush_registration_id = MyPreferenceManager.getJpush_registration_id(mActivity);

        params.addBodyParameter("jpush_registration_id", MyApplication.jpush_registration_id);
        params.addBodyParameter("region_id", MyApplication.regionId);

        // 发送POST请求
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                if (result.isSuccess()) {

                    JSONObject obj = new JSONObject((Map) result.getData());
                    int code = obj.optInt("code");
                    // Any code other than 100117 in a successful result warns that push delivery
                    // may be affected; network errors show nothing.
                    if (code != 100117) {
                        ToastUtil.showShort(mActivity, "别名设置失败，接收推送消息会受影响");
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
