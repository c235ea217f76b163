package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Stand-in for the MaterialDesign (com.gc.materialdesign fork, not served by any registry) ripple
 * layout: a clickable RelativeLayout (no ripple animation).
 */
public class LayoutRipple extends RelativeLayout {

    public LayoutRipple(Context context) {
        this(context, null);
    }

    public LayoutRipple(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }
}
