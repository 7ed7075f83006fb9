/*
 * Home screen with a banner gallery and four category images. On create it posts adtype "1" to the
 * scroll endpoint. The response callback rebuilds galleryList and signals mHandler, which builds
 * one indicator dot per entry and attaches the gallery adapter. Selecting a banner moves the
 * highlighted dot, and tapping one opens either a web page or a shop, depending on its link. Each
 * category image opens OrderFoodActivity with a style from "1" to "4", which is also saved in
 * preferences.
 */
package com.britevel.dadangjia.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MySelfGallery;
import com.britevel.dadangjia.viewcomponent.MySelfGalleryAdapter;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeActivity extends BaseBackActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "HomeActivity";

	private SharePreferenceUtil sharePreferenceUtil;

	private ImageView xt_main_home_iv1, xt_main_home_iv2, xt_main_home_iv3,
			xt_main_home_iv4;

	/** 顶端焦点关联图片布局容器 **/
	private LinearLayout ll_focus_indicator_container = null;
	/** 顶端焦点图 **/
	private MySelfGallery myGallery = null;

	private LodingWaitUtil lodingWaitUtil;

	private String message;// 存储提示信息
	private int resendCount;// 无响应时已连续重发的次数

	/** 顶部焦点图关联list **/
	private ArrayList<GalleryEntity> galleryList = new ArrayList<GalleryEntity>();

	/** 上一次focus位置 **/
	private int preSelImgIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.home_activity);

		// Preferences file that onClick writes the chosen home style into.
		sharePreferenceUtil = new SharePreferenceUtil(this, "intoShopStyle");

		lodingWaitUtil = new LodingWaitUtil(this);

		// The request is started before initView, but its results are only drawn later by
		// initGallery, which looks up its own views again.
		sendscrollRequest();

		initView();

	}

	private void initView() {

		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		myGallery = (MySelfGallery) findViewById(R.id.banner_gallery);

		int width = getWindowManager().getDefaultDisplay().getWidth();
		// The banner keeps a 3:2 shape: a display 1080 px wide gives a gallery 720 px high.
		int height = width * 2 / 3;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, height);
		myGallery.setLayoutParams(params);

		TextView title = (TextView) findViewById(R.id.common_title_tv);
		title.setText("首页");

		xt_main_home_iv1 = (ImageView) findViewById(R.id.xt_main_home_iv1);
		xt_main_home_iv1.setOnClickListener(this);
		xt_main_home_iv2 = (ImageView) findViewById(R.id.xt_main_home_iv2);
		xt_main_home_iv2.setOnClickListener(this);
		xt_main_home_iv3 = (ImageView) findViewById(R.id.xt_main_home_iv3);
		xt_main_home_iv3.setOnClickListener(this);
		xt_main_home_iv4 = (ImageView) findViewById(R.id.xt_main_home_iv4);
		xt_main_home_iv4.setOnClickListener(this);

	}

	private void sendscrollRequest() {
		String apiUrl = "/control/website/activityController/scroll.do";

		RequestParams rq = new RequestParams();

		rq.put("adtype", "1");

		HttpUtil.post(DConfig.getUrl(apiUrl), rq,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();

						lodingWaitUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Any success resets the retry budget, so MAX_RESEND limits only
						// consecutive failed attempts.
						resendCount = 0;
						String content = StringUtils.byteToString(
								responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + content);

						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								// Read before the status check so that the failure toast can show
								// the server's own message.
								message = jsonObj.optString("message");
								// getJSONObject throws when "result" is missing; the catch then
								// shows the exception text instead.
								JSONObject jsonObjRes = jsonObj
										.getJSONObject("result");

								// The list is emptied before the status is checked, so a non-zero
								// status also leaves it empty.
								if (galleryList.size() > 0) {
									galleryList.clear();
								}
								if (status == 0) {
									JSONArray jsonObjRecArr = jsonObjRes
											.getJSONArray("records");
									for (int i = 0; i < jsonObjRecArr.length(); i++) {
										GalleryEntity galleryEntity = new GalleryEntity();
										JSONObject recordObj = jsonObjRecArr
												.getJSONObject(i);

										galleryEntity
												.setPicId(recordObj
														.optString("id"));
										galleryEntity
												.setPicUrl(DConfig.getUrl(recordObj
														.optString("imagefile")));
										galleryEntity
												.setFid(recordObj
														.optString("adlink"));
										galleryList.add(galleryEntity);
									}

									mHandler.sendEmptyMessage(0);
									return;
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

						// Only this exact failure message triggers a resend of the same request, at
						// most MAX_RESEND times in a row; any other failure ends with no message.
						if("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
							sendscrollRequest();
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
	 * Runs on the main thread: what 0 builds the gallery from galleryList, 1 toasts the current
	 * message.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				initGallery();
				break;
			case 1:
				ToastUtil.showLong(HomeActivity.this, message);
				break;

			default:
				break;
			}
		}
	};

	private void initGallery() {
		ll_focus_indicator_container = (LinearLayout) findViewById(R.id.ll_focus_indicator_container);
		// Dots are added before the adapter is set, so dot views with ids 0 to n-1 already exist
		// when the first selection fires.
		InitFocusIndicatorContainer();
		myGallery = (MySelfGallery) findViewById(R.id.banner_gallery);
		myGallery.setAdapter(new MySelfGalleryAdapter(this, galleryList));
		myGallery.setFocusable(true);
		myGallery
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View arg1,
							int selIndex, long arg3) {
						if (galleryList.size() > 0) {
							// Positions are folded into the data range: with 3 banners, position 7
							// gives index 1.
							int i = selIndex % (galleryList.size()); // 图片数据下标

							// Looks up the dot by the numeric id that InitFocusIndicatorContainer
							// gave it; preSelImgIndex starts at 0, so the first selection resets
							// dot 0.
							ImageView preSelImg = (ImageView) ll_focus_indicator_container
									.findViewById(preSelImgIndex);

							// 恢复上一次focus的位置为未选中
							@SuppressWarnings("deprecation")
							Drawable normalDot = getResources().getDrawable(
									R.drawable.point);
							preSelImg.setImageDrawable(normalDot);

							// 根据下标来焦点图片
							ImageView curSelImg = (ImageView) ll_focus_indicator_container
									.findViewById(i);

							@SuppressWarnings("deprecation")
							Drawable selectedDot = getResources().getDrawable(
									R.drawable.point_pressed);
							curSelImg.setImageDrawable(selectedDot);

							// Remembered so the next selection can restore this dot.
							preSelImgIndex = i;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		myGallery.setOnItemClickListener(this);
	}

	/***
	 * 初始化图片滚动条
	 */
	private void InitFocusIndicatorContainer() {
		// Adds one dot per banner, each sized by the gallery_circle dimension and padded by
		// gallery_circle_padding.
		if (galleryList != null && galleryList.size() > 0) {
			for (int i = 0; i < galleryList.size(); i++) {
				ImageView dotView = new ImageView(this);
				// The id equals the banner index, which is how the selection listener finds each
				// dot.
				dotView.setId(i);
				dotView.setScaleType(ImageView.ScaleType.FIT_XY);

				int c = (int) getResources().getDimension(R.dimen.gallery_circle);
				int cp = (int) getResources().getDimension(R.dimen.gallery_circle_padding);
				LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(c, c);

				dotView.setLayoutParams(dotParams);
				dotView.setPadding(cp, cp, cp, cp);

				// Dots start with dian_2, while the selection listener later switches between
				// point and point_pressed.
				dotView.setImageResource(R.drawable.dian_2);

				ll_focus_indicator_container.addView(dotView);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		int id = arg0.getId();
		switch (id) {
		case R.id.banner_gallery:
			if (galleryList.size() > 0) {
				// Same folding of gallery position into data index as the selection listener.
				int position = arg2 % galleryList.size();
				// A link that is empty or only spaces makes the tap do nothing.
				if (!galleryList.get(position).getFid().replace(" ", "")
						.equals("")) {
					// A link that passes checkUrl opens in WebViewActivity; any other link is
					// passed as a shop id.
					if (EditCheckUtil.checkUrl(galleryList.get(position)
							.getFid())) {
						Intent intent = new Intent();
						intent.setClass(this, WebViewActivity.class);
						intent.putExtra("url", galleryList.get(position)
								.getFid());
						startActivity(intent);
					} else {
						Intent intent = new Intent(this,
								ShopIntroduceActivity.class);
						intent.putExtra(ShopEntity.SHOP_ID, galleryList
								.get(position).getFid());
						// Passed as the string "false", not a boolean extra.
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
		int id = v.getId();
		switch (id) {
		case R.id.xt_main_home_iv4:
			Intent intent4 = new Intent(HomeActivity.this,
					OrderFoodActivity.class);
			intent4.putExtra("style", "4");
			// The style is saved before the activity starts, and the same value goes in the
			// intent; the other three cases differ only in the style digit.
			sharePreferenceUtil.setHomeStyle("4");
			startActivity(intent4);
			break;

		case R.id.xt_main_home_iv3:
			Intent intent3 = new Intent(HomeActivity.this,
					OrderFoodActivity.class);
			intent3.putExtra("style", "3");
			sharePreferenceUtil.setHomeStyle("3");
			startActivity(intent3);
			break;

		case R.id.xt_main_home_iv2:
			Intent intent2 = new Intent(HomeActivity.this,
					OrderFoodActivity.class);
			intent2.putExtra("style", "2");
			sharePreferenceUtil.setHomeStyle("2");
			startActivity(intent2);
			break;

		case R.id.xt_main_home_iv1:
			Intent intent = new Intent(HomeActivity.this,
					OrderFoodActivity.class);
			intent.putExtra("style", "1");
			sharePreferenceUtil.setHomeStyle("1");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

}
