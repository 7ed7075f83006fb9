/*
 * Loads one order's details from the server and lets the user pay for it through Alipay. onCreate
 * binds the views, reads the order id and a display flag from the launching intent, then posts the
 * detail request. The response callback parses the record into a single OrderInfoEntity and keeps
 * orderCode, tatolPrice and fristGoodsName for a later payment. It then signals myHandler, which
 * fills the page and adds one inflated row per product, or shows the server message in a toast.
 * The pay button starts AlipayUtil, whose result arrives on mPayHandler and always ends by
 * returning to MainActivity.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.BaseApplication;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.OrderGoodsEntity;
import com.britevel.dadangjia.entity.OrderInfoEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.MathUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.utils.alipay.AlipayUtil;
import com.britevel.dadangjia.utils.alipay.Result;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情
 */
public class OrderDetalActivity extends Activity {
	public static final String TAG = "OrderDetalActivity";
	private ImageButton goback_ib;
	private TextView title_tv, tv_order_code, tv_state, tv_time, tv_pay_style, tv_pay_money;
	private TextView tv_shop_name, tv_address, tv_address_phone, tv_person_name, tv_address1, tv_person_name1,
			tv_address_phone1;
	private TextView booking_time1, tv_booking_num, tv_booking_num1;
	/**
	 * Holds either the server's "message" text or the JSONException text; written by the response
	 * callback and read only by myHandler case 1 for its toast.
	 */
	private String message;
	/**
	 * Set back to zero on every successful response, so the retry limit counts only consecutive
	 * failures.
	 */
	private int resendCount;// 无响应时已连续重发的次数
	/**
	 * After a successful parse this list holds exactly one entity, and myHandler only ever reads
	 * index 0.
	 */
	private List<OrderInfoEntity> orderInfoEntityListForSys;
	private String orderId;
	/**
	 * Taken from the record's "code" field and passed to AlipayUtil as the order number; it stays
	 * null until the detail response has been parsed.
	 */
	private String orderCode;
	private ImageView goodsIcon;
	private LinearLayout addlayout, address_ll, address_phone_ll;
	private String userId;
	private LinearLayout person_name_ll;
	private LodingWaitUtil lodingWaitUtil;

	private LinearLayout alipat_button_ll;// 支付
	private TextView alipay_state, alipay_state_tv;
	private SharePreferenceUtil sharePreferenceUtil;

	/**
	 * Raw "payprice" string from the response, converted with MathUtil.getBigDecimal only when the
	 * pay button is tapped.
	 */
	private String tatolPrice;
	private String fristGoodsName;

	private LinearLayout alipay_state_ll;

	private View tv_address_phone_line, alipay_state_view, tv_person_line, tv_address_line;

