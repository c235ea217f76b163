/*
 * Second step of the same flows: on creation it requests an SMS code for the passed number, stores
 * the code the server returns, and starts a countdown that keeps the resend button disabled. A
 * TextWatcher enables the next button only while the input is non-empty, and the entered value is
 * compared with the stored code before moving on. The destination screen and theme both come from
 * RegisterActivity1.FROM, so that static must already be set. Back navigation finishes
 * RegisterActivity1 and starts a fresh one with the number prefilled.
 */
package com.ixsafen.app.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonRectangle;
import com.google.gson.Gson;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.utils.CallPhone;
import com.ixsafen.app.utils.ToastUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Screen two of three; the countdown runs on a Handler tied to the main thread, so every button
 * update happens there.
 */
public class RegisterActivity2 extends BaseActivity implements View.OnClickListener {

    private TextView tvBack,tvService,tvIconMessage,tvTitle,tvLabel;
    private ImageView imageBack;
    private LinearLayout layoutBg;
    private MaterialEditText editInput;
    private ButtonRectangle btnSendCode,btnNext;

    /**
     * Seconds left on the resend countdown; startTimer and the runnable decrement it, and the
     * resend listener sets it back to 60.
     */
    private int time = 60;
    private Handler timerHandler;
    /**
     * Published in onCreate so RegisterActivity1 can tell the code screen is open and finish it;
     * RegisterActivity1's back handling resets it to null.
     */
    public static RegisterActivity2 mActivity;
    private String number;
    /**
     * Code the server returned for the last send; it stays 0 until a successful response arrives,
     * and each resend overwrites it.
     */
    private int checkCode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = this;
        setContentView(R.layout.activity_register2);
        MyApplication.getInstance().addActivity(this);

        // Kept for the send request, the label text and the intents to the next or previous
        // screen.
        number = getIntent().getStringExtra("number");

        // The send request and the countdown start together, so the resend button is locked as
        // soon as the code is requested.
        getCheckCode();
        startTimer();

