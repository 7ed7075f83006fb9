/*
 * Registration screen that, when the register button is tapped, checks the username, phone, email,
 * password and confirmation in that order. It stops at the first failure with a short toast. Only
 * when all checks pass does sendRegisterRequest post the four fields. The response callback stores
 * the server message and posts 0 on status 0 or 1 otherwise; the handler shows that message as a
 * toast and, for 0, also closes the screen.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.EditCheckUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @title 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "RegisterActivity";
	private TextView user_name_et;// 用户名输入框
	private TextView phone_number_et;// 手机输入框
	private TextView pass_word_et;// 密码输入框
	private TextView pass_word_again_et;// 密码验证输入框
	private TextView register_tv;// 已有账号立即登陆
	private Button register_btn;// 注册按钮
	private TextView email_et;// 邮箱输入框

	private LodingWaitUtil lodingWaitUtil;

	/**
	 * Carries the server message, the JSON error text or the fixed failure text from the callbacks
	 * to the handler's toast.
	 */
	private String message;// 消息内容
	private int resendCount;// 无响应时已连续重发的次数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.register_activity);
		lodingWaitUtil = new LodingWaitUtil(this);
		initView();
	}

	/**
	 * @Title: initView
	 * @Description: 获得控件
	 */
	private void initView() {
		// 顶部返回按钮
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		// Made visible and sent to onClick, where title_left_btn simply finishes the screen.
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView commonTitleTv = (TextView) findViewById(R.id.common_title_tv);
		commonTitleTv.setText("注册");
		// 已有账号立即登录跳转
		register_tv = (TextView) findViewById(R.id.register_tv);
		// Html.fromHtml renders the u tags, so the login link appears underlined.
		register_tv.setText(Html.fromHtml("<u>已有账号   立即登录</u>"));
		register_tv.setOnClickListener(this);

		user_name_et = (TextView) findViewById(R.id.user_name_et);
		phone_number_et = (TextView) findViewById(R.id.phone_number_et);
		email_et = (TextView) findViewById(R.id.email_et);
		pass_word_et = (TextView) findViewById(R.id.pass_word_et);
		pass_word_again_et = (TextView) findViewById(R.id.pass_word_again_et);
		register_btn = (Button) findViewById(R.id.register_btn);
		register_btn.setOnClickListener(this);
	}

	/**
	 * @Title: sendRegisterRequest
	 * @Description: 发送注册请求
	 */
	private void sendRegisterRequest() {
		// All spaces are stripped from every field before sending, the password included. The
		// password length check in onClick runs on the text without spaces, as sent.
		RequestParams rq = new RequestParams();
		//注册是手机号就填入此处
		rq.put("contactTel", phone_number_et.getEditableText().toString()
				.replace(" ", ""));
		rq.put("password", pass_word_et.getEditableText().toString()
				.replace(" ", ""));
		rq.put("username", user_name_et.getEditableText().toString()
				.replace(" ", ""));
		rq.put("email", email_et.getEditableText().toString()
				.replace(" ", ""));
		HttpUtil.post(DConfig.getUrl("/control/system/userController/register.do"), rq,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						lodingWaitUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Resetting here gives the next chain of server timeouts the full resend
						// allowance.
						resendCount = 0;
						String content = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + content);
						// An empty body posts no message, so the user sees no toast and stays on
						// this screen.
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								// 先解析整个json对象
								int status = jsonObj
										.optInt("status");
								message = jsonObj.optString("message");
		
									
								// Status 0 takes the toast-and-close path; any other status shows
								// the server's message and keeps the form filled for another try.
								if (status == 0) {
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A body that is not valid JSON shows the exception text in place
								// of a server message.
								message = e.getMessage();
								mHandler.sendEmptyMessage(1);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only this exact error text resends, at most MAX_RESEND times in a row. The
						// resend reads the input fields again at that moment, so edits made since
						// validation are what gets sent. Other failures are shown.
						String errorResponse = error.getMessage();
						// 服务器未响应时重新请求
						if ("The target server failed to respond"
								.equals(errorResponse) && resendCount++ < HttpUtil.MAX_RESEND) {
							sendRegisterRequest();
						} else {
							message = "注册失败";
							mHandler.sendEmptyMessage(1);
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
						lodingWaitUtil.cancelAlertDialog();
					}
				});

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 注册成功：提示后关闭界面
				ToastUtil.showLong(RegisterActivity.this, message);
				finish();
				break;
			case 1:
				// 注册失败：提示错误信息
				ToastUtil.showLong(RegisterActivity.this, message);
				break;
			default:
				break;
			}
		}
	};

	// 控件点击事件
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {

		case R.id.title_left_btn:
			finish();
			break;

		case R.id.register_tv:
			// 注册界面，点击已有账号
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			// This screen is finished after the login screen opens, so pressing Back from login
			// does not return to the form.
			finish();
			break;
		case R.id.register_btn:
			// 注册界面，点击注册按钮
			// 检查用户名
			if (StringUtils.isEmpty(user_name_et.getEditableText().toString()
					.replace(" ", ""))) {
				ToastUtil.showShort(this, "请输入用户名");
				return;
			} else if (!EditCheckUtil.usernameCheck(user_name_et
					.getEditableText().toString().replace(" ", ""))) {
				ToastUtil.showShort(this, "用户名长度不能超过20位");
				return;
			}
			// 检查手机号
			if (StringUtils.isEmpty(phone_number_et.getEditableText()
					.toString().replace(" ", ""))) {
				ToastUtil.showShort(this, "请输入手机号");
				return;
			} else if (!EditCheckUtil.isPhoneNumber(phone_number_et
					.getEditableText().toString().replace(" ", ""))) {
				ToastUtil.showShort(this, "手机号格式不正确");
				return;
			}
			// 检查邮箱
			if (StringUtils.isEmpty(email_et
					.getEditableText().toString().replace(" ", ""))) {
				ToastUtil.showShort(this, "请输入邮箱");
				return;
			} else if (!EditCheckUtil.isEmail(email_et.getEditableText()
					.toString().replace(" ", ""))) {
				ToastUtil.showShort(this, "邮箱格式不正确");
				return;
			}
			// 检查密码
			if (StringUtils.isEmpty(pass_word_et.getEditableText().toString()
					.replace(" ", ""))) {
				ToastUtil.showShort(this, "请输入密码");
				return;
			} else if (!EditCheckUtil.passwordCheck(pass_word_et
					.getEditableText().toString().replace(" ", ""))) {
				ToastUtil.showShort(this, "密码长度请控制在5~16位的之间");
				return;
			}
			// 验证密码
			if (StringUtils.isEmpty(pass_word_again_et.getEditableText()
					.toString().replace(" ", ""))) {
				ToastUtil.showShort(this, "请输入确认密码");
				return;
			} else if (!pass_word_et
					.getEditableText()
					.toString()
					.equals(pass_word_again_et.getEditableText().toString())) {
				ToastUtil.showShort(this, "两次密码不一致");
				pass_word_again_et.setText("");
				return;
			}
			// 验证结束，发送注册请求
			sendRegisterRequest();
			break;
		default:
			break;
		}
	}

}
