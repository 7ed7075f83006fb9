/*
 * Shows the signed-in user's orders in three tabs (pending, finished and cancelled), each backed
 * by its own cached list and page counter. The radio group picks a tab through setJustOneTrue.
 * Pulling down reloads that tab from page 1 and pulling up fetches its next page, both through
 * commonRequest and sendGetMyOrderListRequest. Each response is parsed into OrderInfoEntity rows
 * and appended to the tab's cache, then copied into listForView if that tab is still selected.
 * myHandler then resizes the list and refreshes the adapter. A row's right-side button sends a
 * delete GET and removes the row once the server answers with success.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbStringHttpResponseListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.app.Macro;
import com.britevel.dadangjia.entity.OrderGoodsEntity;
import com.britevel.dadangjia.entity.OrderInfoEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.utils.DialogUtil;
import com.britevel.dadangjia.utils.ListUtils;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.NetCheck;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.viewcomponent.MyOrderAdapter;
import com.britevel.dadangjia.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单
 */
public class MyOrderActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {
    public static final String TAG = "MyOrderActivity";
    PullToRefreshScrollView mPullRefreshScrollView;
    ScrollView mScrollView;
    private RadioGroup radioGroup1;
    private RadioButton orderHanle;
    private RadioButton orderFinish;
    private RadioButton orderCancel;
    /**
     * The list the adapter was built with; tab switches and responses clear and refill this same
     * object rather than replacing it, and the same object is what refreshAdapter hands to the
     * adapter.
     */
    private List<OrderInfoEntity> listForView;
    private MyOrderAdapter orderAdapter;
    /**
     * Static, so the selected tab is shared by every instance of this activity; initView resets it
     * to tab 1 on each create, and only setJustOneTrue writes these flags.
     */
    private static boolean isTab1Selected = true;
    private static boolean isTab2Selected = false;
    private static boolean isTab3Selected = false;
    private String userId;
    private SharePreferenceUtil sharePreferenceUtil;
    private AbHttpUtil mAbHttpUtil = null;
    private SwipeListView swipeListView;
    /**
     * Last page requested for each tab, in the order pending, finished, cancelled; starting at 1
     * means the first load asks for page 1, and so does every pull-down.
     */
    private int page1 = 1;
    private int page2 = 1;
    private int page3 = 1;
    /**
     * -1 until the first pull, then 1 after a pull-down and 0 after a pull-up; commonRequest
     * branches on it, so each pull listener must set it before calling.
     */
    private int isUpOrDown = -1;
    private LodingWaitUtil lodingWaitUtil;
    /**
     * Written by the network callbacks and read by myHandler's case 1 for its toast, so it holds
     * the text of the latest server message or failure.
     */
    private String message;
    private int resendCount;// 无响应时已连续重发的次数
    /**
     * Per-tab caches holding every page loaded so far; they outlive tab switches, so returning to
     * a tab that has rows shows them without a request.
     */
    private List<OrderInfoEntity> handlerList;//待处理订单
    private List<OrderInfoEntity> finishList;//已完成订单
    private List<OrderInfoEntity> cancelList;//已取消订单

