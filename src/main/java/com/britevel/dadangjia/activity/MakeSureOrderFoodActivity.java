/*
 * Shows the confirmation screen for a food order. It reads the goods list, shop id and shop name
 * from the launching Intent, sums price times count into the shown total, and recomputes that
 * total when a row is swiped away. Two child screens return the time range with person count and
 * the contact details through onActivityResult, which fills startTime, endTime, orderNum and
 * trainid. Both submit buttons set payWay and then call sendAddOrderRequest, which checks those
 * fields and posts the order with its products as a JSON array. The result reaches mHandler, where
 * payWay decides between starting AlipayUtil, whose outcome arrives in mPayHandler, and returning
 * straight to MainActivity.
 */
package com.britevel.dadangjia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.GoodsEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.MathUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.utils.alipay.AlipayUtil;
import com.britevel.dadangjia.utils.alipay.Result;
import com.britevel.dadangjia.viewcomponent.MakeSureOrderFoodAdapter;
import com.britevel.dadangjia.widget.SwipeListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 餐饮确认订单界面
 */
@SuppressLint("HandlerLeak")
public class MakeSureOrderFoodActivity extends Activity implements
		OnClickListener {
	private static final String TAG = MakeSureOrderFoodActivity.class
			.getSimpleName();
	/**
	 * Request code for the time and person picker; onActivityResult reads time_begin, time_end and
	 * person_num under it.
	 */
	public static final int ORDERFOOD = 0;
	/**
	 * Request code for the address screen, whose result carries address, name, phone and trainid.
	 */
	private static final int ADDRESS_RETURN = 1;

	private ImageView food_room_iv, food_hall_iv;
	private TextView person_num_tv;
	private TextView booking, total_price, start_end_time;
	private TextView alipay_tv;
	private EditText message_et;
	/**
	 * The two flags record which choice image was last switched on; each click handler clears the
	 * other flag before testing its own.
	 */
	private boolean food_room_boolean = false;
	private boolean food_hall_boolean = false;
	/**
	 * Scratch accumulator for the price sum, reset to 0.0 after every sum so the next sum starts
	 * from zero.
	 */
	private Double total_price_double = 0.0;
	/**
	 * Last computed total, tested against zero and sent as totalprice.
	 */
	private Double total_price_for_push_order=0.0;
	/**
	 * Person count as a string; it stays "0" until the picker returns, so parseInt yields 0 and
	 * submission is refused.
	 */
	private String orderNum = "0";
	/**
	 * Sent as the room parameter; "2" is also the value set when the room image is switched off.
	 */
	private String isRoom="2";
	private SwipeListView swipeListView;
	private List<GoodsEntity> list;
	/**
	 * Recomputed from the list on every submission and later passed to AlipayUtil as the amount.
	 */
	private double totalPrice = 0;
	private JSONArray array;
	private LinearLayout time_make_sure,time_make_sure1,make_sure_info_ll;
	/**
	 * startTime and endTime stay empty until the picker returns, and an empty value stops
	 * submission with a toast.
	 */
	private String startTime = "";
	private String endTime = "";
	/**
	 * Contact id from the address screen; empty blocks both submit paths.
	 */
	private String trainid = "";
	/**
	 * Taken from result.code in a successful response before mHandler gets message 0.
	 */
	private String orderId;
	/**
	 * Server message or a fallback text, shown by mHandler.
	 */
	private String message;
	private int resendCount;// 无响应时已连续重发的次数
	private LodingWaitUtil lodingWaitUtil;
	private String shopId;
	private String shopName;
	private SharePreferenceUtil sharePreferenceUtil;
	private TextView info_addr_tv,info_name_tv,info_phone_tv;
	private MakeSureOrderFoodAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_sure_order_food_activity);
		shopId = getIntent().getStringExtra(ShopEntity.SHOP_ID);
		shopName = getIntent().getStringExtra(ShopEntity.SHOP_NAME);
		// The user_info preferences supply the online-pay flag read in initView and the userid
		// sent with the order.
		sharePreferenceUtil = new SharePreferenceUtil(this,
				"user_info");
		lodingWaitUtil = new LodingWaitUtil(this);
		initView();
		initData();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		// Common
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView common_title_tv = (TextView) findViewById(R.id.common_title_tv);
		common_title_tv.setText("确认订单");
		total_price = (TextView) findViewById(R.id.total_price);
		total_price.getPaint().setFakeBoldText(true);

		time_make_sure = (LinearLayout) findViewById(R.id.time_make_sure);
		time_make_sure.setOnClickListener(this);
		time_make_sure1 = (LinearLayout) findViewById(R.id.time_make_sure1);
		time_make_sure1.setOnClickListener(this);
		start_end_time = (TextView) findViewById(R.id.start_end_time);
		person_num_tv = (TextView) findViewById(R.id.person_num_tv);
		food_room_iv = (ImageView) findViewById(R.id.food_room_iv);
		food_room_iv.setOnClickListener(this);
		food_hall_iv = (ImageView) findViewById(R.id.food_hall_iv);
		food_hall_iv.setOnClickListener(this);
		// Starts with the room image in the unchecked drawable, matching the initial isRoom of
		// "2".
		food_room_iv.setBackgroundResource(R.drawable.pay_choose_normal);
		swipeListView = (SwipeListView) findViewById(R.id.pull_refresh_list);
		booking = (TextView) findViewById(R.id.booking);
		booking.setOnClickListener(this);
		alipay_tv = (TextView) findViewById(R.id.alipay_tv);
		// A flag of 1 hides the Alipay button and 0 shows it; any other value leaves the layout's
		// own visibility.
		if(sharePreferenceUtil.getOnlinePay()==1){
			alipay_tv.setVisibility(View.GONE);
		}else if(sharePreferenceUtil.getOnlinePay()==0){
			alipay_tv.setVisibility(View.VISIBLE);
		}
		alipay_tv.setOnClickListener(this);
		message_et = (EditText) findViewById(R.id.message_et);
		make_sure_info_ll = (LinearLayout) findViewById(R.id.make_sure_info_ll);
		make_sure_info_ll.setOnClickListener(this);
		info_name_tv = (TextView) findViewById(R.id.info_name_tv);
		info_phone_tv = (TextView) findViewById(R.id.info_phone_tv);
		info_addr_tv = (TextView) findViewById(R.id.info_addr_tv);

	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// The caller must put a List of GoodsEntity under listForGoodEntity, because size() is
		// called on it at once.
		list = (List<GoodsEntity>) getIntent().getSerializableExtra(
				"listForGoodEntity");
		for (int i = 0; i < list.size(); i++) {
			// Example: rows priced "12.5" with count "2" and "3" with count "1" give 25.0 + 3.0 =
			// 28.0.
			total_price_double += Double.valueOf(MathUtil.getBigDecimal(list
					.get(i).getGoodsPriceItem()))
					* Integer.valueOf(list.get(i).getGoodsCounts());
		}
		total_price.setText("¥" + MathUtil.getBigDecimal(total_price_double.toString()));
		// Copies the sum to the submitted total, then clears the accumulator so the swipe
		// listener's next sum does not add onto it.
		total_price_for_push_order = total_price_double;
		total_price_double = 0.0;
		adapter = new MakeSureOrderFoodAdapter(this, list,
				swipeListView.getRightViewWidth(), swipeListView);
		// 设置右侧item的单击事件
		adapter.setOnRightItemClickListener(new MakeSureOrderFoodAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// Removes the row first, so the height, the adapter and the new sum all see the
				// shortened list.
				list.remove(position);
				setListViewHeightBasedOnChildren(swipeListView);
				adapter.refreshAdapter(list);
				for (int i = 0; i < list.size(); i++) {
					total_price_double += Double.valueOf(MathUtil
							.getBigDecimal(list.get(i).getGoodsPriceItem()))
							* Integer.valueOf(list.get(i).getGoodsCounts());
				}
				total_price
						.setText("¥" + MathUtil.getBigDecimal(total_price_double.toString()));
				total_price_for_push_order = total_price_double;
				total_price_double = 0.0;
			}
		});
		// The adapter is already assigned here, so the height is measured over the full list
		// before it is attached.
		setListViewHeightBasedOnChildren(swipeListView);
		swipeListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		// A click while the room flag is set switches the room image off, marks the hall image and
		// sets isRoom "2". Otherwise it marks the room image and sets isRoom "1". The hall flag is
		// cleared first, so one of the two branches always runs.
		case R.id.food_room_iv:
			food_hall_boolean = false;
			if (food_room_boolean == true && food_hall_boolean == false) {
				food_room_iv.setBackgroundResource(R.drawable.pay_choose_normal);
				food_hall_iv.setBackgroundResource(R.drawable.pay_choose_kick);
				isRoom = "2";
				food_room_boolean = false;
			} else if (food_room_boolean == false && food_hall_boolean == false) {
				food_room_iv.setBackgroundResource(R.drawable.pay_choose_kick);
				food_hall_iv.setBackgroundResource(R.drawable.pay_choose_normal);
				isRoom = "1";
				food_room_boolean = true;
			}

			break;
		// Mirror of the room handler: switching the hall off sets isRoom "1", and switching it on
		// sets "2".
		case R.id.food_hall_iv:
			food_room_boolean = false;
			if (food_room_boolean == false && food_hall_boolean == true) {
				food_room_iv.setBackgroundResource(R.drawable.pay_choose_kick);
				food_hall_iv.setBackgroundResource(R.drawable.pay_choose_normal);
				isRoom = "1";
				food_hall_boolean = false;
			} else if (food_room_boolean == false && food_hall_boolean == false) {
				food_room_iv.setBackgroundResource(R.drawable.pay_choose_normal);
				food_hall_iv.setBackgroundResource(R.drawable.pay_choose_kick);
				isRoom = "2";
				food_hall_boolean = true;
			}
			break;
		// 餐饮确认订单后结账
		case R.id.booking:
			try {
				// payWay must be set before the request, because mHandler reads it on success;
				// this button relies only on the checks inside sendAddOrderRequest.
				payWay = "3";
				sendAddOrderRequest("3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.alipay_tv:
			try {
				// These checks repeat ones inside sendAddOrderRequest. The button is made
				// unclickable before posting, and mHandler's failure case or the pay result turns
				// it back on.
				if (Integer.parseInt(orderNum) <= 0) {
					ToastUtil.showShort(MakeSureOrderFoodActivity.this, "请先选择人数!");
				} else if (trainid.equals("")) {
					ToastUtil.showShort(MakeSureOrderFoodActivity.this, "请先选择联系方式!");
				} else {
					alipay_tv.setClickable(false);
					payWay = "2";
					sendAddOrderRequest("2");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.time_make_sure:
		case R.id.time_make_sure1:
			// Both time rows open the same picker under ORDERFOOD.
			Intent intent = new Intent(this, SelectTimeAndPersonCount.class);
			startActivityForResult(intent, ORDERFOOD);
			break;
		case R.id.make_sure_info_ll:
			Intent intent_to_address = new Intent(
					MakeSureOrderFoodActivity.this, MyReceiptAddressActivity.class);
			// Passes isFromOrder as "true"; the chosen contact comes back under ADDRESS_RETURN.
			intent_to_address.putExtra("isFromOrder", "true");
			startActivityForResult(intent_to_address, ADDRESS_RETURN);
		default:
			break;
		}
	}

	private String payWay;

	/**
	 * Checks in order that the total is nonzero, a time is chosen, the person count is above zero,
	 * a contact is set and isRoom is not "-1". The first failure shows a toast and returns without
	 * posting. Parameters are added to rq as each check passes, and only when all pass is the post
	 * made. Failed retries call this method again, so each resend rebuilds everything from the
	 * current fields.
	 */
	private void sendAddOrderRequest(final String payway) throws JSONException {
		int num = 0;
		int i = 0;
		for (i = 0; i < list.size(); i++) {
			num = num + Integer.parseInt(list.get(i).getGoodsCounts());
		}
		RequestParams rq=new RequestParams();
		// After every row is swiped away the sum is 0.0, so this toast appears.
		if (total_price_for_push_order == 0) {
			ToastUtil.showShort(MakeSureOrderFoodActivity.this, "请先选择商品!");
		} else {
			// Formatted by the local getBigDecimal, for example 28.0 becomes "28.00".
			rq.put("totalprice",
					getBigDecimal(total_price_for_push_order.toString()));
			rq.put("shopid", shopId);
			rq.put("shopname", shopName);
			rq.put("payway", payway);
			rq.put("paystate","2");
			rq.put("flag", "1");
			if (startTime.equals("") || endTime.equals("")) {
				ToastUtil.showShort(MakeSureOrderFoodActivity.this, "请先进行时间确认!");
			} else {
				// Example: a start of "11" and an end of "13" give "11-13时".
				rq.put("ordertime", startTime + "-" + endTime + "时");
				rq.put("leavemes", message_et.getEditableText().toString());
				if (Integer.parseInt(orderNum) <= 0) {
					ToastUtil.showShort(MakeSureOrderFoodActivity.this, "请先选择人数!");
				} else if (trainid.equals("")) {
					ToastUtil.showShort(MakeSureOrderFoodActivity.this, "请先选择联系方式!");
				} else {
					rq.put("trainid",trainid);
					rq.put("ordernum", orderNum + "");

					if (isRoom.equals("-1")) {
						ToastUtil.showShort(this, "请先选择包厢或者大厅!");
					} else {
						rq.put("room", isRoom);
						rq.put("userid", sharePreferenceUtil.getUserId());
						
						// Rebuilt on each call, so a resend never carries rows from an earlier
						// attempt.
						array=new JSONArray();
						// 每次提交重新计算订单总价，避免重复提交时累加
						totalPrice = 0;
						for (int j = 0; j < list.size(); j++) {
							JSONObject jsonObject = new JSONObject();
							jsonObject.put("salenum", list.get(j).getGoodsCounts().toString());
							jsonObject.put("saleprice", list.get(j).getGoodsPriceItem().toString());
							jsonObject.put("productname", list.get(j).getGoodsName().toString());
							jsonObject.put("productid", list.get(j).getId().toString());
							// A non-numeric price or count throws NumberFormatException, which is
							// not a JSONException, so it propagates out of the click handler.
							totalPrice += Double.parseDouble(list.get(j).getGoodsPriceItem().toString())*Integer.parseInt(list.get(j).getGoodsCounts().toString());
							array.put(jsonObject);
						}
						rq.put("products", array.toString());
						HttpUtil.post(DConfig
								.getUrl("/control/order/orderController/add.do"),rq,
								new AsyncHttpResponseHandler() {
									@Override
									public void onStart() {
										super.onStart();
										lodingWaitUtil.showAlertDialog();
									}

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										// Any reply resets the resend counter, so a later failure
										// gets the full retry budget again.
										resendCount = 0;
										String content = StringUtils
												.byteToString(responseBody);
										Log.i(TAG, "Get 请求返回成功JSON值: "
												+ content);
										if (!StringUtils.isEmpty(content)) {
											try {
												JSONObject jsonObj = new JSONObject(
														content);
												int status = jsonObj
														.optInt("status");
												message = jsonObj.optString("message");
												// A status of 0 means success and sends message 0.
												// Any other status, a parse error or an empty body
												// sends message 1 with message set.
												if (status == 0) {
													JSONObject jsonRes = jsonObj
															.optJSONObject("result");
													orderId = jsonRes
															.optString("code");
													mHandler.sendEmptyMessage(0);
												} else {
													mHandler.sendEmptyMessage(1);
												}
											} catch (JSONException e) {
												e.printStackTrace();
												message = e.getMessage();
												mHandler.sendEmptyMessage(1);
											}
										} else {
											message = "下单失败";
											mHandler.sendEmptyMessage(1);
										}
									}

									@Override
									public void onFailure(int statusCode,
											org.apache.http.Header[] headers,
											byte[] responseBody, Throwable error) {
										// Retries only when the error text matches exactly. The
										// counter is post-incremented, so with a MAX_RESEND of 3,
										// counts 0, 1 and 2 pass and at most three resends happen
										// before failing.
										if ("The target server failed to respond"
												.equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
											try {
												sendAddOrderRequest(payway);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										} else {
											message = "下单失败";
											mHandler.sendEmptyMessage(1);
										}
									}
									@Override
									public void onFinish() {
										super.onFinish();
										// Closes the dialog opened in onStart on both the success
										// and failure paths.
										lodingWaitUtil.cancelAlertDialog();
									}
								});
					}
				}
			}
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Name and description both come from the first row, and the amount comes from the
				// totalPrice of the last submission.
				if (payWay.equals("2")) {
					// 参数1：上下文，参数2：回调handler，参数3：商品名称，参数4：商品描述，参数5：商品金额(***元)，参数6：订单号
					AlipayUtil alipayUtil = new AlipayUtil(
							MakeSureOrderFoodActivity.this, mPayHandler, list
									.get(0).getGoodsName()
									+ "", list.get(0).getGoodsName() + "",
							getBigDecimal(totalPrice + ""), orderId);
					alipayUtil.doAlipay();
				} else {
					ToastUtil.showLong(MakeSureOrderFoodActivity.this, message);
					Intent intent = new Intent();
					intent.setClass(MakeSureOrderFoodActivity.this,
							MainActivity.class);
					startActivity(intent);
					// MainActivity.singleton must already exist here.
					MainActivity.singleton.focus();
					finish();
				}
				break;
			case 1:
				ToastUtil.showLong(MakeSureOrderFoodActivity.this, message);
				alipay_tv.setClickable(true);
				break;
			}
		}
	};

	private Handler mPayHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case AlipayUtil.SDK_PAY_FLAG:
				// Result parses the string in msg.obj. A failed payment still returns home; only
				// the success toast is skipped.
				Result resultObj = new Result((String) msg.obj);
				if (resultObj.isPaySuccess()) {
					ToastUtil.showLong(MakeSureOrderFoodActivity.this, "支付成功");
				}
				Intent intent = new Intent();
				intent.setClass(MakeSureOrderFoodActivity.this,
						MainActivity.class);
				startActivity(intent);
				MainActivity.singleton.focus();
				alipay_tv.setClickable(true);
				finish();
				break;
			}
		}
	};

	/**
	 * 解决 在scrollView中添加ListView 只显示一项内容解决方法
	 * 
	 * @param swipeListView
	 */
	public void setListViewHeightBasedOnChildren(SwipeListView swipeListView) {
		// 获取ListView对应的Adapter
		if (adapter != null) {
			// Measures each row with unspecified specs and adds dividers between rows, so three
			// 100 px rows with a 2 px divider give 300 + 2 × 2 = 304.
			int totalHeight = 0;

			int len = adapter.getCount();
			for (int i = 0; i < len; i++) { // adapter.getCount()返回数据项的数目
				View listItem = adapter.getView(i, null, swipeListView);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = swipeListView.getLayoutParams();
			params.height = totalHeight + swipeListView.getDividerHeight()
					* (adapter.getCount() - 1);
			// swipeListView.getDividerHeight()获取子项间分隔符占用的高度
			// params.height最后得到整个ListView完整显示需要的高度
			swipeListView.setLayoutParams(params);
		}
	}

	/**
	 * 保留两位小数点的string
	 * 
	 * @param someDate
	 * @return
	 */
	private String getBigDecimal(String someDate) {

		// A non-numeric string throws NumberFormatException. DecimalFormat rounds half-even by
		// default, so "2.345" gives "2.34" and "2.355" gives "2.36".
		BigDecimal num = new BigDecimal(someDate);
		DecimalFormat df = new DecimalFormat("0.00");
		String res = df.format(num);
		return res;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled child screen leaves the earlier choices in place.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ORDERFOOD) {
				start_end_time.setText(data.getExtras().getString(
						"time_begin")
						+ "时" + "-"
						+ data.getExtras().getString("time_end")
						+ "时");
				startTime = data.getExtras().getString("time_begin");
				endTime = data.getExtras().getString("time_end");
				// A person_num of "4" shows "4人" and sets orderNum to "4".
				person_num_tv.setText(data.getExtras().getString(
						"person_num")
						+ "人");
				orderNum = data.getExtras().getString("person_num");
			}
			if (requestCode == ADDRESS_RETURN) {
				// The address result must carry all four extras, because toString() is called on
				// each; trainid is the contact id later sent with the order.
				info_addr_tv.setText(data.getStringExtra("address")
						.toString() + " ");
				info_name_tv.setText(data.getStringExtra("name").toString()
						+ " ");
				info_phone_tv.setText(data.getStringExtra("phone")
						.toString() + " ");
				trainid=data.getStringExtra("trainid").toString();
			}
		}
	}
}
