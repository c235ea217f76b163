/*
 * Checks the server for a newer app build, offers it in a dialog, downloads the package and hands
 * it to the system installer once its package name and signatures are checked. Progress shows both
 * in a notification and in a modal dialog. getNewVersion starts the chain and showUpdataDialog
 * asks the user. showDownloadDialog builds the progress dialog and stores the context and target
 * path in static fields, and DownLoad runs the transfer. The download callbacks only post message
 * codes to mHandler, which reads those shared static fields to update the bar, dismiss the dialog,
 * and install or report failure. When no update dialog is shown during login, SplashActivity is
 * told to carry on through GET_IMAGE.
 */
package com.ixsafen.app.utils;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gc.materialdesign.views.CheckBox;
import com.gc.materialdesign.widgets.Dialog;
import com.google.gson.Gson;
import com.ixsafen.app.R;
import com.ixsafen.app.activity.SplashActivity;
import com.ixsafen.app.application.MyApplication;
import com.ixsafen.app.constant.ApiUtils;
import com.ixsafen.app.constant.SDPath;
import com.ixsafen.app.model.HttpResult;
import com.ixsafen.app.sharepreference.DataCleanManager;
import com.ixsafen.app.sharepreference.MyPreferenceManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DownloadUtils {
	/**
	 * Notification manager and builder shared between DownLoad and its callbacks; the progress
	 * notification always uses id 1.
	 */
	static NotificationManager mNotifyManager;
	static NotificationCompat.Builder mBuilder;
	private static boolean cancelFlag = false;

	private static AlertDialog.Builder dialog;
	private static AlertDialog downloadDialog;
	private static TextView textView;
	/**
	 * Target path and context are saved by showDownloadDialog and read by mHandler when the
	 * download finishes or fails.
	 */
	private static String path_ill;
	private static Context context_ill;
	private static ProgressBar mProgress;
	/**
	 * Last whole percentage computed in onLoading; mHandler reads it on DOWNLOADING.
	 */
	private static int progress;
	/**
	 * Message codes sent from the download callbacks to mHandler.
	 */
	private static final int DOWNLOADING = 1;
	private static final int DOWNLOADED = 2;
	private static final int DOWNLOAD_FAILED = 3;

	/**
	 * Progress updates the bar and label. Success dismisses the dialog and installs from path_ill,
	 * and failure dismisses it and shows a toast. The no-argument Handler binds to the Looper of
	 * the thread that initializes this class.
	 */
	private static Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				// The update is skipped while showDownloadDialog has not yet set the bar.
				if (mProgress != null) {
					mProgress.setProgress(progress);
					textView.setText(progress + "%");
				}
				break;
			case DOWNLOADED:
				downloadDialog.dismiss();
				installApp(context_ill, path_ill);
				break;
			case DOWNLOAD_FAILED:
				downloadDialog.dismiss();
				Toast.makeText(context_ill, "下载失败，请稍候再试", Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Starts an xUtils GET that saves to path, resuming a partial file when possible, and mirrors
	 * progress into notification id 1 and the dialog. Call it through showDownloadDialog so the
	 * fields mHandler reads on completion are set first.
	 */
	public static void DownLoad(String url, String path, final Context context) {
		mNotifyManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("版本更新").setContentText("正在下载...")
				.setContentInfo("0%").setSmallIcon(R.drawable.logo);
		RequestParams params = new RequestParams(url);
		params.setAutoResume(true);// 是否在下载是自动断点续传
		params.setSaveFilePath(path);
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
				Toast.makeText(x.app(), "开始下载", Toast.LENGTH_LONG).show();
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// The fraction is rounded half-up to two places, then scaled to a whole percent:
				// 1337 of 4000 bytes gives 0.33425, then 0.33, then 33.
				float percert = (float) current / (float) total;
				BigDecimal decimal = new BigDecimal(percert);
				percert = decimal.setScale(2, decimal.ROUND_HALF_UP)
						.floatValue();
				mBuilder.setProgress(100, (int) (percert * 100), false);
				mBuilder.setContentInfo((int) (percert * 100) + "%");
				mNotifyManager.notify(1, mBuilder.build());
				progress = (int) (percert * 100);
				mHandler.sendEmptyMessage(DOWNLOADING);
			}

			@Override
			public void onSuccess(File result) {
				// Clears the bar from the notification before cancelling it, then lets mHandler
				// dismiss the dialog and install.
				mBuilder.setContentText("正在下载...").setProgress(0, 0, false);
				mNotifyManager.notify(1, mBuilder.build());
				mNotifyManager.cancel(1);
				Toast.makeText(x.app(), "下载成功", Toast.LENGTH_LONG).show();
				mHandler.sendEmptyMessage(DOWNLOADED);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// mHandler dismisses the dialog and shows the failure toast.
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				ex.printStackTrace();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * Stores context and path for mHandler and shows a non-cancelable dialog holding the
	 * softupdate_progress bar and label. The download starts only after that, because its
	 * callbacks drive mHandler, which needs these fields.
	 */
	public static void showDownloadDialog(String url, String path,
			Context context) {
		context_ill = context;
		path_ill = path;
		dialog = new AlertDialog.Builder(context);
		View v = LayoutInflater.from(context).inflate(
				R.layout.softupdate_progress, null);
		textView = (TextView) v.findViewById(R.id.textView);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		dialog.setCancelable(false);
		dialog.setView(v);
		downloadDialog = dialog.show();
		DownLoad(url, path, context);
	}

	/**
	 * Installs only if the archive matches this app's package name and signatures. It then opens
	 * the file with the package installer in a new task and finishes the caller, so context must
	 * be an Activity.
	 */
	public static void installApp(Context context, String filePath) {
		if (!isSignedLikeInstalled(context, filePath)) {
			Toast.makeText(context, "下载失败，请稍候再试", Toast.LENGTH_LONG).show();
			return;
		}
		File file = new File(filePath);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		((Activity) context).finish();
	}

	/**
	 * Returns true only when the archive parses, has at least one signature, carries this app's
	 * package name, and has the same signature set as the installed app. Both arrays are compared
	 * as HashSets, so order and duplicates do not matter, and a missing installed package or
	 * missing signatures yields false.
	 */
	private static boolean isSignedLikeInstalled(Context context,
			String filePath) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(filePath,
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !context.getPackageName().equals(archive.packageName))
			return false;
		try {
			PackageInfo installed = pm.getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null)
				return false;
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays
							.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * 是否登录时调用
	 */
	public static void getNewVersion(final Context context,
			final boolean isLogin) {
		// Posts the region to the update endpoint. Any outcome without an update dialog lets
		// SplashActivity continue when isLogin is true and shows a toast otherwise.
		RequestParams params = new RequestParams(
				ApiUtils.getApiUtils("https://api.shop.example/Service/Validate/updateAndroid"));
		params.addBodyParameter("region_id", MyApplication.regionId);
		x.http().post(params, new Callback.CommonCallback<String>() {
			@Override
			public void onSuccess(String response) {
				HttpResult result = new Gson()
						.fromJson(response, HttpResult.class);
				if (result.isSuccess()) {
					// The response's code field picks the branch; only 100 carries update details.
					int code = new JSONObject((Map) result.getData())
							.optInt("code");
					switch (code) {
					case 100:
						JSONObject jsonObject1 = null;
						try {
							// The details are read again from the raw response at data.data, since
							// getData gives a map.
							jsonObject1 = new JSONObject(response)
									.getJSONObject("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						JSONObject obj = jsonObject1.optJSONObject("data");
						String newVersion = obj.optString("new_version");
						int version_code = obj.optInt("version_code");
						String apkUrl = obj.optString("apk_url");
						int size = obj.optInt("target_size");
						String must = obj.optString("update");
						String log = obj.optString("update_log");
						String message = "最新版本：" + newVersion + "\n最新版本大小："
								+ DataCleanManager.getFormatSize(size)
								+ "\n\n更新内容：\n";
						PackageManager pm = context.getPackageManager();
						PackageInfo pi = null;
						try {
							pi = pm.getPackageInfo(context.getPackageName(), 0);
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						// The dialog appears only when the server's version_code is greater than
						// the installed one, for example installed 12 and server 13; equal or
						// lower counts as up to date.
						int local_version_code = pi.versionCode;
						if (local_version_code < version_code)
							showUpdataDialog(message, log, newVersion, apkUrl,
									must, context, isLogin);
						else if (isLogin)
							SplashActivity.mHandler.sendEmptyMessage(SplashActivity.GET_IMAGE);
						else
							ToastUtil.showShort(context, "当前已是最新版本，暂无更新");
						break;
					default:
						if (isLogin)
							SplashActivity.mHandler.sendEmptyMessage(SplashActivity.GET_IMAGE);
						else
							ToastUtil.showShort(context, "暂无更新");
					}

				} else if (isLogin)
					SplashActivity.mHandler.sendEmptyMessage(SplashActivity.GET_IMAGE);
				else
					ToastUtil.showShort(context, "暂无更新");
			}

			@Override
			public void onError(Throwable throwable, boolean b) {
				if (isLogin)
					SplashActivity.mHandler.sendEmptyMessage(SplashActivity.GET_IMAGE);
				else
					ToastUtil.showShort(context, "暂无更新");
			}

			@Override
			public void onCancelled(Callback.CancelledException e) {
			}

			@Override
			public void onFinished() {
			}
		});
	}

	/**
	 * When must equals "Yes" the update is forced: addCancelButton gets null and neither the
	 * checkbox nor the cancel listener is attached. Otherwise the user may postpone, and the
	 * checkbox stores the offered version in preferences when ticked and clears it when unticked.
	 */
	private static void showUpdataDialog(final String message,
			final String html, final String version, final String url,
			String must, final Context context, boolean isLogin) {
		final Dialog dialog;
		if (must.equals("Yes")) {
			dialog = new Dialog(context, "发现新版本", message, html, false);
			dialog.addCancelButton(null);
		} else {
			dialog = new Dialog(context, "发现新版本", message, html, true);
			dialog.addCancelButton("以后再说");
		}
		dialog.addAcceptButton("立即更新");
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		if (!must.equals("Yes")) {
			dialog.getCheckBox().setOncheckListener(new CheckBox.OnCheckListener() {
						@Override
						public void onCheck(CheckBox view, boolean check) {
							if (check)
								MyPreferenceManager.setVersion(context, version);
							else
								MyPreferenceManager.setVersion(context, "");
						}
					});
			// Postponing dismisses the dialog and, at login, lets SplashActivity continue.
			dialog.getButtonCancel().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							if (isLogin)
								SplashActivity.mHandler
										.sendEmptyMessage(SplashActivity.GET_IMAGE);
						}
					});
		}
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		// Accepting deletes the files in the download folder, then downloads to a name built from
		// the installed versionCode: 12 gives SDPath.filePath + "/sfc12.apk".
		dialog.getButtonAccept().setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						File f = new File(SDPath.filePath);
						File[] file = f.listFiles();
						for (int i = 0; i < file.length; i++) {
							file[i].delete();
						}
						int apk_name = 0;
						try {
							apk_name = context
									.getPackageManager()
									.getPackageInfo(context.getPackageName(),
											0).versionCode;
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						showDownloadDialog(url, SDPath.filePath + "/sfc"
								+ apk_name + ".apk", context);
					}
				});
	}
}
