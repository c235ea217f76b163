/*
 * Keeps at most one loading dialog in a static field. show dismisses any current dialog before
 * building a new one, and dismiss always clears the field.
 */
package com.ixsafen.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixsafen.app.R;

/**
 * 加载对话框，同一时间只显示一个
 */
public class ProgressDialog {

    public static Dialog loadingDialog;

    public ProgressDialog() {
    }

    /**
     * 显示加载对话框
     */
    public static void show(Context context) {
        dismiss();
        // A finishing activity gets no new dialog, but the previous dialog has still been
        // dismissed by this point.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        loadingDialog = new Dialog(context, R.style.blank_dialog);
        loadingDialog.setContentView(view);
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();
    }

    /**
     * 隐藏加载对话框，已隐藏时不做处理
     */
    public static void dismiss() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the static field does not hold a stale
        // dialog and its context.
        loadingDialog = null;
    }
}
