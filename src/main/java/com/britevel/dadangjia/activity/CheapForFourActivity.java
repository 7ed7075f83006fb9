/*
 * Fetches paged discount records from the informations endpoint and lists them in a
 * pull-to-refresh view. The "style" intent extra chooses both the title and the type sent, with
 * style 4 mapped to type 5. initData creates the list and adapter and fires the first request; a
 * pull-down resets to page 1 and clears the list, and a pull-up moves to the next page. Each reply
 * is parsed into entities appended to the shared list, then mHandler is told 0 for success or 1
 * for error and refreshes the adapter. The pull listeners, the response callbacks and the handler
 * share pageNum, isUpOrDown, resendCount and message as fields.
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
import com.britevel.dadangjia.entity.CheapGoodsEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.CheapAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CheapForFourActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private PullToRefreshListView mPullRefreshListView;
    private CheapAdapter adapter;
    /**
     * One list object is handed to the adapter and filled by the response callback, so a refresh
     * just passes it again; pull-down is the only place it is cleared.
     */
    private List<CheapGoodsEntity> list;
    private LodingWaitUtil lodingWaitUtil;
    /**
     * Holds the last server message or error text, set in the response callbacks and shown as a
     * toast by the handler on message 1.
     */
    private String message;


    private int pageNum = 1;// 当前页码
    private int resendCount;// 无响应时已连续重发的次数
    /**
     * Starts at -1, so a failed first load from initData leaves pageNum at 1 instead of stepping
     * it back.
     */
    private int isUpOrDown = -1;// 0为上拉加载更多，1为下拉获得最新数据
    /**
     * The coordinates are read once from preferences in onCreate and sent with every request.
     */
    private String lat;
    private String lng;
    private SharePreferenceUtil sharePreferenceUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cheap_nice_foods_activity);
        sharePreferenceUtil = new SharePreferenceUtil(CheapForFourActivity.this, "user_info");
        lat = sharePreferenceUtil.getLat();
        lng = sharePreferenceUtil.getLon();
        lodingWaitUtil = new LodingWaitUtil(CheapForFourActivity.this);
        initView();
        initData();
    }

    /**
     * Value of the "style" extra, expected as "1" to "4"; any other value leaves the title
     * unchanged and sends no request.
     */
    private String style;

    private void initView() {
        Intent intent = getIntent();
        style = intent.getStringExtra("style");
        ImageButton goback_ib = (ImageButton) this.findViewById(R.id.title_left_btn);
        goback_ib.setVisibility(View.VISIBLE);
        goback_ib.setOnClickListener(this);
        TextView title = (TextView) this.findViewById(R.id.common_title_tv);
        if (style.equals("1")) {
            title.setText("美食优惠");
        } else if (style.equals("2")) {
            title.setText("服饰优惠");
        } else if (style.equals("3")) {
            title.setText("休闲娱乐");
        } else if (style.equals("4")) {
            title.setText("住房优惠");
        }

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        mPullRefreshListView.setOnItemClickListener(this);
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The direction is stored before the request, since commonRequest branches on it
                // now and the handler reads it again when a reply fails.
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
        list = new ArrayList<CheapGoodsEntity>();
        if (style.equals("1")) {
            sendCheapInfoRequest("1");
        } else if (style.equals("2")) {
            sendCheapInfoRequest("2");
        } else if (style.equals("3")) {
            sendCheapInfoRequest("3");
        } else if (style.equals("4")) {
            // 住房优惠对应接口 type=5
            sendCheapInfoRequest("5");
        }
        adapter = new CheapAdapter(CheapForFourActivity.this, list);
        mPullRefreshListView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.title_left_btn:
                finish();
                break;

            default:
                break;
        }

    }

    /**
     * Example: with pages 1 and 2 loaded, pageNum is 2, so a pull-up sends page 3; a pull-down
     * always sends page 1.
     */
    private void commonRequest() {
        // 上拉加载刷新
        if (isUpOrDown == 0) {
            // The page is advanced before sending. A successful reply then overwrites pageNum with
            // the page the server reports; a failed one steps it back.
            pageNum = pageNum + 1;
            if (style.equals("1")) {
                sendCheapInfoRequest("1");
            } else if (style.equals("2")) {
                sendCheapInfoRequest("2");
            } else if (style.equals("3")) {
                sendCheapInfoRequest("3");
            } else if (style.equals("4")) {
                // 住房优惠对应接口 type=5
                sendCheapInfoRequest("5");
            }
            // 下拉刷新更新
        } else if (isUpOrDown == 1) {
            // Clearing before the request makes the reply replace the list rather than append
            // after stale rows.
            pageNum = 1;
            if (ListUtils.isNotEmpty(list)) {
                list.clear();
            }
            if (style.equals("1")) {
                sendCheapInfoRequest("1");
            } else if (style.equals("2")) {
                sendCheapInfoRequest("2");
            } else if (style.equals("3")) {
                sendCheapInfoRequest("3");
            } else if (style.equals("4")) {
                // 住房优惠对应接口 type=5
                sendCheapInfoRequest("5");
            }
        }
    }

    private static final String TAG = "CheapForFourActivity";

    /**
     * Posts type, page and coordinates. type is captured so a resend repeats the same query, and
     * the reply is parsed into list before mHandler is signalled.
     */
    private void sendCheapInfoRequest(final String type) {
        RequestParams rq = new RequestParams();
        rq.put("type", type);
        rq.put("page", pageNum + "");
        rq.put("lng", lng);
        rq.put("lat", lat);

        HttpUtil.post(DConfig.getUrl("/control/website/informationController/informations.do"), rq, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // The wait dialog opens for every attempt, resends included; onFinish closes it.
                lodingWaitUtil.showAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A reply arrived, so the no-response streak ends and a later failure gets the
                // full resend allowance again.
                resendCount = 0;
                String content = StringUtils.byteToString(responseBody);
                Log.i(TAG, "Get 请求返回成功JSON值: " + content);

                if (!StringUtils.isEmpty(content)) {
                    JSONObject jsonObj;
                    try {
                        jsonObj = new JSONObject(content);
                        // optInt yields 0 when status is absent, so such a reply is handled as
                        // success.
                        int status = jsonObj.optInt("status");
                        message = jsonObj.optString("message");
                        if (status == 0) {
                            // An empty result skips parsing but still signals success, so the
                            // adapter is refreshed with the list as it stands.
                            String result = jsonObj.optString("result");
                            if (!StringUtils.isEmpty(result)) {
                                JSONObject jsonObjectResult = jsonObj.optJSONObject("result");
                                String currentP = jsonObjectResult.optString("page");
                                // The server's page replaces the requested one; a non-numeric
                                // value throws here and ends in the catch below as an error.
                                pageNum = Integer.parseInt(currentP);
                                // 封装实体的数组
                                JSONArray jsonGoodsInfoArr = jsonObjectResult.optJSONArray("records");
                                int length = jsonGoodsInfoArr.length();

                                for (int j = 0; j < length; j++) {
                                    JSONObject jsonObject = jsonGoodsInfoArr.optJSONObject(j);
                                    CheapGoodsEntity cheapGoodsEntity = new CheapGoodsEntity();
                                    cheapGoodsEntity.setId(jsonObject.optString("id"));
                                    cheapGoodsEntity.setGoodsName(jsonObject.optString("title"));
                                    // The relative image path is turned into a full URL the same
                                    // way as the endpoint.
                                    cheapGoodsEntity.setImgUrl(DConfig.getUrl(jsonObject.optString("imagepath")));
                                    cheapGoodsEntity.setGoodsPlace(jsonObject.optString("address"));
                                    cheapGoodsEntity.setGoodsType(jsonObject.optString("type"));
                                    cheapGoodsEntity.setGoodsOldPrice(jsonObject.optString("oldprice"));
                                    cheapGoodsEntity.setGoodsNowPrice(jsonObject.optString("saleprice"));
                                    cheapGoodsEntity.setGoodsPhone(jsonObject.optString("tel"));
                                    cheapGoodsEntity.setGoodsEmail(jsonObject.optString("email"));
                                    cheapGoodsEntity.setStartTime(jsonObject.optString("starttime"));
                                    cheapGoodsEntity.setEndTime(jsonObject.optString("endtime"));
                                    cheapGoodsEntity.setState(jsonObject.optString("state"));
                                    // Appended at the end, so pull-up pages stack below earlier
                                    // ones.
                                    list.add(cheapGoodsEntity);
                                }
                            }
                            // 界面显示
                            mHandler.sendEmptyMessage(0);
                        } else {
                            // For a non-zero status, message already holds the server's text for
                            // the toast.
                            mHandler.sendEmptyMessage(1);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Any parse failure reports the exception's own message.
                        message = e.getMessage();
                        mHandler.sendEmptyMessage(1);
                    }

                } else {
                    // An empty body counts as a failure.
                    message = "获取数据失败";
                    mHandler.sendEmptyMessage(1);
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only this exact failure message triggers a resend, with the same type and the
                // current pageNum, at most MAX_RESEND times in a row; other failures are shown.
                if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
                    // The retry uses the current pageNum, which still holds the advanced value for
                    // a pull-up.
                    sendCheapInfoRequest(type);
                } else {
                    message = "获取数据失败";
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or failure, closing the dialog and ending the pull indicator.
                lodingWaitUtil.cancelAlertDialog();
                mPullRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * Message 0 means the reply was parsed; message 1 means an error whose text is in message.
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
                        // Example: a pull-up from page 2 sends page 3; if it fails, pageNum
                        // returns to 2, so the next pull-up asks for 3 again.
                        pageNum = pageNum - 1;
                    }
                    ToastUtil.showLong(CheapForFourActivity.this, message);
                    // The adapter is refreshed even on error, so a list emptied by a failed
                    // pull-down shows as empty.
                    refreshAdapter(list);
                    break;
            }
        }
    };

    /**
     * Hands items to the adapter on the UI thread through runOnUiThread, which runs the task at
     * once when already on that thread.
     */
    private void refreshAdapter(final List<CheapGoodsEntity> items) {
        CheapForFourActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshAdapter(items);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, XiaoNeiXiangQingActivity.class);
        // Only the record's id is passed to the detail screen; the list index is position - 1.
        intent.putExtra("id", list.get(position - 1).getId());
        startActivity(intent);
    }
}
