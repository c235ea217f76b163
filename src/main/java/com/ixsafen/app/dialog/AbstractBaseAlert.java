/*
 * Shows a modal message dialog for an activity. Subclasses keep their own text and listeners and
 * implement show() by calling showDialog with a button mode. showDialog inflates a common layout,
 * hides a null title or message, sets up the buttons for the mode, and shows the dialog only while
 * the activity is not finishing. Each button closes the dialog first and then calls its listener,
 * if one was given.
 */
package com.ixsafen.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.gc.materialdesign.views.ButtonFlat;
import com.ixsafen.app.R;

public abstract class AbstractBaseAlert {
	/**
	 * Mode 1 shows only OK and mode 2 shows OK and Cancel. Any other value reaches the default
	 * branch, where the dialog is built but never shown.
	 */
	protected static final int BUTTON_MODE_OK = 1;
	protected static final int BUTTON_MODE_OK_CANCEL = 2;

	private Activity mBaseActivity;

	public AbstractBaseAlert(Activity baseActivity) {

		mBaseActivity = baseActivity;

	}

	public abstract void show();

	protected void showDialog(String title, String message, int buttonMode, String okName, String cancelName,
							  final OnPressOKButtonListener pressOKButtonListener,
							  final OnPressCancelButtonListener pressCancelButtonListener) {
		// When the activity is finishing, no dialog is created or shown and neither listener is
		// ever called.
		if (!mBaseActivity.isFinishing()) {
			View view = LayoutInflater.from(mBaseActivity).inflate(R.layout.dialog_common, null);
			TextView titleTv = (TextView) view.findViewById(R.id.dialog_title);
			TextView messageTv = (TextView) view.findViewById(R.id.dialog_message);
			final ButtonFlat cancelBtn = (ButtonFlat) view.findViewById(R.id.dialog_cancel);
			final ButtonFlat sureBtn = (ButtonFlat) view.findViewById(R.id.dialog_ok);
			final Dialog dialog = new Dialog(mBaseActivity, R.style.blank_dialog);
			dialog.setContentView(view);
			// With both settings off, the back key and outside touches are ignored, so a button is
			// the only way to close the dialog.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			if (title != null) {
				titleTv.setText(title);
			} else {
				titleTv.setVisibility(View.GONE);
			}
			if (message != null) {
				messageTv.setText(message);
			} else {
				messageTv.setVisibility(View.GONE);
			}
			switch (buttonMode) {
				case BUTTON_MODE_OK:
					sureBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.GONE);
					// A null name keeps the button text that comes from the layout.
					if (okName != null) {
						sureBtn.setText(okName);
					}
					sureBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog is dismissed before the callback runs, so the callback
							// can open another dialog or finish the activity with this one already
							// closed.
							dialog.dismiss();
							if (pressOKButtonListener != null) {
								pressOKButtonListener.onOKButtonPressed();
							}
						}
					});
					dialog.show();
					break;
				case BUTTON_MODE_OK_CANCEL:
					sureBtn.setVisibility(View.VISIBLE);
					cancelBtn.setVisibility(View.VISIBLE);
					if (okName != null) {
						sureBtn.setText(okName);
					}
					if (cancelName != null) {
						cancelBtn.setText(cancelName);
					}
					sureBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (pressOKButtonListener != null) {
								pressOKButtonListener.onOKButtonPressed();
							}
						}
					});
					cancelBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (pressCancelButtonListener != null) {
								pressCancelButtonListener.onCancelButtonPressed();
							}
						}
					});
					dialog.show();
					break;
				default:
					break;
			}
		}
	}

	public interface OnPressCancelButtonListener {
		public void onCancelButtonPressed();
	}

	public interface OnPressOKButtonListener {
		public void onOKButtonPressed();
	}

}
