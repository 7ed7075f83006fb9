/*
 * Loads one information record by the "id" extra and shows its title, description, price or
 * e-mail, address, phone, date range and pictures. sendRequestInfoDetail posts the id; the
 * response listener parses the body into info and picList, then signals mHandler with what 0 on
 * success or 1 on a bad or unparsable reply. mHandler is bound to the main thread, so all view
 * updates happen there, and it relies on info and picList having been filled before message 0 is
 * sent. A loading dialog spans the request from onStart to onFinish.
 */
package com.britevel.dadangjia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.britevel.dadangjia.BaseActivity;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 校内详情：资讯的标题、描述、价格或招聘邮箱、地址、电话、时间和图片
 */
public class XiaoNeiXiangQingActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "XiaoNeiXiangQingActivity";

	private AbHttpUtil mAbHttpUtil = null;

	private LodingWaitUtil lodingWaitUtil;

	/**
	 * Record key read from the intent in onCreate and sent as the only request parameter.
	 */
	private String id;

	private TextView title1, desc_tv, price_tv, address_tv, tel_tv, time_tv;

	private ListView pic_lv;

	/**
	 * Written by the response listener and read only after message 0, so it is non-null whenever
	 * the success branch runs.
	 */
	private JSONObject info;
	/**
	 * Relative image paths collected from the response; they are turned into full URLs only when
	 * the views are filled.
	 */
	private List<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xiaoneixiangqing_activity);

		lodingWaitUtil = new LodingWaitUtil(this);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);

		Intent intent = getIntent();
		id = intent.getStringExtra("id");

		initView();

		sendRequestInfoDetail();
	}

	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		title1 = (TextView) findViewById(R.id.common_title_tv);
		title1.setText("详情");

		desc_tv = (TextView) findViewById(R.id.desc_tv);
		price_tv = (TextView) findViewById(R.id.price_tv);
		address_tv = (TextView) findViewById(R.id.address_tv);
		tel_tv = (TextView) findViewById(R.id.tel_tv);
		time_tv = (TextView) findViewById(R.id.time_tv);
		pic_lv = (ListView) findViewById(R.id.pic_lv);
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch the views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				title1.setText(info.optString("title"));
				desc_tv.setText(info.optString("descr"));
				// 招聘显示邮箱，其他显示原价和现价
				if ("6".equals(info.optString("type"))) {
					price_tv.setText("邮箱：" + info.optString("email"));
				} else {
					price_tv.setText("原价：" + info.optString("oldprice") + "元  现价："
							+ info.optString("saleprice") + "元");
				}
				address_tv.setText("地址：" + info.optString("address"));
				tel_tv.setText("电话：" + info.optString("tel"));
				// starttime and endtime are read as epoch milliseconds; a missing field gives 0
				// from optLong, which formats as the epoch date.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				time_tv.setText("时间：" + sdf.format(new Date(info.optLong("starttime"))) + " 至 "
						+ sdf.format(new Date(info.optLong("endtime"))));
				List<String> list = new ArrayList<String>();
				// Each stored path is prefixed with the server base, e.g. "/a.jpg" becomes
				// DConfig.getUrl("/a.jpg").
				for (int i = 0; i < picList.size(); i++) {
					list.add(DConfig.getUrl(picList.get(i)));
				}
				pic_lv.setAdapter(new PicsAdapter(XiaoNeiXiangQingActivity.this, list));
				break;

			case 1:
				ToastUtil.showLong(XiaoNeiXiangQingActivity.this, "获取数据失败");
				break;

			default:
				break;
			}
		}
	};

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

	private void sendRequestInfoDetail() {
		String url = DConfig.getUrl("/control/website/informationController/information.do");
		AbRequestParams params = new AbRequestParams();
		params.put("id", id);

		// The listener order is onStart, then onSuccess or onFailure, then onFinish, so the
		// loading dialog is shown and dismissed around every outcome.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");
				// An empty body sends no message, so the screen stays unfilled and no error toast
				// appears.
				if (!StringUtils.isEmpty(content)) {
					try {
						JSONObject jsonObj = new JSONObject(content);
						// Success is signalled by respcode "200" as a string inside the JSON, not
						// by the HTTP status.
						if ("200".equals(jsonObj.optString("respcode"))) {
							info = jsonObj.getJSONObject("respbody");
							JSONArray array = info.optJSONArray("pics");
							// A missing pics array leaves picList empty, so the picture list
							// simply shows no rows.
							for (int i = 0; array != null && i < array.length(); i++) {
								picList.add(array.getJSONObject(i).optString("imagepath"));
							}
							mHandler.sendEmptyMessage(0);
						} else {
							mHandler.sendEmptyMessage(1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(1);
					}
				}
			}

			@Override
			public void onStart() {
				lodingWaitUtil.showAlertDialog();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Transport failures toast directly here instead of going through mHandler's what
				// 1 branch.
				ToastUtil.showShort(XiaoNeiXiangQingActivity.this, "获取数据失败");
			}

			@Override
			public void onFinish() {
				lodingWaitUtil.cancelAlertDialog();
			}
		});
	}
}
