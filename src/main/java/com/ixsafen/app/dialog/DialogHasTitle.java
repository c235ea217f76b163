/*
 * Shows an OK/Cancel dialog that has a title. Only the OK press reaches a listener, because show()
 * passes null for the cancel listener, so Cancel simply closes the dialog.
 */
package com.ixsafen.app.dialog;

import android.app.Activity;

public class DialogHasTitle extends AbstractBaseAlert {
	private String mMessage;
	private String title,ok,cancel;
	private OnPressCancelButtonListener cancelButtonListener;
	private OnPressOKButtonListener mOKListener;

	/**
	 * This constructor leaves every field null, so show() hides the title and message and uses the
	 * layout's button texts.
	 */
	public DialogHasTitle(Activity baseActivity) {
		super(baseActivity);
	}

	public DialogHasTitle(Activity activity, String title, String message,String cancelTxt,
						  String okTxt, OnPressOKButtonListener OKListener) {
		super(activity);
		mMessage = message;
		this.title=title;
		this.cancel=cancelTxt;
		this.ok=okTxt;
		mOKListener = OKListener;
	}

	@Override
	public void show() {
		showDialog(title, mMessage, BUTTON_MODE_OK_CANCEL, ok, cancel, mOKListener, null);
	}

}
