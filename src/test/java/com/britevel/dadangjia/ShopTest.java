/*
 * Walks through shop browsing against the backend, logged in as DEMO_USER: the home tile opens a
 * shop list, a shop page shows its details, comments and goods, and goods lead to the order
 * confirm screen. The list screens are paged with pull-to-refresh. In these tests a pull-up adds
 * the next page and a pull-down reloads the first page, which is visible in the row counts.
 * Several adapters count two non-data rows besides the items, hence the "+ 2" counts and data rows
 * starting at position 1. Tests that change backend data undo their change or make it unique, so
 * repeated runs give the same counts.
 */
package com.britevel.dadangjia;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.britevel.dadangjia.activity.GoodDetailActivity;
import com.britevel.dadangjia.activity.MainActivity;
import com.britevel.dadangjia.activity.MakeSureOrderFoodActivity;
import com.britevel.dadangjia.activity.OrderFoodActivity;
import com.britevel.dadangjia.activity.OrderFoodShopCommentActivity;
import com.britevel.dadangjia.activity.OrderFoodShopGoodActivity;
import com.britevel.dadangjia.activity.ShopIntroduceActivity;
import com.britevel.dadangjia.entity.GoodsEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.utils.SharePreferenceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ShopTest extends AppTestCase {

	@Before
	public void login() {
		loggedInAs(DEMO_USER);
	}

	/**
	 * The extras are read as key and value pairs, so an odd count throws
	 * ArrayIndexOutOfBoundsException on the last key.
	 */
	private static <T extends Activity> T open(Class<T> type, String shopId, String... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra(ShopEntity.SHOP_ID, shopId);
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static String rowText(ListAdapter adapter, int position, int id) {
		// Builds a new row with no view to recycle, so the text comes straight from the adapter's
		// data and not from what is laid out.
		View row = adapter.getView(position, null, null);
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void homeTileListsShopsOfItsKindPageByPage() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The home tab runs as an embedded activity, so its tile is found through the local
		// activity manager.
		main.getLocalActivityManager().getActivity(MainActivity.HOME).findViewById(R.id.xt_main_home_iv1).performClick();
		OrderFoodActivity shops = started(OrderFoodActivity.class);
		assertEquals("订餐", text(shops, R.id.common_title_tv));
		final ListView list = (ListView) shops.findViewById(R.id.normal_list);
		final LinearLayout dots = (LinearLayout) shops.findViewById(R.id.ll_focus_indicator_container);
		// Waits until the first page of 5 shops and the single indicator dot have both loaded.
		waitUntil(() -> list.getAdapter().getCount() == 5 && dots.getChildCount() == 1);
		assertEquals("川味小馆", rowText(list.getAdapter(), 0, R.id.xt_order_food_tv1));
		assertEquals("320米", rowText(list.getAdapter(), 0, R.id.xt_order_food_tv2));
		assertEquals("学苑路1号", rowText(list.getAdapter(), 0, R.id.xt_order_food_tv3));

		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) shops.findViewById(R.id.pull_refresh_scrollview);
		// A failed pull-up must leave the list usable, since the next pull loads page two and
		// brings the rows from 5 to 6.
		pullUnanswered(pull, true, "The target server failed to respond");
		pull(pull, true);
		waitUntil(() -> list.getAdapter().getCount() == 6);
		assertEquals("烤鱼坊", rowText(list.getAdapter(), 5, R.id.xt_order_food_tv1));
		silentServer();
		ShadowToast.reset();
		// With the server silent, a pull-down empties the list as soon as the main looper runs,
		// before any answer arrives. The error toast then follows.
		pull(pull, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, list.getChildCount());
		waitForToast("The target server failed to respond");
		pointAtBackend();
		pull(pull, false);
		// A reload brings back only the first page of 5, not the 6 loaded before.
		waitUntil(() -> list.getAdapter().getCount() == 5);

		list.performItemClick(null, 1, 1);
		Intent shop = shadowOf(shops).getNextStartedActivity();
		// Row 1 is the second shop, and its id and name travel in the intent that opens it.
		assertEquals("2", shop.getStringExtra(ShopEntity.SHOP_ID));
		assertEquals("面点王", shop.getStringExtra(ShopEntity.SHOP_NAME));
	}

	@Test
	public void kindWithoutShopsSaysSo() throws Exception {
		// Style 5 is a kind with no shops, which gives the no-shops toast.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderFoodActivity.class).putExtra("style", "5");
		Robolectric.buildActivity(OrderFoodActivity.class, intent).setup();
		waitForToast("没有商铺信息!");
	}

	@Test
	public void shopShowsItsInfoAndTogglesFavourite() throws Exception {
		final ShopIntroduceActivity shop = open(ShopIntroduceActivity.class, "2", "isFromFav", "false");
		waitUntil(() -> "面点王".equals(text(shop, R.id.shop_name_tv)));
		assertEquals("学苑路8号", text(shop, R.id.location_tv));
		assertEquals("0571-88001002", text(shop, R.id.phone_tv));
		assertEquals("营业时间： 7:00-21:00", text(shop, R.id.times_tv));
		assertEquals("10.00", text(shop, R.id.minprice_tv));
		assertEquals("配送范围： 2公里", text(shop, R.id.rangedis));

		final Button fav = (Button) shop.findViewById(R.id.title_right_txt_btn);
		fav.performClick();
		waitForToast("成功收藏");
		// The pressed star drawable shows the saved state.
		assertEquals(R.drawable.fav_goods_pressed, shadowOf(fav.getBackground()).getCreatedFromResId());

		ShopIntroduceActivity again = open(ShopIntroduceActivity.class, "2", "isFromFav", "false");
		final Button favAgain = (Button) again.findViewById(R.id.title_right_txt_btn);
		// A second screen must load the favourite state from the backend before the tap removes
		// it. The backend then reports "N", as it did before the test.
		waitUntil(() -> shadowOf(favAgain.getBackground()).getCreatedFromResId() == R.drawable.fav_goods_pressed);
		favAgain.performClick();
		waitForToast("取消收藏");
		assertEquals("N", backend("/control/website/collectController/have.do", "userid", DEMO_USER, "shopid", "2")
				.getJSONObject("result").getString("have"));
	}

	@Test
	public void closedShopRefusesEntry() throws Exception {
		final ShopIntroduceActivity shop = open(ShopIntroduceActivity.class, "4", "isFromFav", "false");
		waitUntil(() -> "夜宵铺".equals(text(shop, R.id.shop_name_tv)));
		shop.findViewById(R.id.into_shop).performClick();
		assertEquals("商铺暂未营业", ShadowToast.getTextOfLatestToast());
		// A closed shop shows a toast and starts no screen.
		assertNull(shadowOf(shop).getNextStartedActivity());
	}

	@Test
	public void commentsPageAndPost() throws Exception {
		final OrderFoodShopCommentActivity comments = open(OrderFoodShopCommentActivity.class, "1");
		final PullToRefreshListView pull = (PullToRefreshListView) comments.findViewById(R.id.pull_refresh_list);
		final ListAdapter rows = pull.getRefreshableView().getAdapter();
		// The first page has 5 comments, and a pull-up adds at least one more.
		waitUntil(() -> rows.getCount() == 5 + 2);
		pull(pull, true);
		waitUntil(() -> rows.getCount() >= 6 + 2);

		comments.findViewById(R.id.post_comment_ib).performClick();
		assertEquals("请输入评论内容!", ShadowToast.getTextOfLatestToast());
		EditText box = (EditText) comments.findViewById(R.id.into_comment);
		// The nanoTime suffix makes the comment unique, so row 1 can only match this run's post.
		box.setText("新评论" + System.nanoTime());
		String posted = box.getText().toString();
		comments.findViewById(R.id.post_comment_ib).performClick();
		waitForToast("评论成功");
		// A successful post clears the box and reloads the first page, with the new comment first
		// and prefixed by five spaces.
		waitUntil(() -> rows.getCount() == 5 + 2);
		assertEquals("", box.getText().toString());
		assertEquals("     " + posted, rowText(rows, 1, R.id.commentinfo));
	}

	private OrderFoodShopGoodActivity goods(String shopId, String minprice) {
		return open(OrderFoodShopGoodActivity.class, shopId, ShopEntity.SHOP_NAME, "川味小馆", "opentime", "9:00",
				"closetime", "22:00", "reststate", "1", "minprice", minprice);
	}

	@Test
	public void goodsCountAndOrderChecks() throws Exception {
		// Stored before the goods screen opens. The order it leads to is then expected on the food
		// confirm screen.
		new SharePreferenceUtil(RuntimeEnvironment.getApplication(), "intoShopStyle").setHomeStyle("1");
		final OrderFoodShopGoodActivity goods = goods("1", "20");
		final ListView list = ((PullToRefreshListView) goods.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Two goods, plus the two non-data rows, so the first goods row sits at position 1.
		waitUntil(() -> list.getAdapter().getCount() == 2 + 2);
		goods.findViewById(R.id.push_order).performClick();
		assertEquals("请选择商品!", ShadowToast.getTextOfLatestToast());

		View first = list.getAdapter().getView(1, null, list);
		assertEquals("18.00元", ((android.widget.TextView) first.findViewById(R.id.goodspriceitem)).getText().toString());
		first.findViewById(R.id.btn_plus).performClick();
		assertEquals("1", ((EditText) first.findViewById(R.id.goodscount)).getText().toString());
		goods.findViewById(R.id.push_order).performClick();
		// One item at 18.00 is below the minimum price of 20, so the order is refused. Three
		// pluses and a minus leave 2, which gives 36.00, enough to pass.
		assertEquals("商品价格需要大于或者等于起订价格!", ShadowToast.getTextOfLatestToast());
		first.findViewById(R.id.btn_plus).performClick();
		first.findViewById(R.id.btn_plus).performClick();
		first.findViewById(R.id.btn_minus).performClick();
		assertEquals("2", ((EditText) first.findViewById(R.id.goodscount)).getText().toString());
		assertEquals("36.00", text(goods, R.id.total_price_tv).replaceAll("[^0-9.]", ""));

		goods.findViewById(R.id.push_order).performClick();
		Intent confirm = shadowOf(goods).getNextStartedActivity();
		assertEquals(MakeSureOrderFoodActivity.class.getName(), confirm.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<GoodsEntity> chosen = (List<GoodsEntity>) confirm.getSerializableExtra("listForGoodEntity");
		assertEquals(1, chosen.size());
		assertEquals("宫保鸡丁", chosen.get(0).getGoodsName());
		assertEquals("2", chosen.get(0).getGoodsCounts());
		// Besides name and count, the chosen goods carry the product note to the confirm screen.
		assertEquals("微辣", chosen.get(0).getProductintr());

		// A pull-down reloads the goods and resets every count, so the total returns to 0.00 and
		// ordering is refused again.
		pull((PullToRefreshBase<?>) goods.findViewById(R.id.pull_refresh_list), false);
		waitUntil(() -> list.getAdapter().getCount() == 2 + 2);
		assertEquals("0.00", text(goods, R.id.total_price_tv).replaceAll("[^0-9.]", ""));
		goods.findViewById(R.id.push_order).performClick();
		assertEquals("请选择商品!", ShadowToast.getTextOfLatestToast());

		View emptied = list.getAdapter().getView(1, null, list);
		((EditText) emptied.findViewById(R.id.goodscount)).setText("");
		emptied.findViewById(R.id.btn_plus).performClick();
		// An empty count is read as zero, so plus makes it 1.
		assertEquals("1", ((EditText) emptied.findViewById(R.id.goodscount)).getText().toString());
	}

	@Test
	public void roomDetailShowsNameTextAndPictures() throws Exception {
		// Id 109 is the same room that roomBooking orders; it has two pictures.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("id", "109");
		final GoodDetailActivity room = Robolectric.buildActivity(GoodDetailActivity.class, intent).setup().get();
		waitForToast("获取数据成功");
		assertEquals("标准间", text(room, R.id.common_title_tv));
		assertEquals("两张单人床，含早餐", text(room, R.id.desc_tv));
		assertEquals(2, ((ListView) room.findViewById(R.id.pic_lv)).getAdapter().getCount());

		// An unknown id gives the failure toast instead of a detail page.
		intent = new Intent(RuntimeEnvironment.getApplication(), GoodDetailActivity.class).putExtra("id", "999");
		Robolectric.buildActivity(GoodDetailActivity.class, intent).setup();
		waitForToast("获取数据失败");
	}
}
