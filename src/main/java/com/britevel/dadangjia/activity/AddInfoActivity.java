/*
 * Builds an Android screen where a user posts a listing. The user picks a category from a popup,
 * fills in text fields, adds up to four pictures by camera or gallery, and picks start and end
 * dates on wheel pickers. A click on a picture slot opens a menu activity, and the slot index is
 * kept in templeposition until onActivityResult returns. The result goes through doCapture or
 * doPicture into addData, which stores the saved file path in mPicList and the base64 text in
 * strList. The add button validates the fields, then sendRequestAddInfomation posts JSON and hands
 * the outcome to mHandler. The category index in position decides which views show, which checks
 * run and which JSON keys are sent.
 */
package com.britevel.dadangjia.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.ab.http.AbHttpUtil;
import com.ab.http.AbRequestParams;
import com.ab.http.AbStringHttpResponseListener;
import com.ab.view.wheel.AbWheelUtil;
import com.ab.view.wheel.AbWheelView;
import com.britevel.dadangjia.R;
import com.britevel.dadangjia.app.DConfig;
import com.britevel.dadangjia.utils.DeviceInfoUtils;
import com.britevel.dadangjia.utils.EditCheckUtil;
import com.britevel.dadangjia.utils.LodingWaitUtil;
import com.britevel.dadangjia.utils.PictureUtil;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.britevel.dadangjia.utils.StringUtils;
import com.britevel.dadangjia.utils.ToastUtil;
import com.britevel.dadangjia.utils.imgload.ImageUtil;
import com.britevel.dadangjia.viewcomponent.AddInfoAdapter;
import com.britevel.dadangjia.widget.AddInfoGridView;
import com.britevel.dadangjia.widget.SpinerAdapter;
import com.britevel.dadangjia.widget.SpinerPopWindow;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as three listeners: view clicks for the add button and the category controls, grid item
 * clicks for picture slots, and the spinner popup's item selection.
 */
public class AddInfoActivity extends AbActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, SpinerAdapter.IOnItemSelectListener {

	private static final String TAG = "AddInfoActivity";
	// 更新界面
	private GridView mGridView;

	/**
	 * initView points several of these at the same layout ids as the fields on the next line;
	 * validation and the request read the second set.
	 */
	private EditText mInfoAdd_et, mInfoTel_et, mInfoTitle_et, mInfoType_et,
			mInfoOriginalPrice_et, mCurrentPrice_et, mStartTime_et, mEndTime_et;
	private EditText info_title_et, info_address_et, info_tel_et, emai_et,
			original_price_et, current_price_et, miaoshu_et;
	private TextView xianjia_tv, yuanjia_tv, leixing_tv, start_time_tv,
			end_time_tv;
	// End 更新界面

	private SpinerAdapter mSpinerAdapter;

	/* 返回值状态 */
	private String message;

	/**
	 * Shows a waiting dialog from the request's onStart and hides it in onFinish.
	 */
	private LodingWaitUtil lodingWaitUtil;
	private SpinerPopWindow mSpinerPopWindow;
	private SharePreferenceUtil sharePreferenceUtil;
	/**
	 * Holds one map per grid slot under the key "path". A null path marks an empty slot, and slots
	 * fill from left to right.
	 */
	private List<Map<String, Object>> mPicList;
	private AddInfoAdapter mAdapter;
	/**
	 * Reused for the camera intent and the gallery intent launched from the picture menu result.
	 */
	private Intent mIntent; // 用于相机和相册
	/**
	 * Extra key read from the menu activities' result intents; its value is compared with
	 * REQUEST_CODE_CAPTURE or REQUEST_CODE_DELETE.
	 */
	public static final String MENU_STATE = "MENUSTATE";

	/**
	 * Extra key for the list of picture paths passed to AddInfoGalleryActivity.
	 */
	public static final String DATA = "data";

	// 当前选中的图片位置
	private int templeposition = -1;

	private Button mAdd_btn;

