package com.gc.materialdesign.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Stand-in for the base of the MaterialDesign (com.gc.materialdesign fork, not served by any
 * registry) buttons: a clickable layout holding one centred TextView, which is always there and
 * takes android:text, android:textColor and android:textSize from the XML.
 */
abstract class Button extends RelativeLayout {

    /** 按资源id升序：textSize, textColor, text */
    private static final int[] TEXT_ATTRS = {
            android.R.attr.textSize, android.R.attr.textColor, android.R.attr.text};

    private final TextView textView;

    Button(Context context, AttributeSet attrs, int defaultTextColor) {
        // No ripple is drawn on touch in this stub, unlike the MaterialDesign buttons, which
        // animate one from the touch point.
        super(context, attrs);
        setClickable(true);
        setMinimumHeight(dp(36));
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        TypedArray a = context.obtainStyledAttributes(attrs, TEXT_ATTRS);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, a.getDimension(0,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics())));
        textView.setTextColor(a.getColor(1, defaultTextColor));
        CharSequence text = a.getText(2);
        if (text != null) {
            textView.setText(text);
        }
        a.recycle();
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(CENTER_IN_PARENT);
        addView(textView, params);
    }

    public TextView getTextView() {
        return textView;
    }

    public void setText(String text) {
        textView.setText(text);
    }

    int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
