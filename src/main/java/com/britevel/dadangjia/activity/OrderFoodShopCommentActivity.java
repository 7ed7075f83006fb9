/*
 * Shows a paged list of comments for one shop and lets the signed-in user post a new one. onCreate
 * reads the shop id from the launching intent, builds the views, then loads page 1. Pulling down
 * reloads from page 1, and pulling up asks for the next page. Both requests go through
 * HttpUtil.post with handlers that show a wait dialog, retry on one no-response error, and report
 * to mHandler by message code. The shared list, pageNum, isUpOrDown, message and resendCount link
 * the network callbacks to the handler.
 */
package com.britevel.dadangjia.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.entity.CommentEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.CommentAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订餐店铺评论界面
 *
 */
public class OrderFoodShopCommentActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG="OrderFoodShopCommentActivity";
	private SharePreferenceUtil sharePreferenceUtil;
	private PullToRefreshListView mPullRefreshListView;
	private CommentAdapter adapter;
	// 1为刷新,0为加载
	private int isUpOrDown = -1;
	/**
	 * Page currently shown, pre-incremented by a pull-up and then replaced by the page number the
	 * server returns.
	 */
	private int pageNum = 1;
	private List<CommentEntity> list;
	private SimpleDateFormat sDateFormat;
	private LodingWaitUtil lodingWaitUtil;
	private ImageButton post_comment_ib;
	private EditText into_comment;
	private String shopId;
	private String userId;
	private String userName;
	/**
	 * Last text from the server or from an exception, read by mHandler when it shows a toast.
	 */
	private String message;
	private int resendCount;// 无响应时已连续重发的次数
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_food_shop_comment_activity);
		lodingWaitUtil=new LodingWaitUtil(this);
		// Every list and post request for this screen uses this id.
		shopId=getIntent().getStringExtra(ShopEntity.SHOP_ID);
		initView();
		initData();
	}
	/**
	 * 初始化界面
	 */
	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		TextView common_title_tv=(TextView) findViewById(R.id.common_title_tv);
		common_title_tv.setText("查看评论");
		into_comment=(EditText) findViewById(R.id.into_comment);
		post_comment_ib=(ImageButton) findViewById(R.id.post_comment_ib);
		post_comment_ib.setOnClickListener(this);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnItemClickListener(this);
		// 设置下拉刷新/上拉加载监听器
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
	/**
	 * 初始化数据
	 */
	private void initData() {
		// The user id from the "user_info" preferences is sent as userid when a comment is posted.
		sharePreferenceUtil=new SharePreferenceUtil(this, "user_info");
		userId=sharePreferenceUtil.getUserId();
		sDateFormat=new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");
		list=new ArrayList<CommentEntity>();
		// Initial load of page 1. The adapter is attached to the same list object that the reply
		// fills.
		sendEvaluatesRequest(shopId,"1");
		adapter = new CommentAdapter(this,list);
		mPullRefreshListView.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_btn:
			finish();
			break;
		case R.id.post_comment_ib:
			// Spaces are removed only for this emptiness check, so input of "   " is rejected.
			// Accepted text is sent with its spaces kept.
			if (StringUtils.isEmpty(into_comment.getText().toString().replace(" ", ""))) {
				ToastUtil.showShort(OrderFoodShopCommentActivity.this, "请输入评论内容!");
				return;
			}
			sendAddCommentRequest(into_comment.getEditableText().toString(),userId,shopId);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	/**
	 * 公共请求方法，用于获取数据
	 */
	private void commonRequest() {
		//加载
		if (isUpOrDown == 0) {
			// The page number is incremented before the request is sent. After a successful reply
			// it is overwritten with the server's value; after a failed one it steps back.
			pageNum = pageNum + 1;
			// For example, with pageNum 1 a pull-up sends "2". A reply sets it to the server's
			// page, and a failure in mHandler drops it back to 1.
			sendEvaluatesRequest(shopId,Integer.toString(pageNum));
			//刷新
		} else if (isUpOrDown == 1) {
			pageNum = 1;
			// Clearing before the request makes page 1 replace the old rows rather than append to
			// them.
			if (ListUtils.isNotEmpty(list)) {
				list.clear();
			}
			sendEvaluatesRequest(shopId,Integer.toString(pageNum));
		}
	}
	/**
	 * 发送获取全部评论请求
	 */
	private void sendEvaluatesRequest(final String shopId,final String page) {
		RequestParams rq = new RequestParams();
		rq.put("shopid", shopId);
		rq.put("page", page);
		HttpUtil.post(DConfig.getUrl("/control/website/evaluateController/evaluates.do"), rq,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						lodingWaitUtil.showAlertDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// Any reply ends a no-response streak, so the next run of retries counts
						// from zero.
						resendCount = 0;
						String content = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + content);
						// An empty body sends no message to mHandler. onFinish still closes the
						// dialog and the refresh indicator.
						if (StringUtils.isEmpty(content)) {
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(content);
							// optInt gives 0 when "status" is absent, so such a reply takes the
							// success path.
							int status = jsonObj.optInt("status");
							message=jsonObj.optString("message");
							if (status == 0) {
								String result=jsonObj.optString("result");
								if(!StringUtils.isEmpty(result)){
									JSONObject jsonObjectResult=jsonObj.optJSONObject("result");
									// A non-numeric "page" throws here, and the catch below
									// reports it with code 1.
									pageNum = Integer.parseInt(jsonObjectResult.optString("page"));
									JSONArray jsonCommentArr=jsonObjectResult.optJSONArray("records");
									CommentEntity commentEntity;
									JSONObject jsonObject;
									int length=jsonCommentArr.length();
									for(int j=0;j<length;j++){
										jsonObject=jsonCommentArr.optJSONObject(j);
										commentEntity=new CommentEntity();
										commentEntity.setCommentId(jsonObject.optString("id"));
										commentEntity.setCommentInfo("     "+jsonObject.optString("info"));
										commentEntity.setShopId(jsonObject.optString("shopid"));
										commentEntity.setUserId(jsonObject.optString("userid"));
										Date dat=new Date();
										// createtime is read as milliseconds since the epoch and
										// formatted in the device's default time zone.
										dat.setTime(Long.parseLong(jsonObject.optString("createtime")));
										SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
										String str=sdf.format(dat);
										commentEntity.setCommentTime(str);
										commentEntity.setUserName(jsonObject.optString("username"));
										userName=jsonObject.optString("username");
										// Rows are appended, so after a pull-up the earlier pages
										// stay in the list.
										list.add(commentEntity);
									}
								}
								// Code 0 is sent even when "result" is empty, so the list view is
								// still redrawn.
								mHandler.sendEmptyMessage(0);
							} else {
								mHandler.sendEmptyMessage(1);
							}
						} catch (Exception e) {
							// Any parse or conversion error becomes a failure message carrying the
							// exception text.
							e.printStackTrace();
							message=e.getMessage();
							mHandler.sendEmptyMessage(1);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Only this exact failure text triggers a retry, at most MAX_RESEND times in
						// a row. Every other failure is shown, and onFinish closes the dialog.
						if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
							// The retry reuses the same page string, so pageNum is not advanced a
							// second time.
							sendEvaluatesRequest(shopId,page);
						} else {
							message = "获取数据失败";
							mHandler.sendEmptyMessage(1);
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						// onFinish runs after both success and failure, so the wait dialog and
						// pull indicator are closed in both cases.
						lodingWaitUtil.cancelAlertDialog();
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}
	/**
	 * 发送添加评论请求
	 */
	private void sendAddCommentRequest(final String info,final String userid,final String shopid) {
		RequestParams rq = new RequestParams();
		rq.put("info", info);
		rq.put("userid", userid);
		rq.put("shopid", shopid);
		HttpUtil.post(DConfig.getUrl("/control/website/evaluateController/add.do"), rq,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
						lodingWaitUtil.showAlertDialog();
					}
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						// resendCount is shared with the list request, so a reply here also resets
						// that request's retry streak.
						resendCount = 0;
						String content = StringUtils.byteToString(responseBody);
						Log.i(TAG, "Get 请求返回成功JSON值: " + content);
						if (StringUtils.isEmpty(content)) {
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(content);
							int status = jsonObj.optInt("status");
							message=jsonObj.optString("message");
							if (status == 0) {
								// Code 2 makes mHandler reload the list from page 1 so the new
								// comment can appear.
								mHandler.sendEmptyMessage(2);
							} else {
								mHandler.sendEmptyMessage(3);
							}
						} catch (Exception e) {
							e.printStackTrace();
							message=e.getMessage();
							mHandler.sendEmptyMessage(3);
						}
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// Failures other than this one send no message, so the user sees no toast
						// and onFinish only closes the dialog.
						if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
							sendAddCommentRequest(info,userid,shopid);
						}
					}
					@Override
					public void onFinish() {
						super.onFinish();
						lodingWaitUtil.cancelAlertDialog();
						mPullRefreshListView.onRefreshComplete();
					}
				});
	}
	/**
	 * 用于刷新listview的数据
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 list loaded, 1 list load failed, 2 comment accepted, 3 comment rejected or
			// unreadable.
			switch (msg.what) {
			case 0:
				refreshAdapter(list);
				break;
			case 1:
				ToastUtil.showLong(OrderFoodShopCommentActivity.this, message);
				// Undoes the pre-increment from a pull-up, so the next pull-up asks for the same
				// page again. For example, 3 goes back to 2.
				if (isUpOrDown == 0) {
					pageNum--;
				}
				// The adapter is still refreshed, so rows cleared by a failed pull-down disappear
				// from the view.
				refreshAdapter(list);
				break;
			case 2:
				ToastUtil.showLong(OrderFoodShopCommentActivity.this, message);
				// The list is emptied before page 1 is reloaded, so old rows are not duplicated.
				// pageNum is corrected by the server's page in the reply.
				if(list.size()>0){
					list.clear();
				}
				sendEvaluatesRequest(shopId,"1");
				// The input is cleared only after the server accepts the comment.
				into_comment.setText("");
				break;
			case 3:
				ToastUtil.showLong(OrderFoodShopCommentActivity.this, message);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 刷新Listview
	 */
	private void refreshAdapter(final List<CommentEntity> items) {
		// mHandler is created on the main thread, so this runnable normally runs at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The adapter receives the same list instance that the network callbacks change.
				adapter.refreshAdapter(items);
			}
		});
	}
}
