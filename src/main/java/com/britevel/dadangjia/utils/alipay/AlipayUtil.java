/*
 * Starts an Alipay payment for one order off the main thread and posts the raw result string to
 * the caller's Handler. The constructor stores the order fields; doAlipay formats them and runs
 * the payment.
 */
package com.britevel.dadangjia.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：在后台线程调用支付，结果以消息99（obj为结果字符串）交给回调Handler
 */
public class AlipayUtil {

	public static final int SDK_PAY_FLAG = 99;

	private Activity context;
	private Handler callback;
	private String subject, body, totalFee, outTradeNo;

	public AlipayUtil(Activity context, Handler callback, String subject,
			String body, String totalFee, String outTradeNo) {
		this.context = context;
		this.callback = callback;
		this.subject = subject;
		this.body = body;
		this.totalFee = totalFee;
		this.outTradeNo = outTradeNo;
	}

	/** 订单信息 **/
	private String getOrderInfo() {
		// Builds quoted key=value pairs joined by "&", e.g. out_trade_no="123"&subject="Meal"&…
		// with the fixed service and charset.
		return "out_trade_no=\"" + outTradeNo + "\"&subject=\"" + subject
				+ "\"&body=\"" + body + "\"&total_fee=\"" + totalFee
				+ "\"&service=\"mobile.securitypay.pay\"&_input_charset=\"utf-8\"";
	}

	public void doAlipay() {
		final String orderInfo = getOrderInfo();
		// PayTask.pay waits for the payment to end, so it runs on a fresh thread per call.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(context).pay(orderInfo);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				// The Handler delivers on its own thread, so the caller can update views there.
				callback.sendMessage(msg);
			}
		}).start();
	}
}
