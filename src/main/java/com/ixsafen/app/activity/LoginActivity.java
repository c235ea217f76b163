/*
 * Handles phone-and-password login. Input is validated locally, then posted with login_type "1",
 * and the reply's code field decides the result: 21, 22 and 12 put errors on the fields, 23 stores
 * the profile and token and opens MainActivity, and any other code shows a failure toast. The
 * activity publishes itself through the static mActivity so FindPasswordActivity3 can finish it
 * after a password reset. The forgot-password link opens RegisterActivity1 with the FINDPASS
 * extra.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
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

public class LoginActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and not cleared on finish; read by FindPasswordActivity3 and used here as
	 * the context for preferences, toasts and intents.
	 */
	public static LoginActivity mActivity;
    private TextView tvBack,tvTitle,tvService,tvIconPhone,tvIconLock,tvForgetPass;
    private MaterialEditText editNumber,editPass;
    private ButtonRectangle btnLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Assigned before the layout is set, so the static reference is available as soon as the
        // activity is created.
        mActivity = this;
		setContentView(R.layout.activity_login);

        initView();

	}

    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_title_back);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title);
        tvTitle.setText(getResources().getString(R.string.btn_login));
        tvService = (TextView) findViewById(R.id.text_title_service);
        tvService.setOnClickListener(this);
        tvIconPhone = (TextView) findViewById(R.id.text_login_icon_phone);
        tvIconLock = (TextView) findViewById(R.id.text_login_icon_lock);
        tvForgetPass = (TextView) findViewById(R.id.text_login_forget_pass);
        tvForgetPass.setOnClickListener(this);
        btnLogin = (ButtonRectangle) findViewById(R.id.btn_login_login);
        btnLogin.setOnClickListener(this);
        editNumber = (MaterialEditText) findViewById(R.id.edit_login_number);
        editPass = (MaterialEditText) findViewById(R.id.edit_login_pass);

        Typeface typeface = Typeface.createFromAsset(getAssets(),"iconfont.ttf");
        tvBack.setTypeface(typeface);
        tvService.setTypeface(typeface);
        tvIconPhone.setTypeface(typeface);
        tvIconLock.setTypeface(typeface);



    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_title_back: //返回
                finish();
                break;
            case R.id.text_title_service: //服务
                CallPhone.inputPhone(mActivity);
                break;
            case R.id.text_login_forget_pass: //忘记密码
                Intent it = new Intent(LoginActivity.this,RegisterActivity1.class);
                // Passes FINDPASS as the "from" extra, which starts the recovery flow that ends in
                // FindPasswordActivity3.
                it.putExtra("from",RegisterActivity1.FINDPASS);
                startActivity(it);
                break;
            case R.id.btn_login_login: //登录
                login();
                break;
        }
    }

    private void login(){
        final String number = editNumber.getText().toString().trim();
        final String password = editPass.getText().toString().trim();
        // Checks run in order: empty number, empty password, password outside 6 to 20 characters,
        // then number not 11 characters; only the first failure is shown, so a 10-digit number
        // with an 8-character password reaches the last check.
        if(number.length()==0){
            editNumber.setError("请输入手机号");
        }else if(password.length()==0){
            editPass.setError("请输入登录密码");
        }else if(password.length()<6||password.length()>20){
            editPass.setError("您输入的密码不正确");
        }else{
            if(number.length()!=11){
                editNumber.setError("手机号码位数不正确");
            }else{

                // Posts mobile_phone, password and login_type "1"; only onSuccess handles the
                // reply.
                RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.appserver.example/Service/Users/user_login"));
                params.addBodyParameter("mobile_phone",number);
                params.addBodyParameter("password",password);
                params.addBodyParameter("login_type","1");
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Any exception while parsing, such as a missing data object for
                        // getJSONObject, is printed and the screen stays unchanged.
                        try {
                            HttpResult httpResult = new Gson().fromJson(s, HttpResult.class);
                            if (httpResult.isSuccess()) {
                                JSONObject jsonObject = new JSONObject((Map<String, Object>) httpResult.getData());
                                // optInt yields 0 when code is absent, which falls through to the
                                // "login failed" toast in default.
                                int code = jsonObject.optInt("code");
                                switch (code){
                                    case 21: //手机号没有注册
                                        editNumber.setError("手机号码没有注册");
                                        break;
                                    case 22:
                                        editPass.setError("您输入的密码不正确");
                                        break;
                                    case 12: //手机号格式错误
                                        editNumber.setError("手机号码格式错误");
                                        break;
                                    case 23: //密码正确
                                        /**
                                         * 登录成功,保存账号登录成功的数据到sharedPreferences
                                         */

                                        JSONObject jsonObject1 = new JSONObject(s);
                                        // Case 23 reparses the raw response string and requires a
                                        // "data" object via getJSONObject, which throws into the
                                        // catch below if it is absent.
                                        JSONObject obj = jsonObject1.getJSONObject("data");
                                        String user_name = obj.optString("user_name");
                                        String user_id = obj.optString("user_id");
                                        String nickname = obj.optString("nickname");
                                        String headimg = obj.optString("headimg");
                                        // user_token is a nested object holding the token string
                                        // and two long time values saved below.
                                        JSONObject obj2 = obj.optJSONObject("user_token");
                                        String user_token = obj2.optString("user_token");
                                        long last_time = obj2.optLong("last_time");
                                        long expire_time = obj2.optLong("expire_time");

                                        // The trimmed number and password as typed are saved
                                        // together with the fields returned by the server.
                                        MyPreferenceManager.setPhoneNumber(mActivity,number);
                                        MyPreferenceManager.setPassword(mActivity,password);
                                        MyPreferenceManager.setUserName(mActivity,user_name);
                                        MyPreferenceManager.setNickName(mActivity,nickname);
                                        MyPreferenceManager.setHeadimg(mActivity,headimg);
                                        MyPreferenceManager.setUserId(mActivity,user_id);
                                        MyPreferenceManager.setUserToken(mActivity,user_token);
                                        MyPreferenceManager.setLastTime(mActivity,last_time);
                                        MyPreferenceManager.setExpireTime(mActivity,expire_time);

                                        // Analytics sign-in uses only the user id, with no
                                        // provider tag, unlike the WeChat path.
                                        MobclickAgent.onProfileSignIn(user_id); // 统计登录账号

                                        Intent itLogin = new Intent(mActivity, MainActivity.class);
                                        startActivity(itLogin);
                                        LoginActivity.this.finish();
                                        // Finishes this screen and the login-or-register screen,
                                        // so going back from MainActivity returns to neither.
                                        LoginOrRegistActivity.mActivity.finish();

                                        break;
                                    default:
                                        ToastUtil.showShort(mActivity,"登录失败");
                                        break;
                                }

                            }
                        }catch (Exception e1){
                            e1.printStackTrace();
                        }
                    }

                    // A network failure or cancellation shows no message and leaves the entered
                    // values in place.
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



}
