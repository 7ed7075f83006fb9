/*
 * Shows a discount home screen with a banner gallery on top, six category images and a publish
 * button, each of which opens its own screen. onCreate starts a POST for banner records and then
 * builds the views and an empty gallery. When the reply has status 0, the records fill galleryList
 * and a handler message rebuilds the gallery and its row of indicator dots. The selection listener
 * maps the gallery position onto the dot with the same view id. A banner tap opens either a web
 * page or a shop page, depending on whether the record's link passes the URL check.
 */
package com.britevel.dadangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.BaseBackActivity;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.GalleryEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.EditCheckUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MySelfGallery;
import com.britevel.dadangjia.viewcomponent.MySelfGalleryAdapter;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreperentActivity extends BaseBackActivity implements AdapterView.OnItemClickListener,View.OnClickListener{

	private final static String TAG = "PreperentActivity";
	private ImageView nice_foods_iv;
	private ImageView cloth_iv;
	private ImageView forhappy_iv;
	private ImageView hotel_iv;
	private ImageView second_hand_iv;
	private ImageView get_job;
	
	/**
	 * Text that the handler's case 1 shows as a toast. The request callback sets it just before
	 * sending that message, either to the server message or to the JSON exception text.
	 */
	private String message;
	private int resendCount;// 无响应时已连续重发的次数
	private LodingWaitUtil lodingWaitUtil;
	private LinearLayout ll_focus_indicator_container = null;
	private MySelfGallery myGallery = null;//轮播图相册
	/**
	 * Shared by the request callback that fills it, the adapter, the selection listener and the
	 * banner click handler; the last two both reduce a gallery position modulo its size.
	 */
	private ArrayList<GalleryEntity> galleryList = new ArrayList<GalleryEntity>();//轮播图数组
	/**
	 * Id of the dot highlighted last, which is also its index in galleryList; it starts at 0, so
	 * the first selection resets dot 0.
	 */
	private int preSelImgIndex = 0;//上一个选中的小焦点

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.preperent_activity);
		lodingWaitUtil = new LodingWaitUtil(this);
		// The request is only started here and its records arrive later, so initGallery below
		// starts with an empty list and adds no dots until the handler calls it again.
		sendscrollRequest();
		initView();
		initGallery();
	}
	
	/**
	 * @title 初始化界面
	 */
	private void initView() {
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		myGallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		//设置相册大小
		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The banner height is two thirds of the screen width in pixels, using integer division: a
		// width of 1080 gives 720.
		int height = width * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		myGallery.setLayoutParams(params);
		
		TextView commonTitleTv = (TextView) findViewById(R.id.common_title_tv);
		commonTitleTv.setText("校圈优惠");
		
		Button title_right_txt_btn = (Button) findViewById(R.id.title_right_txt_btn);
		title_right_txt_btn.setVisibility(View.VISIBLE);
		title_right_txt_btn.setBackgroundResource(R.drawable.fabu_05);
		title_right_txt_btn.setOnClickListener(this);
		nice_foods_iv = (ImageView) findViewById(R.id.nice_foods_iv);
		nice_foods_iv.setOnClickListener(this);
		cloth_iv = (ImageView) findViewById(R.id.cloth_iv);
		cloth_iv.setOnClickListener(this);
		forhappy_iv = (ImageView) findViewById(R.id.forhappy_iv);
		forhappy_iv.setOnClickListener(this);
		hotel_iv = (ImageView) findViewById(R.id.hotel_iv);
		hotel_iv.setOnClickListener(this);
		second_hand_iv = (ImageView) findViewById(R.id.second_hand_iv);
		second_hand_iv.setOnClickListener(this);
		get_job = (ImageView) findViewById(R.id.get_job);
		get_job.setOnClickListener(this);
		 
	}
	
	/**
	 * @title 轮播图初始化
	 */
	private void initGallery() {
		// The views are looked up again because this method also runs from the handler after the
		// banner records arrive.
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		//小焦点初始化设置
		InitFocusIndicatorContainer();
		myGallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		// Each call sets a new adapter over the current galleryList, so the rebuild after the
		// response shows the parsed records.
		myGallery.setAdapter(new MySelfGalleryAdapter(this, galleryList));
		myGallery.setFocusable(true);
		//轮播图设置
		myGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int selIndex, long id) {
				if (galleryList.size() > 0) {
					// Gallery positions can exceed the list size, so the remainder picks the dot:
					// position 7 with 3 records selects dot 1.
					int i = selIndex % galleryList.size();
					// Dots carry ids 0 to size-1, so findViewById with an index finds the matching
					// dot; the previous dot is reset to the plain drawable before the new one is
					// highlighted.
					ImageView preSelImg = (ImageView) ll_focus_indicator_container.findViewById(preSelImgIndex);
					preSelImg.setImageDrawable(getResources().getDrawable(R.drawable.point));
					ImageView curSelImg = (ImageView) ll_focus_indicator_container.findViewById(i);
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
	
	// 初始化轮播图小焦点控件布局
	private void InitFocusIndicatorContainer() {
		if (galleryList != null && galleryList.size() > 0) {
			for (int i = 0; i < galleryList.size(); i++) {
				ImageView dotView = new ImageView(this);
				// The id equals the record index, and the selection listener relies on this to
				// find a dot by index.
				dotView.setId(i);
				dotView.setScaleType(ImageView.ScaleType.FIT_XY);
				// getDimension returns float pixels, which the cast truncates; each dot is a c by
				// c square with cp padding on every side.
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
		 * @title  获取轮播图图片
		 */
	private void sendscrollRequest() {
		RequestParams rq = new RequestParams();
		rq.put("adtype", "2");
		HttpUtil.post(DConfig.getUrl("/control/website/activityController/scroll.do"), rq, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				lodingWaitUtil.showAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A successful reply ends a resend chain, so the next run of server timeouts gets
				// the full resend allowance again.
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);
				Log.i(TAG, "Get 请求返回成功JSON值: " + content);
				// An empty body sends no handler message, so nothing is shown and the gallery
				// stays as it is.
				if (!StringUtils.isEmpty(content)) {
					try {
						JSONObject jsonObj = new JSONObject(content);
						// 先解析整个json对象
						int status = jsonObj.optInt("status");
						// The message is kept for the toast, but the read of result that follows
						// uses getJSONObject. That call throws when result is missing, so such a
						// reply shows the parse error instead, even when the status is nonzero.
						message = jsonObj.optString("message");
						// json对象中的结果的数据
						JSONObject jsonObjRes = jsonObj
								.getJSONObject("result");

						// The old records are dropped before the status is checked, so a nonzero
						// status also leaves the list empty.
						if (galleryList.size() > 0) {
							galleryList.clear();
						}
						if (status == 0) {
							JSONArray jsonObjRecArr = jsonObjRes
									.getJSONArray("records");
								// Each record yields one entry holding its id, the image URL and
								// the adlink, which onItemClick later treats as either a URL or a
								// shop id.
								for (int i = 0; i < jsonObjRecArr.length(); i++) {
									GalleryEntity galleryEntity = new GalleryEntity();
									JSONObject recordObj = jsonObjRecArr
											.getJSONObject(i);
									galleryEntity.setPicId(recordObj
											.optString("id"));
									// The "imagefile" path is appended to the base address (DConfig) to
									// form the full image URL.
									galleryEntity
											.setPicUrl(DConfig.getUrl(recordObj
													.optString("imagefile")));
									// 这个fid是点击的跳转链接url
									galleryEntity.setFid(recordObj
											.optString("adlink"));
									galleryList.add(galleryEntity);
								}
								// This is sent after every record has been added, so initGallery
								// in the handler sees the complete list.
								mHandler.sendEmptyMessage(0);
						} else {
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
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Only this exact error text triggers a resend, at most MAX_RESEND times in a row.
				// Every other failure, including a null message, is dropped without a toast.
				String errorResponse = error.getMessage();
				// 服务器未响应时重新请求
				if ("The target server failed to respond".equals(errorResponse) && resendCount++ < HttpUtil.MAX_RESEND) {
					sendscrollRequest();
				}
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Runs after both success and failure, closing the dialog that onStart opened.
				lodingWaitUtil.cancelAlertDialog();
			}
		});
	}
	
	/**
	 * Created while the activity is constructed, so its messages run on the main thread. Case 0
	 * rebuilds the gallery from the filled list, and case 1 shows message as a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// 初始化轮播图
				initGallery();
				break;

			case 1:
				ToastUtil.showLong(PreperentActivity.this, message);
				break;
			default:
				break;
			}
		}
	};
	
	//轮播图的点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		switch (parent.getId()) {
		case R.id.banner_gallery:
			// With an empty list nothing happens, which also avoids a modulo by zero.
			if (galleryList.size() > 0) {
				int position = index % galleryList.size();
				// A link that is empty or contains only spaces makes the tap do nothing.
				if (!galleryList.get(position).getFid().replace(" ", "")
						.equals("")) {
					// A link that passes checkUrl opens in WebViewActivity unchanged. Any other
					// non-blank link goes to ShopIntroduceActivity as a shop id, with isFromFav
					// set to the string false.
					if (EditCheckUtil
							.checkUrl(galleryList.get(position).getFid())) {
						Intent intent = new Intent();
						intent.setClass(PreperentActivity.this,
								WebViewActivity.class);
						// 这个传进去的已经是一个完整的url
						intent.putExtra("url", galleryList.get(position)
								.getFid());
						startActivity(intent);
					} else {
						Intent intent = new Intent(this,
								ShopIntroduceActivity.class);
						intent.putExtra(ShopEntity.SHOP_ID, galleryList
								.get(position).getFid());
						intent.putExtra("isFromFav", "false");
						startActivity(intent);
					}

				}
			}
			break;
		}
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// The first four categories share CheapForFourActivity and differ only in the style extra,
		// 1 to 4; jobs and second-hand goods have their own screens.
		case R.id.nice_foods_iv:
			intent = new Intent(this,CheapForFourActivity.class);
			intent.putExtra("style", "1");
			startActivity(intent);
			break;
		case R.id.cloth_iv:
			intent = new Intent(this,CheapForFourActivity.class);
			intent.putExtra("style", "2");
			startActivity(intent);
			break;
		case R.id.forhappy_iv:
			intent = new Intent(this,CheapForFourActivity.class);
			intent.putExtra("style", "3");
			startActivity(intent);
			break;
		case R.id.hotel_iv:
			intent = new Intent(this,CheapForFourActivity.class);
			intent.putExtra("style", "4");
			startActivity(intent);
			break;
		case R.id.get_job:
			intent = new Intent(this,CheapForGetJobActivity.class);
			startActivity(intent);
			break;
		//二手物品
		case R.id.second_hand_iv:
			intent = new Intent(this,CheapForSecondActivity.class);
			startActivity(intent);
			break;
		// The title bar's right button, made visible in initView, opens AddInfoActivity.
		case R.id.title_right_txt_btn:
			intent = new Intent(PreperentActivity.this,
					AddInfoActivity.class);
			startActivity(intent);
			break;
		}
	}

}
