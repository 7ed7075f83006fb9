/*
 * Shows the detail page of one product whose id arrives in the launching intent under "id". On
 * create it binds the views, then posts that id to the product detail endpoint. The response
 * callback parses name, description and image paths into fields and signals mHandler, which writes
 * them to the title, the description text and a PicsAdapter list. A failed status or JSON error
 * shows a failure toast instead, while a network failure shows the error text. The loading dialog
 * opens on request start and closes on finish.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private static final String TAG = "GoodDetailActivity";

	private AbHttpUtil mAbHttpUtil = null;

	private ListView pic_lv;

	private LodingWaitUtil lodingWaitUtil;

	private String message;

	String productId;

	TextView title1, desc_tv;

	private String descr;

	private String title;
	/**
	 * Filled by the response callback and read by the handler; it is never cleared, so every
	 * successful response adds its paths to what is already here.
	 */
	private List<String> picList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_detail_activity);

		lodingWaitUtil = new LodingWaitUtil(this);
		// One shared AbHttpUtil is obtained for this activity; debug output is switched on for its
		// requests.
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);

		Intent intent = getIntent();
		// May be null if the caller put no "id" extra; it is sent unchanged as the request's "id"
		// parameter.
		productId = intent.getStringExtra("id");

		initView();

		// Runs after initView because the response path writes into title1, desc_tv and pic_lv.
		sendRequestInfoDetail();
	}

	private void initView() {
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(this);
		title1 = (TextView) findViewById(R.id.common_title_tv);
		title1.setText("详情");

		desc_tv = (TextView) findViewById(R.id.desc_tv);

		pic_lv = (ListView) findViewById(R.id.pic_lv);

	}

	/**
	 * Created during field setup on the main thread, so its messages run there: what 0 means the
	 * fields are filled and ready for display, 1 means the request gave no usable data.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				title1.setText(title);
				desc_tv.setText(descr);
				List<String> list = new ArrayList<String>();
				if(picList!=null&&picList.size()>0){
					for (int i = 0; i < picList.size(); i++) {
						// Each stored image path is passed through DConfig.getUrl before it
						// reaches the adapter.
						list.add(DConfig.getUrl(picList.get(i)));
					}
				}
				PicsAdapter adapter = new PicsAdapter(GoodDetailActivity.this,
						list);
				pic_lv.setAdapter(adapter);

				ToastUtil.showLong(GoodDetailActivity.this, "获取数据成功");
				break;

			case 1:
				ToastUtil.showLong(GoodDetailActivity.this, "获取数据失败");
				break;

			default:
				break;
			}
		}
	};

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

	private void sendRequestInfoDetail() {
		String apiName = "/control/website/productController/productDetail.do";
		String url = DConfig.getUrl(apiName);
		AbRequestParams params = new AbRequestParams();

		params.put("id", productId);

		// AbHttpUtil calls onStart before the request and onFinish after it, which pairs the
		// dialog show and cancel.
		mAbHttpUtil.post(url, params, new AbStringHttpResponseListener() {

			@Override
			public void onSuccess(int statusCode, String content) {
				Log.d(TAG, "onSuccess");

				// An empty body sends no message, so neither toast appears and the view keeps its
				// initial text.
				if (!StringUtils.isEmpty(content)) {
					try {
						JSONObject jsonObj = new JSONObject(content);
						String status = jsonObj.optString("respcode");
						// respcode is compared as the string "200", not as a number.
						if (status.equals("200")) {
							JSONObject jsonObj1 = jsonObj
									.optJSONObject("respbody");
							descr = jsonObj1.optString("productintr");
							title = jsonObj1.optString("name");
							JSONArray array = jsonObj1.optJSONArray("pics");
							if(array!=null&&array.length()>0){
								for (int i = 0; i < array.length(); i++) {
									JSONObject jsonObj2 = array
											.optJSONObject(i);
									picList.add(jsonObj2.optString("imagepath"));
								}
							}
							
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
			public void onStart() {
				Log.d(TAG, "onStart");
				lodingWaitUtil.showAlertDialog();
			}

			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				// Network failures bypass mHandler and show only the error's own message.
				ToastUtil.showShort(GoodDetailActivity.this, error.getMessage());
			}

			@Override
			public void onFinish() {
				Log.d(TAG, "onFinish");
				lodingWaitUtil.cancelAlertDialog();
			}

		});

	}

}
