/*
 * Confirms an order for the goods list passed in the launching intent, and shows its total and
 * editable rows. Two child screens are started for results: one returns time and person count, the
 * other returns a receipt address. onActivityResult stores these in fields that
 * sendAddOrderRequest checks before posting the order. The response is turned into a Handler
 * message. mHandler then starts an Alipay payment or goes back to MainActivity, and mPayHandler
 * handles the payment result.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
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

public class MakeSureOrderHotelActivity extends Activity implements View.OnClickListener {

	private final static String TAG = "MakeSureOrderHotelActivity";

	private TextView booking;
	private ImageView food_room_iv;
	private ImageView food_hall_iv;
	private LinearLayout food_room_ll;
	private LinearLayout food_hall_ll;
	EditText message_et;
	private LinearLayout make_sure_info_ll;

	private boolean food_room_boolean = false;
	private boolean food_hall_boolean = false;
	private SwipeListView swipeListView;
	private MakeSureOrderFoodAdapter adapter;
	/**
	 * Scratch accumulator for the price sum. It is reset to 0.0 after every pass, so each
	 * recomputation starts from zero.
	 */
	private Double total_price_double = 0.0;
	/**
	 * Last computed total, used for display and submission. A value of 0.0 makes
	 * sendAddOrderRequest refuse to send.
	 */
	private Double total_price_for_push_order = 0.0;
	private List<GoodsEntity> list;

	private SharePreferenceUtil sharePreferenceUtil;
	private LodingWaitUtil lodingWaitUtil;

	/**
	 * Person count as a string from the time/person screen. The default "0" fails the "<= 0"
	 * checks until a count is chosen.
	 */
	private String orderNum = "0";
	/**
	 * Set just before each submission ("2" for the Alipay button, "3" for booking). mHandler reads
	 * it to decide whether a successful order starts payment.
	 */
	private String payWay;
	/**
	 * Rebuilt inside sendAddOrderRequest from the raw item prices. This is the amount passed to
	 * Alipay.
	 */
	private double totalPrice = 0;

	// 下单入参
	private JSONArray array;
	/**
	 * An empty startTime, endTime or trainid means nothing has been chosen yet, and order
	 * submission stops with a toast.
	 */
	private String startTime = "";
	private String endTime = "";
	private String trainid = "";
	private String shopId, shopName, orderId;
	private String message;
	private int resendCount;// 无响应时已连续重发的次数

	/**
	 * Request codes for startActivityForResult. They must differ from ORDERFOOD (0) so
	 * onActivityResult can tell the two result screens apart.
	 */
	private static final int ADDRESS_RETURN = 1; // 跳转收货地址返回

	// 控件变量
	private TextView total_price;
	private TextView start_end_time;
	private TextView person_num_tv;
	private TextView alipay_tv;
	private LinearLayout time_make_sure;
	private LinearLayout time_make_sure1;

	// 收货地址
	private TextView info_name_tv;
	private TextView info_phone_tv;
	private TextView info_addr_tv;

	public static final int ORDERFOOD = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_sure_order_food_activity);
		shopId = getIntent().getStringExtra(ShopEntity.SHOP_ID);
		shopName = getIntent().getStringExtra(ShopEntity.SHOP_NAME);
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		lodingWaitUtil = new LodingWaitUtil(this);
		initView();
		initData();
	}

	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.common_title_tv);
		title.setText("确认订单");

		total_price = (TextView) findViewById(R.id.total_price);
		total_price.getPaint().setFakeBoldText(true);

		time_make_sure = (LinearLayout) findViewById(R.id.time_make_sure);
		time_make_sure.setOnClickListener(this);
		time_make_sure1 = (LinearLayout) findViewById(R.id.time_make_sure1);
		time_make_sure1.setOnClickListener(this);

		start_end_time = (TextView) findViewById(R.id.start_end_time);
		person_num_tv = (TextView) findViewById(R.id.person_num_tv);
		food_room_iv = (ImageView) findViewById(R.id.food_room_iv);
		food_room_iv.setVisibility(View.GONE);
		food_hall_iv = (ImageView) findViewById(R.id.food_hall_iv);
		food_hall_iv.setVisibility(View.GONE);
		swipeListView = (SwipeListView) findViewById(R.id.pull_refresh_list);
		booking = (TextView) findViewById(R.id.booking);
		booking.setOnClickListener(this);
		alipay_tv = (TextView) findViewById(R.id.alipay_tv);
		// The Alipay entry is hidden when the stored online-pay flag is 1 and shown when it is 0.
		// Any other value leaves the layout's own visibility.
		if (sharePreferenceUtil.getOnlinePay() == 1) {

			alipay_tv.setVisibility(View.GONE);
		} else if (sharePreferenceUtil.getOnlinePay() == 0) {

			alipay_tv.setVisibility(View.VISIBLE);
		}
		alipay_tv.setOnClickListener(this);

		food_room_ll = (LinearLayout) findViewById(R.id.food_room_ll);
		food_room_ll.setVisibility(View.GONE);
		food_hall_ll = (LinearLayout) findViewById(R.id.food_hall_ll);
		food_hall_ll.setVisibility(View.GONE);

		message_et = (EditText) findViewById(R.id.message_et);

		make_sure_info_ll = (LinearLayout) findViewById(R.id.make_sure_info_ll);
		make_sure_info_ll.setOnClickListener(this);
		info_name_tv = (TextView) findViewById(R.id.info_name_tv);
		info_phone_tv = (TextView) findViewById(R.id.info_phone_tv);
		info_addr_tv = (TextView) findViewById(R.id.info_addr_tv);
	}

	@SuppressWarnings("unchecked")
	private void initData() {
		// The intent must carry this list; if it is null, the size() call below throws.
		list = (List<GoodsEntity>) getIntent().getSerializableExtra("listForGoodEntity");
		for (int i = 0; i < list.size(); i++) {
			// Total is the sum of price times count per item. For example, items ("12.5", "2") and
			// ("3", "1") give 25 + 3 = 28.0.
			total_price_double += Double.valueOf(MathUtil.getBigDecimal(list.get(i).getGoodsPriceItem()))
					* Integer.valueOf(list.get(i).getGoodsCounts());
		}
		total_price.setText("¥" + MathUtil.getBigDecimal(total_price_double.toString()));
		// The total is copied before the accumulator is reset, so the removal callback below can
		// reuse the accumulator from zero.
		total_price_for_push_order = total_price_double;
		total_price_double = 0.0;
		adapter = new MakeSureOrderFoodAdapter(this, list, swipeListView.getRightViewWidth(), swipeListView);
		adapter.setOnRightItemClickListener(new MakeSureOrderFoodAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				// Removing a row shrinks the list first, then resizes the view, refreshes the
				// adapter and recomputes the total over the remaining items.
				list.remove(position);
				setListViewHeightBasedOnChildren(swipeListView);
				adapter.refreshAdapter(list);
				for (int i = 0; i < list.size(); i++) {
					total_price_double += Double.valueOf(MathUtil.getBigDecimal(list.get(i).getGoodsPriceItem()))
							* Integer.valueOf(list.get(i).getGoodsCounts());
				}
				total_price.setText("¥" + MathUtil.getBigDecimal(total_price_double.toString()));
				total_price_for_push_order = total_price_double;
				total_price_double = 0.0;

			}
		});

		// The adapter already exists here, so the height method measures rows instead of returning
		// early.
		setListViewHeightBasedOnChildren(swipeListView);
		swipeListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.make_sure_info_ll:
			Intent myAddress = new Intent(this, MyReceiptAddressActivity.class);
			myAddress.putExtra("isFromOrder", "true");
			startActivityForResult(myAddress, ADDRESS_RETURN);
			break;
		case R.id.alipay_tv:
			try {
				// The Alipay path checks the address and person count before disabling the button.
				// The button is re-enabled on an order failure or after a payment result, which
				// prevents double submission.
				if (StringUtils.isEmpty(trainid)) {
					ToastUtil.showShort(MakeSureOrderHotelActivity.this, "请先选择收货地址!");
				} else if (Integer.parseInt(orderNum) <= 0) {
					ToastUtil.showShort(MakeSureOrderHotelActivity.this, "请先选择人数!");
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
			Intent time_make_sure = new Intent(this, SelectTimeAndPersonCount.class);
			startActivityForResult(time_make_sure, ORDERFOOD);
			break;
		case R.id.booking:
			try {
				// Booking has no pre-checks here; sendAddOrderRequest runs every validation
				// itself.
				payWay = "3";
				sendAddOrderRequest("3");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.title_left_btn:
			this.finish();
			break;
		}
	}

	/**
	 * Gives the list a fixed height so all rows show inside the page. Each row is inflated with no
	 * recycled view and measured unconstrained, then the divider heights between rows are added.
	 * For example, three 100px rows with a 2px divider give 300 + 2*2 = 304.
	 */
	public void setListViewHeightBasedOnChildren(SwipeListView swipeListView) {
		if (adapter == null) {
			return;
		}

		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, swipeListView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = swipeListView.getLayoutParams();
		params.height = totalHeight + (swipeListView.getDividerHeight() * (adapter.getCount() - 1));
		// listView.getDividerHeight()获取子项间分隔符占用的高度
		// params.height最后得到整个ListView完整显示需要的高度
		swipeListView.setLayoutParams(params);
	}

	/**
	 * 生成订单--提交生成调整接口
	 * 
	 * @throws JSONException
	 */
	private void sendAddOrderRequest(final String payway) throws JSONException {
		Integer totalCount = 0;
		for (int i = 0; i < list.size(); i++) {
			totalCount += Integer.parseInt(list.get(i).getGoodsCounts());
		}
		RequestParams rq = new RequestParams();

		// Checks run in order: goods, time, contact, person count. Only the first failing check
		// shows a toast, and nothing is posted.
		if (total_price_for_push_order == 0.0) {
			ToastUtil.showShort(this, "请先选择商品!");
		} else {
			// The total is formatted to two decimals, so 28.0 is sent as "28.00".
			rq.put("totalprice", getBigDecimal(total_price_for_push_order.toString()));
			rq.put("shopid", shopId);
			rq.put("shopname", shopName);
			rq.put("payway", payway);
			rq.put("paystate", "2");
			rq.put("flag", "4");

			if (startTime.equals("") || endTime.equals("")) {
				ToastUtil.showShort(MakeSureOrderHotelActivity.this, "请先进行时间确认!");
			} else {
				// With start "11" and end "13", ordertime becomes "11-13时".
				rq.put("ordertime", startTime + "-" + endTime + "时");

				if (trainid.equals("")) {
					ToastUtil.showShort(MakeSureOrderHotelActivity.this, "请先选择联系方式!");
				} else {
					rq.put("trainid", trainid);
					rq.put("leavemes", message_et.getEditableText().toString());

					if (Integer.parseInt(orderNum) <= 0) {
						ToastUtil.showShort(MakeSureOrderHotelActivity.this, "请先选择人数!");
					} else {
						rq.put("ordernum", orderNum + "");
						rq.put("userid", sharePreferenceUtil.getUserId());

						// The product array is rebuilt on every call, including automatic resends,
						// so it always reflects the current list.
						array = new JSONArray();

						// 每次提交重新计算支付金额
						totalPrice = 0;
						for (int i = 0; i < list.size(); i++) {
							JSONObject object = new JSONObject();
							object.put("salenum", list.get(i).getGoodsCounts().toString());
							object.put("saleprice", list.get(i).getGoodsPriceItem().toString());
							object.put("productname", list.get(i).getGoodsName().toString());
							object.put("productid", list.get(i).getId().toString());
							totalPrice += Double.parseDouble(list.get(i).getGoodsPriceItem().toString())
									* (Integer.parseInt(list.get(i).getGoodsCounts().toString()));
							array.put(object);
						}
						rq.put("products", array.toString());

						// The loading dialog is shown in onStart and closed in onFinish. Outcomes
						// are passed to mHandler as ORDERSUCESS/ORDERFAIL messages with the text
						// kept in message.
						HttpUtil.post(DConfig.getUrl("/control/order/orderController/add.do"), rq, new AsyncHttpResponseHandler() {

							@Override
							public void onStart() {
								super.onStart();
								lodingWaitUtil.showAlertDialog();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								// Any successful reply clears the resend counter, so a later order
								// gets the full number of retries again.
								resendCount = 0;
								String content = StringUtils.byteToString(responseBody);
								Log.i(TAG, "Get 请求返回成功JSON值: " + content);
								if (!StringUtils.isEmpty(content)) {
									try {
										JSONObject jsonObj = new JSONObject(content);
										int status = jsonObj.optInt("status");
										message = jsonObj.optString("message");
										// Only status 0 counts as success, and its result.code
										// becomes orderId for payment. Every other status shows
										// the server's message.
										if (status == 0) {
											JSONObject jsonRes = jsonObj.optJSONObject("result");
											orderId = jsonRes.optString("code");
											mHandler.sendEmptyMessage(ORDERSUCESS);
										} else if (status == 1) {
											mHandler.sendEmptyMessage(ORDERFAIL);
										} else {
											mHandler.sendEmptyMessage(ORDERFAIL);
										}
									} catch (JSONException e) {
										e.printStackTrace();
										message = e.getMessage();
										mHandler.sendEmptyMessage(ORDERFAIL);
									}
								} else {
									message = "下单失败";
									mHandler.sendEmptyMessage(ORDERFAIL);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									Throwable error) {
								// 服务器未响应时重新提交，最多连续 MAX_RESEND 次；其他失败给出提示
								if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
									try {
										sendAddOrderRequest(payway);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									message = "下单失败";
									mHandler.sendEmptyMessage(ORDERFAIL);
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
								lodingWaitUtil.cancelAlertDialog();
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Parses the text with BigDecimal and formats it with "0.00". DecimalFormat rounds half-even
	 * by default, so "12.345" becomes "12.34" and "7" becomes "7.00". Text that is not a number
	 * throws NumberFormatException.
	 */
	private String getBigDecimal(String someDate) {
		BigDecimal num = new BigDecimal(someDate);
		DecimalFormat df = new DecimalFormat("0.00");
		String res = df.format(num);
		return res;
	}

	/**
	 * Message codes sent from the HTTP callbacks to mHandler.
	 */
	private static final int ORDERSUCESS = 0;
	private static final int ORDERFAIL = 1;

	/**
	 * Created during activity construction, so its messages are handled on the main thread where
	 * views can be touched. On success with payWay "2", the first item's name is used as both
	 * payment title and description. The list cannot be empty there, because submission needs a
	 * nonzero total.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ORDERSUCESS:
				if (payWay.equals("2")) {
					AlipayUtil alipayUtil = new AlipayUtil(MakeSureOrderHotelActivity.this, mPayHandler, list.get(0)
							.getGoodsName() + "", list.get(0).getGoodsName() + "", getBigDecimal(totalPrice + ""), orderId);
					alipayUtil.doAlipay();
				} else {
					// Non-payment orders show the server message, return to MainActivity and close
					// this screen.
					ToastUtil.showLong(MakeSureOrderHotelActivity.this, message);

					Intent it = new Intent();
					it.setClass(MakeSureOrderHotelActivity.this, MainActivity.class);
					startActivity(it);
					MainActivity.singleton.focus();
					MakeSureOrderHotelActivity.this.finish();
				}
				break;
			case ORDERFAIL:
				ToastUtil.showLong(MakeSureOrderHotelActivity.this, message);
				// Re-enables the Alipay entry that was disabled before submission, so the user can
				// retry.
				alipay_tv.setClickable(true);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the Alipay SDK result. The success toast appears only on a successful payment, but
	 * the screen returns to MainActivity and finishes in every case.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlipayUtil.SDK_PAY_FLAG: // 支付宝支付结果
				Result result = new Result((String) msg.obj);

				if (result.isPaySuccess()) {
					ToastUtil.showLong(MakeSureOrderHotelActivity.this, "支付成功");
				}

				Intent it = new Intent();
				it.setClass(MakeSureOrderHotelActivity.this, MainActivity.class);
				startActivity(it);
				MainActivity.singleton.focus();
				MakeSureOrderHotelActivity.this.finish();

				alipay_tv.setClickable(true);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled child screen leaves the earlier time, count or
		// address unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ORDERFOOD) {
				// The hour strings are shown with 时; for example, begin "11" and end "13" display
				// as "11时-13时".
				start_end_time.setText(data.getExtras().getString("time_begin") + "时-" + data.getExtras().getString("time_end") + "时");
				startTime = data.getExtras().getString("time_begin");
				endTime = data.getExtras().getString("time_end");
				person_num_tv.setText(data.getExtras().getString("person_num") + "人");
				orderNum = data.getExtras().getString("person_num");
			}

			if (requestCode == ADDRESS_RETURN) {

				// The address screen must return address, name, phone and trainid. Calling
				// toString on a missing extra throws.
				info_addr_tv.setText(data.getStringExtra("address").toString() + " ");
				info_name_tv.setText(data.getStringExtra("name").toString() + " ");
				info_phone_tv.setText(data.getStringExtra("phone").toString() + " ");
				// Setting trainid is what lets the Alipay and booking paths pass their contact
				// check.
				trainid = data.getStringExtra("trainid").toString();
			}
		}
	}
}
