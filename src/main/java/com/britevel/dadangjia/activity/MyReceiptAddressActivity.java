/*
 * Shows the signed-in user's saved receipt addresses and reloads them from the server every time
 * the screen resumes. onResume calls sendMytrainRequest, which posts the user id; the success
 * callback refills the shared list, and handler codes 0 and 1 hand that list to the adapter
 * through runOnUiThread. The list is held by the activity and given to the adapter by reference,
 * so it is cleared and refilled in place. Tapping a row either returns the address to the caller
 * (when isFromOrder is "true") or opens EditMyAddressActivity; the title's right button opens that
 * editor for a new address.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.ReceiptAddressEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MyListView;
import com.britevel.dadangjia.viewcomponent.MyReceiptAddressAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的地址
 */
public class MyReceiptAddressActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener{
	public static final String TAG = "MyReceiptAddressActivity";
	private MyListView myListView;
	private List<ReceiptAddressEntity> list = new ArrayList<ReceiptAddressEntity>();
	private MyReceiptAddressAdapter addressAdapter;
	
	/**
	 * Replaced in initData by the intent extra, which can be null; a null never equals "true", so
	 * rows then open the editor.
	 */
	private String isFromOrder = "false";
	/**
	 * 用户Id
	 */
	private String userId;
	private Boolean isOftenUsed = false;
	/**
	 * 网络请求Loding等待
	 */
	private LodingWaitUtil lodingWaitUtil;
	/**
	 * SharedPreferences 简化存储操作
	 */
	private SharePreferenceUtil sharePreferenceUtil;
	private String message;
	/**
	 * Reset to 0 on any successful response, so the resend limit counts only an unbroken run of
	 * unanswered requests.
	 */
	private int resendCount;// 无响应时已连续重发的次数
	