        initView();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_title_back);
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_title);
        tvLabel = (TextView) findViewById(R.id.text_register_label_code);
        btnNext = (ButtonRectangle) findViewById(R.id.btn_register_next2);
        btnNext.setOnClickListener(this);
        //不能点击
        btnNext.setEnabled(false);
        imageBack = (ImageView) findViewById(R.id.image_register2_back);
        layoutBg = (LinearLayout) findViewById(R.id.layout_register2_bg);

        // The label shows the number the code was sent to, appended to a fixed string resource.
        if (RegisterActivity1.FROM == RegisterActivity1.FINDPASS) {
            tvTitle.setText("找回密码(2/3)");
            tvLabel.setText(getString(R.string.label_code_has_send)+number);
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
                imageBack.setBackground(getResources().getDrawable(R.drawable.bg_find_pass2));
            }else {
                imageBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_find_pass2));
            }
            layoutBg.setBackgroundColor(getResources().getColor(R.color.bg_findpass2));
        } else if(RegisterActivity1.FROM == RegisterActivity1.REG){
            tvTitle.setText("注册(2/3)" );
            tvLabel.setText(getString(R.string.label_code_has_send)+number);
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
                imageBack.setBackground(getResources().getDrawable(R.drawable.bg_register2));
            }else {
                imageBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_register2));
            }
            layoutBg.setBackgroundColor(getResources().getColor(R.color.bg_register2));
        } else if(RegisterActivity1.FROM == RegisterActivity1.WECHAT){
            tvTitle.setText("微信登录");
            tvLabel.setText(getString(R.string.label_code_has_send)+number);
            if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN){
                imageBack.setBackground(getResources().getDrawable(R.drawable.bg_register2));
            }else {
                imageBack.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_register2));
            }
            layoutBg.setBackgroundColor(getResources().getColor(R.color.bg_register2));
        }

        tvService = (TextView) findViewById(R.id.text_title_service);
        tvService.setOnClickListener(this);
        tvIconMessage = (TextView) findViewById(R.id.text_register_icon_message);
        btnSendCode = (ButtonRectangle) findViewById(R.id.btn_register2_send_code);
        btnSendCode.setOnClickListener(this);
        editInput = (MaterialEditText) findViewById(R.id.edit_register2_input);


        //设置图标字体
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
        tvService.setTypeface(iconfont);
        tvIconMessage.setTypeface(iconfont);

        /**
         * 监听文本变化，当输入了验证码，可以点击下一步
         */
        editInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // afterTextChanged runs after every edit, so the button state always follows the
                // current text.
                String code = s.toString();
                if (code.length()>0) {
                    btnNext.setEnabled(true);
                    if (RegisterActivity1.FROM == RegisterActivity1.FINDPASS) {
                        btnNext.setBackgroundColor(getResources().getColor(R.color.bg_findpass2));
                    } else if(RegisterActivity1.FROM == RegisterActivity1.REG){
                        btnNext.setBackgroundColor(getResources().getColor(R.color.bg_register2));
                    } else if(RegisterActivity1.FROM == RegisterActivity1.WECHAT){
                        btnNext.setBackgroundColor(getResources().getColor(R.color.bg_register2));
                    }
                } else {
                    // Clearing the field disables next again and turns it gray, whatever the mode.
                    btnNext.setEnabled(false);
                    btnNext.setBackgroundColor(getResources().getColor(R.color.gray));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // While counting, the button is disabled; once reSetTimer runs, its new listener
            // replaces this one, so this case serves only before the first reset.
            case R.id.btn_register2_send_code:
                startTimer();
                break;
            case R.id.btn_register_next2:
                // The trimmed text is checked for emptiness before parsing, since parseInt throws
                // on an empty string.
                if ("".equals(editInput.getText().toString().trim())) {
                    editInput.setError("请输入验证码");
                } else {
                    int input = Integer.parseInt(editInput.getText().toString().trim());
                    // A leading zero is lost in the numeric comparison: "0123" parses to 123 and
                    // matches a stored 123.
                    if(input==checkCode){
                        // The intent is built only for the three known modes; the mode also
                        // decides whether the openid is forwarded.
                        Intent itNext = null;
                        if (RegisterActivity1.FROM==RegisterActivity1.FINDPASS){
                            itNext = new Intent(this,FindPasswordActivity3.class);
                        } else if(RegisterActivity1.FROM==RegisterActivity1.REG){
                            itNext = new Intent(this,RegisterActivity3.class);
                        } else if(RegisterActivity1.FROM == RegisterActivity1.WECHAT){
                            String openid = getIntent().getStringExtra("openid");
                            itNext = new Intent(this,RegisterActivity3.class);
                            itNext.putExtra("openid",openid);
                        }

                        // Every destination receives the verified number.
                        itNext.putExtra("number",number);
                        startActivity(itNext);
                    }else {
                        editInput.setError("验证码输入不正确");
                    }

                }
                break;
            case R.id.text_title_back:
                // The first screen is finished and recreated rather than resumed, so its FROM and
                // prefilled number come from fresh extras.
                if (RegisterActivity1.activity != null) {
                    RegisterActivity1.activity.finish();
                }
                // FROM is not put in this intent, so the new first screen reads the default 0 and
                // opens in register mode.
                Intent it = new Intent(mActivity,RegisterActivity1.class);
                it.putExtra("number",number);
                startActivity(it);
                break;
            case R.id.text_title_service:
                CallPhone.inputPhone(mActivity);
                break;
            default:
                break;
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {
        // Sends the stored number to the send endpoint; the reply should carry the code used for
        // local verification.
        RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://sv1.shopapi.example/Service/Common/sendphone"));
        params.addBodyParameter("mobile_phone",number);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Gson gson = new Gson();
                HttpResult httpResult = gson.fromJson(result, HttpResult.class);
                // Only a successful HttpResult with inner code 0 stores a new code; code 15 only
                // shows a toast, and any other value does nothing.
                if (httpResult.isSuccess()) {
                    JSONObject jsonObject_1 = new JSONObject((Map) httpResult.getData());
                    int code = jsonObject_1.optInt("code");
                    switch (code){
                        case 0:
                            //success
                            JSONObject jsonObject = null;
                            try {
                                // The raw body is parsed again because the code sits in a nested
                                // "senResult" object under "data".
                                jsonObject = new JSONObject(result).getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            JSONObject object = jsonObject.optJSONObject("senResult");
                            // optInt gives 0 when "code" is missing, leaving checkCode at 0.
                            checkCode = object.optInt("code");
                            ToastUtil.showShort(mActivity, "已发送验证码，请注意查收");
                            break;

                        // The server refused because requests came too often; the stored code is
                        // left as it was.
                        case 15:
                            //请求过于频繁
                            ToastUtil.showShort(mActivity, "操作过于频繁，请过1分钟后重新尝试");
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

    /**
     * Each tick shows the remaining seconds on the disabled button and reschedules itself one
     * second later. Starting from 60, startTimer makes it 59, so the ticks show 59 down to 1 and
     * the next one resets the button.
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
                    // The next tick is posted before the decrement, so it sees the lowered value.
                    timerHandler.postDelayed(timerRunnable, 1000);
                    time--;
                } else {
                    // At zero the runnable posts nothing further, ending the countdown.
                    reSetTimer();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    /**
     * Removing pending callbacks first keeps only one countdown running, even when called again
     * during a count.
     */
    public void startTimer() {
        try {
            if (timerHandler == null)
                timerHandler = new Handler();
            // The decrement happens here as well as in each tick, so the first value shown is one
            // below the current time.
            time--;
            timerHandler.removeCallbacks(timerRunnable);
            timerHandler.postDelayed(timerRunnable, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Restores the send button's look and makes it clickable again.
     */
    private void reSetTimer() {
        btnSendCode.setClickable(true);
        btnSendCode.setEnabled(true);
        btnSendCode.getTextView().setTextColor(getResources().getColor(R.color.white));
        btnSendCode.getTextView().setText("重新发送");
        btnSendCode.setBackgroundColor(getResources().getColor(R.color.login_blue));
        // The new listener restarts the count at 60 and requests a fresh code, which replaces the
        // stored checkCode once it arrives.
        btnSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    time = 60;
                    startTimer();
                    getCheckCode();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // Ensures no tick is still pending once the button is re-enabled.
        timerHandler.removeCallbacks(timerRunnable);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back does the same as the title back button: it closes the first screen and opens a new
        // one with the number prefilled, then passes the key on.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (RegisterActivity1.activity != null) {
                RegisterActivity1.activity.finish();
            }
            Intent it = new Intent(mActivity,RegisterActivity1.class);
            it.putExtra("number",number);
            startActivity(it);
        }
        return super.onKeyDown(keyCode, event);
    }

}
