/*
 * A TextView that animates each text change: after the new text is set, it slides in from one view
 * height below to its place over 500 ms.
 */
package com.ixsafen.app.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 向上滚动的文字：每次设置新文字时从下方滚入
 */
public class UpMarqueeTextView extends TextView {

    private static final long DURATION = 500;

    public UpMarqueeTextView(Context context) {
        super(context);
    }

    public UpMarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UpMarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Before layout the height is 0, so text set during construction or before the first
        // layout appears without animation.
        if (getHeight() > 0) {
            TranslateAnimation animation = new TranslateAnimation(0, 0, getHeight(), 0);
            animation.setDuration(DURATION);
            startAnimation(animation);
        }
    }
}