	private View tv_is_line, tv_booking_line, booking_time_line;
	private TextView tv_is_room;
	private TextView tv_is_room1;
	private String getPayWay = "";
	/**
	 * Intent extra that selects which labels myHandler shows: "1" or "4" for booking fields, "2"
	 * or "3" for address fields. myHandler calls equals on it, so the launching intent must supply
	 * it.
	 */
	private String flag;
	// 取消预购
	private TextView tv_cancel_reason;
	// 取消预购的原因
	private TextView cancel_reason;
	// 取消预购分割线
	private View tv_cancel_reason_line;
	private LinearLayout cancel_reason_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detal_activity);
		// Created before the request is sent, because the request's onStart shows this dialog
		// right away.
		lodingWaitUtil = new LodingWaitUtil(this);
		initView();
		ininData();
		sendGetOrderDetailRequest();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		title_tv = (TextView) findViewById(R.id.common_title_tv);
		title_tv.setText("订单详情");
		addlayout = (LinearLayout) findViewById(R.id.addlayout);
		// Clears any children from the layout so it holds only the product rows that myHandler
		// adds.
		addlayout.removeAllViews();
		tv_order_code = (TextView) findViewById(R.id.tv_order_code);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_pay_style = (TextView) findViewById(R.id.tv_pay_style);

		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_address_phone = (TextView) findViewById(R.id.tv_address_phone);
		address_ll = (LinearLayout) findViewById(R.id.address_ll);
		person_name_ll = (LinearLayout) findViewById(R.id.person_name_ll);
		address_phone_ll = (LinearLayout) findViewById(R.id.tv_address_phone_ll);
		alipay_state_ll = (LinearLayout) findViewById(R.id.alipay_state_ll);
		tv_address1 = (TextView) findViewById(R.id.tv_address1);
		tv_person_name1 = (TextView) findViewById(R.id.tv_person_name1);
		tv_address_phone1 = (TextView) findViewById(R.id.tv_address_phone1);
		// 分割线
		booking_time_line = findViewById(R.id.booking_time_line);
		tv_address_line = findViewById(R.id.tv_address_line);
		tv_person_line = findViewById(R.id.tv_person_line);
		tv_address_phone_line = findViewById(R.id.tv_address_phone_line);
		// 支付宝
		alipay_state_tv = (TextView) findViewById(R.id.alipay_state_tv);
		alipay_state = (TextView) findViewById(R.id.alipay_state);
		alipay_state_view = findViewById(R.id.alipay_state_view);
		// 取消预购
		cancel_reason_ll = (LinearLayout) findViewById(R.id.cancel_reason_ll);
		tv_cancel_reason = (TextView) findViewById(R.id.cancel_reason_tv);
		cancel_reason = (TextView) findViewById(R.id.cancel_reason);
		tv_cancel_reason_line = findViewById(R.id.cancel_reason_line);

		alipat_button_ll = (LinearLayout) findViewById(R.id.alipat_button_ll);
		alipat_button_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The button is disabled until mPayHandler gets the payment result, so repeated taps
				// cannot start a second payment.
				alipat_button_ll.setClickable(false);// 设置支付按钮不可点击
				// The first product name is used as both subject and body, the amount comes from
				// tatolPrice, and orderCode identifies the trade. The + "" turns a null field into
				// the text "null" if the button is tapped before the details load.
				AlipayUtil alipayUtil = new AlipayUtil(OrderDetalActivity.this, mPayHandler, fristGoodsName + "",
						fristGoodsName + "", MathUtil.getBigDecimal(tatolPrice + ""), orderCode);
				alipayUtil.doAlipay();
			}
		});
	}

	/**
	 * Receives the Alipay result as a raw string in msg.obj and parses it with Result. Whatever
	 * the outcome, it re-enables the button, opens MainActivity and finishes this screen, so the
	 * visibility change only lasts until the finish.
	 */
	private Handler mPayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlipayUtil.SDK_PAY_FLAG:// 支付宝支付结果
				Result result = new Result((String) msg.obj);
				if (result.isPaySuccess()) {
					ToastUtil.showLong(OrderDetalActivity.this, "支付成功");
					alipat_button_ll.setVisibility(View.GONE);
				} else {
					alipat_button_ll.setVisibility(View.VISIBLE);
				}
				alipat_button_ll.setClickable(true);
				Intent intent = new Intent();
				intent.setClass(OrderDetalActivity.this, MainActivity.class);
				startActivity(intent);
				// Relies on the static MainActivity.singleton already being set when the payment
				// returns.
				MainActivity.singleton.focus();
				finish();
				break;
			}
		}
	};

	/**
	 * 初始化数据
	 */
	private void ininData() {
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		userId = sharePreferenceUtil.getUserId();
		orderInfoEntityListForSys = new ArrayList<OrderInfoEntity>();
		// Sent as the "orderid" request parameter; the request is posted even if the extra is
		// absent.
		orderId = getIntent().getStringExtra("orderId");
		flag = getIntent().getStringExtra("flag");
	}

	/**
	 * 获取订单详情的请求
	 */
	private void sendGetOrderDetailRequest() {
		RequestParams params = new RequestParams();
		params.put("orderid", orderId);
		HttpUtil.post(DConfig.getUrl("/control/order/orderController/getOrderDetail.do"), params,
				new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// Paired with onFinish, which closes this dialog after success or failure.
				lodingWaitUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				resendCount = 0;
				String jsonString = StringUtils.byteToString(responseBody);
				Log.i(TAG, "Get 请求返回成功JSON值: " + jsonString);
				// An empty body returns with no toast and no handler message, leaving the page
				// unfilled. onFinish still closes the dialog.
				if (StringUtils.isEmpty(jsonString)) {
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					// optInt gives 0 when "status" is missing, so a response without it is treated
					// as success.
					int status = jsonObject.optInt("status");
					message = jsonObject.optString("message");
					if (status != 0) { // 返回异常
						myHandler.sendEmptyMessage(1);
						return;
					}
					if (ListUtils.isNotEmpty(orderInfoEntityListForSys)) {
						orderInfoEntityListForSys.clear();
					}
					OrderInfoEntity orderInfoEntity = null;
					List<OrderInfoEntity> dataList = new ArrayList<OrderInfoEntity>();
					// getJSONObject throws if "result" or "records" is missing. The catch below
					// turns that into message plus handler case 1.
					JSONObject jsonResult = jsonObject.getJSONObject("result");
					JSONObject jsonRecord = jsonResult.getJSONObject("records");
					orderInfoEntity = new OrderInfoEntity();
					// The same "code" value serves as the displayed order id and as the Alipay
					// order number.
					orderInfoEntity.setOrderId(jsonRecord.optString("code"));// 订单ID
					orderCode = jsonRecord.optString("code");// 单号编码
					orderInfoEntity.setOrderTime(jsonRecord.optString("createtime"));// 订单时间
					orderInfoEntity.setPaypriceString(jsonRecord.optString("payprice"));// 应付总价格
					tatolPrice = jsonRecord.optString("payprice");// 支付宝支付的金额
					orderInfoEntity.setBooking_time(jsonRecord.optString("ordersection"));// 预定时间
					orderInfoEntity.setOrdernum(jsonRecord.optString("ordernum"));
					Log.d(TAG, "预订人数：" + jsonRecord.optString("ordernum"));
					orderInfoEntity.setAlipay_state(jsonRecord.optString("paystate"));// 支付状态，1已付款
					orderInfoEntity.setFlag(jsonRecord.optString("flag"));
					orderInfoEntity.setShopname(jsonRecord.optString("shopname"));// 商家名
					orderInfoEntity.setRoom(jsonRecord.optString("room"));// 预订座位
					Log.d(TAG, "预订席位：" + jsonRecord.optString("room"));
					// The state becomes -1 when it is blank or the literal text "null" once spaces
					// are removed, and myHandler shows -1 as an error text. Otherwise it is parsed
					// as an int, so "3" gives 3, shown as 已取消.
					if (jsonRecord.optString("orderstate").replace(" ", "").equals("")
							|| jsonRecord.optString("orderstate").replace(" ", "").equals("null")) {
						orderInfoEntity.setPaystate(-1);
					} else {
						orderInfoEntity.setPaystate(Integer.parseInt(jsonRecord.optString("orderstate")));// 状态
					}
					orderInfoEntity.setPayway(jsonRecord.optString("payway"));// 支付方式1货到付款2支付宝支付3预定
					orderInfoEntity.setTrainid(jsonRecord.optString("trainid"));
					orderInfoEntity.setTrainid_addr(jsonRecord.optString("train_address"));
					orderInfoEntity.setTrain_name(jsonRecord.optString("train_name"));
					orderInfoEntity.setTrain_tel(jsonRecord.optString("train_tel"));

					String cancelCause = jsonRecord.optString("descr");
					// The cancel-reason row stays hidden unless "descr" is non-empty; optString
					// returns "" for a missing key.
					if ((cancelCause != null) && ("".equals(cancelCause) == false)) {
						cancel_reason_ll.setVisibility(View.VISIBLE);
						cancel_reason.setText(cancelCause);
						tv_cancel_reason_line.setVisibility(View.VISIBLE);
					}

					// getJSONArray requires "productList" to be present. An empty array adds no
					// goods, and myHandler then fills none of the page fields.
					JSONArray productNameList = jsonRecord.getJSONArray("productList");
					OrderGoodsEntity goodsEntiy = null;
					List<OrderGoodsEntity> goodsList = new ArrayList<OrderGoodsEntity>();
					for (int i = 0; i < productNameList.length(); i++) {
						JSONObject jsonProductName = productNameList.getJSONObject(i);
						// fristGoodsName always comes from element 0. It feeds the Alipay request.
						fristGoodsName = productNameList.getJSONObject(0).optString("productname");
						goodsEntiy = new OrderGoodsEntity();
						goodsEntiy.setProid(jsonProductName.optString("id"));// 产品ID
						String picPath = jsonProductName.optString("imagepath");
						// The relative "imagepath" goes through DConfig.getUrl, the same helper
						// that builds the request URL.
						goodsEntiy.setPicPath(DConfig.getUrl(picPath));// 商品图片
						goodsEntiy.setGoodsName(jsonProductName.optString("productname"));// 商品名字
						// "salenum" must be an integer string for parseInt.
						goodsEntiy.setGoodsCount(Integer.parseInt(jsonProductName.optString("salenum")));// 商品购买数量
						goodsEntiy.setPrice(jsonProductName.optString("totalprice"));// 商品价格
						goodsList.add(goodsEntiy);
					}
					orderInfoEntity.setOrdergoodsentity(goodsList);
					dataList.add(orderInfoEntity);
					orderInfoEntityListForSys.addAll(dataList);
					// Sent only after the list is filled, because case 0 reads index 0 straight
					// away.
					myHandler.sendEmptyMessage(0);
				} catch (JSONException e) {
					e.printStackTrace();
					message = e.getMessage();
					myHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A retry happens only when the failure message matches this text exactly, at most
				// MAX_RESEND times in a row. Any other failure ends with no toast and no details shown.
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND)
				{
					sendGetOrderDetailRequest();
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
	 * Message 0 renders the parsed order and message 1 toasts message. It reads the shared list
	 * and flag fields set by the network callback and ininData.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Runs once per product. The header fields are rewritten with the same values on
				// every pass, and only the inflated row differs by i.
				for (int i = 0; i < orderInfoEntityListForSys.get(0).getOrdergoodsentity().size(); i++) {
					final View view = LayoutInflater.from(OrderDetalActivity.this).inflate(
							R.layout.my_order_goods_item, null);
					ImageView goodsIcon = (ImageView) view.findViewById(R.id.goodsIcon);
					TextView goodsNameTV = (TextView) view.findViewById(R.id.goodsName);
					TextView goodsCountTV = (TextView) view.findViewById(R.id.goodsCount);
					TextView goodsPriceTV = (TextView) view.findViewById(R.id.goodsPrice);
					ImageView goodsLine = (ImageView) view.findViewById(R.id.goods_xian);
					String state = "";
					// 1 and 2 show the pay button and 3 hides it. Any other non-negative value,
					// such as 0, leaves the state text empty and the button's visibility
					// unchanged.
					if (orderInfoEntityListForSys.get(0).getPaystate() != -1) {
						if (orderInfoEntityListForSys.get(0).getPaystate() == 1) {
							state = "处理中";
							alipat_button_ll.setVisibility(View.VISIBLE);
						} else if (orderInfoEntityListForSys.get(0).getPaystate() == 2) {
							state = "已完成";
							alipat_button_ll.setVisibility(View.VISIBLE);
						} else if (orderInfoEntityListForSys.get(0).getPaystate() == 3) {
							state = "已取消";
							alipat_button_ll.setVisibility(View.GONE);
						}
						tv_state.setText(state);
					} else {
						tv_state.setText("获取订单状态报错!");
					}
					// For booking flags the shared address, person and phone rows are relabelled
					// as people count, booking time and seat. For "2" and "3" they keep their
					// layout labels and show the address, name and phone fields.
					if (flag.equals("1") || flag.equals("4")) {
						String booking_is_room = "";
						// The room code "1" maps to 包间 and "2" to 大厅; any other code shows an
						// empty seat text.
						if (orderInfoEntityListForSys.get(0).getRoom().equals("1")) {
							booking_is_room = "包间";
						} else if (orderInfoEntityListForSys.get(0).getRoom().equals("2")) {
							booking_is_room = "大厅";
						}
						// Only flag "1" shows the seat. Flag "4" hides the phone row and its
						// divider, unless the Alipay branch below shows them again.
						if (flag.equals("1")) {
							// 显示预定席位
							tv_address_phone1.setText("预订席位:");
							tv_address_phone.setText(booking_is_room);// 预订席位
						} else {
							address_phone_ll.setVisibility(View.GONE);
							tv_address_phone_line.setVisibility(View.GONE);
						}
						tv_address1.setText("预定人数:");
						tv_address.setText(orderInfoEntityListForSys.get(0).getOrdernum() + "人");// 预定人数
						tv_person_name1.setText("预定时间:");
						tv_person_name1.setPadding(0, 0, 0, 0);
						tv_person_name.setText(orderInfoEntityListForSys.get(0).getBooking_time());// 预定时间
					} else if (flag.equals("2") || flag.equals("3")) {
						tv_address.setText(orderInfoEntityListForSys.get(0).getTrainid_addr());
						tv_person_name.setText(orderInfoEntityListForSys.get(0).getTrain_name());
						tv_address_phone.setText(orderInfoEntityListForSys.get(0).getTrain_tel());
					}

					String pay_way = "";
					// Cash on delivery ("1") and reservation ("3") hide the Alipay state row, its
					// divider and the pay button. This overrides the visibility set from the order
					// state above, because this block runs later.
					if (orderInfoEntityListForSys.get(0).getPayway().equals("1")) {
						pay_way = "货到付款";
						alipay_state_ll.setVisibility(View.GONE);
						alipay_state_view.setVisibility(View.GONE);
						alipat_button_ll.setVisibility(View.GONE);
					} else if (orderInfoEntityListForSys.get(0).getPayway().equals("2")) {
						pay_way = "支付宝支付";
						if (orderInfoEntityListForSys.get(0).getAlipay_state().equals("1")) {
							alipay_state.setText("已付款");
						} else {
							alipay_state.setText("未付款");
						}
						// For flag "4" the payment state moves into the phone row, which is made
						// visible again, and the separate Alipay state row is hidden.
						if (flag.equals("4")) {
							tv_address_phone1.setText("付款状态:");
							address_phone_ll.setVisibility(View.VISIBLE);
							tv_address_phone1.setVisibility(View.VISIBLE);
							tv_address_phone.setVisibility(View.VISIBLE);
							tv_address_phone_line.setVisibility(View.VISIBLE);
							alipay_state_ll.setVisibility(View.GONE);
							alipay_state_view.setVisibility(View.GONE);
							if (orderInfoEntityListForSys.get(0).getAlipay_state().equals("1")) {
								tv_address_phone.setText("已付款");
							} else {
								tv_address_phone.setText("未付款");
							}
						}
					} else if (orderInfoEntityListForSys.get(0).getPayway().equals("3")) {
						pay_way = "预定";
						alipay_state_ll.setVisibility(View.GONE);
						alipay_state_view.setVisibility(View.GONE);
						alipat_button_ll.setVisibility(View.GONE);
					}

					tv_order_code.setText(orderInfoEntityListForSys.get(0).getOrderId());// 订单ID
					Date data = new Date();
					// The create time is read as epoch milliseconds in a decimal string and
					// formatted in the device's default time zone.
					data.setTime(Long.parseLong(orderInfoEntityListForSys.get(0).getOrderTime()));

					SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

					String time = ft.format(data);
					tv_time.setText(time);
					tv_pay_style.setText(pay_way);
					// The payable total is normalised through MathUtil.getBigDecimal before 元 is
					// appended.
					tv_pay_money.setText(MathUtil.getBigDecimal(orderInfoEntityListForSys.get(0).getPaypriceString())
							+ "元");// 应付总价格

					tv_shop_name.setText(orderInfoEntityListForSys.get(0).getShopname());// 店铺名
					goodsNameTV.setText(orderInfoEntityListForSys.get(0).getOrdergoodsentity().get(i).getGoodsName()
							+ "");
					goodsCountTV.setText("数量： "
							+ orderInfoEntityListForSys.get(0).getOrdergoodsentity().get(i).getGoodsCount() + "件");
					// The price string is formatted to two decimals with DecimalFormat's default
					// half-even rounding: "12.5" becomes 12.50, "3" becomes 3.00 and "2.345"
					// becomes 2.34.
					BigDecimal b = new BigDecimal(orderInfoEntityListForSys.get(0).getOrdergoodsentity().get(i)
							.getPrice() + "");
					DecimalFormat df = new DecimalFormat("0.00");
					String aString = df.format(b);
					goodsPriceTV.setText(aString + "元");
					// Hands the product's full picture URL and this row's icon view to
					// BaseApplication.mInstance.display.
					BaseApplication.mInstance.display(orderInfoEntityListForSys.get(0).getOrdergoodsentity().get(i)
							.getPicPath(), goodsIcon);
					// Rows are appended in the order the server listed the products.
					addlayout.addView(view);
				}
				break;
			case 1:
				// Shows the server's message for a non-zero status, or the JSON error text after a
				// parse failure.
				ToastUtil.showShort(OrderDetalActivity.this, message);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

}
