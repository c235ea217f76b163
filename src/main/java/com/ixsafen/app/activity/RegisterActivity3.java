/*
 * Final registration step: collects a password and an invite code, filters the password to an
 * allowed character set as it is typed, validates both, and posts them with the phone number from
 * the previous screen to the registration service. The static RegisterActivity1.FROM decides
 * whether this is a phone or a WeChat registration. It sets the title, the reg_type value, and
 * whether the openid extra is sent and stored. On a success code the returned user data and token
 * are saved through MyPreferenceManager and MainActivity is started. The earlier login and
 * registration screens are then finished through their static activity references.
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

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 确认密码和邀请码
 */
public class RegisterActivity3 extends BaseActivity implements View.OnClickListener
{
    /**
     * Kept so the anonymous watcher and the network callback can pass this activity as a Context
     * without qualifying the outer class.
     */
    private Activity mActivity;
    private TextView tvBack;
    private TextView tvService;
    private TextView tvTitle;
    private TextView tvAddPerson;
    private TextView tvIconLock;
    private MaterialEditText editInputPass;//设置密码
    private MaterialEditText editInputInvite;//输入邀请码
    private ButtonRectangle btnFinish;//完成

    /**
     * Shared state. The text watcher stores the last filtered value here. register() then
     * overwrites it with the trimmed input, sends it, and saves it to preferences on success.
     */
    private String password;
    /**
     * Phone number taken from the "number" intent extra; it is sent as mobile_phone and saved
     * after a successful registration.
     */
    private String number;
    /**
     * Whitelist used by the watcher: any typed character for which indexOf returns -1 is dropped.
     * Spaces and characters such as '&' or '_' are not in this set.
     */
    private String digits = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-:;()!@#$%./?'";//密码允许的字符

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;//获取当前Activity
        setContentView(R.layout.activity_register3);
        MyApplication.getInstance().addActivity(this);
        // Read once here, before initView, so it is ready for register().
        number = getIntent().getStringExtra("number");
        initView();
    }

    private void initView()
    {
        tvBack = (TextView) findViewById(R.id.text_title_back);
        tvBack.setOnClickListener(this);
        tvService = (TextView) findViewById(R.id.text_title_service);
        tvService.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title);
        btnFinish = (ButtonRectangle) findViewById(R.id.btn_register_finish);
        btnFinish.setOnClickListener(this);
        tvAddPerson = (TextView) findViewById(R.id.text_regiser_icon_add_person);//邀请码
        tvIconLock = (TextView) findViewById(R.id.text_register_icon_lock);//输入密码
        editInputInvite = (MaterialEditText) findViewById(R.id.edit_register3_input_invite);
        editInputPass = (MaterialEditText) findViewById(R.id.edit_register3_input_pass);
        //================================================
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
        tvAddPerson.setTypeface(iconfont);
        tvIconLock.setTypeface(iconfont);//输入密码前标志
        //================================================
        if (RegisterActivity1.FROM == RegisterActivity1.REG) {
            tvTitle.setText("注册(3/3)");//0是手机，2是微信
        } else {
            tvTitle.setText("微信登录");
            btnFinish.getTextView().setText("完成");
        }
        //================================================
        editInputPass.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            // Filters the field in place. The setText call below fires this method again, but by
            // then the text equals password, so the check that follows ends the recursion.
            // Example: typing "ab c" keeps "abc" because the space is not in digits, and the
            // cursor ends at position 3.
            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (!text.equals(password)) {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < text.length(); i++) {
                        if ((digits.indexOf(text.charAt(i))) >= 0) {
                            sb.append(text.charAt(i));
                        }
                    }
                    password = sb.toString();
                    editInputPass.setText(password);
                    editInputPass.invalidate();
                    // Moves the cursor to the end of the rebuilt text so the next typed character
                    // is appended.
                    editInputPass.setSelection(password.length());
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on view id to the three click targets registered in initView; any other id is
        // ignored.
        switch (v.getId()){
            case R.id.btn_register_finish://完成按钮
                register();//开始注册
                break;
            case R.id.text_title_back://返回
                finish();
                break;
            case R.id.text_title_service://电话
                CallPhone.inputPhone(mActivity);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure, each shown as an error on its own field:
     * empty password, empty invite code, then a trimmed length under 6 or over 20. Example:
     * "abc12" passes both empty checks but fails the length check with 5 characters. The request
     * is built only when every check passes.
     */
    private void register()
    {
        password = editInputPass.getText().toString().trim();//获取输入的密码
        String invite = editInputInvite.getText().toString().trim();//获取输入的邀请码
        // Read from the intent on each call; it is only sent and stored on the WeChat path.
        final String openid = getIntent().getStringExtra("openid");//微信唯一标识ID
        if( password.length() == 0 ){
            editInputPass.setError("请输入密码");
        }else if( invite.length() == 0 ){
            editInputInvite.setError("如没有邀请码，请输入 400850");
        }else if( password.length() < 6 ){
            editInputPass.setError("您输入的密码过短");
        }else if (password.length() > 20){
            editInputPass.setError("您输入的密码过长");
        }else {
            String url = ApiUtils.getApiUtils("https://sv1.api.example/Service/Users/user_Reg");//地址
            RequestParams params = new RequestParams(url);
            params.addBodyParameter("mobile_phone",number);//手机号
            params.addBodyParameter("password",password);//密码
            params.addBodyParameter("parent_id",invite);//邀请码
            params.addBodyParameter("froms", "Android");//来源
            // reg_type is 1 when FROM equals REG. Any other value sends 2 together with the openid
            // as wxid.
            if (RegisterActivity1.FROM == RegisterActivity1.REG){
                params.addBodyParameter("reg_type", "1");//注册类型(1=手机注册，2=微信)
            }else {
                params.addBodyParameter("reg_type", "2");//注册类型(1=手机注册，2=微信)
                params.addBodyParameter("wxid", openid);//微信ID
            }
            // Only onSuccess acts; the other three callbacks are empty, so a failed or cancelled
            // request leaves the form unchanged.
            x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>()
            {
                @Override
                public void onSuccess(String result) {
                    Gson gson = new Gson();
                    // The response envelope is parsed with Gson, and its data, read as a Map, is
                    // rewrapped as a JSONObject to read the numeric code. Codes outside 11 to 15,
                    // or a missing code read as 0, fall through with no feedback.
                    HttpResult httpResult = gson.fromJson(result,HttpResult.class);
                    if (httpResult.isSuccess()){
                        JSONObject jsonObject = new JSONObject((Map) httpResult.getData());
                        int code = jsonObject.optInt("code");
                        switch (code){
                            case 11://系统暂未开放注册，请稍等
                                ToastUtil.showShort(mActivity, "系统关闭注册");
                                break;
                            case 12://邀请码错误
                                editInputInvite.setError("邀请码错误");
                                break;
                            case 13://手机号码已存在
                                ToastUtil.showShort(mActivity, "手机号码已被注册");
                                break;
                            case 14://注册失败
                                ToastUtil.showShort(mActivity, "注册失败");
                                break;
                            case 15://注册成功
                                // The nested user record is read again from the raw response text
                                // at data.data, not from the Map parsed above.
                                JSONObject obj = null;
                                try{obj = new JSONObject(result);} catch (JSONException e) {e.printStackTrace();}
                                //============= 注册成功后的用户信息 =============
                                JSONObject data1 = obj.optJSONObject("data");
                                JSONObject data2 = data1.optJSONObject("data");
                                String user_id = data2.optString("user_id");//用户ID
                                String user_name = data2.optString("user_name");//用户登录账户
                                int user_rank = data2.optInt("user_rank");//认证等级
                                String real_name = data2.optString("real_name");//真实姓名
                                String headimg = data2.optString("headimg");//头像
                                String nick_name = data2.optString("nickname");//昵称

                                // Token, last_time and expire_time come from a user_token object
                                // inside that record. optLong yields 0 for a missing number.
                                JSONObject user_token = data2.optJSONObject("user_token");
                                String token = user_token.optString("user_token");
                                long last_time = user_token.optLong("last_time");
                                long expire_time = user_token.optLong("expire_time");
                                // All credentials and profile fields are saved before MainActivity
                                // is started. The password saved here is the trimmed one sent in
                                // the request.
                                MyPreferenceManager.setPhoneNumber(mActivity, number);
                                MyPreferenceManager.setPassword(mActivity, password);
                                MyPreferenceManager.setUserName(mActivity, user_name);
                                MyPreferenceManager.setUserId(mActivity,user_id);
                                MyPreferenceManager.setUserToken(mActivity, token);//用户token
                                MyPreferenceManager.setLastTime(mActivity, last_time);
                                MyPreferenceManager.setExpireTime(mActivity, expire_time);
                                MyPreferenceManager.setUserRank(mActivity,user_rank);//身份认证
                                MyPreferenceManager.setRealName(mActivity,real_name);//真实姓名
                                MyPreferenceManager.setHeadimg(mActivity,headimg);//头像
                                MyPreferenceManager.setNickName(mActivity,nick_name);//昵称
                                // The openid is saved only when FROM equals WECHAT.
                                if (RegisterActivity1.FROM == RegisterActivity1.WECHAT){
                                    MyPreferenceManager.setOpenId(mActivity, openid);
                                }
                                // Associates later Umeng analytics events with the new user id.
                                MobclickAgent.onProfileSignIn(user_id);
                                Intent it = new Intent(mActivity, MainActivity.class);
                                startActivity(it);
                                // Closes the entry, login and registration screens through their
                                // static references and then this one, so back from MainActivity
                                // does not return to the registration flow. LoginActivity is
                                // finished only when its reference is set.
                                LoginOrRegistActivity.mActivity.finish();
                                if ( LoginActivity.mActivity != null){
                                    LoginActivity.mActivity.finish();
                                }
                                RegisterActivity1.activity.finish();
                                RegisterActivity2.mActivity.finish();
                                finish();
                                break;
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {}

                @Override
                public void onCancelled(org.xutils.common.Callback.CancelledException cex) {}

                @Override
                public void onFinished() {}
            });
        }
    }
}
