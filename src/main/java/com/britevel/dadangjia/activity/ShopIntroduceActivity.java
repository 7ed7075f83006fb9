/*
 * Shows one shop's details and lets the user favorite or share it. onCreate reads the shop id from
 * the launching Intent, asks the server whether the current user has favorited the shop, and
 * requests the shop's info. Both requests run at the same time. Each HTTP callback parses the JSON
 * reply into fields and posts a numeric code to mHandler, which updates the title button, the text
 * views and the one-image gallery. The favorite button sends a toggle request and records its
 * direction in flag, which the handler reads when the reply arrives. The other buttons open the
 * goods or comments screen, share, or close.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.activity.onekeyshare.OnekeyShare;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.GalleryEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.MathUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MySelfGallery;
import com.britevel.dadangjia.viewcomponent.MySelfGalleryAdapter;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the click listener for every title and body button and as the item-click listener of
 * the gallery, so onClick dispatches on the view id.
 */
public class ShopIntroduceActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {

	
	private static final String TAG = "ShopIntroduceActivity";
	
	/**
	 * One waiting dialog shared by all three requests: each shows it in onStart and hides it in
	 * onFinish.
	 */
	private LodingWaitUtil lodingWaitUtil;
	
	private LinearLayout post_comment_ll;
	
	private ImageView into_shop;
	
	private TextView qisongjia_tv, minprice_tv, times_tv, phone_tv, location_tv, shop_name_tv, title, look_comment;
	
	private ShopEntity shopEntity;
	
	private LinearLayout ll_focus_indicator_container = null;
	
	private MySelfGallery myGallery = null;
	
	private ArrayList<GalleryEntity> galleryList = new ArrayList<GalleryEntity>();
	
	private int preSelImgIndex = 0;
	
	private Button title_right_txt_btn, title_right_txt_btn1;
	
	/**
	 * shopId comes from the Intent. shopName, opentime, closetime, reststate and minprice come
	 * from the shop info reply and are forwarded to the goods screen. flag is the last toggle
	 * direction sent ("0" add, "1" remove). isFav is the server's "have" answer.
	 */
	private String shopId, shopName, opentime, closetime, reststate, minprice, message, flag, isFav;
	/**
	 * The three request types share this one counter, and any successful reply resets it to 0.
	 */
	private int resendCount;// 无响应时已连续重发的次数
	
	private String userId;
	
	/**
	 * True means the next tap on the favorite button sends an add request; false means it sends a
	 * remove.
	 */
	private boolean isToFav = true;
	
	/**
	 * Points at the "intoShopStyle" preferences while initView runs, then initData replaces it
	 * with "user_info" preferences for the rest of the activity.
	 */
	private SharePreferenceUtil sharePreferenceUtil;
	
	/**
	 * Copied from the shop info reply and written to preferences when code 4 is handled.
	 */
	private int onlinepay;
	
	public static boolean isShareFinish = false;
	
