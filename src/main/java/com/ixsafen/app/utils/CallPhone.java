/*
 * Asks for confirmation in a dialog and, only when the user presses the call button, starts a call
 * to the service number taken from the string resources.
 */
package com.ixsafen.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ixsafen.app.R;
import com.ixsafen.app.dialog.AbstractBaseAlert;
import com.ixsafen.app.dialog.DialogNoTitle;

/**
 * 拨打客服电话
 */
public class CallPhone {

    /**
     * 弹出呼叫电话提示框，确定后拨打客服电话
     */
    public static void inputPhone(final Activity activity) {
        final String phone = activity.getResources().getString(R.string.service_phone);
        new DialogNoTitle(activity, "是否拨打客服电话：" + phone + "？", "取消", "呼叫",
                new AbstractBaseAlert.OnPressOKButtonListener() {
                    @Override
                    public void onOKButtonPressed() {
                        // ACTION_CALL dials at once without showing the dialer, which needs the
                        // CALL_PHONE permission; pressing cancel starts nothing.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        activity.startActivity(intent);
                    }
                }).show();
    }
}
