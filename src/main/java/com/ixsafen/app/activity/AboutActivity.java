/*
 * Shows the about screen: the app's version name read from the package manager, and a link that
 * fetches the user agreement text from the server and shows it in a dialog. onCreate inflates the
 * layout, registers the activity with the application object and wires the views before filling in
 * the version label. Tapping the agreement link disables it and posts the region id to the terms
 * endpoint. The link is enabled again when the request succeeds, errors or is cancelled; the back
 * icon finishes the activity.
 */
package com.ixsafen.app.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.gc.materialdesign.widgets.Dialog;
import com.ixsafen.app.R;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.base.BaseActivity;
import com.ixsafen.app.constant.ApiUtils;

import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 关于搜辅材
 */
public class AboutActivity extends BaseActivity implements OnClickListener {

	private TextView tvBack;
	private TextView tvTitle;
	private TextView tvService;
	private TextView tvVersion;
	private TextView tvDeal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		MyApplication.getInstance().addActivity(this);
		initView();
		PackageManager manager = this.getPackageManager();
		PackageInfo info = null;
		try {
			// Flag 0 requests no extra package details; only versionName is read below.
			info = manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		String version = info.versionName;
		tvVersion.setText("For Android V" + version);
	}

	private void initView() {
		tvBack = (TextView) findViewById(R.id.text_title_back);
		tvBack.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.text_title);
		tvTitle.setText("关于搜辅材");
		tvTitle.setGravity(Gravity.LEFT | Gravity.CENTER);
		tvService = (TextView) findViewById(R.id.text_title_service);
		// INVISIBLE rather than GONE keeps the service view's space in the title bar, so the title
		// does not shift.
		tvService.setVisibility(View.INVISIBLE);
		tvVersion = (TextView) findViewById(R.id.text_about_version);
		tvDeal = (TextView) findViewById(R.id.text_about_deal);
		tvDeal.setOnClickListener(this);
		// The back label's text is a glyph from the bundled icon font, so it only renders as an
		// icon with this typeface.
		Typeface iconfont = Typeface.createFromAsset(getAssets(), "iconfont.ttf");
		tvBack.setTypeface(iconfont);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_about_deal://搜辅材用户协议
			// Disabled before the request so repeated taps cannot start overlapping calls;
			// onSuccess, onError and onCancelled each turn it back on, while onFinished does
			// nothing.
			tvDeal.setClickable(false);
			getServiceTerms();
			break;
		case R.id.text_title_back://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	private void showDialog(String message) {
		// The dialog body is the server response string exactly as received, with a single confirm
		// button.
		Dialog dialog = new Dialog(this, "搜辅材用户协议", null, message, false);
		dialog.addAcceptButton("确认");
		dialog.show();
	}

	private void getServiceTerms() {
		RequestParams params = new RequestParams(ApiUtils.getApiUtils("https://api.example/Service/Validate/serviceTerms"));
		// The region id comes from a static field on the application class, read at the moment of
		// the tap.
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException e) {
				tvDeal.setClickable(true);
			}

			@Override
			public void onError(Throwable throwable, boolean isOnCallback) {
				tvDeal.setClickable(true);
			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onSuccess(String result) {
				showDialog(result);
				tvDeal.setClickable(true);
			}});
	}

}
