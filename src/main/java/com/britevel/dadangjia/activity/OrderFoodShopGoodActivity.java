/*
 * Lists one shop's goods in a pull-to-refresh list, fetched page by page from the products
 * endpoint, and keeps a price total of the chosen quantities. The order button then forwards the
 * chosen goods to an order confirmation screen. onCreate reads the shop fields from the launching
 * intent, initView wires the widgets, and initData builds the shared list and adapter and asks for
 * page 1. Each reply appends GoodsEntity items to that list and posts to mHandler, which refreshes
 * the adapter. The adapter's selection callback recomputes the total, which the order button
 * checks against the rest state and the minimum price.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.GoodsEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.OrderFoodShopGoodsAdapter;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderFoodShopGoodActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "OrderFoodShopGoodActivity";

	private String shopName;
	// 成员变量
	private LinearLayout push_order;
	private TextView total_price_tv;

	// 成员变量
	private PullToRefreshListView mPullRefreshListView;

	// 当前价格
	private Double total_price_double = 0.0;

	// 用于传递当前价格的Double类型数据
	private Double total_price_for_push_order = 0.0;

	// 店铺id
	private String shopId;

	/**
	 * Built over list in initData and handed that same list again on every refresh.
	 */
	private OrderFoodShopGoodsAdapter adapter;

	/**
	 * Holds every loaded page in order: replies append to it and a pull-down clears it. The price
	 * total and the order button both read the quantities stored in its items.
	 */
	private List<GoodsEntity> list;

	private SharePreferenceUtil sharePreferenceUtil;
	
	private LodingWaitUtil lodingWaitUtil;
	
	private Handler handler;
	
	/**
	 * 商品列表当前加载的页码
	 */
	private int pageNum = 1;
	
	// 用户判断列表是上啦刷新还是下拉刷新 1:下拉刷新 0:上啦刷新
	private int isUpOrDown = -1;

	// 消息内容
	private String message;
	/**
	 * A successful reply sets it back to 0, so the retry limit applies to each run of failures.
	 */
	private int resendCount;// 无响应时已连续重发的次数
	
	private String opentime;
	private String closetime;
	private String newWorkTime;
	private String reststate;
	private String minprice;

	private Date date;
	URL uri = null;

	/**
	 * The extras must be read before initView, which puts shopName in the title. lodingWaitUtil
	 * must exist before initData, since the first request's onStart shows its dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_food_shop_goods_activity);

		// 获取商铺id
		shopId = getIntent().getStringExtra(ShopEntity.SHOP_ID);

		// 店铺名称
		shopName = getIntent().getStringExtra(ShopEntity.SHOP_NAME);

		// 获取店铺营业时间
		opentime = getIntent().getStringExtra("opentime");

		// 获取店铺关闭时间
		closetime = getIntent().getStringExtra("closetime");

		// 获取店铺营业状态 判断商铺是否休息
		reststate = getIntent().getStringExtra("reststate");

		// 获取店铺起送价
		minprice = getIntent().getStringExtra("minprice");

		// 初始化ShredPreference工具类
		sharePreferenceUtil = new SharePreferenceUtil(this, "intoShopStyle");
		
		lodingWaitUtil = new LodingWaitUtil(this);
		handler = new Handler();
		initView();
		initData();

	}

	/**
	 * 初始化视图控件
	 */
	private void initView() {
		push_order = (LinearLayout) findViewById(R.id.push_order);
		push_order.setOnClickListener(this);

		total_price_tv = (TextView) findViewById(R.id.total_price_tv);

		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);

		// 标题栏可以随着点击的商铺
		TextView title = (TextView) findViewById(R.id.common_title_tv);
		title.setText(shopName);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(this);

		// 添加上拉刷新监听器
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 当前为下拉刷新
				isUpOrDown = 1;
				commonRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 当前为上拉刷新
				isUpOrDown = 0;
				commonRequest();
			}

		});
	}

	private void initData() {

		list = new ArrayList<GoodsEntity>();

		// 发送请求
		sendProductsRequest("1", shopId);

		// The request above is asynchronous, so the list is still empty when this loop runs and
		// the total starts at 0.00. Later totals come from the adapter callback below.
		for (int i = 0; i < list.size(); i++) {
			total_price_double += Double.valueOf(getBigDecimal(list.get(i).getGoodsPriceItem()))
					* Integer.valueOf(list.get(i).getGoodsCounts());
		}

		// 显示总价
		total_price_tv.setText(getBigDecimal(total_price_double.toString()));

		total_price_for_push_order = total_price_double;

		// 重置
		total_price_double = 0.0;

		adapter = new OrderFoodShopGoodsAdapter(this, list);

		// Recomputes the whole total from scratch on every selection change rather than adjusting
		// by the changed item, so position is not used.
		adapter.setIsSelectedListener(new OrderFoodShopGoodsAdapter.IsSelectedListener() {

			@Override
			public void SelectChange(int position) {
				// Each item adds price times count. For example, goods priced "12.5" with count
				// "2" and "3" with count "1" give 25.0 + 3.0 = 28.0, shown as "28.00". A
				// non-numeric count throws from valueOf.
				for (int i = 0; i < list.size(); i++) {
					total_price_double += Double.valueOf(getBigDecimal(list.get(i).getGoodsPriceItem()))
							* Integer.valueOf(list.get(i).getGoodsCounts());
				}

				// 条目选择状态发生改变
				total_price_tv.setText(getBigDecimal(total_price_double.toString()));

				// Kept for onClick, which compares this last total with minprice.
				// total_price_double goes back to 0.0 so the next change does not add onto this
				// sum.
				total_price_for_push_order = total_price_double;

				// 重置
				total_price_double = 0.0;
			}
		});

		// initView must already have run, because this sets the adapter on mPullRefreshListView
		// and initData writes total_price_tv.
		mPullRefreshListView.setAdapter(adapter);
	}

	/**
	 * 保留2位小数
	 * 
	 * @param someDate
	 * @return
	 */
	private String getBigDecimal(String someDate) {
		// Rounds to exactly two decimals using DecimalFormat's default half-even rounding, so
		// "3.456" becomes "3.46" and "5" becomes "5.00". A string that is not a number makes the
		// BigDecimal constructor throw NumberFormatException.
		BigDecimal num = new BigDecimal(someDate);
		DecimalFormat df = new DecimalFormat("0.00");
		String res = df.format(num);

		return res;
	}

	public class MyThread extends Thread {
		@Override
		public void run() {
			try {

				URL url = new URL("http://www.bjtime.cn");
				URLConnection uc = url.openConnection();
				uc.connect();
				long id = uc.getDate();
				Date date = new Date(id);
				SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
				String nowTime = format.format(date);
				newWorkTime = nowTime;

				List<GoodsEntity> selectedGoods = new ArrayList<GoodsEntity>();
				if (reststate.equals("1")) {
					try {
						SimpleDateFormat sDateFormat = new SimpleDateFormat("HH:mm:ss");
						sDateFormat.parse(opentime);
						sDateFormat.parse(closetime);
						sDateFormat.parse(newWorkTime);

						if (total_price_for_push_order > 0) {
							if (total_price_for_push_order >= Double.parseDouble(minprice)) {

								for (int i = 0; i < list.size(); i++) {

									if (Integer.parseInt(list.get(i).getGoodsCounts()) > 0) {
										// 收集已选数量大于0的商品
										selectedGoods.add(list.get(i));

									}
								}

								if (sharePreferenceUtil.getHomeStyle().equals("1")) {
									Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderFoodActivity.class);

									// 将数据集合传递
									intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

									// 传递商铺的ID给MakeSureOrderFoodActivity
									intent.putExtra(ShopEntity.SHOP_ID, shopId);

									// 传递商铺Name
									intent.putExtra(ShopEntity.SHOP_NAME, shopName);

									startActivity(intent);
								} else if (sharePreferenceUtil.getHomeStyle().equals("2")) {
									Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderTakeOutActivity.class);

									// 将数据集合传递
									intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

									// 传递商铺的ID
									intent.putExtra(ShopEntity.SHOP_ID, shopId);

									// 传递商铺Name
									intent.putExtra(ShopEntity.SHOP_NAME, shopName);

									startActivity(intent);
								} else if (sharePreferenceUtil.getHomeStyle().equals("3")) {
									Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderDrinksActivity.class);

									// 将数据集合传递
									intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

									// 传递商铺的ID
									intent.putExtra(ShopEntity.SHOP_ID, shopId);

									// 传递商铺Name
									intent.putExtra(ShopEntity.SHOP_NAME, shopName);

									startActivity(intent);
								}
								if (sharePreferenceUtil.getHomeStyle().equals("4")) {
									Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderHotelActivity.class);

									// 将数据集合传递
									intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

									// 传递商铺的ID
									intent.putExtra(ShopEntity.SHOP_ID, shopId);

									// 传递商铺Name
									intent.putExtra(ShopEntity.SHOP_NAME, shopName);

									startActivity(intent);
								}
							} else {
								ToastUtil.showShort(OrderFoodShopGoodActivity.this, "商品价格需要大于或等于起订价格!");
							}
						} else {
							ToastUtil.showShort(OrderFoodShopGoodActivity.this, "请选择商品!");
						}
					} catch (Exception e) {

					}
				} else {
					ToastUtil.showShort(OrderFoodShopGoodActivity.this, "店铺处于休息中!");
				}
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}

		}
	}

	/**
	 * The order button runs three checks in turn, each with its own toast. The shop's rest state
	 * must be "1", the total must be above zero, and it must reach minprice. Only then does it
	 * collect the goods and open the screen for the stored home style.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.push_order:

			List<GoodsEntity> selectedGoods = new ArrayList<GoodsEntity>();
			if (reststate.equals("1")) {
				if (total_price_for_push_order > 0) {
					// minprice is parsed on every click. For example, a total of 18.00 against a
					// minprice of "20" shows the minimum price toast.
					if (total_price_for_push_order >= Double.parseDouble(minprice)) {

						// Only goods with a count above 0 are sent. The intent carries them as a
						// Serializable ArrayList together with the shop id and name.
						for (int i = 0; i < list.size(); i++) {

							if (Integer.parseInt(list.get(i).getGoodsCounts()) > 0) {
								// 收集已选数量大于0的商品
								selectedGoods.add(list.get(i));

							}
						}

						// Style "1" opens the food confirmation, "2" take-out, "3" drinks and "4"
						// (tested below) the hotel one. Any other value opens nothing.
						if (sharePreferenceUtil.getHomeStyle().equals("1")) {
							Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderFoodActivity.class);

							// 将数据集合传递
							intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

							// 传递商铺的ID给MakeSureOrderFoodActivity
							intent.putExtra(ShopEntity.SHOP_ID, shopId);

							// 传递商铺Name
							intent.putExtra(ShopEntity.SHOP_NAME, shopName);

							startActivity(intent);
						} else if (sharePreferenceUtil.getHomeStyle().equals("2")) {
							Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderTakeOutActivity.class);

							// 将数据集合传递
							intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

							// 传递商铺的ID
							intent.putExtra(ShopEntity.SHOP_ID, shopId);

							// 传递商铺Name
							intent.putExtra(ShopEntity.SHOP_NAME, shopName);

							startActivity(intent);
						} else if (sharePreferenceUtil.getHomeStyle().equals("3")) {
							Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderDrinksActivity.class);

							// 将数据集合传递
							intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

							// 传递商铺的ID
							intent.putExtra(ShopEntity.SHOP_ID, shopId);

							// 传递商铺Name
							intent.putExtra(ShopEntity.SHOP_NAME, shopName);

							startActivity(intent);
						}

						if (sharePreferenceUtil.getHomeStyle().equals("4")) {
							Intent intent = new Intent(OrderFoodShopGoodActivity.this, MakeSureOrderHotelActivity.class);

							// 将数据集合传递
							intent.putExtra("listForGoodEntity", (Serializable) selectedGoods);

							// 传递商铺的ID
							intent.putExtra(ShopEntity.SHOP_ID, shopId);

							// 传递商铺Name
							intent.putExtra(ShopEntity.SHOP_NAME, shopName);

							startActivity(intent);
						}

					} else {
						ToastUtil.showShort(OrderFoodShopGoodActivity.this, "商品价格需要大于或者等于起订价格!");
					}
				} else {
					ToastUtil.showShort(OrderFoodShopGoodActivity.this, "请选择商品!");
				}
			} else {
				ToastUtil.showShort(OrderFoodShopGoodActivity.this, "店铺处于休息中!");
			}

			break;
		case R.id.title_left_btn:
			// 点击标题栏左按钮
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Does nothing while isUpOrDown is still -1. Both refresh listeners set it first: 0 for a
	 * pull-up, which appends the next page, or 1 for a pull-down, which starts over at page 1.
	 */
	private void commonRequest() {
		if (isUpOrDown == 0) {
			// Incremented before sending. A successful reply overwrites pageNum with the page the
			// server reports; a failed one steps it back.
			pageNum++;
			sendProductsRequest(Integer.toString(pageNum), shopId);
		} else if (isUpOrDown == 1) {
			pageNum = 1;
			if (ListUtils.isNotEmpty(list)) {
				// The list is cleared before the request is sent, so a failed reload leaves it
				// empty.
				list.clear();
			}
			// The goods come back with every count at 0, so the total starts again at 0.
			total_price_for_push_order = 0.0;
			total_price_tv.setText(getBigDecimal(total_price_for_push_order.toString()));
			sendProductsRequest(Integer.toString(pageNum), shopId);
		}
	}

	/**
	 * 发送商品请求
	 */
	private void sendProductsRequest(final String page, final String shopid) {
		RequestParams rq = new RequestParams();
		rq.put("page", page);
		rq.put("shopid", shopid);
		
		// Every reply, including a retry's, comes back through these callbacks. onFinish closes
		// the loading dialog and the refresh indicator whether the request succeeded or failed.
		HttpUtil.post(DConfig.getUrl("/control/website/productController/products.do"), rq, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any reply that arrives resets the retry count, even one whose status is an
				// error.
				resendCount = 0;
				String response = StringUtils.byteToString(responseBody);
				Log.i(TAG, "Get 请求返回成功JSON值: " + response);
				// An empty body posts no message, so no toast appears and the list stays as it
				// was; onFinish still closes the dialog.
				if (!StringUtils.isEmpty(response)) {
					try {
						JSONObject jsonObj = new JSONObject(response);

						// 状态码
						int status = jsonObj.optInt("status");

						// 有意义的内容
						message = jsonObj.optString("message");

						// Status 0 means goods were returned. Any other status shows the server's
						// message through mHandler case 1.
						if (status == 0) {
							
							String result = jsonObj.optString("result");
							// If records is missing, optJSONArray returns null and the length call
							// throws. The catch below turns that into the error path.
							if (!StringUtils.isEmpty(result)) {
								JSONObject jsonObjectResult = jsonObj.optJSONObject("result");
								
								// pageNum takes the page the server reports, so the next pull-up
								// asks for the page after it.
								pageNum = Integer.parseInt(jsonObjectResult.optString("page"));
								// 获取
								JSONArray jsonGoodsInfoArr = jsonObjectResult.optJSONArray("records");
								// 数组长度
								int length = jsonGoodsInfoArr.length();
								// Each record becomes a GoodsEntity with count "0", appended to
								// the end of list in server order.
								for (int j = 0; j < length; j++) {
									JSONObject jsonObject = jsonGoodsInfoArr.optJSONObject(j);
									GoodsEntity goodsEntity = new GoodsEntity();

									// 商品ID
									goodsEntity.setId(jsonObject.optString("id"));

									// 商品名称
									goodsEntity.setGoodsName(jsonObject.optString("name"));

									// 商品编号
									goodsEntity.setGoodsCode(jsonObject.optString("code"));

									// 商品价格
									goodsEntity.setGoodsPriceItem(jsonObject.optString("sellprice"));

									// 店铺id
									goodsEntity.setShopId(jsonObject.optString("shopid"));

									// 商品简介
									goodsEntity.setProductintr(jsonObject.optString("productintr"));

									// 商品所属栏目
									goodsEntity.setStyle(jsonObject.optString("style"));

									// 商品所选数量
									goodsEntity.setGoodsCounts("0");

									JSONArray jsonPicsArr = jsonObject.optJSONArray("pics");
									// Only the first picture of each record is kept, and
									// DConfig.getUrl turns its image path into a full address. A
									// record with an empty pics array gets no image fields set.
									if (jsonPicsArr.length() > 0) {
										// 获取商品第一张
										JSONObject jsonPicsObject = jsonPicsArr.optJSONObject(0);

										// 商品图片
										goodsEntity.setImgUrl(DConfig.getUrl(jsonPicsObject.optString("imagepath")));

										goodsEntity.setImgId(jsonPicsObject.optString("id"));
									}

									list.add(goodsEntity);
								}
								
							}
							
							// Posted even when result was empty, so the adapter still refreshes.
							mHandler.sendEmptyMessage(0);
							
						} else {
							mHandler.sendEmptyMessage(1);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						
						// 异常处理
						message = e.getMessage();
						// The exception's text becomes the toast message. Items appended before
						// the error stay in the list.
						mHandler.sendEmptyMessage(1);
					}
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// 这里是请求远程请求服务器意外错误处理
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
					sendProductsRequest(page, shopid);
				} else {
					message = "获取数据失败";
					mHandler.sendEmptyMessage(1);
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				// 关闭加载进度条
				lodingWaitUtil.cancelAlertDialog();
				
				// Ends the pull animation in both directions, and also after the first load, which
				// no pull started.
				mPullRefreshListView.onRefreshComplete();
			}
		});
	}

	/**
	 * 刷新Adapter
	 * @param items
	 */
	private void refreshAdapter(final List<GoodsEntity> items) {
		// Posts to the UI thread so adapter.refreshAdapter runs there whichever thread calls this.
		// It passes the live list, not a copy.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshAdapter(items);
			}
		});
	}

	/**
	 * Handler更新工作中...
	 */
	private Handler mHandler = new Handler() {
		// Created as a field, so it belongs to the main thread that builds the activity. message
		// and pageNum are read here after the network callbacks have set them.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				refreshAdapter(list);
				break;
			case 1:
				// 无数据返回
				ToastUtil.showLong(OrderFoodShopGoodActivity.this, message);
				// Only a pull-up advanced pageNum in commonRequest, so only then is it stepped
				// back. For example, a failed request for page 3 returns pageNum to 2, and the
				// next pull-up asks for 3 again.
				if (isUpOrDown == 0) {
					pageNum--;
				}
				refreshAdapter(list);
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Only style "4" opens a detail screen; other styles ignore taps on a row.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 当为民宿时 显示房间级;
		if (sharePreferenceUtil.getHomeStyle().equals("4")) {
			Intent intent = new Intent(OrderFoodShopGoodActivity.this, GoodDetailActivity.class);
			// position counts the header row the pull-to-refresh list shows above the goods, so
			// position - 1 indexes list.
			intent.putExtra("id", list.get(position - 1).getId());

			startActivity(intent);
		}
	}

}
