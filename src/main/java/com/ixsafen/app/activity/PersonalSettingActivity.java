/*
 * Lets the user change their nickname. The field is filled in from preferences; a save tap checks
 * the trimmed text and posts it to the server. The reply code then decides the outcome: store the
 * name locally, refresh the side menu and close; or log in again and resend; or ask the user to
 * log in. The progress dialog opens on the save tap and is dismissed in every request callback.
 */
package com.ixsafen.app.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ProgressDialog;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 个人设置：设置昵称
 */
public class PersonalSettingActivity extends BaseActivity implements View.OnClickListener {

    private PersonalSettingActivity mActivity;
    private TextView tvBack;
    private TextView tvTitle;
    private EditText editNickName;//昵称
    private TextView tvSave;//保存

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_setting);
        MyApplication.getInstance().addActivity(this);
        mActivity = this;
        initView();
    }

    private void initView() {
        tvBack = (TextView) findViewById(R.id.text_personal_setting_back);
        tvBack.setText(getResources().getString(R.string.arrow_back));
        tvBack.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.text_personal_setting_title);
        tvTitle.setText("个人设置");
        editNickName = (EditText) findViewById(R.id.edit_personal_setting_nick_name);
        String nickName = MyPreferenceManager.getNickName(mActivity);
        if (nickName != null) {
            editNickName.setText(nickName);
            // Puts the cursor after the existing text so typing appends to it.
            editNickName.setSelection(nickName.length());
        }
        tvSave = (TextView) findViewById(R.id.text_personal_setting_save);
        tvSave.setOnClickListener(this);
        Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
        tvBack.setTypeface(iconfont);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_personal_setting_back://返回
                finish();
                break;
            case R.id.text_personal_setting_save://保存昵称
                // HideSoft comes from BaseActivity and runs on every save tap, valid input or not.
                HideSoft(v);
                String nickName = editNickName.getText().toString().trim();
                // Trimming first means a name of only spaces counts as empty, and no request is
                // sent.
                if ("".equals(nickName)) {
                    ToastUtil.showShort(mActivity, "请输入昵称");
                } else {
                    ProgressDialog.show(mActivity);
                    submitNickName(nickName);
                }
                break;
        }
    }

    /**
     * 修改昵称，type 1 为昵称（7 为邀请码，见ShowInvitePopupwindow）
     */
    private void submitNickName(final String nickName) {
        // Each call builds a new request, so the retry after re-login sends the same nickname
        // again.
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(mActivity, "https://sv2.shopapi.example/Service/UsersPrivate/updateInfo"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(mActivity));
        params.addBodyParameter("info", nickName);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                ProgressDialog.dismiss();
                HttpResult result = new Gson().fromJson(s, HttpResult.class);
                // A reply that is not a success shows no toast; the dialog is already dismissed,
                // so the screen just stays open.
                if (result.isSuccess()) {
                    // The data object is read as a JSON map; optInt gives 0 when code is missing,
                    // which falls to the default toast.
                    int code = new JSONObject((Map) result.getData()).optInt("code");
                    switch (code) {
                        case 607://提交成功
                            MyPreferenceManager.setNickName(mActivity, nickName);
                            //刷新侧拉菜单的昵称
                            if (MainActivity_clear.handler != null) {
                                // The handler is static and may be null when the main screen is
                                // not alive; the nickname is saved either way, just without the
                                // refresh.
                                MainActivity_clear.handler.sendEmptyMessage(MainActivity_clear.REFRESH);
                            }
                            ToastUtil.showShort(mActivity, "保存成功");
                            finish();
                            break;
                        case -203://重新登录
                            // Login runs before the retry; if it fails nothing else is shown, and
                            // the retry does not show the progress dialog again.
                            if (HttpLogin.login(mActivity)) {
                                submitNickName(nickName);
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(mActivity);
                            break;
                        default:
                            ToastUtil.showShort(mActivity, "提交数据失败，稍后再试");
                            break;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ProgressDialog.dismiss();
                ToastUtil.showError(mActivity);
            }

            @Override
            public void onCancelled(CancelledException e) {
                ProgressDialog.dismiss();
            }

            @Override
            public void onFinished() {
                // onFinished runs after success, error or cancel, so the dialog is closed on every
                // path, even if an earlier callback already closed it.
                ProgressDialog.dismiss();
            }
        });
    }
}
