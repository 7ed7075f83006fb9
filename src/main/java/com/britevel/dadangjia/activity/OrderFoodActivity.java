/*
 * Shows a paged list of shops for the category passed in the "style" extra, with a banner gallery
 * above it. onCreate reads the saved coordinates, wires the views and sends two POST requests: one
 * for banner records and one for page 1 of shops. Each response handler fills the shared
 * galleryList or storeSimpleInfoList and the shared message field, then posts a code from 0 to 3
 * to mHandler. mHandler builds the gallery, refreshes the adapter or shows a toast on the main
 * thread. Pull gestures set isUpOrDown and go through commonRequest, which adjusts pageNum before
 * requesting again, and tapping a banner or a row opens another screen.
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.LocationData;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.GalleryEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.EditCheckUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MyListView;
import com.britevel.dadangjia.viewcomponent.MySelfGallery;
import com.britevel.dadangjia.viewcomponent.MySelfGalleryAdapter;
import com.britevel.dadangjia.viewcomponent.OrderFoodAdapter;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商家列表
 */
public class OrderFoodActivity extends Activity implements OnClickListener, OnItemClickListener {
	/**
	 * Holds one indicator ImageView per banner, each given its banner index as its view id, so the
	 * selection listener can find it with findViewById.
	 */
	private LinearLayout ll_focus_indicator_container = null;
	/**
	 * Index of the indicator currently drawn as selected; it is reset to the plain dot when
	 * another banner is selected.
	 */
	private int preSelImgIndex = 0;
	private MySelfGallery myGallery = null;
	private List<GalleryEntity> gallery;
	
	/**
	 * Filled by the banner response and read by the gallery adapter, the indicators and the banner
	 * click handler; it is emptied before each parsed banner response.
	 */
	private ArrayList<GalleryEntity> galleryList = new ArrayList<GalleryEntity>();
	/**
	 * Shop rows gathered across pages; the same list instance is handed to OrderFoodAdapter, so
	 * rows added here reach the screen when refreshAdapter runs.
	 */
	private ArrayList<ShopEntity> storeSimpleInfoList = new ArrayList<ShopEntity>();
	
	private MyListView listView;
	private OrderFoodAdapter mAdapter;
	
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;
	
	/**
	 * Page last requested or reported by the server; pull-up increments it, pull-down resets it to
	 * 1 and a failed pull-up decrements it.
	 */
	private int pageNum = 1;
	/**
	 * Starts at -1, becomes 1 after a pull-down and 0 after a pull-up; read by commonRequest and
	 * by the failure branch of mHandler.
	 */
	private int isUpOrDown = -1;
	
	/**
	 * Category code from the launching intent; it picks the title, the banner adtype and the type
	 * sent with every shop request.
	 */
	private String style;
	private LodingWaitUtil lodingWaitUtil;
	
	/**
	 * Read from preferences in onCreate and sent unchanged as strings with every shop request.
	 */
	private String lat;
	private String lng;
	public Double latitude;
	public Double longitude;
	
	public LocationClient mLocationClient = null;  //定位客户端
	public LocationData locData = null;
	
