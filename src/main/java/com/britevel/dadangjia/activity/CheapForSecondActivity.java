/*
 * Lists second-hand listings near the user's stored location and pages through them with
 * pull-to-refresh. Each load posts type "4", the current page and lat/lng to one endpoint. The
 * response callback appends parsed GoodsEntity rows to the shared list and signals mHandler, which
 * redraws the adapter or shows a toast. Pull-down resets to page 1 and empties the list before
 * loading, while pull-up asks for the next page. Tapping a row opens the detail screen with that
 * row's id.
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
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.GoodsEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.CheapForSecondAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 二手交易
 */
public class CheapForSecondActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	private static final String TAG = "CheapForSecondActivity";
	/**
	 * Text for the failure toast, set from the server's "message", an exception message or a fixed
	 * string before message 1 is sent.
	 */
	private String message;
	private SharePreferenceUtil sharePreferenceUtil;
	
	private LodingWaitUtil lodingWaitUtil;
	/**
	 * The next page to request. It starts at 1, goes up on pull-up, resets on pull-down, is
	 * overwritten by the "page" the server echoes back, and steps back when a pull-up fails.
	 */
	private int pageNum = 1;
	// 无响应时已连续重发的次数
	private int resendCount;
	// 0: 上拉加载更多, 1: 下拉刷新
	private int isUpOrDown = -1;
	
	private PullToRefreshListView mPullRefreshListView;
	private CheapForSecondAdapter adapter;
	/**
	 * Backing list shared with the adapter: the response parser appends to it, pull-down clears
	 * it, and item clicks index into it.
	 */
	private List<GoodsEntity> list;
	private String lng;
	private String lat;
    /**
     * Message 0 follows a successful parse and message 1 any failure; both redraw from list, so
     * rows already loaded stay shown.
     */
    private Handler mHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 0:
				
				refreshAdapter(list);
				
				break;
				
			case 1:
				// 上拉加载失败，退回页码
				if (isUpOrDown == 0) {
					pageNum--;
				}
				ToastUtil.showLong(CheapForSecondActivity.this, message);
				
				refreshAdapter(list);
				break;

			default:
				break;
				

			}
		}

	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		
		// lat and lng are read once here, so every page request sends the location saved when the
		// screen opened.
		lat = sharePreferenceUtil.getLat();
		lng = sharePreferenceUtil.getLon();
		
		setContentView(R.layout.cheap_nice_foods_activity);
		
		lodingWaitUtil = new LodingWaitUtil(this);
		
		initView();
		
		initData();
		
	}

	private void initView() {
		
		ImageButton goback_ib = (ImageButton)findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		
		TextView title_tv = (TextView)findViewById(R.id.common_title_tv);
		title_tv.setText("二手交易");
		
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		
		mPullRefreshListView.setOnItemClickListener(this);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				isUpOrDown = 1;
				commonRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				isUpOrDown = 0;
				commonRequest();
			}
		});
	}

	private void initData() {

		list = new ArrayList<GoodsEntity>();
		
		// The first load runs as page 1 with isUpOrDown still -1, so a failure here does not step
		// pageNum back.
		sendCheapSecondHandRequest("4");
		
		// The adapter wraps the same list instance that the request fills, so rows added later
		// appear once refreshAdapter runs.
		adapter = new CheapForSecondAdapter(this, list);
		
		mPullRefreshListView.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {

		case R.id.title_left_btn:
			finish();
			
			break;
		}
		
	}
	
/**
 * Picks the load from isUpOrDown: with pageNum 3, a pull-up requests page 4, while a pull-down
 * requests page 1 on an emptied list. Any other value sends nothing.
 */
