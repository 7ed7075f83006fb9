/*
 * Confirms a take-out order: the Intent brings the shop id, the shop name and a serialized list of
 * GoodsEntity items, which are shown in a swipe list with a running total, and the user picks a
 * delivery address from MyReceiptAddressActivity. Either pay button posts the order to the add.do
 * endpoint. The HTTP callbacks store the outcome in the message and orderId fields and then signal
 * mHandler, which either starts an Alipay payment or returns to MainActivity. Alipay's answer
 * comes back through mPayHandler. An address must be chosen first, because both pay buttons check
 * its trainid before sending anything.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.britevel.dadangjia.viewcomponent.MakeSureOrderDrinksAdapter;
import com.britevel.dadangjia.widget.SwipeListView;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class MakeSureOrderTakeOutActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	private static final String TAG = "MakeSureOrderTakeOutActivity";
	
	/**
	 * Goods passed in from the previous screen; every total, the request's products array and the
	 * Alipay subject are built from it, and swiping an item away removes it here.
	 */
	private List<GoodsEntity> list;
	private SharePreferenceUtil sharePreferenceUtil;		//用户数据
	private SwipeListView swipeListView;
	
	private JSONArray array;
	
	private TextView cash_on_delivery;
	private TextView alipay_tv;
	/**
	 * "1" for cash on delivery or "2" for online pay, set just before each request; mHandler reads
	 * it to decide whether a placed order goes on to Alipay.
	 */
	private String payWay;
	
	private TextView info_name_tv;
	private TextView info_phone_tv;
	private TextView info_addr_tv;
	private TextView total_price;
	EditText  message_et;
	
	private String shopId;
	private String shopName;
	private String orderId;
	/**
	 * Id returned with the chosen address; while it is empty, neither pay button sends an order.
	 */
	private String trainid;
	/**
	 * Accumulator for the displayed total; each summing pass copies it into
	 * total_price_for_push_order and resets it to 0.0 so the next pass starts from zero.
	 */
	private Double total_price_double=0.0;
	/**
	 * Last computed order total; a value of 0 stops both pay buttons and sendAddOrderRequest from
	 * sending anything.
	 */
	private Double total_price_for_push_order=0.0;
	/**
	 * Total rebuilt from the raw price strings while the products array is built; this is the
	 * amount handed to Alipay.
	 */
	private double totalPrice = 0.0;
	
	/**请求框*/
	private LodingWaitUtil lodingWaitUtil;
	
	private LinearLayout make_sure_info_ll;
	
	/** 返回选择收货地址 **/
    private static final int ADDRESS_RETURN = 1;
	
	
	private MakeSureOrderDrinksAdapter adapter;
	/**
	 * Text shown by mHandler, written by the HTTP callbacks before they send their message.
	 */
	private String message;
	private int resendCount;// 无响应时已连续重发的次数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_sure_order_drinks_activity);
		
		shopId = getIntent().getStringExtra(ShopEntity.SHOP_ID);
		shopName = getIntent().getStringExtra(ShopEntity.SHOP_NAME);
		// Must be non-null, because initData iterates it straight away.
		list = (List<GoodsEntity>) getIntent().getSerializableExtra("listForGoodEntity");
		
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		lodingWaitUtil = new LodingWaitUtil(this);
		
		initView();
		initData();
	}
	
	@SuppressWarnings("deprecation")
	private void initView(){
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		
		TextView titleTv = (TextView) findViewById(R.id.common_title_tv);
		titleTv.setText("确认订单");
		
		total_price = (TextView) findViewById(R.id.total_price);
		total_price.getPaint().setFakeBoldText(true);
		
		swipeListView = (SwipeListView)findViewById(R.id.pull_refresh_list);
		
		make_sure_info_ll = (LinearLayout) findViewById(R.id.make_sure_info_ll);
		make_sure_info_ll.setOnClickListener(this);
		
		info_name_tv = (TextView) findViewById(R.id.info_name_tv);
		info_phone_tv = (TextView) findViewById(R.id.info_phone_tv);
		info_addr_tv = (TextView) findViewById(R.id.info_addr_tv);
	
		cash_on_delivery = (TextView) findViewById(R.id.cash_on_delivery);
		cash_on_delivery.setOnClickListener(this);
		alipay_tv = (TextView) findViewById(R.id.alipay_tv);
		// An online-pay flag of 1 hides the Alipay button and 0 shows it; any other value leaves
		// the layout's own visibility.
		if (sharePreferenceUtil.getOnlinePay() == 1) {
			alipay_tv.setVisibility(View.GONE);
		}else if (sharePreferenceUtil.getOnlinePay() == 0) {
			alipay_tv.setVisibility(View.VISIBLE);
		}
		
		alipay_tv.setOnClickListener(this);
		message_et =(EditText) findViewById(R.id.message_et);
	}
	
	private void initData(){
		
		for (int i = 0; i < list.size(); i++) {
			// Counts are parsed with Integer.valueOf, so a count that is not an integer throws
			// here.
			total_price_double = total_price_double + Double.valueOf(MathUtil.getBigDecimal(list.get(i).getGoodsPriceItem())) * (Integer.valueOf(list.get(i).getGoodsCounts()).intValue());
		}
		total_price.setText("\u00a5"+MathUtil.getBigDecimal(total_price_double.toString()));
		total_price_for_push_order = total_price_double;
		total_price_double = 0.0;
		adapter = new MakeSureOrderDrinksAdapter(this, list,swipeListView.getRightViewWidth(),swipeListView);
		adapter.setOnRightItemClickListener(new MakeSureOrderDrinksAdapter.onRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v, int position) {
				// Removes the swiped item, resizes the list and reruns the same summing pass so
				// the shown total and total_price_for_push_order follow the shorter list; removing
				// the last item leaves the total at 0, which blocks ordering.
				list.remove(position);
				setListViewHeightBasedOnChildren(swipeListView);
				adapter.refreshAdapter(list);
				
				for (int i = 0; i < list.size(); i++) {
					total_price_double = total_price_double + Double.valueOf(MathUtil.getBigDecimal(list.get(i).getGoodsPriceItem())) * (Integer.valueOf(list.get(i).getGoodsCounts()).intValue());
				}
				total_price.setText("\u00a5"+MathUtil.getBigDecimal(total_price_double.toString()));
				total_price_for_push_order = total_price_double;
				total_price_double = 0.0;
			}
		});
		// Sizing runs before setAdapter but still measures rows, because the adapter field is
		// already assigned.
		setListViewHeightBasedOnChildren(swipeListView);
		swipeListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:// 返回
			finish();
			break;
		case R.id.make_sure_info_ll:// 选择地址
			Intent intent1 = new Intent(MakeSureOrderTakeOutActivity.this, MyReceiptAddressActivity.class);
			intent1.putExtra("isFromOrder", "true");
			// Opened for a result; onActivityResult copies the chosen address fields and trainid
			// back into this screen.
			startActivityForResult(intent1, ADDRESS_RETURN);
			
			break;
		case R.id.cash_on_delivery:// 货到付款
			try {
				if (StringUtils.isEmpty(trainid)) {
					ToastUtil.showShort(MakeSureOrderTakeOutActivity.this, "请先选择收货地址!");
					return;
				}
			// This path has no zero-total check of its own; sendAddOrderRequest makes it and shows
			// the same toast.
			payWay = "1";
			sendAddOrderRequest("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			break;
		case R.id.alipay_tv:// 在线支付
			try {
				if (StringUtils.isEmpty(trainid)) {
					ToastUtil.showShort(MakeSureOrderTakeOutActivity.this, "请先选择收货地址!");
					return;
				}
				if (total_price_for_push_order == 0) {
					ToastUtil.showShort(MakeSureOrderTakeOutActivity.this, "请先选择商品!");
					return;
				}
				// Disabled before the request. A failed order (case 1 of mHandler) or case SDK_PAY_FLAG of
				// mPayHandler re-enables it.
				alipay_tv.setClickable(false);
				payWay = "2";
				 sendAddOrderRequest("2");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			
			break;
		default:
			break;
	}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a RESULT_OK return is handled, so backing out of the address screen keeps any
        // earlier choice; toString() is called on all four extras, so each must be present.
        if (resultCode == RESULT_OK)
            switch (requestCode) {
            case ADDRESS_RETURN:
            	info_addr_tv.setText(data.getStringExtra("address").toString() + " ");
            	info_name_tv.setText(data.getStringExtra("name").toString() + " ");
            	info_phone_tv.setText(data.getStringExtra("phone").toString() + " ");
                trainid = data.getStringExtra("trainid").toString();

                break;
            default:
                break;
            }
    }
	
	/**
	 * Builds and posts the order form for the given pay way, and sends nothing while
	 * total_price_for_push_order is 0. The products array and totalPrice are rebuilt on every
	 * call, resends from onFailure included, so a resend carries the current list.
	 */
	private void sendAddOrderRequest(final String payway) throws JSONException {
		int goodsNum = 0;
		for (int i = 0; i < list.size(); i++) {
			goodsNum += Integer.parseInt(list.get(i).getGoodsCounts()) ;
		}
		RequestParams rq = new RequestParams();
		if (total_price_for_push_order != 0.0) {
			// The total is sent with two decimals, e.g. 28.0 becomes "28.00".
			rq.put("totalprice", getBigDecimal(total_price_for_push_order.toString()));	
			rq.put("shopid", shopId);
			rq.put("shopname", shopName);
			rq.put("payway", payway);
			rq.put("flag", "2");
			rq.put("paystate", "2");
			rq.put("trainid", trainid);
			// The note typed into message_et, sent even when it is empty.
			rq.put("leavemes", message_et.getEditableText().toString());
			rq.put("userid", sharePreferenceUtil.getUserId());
			
			array = new JSONArray();  
			totalPrice = 0.0;
			
			for (int i = 0; i < list.size(); i++) {
				JSONObject object = new JSONObject();  
				object.put("salenum", list.get(i).getGoodsCounts().toString());  
				object.put("saleprice", list.get(i).getGoodsPriceItem().toString());  
				object.put("productname", list.get(i).getGoodsName().toString());  
				object.put("productid", list.get(i).getId().toString());  
				// Running total from the raw strings, e.g. items at 12.5 × 2 and 3 × 1 give 28.0;
				// a price or count that does not parse throws NumberFormatException out of this
				// method.
				totalPrice += (Double.parseDouble(list.get(i).getGoodsPriceItem().toString()) * Integer.parseInt(list.get(i).getGoodsCounts().toString()));
				
				array.put(object); 
			}
			// All products travel as one JSON string field, each entry holding salenum, saleprice,
			// productname and productid.
			rq.put("products", array.toString());
			
			/*
			 * Post提交至服务器
			 */
			HttpUtil.post(DConfig.getUrl("/control/order/orderController/add.do"), rq, new AsyncHttpResponseHandler(){

			
				@Override
				public void onStart() {
					super.onStart();
					// The wait dialog opens here and closes in onFinish, which the library calls
					// after either onSuccess or onFailure.
					lodingWaitUtil.showAlertDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
					resendCount = 0;
					String content = StringUtils.byteToString(responseBody);
					Log.i(TAG, "Get 请求返回成功JSON值: " + content);
					if(!StringUtils.isEmpty(content)){
                        try{
                        	JSONObject  jsonObj = new JSONObject(content);
                        	int status = jsonObj.optInt("status");
                        	message = jsonObj.optString("message");
                        	// Status 0 means the order was placed; the order number comes from
                        	// result.code and is the one later given to Alipay.
                        	if(status == 0){
	                        	JSONObject jsonRes = jsonObj.optJSONObject("result");
	                        	orderId = jsonRes.optString("code");
								mHandler.sendEmptyMessage(0);
	                        } else {
	                        	// Any other status shows the server's message, as an empty body
	                        	// shows its own.
	                        	mHandler.sendEmptyMessage(1);
									
	                        } 
                         }catch(JSONException e){
							e.printStackTrace();
							// A body that fails to parse shows the parser's message instead of the
							// server's.
							message = e.getMessage();
							mHandler.sendEmptyMessage(1);
						}
					} else {
						message = "下单失败";
						mHandler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
					// Only this exact failure message triggers a resend with the same pay way, at
					// most MAX_RESEND times in a row. Every other failure is shown.
					if("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
						try {
							// The resend reuses this call's payway and builds a fresh request and
							// handler, which share the same resendCount field.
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
					lodingWaitUtil.cancelAlertDialog();
				}
			
			});
			
		} else {
			ToastUtil.showShort(MakeSureOrderTakeOutActivity.this, "请先选择商品!");// 请先选择商品
		}
	}
	
	/**
	 * Created with the Activity on the main thread, so the HTTP callbacks only set fields and post
	 * what 0 (order placed) or 1 (failed) here for the UI work.
	 */
	private Handler mHandler = new Handler(){
    	public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (payWay.equals("2")) {
					// Online pay: starts Alipay with the first item's name passed twice,
					// totalPrice formatted to two decimals and the server's orderId; the list is
					// not empty here, because an empty list gives a zero total and no request.
					AlipayUtil alipayUtil = new AlipayUtil(MakeSureOrderTakeOutActivity.this, mPayHandler, list.get(0).getGoodsName()+"", list.get(0).getGoodsName()+"", getBigDecimal(totalPrice+""), orderId);
					alipayUtil.doAlipay();
					} else {
						// Cash on delivery is done once the order is placed, so the server's
						// message is shown and the user goes back to MainActivity.
						ToastUtil.showLong(MakeSureOrderTakeOutActivity.this, message);
						// 跳转到主界面
						Intent intent=new Intent();
						intent.setClass(MakeSureOrderTakeOutActivity.this,MainActivity.class);
						startActivity(intent);
						MainActivity.singleton.focus();
						finish();
					}
					break;
				case 1:
					ToastUtil.showLong(MakeSureOrderTakeOutActivity.this, message);
					alipay_tv.setClickable(true);
					break;
				default:
					break;
			}
		}
    };
    
    /**
     * Receives Alipay's outcome as AlipayUtil.SDK_PAY_FLAG, with the raw result string in msg.obj.
     */
    private Handler mPayHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		
			switch (msg.what) {
			
			case AlipayUtil.SDK_PAY_FLAG:
				Result result = new Result((String) msg.obj);
				
				if( result.isPaySuccess() ){// 支付宝在线支付成功
					ToastUtil.showLong(MakeSureOrderTakeOutActivity.this, "支付成功");
				}
				// 跳转到主界面
				Intent intent=new Intent();
				intent.setClass(MakeSureOrderTakeOutActivity.this,MainActivity.class);
				startActivity(intent);
				MainActivity.singleton.focus();
				finish();
				alipay_tv.setClickable(true);//支付回调才能点第二次
				break;

			default:
				break;
			}
		}
    };
    
    /**
     * Formats a numeric string to two decimals with DecimalFormat's default HALF_EVEN rounding,
     * e.g. "28.0" gives "28.00"; a non-numeric string makes the BigDecimal constructor throw
     * NumberFormatException.
     */
    private String getBigDecimal(String someDate){
		BigDecimal num = new BigDecimal(someDate);
		
		DecimalFormat df = new DecimalFormat("0.00");
		String res = df.format(num);
		return res;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
		
	}
	
	/**
	 * Sets the list's height to its rows' measured heights plus one divider between each pair of
	 * rows, e.g. three 100 px rows with 2 px dividers give 304 px. Each row is inflated through
	 * adapter.getView with no recycled view and measured without limits by measure(0, 0). Does
	 * nothing until the adapter field is assigned.
	 */
	public void setListViewHeightBasedOnChildren(SwipeListView listView) {
		if (adapter == null) {
			return;
		}
		
		int totalHeight = 0;
		int len = adapter.getCount();
		for (int i = 0; i < len; i++) {
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();  
		params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
		listView.setLayoutParams(params);
	}

	
}
