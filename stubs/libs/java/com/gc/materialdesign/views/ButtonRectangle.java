package com.gc.materialdesign.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

/**
 * Stand-in for the MaterialDesign (com.gc.materialdesign fork, not served by any registry)
 * rectangle button: a rounded rectangle filled with its background colour (android:background or
 * setBackgroundColor; blue by default) with white text by default.
 */
public class ButtonRectangle extends Button {

    private static final int DEFAULT_COLOR = 0xFF1E88E5;

    public ButtonRectangle(Context context) {
        this(context, null);
    }

    public ButtonRectangle(Context context, AttributeSet attrs) {
        super(context, attrs, Color.WHITE);
        Drawable background = getBackground();
        if (background == null) {
            setBackgroundColor(DEFAULT_COLOR);
        } else if (background instanceof ColorDrawable) {
            setBackgroundColor(((ColorDrawable) background).getColor());
        }
    }

    /**
     * 按钮的填充色
     */
    @SuppressWarnings("deprecation")
    @Override
    public void setBackgroundColor(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(dp(2));
        shape.setColor(color);
        setBackgroundDrawable(shape);
    }
}
