/*
 * Handler subclass that only keeps the Context it was constructed with and adds no message
 * handling.
 */
package com.ixsafen.app.cycleviewpager.lib;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler {
	
	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
