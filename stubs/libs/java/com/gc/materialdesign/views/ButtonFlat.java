package com.gc.materialdesign.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the MaterialDesign (com.gc.materialdesign fork, not served by any registry) flat
 * button: text only (blue by default) on the background given in the XML, if any.
 */
public class ButtonFlat extends Button {

    private static final int DEFAULT_TEXT_COLOR = 0xFF1E88E5;

    public ButtonFlat(Context context) {
        this(context, null);
    }

    public ButtonFlat(Context context, AttributeSet attrs) {
        super(context, attrs, DEFAULT_TEXT_COLOR);
    }
}
