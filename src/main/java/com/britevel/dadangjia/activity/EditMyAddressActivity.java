/*
 * Adds, edits or deletes one delivery address for the stored user. The intent extra "inNewAddr"
 * chooses the mode. "true" opens blank fields for an add; any other value fills the fields from a
 * ReceiptAddressEntity extra and keeps its id for edit and delete. Save checks the fields and
 * posts add or edit, and the delete button confirms before posting delete. Each parsed response
 * sets message and sends one code to mHandler, which toasts it and closes the screen on success.
 * resendCount is shared by all three requests.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.ReceiptAddressEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.EditCheckUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.WiperSwitch;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改地址  添加地址 删除地址
 */
public class EditMyAddressActivity extends Activity implements View.OnClickListener {
	public static final String TAG = "EditMyAddressActivity";
	/**
	 * Toast text for mHandler; holds the server's "message" or an exception message from the last
	 * parsed response.
	 */
	private String message;
	private int resendCount;// 无响应时已连续重发的次数
	private LodingWaitUtil lodingWaitUtil;
	private Button save_btn;
	private EditText name;
	private EditText address;
	private String userId;
	private EditText phone;
	private EditText zip_code;
	private WiperSwitch wiperSwitch;
	private Button delBtn;
	/**
	 * Id of the address being edited, taken from the entity; edit and delete send it as "id", and
	 * it stays null in add mode.
	 */
	private String addrId;
	private SharePreferenceUtil sharePreferenceUtil;
	/**
	 * Overwritten in initData by the "inNewAddr" extra, then compared with "true" there and again
	 * on save.
	 */
	private String isNewAddr = "false"; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_address_activity);
		lodingWaitUtil = new LodingWaitUtil(this);
		initView();
		initData();
	}

	private void initView() {

		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);

		TextView title_tv = (TextView) findViewById(R.id.common_title_tv);
		title_tv.setText("编辑收货地址");

		delBtn = (Button) findViewById(R.id.title_right_txt_btn);
		delBtn.setVisibility(View.VISIBLE);
		// The title's right button acts as the delete button; initData hides it when adding a new
		// address.
		delBtn.setBackgroundResource(R.drawable.addr_del);
		
		delBtn.setOnClickListener(this);

		name = (EditText) findViewById(R.id.name);
		address = (EditText) findViewById(R.id.address);
		phone = (EditText) findViewById(R.id.phone);
		zip_code = (EditText) findViewById(R.id.zip_code);

		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		wiperSwitch= (WiperSwitch) findViewById(R.id.wiperSwitch);
	
		// The listener does nothing; the switch position is read from currentState only when
		// saving.
		wiperSwitch.setOnChangedListener(new WiperSwitch.OnChangedListener() {
			
			@Override
			public void OnChanged(boolean CheckState) {
				
			}
		});
			
	
		
	}

	private void initData() {
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		
		userId = sharePreferenceUtil.getUserId();
		
		isNewAddr = getIntent().getStringExtra("inNewAddr");
		
		
		
		// In add mode the form starts blank with the switch on, so a new address sends flag "Y"
		// unless the user switches it off.
		if (isNewAddr.equals("true")) {
			
			delBtn.setVisibility(View.INVISIBLE);
			
			name.setText("");
			address.setText("");
			phone.setText("");
			zip_code.setText("");
			wiperSwitch.setState(true);
		}else{

			ReceiptAddressEntity entity = (ReceiptAddressEntity) getIntent().getSerializableExtra("receiptAddress");
			
			name.setText(entity.getUserName());
			address.setText(entity.getAddress());
			phone.setText(entity.getPhone());
			// Appending "" turns the zip value into text before it goes into the field.
			zip_code.setText(entity.getZip_code()+"");
			
			addrId = entity.getTrainaddid();
			
			// The usual flag sets the switch, which becomes the "flag" field sent on save.
			boolean isUsual = entity.isUsual();
			
			if (isUsual) {
				
				wiperSwitch.setState(true);
				
			}else{
				wiperSwitch.setState(false);
			}
			
			
		}
		

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.save_btn:

			// Each check strips spaces before comparing, so a field of only spaces counts as
			// empty; the first failing check shows its toast and nothing is sent.
			if (name.getText().toString().replace(" ", "").equals("")) {

				ToastUtil.showShort(EditMyAddressActivity.this, "姓名为空!");
				
			} else if (address.getText().toString().replace(" ", "").equals("")) {

				ToastUtil.showShort(EditMyAddressActivity.this, "地址为空!");
				
			} else if (phone.getText().toString().replace(" ", "").equals("")) {

				ToastUtil.showShort(EditMyAddressActivity.this, "联系方式为空!");

				
			} else if (!(EditCheckUtil.isPhoneNumber(phone.getEditableText().toString().replace(" ", "")))&&!(EditCheckUtil.isMachineNumber(phone.getEditableText().toString().replace(" ", "")))) {
				// The number passes if either the mobile check or the landline check accepts it;
				// this toast shows only when both reject it.
				ToastUtil.showShort(EditMyAddressActivity.this, "联系方式格式不正确");

				
			}  
			else {

				// The values sent are the raw field texts with spaces kept, and zip is sent
				// without any check.
				String isOften = "N";

				// Switch on sends "Y" and switch off sends "N".
				if (wiperSwitch.currentState == false) {
					isOften = "N";
				} else if (wiperSwitch.currentState == true) {
					isOften = "Y";
				}

				// Add mode posts without an id, while edit mode also sends addrId.
				if (isNewAddr.equals("true")) {
					sendAddrAddRequest(name.getText().toString(),
							address.getText().toString(), zip_code.getText()
									.toString(), phone.getText().toString(),
							isOften, userId);

				}else{
					
					sendAddrEditRequest(addrId, name.getText().toString(),
							address.getText().toString(), zip_code.getText()
									.toString(), phone.getText().toString(),
									isOften, userId);
					
				}

			}

			break;
		case R.id.title_right_txt_btn:
			
			// The button labelled "取消" is the positive one and only closes the dialog; the one
			// labelled "确定" is the negative one and posts the delete.
			new AlertDialog.Builder(EditMyAddressActivity.this).setTitle("删除")
			
			.setMessage("是否确认删除？")

			.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			})

			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					sendAddrCancleRequest();
				}
			}).show();
			
			
			break;

		case R.id.title_left_btn:
			finish();
			break;
		}
	}

	/**
	 * 添加收货地址请求
	 */
	private void sendAddrAddRequest(String name, String address, String zip,
			String contactTel, String flag, String userid) {
		// Posts the new address. On success mHandler gets 0 and the screen closes; on a non-zero
		// status or a parse error it gets 1 and the form stays open.
		RequestParams rq = new RequestParams();

		rq.put("name", name);

		rq.put("address", address);

		rq.put("zip", zip);

		rq.put("contactTel", contactTel);

		rq.put("flag", flag);

		rq.put("userid", userid);

		String url = "/control/system/trainController/add.do";
		url = DConfig.getUrl(url);

		HttpUtil.post(url, rq, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {

				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A response resets the shared counter, so a later no-response failure in any of
				// the three requests gets the full number of retries.
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);

				Log.i(TAG, "Get 请求返回成功JSON值: " + content);

				// An empty body sends no message, so only the loading dialog closes.
				if (!StringUtils.isEmpty(content)) {

					try {

						JSONObject jsonObj = new JSONObject(content);

						int status = jsonObj.optInt("status");

						message = jsonObj.optString("message");

						if (status == 0) {

							mHandler.sendEmptyMessage(0);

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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// Only this exact failure message retries, with the same arguments, at most
				// MAX_RESEND times in a row. Other failures close the dialog with no toast, and the
				// screen stays open.
				if("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
					
					sendAddrAddRequest(name, address, zip, contactTel, flag, userid);
					
				}

			}
			
			@Override
			public void onFinish() {

				super.onFinish();

				lodingWaitUtil.cancelAlertDialog();
			}
		});

	}
	
	/**
	 * 删除收货地址请求
	 */
	private void sendAddrCancleRequest() {
		// Sends only addrId, the id taken from the entity in edit mode.
		RequestParams rq = new RequestParams();

		rq.put("id", addrId);

		String url = "/control/system/trainController/cancle.do";
		url = DConfig.getUrl(url);

		HttpUtil.post(url, rq, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {

				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);

				Log.i(TAG, "Get 请求返回成功JSON值: " + content);

				if (!StringUtils.isEmpty(content)) {

					try {

						JSONObject jsonObj = new JSONObject(content);

						int status = jsonObj.optInt("status");

						message = jsonObj.optString("message");

						if (status == 0) {

							// Code 2 shows the message and closes the screen; code 3 shows it and
							// keeps the screen open.
							mHandler.sendEmptyMessage(2);

						} else {

							mHandler.sendEmptyMessage(3);
							
						}

					} catch (Exception e) {
						e.printStackTrace();

						message = e.getMessage();
						
						mHandler.sendEmptyMessage(3);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// As with add, only this failure message is retried, up to MAX_RESEND times in a
				// row counted on the shared resendCount; other failures just close the dialog.
				if("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
					
					sendAddrCancleRequest();

				}

			}
			
			@Override
			public void onFinish() {

				super.onFinish();

				lodingWaitUtil.cancelAlertDialog();
				
			}
		});

	}
	
	/**
	 * 编辑收货地址请求
	 */
	private void sendAddrEditRequest(String id, String name, String address, String zip,
			String contactTel, String flag, String userid) {
		// Same fields as the add request, plus "id" from addrId, posted to the edit endpoint.
		RequestParams rq = new RequestParams();

		rq.put("id", id);
		
		rq.put("name", name);

		rq.put("address", address);

		rq.put("zip", zip);

		rq.put("contactTel", contactTel);

		rq.put("flag", flag);

		rq.put("userid", userid);

		String url = "/control/system/trainController/edit.do";
		url = DConfig.getUrl(url);

		HttpUtil.post(url, rq, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {

				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);

				Log.i(TAG, "Get 请求返回成功JSON值: " + content);

				if (!StringUtils.isEmpty(content)) {

					try {

						JSONObject jsonObj = new JSONObject(content);

						int status = jsonObj.optInt("status");

						message = jsonObj.optString("message");

						if (status == 0) {

							// Code 4 closes the screen after the toast; code 5 leaves the form
							// open.
							mHandler.sendEmptyMessage(4);

						} else {

							mHandler.sendEmptyMessage(5);
							
						}

					} catch (Exception e) {
						e.printStackTrace();

						message = e.getMessage();
						
						mHandler.sendEmptyMessage(5);
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
					
					// The retry resends the arguments captured when save was pressed and does not
					// re-read the fields.
					sendAddrEditRequest(id, name, address, zip, contactTel, flag, userid);

				}

			}
			
			@Override
			public void onFinish() {

				super.onFinish();

				lodingWaitUtil.cancelAlertDialog();
				
			}
		});

	}
	
	// 0/1: 添加成功/失败, 2/3: 删除成功/失败, 4/5: 编辑成功/失败
    private Handler mHandler = new Handler(){
		
		// Each case toasts message; the even codes, which are the successes, also finish the
		// activity.
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				
				ToastUtil.showLong(EditMyAddressActivity.this, message);
				
				finish();
				
				break;
				
			case 1:
				
				ToastUtil.showLong(EditMyAddressActivity.this, message);
				
				break;
				
			case 2:
				
				ToastUtil.showLong(EditMyAddressActivity.this, message);
				
				finish();
				
				break;
				
			case 3:
				
				ToastUtil.showLong(EditMyAddressActivity.this, message);
				
				break;
				
			case 4:
				
				ToastUtil.showLong(EditMyAddressActivity.this, message);
				
				finish();
				
				break;
				
			case 5:
				
				ToastUtil.showLong(EditMyAddressActivity.this, message);
				
				break;
				
			default:
				break;
				
				

			}
		}

	};
}
