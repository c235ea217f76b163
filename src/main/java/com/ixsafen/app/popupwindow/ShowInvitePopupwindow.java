/*
 * Shows a full-screen invitation-code form and, once the input passes local checks, posts it to
 * the user info update endpoint as type 7. On success it stores the visit count, closes the form,
 * and either opens the teaching popup for a first-time user or signals the main screen's handler.
 * A -203 reply triggers a re-login and a retry of the same submission.
 */
package com.ixsafen.app.popupwindow;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.dialog.ShowDialogToLogin;
import com.ixsafen.app.fragment.MainActivity;
import com.ixsafen.app.http.HttpLogin;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.utils.ToastUtil;

import java.util.Map;

import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShowInvitePopupwindow {

    /**
     * The context and anchor view are captured by the listeners and passed on to submitInvite,
     * which reuses them to show the next popup.
     */
    public static void show(final Context context, final View view) {
        final PopupWindow popupWindow;
        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_invite, null);
        popupWindow = new PopupWindow(contentView,
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        final EditText editText = (EditText) contentView.findViewById(R.id.edit_pop_invite_input);
        final TextView tvError = (TextView) contentView.findViewById(R.id.text_pop_invite_error);
        ButtonFlat btnOk = (ButtonFlat) contentView.findViewById(R.id.btn_pop_invite_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input, then exactly six characters, then a numeric
                // floor. For example, "400849" is rejected by the floor, while "400850" is
                // submitted.
                String invite = editText.getText().toString().trim();

             if("".equals(invite)){
                 tvError.setText("请输入邀请码");
             }else {
                 int inviteNumber = Integer.parseInt(invite);
                     if(invite.length()!=6){
                         tvError.setText("邀请码位数不正确");
                     }else{
                         if(inviteNumber<400850){
                             tvError.setText("您输入的邀请码不正确");
                         }else{
                             submitInvite(context,invite,popupWindow,view);
                         }
                     }
             }
            }
        });
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit clears the previous error, so a stale message does not stay up while
                // the user retypes.
                tvError.setText("");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Focus is needed so the EditText inside the window can receive keyboard input.
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(view,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Sends the code with the stored user id and region. The window and anchor view are passed
     * through so the reply handler can close this form and anchor the next popup.
     */
    private static void submitInvite(final Context context, final String info, final PopupWindow pop, final View view){
        RequestParams params = new RequestParams(ApiUtils.getUserTokenUrl(context,"https://sv2.shopapi.example/Service/UsersPrivate/updateInfo"));
        params.addBodyParameter("user_id", MyPreferenceManager.getUserId(context));
        params.addBodyParameter("info", info);
        params.addBodyParameter("type", "7");

        params.addBodyParameter("region_id", MyApplication.regionId);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                HttpResult result = new Gson().fromJson(s.toString(), HttpResult.class);
                if (result.isSuccess()) {
                    // Gson turns the envelope's data into a Map, which is wrapped back into a
                    // JSONObject to read the business code.
                    JSONObject jsonObject = new JSONObject((Map) result.getData());
                    int code = jsonObject.optInt("code");
                    switch (code) {
                        case 607:
                            ToastUtil.showShort(context, "提交成功");
                            // Stores -1 as the visit count once the code has been accepted.
                            MyPreferenceManager.setVisitCount(context, -1);
                            pop.dismiss();
                            if(MyPreferenceManager.getIsFirst(context)){
                                ShowTeachPopupwindow.show(context,view);
                            }else{
                                MainActivity.handler.sendEmptyMessage(1);
                            }
                            break;
                        case 612://The invitation code is not correct!
                            ToastUtil.showShort(context, "邀请码输入错误，请重写填写");
                            break;
                        case -203://重新登录
                            // Retries only when login reports success, sending the same code,
                            // window and anchor again without user input.
                            if (HttpLogin.login(context)) {
                                submitInvite(context,info,pop,view);
                            }
                            break;
                        case -202:
                            ShowDialogToLogin.show(context);
                            break;

                        // Code -201 produces no message and no action.
                        case -201:
                            break;

                        // Any other code shows a generic failure toast and leaves the form open so
                        // the user can try again.
                        default:
                            ToastUtil.showShort(context, "提交数据失败，稍后再试");
                            break;
                    }
                }
            }
            // Network errors are not shown to the user; the form simply stays open.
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
