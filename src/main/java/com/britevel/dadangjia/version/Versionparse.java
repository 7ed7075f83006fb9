package com.britevel.dadangjia.version;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.RemoteViews;

import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查更新：向服务器查询最新版本，有新版本时提示下载，下载进度显示在通知栏，完成后打开安装
 */
public class Versionparse {

	private static final String TAG = "Versionparse";
	private static final int NOTIFY_ID = 1;

	private Context context;
	/** 1：用户手动检查，已是最新版本时也提示 **/
	private int type;

	public void setContext(Context context) {
		this.context = context;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void execute() {
		HttpUtil.post(DConfig.getUrl("/control/website/versionController/newest.do"),
				new RequestParams(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String content = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + content);
						if (StringUtils.isEmpty(content)) {
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(content);
							if (jsonObj.optInt("status") != 0) {
								ToastUtil.showShort(context, jsonObj.optString("message"));
								return;
							}
							JSONObject result = jsonObj.getJSONObject("result");
							int versionCode = result.getInt("versionCode");
							if (versionCode > getVersionCode()) {
								showUpdateDialog(result.optString("versionName"),
										DConfig.getUrl(result.optString("url")));
							} else if (type == 1) {
								ToastUtil.showShort(context, "当前已是最新版本");
							}
						} catch (JSONException e) {
							ToastUtil.showShort(context, "检查更新失败");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if (type == 1) {
							ToastUtil.showShort(context, "检查更新失败");
						}
					}
				});
	}

	private int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	private void showUpdateDialog(String versionName, final String url) {
		new AlertDialog.Builder(context).setTitle("发现新版本")
				.setMessage("新版本 " + versionName + "，是否下载更新？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download(url);
					}
				}).setNegativeButton("以后再说", null).show();
	}

	private void download(String url) {
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.notification_version);
		views.setTextViewText(R.id.n_title, "大当家");
		views.setTextViewText(R.id.n_text, "正在下载 0%");
		views.setProgressBar(R.id.n_progress, 100, 0, false);
		final Notification.Builder builder = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher).setContent(views).setOngoing(true);
		manager.notify(NOTIFY_ID, builder.build());

		File file = new File(context.getExternalFilesDir(null), "dadangjia.apk");
		new AsyncHttpClient().get(url, new FileAsyncHttpResponseHandler(file) {
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				int percent = totalSize > 0 ? bytesWritten * 100 / totalSize : 0;
				views.setTextViewText(R.id.n_text, "正在下载 " + percent + "%");
				views.setProgressBar(R.id.n_progress, 100, percent, false);
				manager.notify(NOTIFY_ID, builder.build());
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File response) {
				manager.cancel(NOTIFY_ID);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(response),
						"application/vnd.android.package-archive");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File file) {
				views.setTextViewText(R.id.n_text, "下载失败");
				builder.setOngoing(false);
				manager.notify(NOTIFY_ID, builder.build());
				ToastUtil.showShort(context, "下载失败");
			}
		});
	}
}
