/*
 * Signs a user in either with a phone number and password or through Sina Weibo or QQ
 * authorization via ShareSDK, then opens MainActivity. A button click validates input and starts
 * an asynchronous POST. That request's callbacks store the returned user id in the user_info
 * preferences and post codes to mHandler, which runs on the main thread and handles navigation,
 * push-alias setup and a login-record GET. The third-party flow runs authorize, then onComplete or
 * the cached-user path, then login, which registers the platform id with the server. ShareSDK
 * results also go through UIHandler to handleMessage for toasts and account removal, and
 * resendCount is shared by both request types.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.DialogUtil;
import com.britevel.dadangjia.utils.EditCheckUtil;
import com.britevel.dadangjia.utils.ExampleUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.NetCheck;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;

import java.util.HashMap;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener,
		Handler.Callback, PlatformActionListener {

	private SharePreferenceUtil sharePreferenceUtil;
	private LodingWaitUtil lodingWaitUtil;
	private static final String TAG = "LoginActivity";

	private EditText user_name_et;
	private EditText pass_word_et;
	private TextView login_tv;
	private Button login_bt;

	/**
	 * Server or error text set by the request callbacks before they post to mHandler, which shows
	 * it in a toast.
	 */
	private String message;
	/**
	 * Shared by the password and the third-party requests, and reset to zero on any successful
	 * response of either.
	 */
	private int resendCount;// 无响应时已连续重发的次数
	/**
	 * True after the Weibo button and false after QQ; it picks tptype in sendtpregisterRequest and
	 * the failure toast text in mHandler.
	 */
	private boolean isXinLang = true;
	/**
	 * Assigned at the end of onCreate and used only by mHandler for the login-record GET.
	 */
	private AbHttpUtil mAbHttpUtil = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		lodingWaitUtil = new LodingWaitUtil(this);
		sharePreferenceUtil = new SharePreferenceUtil(this,
				"user_info");

		initView();
		initData();

		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);
	}

	private void initView() {
		login_bt = (Button) findViewById(R.id.login_bt);
		login_bt.setOnClickListener(this);

		findViewById(R.id.tvWeibo).setOnClickListener(this);
		findViewById(R.id.tvQq).setOnClickListener(this);

		TextView common_title_tv = (TextView) findViewById(R.id.common_title_tv);
		common_title_tv.setText("登录");

		login_tv = (TextView) findViewById(R.id.login_tv);
		login_tv.setText(Html.fromHtml("<u>还没有账号   立即注册</u>"));
		login_tv.setOnClickListener(this);

		user_name_et = (EditText) findViewById(R.id.user_name_et);
		pass_word_et = (EditText) findViewById(R.id.pass_word_et);

	}

	private void initData() {
		sharePreferenceUtil = new SharePreferenceUtil(this,
				"user_info");
	}

	@Override
	public void onClick(View v) {
		// ShareSDK is initialized on every click, before either third-party branch builds its
		// Platform.
		ShareSDK.initSDK(this);
		switch (v.getId()) {
		case R.id.login_bt: {
			// Without a network connection, every login branch shows DialogUtil's dialog instead
			// of a toast or request.
			if (NetCheck.isNetworkAvailable(this)) {
				// Spaces are stripped before the empty and phone-number checks, so an entry made
				// only of spaces counts as empty.
				if (StringUtils.isEmpty(user_name_et.getEditableText()
						.toString().replace(" ", ""))) {
					ToastUtil.showShort(this, "请输入手机号");
				} else if (!EditCheckUtil.isPhoneNumber(user_name_et
						.getEditableText().toString().replace(" ", ""))) {
					ToastUtil.showShort(this, "手机号格式不正确");
				} else {
					// The password's emptiness check ignores spaces, but passwordCheck receives
					// the raw text; sendLoginRequest later sends the password with spaces
					// stripped.
					if (StringUtils.isEmpty(pass_word_et.getEditableText()
							.toString().replace(" ", ""))) {
						ToastUtil.showShort(this, "请输入密码");
					} else if (!EditCheckUtil.passwordCheck(pass_word_et
							.getEditableText().toString())) {
						ToastUtil.showShort(this, "密码为5~16位字符");
					} else {
						// 发起登陆请求
						sendLoginRequest();
					}
				}
			} else {
				DialogUtil.ShowDialog(this);
			}
		}
			break;
		case R.id.login_tv: {
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.tvWeibo:
			if (NetCheck.isNetworkAvailable(this)) {
				// All four entry points are made unclickable so a second login cannot start while
				// authorization runs; onError, onCancel and the MSG_AUTH_CANCEL case of mHandler
				// turn them back on.
				login_bt.setClickable(false);
				login_tv.setClickable(false);
				findViewById(R.id.tvQq).setClickable(false);
				findViewById(R.id.tvWeibo).setClickable(false);
				isXinLang = true;
				
				Platform plat = new SinaWeibo(this);
				authorize(plat);
			} else {
				DialogUtil.ShowDialog(this);
			}
			break;
		case R.id.tvQq:
			if (NetCheck.isNetworkAvailable(this)) {
				login_bt.setClickable(false);
				login_tv.setClickable(false);
				
				findViewById(R.id.tvWeibo).setClickable(false);
				findViewById(R.id.tvQq).setClickable(false);
				isXinLang = false;
			    
				Platform plat = new QZone(this);
				authorize(plat);
				
			} else {
				DialogUtil.ShowDialog(this);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 第三方平台授权并登录
	 * 
	 * @param plat
	 */
	private void authorize(Platform plat) {
		if (plat == null) {
			popupOthers();
			return;
		}

		// A still-valid stored authorization with a user id skips the ShareSDK round trip: a toast
		// message is queued and login runs at once with the cached name and icon.
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				UIHandler.sendEmptyMessage(MSG_USERID_FOUND, this);
				HashMap<String, Object> m = new HashMap<String, Object>();
				m.put("userName", plat.getDb().getUserName());
				m.put("userIcon", plat.getDb().getUserIcon());
				login(plat.getName(), userId, plat.getDb().getUserName(), m,plat);
				return;
			}
		}
		// Otherwise this activity receives the outcome: showUser(null) asks for the signed-in
		// user's own profile, and the result comes back to onComplete, onError or onCancel with
		// ACTION_USER_INFOR.
		plat.setPlatformActionListener(this);
		plat.SSOSetting(true);
		plat.showUser(null);
	}

	/**
	 * Posts the space-stripped phone number and password to the login endpoint. A loading dialog
	 * is shown in onStart and removed in onFinish, and results reach the UI only through mHandler
	 * codes 0 (success) and 1 (failure).
	 */
	private void sendLoginRequest() {

		RequestParams rq = new RequestParams();
		rq.put("contactTel",
				user_name_et.getEditableText().toString().replace(" ", ""));
		rq.put("password",
				pass_word_et.getEditableText().toString().replace(" ", ""));

		HttpUtil.post(DConfig.getUrl("/control/system/userController/login.do"), rq,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
						lodingWaitUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						resendCount = 0;
						String data = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + data);
						// An empty body posts nothing to mHandler, so the user sees no toast for
						// that response.
						if (!StringUtils.isEmpty(data)) {
							try {
								JSONObject jsonObj = new JSONObject(data);
								int status = jsonObj.optInt("status");
								message = jsonObj.optString("message");
								// Only status 0 counts as success. getJSONObject throws if result
								// is missing, which lands in the catch and is reported as a
								// failure with the exception text.
								if (status == 0) {
									JSONObject jsonObjRes = jsonObj
											.getJSONObject("result");
									// The user id must be stored before code 0 is posted, because
									// mHandler reads it for the push alias and the login-record
									// URL.
									sharePreferenceUtil.setUserId(jsonObjRes
											.optString("userid"));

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

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Resends only when the error text matches exactly and the count allows.
						// The post-increment compares before adding, so if MAX_RESEND were 3,
						// counts 0, 1 and 2 would each trigger a resend and the fourth such
						// failure would show "登录失败".
						if ("The target server failed to respond".equals(error
								.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
							sendLoginRequest();
						} else {
							message = "登录失败";
							mHandler.sendEmptyMessage(1);
						}
					}

					public void onFinish() {
						super.onFinish();
						lodingWaitUtil.cancelAlertDialog();
					}
				});
	}

	/**
	 * Registers the third-party id and name with the server, with tptype "3" when Weibo was chosen
	 * and "2" for QQ. Success stores the user id and posts MSG_LOGIN to mHandler. Any other
	 * status, a parse error or a final network failure posts MSG_AUTH_CANCEL, and no loading
	 * dialog is shown.
	 */
	private void sendtpregisterRequest(String tpid,String userName) {

		RequestParams rq = new RequestParams();
		rq.put("tpid", tpid);
		rq.put("tpname", userName);
		String tptype = "";
		if (isXinLang == true) {
			tptype = "3";
		} else {
			tptype = "2";
		}
		rq.put("tptype", tptype);

		HttpUtil.post(DConfig.getUrl("/control/system/userController/tpregister.do"), rq,
				new AsyncHttpResponseHandler() {
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						resendCount = 0;
						String data = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + data);
						if (!StringUtils.isEmpty(data)) {
							try {
								JSONObject jsonObj = new JSONObject(data);
								int status = jsonObj.optInt("status");
								message = jsonObj.optString("message");
								// result is read before the status test, so a response without it
								// goes to the catch even when status is nonzero; both paths end in
								// MSG_AUTH_CANCEL.
								JSONObject jsonObjRes = jsonObj
										.getJSONObject("result");
								if (status == 0) {

									sharePreferenceUtil
											.setUserId(jsonObjRes
													.optString("userid"));

									mHandler.sendEmptyMessage(MSG_LOGIN);
								} else {
									mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								message = e.getMessage();
								mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Uses the same shared resendCount and the same retry rule as
						// sendLoginRequest, resending with the same id and name.
						if ("The target server failed to respond".equals(error
								.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
							sendtpregisterRequest(tpid,userName);
						} else {
							mHandler.sendEmptyMessage(MSG_AUTH_CANCEL);
						}
					}

					public void onFinish() {
						super.onFinish();
					}
				});
	}

	// 处理点击其他第三方登录的
	private void popupOthers() {
	}

	/**
	 * Only the profile action is handled: a toast is queued through UIHandler and login runs with
	 * the id and name from the platform's database.
	 */
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_COMPLETE, this);
			login(platform.getName(), platform.getDb().getUserId(), platform
					.getDb().getUserName(), res, platform);
			platformForLogin = platform;
		}
		System.out.println(res);
	}

	/**
	 * Unlocks the buttons locked in onClick for the profile action; the stack trace is printed for
	 * any action.
	 */
	public void onError(Platform platform, int action, Throwable t) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_ERROR, this);

			login_bt.setClickable(true);
			login_tv.setClickable(true);
			
			findViewById(R.id.tvWeibo).setClickable(true);
			findViewById(R.id.tvQq).setClickable(true);
		}
		t.printStackTrace();
	}

	public void onCancel(Platform platform, int action) {
		if (action == Platform.ACTION_USER_INFOR) {
			UIHandler.sendEmptyMessage(MSG_AUTH_CANCEL, this);

			login_bt.setClickable(true);
			login_tv.setClickable(true);
			
			findViewById(R.id.tvWeibo).setClickable(true);
			findViewById(R.id.tvQq).setClickable(true);
		}
	}

	/**
	 * Platform of the current third-party login, set in login before MSG_LOGIN is posted.
	 * handleMessage calls removeAccount on it, so it must be non-null by then.
	 */
	Platform platformForLogin;

	/**
	 * Starts the server registration and, independently, posts MSG_LOGIN to handleMessage through
	 * UIHandler, which clears the platform's stored authorization. Navigation waits for the server
	 * reply in mHandler.
	 */
	private void login(final String plat, String userId, String userName,
			HashMap<String, Object> userInfo, Platform platform) {
		platformForLogin = platform;
		sendtpregisterRequest(userId,userName);
		Message msg = new Message();
		msg.what = MSG_LOGIN;
		msg.obj = plat;
		UIHandler.sendMessage(msg, this);
	}

	/** 处理操作结果 */
	public boolean handleMessage(Message msg) {
		// Receives only the messages posted through UIHandler with this activity as callback. The
		// codes share values with mHandler's but are handled separately, so MSG_LOGIN here only
		// removes the account. Returning false tells Handler that the message was not fully
		// handled.
		switch (msg.what) {
		case MSG_USERID_FOUND: {
			Toast.makeText(this, R.string.userid_found, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_LOGIN: {
			platformForLogin.removeAccount();
		}
			break;
		case MSG_AUTH_CANCEL: {
			Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_ERROR: {
			Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		case MSG_AUTH_COMPLETE: {
			Toast.makeText(this, R.string.auth_complete, Toast.LENGTH_SHORT)
					.show();
		}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Result callback for setting the JPush alias. On code 6002 with a live connection, the same
	 * call is repeated after 1000 * 60 ms and passes this callback again, so retries continue
	 * while that code keeps returning. The alias is the user id with "-" replaced by "_", so
	 * "12-34" becomes "12_34".
	 */
	TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			switch (code) {
			case 6002:
				if (ExampleUtil.isConnected(getApplicationContext())) {
					// 延迟 60 秒后再次设置别名
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {

							JPushInterface.setAliasAndTags(
									getApplicationContext(), sharePreferenceUtil.getUserId().replace("-", "_"), null,
									mAliasCallback);
						}
					}, 1000 * 60);
				}
				break;
			default:
			}
		}

	};

	/**
	 * MSG_USERID_FOUND equals 1, the password-failure code in mHandler, but it is only sent
	 * through UIHandler, so the two never meet. A new code posted to mHandler must avoid 0 and 1.
	 */
	private static final int MSG_USERID_FOUND = 1;
	private static final int MSG_LOGIN = 2;
	private static final int MSG_AUTH_CANCEL = 3;
	private static final int MSG_AUTH_ERROR = 4;
	private static final int MSG_AUTH_COMPLETE = 5;

	/**
	 * Created when the activity object is built, so it is bound to the main thread's looper and
	 * lets network callbacks update views and start activities.
	 */
	private 	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Password login success: the push alias is set from the stored user id, push is
			// resumed, MainActivity opens, this activity finishes, a login record is sent and the
			// first-login flag is cleared.
			case 0: {
				ToastUtil.showLong(LoginActivity.this, message);
				JPushInterface.setAliasAndTags(getApplicationContext(), sharePreferenceUtil.getUserId().replace("-", "_"), null, mAliasCallback);
				// 重启接收推送
				JPushInterface.resumePush(LoginActivity.this);
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);

				LoginActivity.this.finish();
				// The login-record GET carries the user id as a query parameter. Its callbacks
				// only log, so its outcome does not affect navigation.
				String url = DConfig.getUrl("/control/website/logrecordController/add.do") + "?"
						+ "userid=" + sharePreferenceUtil.getUserId();

				mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess");

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

						Log.d(TAG, "onFailure");
					}

					@Override
					public void onStart() {
						Log.d(TAG, "onStart");

					}

					@Override
					public void onFinish() {
						Log.d(TAG, "onFinish");
					}

				});

				sharePreferenceUtil.setIsFristLogin(false);
			}
				break;
			case 1: {
				// 登录失败提示
				ToastUtil.showLong(LoginActivity.this, message);
			}
				break;
			// Third-party success runs the same steps as case 0, except that no push alias is set
			// and the server message toast comes last.
			case MSG_LOGIN: {
				// 授权登录的
				Intent intent = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent);

				LoginActivity.this.finish();
				String url = DConfig.getUrl("/control/website/logrecordController/add.do") + "?"
						+ "userid=" + sharePreferenceUtil.getUserId();

				mAbHttpUtil.get(url, new AbStringHttpResponseListener() {

					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess");

					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {

						Log.d(TAG, "onFailure");
					}

					@Override
					public void onStart() {
						Log.d(TAG, "onStart");

					}

					@Override
					public void onFinish() {
						Log.d(TAG, "onFinish");
					}

				});

				sharePreferenceUtil.setIsFristLogin(false);
				ToastUtil.showLong(LoginActivity.this, message);
			}
				break;
			// Shown for any third-party server failure, with the text chosen by isXinLang, and it
			// unlocks the four buttons.
			case MSG_AUTH_CANCEL: {
				if (isXinLang) {
					ToastUtil.showLong(LoginActivity.this, "新浪登录失败");
				} else {
					ToastUtil.showLong(LoginActivity.this, "QQ登录失败");
				}
				login_bt.setClickable(true);
				login_tv.setClickable(true);
				findViewById(R.id.tvWeibo).setClickable(true);
				findViewById(R.id.tvQq).setClickable(true);
			}
				break;
			default:
				break;
			}
		};
	};

}
