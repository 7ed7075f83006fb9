/*
 * Shows the user's favourite shops in a swipeable list placed inside a pull-to-refresh scroll
 * view, and lets the user remove a favourite from a row's right-hand button. Pages are fetched
 * with sendShopsRequest, and each record is appended to the shared list. Results and errors are
 * passed to mHandler as message codes, and mHandler resizes the list view and redraws the adapter.
 * Pull-down clears the list and reloads page 1. Pull-up asks for the next page, and onRestart
 * reloads page 1. The fields message, resendCount and positionForRemove are shared between the
 * network callbacks and the handler.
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
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MyFavAdapter;
import com.britevel.dadangjia.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的收藏
 * 
 * 
 */
public class MyFavActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = "MyFavActivity";
	private SwipeListView swipeListView;// 可侧滑的收藏列表
	private List<ShopEntity> list;
	private MyFavAdapter adapter;
	/**
	 * Text for the next toast, set by whichever response came last: the server's message field, an
	 * exception message or a fixed failure text.
	 */
	private String message;
	private int resendCount;// 无响应时已连续重发的次数
	private SharePreferenceUtil sharePreferenceUtil;
	private String userId;
	private LodingWaitUtil lodingWaitUtil;
	/**
	 * Index of the row to drop after a successful removal; it is written in the remove callback
	 * and read by mHandler case 2.
	 */
	private int positionForRemove;
	/**
	 * After each successful load this is overwritten with the page number the server returns.
	 */
	private int pageNum = 1;// 网络数据请求第一页
	/**
	 * Stays -1 until the first gesture, then 1 after a pull-down and 0 after a pull-up; only 0
	 * makes a failed load step pageNum back.
	 */
	private int isUpOrDown = -1;// 判断是下拉还是上拉操作
	PullToRefreshScrollView mPullRefreshScrollView;
	ScrollView mScrollView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_my_fav_activity);
		lodingWaitUtil = new LodingWaitUtil(this);

		// initView must run first, because initData reads the swipe list's right view width and
		// attaches the adapter to it; the first load comes last because it needs userId and list
		// from initData.
		initView();
		initData();
		sendShopsRequest("1");
	}

	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView gCommon_title_tv = (TextView) findViewById(R.id.common_title_tv);
		gCommon_title_tv.setText("我的收藏");

		mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
		// 下拉刷新绑定事件
		mPullRefreshScrollView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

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
		// 实例化ListView
		swipeListView = (SwipeListView) findViewById(R.id.pull_refresh_list);
		// Taps go to onItemClick, which looks up the tapped shop in list by the row position.
		swipeListView.setOnItemClickListener(this);
	}

	/**
	 * 当ScrollView中有ListView、GridView等滑动组件的时候，需要手动计算里面每个子项加起来的高度
	 * 
	 * @param listView
	 */
	public void setListViewHeightBasedOnChildren(SwipeListView listView) {
		if (adapter == null) {
			return;
		}

		// Each row is built by the adapter and measured with no size limits, so the sum is the
		// height needed to show every row at once inside the scroll view.
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; i++) { // adapter.getCount()返回数据项的数目
			View listItem = adapter.getView(i, null, listView);
			listItem.measure(0, 0); // 计算子项View 的宽高
			totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: three rows of 100 px with a 2 px divider give 300 + 2 × (3 − 1) = 304 px.
		params.height = totalHeight
				+ (listView.getDividerHeight() * (adapter.getCount() - 1));// listView.getDividerHeight()获取子项间分隔符占用的高度
		listView.setLayoutParams(params);
	}

	/**
	 * 获取已收藏商户接口
	 * 
	 * @param page
	 */
	private void sendShopsRequest(final String page) {
		// The page arrives as a string, either "1" or String.valueOf(pageNum) from commonRequest.
		RequestParams rq = new RequestParams();
		rq.put("userid", userId);
		rq.put("page", page);
		HttpUtil.post(
				DConfig.getUrl("/control/website/collectController/mycollect.do"), rq,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						lodingWaitUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Any reply resets the timeout counter, so a later timeout gets the full
						// number of retries again.
						resendCount = 0;
						String content = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + content);
						// An empty body sends no handler message, so the list stays as it was;
						// onFinish still closes the pull indicator.
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								message = jsonObj.optString("message");
								if (status == 0) {
									// result is read as a string only to check that it is present;
									// when it is empty no rows are added, but message 0 still
									// redraws the list.
									String result = jsonObj.optString("result");
									if (!StringUtils.isEmpty(result)) {
										JSONObject jsonObjectResult = jsonObj
												.optJSONObject("result");
										// The server's page replaces the local counter; for
										// example, a pull-up that asked for "2" leaves pageNum at
										// 2 when the server answers with page 2.
										pageNum = Integer.parseInt(jsonObjectResult
												.optString("page"));
										JSONArray jsonStoreInfoArr = jsonObjectResult
												.optJSONArray("records");

										int length = jsonStoreInfoArr
												.length();
										// Each record is appended to the shared list, so pages
										// pile up until a pull-down or onRestart clears it;
										// imagepath is made absolute with DConfig.getUrl.
										for (int j = 0; j < length; j++) {
											JSONObject jsonObject = jsonStoreInfoArr
													.optJSONObject(j);
											ShopEntity shopEntity = new ShopEntity();
											shopEntity.setShopId(jsonObject
													.optString("id"));
											shopEntity.setShopName(jsonObject
													.optString("name"));
											shopEntity
													.setShopPhone(jsonObject
															.optString("contactTel"));
											shopEntity.setShopLat(jsonObject
													.optString("lat"));
											shopEntity.setShopLon(jsonObject
													.optString("lng"));
											shopEntity.setStoreInfo(jsonObject
													.optString("info"));
											shopEntity.setStoreFlag(jsonObject
													.optString("type"));
											shopEntity
													.setImgUrl(DConfig.getUrl(jsonObject
															.optString("imagepath")));
											shopEntity
													.setShopAddress(jsonObject
															.optString("address"));
											shopEntity
													.setStartTime(jsonObject
															.optString("opentime"));
											shopEntity
													.setStopTime(jsonObject
															.optString("closetime"));
											shopEntity
													.setReststate(jsonObject
															.optString("reststate"));
											shopEntity
													.setShopDistance(jsonObject
															.optString("distance"));
											list.add(shopEntity);
										}
									}
									mHandler.sendEmptyMessage(0);
								} else {
									mHandler.sendEmptyMessage(1);
								}
							} catch (Exception e) {
								// This catches a malformed body, a missing result or records, or a
								// non-numeric page; rows parsed before the throw stay in list.
								e.printStackTrace();
								message = e.getMessage();
								mHandler.sendEmptyMessage(1);
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Only this exact error text triggers a retry with the same page, at most
						// MAX_RESEND times in a row. Any other failure is shown.
						if ("The target server failed to respond".equals(error
								.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
							// Because resendCount is incremented after the comparison, a limit of
							// 2 allows retries at counts 0 and 1, and the third timeout in a row
							// is reported.
							sendShopsRequest(page);
						} else {
							message = "获取数据失败";
							mHandler.sendEmptyMessage(1);
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Runs after both success and failure, closing the wait dialog and the
						// pull indicator; a retry's new request opens the dialog again.
						lodingWaitUtil.cancelAlertDialog();
						// 刷新完成
						mPullRefreshScrollView.onRefreshComplete();

					}

				});
	}

	/**
	 * Created on the main thread, so every case runs there and may touch views: 0 redraws after a
	 * load, 1 reports a load error, 2 drops a removed row and 3 reports a refused removal.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The height is recomputed before the adapter is told to redraw, so the list grows
				// to fit the rows inside the scroll view.
				setListViewHeightBasedOnChildren(swipeListView);
				refreshAdapter(list);
				break;
			case 1:
				// On error the list is still redrawn, since rows parsed before the failure were
				// already added, and a failed pull-up steps its page back.
				ToastUtil.showLong(MyFavActivity.this, message);
				if (isUpOrDown == 0) {
					pageNum--;
				}
				setListViewHeightBasedOnChildren(swipeListView);
				refreshAdapter(list);
				break;
			case 2:
				ToastUtil.showLong(MyFavActivity.this, message);
				// Uses the index stored by sendRemoveFavRequest's success callback.
				list.remove(positionForRemove);
				adapter.refreshAdapter(list);
				break;
			case 3:
				ToastUtil.showLong(MyFavActivity.this, message);
				adapter.refreshAdapter(list);
				break;
			default:
				break;
			}
		};
	};

	private void refreshAdapter(final List<ShopEntity> items) {
		// When called from mHandler, which is already on the UI thread, the runnable runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshAdapter(items);
			}
		});
	}

	private void commonRequest() {
		// Does nothing while isUpOrDown is still -1.
		if (isUpOrDown == 0) {// 上拉加载更多
			pageNum++;
			sendShopsRequest(String.valueOf(pageNum));
		} else if (isUpOrDown == 1) {// 下拉加载
			pageNum = 1;
			// 如果list不为空清空list
			if (ListUtils.isNotEmpty(list)) {
				list.clear();
			}
			// 重新请求商户信息
			sendShopsRequest(String.valueOf(pageNum));
		}
	}

	private void initData() {
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		userId = sharePreferenceUtil.getUserId();
		list = new ArrayList<ShopEntity>();

		// The adapter is given the same list that the load callbacks append to, and the swipe
		// width for the right-hand button.
		adapter = new MyFavAdapter(this, list, swipeListView.getRightViewWidth(),swipeListView);
		adapter.setOnRightItemClickListener(new MyFavAdapter.onRightItemClickListener() {
			@Override
			public void onRightItemClick(View v, int position) {
				// The position indexes into list, so adapter rows and list entries must stay in
				// the same order; the id and index are captured so a retry reuses them.
				sendRemoveFavRequest(list.get(position).getShopId(), position);
			}
		});
		setListViewHeightBasedOnChildren(swipeListView);
		swipeListView.setAdapter(adapter);
	}

	/**
	 * 取消收藏请求
	 * 
	 * @param shopid
	 * @param position
	 */
	private void sendRemoveFavRequest(final String shopid, final int position) {
		RequestParams rq = new RequestParams();
		rq.put("userid", userId);
		rq.put("shopid", shopid);
		rq.put("flag", "1");
		HttpUtil.post(DConfig.getUrl("/control/website/collectController/collect.do"),
				rq, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
						lodingWaitUtil.showAlertDialog();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Shares the timeout counter with sendShopsRequest, so a reply to either
						// request resets it.
						resendCount = 0;
						String content = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + content);
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								message = jsonObj.optString("message");
								if (status == 0) {
									mHandler.sendEmptyMessage(2);
									// mHandler case 2 reads this index to remove the row from
									// list.
									positionForRemove = position;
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
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						if ("The target server failed to respond".equals(error
								.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
							sendRemoveFavRequest(shopid, position);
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
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ShopIntroduceActivity.class);
		// Passes the tapped shop's id and name, plus the string flag isFromFav.
		intent.putExtra(ShopEntity.SHOP_ID, list.get(position)
				.getShopId());
		intent.putExtra(ShopEntity.SHOP_NAME, list.get(position)
				.getShopName());
		intent.putExtra("isFromFav", "true");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 重写onRestart方法
	 */
	@Override
    protected void onRestart() {
        // Each return to this screen, for example from the shop page opened by onItemClick,
        // discards the loaded pages and fetches page 1 again.
        super.onRestart();
        //如果list不为空清空list
        if(ListUtils.isNotEmpty(list)){
        	list.clear();
        }
        //重新请求商户信息
        sendShopsRequest("1");
    }
}
