/*
 * Shows an OK/Cancel dialog without a title, since show() always passes a null title and the title
 * view is hidden. Cancel only closes the dialog, and OK calls the stored listener.
 */
package com.ixsafen.app.dialog;

import android.app.Activity;

public class DialogNoTitle extends AbstractBaseAlert {
	private String mMessage;
	private String title,ok,cancel;
	private OnPressCancelButtonListener cancelButtonListener;
	private OnPressOKButtonListener mOKListener;

	public DialogNoTitle(Activity baseActivity) {
		super(baseActivity);
	}

	public DialogNoTitle(Activity activity,String message,String cancelTxt,
						  String okTxt, OnPressOKButtonListener OKListener) {
		super(activity);
		mMessage = message;
		this.cancel=cancelTxt;
		this.ok=okTxt;
		mOKListener = OKListener;
	}

	@Override
	public void show() {
		showDialog(null, mMessage, BUTTON_MODE_OK_CANCEL, ok, cancel, mOKListener, null);
	}

}
