/*
 * Shows the user's point balance and a paged history of point records in a pull-to-refresh list.
 * sendMyscoreRequest posts the page number and sets the balance text from the response. It appends
 * one IntegralEntity per record to the list that the adapter was given, then sends message 0 or 1
 * to mHandler, which redraws the list and closes the pull indicator. Pull-down clears the list and
 * reloads page 1, and pull-up asks for the next page. A failed pull-up steps pageNum back, so the
 * next pull-up asks for the same page again.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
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
import com.britevel.dadangjia.entity.IntegralEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MyIntegralAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 积分页面
 * 
 * 
 */
public class MyIntegralActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	public static final String TAG = "MyIntegralActivity";
	/**
	 * my_integral_tv2 receives the balance from the response; all three labels are drawn in fake
	 * bold.
	 */
	private TextView my_integral_tv1, my_integral_tv2, score_tv;
	private LodingWaitUtil lodingWaitUtil;
	private MyIntegralAdapter adapter;
	private List<IntegralEntity> list;
	private String userId;
	private String message;
	private int resendCount;// 无响应时已连续重发的次数
	private SharePreferenceUtil sharePreferenceUtil;
	private PullToRefreshListView mPullRefreshListView;
	/**
	 * Stays -1 until the first gesture, then 1 after a pull-down and 0 after a pull-up.
	 */
	private int isUpOrDown = -1;// 判断是下拉还是上拉操作
	/**
	 * Unlike the favourites screen, this counter is never updated from the server response; it
	 * steps back when a pull-up fails.
	 */
	private int pageNum = 1;// 网络数据请求第一页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_my_integral_activity);
		lodingWaitUtil = new LodingWaitUtil(this);

		// initView must run first, because initData attaches the adapter to mPullRefreshListView.
		initView();
		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		my_integral_tv1 = (TextView) findViewById(R.id.my_integral_tv1);
		my_integral_tv1.getPaint().setFakeBoldText(true);
		my_integral_tv2 = (TextView) findViewById(R.id.my_integral_tv2);
		my_integral_tv2.getPaint().setFakeBoldText(true);
		score_tv = (TextView) findViewById(R.id.score_tv);
		score_tv.getPaint().setFakeBoldText(true);
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView gCommon_title_tv = (TextView) findViewById(R.id.common_title_tv);
		gCommon_title_tv.setText("我的积分");
		// 下拉刷新绑定事件
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isUpOrDown = 1;
						commonRequest();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isUpOrDown = 0;
						commonRequest();
					}
				});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		userId = sharePreferenceUtil.getUserId();

		list = new ArrayList<IntegralEntity>();
		// The first page is requested before the adapter exists; the adapter is then given the
		// same list that the response callback appends to.
		sendMyscoreRequest("1");
		adapter = new MyIntegralAdapter(this, list);
		mPullRefreshListView.setAdapter(adapter);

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

	}

	/**
	 * 根据上拉或下拉操作请求积分数据
	 */
	private void commonRequest() {
		if (isUpOrDown == 0) {// 上拉加载更多
			// The page is incremented before the request and rolled back in mHandler if the
			// request fails.
			pageNum++;
			sendMyscoreRequest(String.valueOf(pageNum));
		} else if (isUpOrDown == 1) {// 下拉加载
			// Pull-down always restarts at page 1 and drops the rows already shown, so the reload
			// does not duplicate them.
			pageNum = 1;
			// 如果list不为空清空list
			if (ListUtils.isNotEmpty(list)) {
				list.clear();
			}
			// 重新请求积分信息
			sendMyscoreRequest(String.valueOf(pageNum));
		}
	}

	/**
	 * 我的积分接口
	 * 
	 * @param page
	 */
	private void sendMyscoreRequest(final String page) {
		RequestParams rq = new RequestParams();
		rq.put("userid", userId);
		rq.put("page", page);
		HttpUtil.post(DConfig.getUrl("/control/website/scoreController/myscore.do"), rq,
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
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObj = new JSONObject(content);
								int status = jsonObj.optInt("status");
								message = jsonObj.optString("message");
								// A missing result or records object throws a
								// NullPointerException, which the catch turns into message 1.
								if (status == 0) {
									JSONObject jsonObjRes = jsonObj
											.optJSONObject("result");
									JSONArray jsonObjRecArr = jsonObjRes
											.optJSONArray("records");
									// The balance comes from the result's own score, separate from
									// each record's score.
									my_integral_tv2.setText(jsonObjRes
											.optString("score"));
									// getJSONObject throws for an entry that is not an object; the
									// catch then sends message 1, and rows added before it stay in
									// list.
									for (int i = 0; i < jsonObjRecArr.length(); i++) {
										IntegralEntity integralEntity = new IntegralEntity();
										JSONObject jSONObjectItem = jsonObjRecArr
												.getJSONObject(i);
										integralEntity.setId(jSONObjectItem
												.optString("id"));
										integralEntity
												.setUserId(jSONObjectItem
														.optString("userid"));
										integralEntity
												.setDesc(jSONObjectItem
														.optString("descs"));
										integralEntity
												.setIntegralTime(jSONObjectItem
														.optString("createtime"));
										integralEntity
												.setIntegralNum(jSONObjectItem
														.optString("score"));
										list.add(integralEntity);
									}
									// The pull indicator is completed through handler messages 0
									// and 1. An empty body or a network failure sends 1.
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
						if ("The target server failed to respond".equals(error
								.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
							// Only this exact error text triggers a retry with the same page, at
							// most MAX_RESEND times in a row.
							sendMyscoreRequest(page);
						} else {
							message = "获取数据失败";
							mHandler.sendEmptyMessage(1);
						}

					}

					@Override
					public void onFinish() {
						super.onFinish();
						// This only closes the wait dialog; the pull indicator is closed in
						// mHandler.
						lodingWaitUtil.cancelAlertDialog();
					}

				});

	}

	/**
	 * Created on the main thread, so both cases run there and may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Success redraws without changing pageNum, which keeps the value set before the
				// request.
				refreshAdapter(list);
				mPullRefreshListView.onRefreshComplete();
				break;
			// The error message is shown, a failed pull-up steps its page back, and the list is
			// redrawn with whatever rows were added.
			case 1:
				ToastUtil.showLong(MyIntegralActivity.this, message);
				if (isUpOrDown == 0) {
					pageNum--;
				}
				refreshAdapter(list);
				mPullRefreshListView.onRefreshComplete();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * When called from mHandler, which is already on the UI thread, the runnable runs at once.
	 */
	private void refreshAdapter(final List<IntegralEntity> items) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				adapter.refreshAdapter(items);
			}
		});
	}
}
