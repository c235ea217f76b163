/*
 * Slides a view up out of sight by its own height over 100 ms, or back down into place; before
 * layout the height is 0, so nothing moves.
 */
package com.ixsafen.app.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class ShowHideAnimatorUtils {

	public static void hideToolbar(View view) {// 隐藏
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
				0, -view.getHeight());

		oa.setDuration(100);
		oa.start();

	}

	public static void showToolbar(View view) { // 显示
		ObjectAnimator oa = ObjectAnimator.ofFloat(view, View.TRANSLATION_Y,
				-view.getHeight(), 0);
		oa.setDuration(100);
		oa.start();
	}
}
