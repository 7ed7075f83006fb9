/*
 * Shows an about screen whose phone and email fields open the dialer or a mail composer when
 * tapped, and fills those fields from a server query. onCreate binds the views, builds the HTTP
 * helper and the loading dialog, then posts the query. The response listener shows the dialog on
 * start and hides it on finish. On respcode "200" it writes tel and email into the views; on any
 * other code or a JSON parse error it posts message 1 to mHandler, which shows a failure toast.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关于我们
 * */
public class AboutActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "AboutActivity";
	TextView about_tel, about_e_mail;
	private LinearLayout back_ll;
	private ImageView xt_about_iv1;
	private AbHttpUtil mAbHttpUtil = null;
	private LodingWaitUtil lodingWaitUtil;
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_activity);
		about_tel = (TextView) findViewById(R.id.about_tel);
		about_tel.setOnClickListener(this);
		about_e_mail = (TextView) findViewById(R.id.about_e_mail);
		about_e_mail.setOnClickListener(this);
		initView();
		// Both helpers must be assigned before sendQueryLinkRequest runs, because the listener's
		// onStart and onFinish use lodingWaitUtil.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);
		lodingWaitUtil = new LodingWaitUtil(this);
		sendQueryLinkRequest();
	}

	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);

		TextView title = (TextView) findViewById(R.id.common_title_tv);
		title.setText("关于我们");

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.about_tel:
			// 直接进入拨号界面
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// Dials whatever text the view holds at tap time, so before the server answers this is
			// the layout's initial text.
			intent.setData(Uri.parse("tel:" + about_tel.getText().toString()));
			startActivity(intent);
			break;
		case R.id.about_e_mail:
			// startActivity throws when no installed app handles a mailto URI; the catch turns
			// that into a toast instead of a crash.
			try {
				Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
				emailIntent.setData(Uri.parse("mailto:" + about_e_mail.getText().toString()));
				startActivity(emailIntent);
			} catch (Exception e) {
				ToastUtil.showShort(this, "该手机暂无邮件客户端，无法发送邮件。");
			}
			break;

		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private void sendQueryLinkRequest() {
		String url = DConfig.getUrl("/control/website/linkController/queryLink.do");
		AbRequestParams params = new AbRequestParams();
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {
			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				// An empty body returns silently: the views keep their text and no failure toast
				// appears.
				if (StringUtils.isEmpty(content)) {
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(content);
					// optString yields an empty string for a missing key, so a reply without
					// respcode takes the failure branch.
					if (jsonObj.optString("respcode").equals("200")) {// 成功
						JSONObject jsonObjBody = jsonObj.optJSONObject("respbody");

						about_tel.setText(jsonObjBody.optString("tel"));
						about_e_mail.setText(jsonObjBody.optString("email"));
						mHandler.sendEmptyMessage(0);
					} else {
						mHandler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					message = e.getMessage();
					mHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onStart() {
				Log.d(TAG, "onStart");
				lodingWaitUtil.showAlertDialog();

			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Transport failures show the error text directly instead of going through
				// mHandler.
				ToastUtil.showShort(AboutActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				lodingWaitUtil.cancelAlertDialog();
			}
		});
	}

	/**
	 * Built during activity construction on the main thread, so handleMessage runs there and can
	 * show toasts from the HTTP callback.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 获取数据失败
				ToastUtil.showLong(AboutActivity.this, "获取数据失败!");
				break;
			}
		}
	};
}
