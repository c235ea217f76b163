/*
 * First step of the register, password-recovery and WeChat-login flows: it collects a phone
 * number, checks its length and pattern locally, then asks the server whether the number is
 * registered and either shows a field error or opens the next screen. onCreate copies the "from"
 * extra into the static FROM, which initView uses to pick title, label and colors and which
 * RegisterActivity2 reads too, so this screen must be created before that one. The static activity
 * field lets RegisterActivity2 finish this screen, and back navigation here finishes any open
 * RegisterActivity2 through its static mActivity.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen one of three; all server calls are asynchronous xUtils posts whose results are handled
 * only on success, with errors and cancellations ignored.
 */
public class RegisterActivity1 extends BaseActivity implements View.OnClickListener{

    private TextView tvBack,tvLabel,tvService,tvIconPhone,tvTitle;
    private ImageView imageBack;
    private LinearLayout layoutBg;
    private MaterialEditText editNumber;
    private ButtonRectangle btnNext;
    //from 0 注册 1 找回密码 2 微信登录
    /**
     * 0:register,1:find password
     */
    public static int FROM = 0;
    /**
     * Mode values compared against FROM here and in RegisterActivity2; a missing "from" extra
     * falls back to 0, so the default mode is REG.
     */
    public static final int REG = 0;
    public static final int FINDPASS = 1;
    public static final int WECHAT = 2;
    /**
     * Set in onCreate so RegisterActivity2 can finish this screen and so the network callbacks can
     * build intents; it keeps pointing at the last created instance.
     */
    public static RegisterActivity1 activity;
    /**
     * Prefilled number passed back in by RegisterActivity2 when the user returns; stays empty when
     * no "number" extra is given, and then the field is left blank.
     */
    private String phone = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register1);
        activity = this;
        MyApplication.getInstance().addActivity(this);
        FROM = getIntent().getIntExtra("from",0);
        if (getIntent().hasExtra("number")){
            phone = getIntent().getStringExtra("number");
        }
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_title_back);
        tvBack.setOnClickListener(this);
        tvService = (TextView) findViewById(R.id.text_title_service);
        tvService.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title);
        tvLabel = (TextView) findViewById(R.id.text_register_label_number);
        tvLabel.setOnClickListener(this);
        btnNext = (ButtonRectangle) findViewById(R.id.btn_register_next1);
        btnNext.setOnClickListener(this);
        imageBack = (ImageView) findViewById(R.id.image_register1_back);
        layoutBg = (LinearLayout) findViewById(R.id.layout_register1_bg);

        // Each mode sets its own title, label text, header image and colors; any FROM value other
        // than the three constants leaves the layout defaults.
        if (FROM == FINDPASS) {
            tvTitle.setText("找回密码(1/3)");
            tvLabel.setText(getString(R.string.label_input_number));
            // setBackground exists only from API 16, so older devices use the deprecated
            // setBackgroundDrawable with the same drawable.
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
                imageBack.setBackground(getResources().getDrawable(R.drawable.bg_find_pass1));
            }else {
                imageBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_find_pass1));
            }
            layoutBg.setBackgroundColor(getResources().getColor(R.color.bg_findpass1));
            btnNext.setBackgroundColor(getResources().getColor(R.color.bg_findpass1));
        } else if(FROM == REG){
            tvTitle.setText("注册(1/3)" );
            tvLabel.setText(getString(R.string.label_agree_deal));
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
                imageBack.setBackground(getResources().getDrawable(R.drawable.bg_register1));
            }else {
                imageBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_register1));
            }
            layoutBg.setBackgroundColor(getResources().getColor(R.color.bg_register1));
            btnNext.setBackgroundColor(getResources().getColor(R.color.bg_register1));
        }else if (FROM == WECHAT){
            tvTitle.setText("微信登录");
            tvLabel.setText(getString(R.string.label_agree_deal));
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
                imageBack.setBackground(getResources().getDrawable(R.drawable.bg_register1));
            }else {
                imageBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_register1));
            }
            layoutBg.setBackgroundColor(getResources().getColor(R.color.bg_register1));
            btnNext.setBackgroundColor(getResources().getColor(R.color.bg_register1));
        }

        tvIconPhone = (TextView) findViewById(R.id.text_register_icon_phone);
        editNumber = (MaterialEditText) findViewById(R.id.edit_register1_number);
        //填入传入的手机号码
        if (!"".equals(phone)){
            // Cursor is moved to the end so typing continues after the prefilled digits.
            editNumber.setText(phone);
            editNumber.setSelection(phone.length());
        }
        //设置图标字体
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
        tvIconPhone.setTypeface(iconfont);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.text_register_label_number:
                // The label reads as an agreement link only in register mode, so the terms are
                // fetched only then.
                if (FROM==REG) {
                    getServiceTerms();
                }
                break;
            case R.id.btn_register_next1:
                //验证码页面已打开时直接关闭当前页面
                if (RegisterActivity2.mActivity!=null) {
                    // When a code screen already exists, the next button just closes this one,
                    // revealing that screen instead of starting a second code request.
                    finish();
                } else {
                    checkPhoneNumber();
                }
                break;
            case R.id.text_title_back:
                // Finishing both screens returns to whatever was below the flow; clearing
                // mActivity lets a later visit reach checkPhoneNumber again.
                finish();
                if (RegisterActivity2.mActivity!=null) {
                    RegisterActivity2.mActivity.finish();
                    RegisterActivity2.mActivity = null;
                }
                break;
            case R.id.text_title_service:
                // No break follows, so control falls into default, which does nothing.
                CallPhone.inputPhone(activity);
            default:
                break;

        }
    }

    /**
     * 检查手机号码是否存在
     */
    private void checkPhoneNumber() {
        // Trimmed so surrounding spaces don't break the 11-digit length check.
        final String number = editNumber.getText().toString().trim();
        if (number.length()==0) {
            editNumber.setError("请输入手机号");
        } else if(number.length()!=11){
            editNumber.setError("手机号码位数不正确");
        }else {
            // Example: "13812345678" passes, since the optional prefix is empty, "138" matches
            // 13[0-9] and "12345678" fills the eight trailing digits.
            String telRegex = "^(0|86|17951)?(13[0-9]|15[012356789]|17[1678]|18[0-9]|14[57])[0-9]{8}$";
            if(!number.matches(telRegex)){
                editNumber.setError("手机号码不正确");
            }else {
                RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.shopapi.example/Service/Common/check_user_mobilephone"));
                params.addBodyParameter("mobile_phone",number);
                x.http().post(params, new Callback.CommonCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        Gson gson = new Gson();
                        HttpResult httpResult = gson.fromJson(result, HttpResult.class);
                        // Server status comes from the outer HttpResult; the inner data map
                        // carries its own "code" that chooses the branch.
                        if (httpResult.isSuccess()) {
                            JSONObject jsonObject_1 = new JSONObject((Map) httpResult.getData());
                            // optInt yields 0 when "code" is absent, which matches neither case,
                            // so nothing happens.
                            int code = jsonObject_1.optInt("code");
                            // Codes other than 19 and 13 are ignored with no message to the user.
                            switch (code){
                                case 19:
                                    // number is not exists.
                                    if (FROM==FINDPASS) {
                                        // Password recovery needs an existing account, so an
                                        // unknown number is rejected in place.
                                        editNumber.setError("该手机号码未注册");
                                    } else if(FROM==WECHAT){
                                        // The openid from the incoming intent is forwarded so
                                        // later screens can link the WeChat account.
                                        String openid = getIntent().getStringExtra("openid");
                                        Intent itNext = new Intent(activity,RegisterActivity2.class);
                                        itNext.putExtra("number",number);
                                        itNext.putExtra("openid",openid);
                                        startActivity(itNext);
                                    } else if(FROM==REG){
                                        Intent itNext = new Intent(activity,RegisterActivity2.class);
                                        itNext.putExtra("number",number);
                                        startActivity(itNext);
                                    }
                                    break;

                                case 13:
                                    // number has registered,so if this page from 'register' so go back login pge.
                                    if(FROM==FINDPASS) {
                                        // For recovery a known number proceeds to the code screen,
                                        // which reads FROM to go on to FindPasswordActivity3.
                                        Intent itNext = new Intent(activity,RegisterActivity2.class);
                                        itNext.putExtra("number",number);
                                        startActivity(itNext);
                                    } else if(FROM==WECHAT) {
                                        String openid = getIntent().getStringExtra("openid");
                                        // In WeChat mode a known number skips the code screen and
                                        // goes straight to FindPasswordActivity3 with the number
                                        // and openid.
                                        Intent itNext = new Intent(activity,FindPasswordActivity3.class);
                                        itNext.putExtra("number",number);
                                        itNext.putExtra("openid",openid);
                                        startActivity(itNext);
                                    } else if(FROM==REG) {
                                        editNumber.setError("该手机号码已注册，请后退选择登录");
                                    }
                                    break;
                            }

                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }
                });
            }
        }
    }

    /**
     * Shows the raw response body as the dialog message under a fixed agreement title, with a
     * single confirm button that closes it.
     */
    private void showDialog(String message){
        Dialog dialog = new Dialog(activity,"示例商城用户协议",null,message,false);
        dialog.addAcceptButton("确认");
        dialog.show();
    }

    /**
     * 获取服务条款
     */
    private void getServiceTerms(){
        // The terms request carries no parameters; the response text is shown unparsed.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.shopapi.example/Service/Vertify/serviceTerms"));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                showDialog(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back behaves like the title back button, closing this screen and any open code screen;
        // the event is still passed to the superclass afterward.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            if (RegisterActivity2.mActivity!=null) {
                RegisterActivity2.mActivity.finish();
                RegisterActivity2.mActivity = null;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