	/**
	 * 消息处理Handler
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 0 follows a zero status and code 1 a non-zero status or a parse error; both
			// refresh, because the list has already been cleared by then.
			switch (msg.what) {
			case 0:
				refreshAdapter(list);
				break;
			case 1:
				refreshAdapter(list);
				ToastUtil.showLong(MyReceiptAddressActivity.this,"获取地址失败");
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_receipt_address_activity);
		lodingWaitUtil = new LodingWaitUtil(this);
		initView();
		initData();
		
	}
	
	/**
	 * 初始化view
	 */
	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);

		TextView titleTv = (TextView) findViewById(R.id.common_title_tv);
		titleTv.setText("我的地址");

		Button addBtn = (Button) findViewById(R.id.title_right_txt_btn);
		addBtn.setVisibility(View.VISIBLE);
		addBtn.setBackgroundResource(R.drawable.addr_add);
		addBtn.setOnClickListener(this);

		myListView = (MyListView) findViewById(R.id.myAddressListView);
		myListView.setOnItemClickListener(this);
	}
	
	/**
	 * 初始化数据控制层
	 */
	private void initData() {
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		userId = sharePreferenceUtil.getUserId();
		// The caller passes this flag as a string, "true" or "false", not as a boolean.
		isFromOrder = getIntent().getStringExtra("isFromOrder");
		addressAdapter = new MyReceiptAddressAdapter(this, list);
		myListView.setAdapter(addressAdapter);
		
	}
	/**
	 * position indexes the shared list directly, so it must match the order the adapter shows.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if ("true".equals(isFromOrder)) {
			// In order mode the chosen address goes back to the caller as four string extras with
			// RESULT_OK, and this screen closes.
			Intent return_data = new Intent();
			return_data.putExtra("name", list.get(position).getUserName());
			return_data.putExtra("phone", list.get(position).getPhone());
			return_data.putExtra("address", list.get(position).getAddress());
			return_data.putExtra("trainid", list.get(position).getTrainaddid());
			setResult(RESULT_OK, return_data);
			finish();
		} else {
			Intent intent = new Intent(this, EditMyAddressActivity.class);
			// The editor reads "inNewAddr" as a string flag: "false" means edit the entity passed
			// under "receiptAddress", and "true" (used at the title button) means create a new
			// one.
			intent.putExtra("inNewAddr", "false");
			ReceiptAddressEntity entity = list.get(position);
			Bundle bundle = new Bundle();
			bundle.putSerializable("receiptAddress", entity);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
	/**
	 * 刷新适配器
	 */
	private void refreshAdapter(final List<ReceiptAddressEntity> items) {
		// The adapter always gets the same list object; the update is posted to the UI thread so
		// the list view is only touched there.
		MyReceiptAddressActivity.this.runOnUiThread(new Runnable() {
			public void run() {
				addressAdapter.refreshAdapter(items);
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.title_right_txt_btn:
			Intent intent = new Intent(this, EditMyAddressActivity.class);
			intent.putExtra("inNewAddr", "true");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onResume() {
		// Reloading on every resume means changes made in EditMyAddressActivity appear when the
		// user comes back.
		super.onResume();
				//发送我的地址请求
		sendMytrainRequest();
		
	}
	
	/**
	 * 发送我的地址查询 请求
	 */
	private void sendMytrainRequest() {
		RequestParams rq = new RequestParams();
		rq.put("userid", userId);

		HttpUtil.post(DConfig.getUrl("/control/system/trainController/mytrain.do"), rq, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				lodingWaitUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				resendCount = 0;
				String result = StringUtils.byteToString(responseBody);
				Log.i(TAG, "Get 请求返回成功JSON值: " + result);
				// An empty body changes nothing: the list is not cleared and no handler message is
				// sent.
				if (!StringUtils.isEmpty(result)) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						/**
						 * 获取Json值
						 */
						int status = jsonObj.optInt("status");
						message = jsonObj.optString("message");
						// Clearing before parsing stops a reload from appending duplicates, and a
						// non-zero status leaves the screen empty.
						if(list.size() > 0){
							list.clear();
						}
						if(status == 0){
							mHandler.sendEmptyMessage(0);
							// The records are expected under result.records; if "result" is
							// missing, optJSONObject returns null, and the exception that follows
							// is caught below and reported as code 1.
							JSONArray jsonObjRecArr = jsonObj.optJSONObject("result").optJSONArray("records");
							for (int i = 0; i < jsonObjRecArr.length(); i++) {
								ReceiptAddressEntity receiptAddressEntity = new ReceiptAddressEntity();
								JSONObject jSONObjectItem = jsonObjRecArr.getJSONObject(i);
								receiptAddressEntity.setTrainaddid(jSONObjectItem.optString("id"));
								receiptAddressEntity.setUserName(jSONObjectItem.optString("name"));
								receiptAddressEntity.setPhone(jSONObjectItem.optString("contactTel"));
								receiptAddressEntity.setZip_code(jSONObjectItem.optString("zip"));
								receiptAddressEntity.setAddress(jSONObjectItem.optString("address"));
								// Only the exact value "Y" marks an address as usual; a missing
								// flag reads as an empty string and gives false.
								if(jSONObjectItem.optString("flag").equals("Y")){
									receiptAddressEntity.setUsual(true);
								}else{
									receiptAddressEntity.setUsual(false);
								}
								receiptAddressEntity.setUserId(jSONObjectItem.optString("userid"));
								list.add(receiptAddressEntity);
							}
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
						message = e.getMessage();
						mHandler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A resend happens only for this exact error text, and because && short-circuits,
				// the counter only goes up on those errors. The post-increment compares the old
				// value, so with a limit of 2, the failures seen at counts 0 and 1 resend and the
				// third stops.
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
					sendMytrainRequest();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// The dialog closes after every attempt; a resend shows it again through its own
				// onStart.
				lodingWaitUtil.cancelAlertDialog();
			}
		});
	}

}
