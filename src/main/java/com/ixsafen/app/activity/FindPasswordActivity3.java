/*
 * Runs the last step of a flow shared by password recovery and WeChat login. The static
 * RegisterActivity1.FROM flag sets the title, label and button text, and picks which request the
 * finish button sends; the phone number comes from the launching screen. Typed input is filtered
 * to an allowed character set as it changes, then checked for a 6 to 20 character length before
 * posting. On recovery code 609 it starts a fresh LoginActivity and finishes the earlier screens
 * through their static activity references. On WeChat code 23 it stores the returned profile and
 * token in preferences and opens MainActivity.
 */
package com.ixsafen.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 找回密码或微信登录界面
 */
public class FindPasswordActivity3 extends BaseActivity implements View.OnClickListener{

    private TextView tvBack,tvTitle,tvService,tvLabel,tvLock;
    private MaterialEditText editInput;
    private ButtonRectangle btnFinish;
    /**
     * Whitelist used by the text watcher below; any typed character not found here, such as a
     * space or a Chinese character, is removed from the field.
     */
    private String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-:;()!@#$%./?'";

    /**
     * Phone number from the launching intent's "number" extra; sent as mobile_phone in both
     * requests and saved on WeChat login success; null when the extra is absent.
     */
    private String number;
    /**
     * Last filtered text written back into the field; afterTextChanged compares new text against
     * it to recognise the change caused by its own setText.
     */
    private String password;
    
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_password3);
        mActivity = FindPasswordActivity3.this;
        // Registers this screen with MyApplication as well as keeping the mActivity reference used
        // as context in the callbacks.
        MyApplication.getInstance().addActivity(this);
        number = getIntent().getStringExtra("number");

        initView();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_title_back);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title);
        tvService = (TextView) findViewById(R.id.text_title_service);
        tvService.setOnClickListener(this);
        tvLabel = (TextView) findViewById(R.id.text_findpass_label);
        tvLock = (TextView) findViewById(R.id.text_findpass_icon_lock);
        editInput = (MaterialEditText) findViewById(R.id.edit_find_password3_input);
        btnFinish = (ButtonRectangle) findViewById(R.id.btn_find_pass_finish);
        btnFinish.setOnClickListener(this);

        Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        tvBack.setTypeface(typeface);
        tvService.setTypeface(typeface);
        tvLock.setTypeface(typeface);

        // FROM is a static field on RegisterActivity1, read here and again in onClick; with any
        // other value the layout's default texts stay and the finish button sends nothing.
        if(RegisterActivity1.FROM==RegisterActivity1.FINDPASS) { //找回密码
            tvTitle.setText("找回密码(3/3)");
        }else if(RegisterActivity1.FROM==RegisterActivity1.WECHAT) { //微信登录
            tvTitle.setText("微信登录");
            tvLabel.setText("请输入登录密码");
            btnFinish.getTextView().setText("登录");
        }
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String temp = s.toString();

                // setText further down fires afterTextChanged again; returning when the text
                // already equals the filtered result ends that second pass instead of rewriting
                // the field endlessly.
                if (temp.equals(password)) {
                    return;
                }

                StringBuffer sb = new StringBuffer();

                // 按要求过滤
                for (int i = 0; i < temp.length(); i++) {
                    // Keeps only characters that indexOf finds in digits, for example typing "ab
                    // c1" leaves "abc1" in the field.
                    if (digits.indexOf(temp.charAt(i)) >= 0) {
                        sb.append(temp.charAt(i));
                    }
                }

                // 设置新的字符串
                password = sb.toString();

                // 更新界面
                editInput.setText(password);
                // setText resets the selection, so the cursor is then moved to the end of the
                // filtered text, even when a character was removed from the middle.
                editInput.invalidate();

                // 设置新光标所在的位置
                editInput.setSelection(password.length());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_title_back:
                finish();
                break;
            case R.id.text_title_service:
            	CallPhone.inputPhone(mActivity);
                break;
            case R.id.btn_find_pass_finish: //完成
                if(RegisterActivity1.FROM==RegisterActivity1.FINDPASS) { //找回密码
                    findPass();
                }else if(RegisterActivity1.FROM==RegisterActivity1.WECHAT) { //微信登录
                    // The WeChat openid is read from the intent only when the button is pressed,
                    // then passed to the request and, on success, to preferences.
                    String open_id = getIntent().getStringExtra("openid");
                    wechatLogin(open_id);
                }
                break;
        }
    }

    /**
     * 找回密码
     */
    private void findPass(){
        // The trimmed text must be 6 to 20 characters; an empty field has its own message, 5
        // characters gives "too short" and 21 gives "too long", and only valid input is sent.
        final String pass = editInput.getText().toString().trim();
        if(pass.length()==0){
            editInput.setError("请输入密码");
        }else if(pass.length()<6){
            editInput.setError("密码长度过短");
        }else if(pass.length()>20){
            editInput.setError("密码长度过长");
        }else{
            // Posts mobile_phone with the new password; the reply is handled in onSuccess only.
            RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.appserver.example/Service/Users/user_search_password"));
            params.addBodyParameter("mobile_phone",number);
            params.addBodyParameter("password",pass);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    HttpResult httpResult = new Gson().fromJson(s,HttpResult.class);
                    if(httpResult.isSuccess()){
                        // The reply's data is cast to a map and its code field picks the outcome;
                        // optInt gives 0 when code is missing, which matches no case, so nothing
                        // is shown.
                        JSONObject jsonObject = new JSONObject((Map<String, Object>)httpResult.getData());
                        int code = jsonObject.optInt("code");
                        switch (code){
                            case 19:
                                ToastUtil.showShort(mActivity,"没有此手机号码");
                                break;
                            case 24:
                                editInput.setError("密码不能为空");
                                break;
                            case 25:
                                ToastUtil.showShort(mActivity,"手机号码不能为空");
                                break;
                            case 609:
                                // On 609 the existing LoginActivity is finished and a new one
                                // started, then the registration-flow screens and this one are
                                // finished; every static reference used here is dereferenced, so
                                // each must hold an activity.
                                LoginActivity.mActivity.finish();
                                Intent it = new Intent(mActivity,LoginActivity.class);
                                startActivity(it);
                                LoginOrRegistActivity.mActivity.finish();
                                RegisterActivity1.activity.finish();
                                RegisterActivity2.mActivity.finish();
                                finish();
                                break;
                            case 610:
                                ToastUtil.showShort(mActivity,"设置密码失败");
                                break;
                        }
                    }
                }

                // A network failure or cancellation leaves the screen as it is with no message.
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
    }

    /**
     * 微信登录
     */
    private void wechatLogin(final String openid){
        // Same length rules as findPass: trimmed password of 6 to 20 characters before anything is
        // sent.
        final String pass = editInput.getText().toString().trim();
        if(pass.length()==0){
            editInput.setError("请输入密码");
        }else if(pass.length()<6){
            editInput.setError("密码长度过短");
        }else if(pass.length()>20){
            editInput.setError("密码长度过长");
        }else{
            RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.appserver.example/Service/Users/user_login"));
            params.addBodyParameter("mobile_phone",number);
            params.addBodyParameter("password",pass);
            // login_type "3" goes with the wxid openid on this path, while LoginActivity sends "1"
            // and no wxid.
            params.addBodyParameter("login_type","3");
            params.addBodyParameter("wxid",openid);
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    HttpResult httpResult = new Gson().fromJson(s,HttpResult.class);
                    if(httpResult.isSuccess()) {
                        // Profile fields are read straight from the converted data map, not by
                        // reparsing the raw response as LoginActivity does.
                        JSONObject jsonObject = new JSONObject((Map<String, Object>)httpResult.getData());
                        int code = jsonObject.optInt("code");
                        switch (code) {
                            case 21:
                                ToastUtil.showShort(mActivity, "手机号码没有注册");
                                break;
                            case 22:
                                editInput.setError("密码错误");
                                break;
                            case 23:
                                String user_name = jsonObject.optString("user_name");
                                String user_id = jsonObject.optString("user_id");
                                String nickname = jsonObject.optString("nickname");
                                String headimg = jsonObject.optString("headimg");
                                JSONObject obj = jsonObject.optJSONObject("user_token");
                                // user_token is a nested object holding the token string plus two
                                // long time values, all copied into preferences below.
                                String user_token = obj.optString("user_token");
                                long last_time = obj.optLong("last_time");
                                long expire_time = obj.optLong("expire_time");

                                MyPreferenceManager.setPhoneNumber(mActivity,number);
                                MyPreferenceManager.setPassword(mActivity,pass);
                                MyPreferenceManager.setUserName(mActivity,user_name);
                                MyPreferenceManager.setNickName(mActivity,nickname);
                                MyPreferenceManager.setHeadimg(mActivity,headimg);
                                MyPreferenceManager.setUserId(mActivity,user_id);
                                MyPreferenceManager.setUserToken(mActivity,user_token);
                                MyPreferenceManager.setLastTime(mActivity,last_time);
                                MyPreferenceManager.setExpireTime(mActivity,expire_time);
                                // The openid is stored only on this WeChat path, alongside the
                                // same fields LoginActivity saves.
                                MyPreferenceManager.setOpenId(mActivity,openid);

                                // Analytics sign-in is tagged with the provider "WeChat" and the
                                // returned user id.
                                MobclickAgent.onProfileSignIn("WeChat",user_id); // 统计登录账号

                                Intent itLogin = new Intent(mActivity, MainActivity.class);
                                startActivity(itLogin);
                                // Finishes this screen, the login-or-register screen and the first
                                // registration screen; unlike the 609 recovery path, LoginActivity
                                // and RegisterActivity2 are not touched.
                                FindPasswordActivity3.this.finish();
                                LoginOrRegistActivity.mActivity.finish();
                                RegisterActivity1.activity.finish();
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
    }
}
