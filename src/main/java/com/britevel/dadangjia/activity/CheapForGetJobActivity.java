/*
 * Fetches paged job records, request type "6", from the informations endpoint into a
 * pull-to-refresh list titled 招聘. initData creates the shared list and adapter and sends page 1; a
 * pull-down clears the list and starts again at page 1, while a pull-up advances pageNum first.
 * Each reply is parsed into GoodsEntity objects appended to list, after which mHandler gets 0 on
 * success or 1 on error and refreshes the adapter. On error it also toasts message and, for a
 * pull-up, steps pageNum back. The pull listeners, response callbacks and handler share pageNum,
 * isUpOrDown, resendCount and message as fields.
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
import com.britevel.dadangjia.viewcomponent.CheapForGetJobAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheapForGetJobActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView mPullRefreshListView;
    private CheapForGetJobAdapter adapter;
    /**
     * Shared by the adapter and the response parser; replies append to it, and only a pull-down
     * clears it.
     */
    private List<GoodsEntity> list;
    private LodingWaitUtil lodingWaitUtil;
    /**
     * Text for the error toast, taken from the server's message field or from the failure.
     */
    private String message;
    private int pageNum = 1;// 当前页码
    private int resendCount;// 无响应时已连续重发的次数
    /**
     * Stays -1 until the first pull, so a failed initial load does not roll pageNum back.
     */
    private int isUpOrDown = -1;// 0为上拉加载更多，1为下拉获得最新数据
    private SharePreferenceUtil sharePreferenceUtil;
    /**
     * Read once from preferences and sent as lat and lng on every request.
     */
    private String lat;
    private String lng;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharePreferenceUtil = new SharePreferenceUtil(CheapForGetJobActivity.this, "user_info");
        lat = sharePreferenceUtil.getLat();
        lng = sharePreferenceUtil.getLon();
        setContentView(R.layout.cheap_get_job_activity);
        lodingWaitUtil = new LodingWaitUtil(CheapForGetJobActivity.this);
        initView();
        initData();
    }

    private void initView() {
        ImageButton goback_ib = (ImageButton) this.findViewById(R.id.title_left_btn);
        goback_ib.setVisibility(View.VISIBLE);
        goback_ib.setOnClickListener(this);
        TextView title = (TextView) this.findViewById(R.id.common_title_tv);
        title.setText("招聘");
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        mPullRefreshListView.setOnItemClickListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Set before commonRequest, which branches on it; the handler reads it again if
                // the reply fails.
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
     * Example: with page 4 shown, a pull-up requests 5; a pull-down always requests 1 on an
     * emptied list.
     */
    private void commonRequest() {
        // 上拉加载刷新
        if (isUpOrDown == 0) {
            // The page is advanced before sending. A successful reply overwrites pageNum with the
            // page the server reports; a failed one steps it back.
            pageNum = pageNum + 1;
            sendCheapJobsRequest("6");
            // 下拉刷新更新
        } else if (isUpOrDown == 1) {
            // The list is emptied before sending, so the new first page replaces old rows instead
            // of following them.
            pageNum = 1;
            if (ListUtils.isNotEmpty(list)) {
                list.clear();
            }
            sendCheapJobsRequest("6");
        }
    }

    private static final String TAG = "CheapForGetJobActivity";

    /**
     * type is kept final so a resend on no response posts the same type with the current pageNum.
     */
    private void sendCheapJobsRequest(final String type) {
        RequestParams rq = new RequestParams();
        rq.put("type", type);
        rq.put("page", pageNum + "");
        rq.put("lng", lng);
        rq.put("lat", lat);

        HttpUtil.post(DConfig.getUrl("/control/website/informationController/informations.do"), rq, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Shown on each attempt, resends included, and closed in onFinish.
                lodingWaitUtil.showAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Any reply ends the run of no-response resends.
                resendCount = 0;
                String content = StringUtils.byteToString(responseBody);
                Log.i(TAG, "Get 请求返回成功JSON值: " + content);

                if (!StringUtils.isEmpty(content)) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(content);
                        // A missing status reads as 0 through optInt and is treated as success.
                        int status = jsonObj.optInt("status");
                        message = jsonObj.optString("message");
                        if (status == 0) {
                            // If result is empty, nothing is added, but message 0 is still sent.
                            String result = jsonObj.optString("result");
                            if (!StringUtils.isEmpty(result)) {
                                JSONObject jsonObjectResult = jsonObj.optJSONObject("result");
                                String currentP = jsonObjectResult.optString("page");
                                // The page the server reports overwrites the requested one;
                                // parseInt throws on a non-number, and the catch turns that into
                                // an error.
                                pageNum = Integer.parseInt(currentP);
                                // 封装实体的数组
                                JSONArray jsonGoodsInfoArr = jsonObjectResult.optJSONArray("records");
                                int length = jsonGoodsInfoArr.length();

                                for (int j = 0; j < length; j++) {
                                    JSONObject jsonObject = jsonGoodsInfoArr.optJSONObject(j);
                                    GoodsEntity goodsEntity = new GoodsEntity();
                                    goodsEntity.setId(jsonObject.optString("id"));
                                    goodsEntity.setGoodsName(jsonObject.optString("title"));
                                    // Relative image paths become full URLs through
                                    // DConfig.getUrl.
                                    goodsEntity.setImgUrl(DConfig.getUrl(jsonObject.optString("imagepath")));
                                    goodsEntity.setGoodsPlace(jsonObject.optString("address"));
                                    goodsEntity.setGoodsPrice(jsonObject.optString("saleprice"));
                                    goodsEntity.setGoodsPhone(jsonObject.optString("tel"));
                                    goodsEntity.setGoodsEmail(jsonObject.optString("email"));
                                    goodsEntity.setStartTime(jsonObject.optString("starttime"));
                                    goodsEntity.setEndTime(jsonObject.optString("endtime"));
                                    goodsEntity.setState(jsonObject.optString("state"));
                                    // Appended, so a pull-up adds its records after those already
                                    // shown.
                                    list.add(goodsEntity);
                                }
                            }
                            // 界面显示
                            mHandler.sendEmptyMessage(0);

                        } else {
                            // A non-zero status keeps the server's message for the toast.
                            mHandler.sendEmptyMessage(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Parse errors surface the exception text.
                        message = e.getMessage();
                        mHandler.sendEmptyMessage(1);
                    }

                } else {
                    // An empty body is reported as a failure.
                    message = "获取数据失败";
                    mHandler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // 请求失败的情况
                if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
                    // Resent only for the no-response message, with resendCount checked before it
                    // increments, so at most MAX_RESEND resends run in a row; other failures go to
                    // the handler.
                    sendCheapJobsRequest(type);
                } else {
                    message = "获取数据失败";
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                lodingWaitUtil.cancelAlertDialog();
                // Called after success or failure, so the dialog closes and the pull indicator
                // stops either way.
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * what 0 is a parsed reply; what 1 is an error with its text in message.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    refreshAdapter(list);
                    break;
                case 1:
                    // 上拉加载失败，退回页码
                    if (isUpOrDown == 0) {
                        // Example: a pull-up from page 2 sends page 3; on failure pageNum goes
                        // back to 2.
                        pageNum = pageNum - 1;
                    }
                    ToastUtil.showLong(CheapForGetJobActivity.this, message);
                    // Refreshing after an error still shows a list that a failed pull-down has
                    // emptied.
                    refreshAdapter(list);
                    break;
            }
        }
    };

    /**
     * runOnUiThread runs the task at once on the UI thread and otherwise posts it there.
     */
    private void refreshAdapter(final List<GoodsEntity> items) {
        // 刷新
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshAdapter(items);
            }
        });
    }

    private void initData() {
        list = new ArrayList<GoodsEntity>();
        sendCheapJobsRequest("6");
        // The adapter holds the same list that the first request fills.
        adapter = new CheapForGetJobAdapter(CheapForGetJobActivity.this, list);// 用刷新的方法更新adapter
        mPullRefreshListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // The back button closes the screen.
            case R.id.title_left_btn:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, XiaoNeiXiangQingActivity.class);
        // Only the id of the row at position - 1 is sent to the detail screen.
        intent.putExtra("id", list.get(position - 1).getId());
        startActivity(intent);
    }
}
