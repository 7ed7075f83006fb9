/*
 * Confirms a drinks order built from the goods list, shop id and shop name passed in the launching
 * Intent. It shows the goods in a swipeable list and recomputes the total whenever a row is swiped
 * away. The user picks a delivery address through MyReceiptAddressActivity, which sets trainid.
 * Either pay option then posts the order to the server. The network callbacks store their outcome
 * in message and orderId and signal mHandler: 0 for success, 1 for failure. On success, cash on
 * delivery returns to MainActivity, while online payment starts AlipayUtil, whose result arrives
 * through mPayHandler.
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

/**
 * <p>确认订单</p>
 */
public class MakeSureOrderDrinksActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener
						{

	private final static String TAG = "MakeSureOrderDrinksActivity";
	/**
	 * Request code for the address picker, matched again in onActivityResult.
	 */
	private static final int ADDRESS_RETURN = 1;
	
	private MakeSureOrderDrinksAdapter adapter;
	private SwipeListView swipeListView;
	private TextView info_name_tv,info_phone_tv,info_addr_tv;
	private LinearLayout make_sure_info_ll;
	private LodingWaitUtil lodingWaitUtil;
	private SharePreferenceUtil sharePreferenceUtil;
	private TextView cash_on_delivery,alipay_tv;
	private String orderId;
	private TextView total_price;
	private List<GoodsEntity> list;
	/**
	 * Scratch accumulator for the running sum, reset to 0.00 after every use so the next
	 * recomputation starts clean.
	 */
	private Double total_price_double=0.00;
	/**
	 * Last computed total; sendAddOrderRequest treats 0.00 here as an empty order and refuses to
	 * post.
	 */
	private Double total_price_for_push_order=0.00;
	private String shopName,shopId;
	/**
	 * Total rebuilt from the raw price strings inside sendAddOrderRequest and passed to Alipay as
	 * the amount.
	 */
	private double totalPrice=0.00;
	/**
	 * message is written by the network callbacks before mHandler is signalled; trainid is set
	 * only by the address result; payWay is set in onClick and read when mHandler gets 0.
	 */
	private String message,trainid,payWay;
	private int resendCount;// 无响应时已连续重发的次数
	private JSONArray array;
	EditText message_et;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.make_sure_order_drinks_activity);
		shopId = this.getIntent().getStringExtra(ShopEntity.SHOP_ID);
		shopName = this.getIntent().getStringExtra(ShopEntity.SHOP_NAME);
		// Unchecked cast; initData iterates this list with no null check, so the extra must be
		// present.
		list =  (List<GoodsEntity>) this.getIntent().getSerializableExtra("listForGoodEntity");
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		lodingWaitUtil = new LodingWaitUtil(this);
		initView();
		initData();
	}

	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		((TextView)findViewById(R.id.common_title_tv)).setText("确认订单");
		
		total_price = (TextView) findViewById(R.id.total_price);
		total_price.getPaint().setFakeBoldText(true);  
		
		swipeListView = (SwipeListView) findViewById(R.id.pull_refresh_list);
		make_sure_info_ll = (LinearLayout) findViewById(R.id.make_sure_info_ll);
		make_sure_info_ll.setOnClickListener(this);
	    info_name_tv = (TextView) findViewById(R.id.info_name_tv);
	    info_phone_tv = (TextView) findViewById(R.id.info_phone_tv);
	    info_addr_tv = (TextView) findViewById(R.id.info_addr_tv);
	    
		cash_on_delivery = (TextView) findViewById(R.id.cash_on_delivery);
		cash_on_delivery.setOnClickListener(this);
		
		alipay_tv = (TextView) findViewById(R.id.alipay_tv);
		// 1 hides online payment, 0 shows it; any other value leaves the layout's default
		// visibility.
		if(sharePreferenceUtil.getOnlinePay()==1){		
			alipay_tv.setVisibility(View.GONE);
		}else if(sharePreferenceUtil.getOnlinePay()==0){
			alipay_tv.setVisibility(View.VISIBLE);
		}
		
		alipay_tv.setOnClickListener(this);
		
		message_et = (EditText) findViewById(R.id.message_et);
	}
	
	private void initData() {
		// Each item adds unit price times count, e.g. prices "3.5"×2 and "4"×1 sum to 11.0, shown
		// as "¥" plus MathUtil.getBigDecimal("11.0").
		for(int i=0; i<list.size(); i++){
			total_price_double+=Double.valueOf(MathUtil.getBigDecimal(list.get(i).getGoodsPriceItem()))*Integer.valueOf(list.get(i).getGoodsCounts());
		}
		total_price.setText("¥"+MathUtil.getBigDecimal(total_price_double.toString()));
		total_price_for_push_order=total_price_double;
		total_price_double=0.00;
		
		adapter = new MakeSureOrderDrinksAdapter(this, list, swipeListView.getRightViewWidth(),
				swipeListView);
		adapter.setOnRightItemClickListener(new MakeSureOrderDrinksAdapter.onRightItemClickListener() {
			
			@Override
			public void onRightItemClick(View v, int position) {
				// The total is recomputed from the remaining items; once the list is empty it
				// becomes 0.0, so a later order attempt only shows the select-goods toast.
				list.remove(position);
				setListViewHeightBasedOnChildren(swipeListView);
				adapter.refreshAdapter(list);
				for(int i=0; i<list.size(); i++){
					total_price_double+=Double.valueOf(MathUtil.getBigDecimal(list.get(i).getGoodsPriceItem()))*Integer.valueOf(list.get(i).getGoodsCounts());
				}
				total_price.setText("¥"+MathUtil.getBigDecimal(total_price_double.toString()));
				total_price_for_push_order=total_price_double;
				total_price_double=0.00;
			}
		});
	    // Runs after adapter is assigned, because setListViewHeightBasedOnChildren returns early
	    // while adapter is null.
	    setListViewHeightBasedOnChildren(swipeListView);
		swipeListView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.make_sure_info_ll:
			//选择收货地址
			intent = new Intent(this, MyReceiptAddressActivity.class);
			intent.putExtra("isFromOrder", "true");
			startActivityForResult(intent, ADDRESS_RETURN);
			break;
		case R.id.cash_on_delivery:
			//货到付款
			try {
				// trainid stays empty until the address screen returns RESULT_OK, so no order can
				// be sent before an address is chosen.
				if(StringUtils.isEmpty(trainid)){
					ToastUtil.showShort(this, "请先选择收货地址!");
					return ;
				}
				payWay = "1";
				sendAddOrderRequest("1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.alipay_tv:
			//在线支付
			try {
				if(StringUtils.isEmpty(trainid)){
					ToastUtil.showShort(this, "请先选择收货地址!");
					return ;
				}
				// Blocks repeat taps while the order is in flight. Clickability is restored on a
				// failure message, on an empty order and in mPayHandler.
				alipay_tv.setClickable(false);
				payWay = "2";
				sendAddOrderRequest("2");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(resultCode){
			case RESULT_OK:
				switch (requestCode) {
				case ADDRESS_RETURN:
					// Every extra must be present; toString on a missing one throws.
					info_addr_tv.setText(data.getStringExtra("address").toString()+" ");
					info_name_tv.setText(data.getStringExtra("name").toString()+" ");
					info_phone_tv.setText(data.getStringExtra("phone").toString()+" ");
					trainid = data.getStringExtra("trainid").toString();
					break;
				}
			break;
			default:
				
				break;
		}
	}
	
	/**
	 * Builds the order form from the current list and posts it. A resend after no response calls
	 * this method again, so the form is rebuilt each time.
	 */
	private void sendAddOrderRequest(final String payway) throws JSONException {
		
		//计算总的Count
		Integer totalCount = 0;
		for(int i=0; i<list.size(); i++){
			totalCount += Integer.parseInt(list.get(i).getGoodsCounts());
		}
		
		RequestParams rq = new RequestParams();
		// Unboxes the Double; this is zero only when the list is empty or all items sum to zero.
		if(total_price_for_push_order!=0.00){
			// Formats to two decimals, e.g. 11.0 becomes "11.00".
			rq.put("totalprice", getBigDecimal(total_price_for_push_order.toString()));
			rq.put("shopid", shopId);
			rq.put("shopname", shopName);
			rq.put("payway", payway);//==1代表是货到付款=====2代表是在线支付
			rq.put("flag", "3");
			rq.put("paystate", "2");
			rq.put("trainid", trainid);
			rq.put("leavemes",message_et.getEditableText().toString() );
			rq.put("userid", sharePreferenceUtil.getUserId());

			// Both are reset on each call so a resend does not append duplicate products or double
			// the amount.
			array = new JSONArray();
			totalPrice = 0.00;
		
			for(int i=0; i<list.size(); i++){
				JSONObject jsonObject=new JSONObject();
				jsonObject.put("salenum", list.get(i).getGoodsCounts().toString());
				jsonObject.put("saleprice", list.get(i).getGoodsPriceItem().toString());
				jsonObject.put("productname", list.get(i).getGoodsName().toString());
				jsonObject.put("productid", list.get(i).getId().toString());
				// Parsed directly with Double.parseDouble, unlike the displayed total, which goes
				// through MathUtil.
				totalPrice += Double.parseDouble(list.get(i).getGoodsPriceItem().toString())*Integer.parseInt(list.get(i).getGoodsCounts().toString());	
				array.put(jsonObject);
			}
			
			rq.put("products",array.toString());
			
			HttpUtil.post(DConfig.getUrl("/control/order/orderController/add.do"), rq, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					lodingWaitUtil.showAlertDialog();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// Any response counts as a reply, so the no-response resend budget starts
					// over.
					resendCount = 0;
					String content = StringUtils.byteToString(responseBody);
					Log.i(TAG, "Get 请求返回成功JSON值: " + content);
					try {
						if (StringUtils.isEmpty(content)) {
							message = "下单失败";
							mHandler.sendEmptyMessage(1);
						} else {
							JSONObject jsonObj = new JSONObject(content);
							int status = jsonObj.optInt("status");
							message = jsonObj.optString("message");
							// Status 0 means the order was created; its code becomes orderId for
							// the Alipay payment.
							if (status == 0) {// 请求返回正确状态
								JSONObject jsonRes = jsonObj.optJSONObject("result");
								orderId = jsonRes.optString("code");
								mHandler.sendEmptyMessage(0);
							}else{
								mHandler.sendEmptyMessage(1);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						message = e.getMessage();
						mHandler.sendEmptyMessage(1);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Resends only on this exact no-response message. The post-increment compares
					// before counting, so with MAX_RESEND of 3 up to three resends happen before
					// the failure message.
					if("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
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
					// Each resend's onStart shows the dialog again, so every attempt pairs a show
					// with this cancel.
					lodingWaitUtil.cancelAlertDialog();
				}
			});
		} else {
			ToastUtil.showShort(this, "请先选择商品!");
			alipay_tv.setClickable(true);
		}
	}
	
	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, the
	 * main thread, which lets the HTTP callbacks hand results to the UI.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Online payment uses the first item's name as both subject and body, and the
				// two-decimal totalPrice as the amount.
				if(payWay.equals("2")){
					AlipayUtil alipayUtil = new AlipayUtil(MakeSureOrderDrinksActivity.this, mPayHandler, list.get(0).getGoodsName()+"", list.get(0).getGoodsName()+"", getBigDecimal(totalPrice+""), orderId);
					alipayUtil.doAlipay();
				}else{
					ToastUtil.showLong(MakeSureOrderDrinksActivity.this, message);
					Intent intent=new Intent();
					intent.setClass(MakeSureOrderDrinksActivity.this, com.britevel.dadangjia.activity.MainActivity.class);
					startActivity(intent);
					// Static reference to the running MainActivity, called right after the Intent
					// is started.
					MainActivity.singleton.focus();
					finish();
				}
				break;
			case 1:
				ToastUtil.showLong(MakeSureOrderDrinksActivity.this, message);
				alipay_tv.setClickable(true);
				break;
			}
		};
	};
	
	/**
	 * Every SDK_PAY_FLAG result returns to MainActivity; only a successful payment adds the toast.
	 */
	private Handler mPayHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case AlipayUtil.SDK_PAY_FLAG: 
				Result resultObj = new Result((String) msg.obj);
	            if (resultObj.isPaySuccess()) {
	            	ToastUtil.showLong(MakeSureOrderDrinksActivity.this, "支付成功");
	            }
	            Intent intent=new Intent();
				intent.setClass(MakeSureOrderDrinksActivity.this, com.britevel.dadangjia.activity.MainActivity.class);
				startActivity(intent);
				MainActivity.singleton.focus();
	            finish();
	            
	            // Still runs because finish only schedules teardown; it does not stop this method.
	            alipay_tv.setClickable(true);
	            break;
	        }
		}
	};
	
	/**
	 * Posts the adapter refresh to the UI thread so it can be called from a background callback.
	 */
	private void refreshAdapter(final List<GoodsEntity> items) {
		runOnUiThread(new Runnable() {

			public void run() {
				adapter.refreshAdapter(items);
			}
		});
	}
	
	/**
	 * BigDecimal throws NumberFormatException on non-numeric input; "0.00" keeps two decimals,
	 * e.g. "3.456" becomes "3.46".
	 */
	private String getBigDecimal(String someDate){
		BigDecimal num = new  BigDecimal(someDate);
		DecimalFormat df = new DecimalFormat("0.00");
		String res = df.format(num);
		return res;
	}

	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}
	
	/**
	 * Measures every row with unspecified size and sets the list to the sum of the row heights
	 * plus one divider between each pair. For example, three 100px rows with a 2px divider give
	 * 304px, so the whole list shows without scrolling inside its parent.
	 */
	public void setListViewHeightBasedOnChildren(SwipeListView swipeListView) {    //用来设置listview的高度
        if(adapter == null) {
            return;
        }

        int totalHeight = 0;
        int len = adapter.getCount();  //adapter.getCount()返回数据项的数目  
        for (int i = 0; i < len; i++) {
        	
            View listItem = adapter.getView(i, null, swipeListView);
            //计算子项View 的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度  
            totalHeight += listItem.getMeasuredHeight();
        }  

        ViewGroup.LayoutParams params = swipeListView.getLayoutParams();  
        params.height = totalHeight + swipeListView.getDividerHeight() * (adapter.getCount() - 1);  
        //swipeListView.getDividerHeight()获取子项间分隔符占用的高度  
        //params.height最后得到整个ListView完整显示需要的高度  
        swipeListView.setLayoutParams(params);
        
    }
}