    /**
     * Runs the UI update after a list request: what 0 follows a successful parse, and what 1
     * follows a non-zero status, a JSON error or a final network failure and also toasts message.
     * Both cases resize the list before refreshing the adapter.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //Get请求得到响应信息
                case 0:
                    setListViewHeightBasedOnChildren(swipeListView);
                    refreshAdapter(listForView);
                    break;
                case 1:
                    setListViewHeightBasedOnChildren(swipeListView);
                    refreshAdapter(listForView);
                    ToastUtil.showShort(MyOrderActivity.this, message);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_order_activity);
        // The loading dialog has to exist before initData, because initData may send the first
        // request, whose onStart shows it.
        lodingWaitUtil = new LodingWaitUtil(this);
        initView();
        initData();
        // mAbHttpUtil is used only in the delete callback, which runs after a user tap, so it is
        // assigned before any use even though this comes after initData.
        mAbHttpUtil = AbHttpUtil.getInstance(this);
        mAbHttpUtil.setDebug(true);
    }


    /**
     * 分页请求订单列表：时间，订单编号，商品种类个数
     */
    private void sendGetMyOrderListRequest(final String state, final int pageNum) {
        // Form fields: the user id read from preferences, the page as a string, and the state code
        // that selects the tab, one of the Macro ORDER_ constants.
        RequestParams rp = new RequestParams();
        rp.put("userid", userId);
        rp.put("page", String.valueOf(pageNum));
        rp.put("state", state);
        HttpUtil.post(DConfig.getUrl("/control/order/orderController/getMyOrderList.do"), rp, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog is shown for every attempt, resends included.
                lodingWaitUtil.showAlertDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // A success resets the resend counter; the counter is shared by all list requests
                // and this is the only place it returns to 0.
                resendCount = 0;
                String str = StringUtils.byteToString(responseBody);
                Log.i(TAG, "Get 请求返回成功JSON值: " + str);
                // An empty body sends no message, so the list is neither redrawn nor toasted;
                // onFinish still closes the dialog and ends the pull indicator.
                if (!StringUtils.isEmpty(str)) {
                    try {
                        JSONObject jsonObject = new JSONObject(str);
                        int status = jsonObject.optInt("status");
                        message = jsonObject.optString("message");
                        // Status 0 means success; any other status shows the server's message
                        // through case 1 and leaves every list as it was.
                        if (status == 0) {
                            List<OrderInfoEntity> listForTemp = new ArrayList<OrderInfoEntity>();
                            JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("records");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each record becomes one order holding exactly one goods entry,
                                // so every order built here has a goods list of size 1.
                                OrderInfoEntity oie = new OrderInfoEntity();
                                OrderGoodsEntity oge = new OrderGoodsEntity();
                                List<OrderGoodsEntity> ogeList = new ArrayList<OrderGoodsEntity>();
                                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                                // The record's code field is stored as orderId and its id field as
                                // orderCode; orderCode is the value the delete request and the
                                // detail screen later receive.
                                oie.setOrderId(jsonObject2.optString("code"));
                                oie.setOrderCode(jsonObject2.optString("id"));
                                oie.setOrderTime(jsonObject2.optString("createtime"));
                                oie.setFlag(jsonObject2.optString("flag"));
                                int paystate = Integer.parseInt(jsonObject2.optString("state"));
                                oie.setPaystate(paystate);
                                String picPath = DConfig.getUrl(jsonObject2.optString("imagePath"));
                                oge.setPicPath(picPath);
                                // A JSON null reads back from optString as the text "null", and
                                // that text is mapped to a count of 0.
                                if (jsonObject2.optString("pronum").equals("null")) {
                                    oge.setGoodsCount(0);
                                } else {
                                    oge.setGoodsCount(Integer.parseInt(jsonObject2.optString("pronum")));
                                }
                                oge.setGoodsName(jsonObject2.optString("shopname"));
                                oge.setProid(jsonObject2.optString("proid"));
                                oge.setPrice(jsonObject2.optString("payprice"));

                                ogeList.add(oge);
                                oie.setOrdergoodsentity(ogeList);
                                listForTemp.add(oie);
                            }
                            // The new page is appended to the cache for its tab, and the visible
                            // list is then rebuilt from that whole cache if its tab is still the
                            // selected one. A state other than "1", "2" or "3" leaves every list
                            // unchanged but still sends message 0.
                            if (state.equals(Macro.ORDER_HANDLE)) {
                                handlerList.addAll(listForTemp);
                                if (getJustOneTrue() == 1) {
                                    listForView.clear();
                                    listForView.addAll(handlerList);
                                }
                            } else if (state.equals(Macro.ORDER_FINISH)) {
                                finishList.addAll(listForTemp);
                                if (getJustOneTrue() == 2) {
                                    listForView.clear();
                                    listForView.addAll(finishList);
                                }
                            } else if (state.equals(Macro.ORDER_CANCLE)) {
                                cancelList.addAll(listForTemp);
                                if (getJustOneTrue() == 3) {
                                    listForView.clear();
                                    listForView.addAll(cancelList);
                                }
                            }
                            // Message 0 is sent even if the user switched tabs meanwhile, so the
                            // list redraws with whatever the selected tab now holds.
                            myHandler.sendEmptyMessage(0);
                        } else {
                            myHandler.sendEmptyMessage(1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // The parse error's text replaces the server message for the toast.
                        message = e.getMessage();
                        myHandler.sendEmptyMessage(1);
                    }
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Only this exact client message triggers a retry, with the same state and page, at
                // most MAX_RESEND times in a row; any other failure is shown, and a failed next page
                // is asked for again on the next pull-up.
                if ("The target server failed to respond".equals(error.getMessage()) && resendCount++ < HttpUtil.MAX_RESEND) {
                    sendGetMyOrderListRequest(state, pageNum);
                } else {
                    // Worked example: page1 is 3, a pull-up raises it to 4 and sends page 4; if
                    // that fails, page1 goes back to 3, so the next pull-up sends 4 again. Page 1
                    // has nothing to roll back to.
                    if (pageNum > 1) {
                        if (state.equals(Macro.ORDER_HANDLE)) {
                            page1 = pageNum - 1;
                        } else if (state.equals(Macro.ORDER_FINISH)) {
                            page2 = pageNum - 1;
                        } else if (state.equals(Macro.ORDER_CANCLE)) {
                            page3 = pageNum - 1;
                        }
                    }
                    message = "获取数据失败";
                    myHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onFinish() {
                // Runs after both success and failure, ending the pull animation and the loading
                // dialog; without it the pull view would stay in its refreshing state.
                super.onFinish();
                mPullRefreshScrollView.onRefreshComplete();
                lodingWaitUtil.cancelAlertDialog();
            }
        });
    }

    /**
     * A pull-up advances only the selected tab's counter before requesting. A pull-down resets
     * that counter and empties the tab's cache, so the page-1 response replaces the cache instead
     * of being appended; until it arrives, listForView still shows the old rows. If getJustOneTrue
     * returns -1 nothing is sent, and unlike tab switches no network check is made here.
     */
    private void commonRequest() {
        if (isUpOrDown == 0) {
            if (getJustOneTrue() == 1) {
                page1++;
                sendGetMyOrderListRequest(Macro.ORDER_HANDLE, page1);
            } else if (getJustOneTrue() == 2) {
                page2++;
                sendGetMyOrderListRequest(Macro.ORDER_FINISH, page2);
            } else if (getJustOneTrue() == 3) {
                page3++;
                sendGetMyOrderListRequest(Macro.ORDER_CANCLE, page3);
            }
        } else if (isUpOrDown == 1) {
            if (getJustOneTrue() == 1) {
                page1 = 1;
                if (ListUtils.isNotEmpty(handlerList)) {
                    handlerList.clear();
                }
                sendGetMyOrderListRequest(Macro.ORDER_HANDLE, page1);
            } else if (getJustOneTrue() == 2) {
                page2 = 1;
                if (ListUtils.isNotEmpty(finishList)) {
                    finishList.clear();
                }
                sendGetMyOrderListRequest(Macro.ORDER_FINISH, page2);
            } else if (getJustOneTrue() == 3) {
                page3 = 1;
                if (ListUtils.isNotEmpty(cancelList)) {
                    cancelList.clear();
                }
                sendGetMyOrderListRequest(Macro.ORDER_CANCLE, page3);
            }
        }
    }

    private void initView() {
        // Tab 1 (pending) is selected first, so the response to the first request is copied into
        // listForView.
        setJustOneTrue(1);
        radioGroup1 = (RadioGroup) this.findViewById(R.id.radioGroup1);
        radioGroup1.setOnCheckedChangeListener(this);
        orderHanle = (RadioButton) findViewById(R.id.orderHanle);
        orderFinish = (RadioButton) findViewById(R.id.orderFinish);
        orderCancel = (RadioButton) findViewById(R.id.orderCancel);
        ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
        goback_ib.setVisibility(View.VISIBLE);
        goback_ib.setOnClickListener(this);
        TextView title_tv = (TextView) findViewById(R.id.common_title_tv);
        title_tv.setText("我的订单");
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // OnRefreshListener2 gives a separate callback for each pull direction; each records the
        // direction before commonRequest reads it.
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isUpOrDown = 1;
                commonRequest();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                isUpOrDown = 0;
                commonRequest();
            }
        });
        mScrollView = mPullRefreshScrollView.getRefreshableView();
        mScrollView.smoothScrollTo(0, 20);
        swipeListView = (SwipeListView) findViewById(R.id.pull_refresh_list);
        swipeListView.setOnItemClickListener(this);
    }

    /**
     * @desciption 设置唯一选中RadioButton
     */
    private void setJustOneTrue(int position) {
        // Positions 1 to 3 map to pending, finished and cancelled, each leaving exactly one flag
        // set; any other value leaves the flags unchanged.
        if (position == 1) {
            isTab1Selected = true;
            isTab2Selected = false;
            isTab3Selected = false;
        } else if (position == 2) {
            isTab1Selected = false;
            isTab2Selected = true;
            isTab3Selected = false;
        } else if (position == 3) {
            isTab1Selected = false;
            isTab2Selected = false;
            isTab3Selected = true;
        }
    }

    private int getJustOneTrue() {
        // Returns 1, 2 or 3 for the one flag that is set, and -1 unless exactly one is set;
        // callers compare against these numbers to pick the tab's cache and page counter.
        int mposition = -1;
        if (isTab1Selected == true && isTab2Selected == false && isTab3Selected == false) {
            mposition = 1;
        } else if (isTab1Selected == false && isTab2Selected == true && isTab3Selected == false) {
            mposition = 2;
        } else if (isTab1Selected == false && isTab2Selected == false && isTab3Selected == true) {
            mposition = 3;
        }
        return mposition;
    }

    private void initData() {
        // The caches must exist before the first request's callback appends to them, and
        // listForView must exist before the adapter is built around it.
        handlerList = new ArrayList<OrderInfoEntity>();
        finishList = new ArrayList<OrderInfoEntity>();
        cancelList = new ArrayList<OrderInfoEntity>();
        listForView = new ArrayList<OrderInfoEntity>();
        sharePreferenceUtil = new SharePreferenceUtil(MyOrderActivity.this, "user_info");
        userId = sharePreferenceUtil.getUserId();
        orderAdapter = new MyOrderAdapter(MyOrderActivity.this, listForView, swipeListView.getRightViewWidth(), swipeListView);
        orderAdapter.setOnRightItemClickListener(new MyOrderAdapter.onRightItemClickListener() {
            @Override
            public void onRightItemClick(View v, final int position) {
                String baseUrl = DConfig.getUrl("/control/order/orderController/delMyOrder.do");
                // The delete URL carries the row's orderCode, which is the record's id field, as
                // its id query parameter.
                String url = new StringBuilder(baseUrl).append("?")
                        .append("id=")
                        .append(listForView.get(position).getOrderCode())
                        .toString();
                mAbHttpUtil.get(url, new AbStringHttpResponseListener() {
                    @Override
                    public void onFinish() {
                        Log.d(TAG, "onFinish");
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        // On failure nothing is removed; the adapter is refreshed so the row is
                        // redrawn from the unchanged data.
                        ToastUtil.showShort(MyOrderActivity.this, "删除订单失败!");
                        refreshAdapter(listForView);
                        Log.d(TAG, "onFailure");
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        Log.d(TAG, "onSuccess");
                        // position was captured when the row's right button was tapped and is
                        // removed from the visible list and the tab's cache only after the server
                        // reports success.
                        OrderInfoEntity deleted = listForView.remove(position);
                        // Removing from all three caches means the code need not know which tab
                        // the row came from; a cache that lacks the object is left unchanged.
                        handlerList.remove(deleted);
                        finishList.remove(deleted);
                        cancelList.remove(deleted);
                        refreshAdapter(listForView);
                        ToastUtil.showShort(MyOrderActivity.this, "删除订单成功!");
                    }

                    @Override
                    public void onStart() {
                        Log.d(TAG, "onStart");
                    }
                });
            }
        });
        setListViewHeightBasedOnChildren(swipeListView);
        swipeListView.setAdapter(orderAdapter);
        // Without a network the first page isn't requested and a dialog is shown instead; each tab
        // switch checks the network again.
        if (NetCheck.isNetworkAvailable(this)) {
            sendGetMyOrderListRequest(Macro.ORDER_HANDLE, page1);
        } else {
            DialogUtil.ShowDialog(this);
        }

    }

    public void setListViewHeightBasedOnChildren(SwipeListView listView) {
        if (orderAdapter != null) {
            // Measures each row by building a fresh view for it and measuring it with unspecified
            // specs (measure(0, 0)), sums the heights, and adds one divider between each pair of
            // rows. Example: three rows of 120 px with a 2 px divider give 360 + 2 × 2 = 364 px.
            // Nothing happens while the adapter is null.
            int totalHeight = 0;
            int len = orderAdapter.getCount();
            for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
                View listItem = orderAdapter.getView(i, null, listView); // 计算子项View 的宽高
                listItem.measure(0, 0); // 统计所有子项的总高度
                totalHeight += listItem.getMeasuredHeight();
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = totalHeight + (listView.getDividerHeight() * (orderAdapter.getCount() - 1));
            // listView.getDividerHeight()获取子项间分隔符占用的高度 //params.height最后得到整个ListView完整显示需要的高度
            listView.setLayoutParams(params);
        }
    }

    private void refreshAdapter(final List<OrderInfoEntity> items) {
        // Posts the adapter refresh to the UI thread, so it can be called both from network
        // callbacks and from the handler.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                orderAdapter.refreshAdapter(items);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back button is handled here; it closes the activity.
        switch (v.getId()) {
            case R.id.title_left_btn:
                this.finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The detail screen receives the row's orderCode under the extra name orderId, along with
        // the row's flag.
        Intent intent = new Intent(MyOrderActivity.this, OrderDetalActivity.class);
        intent.putExtra("orderId", listForView.get(position).getOrderCode());
        intent.putExtra("flag", listForView.get(position).getFlag());
        startActivity(intent);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The button is looked up from the group's currently checked id rather than from the
        // checkedId argument. Each tab case sets its flag and clears listForView. It then either
        // shows the cached rows, resizing the list first, or shows an empty list and requests the
        // tab's current page when the network is available. Example: opening finished for the
        // first time sends page2, which is still 1.
        int radioButtonId = radioGroup1.getCheckedRadioButtonId();
        RadioButton rb = (RadioButton) MyOrderActivity.this.findViewById(radioButtonId);
        switch (rb.getId()) {
            case R.id.orderHanle:
                setJustOneTrue(1);
                if (ListUtils.isNotEmpty(listForView)) {
                    listForView.clear();
                }
                if (ListUtils.isNotEmpty(handlerList)) {
                    listForView.addAll(handlerList);
                    setListViewHeightBasedOnChildren(swipeListView);
                    refreshAdapter(listForView);
                } else {
                    refreshAdapter(listForView);
                    if (NetCheck.isNetworkAvailable(this)) {
                        sendGetMyOrderListRequest(Macro.ORDER_HANDLE, page1);
                    } else {
                        DialogUtil.ShowDialog(this);
                    }
                }
                break;
            case R.id.orderFinish:
                setJustOneTrue(2);
                if (ListUtils.isNotEmpty(listForView)) {
                    listForView.clear();
                }
                if (ListUtils.isNotEmpty(finishList)) {
                    listForView.addAll(finishList);
                    setListViewHeightBasedOnChildren(swipeListView);
                    refreshAdapter(listForView);
                } else {
                    refreshAdapter(listForView);
                    if (NetCheck.isNetworkAvailable(this)) {
                        sendGetMyOrderListRequest(Macro.ORDER_FINISH, page2);
                    } else {
                        DialogUtil.ShowDialog(this);
                    }
                }
                break;
            case R.id.orderCancel:
                setJustOneTrue(3);
                if (ListUtils.isNotEmpty(listForView)) {
                    listForView.clear();
                }
                if (ListUtils.isNotEmpty(cancelList)) {
                    listForView.addAll(cancelList);
                    setListViewHeightBasedOnChildren(swipeListView);
                    refreshAdapter(listForView);
                } else {
                    refreshAdapter(listForView);
                    if (NetCheck.isNetworkAvailable(this)) {
                        sendGetMyOrderListRequest(Macro.ORDER_CANCLE, page3);
                    } else {
                        DialogUtil.ShowDialog(this);
                    }
                }
                break;
            default:
                break;
        }
    }

}
