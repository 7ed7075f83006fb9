/*
 * Drives the order screens end to end against a live backend, one fresh user per test. Each test
 * builds a confirm screen with a single goods line through confirm(), then fills in its choices:
 * time and persons with pickTimeAndPersons, contact or address with pickAddress. It then taps a
 * booking or payment button and checks the order that the backend stores. Because launched screens
 * are only queued, each helper builds the next activity from the queued intent and hands its
 * result back with receiveResult. It then clears the started-activity queue so that later peeks
 * see only new launches. The share tests check points from the same backend.
 */
package com.britevel.dadangjia;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.britevel.dadangjia.activity.MainActivity;
import com.britevel.dadangjia.activity.MakeSureOrderDrinksActivity;
import com.britevel.dadangjia.activity.MakeSureOrderFoodActivity;
import com.britevel.dadangjia.activity.MakeSureOrderHotelActivity;
import com.britevel.dadangjia.activity.MakeSureOrderTakeOutActivity;
import com.britevel.dadangjia.activity.MyOrderActivity;
import com.britevel.dadangjia.activity.MyReceiptAddressActivity;
import com.britevel.dadangjia.activity.SelectTimeAndPersonCount;
import com.britevel.dadangjia.activity.ShopIntroduceActivity;
import com.britevel.dadangjia.entity.GoodsEntity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.sina.weibo.SinaWeibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestCase {

	/**
	 * Each test gets a new user from setUp, so the first record in that user's order list is
	 * always the order the test just placed.
	 */
	private String userId;

	@Before
	public void userAndMain() throws Exception {
		userId = newUser();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Clears the launches made by MainActivity setup, so the queue checks in backToOrders and
		// payWithAlipay see only launches the test causes.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@After
	public void unpaid() {
		// Resets the paid flag that alipayPaidSaysSo turns on, so a later test does not start out
		// paid.
		PayTask.setPaid(false);
	}

	/**
	 * Passes the list under "listForGoodEntity", the same extra that ShopTest sees the goods
	 * screen send. For example, price "18.00" with count "2" shows a total of ¥36.00 in
	 * dineInBooking.
	 */
	private static <T extends Activity> T confirm(Class<T> type, String shopId, String id, String name,
			String price, String count) {
		GoodsEntity goods = new GoodsEntity();
		goods.setId(id);
		goods.setGoodsName(name);
		goods.setGoodsPriceItem(price);
		goods.setGoodsCounts(count);
		ArrayList<GoodsEntity> list = new ArrayList<GoodsEntity>();
		list.add(goods);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).putExtra("listForGoodEntity", list)
				.putExtra(ShopEntity.SHOP_ID, shopId).putExtra(ShopEntity.SHOP_NAME, "店");
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/**
	 * Clicking the time row only queues a launch for result, so the selector is built by hand from
	 * that exact request intent.
	 */
	private static SelectTimeAndPersonCount openTimeAndPersons(Activity confirm) {
		confirm.findViewById(R.id.time_make_sure).performClick();
		ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
		return Robolectric.buildActivity(SelectTimeAndPersonCount.class, request.intent).setup().get();
	}

	private static void pickTimeAndPersons(Activity confirm, String begin, String end, String persons) {
		SelectTimeAndPersonCount select = openTimeAndPersons(confirm);
		type(select, R.id.time_begin, begin);
		type(select, R.id.time_end, end);
		type(select, R.id.person_num, persons);
		select.findViewById(R.id.post_info).performClick();
		// Delivers the selector's result code and intent to the confirm screen as its activity
		// result, which is what fills the time and persons fields.
		shadowOf(confirm).receiveResult(new Intent(confirm, SelectTimeAndPersonCount.class),
				shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	private static void pickAddress(Activity confirm) throws Exception {
		confirm.findViewById(R.id.make_sure_info_ll).performClick();
		ShadowActivity.IntentForResult request = shadowOf(confirm).getNextStartedActivityForResult();
		// The address list is opened in order mode, and the test relies on that: tapping a row
		// returns the address instead of editing it.
		assertEquals("true", request.intent.getStringExtra("isFromOrder"));
		MyReceiptAddressActivity addresses = Robolectric.buildActivity(MyReceiptAddressActivity.class, request.intent)
				.setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.myAddressListView);
		// The addresses arrive asynchronously, and clicking row 0 on an empty adapter would select
		// nothing.
		waitUntil(() -> list.getAdapter().getCount() > 0);
		list.performItemClick(null, 0, 0);
		shadowOf(confirm).receiveResult(request.intent, shadowOf(addresses).getResultCode(),
				shadowOf(addresses).getResultIntent());
		// The shown name keeps a trailing space; the assert expects the exact text the confirm
		// screen builds.
		assertEquals("李四 ", text(confirm, R.id.info_name_tv));
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** The order lands on the backend, and the app returns to 我的 with the orders list. */
	private JSONObject placed(String toast) throws Exception {
		waitForToast(toast);
		backToOrders();
		// Queries state 1, the same list payWithAlipay reads, and takes record 0, which is this
		// test's only order.
		return backend("/control/order/orderController/getMyOrderList.do", "userid", userId, "page", "1", "state", "1")
				.getJSONObject("result").getJSONArray("records").getJSONObject(0);
	}

	/** MainActivity (singleTask: the running one) comes back on 我的 and opens the orders list. */
	private static void backToOrders() {
		assertEquals(MainActivity.MY, MainActivity.tabHost.getCurrentTabTag());
		// After started() handles the orders-list launch, the next queued launch must still name
		// MainActivity.
		started(MyOrderActivity.class);
		assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void timeAndPersonChecks() {
		MakeSureOrderFoodActivity food = confirm(MakeSureOrderFoodActivity.class, "1", "101", "宫保鸡丁", "18.00", "2");
		// Each row holds begin, end and persons, followed by the expected toast. The rows are
		// tried in the order the selector checks them: empty time, end over 24, begin after end, a
		// span over two hours (9 to 12 is three hours), empty persons, zero persons, and more than
		// 30 persons.
		String[][] cases = { { "", "12", "2", "开始时间或者结束时间为空!" }, { "11", "25", "2", "开始时间或者结束时间不能大于24!" },
				{ "13", "12", "2", "开始时间不能大于结束时间!" }, { "9", "12", "2", "开始时间与结束时间间距不能超过2小时!" },
				{ "11", "12", "", "选择人数为空!" }, { "11", "12", "00", "选择的人数不能为0!" },
				{ "11", "12", "31", "选择的人数不能大于30人!" } };
		for (String[] c : cases) {
			SelectTimeAndPersonCount select = openTimeAndPersons(food);
			type(select, R.id.time_begin, c[0]);
			type(select, R.id.time_end, c[1]);
			type(select, R.id.person_num, c[2]);
			select.findViewById(R.id.post_info).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
			// A rejected entry keeps the selector open, so the next case opens a fresh one from
			// the confirm screen.
			assertFalse(select.isFinishing());
		}
		// The leading zero in "04" is dropped, so the label reads 4.
		pickTimeAndPersons(food, "11", "13", "04");
		assertEquals("11时-13时", text(food, R.id.start_end_time));
		assertEquals("4人", text(food, R.id.person_num_tv));
		// Spaces inside and around the inputs are stripped, so " 9", "10 " and "1 2" become 9, 10
		// and 12.
		pickTimeAndPersons(food, " 9", "10 ", "1 2");
		assertEquals("9时-10时", text(food, R.id.start_end_time));
		assertEquals("12人", text(food, R.id.person_num_tv));
	}

	@Test
	public void dineInBooking() throws Exception {
		MakeSureOrderFoodActivity food = confirm(MakeSureOrderFoodActivity.class, "1", "101", "宫保鸡丁", "18.00", "2");
		assertEquals("¥36.00", text(food, R.id.total_price));
		// The booking checks run in order. Time must be confirmed first, then a contact, and only
		// then is an order sent.
		food.findViewById(R.id.booking).performClick();
		assertEquals("请先进行时间确认!", ShadowToast.getTextOfLatestToast());
		pickTimeAndPersons(food, "11", "13", "4");
		food.findViewById(R.id.booking).performClick();
		assertEquals("请先选择联系方式!", ShadowToast.getTextOfLatestToast());
		pickAddress(food);
		// Choosing a room here is what makes the stored detail carry room "1".
		food.findViewById(R.id.food_room_iv).performClick();
		food.findViewById(R.id.booking).performClick();
		JSONObject order = placed("下单成功");
		// Each order screen stores its own flag: dine-in "1", take-out "2", supermarket "3" and
		// hotel "4".
		assertEquals("1", order.getString("flag"));
		assertEquals("36.00", order.getString("payprice"));
		JSONObject detail = backend("/control/order/orderController/getOrderDetail.do", "orderid", order.getString("id"))
				.getJSONObject("result").getJSONObject("records");
		assertEquals("11-13时", detail.getString("ordersection"));
		assertEquals("4", detail.getString("ordernum"));
		assertEquals("1", detail.getString("room"));
		assertEquals("3", detail.getString("payway"));
	}

	@Test
	public void takeOutCashOnDelivery() throws Exception {
		MakeSureOrderTakeOutActivity takeOut = confirm(MakeSureOrderTakeOutActivity.class, "3", "104", "鸡腿饭", "15.00", "1");
		takeOut.findViewById(R.id.cash_on_delivery).performClick();
		assertEquals("请先选择收货地址!", ShadowToast.getTextOfLatestToast());
		pickAddress(takeOut);
		takeOut.findViewById(R.id.cash_on_delivery).performClick();
		JSONObject order = placed("下单成功");
		assertEquals("2", order.getString("flag"));
		assertEquals("15.00", order.getString("payprice"));
	}

	@Test
	public void supermarketCashOnDelivery() throws Exception {
		MakeSureOrderDrinksActivity drinks = confirm(MakeSureOrderDrinksActivity.class, "5", "108", "方便面", "4.50", "3");
		drinks.findViewById(R.id.cash_on_delivery).performClick();
		assertEquals("请先选择收货地址!", ShadowToast.getTextOfLatestToast());
		pickAddress(drinks);
		drinks.findViewById(R.id.cash_on_delivery).performClick();
		JSONObject order = placed("下单成功");
		assertEquals("3", order.getString("flag"));
		// The stored price is count times unit price: 3 × 4.50 = 13.50.
		assertEquals("13.50", order.getString("payprice"));
	}

	@Test
	public void roomBooking() throws Exception {
		MakeSureOrderHotelActivity hotel = confirm(MakeSureOrderHotelActivity.class, "6", "109", "标准间", "168.00", "1");
		hotel.findViewById(R.id.booking).performClick();
		assertEquals("请先进行时间确认!", ShadowToast.getTextOfLatestToast());
		pickTimeAndPersons(hotel, "14", "16", "2");
		hotel.findViewById(R.id.booking).performClick();
		assertEquals("请先选择联系方式!", ShadowToast.getTextOfLatestToast());
		pickAddress(hotel);
		hotel.findViewById(R.id.booking).performClick();
		JSONObject order = placed("下单成功");
		assertEquals("4", order.getString("flag"));
		assertEquals("168.00", order.getString("payprice"));
	}

	private void payWithAlipay() throws Exception {
		MakeSureOrderTakeOutActivity takeOut = confirm(MakeSureOrderTakeOutActivity.class, "3", "105", "番茄蛋饭", "11.00", "2");
		pickAddress(takeOut);
		takeOut.findViewById(R.id.alipay_tv).performClick();
		// Order creation and payment run asynchronously, so the test waits until they queue a
		// launch before it checks the return to the orders list.
		waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		backToOrders();
		assertEquals("2", backend("/control/order/orderController/getMyOrderList.do", "userid", userId, "page", "1",
				"state", "1").getJSONObject("result").getJSONArray("records").getJSONObject(0).getString("flag"));
	}

	/** Online pay whose order goes unanswered says so, and can be tapped again. */
	private static void failedOnlinePay(Activity confirm) throws Exception {
		// From here on every request goes unanswered, and the returned object counts how many
		// arrive.
		SilentServer silent = silentServer();
		// Clears earlier toasts so the failure toast waited for must come from this tap.
		ShadowToast.reset();
		confirm.findViewById(R.id.alipay_tv).performClick();
		waitForToast("下单失败");
		// One first request plus HttpUtil.MAX_RESEND resends, and no more.
		assertEquals(1 + HttpUtil.MAX_RESEND, silent.requests.get());
		// The pay button must be tappable again after the failure.
		assertTrue(confirm.findViewById(R.id.alipay_tv).isClickable());
	}

	@Test
	public void onlinePayOpensAgainAfterAFailedOrder() throws Exception {
		MakeSureOrderFoodActivity food = confirm(MakeSureOrderFoodActivity.class, "1", "101", "宫保鸡丁", "18.00", "2");
		pickTimeAndPersons(food, "11", "13", "4");
		pickAddress(food);
		failedOnlinePay(food);

		// Points requests back at the real backend. pickAddress needs it to load the address list
		// for the next screen.
		pointAtBackend();
		MakeSureOrderHotelActivity hotel = confirm(MakeSureOrderHotelActivity.class, "6", "109", "标准间", "168.00", "1");
		pickTimeAndPersons(hotel, "14", "16", "2");
		pickAddress(hotel);
		failedOnlinePay(hotel);

		pointAtBackend();
		MakeSureOrderTakeOutActivity takeOut = confirm(MakeSureOrderTakeOutActivity.class, "3", "104", "鸡腿饭", "15.00", "1");
		pickAddress(takeOut);
		failedOnlinePay(takeOut);

		pointAtBackend();
		MakeSureOrderDrinksActivity drinks = confirm(MakeSureOrderDrinksActivity.class, "5", "108", "方便面", "4.50", "3");
		pickAddress(drinks);
		failedOnlinePay(drinks);
	}

	@Test
	public void alipayUnpaidReturnsToOrders() throws Exception {
		payWithAlipay();
		assertFalse(ShadowToast.showedToast("支付成功"));
	}

	@Test
	public void alipayPaidSaysSo() throws Exception {
		PayTask.setPaid(true);
		payWithAlipay();
		assertTrue(ShadowToast.showedToast("支付成功"));
	}

	private ShopIntroduceActivity shareShop() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopIntroduceActivity.class)
				.putExtra(ShopEntity.SHOP_ID, "1").putExtra("isFromFav", "false");
		final ShopIntroduceActivity shop = Robolectric.buildActivity(ShopIntroduceActivity.class, intent).setup().get();
		waitUntil(() -> "川味小馆".equals(text(shop, R.id.shop_name_tv)));
		return shop;
	}

	private long points() throws Exception {
		return backend("/control/website/scoreController/myscore.do", "userid", userId, "page", "1")
				.getJSONObject("result").getLong("score");
	}

	@Test
	public void shareWithAccountEarnsPoints() throws Exception {
		ShopIntroduceActivity shop = shareShop();
		// Storing a Weibo user id makes share option 0 count as a logged-in share, which is
		// rewarded with points.
		new SinaWeibo(shop).getDb().put("userID", "wb-share");
		shop.findViewById(R.id.title_right_txt_btn_1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitForToast("分享成功，积分+5");
		assertTrue(ShadowToast.showedToast("分享成功！"));
		// A new user starts with no points, so one rewarded share leaves exactly 5.
		assertEquals(5, points());
	}

	@Test
	public void unansweredSharePointsAreAskedForABoundedNumberOfTimes() throws Exception {
		ShopIntroduceActivity shop = shareShop();
		new SinaWeibo(shop).getDb().put("userID", "wb-share");
		final SilentServer silent = silentServer();
		shop.findViewById(R.id.title_right_txt_btn_1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitUntil(() -> silent.requests.get() == 1 + HttpUtil.MAX_RESEND);
		// After the retries are used up, a further wait checks that no late request raises the
		// count.
		idleAWhile();
		assertEquals(1 + HttpUtil.MAX_RESEND, silent.requests.get());
	}

	@Test
	public void shareWithoutAccountFails() throws Exception {
		ShopIntroduceActivity shop = shareShop();
		shop.findViewById(R.id.title_right_txt_btn_1).performClick();
		// Option 1 has no stored account, so the share fails and no points are given.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitForToast("分享失败！");
		assertEquals(0, points());
	}
}
