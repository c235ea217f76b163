/*
 * Builds the dialog's whole layout once, in onCreate, from the title, texts, check box and buttons
 * held at that moment, so addAcceptButton and addCancelButton must run before the dialog is first
 * shown. The scrolling body has height 0 and weight 1, so it takes whatever space the title, check
 * box and button row leave. Cancel is placed before accept in the end-aligned button row.
 */
package com.gc.materialdesign.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.gc.materialdesign.views.CheckBox;

/**
 * Stand-in for the MaterialDesign (com.gc.materialdesign fork, not served by any registry) dialog:
 * an optional title, then a scrolling body with the plain message and the HTML text (each
 * optional), an optional "ignore this version" check box, and the flat cancel and accept buttons
 * added by addCancelButton / addAcceptButton. Each button dismisses the dialog until the app sets
 * its own click listener.
 */
public class Dialog extends android.app.Dialog {

    private final String title;
    private final String message;
    private final String html;
    private CheckBox checkBox;
    private ButtonFlat buttonAccept;
    private ButtonFlat buttonCancel;

    private final View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    public Dialog(Context context, String title, String message, String html, boolean showCheckBox) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.title = title;
        this.message = message;
        this.html = html;
        if (showCheckBox) {
            checkBox = new CheckBox(context);
            checkBox.setText("忽略此版本");
        }
    }

    /**
     * 确认按钮
     */
    public void addAcceptButton(String text) {
        buttonAccept = newButton(text);
    }

    /**
     * 取消按钮，text为null时没有取消按钮
     */
    public void addCancelButton(String text) {
        buttonCancel = text == null ? null : newButton(text);
    }

    public ButtonFlat getButtonAccept() {
        return buttonAccept;
    }

    public ButtonFlat getButtonCancel() {
        return buttonCancel;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(24), dp(24), dp(24), dp(8));

        if (title != null) {
            TextView titleView = new TextView(context);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTextColor(0xDE000000);
            titleView.setText(title);
            titleView.setPadding(0, 0, 0, dp(16));
            root.addView(titleView);
        }

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        if (message != null) {
            body.addView(newText(message));
        }
        if (html != null) {
            body.addView(newText(Html.fromHtml(html)));
        }
        ScrollView scroll = new ScrollView(context);
        scroll.addView(body);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        if (checkBox != null) {
            root.addView(checkBox);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(16), 0, 0);
        if (buttonCancel != null) {
            buttons.addView(buttonCancel);
        }
        if (buttonAccept != null) {
            buttons.addView(buttonAccept);
        }
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private ButtonFlat newButton(String text) {
        ButtonFlat button = new ButtonFlat(getContext());
        button.setText(text);
        button.setPadding(dp(16), 0, dp(16), 0);
        button.setOnClickListener(dismissListener);
        return button;
    }

    private TextView newText(CharSequence text) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setTextColor(0x8A000000);
        textView.setText(text);
        return textView;
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }
}
