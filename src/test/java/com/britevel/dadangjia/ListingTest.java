/*
 * Drives the promotion listing screens end to end under Robolectric. It logs in, switches
 * MainActivity to the 优惠 tab, taps category tiles and reads the rows each list activity fills,
 * with data seeded and checked through backend(...). Lists fill asynchronously, so tests wait on
 * adapter counts rather than sleeping. The publishing tests walk AddInfoActivity through its
 * validation toasts in order and answer its started-for-result activities by hand. Pull-to-refresh
 * list counts include 2 extra entries, a header and a footer, so the first listing sits at
 * position 1.
 */
package com.britevel.dadangjia;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ab.view.wheel.AbWheelView;
import com.britevel.dadangjia.activity.AddInfoActivity;
import com.britevel.dadangjia.activity.AddInfoGalleryActivity;
import com.britevel.dadangjia.activity.BigPhotoViewActivity;
import com.britevel.dadangjia.activity.CheapForFourActivity;
import com.britevel.dadangjia.activity.CheapForGetJobActivity;
import com.britevel.dadangjia.activity.CheapForSecondActivity;
import com.britevel.dadangjia.activity.GoodDetailActivity;
import com.britevel.dadangjia.activity.MainActivity;
import com.britevel.dadangjia.activity.PictureMenuActivity1;
import com.britevel.dadangjia.activity.PictureMenuActivity2;
import com.britevel.dadangjia.activity.XiaoNeiXiangQingActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ListingTest extends AppTestCase {

	/**
	 * Logs in, opens the 优惠 tab through tapBeforeAnswers and looks up its activity by tag in the
	 * local activity manager. It returns only after the banner indicator has two dots, so callers
	 * tap tiles on a tab that has finished loading.
	 */
	private Activity promotionsTab() throws Exception {
		loggedInAs(DEMO_USER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tapBeforeAnswers(main.findViewById(R.id.preperent));
		Activity tab = main.getLocalActivityManager().getActivity("优惠");
		final android.view.ViewGroup dots = (android.view.ViewGroup) tab.findViewById(R.id.ll_focus_indicator_container);
		waitUntil(() -> dots.getChildCount() == 2);
		return tab;
	}

	/**
	 * Returns the adapter of the pull-to-refresh list's inner ListView once it holds more than its
	 * 2 non-data entries, that is, at least one listing. Callers keep this same adapter and wait
	 * on its count again after each pull.
	 */
	private static ListAdapter rows(Activity list) throws Exception {
		final ListAdapter rows = ((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list))
				.getRefreshableView().getAdapter();
		waitUntil(() -> rows.getCount() > 2);
		return rows;
	}

	/**
	 * Inflates the row with no convertView and no parent, then reads one TextView. Position 1 is
	 * the first listing because position 0 is the header.
	 */
	private static String row(ListAdapter rows, int position, int id) {
		return ((TextView) rows.getView(position, null, null).findViewById(id)).getText().toString();
	}

	@Test
	public void tilesListTheirKindsOfListing() throws Exception {
		// Each tile opens its own list activity. Row 1 of each shows the seeded listing, read
		// through that screen's own layout ids, which differ between the housing, second-hand and
		// job screens.
		Activity tab = promotionsTab();
		tab.findViewById(R.id.hotel_iv).performClick();
		ListAdapter housing = rows(started(CheapForFourActivity.class));
		assertEquals("学苑小区单间出租", row(housing, 1, R.id.goodsname));
		assertEquals("1200元", row(housing, 1, R.id.goodsoldprice));
		assertEquals("1000元", row(housing, 1, R.id.nowprice));

		tab.findViewById(R.id.second_hand_iv).performClick();
		ListAdapter second = rows(started(CheapForSecondActivity.class));
		assertEquals("二手自行车", row(second, 1, R.id.good_name));
		assertEquals("宿舍区5栋", row(second, 1, R.id.good_addr));

		tab.findViewById(R.id.get_job).performClick();
		ListAdapter jobs = rows(started(CheapForGetJobActivity.class));
		assertEquals("图书馆兼职", row(jobs, 1, R.id.good_name));
		assertEquals("job@example.com", row(jobs, 1, R.id.company_e_mail));
		assertEquals("2027-01-01", row(jobs, 1, R.id.good_time));
	}

	@Test
	public void listingsPageAndReload() throws Exception {
		// Six type 2 listings give more than one page. The first page holds five, newest first,
		// which is why row 1 reads 服饰5.
		for (int i = 0; i < 6; i++) {
			backend("/control/website/informationController/addInfomation.do", "reqData", new JSONObject()
					.put("type", "2").put("title", "服饰" + i).put("creator", DEMO_USER).put("address", "西门")
					.put("tel", "13900000002").put("descr", "款式").put("oldprice", "9").put("saleprice", "5")
					.put("startTime", "2026-12-01").put("endTime", "2027-12-01").toString());
		}
		// The clothing tile reuses CheapForFourActivity, and the title shows which category it
		// lists.
		promotionsTab().findViewById(R.id.cloth_iv).performClick();
		CheapForFourActivity clothes = started(CheapForFourActivity.class);
		assertEquals("服饰优惠", text(clothes, R.id.common_title_tv));
		PullToRefreshListView pull = (PullToRefreshListView) clothes.findViewById(R.id.pull_refresh_list);
		final ListAdapter rows = rows(clothes);
		// 5 + 2 is one page of five listings plus the header and footer.
		waitUntil(() -> rows.getCount() == 5 + 2);
		assertEquals("服饰5", row(rows, 1, R.id.goodsname));
		// true pulls up for the next page, which appends. It waits for at least one more row,
		// since other type 2 listings may also exist.
		pull(pull, true);
		waitUntil(() -> rows.getCount() >= 6 + 2);
		// false pulls down and reloads page 1, so the list drops back to exactly one page instead
		// of appending.
		pull(pull, false);
		waitUntil(() -> rows.getCount() == 5 + 2);
	}

	@Test
	public void failedLoadsAreShownAndKeepTheirPage() throws Exception {
		// Six type 3 listings again fill one page of five and leave more for page 2.
		for (int i = 0; i < 6; i++) {
			backend("/control/website/informationController/addInfomation.do", "reqData", new JSONObject()
					.put("type", "3").put("title", "桌游" + i).put("creator", DEMO_USER).put("startTime", "2026-12-01")
					.put("endTime", "2027-12-01").toString());
		}
		Activity tab = promotionsTab();
		tab.findViewById(R.id.forhappy_iv).performClick();
		CheapForFourActivity fun = started(CheapForFourActivity.class);
		PullToRefreshListView pull = (PullToRefreshListView) fun.findViewById(R.id.pull_refresh_list);
		final ListAdapter rows = rows(fun);
		waitUntil(() -> rows.getCount() == 5 + 2);
		// The unanswered pull-up shows the failure toast. The pull-up after it must still add
		// rows, which shows the failed one did not move past page 2.
		pullUnanswered(pull, true, "获取数据失败");
		pull(pull, true);
		waitUntil(() -> rows.getCount() > 5 + 2);
		// An unanswered pull-down shows the toast and leaves only the header and footer: the old
		// rows are cleared before the reload is answered, not kept.
		pullUnanswered(pull, false, "获取数据失败");
		assertEquals(2, rows.getCount());

		// The same failed pull-up rule is checked on the second-hand and job screens, each of
		// which has its own page counter.
		tab.findViewById(R.id.second_hand_iv).performClick();
		pullUpFails(started(CheapForSecondActivity.class));
		tab.findViewById(R.id.get_job).performClick();
		pullUpFails(started(CheapForGetJobActivity.class));
	}

	/** A pull-up that the server leaves unanswered is shown, and the next pull-up asks for page 2 again. */
	private void pullUpFails(Activity list) throws Exception {
		// Waits for the first page, so the failed pull-up starts from page 1.
		rows(list);
		pullUnanswered((PullToRefreshListView) list.findViewById(R.id.pull_refresh_list), true, "获取数据失败");
		// Reads the page counter by reflection, checking the activity's own state rather than the
		// next request it sends.
		assertEquals(1, (int) ReflectionHelpers.getField(list, "pageNum"));
	}

	@Test
	public void listingDetailAndItsPhotos() throws Exception {
		promotionsTab().findViewById(R.id.nice_foods_iv).performClick();
		CheapForFourActivity foods = started(CheapForFourActivity.class);
		// count - 2 is the last listing, because the footer takes the final position. The item
		// click is passed this adapter position, with the header counted.
		int oldest = rows(foods).getCount() - 2;
		((PullToRefreshListView) foods.findViewById(R.id.pull_refresh_list)).getRefreshableView()
				.performItemClick(null, oldest, oldest);
		// The detail fetches its listing by id, so the other fields are only checked once the
		// title has arrived.
		final XiaoNeiXiangQingActivity detail = started(XiaoNeiXiangQingActivity.class);
		waitUntil(() -> "川味小馆八折".equals(text(detail, R.id.common_title_tv)));
		assertEquals("全场八折", text(detail, R.id.desc_tv));
		// Each field is shown with its label prefix, and the time line joins the start and end
		// dates.
		assertEquals("原价：50元  现价：40元", text(detail, R.id.price_tv));
		assertEquals("地址：学苑路1号", text(detail, R.id.address_tv));
		assertEquals("电话：13900000001", text(detail, R.id.tel_tv));
		assertEquals("时间：2025-12-01 至 2027-01-01", text(detail, R.id.time_tv));

		// The listing has one picture. Tapping its row opens BigPhotoViewActivity on that picture,
		// whose counter reads position over total.
		ListView pictures = (ListView) detail.findViewById(R.id.pic_lv);
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.getAdapter().getView(0, null, pictures).performClick();
		BigPhotoViewActivity viewer = started(BigPhotoViewActivity.class);
		assertEquals("1/1", text(viewer, R.id.product_item_page));
	}

	@Test
	public void publishedPictureIsWhatTheDetailLoads() throws Exception {
		// A blank 40×30 JPEG gives known bytes and a known width to look for after the round trip.
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The picture is posted Base64-encoded in filename1. The id returned under respbody
		// identifies the new listing.
		String id = backend("/control/website/informationController/addInfomation.do", "reqData", new JSONObject()
				.put("type", "3").put("title", "KTV开业").put("creator", DEMO_USER).put("startTime", "2026-12-01")
				.put("endTime", "2027-12-01").put("filename1", Base64.encodeToString(jpeg.toByteArray(), Base64.DEFAULT))
				.toString()).getJSONObject("respbody").getString("id");
		// The detail is opened directly with the id extra, which skips the list screen.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), XiaoNeiXiangQingActivity.class).putExtra("id", id);
		final ListView pictures = (ListView) Robolectric.buildActivity(XiaoNeiXiangQingActivity.class, intent).setup()
				.get().findViewById(R.id.pic_lv);
		// The picture adapter is waited for because it is set when the detail's answer arrives.
		waitUntil(() -> pictures.getAdapter() != null);
		final ImageView picture = (ImageView) pictures.getAdapter().getView(0, null, pictures);
		// A width of 40 shows that ImageLoader decoded the posted picture itself.
		waitUntil(() -> ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
		// The adapter item is the string the disk cache is keyed by. The cached file must hold
		// exactly the uploaded bytes, so the picture came back from the server unchanged.
		File loaded = ImageLoader.getInstance().getDiskCache().get((String) pictures.getAdapter().getItem(0));
		assertArrayEquals(jpeg.toByteArray(), Files.readAllBytes(loaded.toPath()));
	}

	@Test
	public void roomPhotosOpenOnTheTappedOneAndSwipe() throws Exception {
		// Room 109 is opened directly. Its load ends with the success toast, and its two-picture
		// list is filled by then.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("id", "109");
		GoodDetailActivity room = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
		waitForToast("获取数据成功");
		ListView pictures = (ListView) room.findViewById(R.id.pic_lv);
		// Tapping the second picture opens the viewer on it, so the counter reads 2/2. Moving the
		// ViewPager to page 0 must update the counter to 1/2.
		pictures.getAdapter().getView(1, null, pictures).performClick();
		BigPhotoViewActivity viewer = started(BigPhotoViewActivity.class);
		assertEquals("2/2", text(viewer, R.id.product_item_page));
		((ViewPager) viewer.findViewById(R.id.product_detail_viewPager)).setCurrentItem(0);
		assertEquals("1/2", text(viewer, R.id.product_item_page));
	}

	/** The gallery app: one picture file, handed out as a MediaStore row. */
	private static Uri pictureInGallery() throws Exception {
		// Writes a real JPEG into the cache dir, so the path the provider hands out points to a
		// readable file.
		final File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "campus.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Registers a provider for the media authority. Every query returns one row whose DATA
		// column is that path, whatever URI, columns or selection are asked for, so looking up
		// DATA for any media URI leads to this file.
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
				cursor.addRow(new Object[] { file.getPath() });
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				// Every URI is typed as a JPEG.
				return "image/jpeg";
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				// Writes are accepted but nothing is stored or changed.
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		// query never reads the trailing id, so any URI under the media authority would resolve to
		// the same file.
		return Uri.parse("content://media/external/images/media/7");
	}

	/** Puts the gallery's picture into the first slot through the picture menu's 相册. */
	private static void pickFromAlbum(AddInfoActivity add, Uri picture) {
		((GridView) add.findViewById(R.id.add_info_pic_gridview)).performItemClick(null, 0, 0);
		// The grid tap starts PictureMenuActivity1 for a result. The menu is built from that
		// request's intent so it sees the same extras.
		ShadowActivity.IntentForResult menuRequest = shadowOf(add).getNextStartedActivityForResult();
		PictureMenuActivity1 pictureMenu = Robolectric.buildActivity(PictureMenuActivity1.class, menuRequest.intent)
				.setup().get();
		// The menu's result code and intent are passed back to add by hand, which makes add queue
		// the album request that is read next. Without this step there would be no second request.
		pictureMenu.findViewById(R.id.albums).performClick();
		shadowOf(add).receiveResult(menuRequest.intent, shadowOf(pictureMenu).getResultCode(),
				shadowOf(pictureMenu).getResultIntent());
		ShadowActivity.IntentForResult albumRequest = shadowOf(add).getNextStartedActivityForResult();
		// The album request must be a GET_CONTENT intent. It is answered with RESULT_OK and the
		// gallery URI as its data.
		assertEquals(Intent.ACTION_GET_CONTENT, albumRequest.intent.getAction());
		shadowOf(add).receiveResult(albumRequest.intent, Activity.RESULT_OK, new Intent().setData(picture));
	}

	/** Taps the first picture and picks 查看 or 删除 in its menu. */
	private static void firstPicture(AddInfoActivity add, int choice) {
		((GridView) add.findViewById(R.id.add_info_pic_gridview)).performItemClick(null, 0, 0);
		// With a picture already in slot 0, the same grid tap starts PictureMenuActivity2 instead
		// of the add menu.
		ShadowActivity.IntentForResult pictureRequest = shadowOf(add).getNextStartedActivityForResult();
		PictureMenuActivity2 picture = Robolectric.buildActivity(PictureMenuActivity2.class, pictureRequest.intent)
				.setup().get();
		// choice is R.id.look or R.id.delete. The menu's result is passed back to add as if the
		// menu had finished.
		picture.findViewById(choice).performClick();
		shadowOf(add).receiveResult(pictureRequest.intent, shadowOf(picture).getResultCode(),
				shadowOf(picture).getResultIntent());
	}

	private static void chooseType(AddInfoActivity add, int index) {
		// The type list lives in a popup window, so it is found as the application's latest popup
		// rather than in add's view tree. index is the row in that list; for example, 0 gives 美食.
		add.findViewById(R.id.xiala_iv).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) menu.findViewById(R.id.spListview)).performItemClick(null, index, index);
	}

	/**
	 * Reads the latest toast right after the click, so this only suits toasts shown before any
	 * server request.
	 */
	private static void submit(AddInfoActivity add, String toast) {
		add.findViewById(R.id.add_btn).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Turns the year wheel of a date dialog by the given steps and presses OK. */
	private static void pickYear(AddInfoActivity add, int dateView, int steps) {
		// Because the wheel moves relative to its current item, a step of -1 followed by +1
		// returns it to the earlier year.
		add.findViewById(dateView).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		AbWheelView year = (AbWheelView) dialog.findViewById(R.id.wheelView1);
		year.setCurrentItem(year.getCurrentItem() + steps);
		dialog.findViewById(R.id.okBtn).performClick();
	}

	@Test
	public void publishListing() throws Exception {
		// The steps follow the screen's validation order. Each submit shows the first unmet
		// requirement, and filling it in exposes the next one.
		loggedInAs(DEMO_USER);
		promotionsTab().findViewById(R.id.title_right_txt_btn).performClick();
		AddInfoActivity add = started(AddInfoActivity.class);
		submit(add, "请选择类型!");
		chooseType(add, 0);
		assertEquals("美食", text(add, R.id.leixing_tv));
		submit(add, "请输入资讯标题!");
		// nanoTime makes the title unique, so the check at the end finds this listing and not one
		// from an earlier run.
		String title = "新店开业" + System.nanoTime();
		type(add, R.id.info_title_et, title);
		submit(add, "请添加图片!");

		// External storage is reported as mounted before the picture is picked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri inGallery = pictureInGallery();
		// Pick, delete, then pick again. The gallery then holding exactly 1 picture shows that the
		// delete removed the first one, and that 查看 opens AddInfoGalleryActivity.
		pickFromAlbum(add, inGallery);
		firstPicture(add, R.id.delete);
		pickFromAlbum(add, inGallery);
		firstPicture(add, R.id.look);
		AddInfoGalleryActivity gallery = started(AddInfoGalleryActivity.class);
		assertEquals(1, ((android.widget.Gallery) gallery.findViewById(R.id.pic_gallery)).getAdapter().getCount());

		submit(add, "请输入原价!");
		type(add, R.id.original_price_et, "30");
		type(add, R.id.current_price_et, "20");
		// A 7-digit phone number is rejected; the 11-digit one below passes.
		type(add, R.id.info_tel_et, "1390000");
		submit(add, "请输入正确格式的手机号!");
		type(add, R.id.info_tel_et, "13900000009");
		type(add, R.id.info_address_et, "南门");
		submit(add, "请输入描述内容!");
		type(add, R.id.miaoshu_et, "开业八折");
		// Moving the end year back one puts it before the start date. Moving it forward one
		// restores the earlier valid date.
		pickYear(add, R.id.end_time_tv, -1);
		submit(add, "开始时间不能大于结束时间!");
		pickYear(add, R.id.end_time_tv, 1);

		// This click goes to the server, so its toast is waited for instead of read at once.
		add.findViewById(R.id.add_btn).performClick();
		waitForToast("添加成功");
		started(MainActivity.class);
		// Type 1, page 1 lists newest first, so record 0 is this listing. The 美食 row (index 0) was
		// stored as type 1, with one picture and the current price as saleprice.
		JSONObject listing = backend("/control/website/informationController/informations.do", "type", "1", "page", "1")
				.getJSONObject("result").getJSONArray("records").getJSONObject(0);
		assertEquals(title, listing.getString("title"));
		assertEquals(1, listing.getJSONArray("pics").length());
		assertEquals("20", listing.getString("saleprice"));
	}

	@Test
	public void housingAfterJobsShowsThePictureGrid() throws Exception {
		loggedInAs(DEMO_USER);
		promotionsTab().findViewById(R.id.title_right_txt_btn).performClick();
		AddInfoActivity add = started(AddInfoActivity.class);
		// Index 5 hides the picture grid and index 4 shows it again, so switching away from a type
		// without pictures must restore the grid.
		chooseType(add, 5);
		View grid = add.findViewById(R.id.add_info_pic_gridview);
		assertEquals(View.GONE, grid.getVisibility());
		chooseType(add, 4);
		assertEquals(View.VISIBLE, grid.getVisibility());
	}
}