private void commonRequest(){
		
		if(isUpOrDown == 0){
			pageNum++;
			sendCheapSecondHandRequest("4");
		}else if(isUpOrDown == 1){
			pageNum = 1;
			if(ListUtils.isNotEmpty(list)){
				list.clear();
			}
			
			sendCheapSecondHandRequest("4");
		}
		
	}

	
	
	/**
	 * Builds and posts one page request; the callbacks show the loading dialog while it runs and
	 * end the pull-to-refresh animation in onFinish.
	 */
	private void sendCheapSecondHandRequest(String type) {
		
		RequestParams rq = new RequestParams();

		rq.put("type", type);

		rq.put("page", pageNum+"");

		rq.put("lng", lng);

		rq.put("lat", lat);

		String url = "/control/website/informationController/informations.do";
		url = DConfig.getUrl(url);

		HttpUtil.post(url, rq, new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {

				super.onStart();
				
				lodingWaitUtil.showAlertDialog();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// A response resets the retry counter, so later no-response failures again get the
				// full number of resends.
				resendCount = 0;
				String content = StringUtils.byteToString(responseBody);

				Log.i(TAG, "Get 请求返回成功JSON值: " + content);

				if (!StringUtils.isEmpty(content)) {

					try {

						JSONObject jsonObj = new JSONObject(content);

						int status = jsonObj.optInt("status");

						message = jsonObj.optString("message");

						// Status 0 counts as success even when result is empty; in that case
						// nothing is appended and the list is just redrawn.
						if (status == 0) {

							String result = jsonObj.optString("result");
							
							if(!StringUtils.isEmpty(result)){
								
								JSONObject jsonObjectResult = jsonObj.optJSONObject("result");
								
								// The server's page becomes the current page; a missing or
								// non-numeric value throws and is reported through message 1.
								pageNum = Integer.parseInt(jsonObjectResult.optString("page"));
								
								
								JSONArray jsonGoodsInfoArr = jsonObjectResult.optJSONArray("records");
								
								// If records is absent this throws, which also ends in message 1.
								int length = jsonGoodsInfoArr.length();
								
								for(int j = 0; j < length; j++){
									
									JSONObject jsonObject = jsonGoodsInfoArr.optJSONObject(j);
									GoodsEntity goodsEntity = new GoodsEntity();
									goodsEntity.setId(jsonObject.optString("id"));
									goodsEntity.setGoodsName(jsonObject.optString("title"));
									// imagepath is relative, so the base address (DConfig) is prepended to it.
									goodsEntity.setImgUrl(DConfig.getUrl(jsonObject.optString("imagepath")));//图片
									goodsEntity.setGoodsPlace(jsonObject.optString("address"));
									goodsEntity.setGoodsPrice(jsonObject.optString("saleprice"));
									goodsEntity.setGoodsPhone(jsonObject.optString("tel"));
									goodsEntity.setGoodsEmail(jsonObject.optString("email"));
									
									goodsEntity.setStartTime(jsonObject.optString("starttime"));
									goodsEntity.setEndTime(jsonObject.optString("endtime"));
									
									goodsEntity.setState(jsonObject.optString("state"));
									
									
									// Rows are appended, never replaced; pull-down emptied the
									// list beforehand, so each page adds after the previous one.
									list.add(goodsEntity);
									
								}
								
								
							}
							

							mHandler.sendEmptyMessage(0);

						} else {
							
							
							mHandler.sendEmptyMessage(1);
							
						}

					} catch (Exception e) {
						e.printStackTrace();

						message = e.getMessage();
						
						mHandler.sendEmptyMessage(1);
					}
				} else {
					message = "获取数据失败";
					mHandler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

				// Only this exact failure message triggers a retry with the same type, at most
				// MAX_RESEND times in a row. Any other failure is shown and the list redrawn.
				if("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND){
					
					// The retry reuses the current pageNum, so a pull-up retry asks for the same
					// page.
					sendCheapSecondHandRequest(type);
					
				} else {
					message = "获取数据失败";
					mHandler.sendEmptyMessage(1);
				}

			}
			
			
			@Override
			public void onFinish() {

				super.onFinish();
				
				// onFinish runs after each attempt, so each retry shows and hides the dialog
				// again.
				lodingWaitUtil.cancelAlertDialog();
				
				mPullRefreshListView.onRefreshComplete();
				
			}
		});
	}



	/**
	 * Posts the adapter update to the UI thread through runOnUiThread.
	 */
	private void refreshAdapter(final List<GoodsEntity> items){
        
		this.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				adapter.refreshAdapter(items);
			}
		});
    }
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent(CheapForSecondActivity.this,XiaoNeiXiangQingActivity.class);
		
		// position is one more than the list index here, so position 1 reads list.get(0).
		intent.putExtra("id", list.get(position-1).getId());
		
		startActivity(intent);
		
	}
	
}