	private SharePreferenceUtil sharePreferenceUtil;
	private static final String TAG = "OrderFoodActivity";
	/**
	 * Last server or error message, written in the network callbacks and read by mHandler when it
	 * shows a toast.
	 */
	private String message;
	/**
	 * Shared by the banner and shop requests, and reset to 0 by either one's success.
	 */
	private int resendCount;// 无响应时已连续重发的次数
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.order_food_shop_activity);
		sharePreferenceUtil = new SharePreferenceUtil(OrderFoodActivity.this, "user_info");
    	lat = sharePreferenceUtil.getLat();
    	lng = sharePreferenceUtil.getLon();
    	// initView must run first, because it reads style and finds the views that the requests
    	// and their callbacks use.
    	initView();
    	initData();
    	lodingWaitUtil=new LodingWaitUtil(this);
    	
    	sendscrollRequest();
    	
    	// The adapter wraps storeSimpleInfoList itself rather than a copy made here, so rows added
    	// later by the shop callback are shown once refreshAdapter runs.
    	mAdapter = new OrderFoodAdapter(OrderFoodActivity.this, storeSimpleInfoList);
    	listView.setAdapter(mAdapter);
	}
	
	private void initView(){
		style = getIntent().getStringExtra("style");
		
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		myGallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		
		//获取屏幕的宽  
		int width = getWindowManager().getDefaultDisplay().getWidth();
	    //设置轮播图的高，此处的比例为 2/3
	    int height = (width * 2)/3;
	    // The banner is two thirds as tall as the screen is wide; a 1080-pixel-wide screen gives a
	    // 720-pixel banner.
	    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
	           LinearLayout.LayoutParams.FILL_PARENT, height);
	    myGallery.setLayoutParams(params);
		
	    ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView title = ((TextView)findViewById(R.id.common_title_tv));
		// Titles are set only for styles "1" to "4"; any other value leaves the layout's own title
		// text.
		if(style.equals("1")){
			title.setText("订餐");
		}else if(style.equals("2")){
			title.setText("外卖");
		}else if(style.equals("3")){
			title.setText("超市");
		}else if(style.equals("4")){
			title.setText("订房");
		}
		
		mPullRefreshScrollView =  (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview); 
		// Both gestures share commonRequest; isUpOrDown tells it whether to append the next page
		// or start again at page 1.
		mPullRefreshScrollView.setOnRefreshListener(new OnRefreshListener2<ScrollView>() {  
            @Override  
            public void onPullDownToRefresh(  
                    PullToRefreshBase<ScrollView> refreshView) {  
            	isUpOrDown = 1;
            	commonRequest();
            }  
            @Override  
            public void onPullUpToRefresh(  
                    PullToRefreshBase<ScrollView> refreshView) {  
            	isUpOrDown = 0;
            	commonRequest();
            }  
        });
		
		mScrollView = mPullRefreshScrollView.getRefreshableView();  
		mScrollView.smoothScrollTo(0, 20); 
		
		listView = (MyListView)findViewById(R.id.normal_list);
		// Row taps are handled by this activity's onItemClick.
		listView.setOnItemClickListener(this);
		
	}
	
	private void initData(){
		sendShopsRequest(style, "1");
	}
	/**
	 * Called from mHandler once banner records have been parsed, so galleryList is filled before
	 * the indicators and adapter are built from it.
	 */
	private void initGallery(){
		InitFocusIndicatorContainer();
		myGallery.setAdapter(new MySelfGalleryAdapter(OrderFoodActivity.this, galleryList));
		myGallery.setFocusable(true);
		myGallery.setOnItemSelectedListener(new OnItemSelectedListener(){

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {
				if(galleryList.size() > 0){
					// The gallery position is wrapped with modulo; with 3 banners, position 7 maps
					// to indicator 1, which is highlighted while the previous one is reset.
					selIndex = selIndex % galleryList.size();
					ImageView img;
					img = (ImageView)ll_focus_indicator_container.findViewById(preSelImgIndex);
					img.setImageDrawable(getResources().getDrawable(R.drawable.point));
					img = (ImageView)ll_focus_indicator_container.findViewById(selIndex);
					img.setImageDrawable(getResources().getDrawable(R.drawable.point_pressed));
					preSelImgIndex = selIndex;		
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

				
			}
			
		});
		

		myGallery.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch(parent.getId())
				{
				case R.id.banner_gallery:
					if(galleryList.size() > 0){
						// Clicks use the same modulo wrap, so a position beyond the list still
						// maps to a real banner.
						position = position % galleryList.size();
						// A link that is blank once spaces are removed does nothing; a link
						// EditCheckUtil.checkUrl accepts opens WebViewActivity, and anything else
						// is passed to ShopIntroduceActivity as a shop id.
						if(!galleryList.get(position).getFid().replace(" ", "").equals(""))
						{
							// 链接是网址则打开网页，否则当作商铺ID
							if(EditCheckUtil.checkUrl(galleryList.get(position).getFid()))
							{
								Intent intent1 = new Intent();
								intent1.setClass(OrderFoodActivity.this, WebViewActivity.class);
								intent1.putExtra("url", galleryList.get(position).getFid());
								startActivity(intent1);
							}else
							{
								Intent intent1 = new Intent(OrderFoodActivity.this, ShopIntroduceActivity.class);
								intent1.putExtra(ShopEntity.SHOP_ID, galleryList.get(position).getFid());
								intent1.putExtra("isFromFav", "false");
								startActivity(intent1);
							}
						
						}
					}
					break;
				default:
					break;
				}
			}
			
		});
	}

	/**
	 * 为每张轮播图添加一个指示点
	 */
	private void InitFocusIndicatorContainer() {
		// The loop index becomes each dot's view id, which is what onItemSelected looks up; every
		// dot starts with the dian_2 image in a square sized by the gallery_circle dimension.
		if(galleryList != null && galleryList.size() > 0){
			for (int i = 0; i < galleryList.size(); i++) {
				ImageView view = new ImageView(this);
				view.setId(i);
				//不等比例的图片将被拉伸以填充视图的边界
				view.setScaleType(ScaleType.FIT_XY);
		        int gallerySize = (int) getResources().getDimension(R.dimen.gallery_circle);
		        int galleryPadding = (int) getResources().getDimension(R.dimen.gallery_circle_padding);
		        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(gallerySize, gallerySize);
		        view.setLayoutParams(layoutParams);
		        view.setPadding(galleryPadding, galleryPadding, galleryPadding, galleryPadding);
		        view.setImageResource(R.drawable.dian_2);
		        ll_focus_indicator_container.addView(view);
		        
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Only the title bar's back button is handled, and it closes the screen.
		int id = v.getId();
		switch (id) {
		case R.id.title_left_btn://返回
			finish();
			break;
		default:
			break;
		}
	}
	
	private void sendscrollRequest() {
		RequestParams rq = new RequestParams();
		// adtype defaults to "1" and is replaced by style: "1" sends "6", "2" sends "3", "3" sends
		// "4" and "4" sends "5".
		rq.put("adtype", "1");
		if(style.equals("1")){
			rq.put("adtype", "6");
		}else if(style.equals("2")){
			rq.put("adtype", "3");
		}else if(style.equals("3")){
			rq.put("adtype", "4");
		}else if(style.equals("4")){
			rq.put("adtype", "5");
		}
		HttpUtil.post(DConfig.getUrl("/control/website/activityController/scroll.do"), rq, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Any success clears the shared retry count, so a later failure of either request
				// may retry again.
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);
				Log.i(TAG, "Get 请求返回成功JSON值: " + content);
				// An empty body posts nothing to mHandler, so the banner stays as it was.
				if(!StringUtils.isEmpty(content)){
					try {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						message = jsonObj.optString("message");
						// getJSONObject throws when "result" is missing; the catch below turns
						// that into message code 1 with the exception text.
						JSONObject jsonObjRes = jsonObj.getJSONObject("result");
						// The list is emptied before status is checked, so a non-zero status also
						// drops the old banner records.
						if(galleryList.size() > 0) {
							galleryList.clear();
						}
						if(status == 0){
							/**
							 * 获取轮播图结果
							 */
							JSONArray jsonObjRecArr = jsonObjRes.getJSONArray("records");
							for(int i=0; i<jsonObjRecArr.length();i++){
								GalleryEntity galleryEntity = new GalleryEntity();
								JSONObject recordObj = jsonObjRecArr.getJSONObject(i);
								galleryEntity.setPicId(recordObj.optString("id"));
								galleryEntity.setPicUrl(DConfig.getUrl(recordObj.optString("imagefile")));
								galleryEntity.setFid(recordObj.optString("adlink"));
								galleryList.add(galleryEntity);
							}
							// Message 0 makes mHandler build the gallery on the main thread from
							// the records just added.
							mHandler.sendEmptyMessage(0);
						}else{//返回轮播图错误信息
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only this exact message triggers a retry, at most MAX_RESEND times in a row. Any
				// other failure leaves the banner as it was and shows nothing.
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
					sendscrollRequest();
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		});
	}
	
	
	/**
	 * 实现上拉加载和下拉刷新的方法
	 */
	private void commonRequest()
	{
		// Pull-up requests the page after the current one and appends its rows; after page 2 has
		// loaded, the next pull-up asks for page 3.
		if(isUpOrDown == 0)//上拉加载
		{
			pageNum++;				
			sendShopsRequest(style, Integer.toString(pageNum));
		}else if(isUpOrDown == 1){//下拉刷新		
			
			// Pull-down restarts at page 1 and empties the list so the first page replaces it
			// rather than appending; the emptied list is shown at once.
			pageNum = 1;
			if(ListUtils.isNotEmpty(storeSimpleInfoList))
			{
				storeSimpleInfoList.clear();
				refreshAdapter(storeSimpleInfoList);
			}
			sendShopsRequest(style, Integer.toString(pageNum));
		}
		
	}
	
	/**
	 * 浏览商铺信息分页
	 */
	private void sendShopsRequest(String type,String page) {   
		// Each call sends type, page and the stored coordinates; the wait dialog appears on start
		// and is closed in onFinish together with the pull indicator, whatever the outcome.
		RequestParams rq = new RequestParams();  
		rq.put("type", type);
		rq.put("page", page);
		rq.put("lat", lat);
		rq.put("lng", lng);
		HttpUtil.post(DConfig.getUrl("/control/website/shopController/shops.do"), rq, new AsyncHttpResponseHandler() {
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
				// An empty body posts nothing, so the list keeps its rows, while onFinish still
				// closes the dialog.
				if(!StringUtils.isEmpty(content)){
					try {
						JSONObject jsonObj = new JSONObject(content);
						int status = jsonObj.optInt("status");
						message = jsonObj.optString("message");
						if(status == 0){
							JSONArray jsonShopArr = null;
							// optString gives an empty string when "result" is absent; the request
							// then counts as a success with no new rows and posts code 2.
							String result = jsonObj.optString("result");
							if(!StringUtils.isEmpty(result)){
								JSONObject jsonObjectResult = jsonObj.optJSONObject("result");
								// pageNum takes the page the server reports, replacing the count
								// commonRequest set.
								pageNum = Integer.parseInt(jsonObjectResult.optString("page"));
								jsonShopArr = jsonObjectResult.optJSONArray("records");
								int length = jsonShopArr.length();
								for(int j=0; j< length ; j++){
									JSONObject jsonObject=  jsonShopArr.optJSONObject(j);
									ShopEntity shopEntity = new ShopEntity();
									shopEntity.setShopId(jsonObject.optString("id"));
									shopEntity.setShopName(jsonObject.optString("name"));
									shopEntity.setShopPhone(jsonObject.optString("contactTel"));
									shopEntity.setShopLat(jsonObject.optString("lat"));
									shopEntity.setShopLon(jsonObject.optString("lng"));
									shopEntity.setStoreInfo(jsonObject.optString("info"));
									shopEntity.setStoreFlag(jsonObject.optString("type"));
									shopEntity.setImgUrl(DConfig.getUrl(jsonObject.optString("imagepath")));
									shopEntity.setShopAddress(jsonObject.optString("address"));
									
									shopEntity.setStartTime(jsonObject.optString("opentime"));
									shopEntity.setStopTime(jsonObject.optString("closetime"));
									shopEntity.setReststate(jsonObject.optString("reststate"));
									
									// The distance is formatted with pattern "0", so "1234.6" is
									// shown as "1235"; a missing or non-numeric distance makes
									// BigDecimal throw, which the catch below turns into code 3,
									// keeping rows already added.
									BigDecimal distance = new BigDecimal(jsonObject.optString("distance"));
									DecimalFormat formart = new DecimalFormat("0");
									String distanceText = formart.format(distance); 
									shopEntity.setShopDistance(distanceText);
									storeSimpleInfoList.add(shopEntity);
								}
							}
							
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
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Only this exact message triggers a new request with the same type and page, at
				// most MAX_RESEND times in a row. Otherwise the failure toast below is shown.
				if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
					// The retry repeats the same type and page, so pageNum is not moved again.
					sendShopsRequest(type,page);
				} else {
					// Any other failure shows the error text through message code 3.
					message = error.getMessage();
					mHandler.sendEmptyMessage(3);
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
				
				lodingWaitUtil.cancelAlertDialog();
				mPullRefreshScrollView.onRefreshComplete();//下拉和上拉功能都完成后关闭
			} 
		});    
	}
	/**
	 * Runs the adapter update on the UI thread, so it can be called from a network callback or
	 * from mHandler alike.
	 */
	private void  refreshAdapter(final List<ShopEntity> items){
		runOnUiThread(new Runnable() {
			public void run() {
				mAdapter.refreshAdapter(items);
			}
		});
	}

	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0: { // 获取轮播图成功
					initGallery();
					break;
				}
				case 1: { // 获取轮播图失败
					ToastUtil.showLong(OrderFoodActivity.this, message);
					break;
				}
				case 2: { // 普通请求成功
					refreshAdapter(storeSimpleInfoList);
					// A successful response that leaves the list empty, such as a pull-down
					// returning no records, shows a no-shops toast.
					if(!(storeSimpleInfoList.size() > 0)){
						ToastUtil.showLong(OrderFoodActivity.this, "没有商铺信息!");
					}
					break;
				}
				case 3: { // 普通请求失败
					ToastUtil.showLong(OrderFoodActivity.this, message);
					// 上拉加载失败，退回页码
					if (isUpOrDown == 0) {
						pageNum--;
					}
					// Redraws the list so rows kept from earlier pages stay visible after the
					// error toast.
					refreshAdapter(storeSimpleInfoList);
					break;
				}
			}
		}	
	};

	/* 列表item点击事件
	 * (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes storeSimpleInfoList directly, so the list must keep the same order as
		// the adapter's data; the shop id and name are passed with isFromFav set to "false".
		Intent intent = new Intent(this,ShopIntroduceActivity.class);
		intent.putExtra(ShopEntity.SHOP_ID, storeSimpleInfoList.get(position).getShopId());
		intent.putExtra(ShopEntity.SHOP_NAME, storeSimpleInfoList.get(position).getShopName());
		intent.putExtra("isFromFav", "false");
		startActivity(intent);
	}
	
}