	/**
	 * List order matters: setValue, the validation in onClick and the "type" field all work from
	 * indexes into this list.
	 */
	private List<String> styleList = new ArrayList<String>();
	private static final int REQUEST_CODE_MENU = 1; // 检索menu
	private static final int REQUEST_CODE_MENU2 = 4; // 放大删除验证
	public static final int REQUEST_CODE_CAPTURE = 2; // 拍照
	public static final int REQUEST_CODE_ALBUM = 3; // 相册
	public static final int REQUEST_CODE_DELETE = 5; // 删除

	public static final int REQUEST_CODE_LOOK = 6; // 查看大图

	/**
	 * Base64 picture strings in the order they were added, sent as filename1 to filename4.
	 */
	private List<String> strList = new ArrayList<String>();

	/**
	 * Index of the chosen category and 0 by default. onClick also requires that the label text has
	 * changed from "请选择".
	 */
	private int position = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run before setAdapter because it creates mAdapter, and initView must run
		// before it because it finds mGridView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_info_activity);
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		// Coordinates are read once here and sent with the request as text.
		lat = sharePreferenceUtil.getLat();
		lng = sharePreferenceUtil.getLon();
		initData();
		initView();
		initRequestThing();
		setAdapter(mAdapter, mGridView);
		// The camera is told to write to this fixed location, and doCapture reads the picture back
		// from the same URI.
		imageUri = Uri.parse(IMAGE_FILE_LOCATION);
	}

	/**
	 * 初始化网络请求
	 */
	private void initRequestThing() {
		// Replaces the instance made in onCreate with one on the same "user_info" store.
		sharePreferenceUtil = new SharePreferenceUtil(this, "user_info");
		lodingWaitUtil = new LodingWaitUtil(this);
		mAbHttpUtil = AbHttpUtil.getInstance(this);
		mAbHttpUtil.setDebug(true);
	}

	/**
	 * 初始化View
	 */
	private void initView() {

		// Each date-picker layout is inflated once here and shown again on every tap of its date
		// label.
		mStartTimeView = mInflater.inflate(R.layout.choose_three, null);
		mEndTimeView = mInflater.inflate(R.layout.choose_three1, null);

		((TextView) findViewById(R.id.common_title_tv)).setText("添加商品");
		ImageButton goback_ib = (ImageButton) findViewById(R.id.title_left_btn);
		goback_ib.setVisibility(View.VISIBLE);
		goback_ib.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mInfoTitle_et = (EditText) findViewById(R.id.info_title_et);
		mInfoAdd_et = (EditText) findViewById(R.id.info_address_et);
		mInfoTel_et = (EditText) findViewById(R.id.info_tel_et);
		miaoshu_et = (EditText) findViewById(R.id.miaoshu_et);
		mInfoOriginalPrice_et = (EditText) findViewById(R.id.original_price_et);
		mCurrentPrice_et = (EditText) findViewById(R.id.current_price_et);

		start_time_tv = (TextView) findViewById(R.id.start_time_tv);
		start_time_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both labels pass the same dialog id and differ only in the view shown.
				showDialog(1, mStartTimeView);

			}
		});

		end_time_tv = (TextView) findViewById(R.id.end_time_tv);
		end_time_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				showDialog(1, mEndTimeView);
			}
		});

		// Binds each wheel layout to its label, so the picked date is written there as text that
		// onClick and the request later read.
		initWheelTime(mStartTimeView, start_time_tv);
		initWheelTime(mEndTimeView, end_time_tv);
		mGridView = (GridView) findViewById(R.id.add_info_pic_gridview);
		mGridView.setOnItemClickListener(this);
		mAdd_btn = (Button) findViewById(R.id.add_btn);
		mAdd_btn.setOnClickListener(this);
		// 资讯类型下拉选择
		leixing_tv = (TextView) findViewById(R.id.leixing_tv);
		leixing_tv.setOnClickListener(this);
		xiala_iv = (ImageView) findViewById(R.id.xiala_iv);
		xiala_iv.setOnClickListener(this);
		mSpinerAdapter = new SpinerAdapter(this);
		styleList.add("美食");
		styleList.add("服裝");
		styleList.add("休闲娱乐");
		styleList.add("二手交易");
		styleList.add("住房");
		styleList.add("招聘");
		// Fills the popup with the category names, with index 0 marked.
		mSpinerAdapter.refreshData(styleList, 0);
		mSpinerPopWindow = new SpinerPopWindow(this);
		mSpinerPopWindow.setAdatper(mSpinerAdapter);
		mSpinerPopWindow.setItemListener(this);

		// These ids are the same as the ones looked up at the top of this method, so both sets of
		// fields refer to the same widgets.
		info_title_et = (EditText) findViewById(R.id.info_title_et);
		info_address_et = (EditText) findViewById(R.id.info_address_et);
		info_tel_et = (EditText) findViewById(R.id.info_tel_et);

		emai_et = (EditText) findViewById(R.id.emai_et);
		original_price_et = (EditText) findViewById(R.id.original_price_et);
		current_price_et = (EditText) findViewById(R.id.current_price_et);

		yuanjia_tv = (TextView) findViewById(R.id.yuanjia_tv);
		xianjia_tv = (TextView) findViewById(R.id.xianjia_tv);

	}

	/**
	 * 根据选项的变化改变条目
	 */
	private void setValue(int pos) {
		// An index outside this check leaves the label and position unchanged, but the visibility
		// below is still worked out from the stored position.
		if (pos >= 0 && pos <= styleList.size()) {

			leixing_tv.setText(styleList.get(pos).toString());
			position = pos;
		}

		// Index 5 is 招聘 and index 4 is 住房 in styleList. 招聘 hides the picture grid and the prices
		// and shows the email field. 住房 shows the email field, the picture grid and the prices.
		if (position == 5 || position == 4) {
			// 标题
			TextView zhaopin_tv = (TextView) findViewById(R.id.zhaopin_tv);
			zhaopin_tv.setVisibility(View.VISIBLE);
			// 内容
			emai_et.setVisibility(View.VISIBLE);
			TextView add_pic_tv = (TextView) findViewById(R.id.add_pic_tv);
			add_pic_tv.setVisibility(View.GONE);
			if (position == 5) {
				AddInfoGridView add_info_pic_gridview = (AddInfoGridView) findViewById(R.id.add_info_pic_gridview);
				add_info_pic_gridview.setVisibility(View.GONE);
				yuanjia_tv.setVisibility(View.GONE);
				xianjia_tv.setVisibility(View.GONE);
				original_price_et.setVisibility(View.GONE);
				current_price_et.setVisibility(View.GONE);
			}
			if (position == 4) {
				AddInfoGridView add_info_pic_gridview = (AddInfoGridView) findViewById(R.id.add_info_pic_gridview);
				add_info_pic_gridview.setVisibility(View.VISIBLE);
				yuanjia_tv.setVisibility(View.VISIBLE);
				xianjia_tv.setVisibility(View.VISIBLE);
				original_price_et.setVisibility(View.VISIBLE);
				current_price_et.setVisibility(View.VISIBLE);
			}
		} else {
			// All other categories hide the email field and restore the picture grid and both
			// price fields.
			TextView zhaopin_tv = (TextView) findViewById(R.id.zhaopin_tv);
			zhaopin_tv.setVisibility(View.GONE);
			// 内容
			emai_et.setVisibility(View.GONE);
			TextView add_pic_tv = (TextView) findViewById(R.id.add_pic_tv);
			add_pic_tv.setVisibility(View.VISIBLE);
			AddInfoGridView add_info_pic_gridview = (AddInfoGridView) findViewById(R.id.add_info_pic_gridview);
			add_info_pic_gridview.setVisibility(View.VISIBLE);
			yuanjia_tv.setVisibility(View.VISIBLE);
			xianjia_tv.setVisibility(View.VISIBLE);
			original_price_et.setVisibility(View.VISIBLE);
			current_price_et.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * 下拉列表监听
	 */
	private void showSpinWindow() {
		// Sizes the popup to the label's width and anchors it just below the label.
		mSpinerPopWindow.setWidth(leixing_tv.getWidth());
		mSpinerPopWindow.showAsDropDown(leixing_tv);
	}

	private static final String IMAGE_FILE_LOCATION = "file:///mnt/sdcard/temp.jpg";// 用来保存拍照的照片的地址
	private Uri imageUri;// 用来保存拍照的照片的地址
	private ImageView xiala_iv;

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Creates four empty slots, so the grid shows four places before any picture is chosen.
		mPicList = new ArrayList<Map<String, Object>>();
		// 最多放置4张图片，初始为空
		for (int i = 0; i < 4; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("path", null);
			mPicList.add(map);
		}
		mAdapter = new AddInfoAdapter(this, mPicList);
	}

	/**
	 * 设置adapter
	 * 
	 * @param adapter
	 * @param gridView
	 */
	private void setAdapter(BaseAdapter adapter, GridView gridView) {
		gridView.setAdapter(adapter);
	}

	/**
	 * 处理子Activity返回的结果 {@inheritDoc}.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed child results are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 处理照相和相册
			case REQUEST_CODE_MENU:
				// Result from PictureMenuActivity1. The capture choice starts the camera and any
				// other value starts the gallery, but neither starts when
				// DeviceInfoUtils.getSDStatus returns false.
				if (data != null) {
					int states = data.getExtras().getInt(MENU_STATE);
					if (DeviceInfoUtils.getSDStatus(this)) {
						if (states == REQUEST_CODE_CAPTURE) {
							mIntent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// With EXTRA_OUTPUT set, the camera writes the full image to imageUri,
							// so doCapture reads that file rather than the returned intent.
							mIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
							startActivityForResult(mIntent,
									REQUEST_CODE_CAPTURE);
						} else {
							mIntent = new Intent(Intent.ACTION_GET_CONTENT);
							mIntent.setType("image/*");
							startActivityForResult(mIntent, REQUEST_CODE_ALBUM);
						}
					}
				}
				break;
			// 拍照
			case REQUEST_CODE_CAPTURE:
				doCapture(data);
				break;
			// 相册
			case REQUEST_CODE_ALBUM:
				doPicture(data);
				break;

			// Result from PictureMenuActivity2 for a filled slot: delete it, or view every
			// picture.
			case REQUEST_CODE_MENU2:
				if (data != null) {
					int state = data.getExtras().getInt(MENU_STATE);
					if (state == REQUEST_CODE_DELETE) {
						// When there are exactly four slots, an empty one is appended before
						// removing, so the count stays at four. Example: pictures in slots 0 to 2
						// and slot 1 deleted gives five slots, then removing index 1 leaves four
						// slots with pictures in 0 and 1 and empty slots in 2 and 3.
						if (mPicList.size() == 4) {
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("path", null);
							mPicList.add(map);
						}
						// The picture leaves mPicList and the string list used for the upload.
						mPicList.remove(templeposition);
						strList.remove(templeposition);
						mAdapter.setList(mPicList);
					} else {
						// Any other choice opens the gallery with the non-null paths in slot
						// order.
						Intent intent = new Intent(this,
								AddInfoGalleryActivity.class);
						ArrayList<String> array = new ArrayList<String>();
						for (int i = 0; i < mPicList.size(); i++) {
							if (mPicList.get(i).get("path") != null) {
								array.add(mPicList.get(i).get("path").toString());
							}
						}
						intent.putStringArrayListExtra(DATA, array);
						startActivity(intent);

					}

				}

				break;
			}
		}
	}

	/**
	 * 相机拍照 获取图片地址
	 * 
	 * @param data
	 */
	private void doCapture(Intent data) {
		// Loads a reduced bitmap from the camera file, encodes it to base64, saves a copy under a
		// new name, and records both in addData. The encode and save must happen before recycle,
		// because a recycled bitmap can no longer be read.
		if (imageUri == null) {
			ToastUtil.showShort(this, "拍照路径出错");
		} else {
			if (imageUri.getPath() != null) {
				Bitmap bitmap = PictureUtil.getSmallBitmap(imageUri.getPath());

				String picStream = PictureUtil.bitmapToString(bitmap);
				String path = ImageUtil.getPackageName(this);
				String name = ImageUtil.createFileName();
				PictureUtil.save(bitmap, path + File.separator + name);
				bitmap.recycle();
				addData(path + File.separator + name, picStream);
			}
		}
	}

	/**
	 * 相册选图 获取图片地址
	 * 
	 * @param data
	 */
	private void doPicture(Intent data) {
		if (data == null || data.getData() == null) {
			ToastUtil.showShort(this, "选择图片文件出错");
			return;
		}

		Uri uri = data.getData();
		String[] proj = { MediaStore.Images.Media.DATA };
		// Asks the content provider for the file path column of the picked URI and uses only the
		// first row.
		Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			int columnIndex = cursor.getColumnIndex(proj[0]);
			String filePath = cursor.getString(columnIndex);
			cursor.close();

			Bitmap bitmap = PictureUtil.getSmallBitmap(filePath);
			String stream = PictureUtil.bitmapToString(bitmap);

			String path = ImageUtil.getPackageName(this);
			String name = ImageUtil.createFileName();
			Log.d(TAG, path + ":" + name);
			PictureUtil.save(bitmap, path + File.separator + name);
			bitmap.recycle();
			addData(path + File.separator + name, stream);
		}
	}

	/**
	 * 保存图片路径及其base64流
	 * 
	 * @param path
	 * 
	 * @param stream
	 */
	private void addData(String path, String stream) {
		// Does nothing unless a slot was clicked first. The path is written into that slot, while
		// the stream is appended to the end of strList, capped at four entries.
		if (templeposition != -1) {
			mPicList.get(templeposition).put("path", path);
			if (strList.size() < 4) {
				strList.add(stream);

			}
			mAdapter.setList(mPicList);
		}
	}

	/**
	 * 点击资讯类别及添加按钮
	 */
	@Override
	public void onClick(View v) {
		// Handles taps on the category arrow, the category label and the add button.
		switch (v.getId()) {
		// 类型下拉
		case R.id.xiala_iv:
			showSpinWindow();
			break;

		case R.id.leixing_tv:
			showSpinWindow();
			break;

		// 添加
		case R.id.add_btn:
			// Checks run in order, and the first failing check shows a toast and returns without
			// sending anything.
			if (leixing_tv.getText().equals("请选择")) {
				ToastUtil.showLong(this, "请选择类型!");

				return;
			}
			if (info_title_et.getEditableText().toString().equals("")) {
				ToastUtil.showLong(this, "请输入资讯标题!");
				return;
			}
			/** 招聘没有图片 */
			if (position != 5) {
				try {
					// An empty first slot holds null, so equals throws and the catch shows the
					// picture prompt. Because slots fill from the left, a filled slot 0 means at
					// least one picture.
					mPicList.get(0).get("path").equals("");
				} catch (Exception e) {
					ToastUtil.showLong(this, "请添加图片!");
					return;
				}
			}
			/** 招聘和住房不校验价格 */
			if (position != 5 && position != 4) {
				if (original_price_et.getEditableText().toString().equals("")) {
					ToastUtil.showLong(this, "请输入原价!");
					return;
				}
				if (current_price_et.getEditableText().toString().equals("")) {
					ToastUtil.showLong(this, "请输入现价!");
					return;
				}
			}
			if (info_tel_et.getEditableText().toString().equals("")) {
				ToastUtil.showLong(this, "请输入联系方式!");
				return;
			}
			// Besides being non-empty, the contact must pass EditCheckUtil.isPhoneNumber.
			if (!EditCheckUtil.isPhoneNumber(info_tel_et.getEditableText()
					.toString())) {
				ToastUtil.showLong(this, "请输入正确格式的手机号!");
				return;
			}
			if (info_address_et.getEditableText().toString().equals("")) {
				ToastUtil.showLong(this, "请输入资讯地址!");
				return;
			}
			// An email is required and format-checked only for 招聘.
			if (position == 5) {
				if (emai_et.getEditableText().toString().equals("")) {
					ToastUtil.showLong(this, "请输入招聘邮箱!");
					return;
				}
				if (!EditCheckUtil.isEmail(emai_et.getEditableText().toString())) {
					ToastUtil.showLong(this, "招聘邮箱格式不正确!");
					return;
				}
			}

			// Spaces are removed before the check, so a description made only of spaces is
			// rejected.
			if (miaoshu_et.getEditableText().toString().replace(" ", "")
					.equals("")) {
				ToastUtil.showLong(this, "请输入描述内容!");

				return;
			}
			// Today is formatted and parsed again, which drops the time of day, so all three dates
			// are midnights and compare by whole days.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				String dx = sdf.format(new Date());
				
				Date d0 = sdf.parse(dx);
				Date d1 = sdf.parse(start_time_tv.getText().toString());
				Date d2 = sdf.parse(end_time_tv.getText().toString());
				// Example: a start date one day before today gives -86400000 / 86400000 = -1,
				// which is rejected; a start date of today gives 0 and passes.
				if ((d1.getTime() - d0.getTime()) / (24 * 60 * 60 * 1000) < 0) {
					ToastUtil.showLong(this, "开始时间不能小于当前时间!");
					return;
				}
				// A start date one or more days after the end date is rejected, and equal dates
				// are allowed.
				if ((d1.getTime() - d2.getTime()) / (24 * 60 * 60 * 1000) > 0) {
					ToastUtil.showLong(this, "开始时间不能大于结束时间!");
					return;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			sendRequestAddInfomation();
			break;

		default:
			break;
		}
	}

	/**
	 * 点击资讯图片
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A slot responds only when it is the first one or the slot before it has a path, so
		// pictures are added from left to right. Empty slots open the capture or gallery menu, and
		// filled ones open the view or delete menu. The parameter named position here is the grid
		// index, not the category field.
		if (position == 0 || mPicList.get(position - 1).get("path") != null) {
			if (mPicList.get(position).get("path") == null) {
				Intent intent = new Intent(this, PictureMenuActivity1.class);
				startActivityForResult(intent, REQUEST_CODE_MENU);
			} else {
				Intent intent = new Intent(this, PictureMenuActivity2.class);
				startActivityForResult(intent, REQUEST_CODE_MENU2);
			}
			// Remembers which slot the pending result belongs to, for addData and the delete
			// branch.
			templeposition = position;
		}
	}

	/** 选择时间 */
	public void initWheelTime(View mTimeView, final TextView mText) {
		// 时间选择
		final AbWheelView mWheelViewMD = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView1);
		final AbWheelView mWheelViewMM = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView2);
		final AbWheelView mWheelViewHH = (AbWheelView) mTimeView
				.findViewById(R.id.wheelView3);
		final Button okBtn = (Button) mTimeView.findViewById(R.id.okBtn);
		Button cancelBtn = (Button) mTimeView.findViewById(R.id.cancelBtn);

		mWheelViewMD.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewMM.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));
		mWheelViewHH.setCenterSelectDrawable(getResources().getDrawable(
				R.drawable.wheel_select));

		// Connects the three wheels and both buttons so that confirming writes the chosen date
		// into mText.
		AbWheelUtil.initWheelDatePicker(this, mText, mWheelViewMD,
				mWheelViewMM, mWheelViewHH, okBtn, cancelBtn, 2014, 1, 1, 1000,
				5000, true);

	}

	@Override
	public void onItemClick(int pos) {
		setValue(pos);
	}

	private String lat, lng;// 经纬度
	private AbHttpUtil mAbHttpUtil = null;

	/**
	 * 提交添加资讯请求
	 * 
	 */
	private void sendRequestAddInfomation() {
		// DConfig turns this path into the full request address.
		String url = DConfig
				.getUrl("/control/website/informationController/addInfomation.do");
		AbRequestParams params = new AbRequestParams();
		JSONObject jsonObject = new JSONObject();
		try {
			// The category index is sent one higher, so 美食 at index 0 becomes "1" and 招聘 at index
			// 5 becomes "6".
			jsonObject.put("type", position + 1 + "");
			jsonObject.put("title", info_title_et.getEditableText().toString());
			jsonObject.put("address", info_address_et.getEditableText()
					.toString());
			jsonObject.put("startTime", start_time_tv.getText().toString());
			jsonObject.put("endTime", end_time_tv.getText().toString());
			jsonObject.put("tel", info_tel_et.getEditableText().toString());
			jsonObject.put("tel", info_tel_et.getEditableText().toString());
			jsonObject.put("creator",
					sharePreferenceUtil.getUserId());
			jsonObject.put("lng", lng);
			jsonObject.put("lat", lat);
			jsonObject.put("descr", miaoshu_et.getEditableText().toString());
			
			// Email is sent for 住房 and 招聘, while the prices below are sent for every category but
			// 招聘.
			if (position == 5 || position == 4) {
				jsonObject.put("email", emai_et.getEditableText().toString());
			}
			if (position != 5) {
				jsonObject.put("oldprice", original_price_et.getEditableText()
						.toString());
				jsonObject.put("saleprice", current_price_et.getEditableText()
						.toString());
			}
			
			if (position != 5) {
				// Each lookup has its own catch, so only existing entries are sent: with two
				// pictures, filename1 and filename2 are set and the IndexOutOfBoundsException for
				// the others is swallowed.
				try {
					jsonObject.put("filename1", strList.get(0));
					
				} catch (Exception e) {
				}
				
				try {
					jsonObject.put("filename2", strList.get(1));
				} catch (Exception e) {
				}
				
				try {
					jsonObject.put("filename3", strList.get(2));
				} catch (Exception e) {
				}
				
				try {
					jsonObject.put("filename4", strList.get(3));
				} catch (Exception e) {
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON text is sent as the single form field reqData.
		params.put("reqData", jsonObject.toString());

		// Posts without blocking. onStart and onFinish open and close the waiting dialog around
		// the call, and the outcome goes to mHandler.
		mAbHttpUtil.post(url, params,
				new AbStringHttpResponseListener() {

					// 获取数据成功会调用这里
					@Override
					public void onSuccess(int statusCode, String content) {
						Log.d(TAG, "onSuccess");
						// A respcode of "200" sends message 0, and any other code or a JSON error
						// sends 1. An empty body sends no message, so no result toast appears.
						if (!StringUtils.isEmpty(content)) {
							try {
								JSONObject jsonObject = new JSONObject(content);
								String sucResult = jsonObject
										.optString("respcode");
								if (sucResult.equals("200")) {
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

					// 开始执行前
					@Override
					public void onStart() {
						Log.d(TAG, "onStart");
						lodingWaitUtil.showAlertDialog();
					}

					// 失败，调用
					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// A transport failure shows the error's message and does not go through
						// mHandler.
						ToastUtil.showShort(AddInfoActivity.this,
								error.getMessage());
					}

					// 完成后调用，失败，成功，都要调
					@Override
					public void onFinish() {
						Log.d(TAG, "onFinish");
						lodingWaitUtil.cancelAlertDialog();
					}

				});
	}

	/** 处理添加结果 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// What 0 means: the server accepted the listing. What 1 means: the reply code was not
			// "200" or the reply could not be parsed.
			switch (msg.what) {
			// 添加失败
			case 1:
				ToastUtil.showLong(AddInfoActivity.this, "添加失败");
				break;
			case 0:

				// Success opens MainActivity and closes this screen, then shows the toast with
				// this activity as context.
				Intent intent = new Intent(AddInfoActivity.this,
						MainActivity.class);
				startActivity(intent);
				
				
				AddInfoActivity.this.finish();
				ToastUtil.showLong(AddInfoActivity.this, "添加成功");
				break;

			}
		}
	};
	// 开始、结束时间选择视图
	private View mStartTimeView = null;
	/**
	 * Both picker views are created at the start of initView, before initWheelTime and the date
	 * label click listeners use them.
	 */
	private View mEndTimeView = null;

}
