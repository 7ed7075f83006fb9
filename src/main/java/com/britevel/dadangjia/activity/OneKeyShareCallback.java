/*
 * Receives ShareSDK share outcomes and shows a toast for each one. A completed share also posts a
 * request that adds score for the user read from "user_info", and that request's server message is
 * then shown as a toast as well. Every toast goes through mHandler codes 0–4, and the score
 * request resends itself when the server gives no response.
 */
package com.britevel.dadangjia.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyShareCallback implements PlatformActionListener {
	private static final String TAG = "OneKeyShareCallback";
	public String storeLastDate;
	public Integer shareCount = 0;
	private Context context;
	private LodingWaitUtil lodingWaitUtil;
	private SharePreferenceUtil sharePreferenceUtil;
	private String userId;
	private String message;
	private int resendCount;// 无响应时已连续重发的次数

	/**
	 * The user id is read once, here, so this instance keeps using it even if the stored user
	 * changes later.
	 */
	public OneKeyShareCallback(Context context) {
		this.context = context;
		this.lodingWaitUtil = new LodingWaitUtil(context);
		sharePreferenceUtil = new SharePreferenceUtil(this.context, "user_info");
		userId = sharePreferenceUtil.getUserId();
	}

	@Override
	public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
		//分享成功，增加积分接口
		sendAddScoreRequest();
		// Toasts go through the handler, which is bound to the looper of the thread that built
		// this object, rather than being shown from the SDK's callback thread.
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onError(Platform plat, int action, Throwable t) {
		t.printStackTrace();
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void onCancel(Platform plat, int action) {
		mHandler.sendEmptyMessage(2);
	}
	
	/**
	 * 消息处理Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 0–2 are the share result; 3 and 4 are the score reply, and both show the
			// server's message text.
			switch (msg.what) {
			case 0:
				ToastUtil.showShort(context, "分享成功！");
				break;
			case 1:
				ToastUtil.showShort(context, "分享失败！");
				break;
			case 2:
				ToastUtil.showShort(context, "分享取消！");
				break;
			case 3:
				ToastUtil.showShort(context, message);
				break;
			case 4:
				ToastUtil.showShort(context, message);
				break;
			default:
				break;
			}

		}
	};
	
	/**
	 * 发送分享增加积分请求
	 */
	private void sendAddScoreRequest() {
		RequestParams rq = new RequestParams();
		// The score request always sends the fixed values "5" and a single space; only the user id
		// varies.
		rq.put("descs", " ");
		rq.put("score", "5");
		rq.put("userid", userId);

		HttpUtil.post(DConfig.getUrl("/control/website/scoreController/share.do"), rq, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				lodingWaitUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A reply resets the resend counter, so the next unanswered request gets the full
				// number of resends again.
				resendCount = 0;
				String result = StringUtils.byteToString(responseBody);
				Log.i(TAG, "Get 请求返回成功JSON值: " + result);
				// An empty body shows no score toast at all.
				if (!StringUtils.isEmpty(result)) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						//获取Json值
						int status = jsonObj.optInt("status");
						message = jsonObj.optString("message");
						if(status == 0){
							mHandler.sendEmptyMessage(3);
						} else {
							mHandler.sendEmptyMessage(4);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						message = e.getMessage();
						mHandler.sendEmptyMessage(4);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// This resends only for this exact error text, at most HttpUtil.MAX_RESEND times
				// in a row, because the counter is compared before it is incremented.
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
					sendAddScoreRequest();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog is closed after every attempt, and a resend reopens it through
				// onStart.
				lodingWaitUtil.cancelAlertDialog();
			}
		});
	}

}
