package com.ixsafen.app.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.gc.materialdesign.widgets.Dialog;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.LoginOrRegistActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.sharepreference.MyPreferenceManager;
import com.ixsafen.app.sharepreference.UpdataProfiles;

/**
 * Blocking prompt shown when the user has to log in again.
 */
public class ShowDialogToLogin {

	public static void show(final Context context) {

		final Dialog dialog = new Dialog(context, null, context.getResources().getString(R.string.dialog_to_login), null, false);
		dialog.addAcceptButton("确认");
		// Not cancelable, so the accept button is the only way out.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		// The listener is set after show(), once the accept button exists.
		dialog.getButtonAccept().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Closes the prompt, opens the login screen, then clears the stored profile, the push
				// alias and tags, and the supplier and company preferences. The company name falls
				// back to R.string.title_main_site.
				Intent it = new Intent(context, LoginOrRegistActivity.class);
				context.startActivity(it);
				UpdataProfiles.clean(context);
				JPushInterface.setAliasAndTags(context, "", null, null);
				MyPreferenceManager.setSupplier_id(context, 0);
				MyPreferenceManager.setCompany_name(context, context.getResources().getString(R.string.title_main_site));
				MyPreferenceManager.setCompany_pay(context, "0");
				MyApplication.getInstance().onTerminate();
			}
		});
	}
}