	private String isFromFav;
	TextView rangedis;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_food_shop_introduce_activity);
		sharePreferenceUtil = new SharePreferenceUtil(this, "intoShopStyle");
		lodingWaitUtil = new LodingWaitUtil(this);
		// initView must run before initData, because it reads the home style from the
		// "intoShopStyle" preferences before initData swaps sharePreferenceUtil to "user_info".
		initView();
		
		initData();
		ShareSDK.initSDK(this);
		// Starts the shop info request while the favorite-state request from initData may still be
		// pending, so replies can arrive in either order.
		sendShopInfoRequest();
		
	}
	
	/**
	 * 初始化布局
	 */
	private void initView() {
		
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		
		myGallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		
		// A screen 1080 pixels wide gives a gallery height of 1080 * 2 / 3 = 720, a fixed 3:2
		// banner.
		int width = this.getWindowManager().getDefaultDisplay().getWidth();
		
		int height = (width * 2) / 3;
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		
		myGallery.setLayoutParams(params);
		
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		
		goback_ib.setVisibility(View.VISIBLE);
		
		goback_ib.setOnClickListener(this);
		
		title = (TextView) findViewById(R.id.common_title_tv);
		
		title_right_txt_btn = (Button) findViewById(R.id.title_right_txt_btn);
		
		title_right_txt_btn.setVisibility(View.VISIBLE);
		
		title_right_txt_btn.setBackgroundResource(R.drawable.fav_goods);
		
		title_right_txt_btn.setOnClickListener(this);
		title_right_txt_btn1 = (Button) findViewById(R.id.title_right_txt_btn_1);
		title_right_txt_btn1.setVisibility(View.VISIBLE);
		title_right_txt_btn1.setOnClickListener(this);
		
		into_shop = (ImageView) findViewById(R.id.into_shop);
		
		into_shop.setOnClickListener(this);
		
		look_comment = (TextView) findViewById(R.id.look_comment);
		
		look_comment.setOnClickListener(this); 
	
		post_comment_ll = (LinearLayout) findViewById(R.id.post_comment_ll);
		
		post_comment_ll.setOnClickListener(this);
		
		shop_name_tv = (TextView) findViewById(R.id.shop_name_tv);
		location_tv = (TextView) findViewById(R.id.location_tv);
		phone_tv = (TextView) findViewById(R.id.phone_tv);
		times_tv = (TextView) findViewById(R.id.times_tv);
		minprice_tv = (TextView) findViewById(R.id.minprice_tv);
		qisongjia_tv = (TextView) findViewById(R.id.qisongjia_tv);
		
		TextView yuan_tv = (TextView) findViewById(R.id.yuan_tv);
		
		// With home style "4" the minimum-price value and its two labels are hidden, though code 4
		// still fills in the text.
		if (sharePreferenceUtil.getHomeStyle().equals("4")) {
			
			minprice_tv.setVisibility(View.GONE);
			qisongjia_tv.setVisibility(View.GONE);
			yuan_tv.setVisibility(View.GONE);
			
		}
		
		rangedis = (TextView) findViewById(R.id.rangedis);
		
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		
		// Later preference reads and writes, including setOnlinePay in the handler, go to
		// "user_info" instead of "intoShopStyle".
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		
		shopId = getIntent().getStringExtra(ShopEntity.SHOP_ID);
		isFromFav = getIntent().getStringExtra("isFromFav");
		
		userId = sharePreferenceUtil.getUserId();
		
		// Sends the stored user id as it is, with no check that a user is logged in.
		sendIsFavRequest(userId, shopId);
		
	}
	
	/*********************数据加载**********************************/
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			// Message codes: 0 means the favorite toggle succeeded, 1 means it failed, 2 means the
			// favorite state is known, 4 means shop info is loaded and 5 that it failed to load.
			// Code 3 reaches default and changes nothing.
			switch (msg.what) {
			
				case 0:
					// flag was set in onClick when the toggle was sent, so it tells which
					// direction just succeeded. A value other than "0" or "1" changes nothing.
					if (flag.equals("0")) {
						
						title_right_txt_btn.setBackgroundResource(R.drawable.fav_goods_pressed);
						isToFav = false;
						ToastUtil.showLong(ShopIntroduceActivity.this, "成功收藏");
						
					} else if (flag.equals("1")) {
						
						title_right_txt_btn.setBackgroundResource(R.drawable.fav_goods);
						isToFav = true;
						ToastUtil.showLong(ShopIntroduceActivity.this, "取消收藏");
						
						
					}
					
					break;
					
				case 1:
					
					// A failed or unparsable toggle response leaves the state as it was: still a
					// favorite when removing it failed, else not.
					if (flag.equals("1")) {
						title_right_txt_btn.setBackgroundResource(R.drawable.fav_goods_pressed);
						isToFav = false;
					} else {
						title_right_txt_btn.setBackgroundResource(R.drawable.fav_goods);
						isToFav = true;
					}
					
					break;
					
				case 2:
					
					// Only "Y" and "N" change the button; any other value leaves it as set in
					// initView.
					if (isFav.equals("Y")) {
						title_right_txt_btn.setBackgroundResource(R.drawable.fav_goods_pressed);
						isToFav = false;
						
							
					} else if (isFav.equals("N")) {
						
						title_right_txt_btn.setBackgroundResource(R.drawable.fav_goods);
						isToFav = true;
						
					}
					
					break;
					
				case 4:
					
					if (shopEntity != null) {
						
						// The list is emptied before the single shop image is added, so a repeated
						// code 4 does not grow the list.
						if (galleryList.size() > 0) {
							galleryList.clear();
						}
						
						// The literal text "null" is shown unchanged; any other value is passed
						// through MathUtil.getBigDecimal before display.
						if (minprice.equals("null")) {
							minprice_tv.setText(minprice);
						} else {
							minprice_tv.setText(MathUtil.getBigDecimal(minprice) + "");
						}
						
						shop_name_tv.setText(shopEntity.shopName + "");
						
						title.setText(shopEntity.shopName + "");
						
						location_tv.setText(shopEntity.shopAddress + "");
						
						phone_tv.setText(shopEntity.shopPhone + "");
						
						times_tv.setText("营业时间： " + shopEntity.startTime + "-" + shopEntity.stopTime);
						
						GalleryEntity galleryEntity = new GalleryEntity();
						
						galleryEntity.setPicUrl(shopEntity.getImgUrl());
						
						galleryList.add(galleryEntity);
						
						// sharePreferenceUtil is the "user_info" instance here, so the online-pay
						// setting lands in that preference file.
						sharePreferenceUtil.setOnlinePay(onlinepay);//是否支持在线支付
						
						initGallery();
					
					} 
					
					break;
					
				case 5:
					ToastUtil.showLong(ShopIntroduceActivity.this, message);
					break;
					
				default:
					break;
			}
		};
	};
	
	
	/**
	 * Rebuilds the dot row from galleryList, then gives the gallery a new adapter over the same
	 * list. The selection listener lights the dot that matches the selected image.
	 */
	private void initGallery() {
		
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		InitFocusIndicatorContainer();
		myGallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		myGallery.setAdapter(new MySelfGalleryAdapter(this, galleryList));
		myGallery.setFocusable(true);
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int selIndex, long id) {
				
				// The modulo turns any adapter position into a list index. With 1 image and
				// selIndex 5, i = 5 % 1 = 0, so dot 0 is lit.
				int i = -1;
				if (galleryList.size() > 0) {
					i = selIndex % galleryList.size();
					// Dots are looked up by the ids 0..n-1 that InitFocusIndicatorContainer
					// assigns, so preSelImgIndex must stay within that range.
					ImageView preSelImg = (ImageView)(ll_focus_indicator_container.findViewById(preSelImgIndex));
					preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.point));
					ImageView curSelImg = (ImageView)(ll_focus_indicator_container.findViewById(i));
					curSelImg.setImageDrawable(getResources().getDrawable(R.drawable.point_pressed));
					preSelImgIndex = i;
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		myGallery.setOnItemClickListener(this);
		
	}
	
	/**
	 * 初始化圆点
	 */
	private void InitFocusIndicatorContainer() {
		
		if (galleryList != null  && galleryList.size() > 0) {
			
			for (int i = 0; i < galleryList.size(); i++){
				
				ImageView dotView = new ImageView(this);
				// The view id equals the image index, which is how the selection listener finds
				// each dot.
				dotView.setId(i);
				dotView.setScaleType(ImageView.ScaleType.FIT_XY);
				
				// getDimension returns pixels as a float, and the cast truncates it; the same size
				// c is used for both width and height.
				int c = (int) getResources().getDimension(R.dimen.gallery_circle);
				int cp = (int) getResources().getDimension(R.dimen.gallery_circle_padding);
				
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(c, c);
				
				dotView.setLayoutParams(dotParams);
				dotView.setPadding(cp, cp, cp, cp);
				dotView.setImageResource(R.drawable.dian_2);
				ll_focus_indicator_container.addView(dotView);
				
			}
			
		}
		
	}
	
	/**
	 * 商铺信息请求
	 */
	private void sendShopInfoRequest() {

		RequestParams rq = new RequestParams();
		rq.put("id", shopId);
		
		// Posts the shop id. On success with status 0 the reply fills shopEntity and the plain
		// fields, then posts code 4; any other status or a parse error posts code 5.
		HttpUtil.post(DConfig.getUrl("/control/website/shopController/shopinfo.do"), rq, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				// A reply of any kind ends the no-response resend streak for every request type.
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);
				
				Log.i(TAG, "Get 请求返回成功JSON值: " + content);
				
				if (!StringUtils.isEmpty(content)) {
					
					try {
						
						JSONObject jsonObj = new JSONObject(content);
						
						int status = jsonObj.optInt("status");
						
						message = jsonObj.optString("message");
						
						if (status == 0) {
							
							shopEntity = new ShopEntity();
							
							// If "result" or "shop" is missing, optJSONObject returns null and the
							// next call throws. The catch below then stores the exception message
							// and posts code 5.
							JSONObject jsonObjShop = jsonObj.optJSONObject("result").optJSONObject("shop");
							
							shopEntity.setShopId(jsonObjShop.optString("id"));
							shopEntity.setShopName(jsonObjShop.optString("name"));
							shopName = jsonObjShop.optString("name");
							shopEntity.setShopPhone(jsonObjShop.optString("contactTel"));
							shopEntity.setShopLon(jsonObjShop.optString("lng"));
							shopEntity.setShopLat(jsonObjShop.optString("lat"));
							shopEntity.setStoreInfo(jsonObjShop.optString("info"));
							shopEntity.setStoreFlag(jsonObjShop.optString("type"));
							shopEntity.setImgUrl(DConfig.getUrl(jsonObjShop.optString("imagepath")));
							shopEntity.setShopAddress(jsonObjShop.optString("address"));
							shopEntity.setStartTime(jsonObjShop.optString("opentime"));
							shopEntity.setStopTime(jsonObjShop.optString("closetime"));
							shopEntity.setReststate(jsonObjShop.optString("reststate"));
							shopEntity.setShopDistance(jsonObjShop.optString("distance"));
							
							//营业时间的开始时间
							opentime = jsonObjShop.optString("opentime");
							//营业时间的结束时间
							closetime = jsonObjShop.optString("closetime");
							//店铺的营业状态，2：未营业
							reststate = jsonObjShop.optString("reststate");
							//设置最小消费金额(起送价)
							minprice = jsonObjShop.optString("minprice");
							
							onlinepay = jsonObjShop.optInt("onlinepay");//是否支持在线支付
							
							// Set directly in this callback, not through the handler, and before
							// code 4 is posted.
							rangedis.setText("配送范围： " + jsonObjShop.optString("rangedis"));
							
							// shopEntity is already assigned, so the handler's null check passes
							// and the views are filled.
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				// The constant is compared first, so a null error message does not throw. Only
				// this exact message triggers a resend, at most MAX_RESEND times in a row; any other
				// failure ends with no retry and no message to the handler.
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {

					sendShopInfoRequest();
					
				}
				
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				
				// onFinish also runs after failures, so the dialog closes whether or not a resend
				// was started.
				lodingWaitUtil.cancelAlertDialog();
				
			}
			
		});
		
	}
	
	/**
	 * 收藏店铺
	 */
	private void sendAddFavRequest(final String userid, final String shopid, final String flag) {

		RequestParams rq = new RequestParams();
		rq.put("userid", userid);
		rq.put("shopid", shopid);
		rq.put("flag", flag);//0：收藏；1：取消收藏
		
		HttpUtil.post(DConfig.getUrl("/control/website/collectController/collect.do"), rq, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);
				
				Log.i(TAG, "Get 请求返回成功JSON值: " + content);
				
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				// A resend repeats the call with the same user id, shop id and flag, and counts
				// against the shared resendCount.
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {

					sendAddFavRequest(userid, shopid, flag);
					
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
	 * 判断店铺id是否被收藏
	 */
	private void sendIsFavRequest(final String userid, final String shopid) {

		RequestParams rq = new RequestParams();
		rq.put("userid", userid);
		rq.put("shopid", shopid);
		
		HttpUtil.post(DConfig.getUrl("/control/website/collectController/have.do"), rq, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
				
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);
				
				Log.i(TAG, "Get 请求返回成功JSON值: " + content);
				
				if (!StringUtils.isEmpty(content)) {
					
					try {
						
						JSONObject jsonObj = new JSONObject(content);
						
						int status = jsonObj.optInt("status");
						
						message = jsonObj.optString("message");
						
						// The favorite state is read before status is checked. A missing "result"
						// makes the next line throw, which ends in code 3.
						JSONObject jsonObjRes = jsonObj.optJSONObject("result");
						
						isFav = jsonObjRes.optString("have");
						
						if (status == 0) {
							
							
							mHandler.sendEmptyMessage(2);
							
						} else {
							
							// The handler has no case for code 3, so a non-zero status leaves the
							// favorite button unchanged.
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {

					sendIsFavRequest(userid, shopid);
					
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
	 * 点击图片
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	/*******************数据加载end************************************/
	
	
	/**
	 * 按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.into_shop:
			
			// The Intent is built before the null check, so a tap before shop info arrives does
			// nothing at all.
			Intent intent1 = new Intent(ShopIntroduceActivity.this, OrderFoodShopGoodActivity.class);
			
			// 店铺信息尚未加载完成
			if (shopEntity == null) {
				break;
			}
			
			// A reststate of "2" only shows a toast; any other value, including empty, opens the
			// goods screen with the cached fields.
			if ("2".equals(shopEntity.getReststate())) {
				
				ToastUtil.showShort(this, "商铺暂未营业");
				
			} else {
				
				intent1.putExtra(ShopEntity.SHOP_ID, shopId);
				intent1.putExtra(ShopEntity.SHOP_NAME, shopName);
				
				//营业时间的开始时间
				intent1.putExtra("opentime", opentime);
				//营业时间的结束时间
				intent1.putExtra("closetime", closetime);
				//店铺的营业状态，2：未营业
				intent1.putExtra("reststate", reststate);
				//设置最小消费金额(起送价)
				intent1.putExtra("minprice", minprice);
				
				startActivity(intent1);
				
			}
			
			break;
			
		// Falls through, so tapping the comments label or the comments row both open the comments
		// screen for this shop.
		case R.id.look_comment:
			
		case R.id.post_comment_ll:
			
			Intent intent2 = new Intent(this, OrderFoodShopCommentActivity.class);
			
			intent2.putExtra(ShopEntity.SHOP_ID, shopId);
			
			startActivity(intent2);
			
			break;
			
		case R.id.title_left_btn:
			
			finish();
			
			break;
			
		case R.id.title_right_txt_btn:
			
			// flag is assigned after the request is queued; the reply handler reads it to choose
			// between the success toasts or to restore the button on failure.
			if (isToFav) {
				
				sendAddFavRequest(userId, shopId, "0");
				flag = "0";
				
			} else {
				
				sendAddFavRequest(userId, shopId, "1");
				flag = "1";
				
			}
			
			break;
		case R.id.title_right_txt_btn_1:
			showShare(false, null);
			break;
	
		default:
			break;
		}
		
	}
	
	/**
	 * 分享
	 */
	private void showShare(boolean silent, String platform) {
		// With shop info loaded, the share carries the shop's name, image, address and phone.
		// Otherwise it falls back to a fixed title and the download page URL.
		final OnekeyShare oks = new OnekeyShare();
		
		if (shopEntity != null) {	
			
			// imageUrl是图片的网络路径
			oks.setImageUrl(shopEntity.getImgUrl());
			oks.setUrl(DConfig.getDownHtm());
			
			oks.setTitle(shopEntity.getShopName());
			// titleUrl是标题的网络链接
			oks.setTitleUrl("http://www.shop-app.example/");
			// text是分享文本
			oks.setText("地址：" + shopEntity.getShopAddress() +"\n\n"+ shopEntity.getShopPhone());
			// comment是我对这条分享的评论
			oks.setComment("分享");
			//site 是分享此内容的网站名称
			oks.setSite("大当家");
			// siteUrl是分享此内容的网站地址
			oks.setSiteUrl("http://www.shop-app.example/");
			
			oks.setSilent(silent);
			
			oks.setAddress("");
			
		} else {
			
			oks.setTitle("大当家");
			
			oks.setUrl(DConfig.getDownHtm());
			
			
			oks.setSilent(silent);
			
			oks.setAddress("");
			
		}
		
		// When platform is null, no platform is set; the only caller here passes null.
		if (platform != null) {
			oks.setPlatform(platform);
			
		}

		// 设置自定义的外部回调
		oks.setCallback(new OneKeyShareCallback(ShopIntroduceActivity.this));
		
		// 显示一键分享的对话框
		oks.show(this);
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		
	}
	
}
