/*
 * Exercises the screens behind the 我的 tab: orders, receipt addresses, favourites and points, each
 * reached by tapping its icon on a freshly built MainActivity. Most tests create a new user and
 * seed it through backend calls, so counts start from known numbers. The screens then load from
 * the server, and tests wait on adapter or child counts. Afterwards the server is queried again to
 * confirm that deletes and edits made through the UI were stored. Orders and favourites page five
 * at a time.
 */
package com.britevel.dadangjia;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.britevel.dadangjia.activity.EditMyAddressActivity;
import com.britevel.dadangjia.activity.MainActivity;
import com.britevel.dadangjia.activity.MyFavActivity;
import com.britevel.dadangjia.activity.MyIntegralActivity;
import com.britevel.dadangjia.activity.MyOrderActivity;
import com.britevel.dadangjia.activity.MyReceiptAddressActivity;
import com.britevel.dadangjia.activity.OrderDetalActivity;
import com.britevel.dadangjia.activity.ShopIntroduceActivity;
import com.britevel.dadangjia.entity.ShopEntity;
import com.britevel.dadangjia.net.HttpUtil;
import com.britevel.dadangjia.widget.SwipeListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyTabTest extends AppTestCase {

	/**
	 * Inflates the row with no convertView and no parent, then reads one TextView.
	 */
	private static String row(ListAdapter adapter, int position, int id) {
		View row = adapter.getView(position, null, null);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens a screen of the 我的 tab by its icon, as the user does. */
	private static <T extends android.app.Activity> T fromMyTab(int icon, Class<T> type) {
		// Builds a new MainActivity on every call, so screens opened earlier don't affect the tab
		// state.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.my).performClick();
		main.getLocalActivityManager().getActivity(MainActivity.MY).findViewById(icon).performClick();
		return started(type);
	}

	/**
	 * Returns result.records from a backend answer. keyValues are passed to backend as given.
	 */
	private static JSONArray records(String path, String... keyValues) throws Exception {
		return backend(path, keyValues).getJSONObject("result").getJSONArray("records");
	}

	/** Drags the first row to the left, as a finger does, which shows its right panel. */
	private static void swipeLeft(SwipeListView list) throws Exception {
		// The drag needs a laid-out first row to aim at.
		waitUntil(() -> list.getChildCount() > 0);
		View first = list.getChildAt(0);
		// The drag starts 10 px from the right edge, at the vertical middle of the first row.
		float y = first.getTop() + first.getHeight() / 2f, x = list.getWidth() - 10;
		long t = android.os.SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// Ten moves, each 30 px and 10 ms apart, drag the finger 300 px left over 100 ms. The lift
		// comes at 120 ms at that same x.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 30, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x - 300, y, 0));
		// A scrollX equal to getRightViewWidth means the right panel is fully shown, not
		// half-dragged.
		assertEquals(list.getRightViewWidth(), list.getChildAt(0).getScrollX());
	}

	@Test
	public void ordersPageReloadAndDelete() throws Exception {
		String userId = newUser();
		// Six orders with salenum 1 to 6 at 15.00 each. The newest is listed first and has salenum
		// 6.
		for (int i = 1; i <= 6; i++) {
			backend("/control/order/orderController/add.do", "userid", userId, "shopid", "3", "shopname", "校园快餐",
					"payway", "1", "paystate", "2", "flag", "2", "totalprice", "15.00", "products",
					"[{\"salenum\":\"" + i + "\",\"saleprice\":\"15.00\",\"productname\":\"鸡腿饭\",\"productid\":\"104\"}]");
		}
		MyOrderActivity orders = fromMyTab(R.id.my_order_iv, MyOrderActivity.class);
		final ListView list = (ListView) orders.findViewById(R.id.pull_refresh_list);
		// This is a plain ListView inside the pull scroll view, so no header or footer is counted:
		// five rows is one page.
		waitUntil(() -> list.getAdapter().getCount() == 5);
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("校园快餐", ((TextView) newest.findViewById(R.id.goodsName)).getText().toString());
		assertEquals("数量: 6件", ((TextView) newest.findViewById(R.id.goodsCount)).getText().toString());
		// 90.00 is 6 × 15.00, so the shown total follows quantity times unit price rather than the
		// totalprice of 15.00 that was posted.
		assertEquals("90.00元", ((TextView) newest.findViewById(R.id.goodsPrice)).getText().toString());
		assertEquals("处理中", ((TextView) newest.findViewById(R.id.orderStatus)).getText().toString());

		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) orders.findViewById(R.id.pull_refresh_scrollview);
		// The failed pull-up leaves the page alone, so the next pull-up still brings the sixth
		// order. The pull-down then reloads page 1 only.
		pullUnanswered(pull, true, "获取数据失败");
		pull(pull, true);
		waitUntil(() -> list.getAdapter().getCount() == 6);
		pull(pull, false);
		waitUntil(() -> list.getAdapter().getCount() == 5);

		// Swiping reveals the newest order's delete panel. Tapping it deletes the order on the
		// server and removes the row.
		swipeLeft((SwipeListView) list);
		list.getChildAt(0).findViewById(R.id.item_right).performClick();
		waitForToast("删除订单成功!");
		assertEquals(4, list.getAdapter().getCount());
		// The list's height follows its rows. Switching to the finished tab changes the height,
		// and switching back must bring the four remaining rows, laid out as four children.
		final int fiveRows = list.getLayoutParams().height;
		orders.findViewById(R.id.orderFinish).performClick();
		waitUntil(() -> list.getLayoutParams().height != fiveRows);
		orders.findViewById(R.id.orderHanle).performClick();
		assertEquals(4, list.getAdapter().getCount());
		waitUntil(() -> list.getChildCount() == 4);
		// On the server, five of the six orders remain in state 1 after the delete.
		assertEquals(5, backend("/control/order/orderController/getMyOrderList.do", "userid", userId, "page", "1",
				"state", "1").getJSONObject("result").getInt("total"));
	}

	@Test
	public void ordersOfEachStateAndTheirDetail() throws Exception {
		// The demo user has one order in each of the handled, cancelled and finished states, told
		// apart by order number.
		loggedInAs(DEMO_USER);
		MyOrderActivity orders = fromMyTab(R.id.my_order_iv, MyOrderActivity.class);
		final ListView list = (ListView) orders.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("20251205100000601", row(list.getAdapter(), 0, R.id.orderName));
		orders.findViewById(R.id.orderCancel).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1 && "20251128180000603".equals(row(list.getAdapter(), 0, R.id.orderName)));
		assertEquals("已取消", row(list.getAdapter(), 0, R.id.orderStatus));
		orders.findViewById(R.id.orderFinish).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 1 && "20251201120000602".equals(row(list.getAdapter(), 0, R.id.orderName)));

		// Tapping the finished order passes its id, 602. The detail is then built from that intent
		// directly.
		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(orders).getNextStartedActivity();
		assertEquals("602", intent.getStringExtra("orderId"));
		final OrderDetalActivity detail = Robolectric.buildActivity(OrderDetalActivity.class, intent).setup().get();
		final android.widget.LinearLayout goods = (android.widget.LinearLayout) detail.findViewById(R.id.addlayout);
		// Two children in addlayout are the order's goods rows. The detail is read once they are
		// in place.
		waitUntil(() -> goods.getChildCount() == 2);
		assertEquals("20251201120000602", text(detail, R.id.tv_order_code));
		assertEquals("已完成", text(detail, R.id.tv_state));
		assertEquals("川味小馆", text(detail, R.id.tv_shop_name));
		assertEquals("支付宝支付", text(detail, R.id.tv_pay_style));
		assertEquals("未付款", text(detail, R.id.alipay_state));
		assertEquals("54.50元", text(detail, R.id.tv_pay_money));
		// For this order, tv_address, tv_person_name and tv_address_phone show the party size, the
		// time slot and the seating.
		assertEquals("4人", text(detail, R.id.tv_address));
		assertEquals("11-13时", text(detail, R.id.tv_person_name));
		assertEquals("包间", text(detail, R.id.tv_address_phone));
		// tatolPrice holds the total as a string without the 元 suffix.
		assertEquals("54.50", ReflectionHelpers.getField(detail, "tatolPrice"));

		// A flag 4 room order shows its pay state in tv_address_phone under a 付款状态 label. The
		// order is deleted again so the demo user's orders stay as the other tests expect.
		String room = backend("/control/order/orderController/add.do", "userid", DEMO_USER, "shopid", "6", "payway", "2",
				"paystate", "2", "flag", "4", "products", "[{\"salenum\":\"1\",\"saleprice\":\"168.00\",\"productid\":\"109\"}]")
				.getJSONObject("result").getString("id");
		final OrderDetalActivity roomDetail = Robolectric.buildActivity(OrderDetalActivity.class,
				new Intent().putExtra("orderId", room).putExtra("flag", "4")).setup().get();
		waitUntil(() -> "未付款".equals(text(roomDetail, R.id.tv_address_phone)));
		assertEquals("付款状态:", text(roomDetail, R.id.tv_address_phone1));
		assertTrue(roomDetail.findViewById(R.id.tv_address_phone).isShown());
		backend("/control/order/orderController/delMyOrder.do", "id", room);

		View pay = detail.findViewById(R.id.alipat_button_ll);
		assertEquals(View.VISIBLE, pay.getVisibility());
		// With the payment not going through, the screen still finishes, but no success toast
		// shows and the pay button stays visible.
		PayTask.setPaid(false);
		pay.performClick();
		waitUntil(() -> detail.isFinishing());
		assertFalse(ShadowToast.showedToast("支付成功"));
		assertEquals(View.VISIBLE, pay.getVisibility());
	}

	@Test
	public void unansweredAddressesAreAskedForABoundedNumberOfTimes() throws Exception {
		// silentServer answers nothing. One request plus MAX_RESEND resends are expected, and
		// after idling the count must not grow, so the retries stop at that bound.
		newUser();
		final SilentServer silent = silentServer();
		Robolectric.buildActivity(MyReceiptAddressActivity.class).setup();
		waitUntil(() -> silent.requests.get() == 1 + HttpUtil.MAX_RESEND);
		idleAWhile();
		assertEquals(1 + HttpUtil.MAX_RESEND, silent.requests.get());
	}

	@Test
	public void addressesAddEditDelete() throws Exception {
		// A new user starts with one address on the server, hence the count of 1 before adding.
		final String userId = newUser();
		MyReceiptAddressActivity addresses = fromMyTab(R.id.my_addr_iv, MyReceiptAddressActivity.class);
		final ListView list = (ListView) addresses.findViewById(R.id.myAddressListView);
		waitUntil(() -> list.getAdapter().getCount() == 1);

		addresses.findViewById(R.id.title_right_txt_btn).performClick();
		EditMyAddressActivity add = started(EditMyAddressActivity.class);
		// Each row is name, address, phone and the expected toast. An address of one blank space
		// counts as empty, and a five-digit phone is rejected.
		String[][] checks = { { "", "宿舍", "13911112222", "姓名为空!" }, { "王五", " ", "13911112222", "地址为空!" },
				{ "王五", "宿舍", "", "联系方式为空!" }, { "王五", "宿舍", "12345", "联系方式格式不正确" } };
		for (String[] c : checks) {
			((EditText) add.findViewById(R.id.name)).setText(c[0]);
			((EditText) add.findViewById(R.id.address)).setText(c[1]);
			((EditText) add.findViewById(R.id.phone)).setText(c[2]);
			add.findViewById(R.id.save_btn).performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		((EditText) add.findViewById(R.id.phone)).setText("0571-88889999");
		// A phone with an area code and a dash passes the format check. Toggling the switch makes
		// the new address, the second record, be stored with flag N.
		add.findViewById(R.id.wiperSwitch).performClick();
		add.findViewById(R.id.save_btn).performClick();
		waitForToast("添加地址成功");
		assertTrue(add.isFinishing());
		JSONArray stored = records("/control/system/trainController/mytrain.do", "userid", userId);
		assertEquals(2, stored.length());
		assertEquals("N", stored.getJSONObject(1).getString("flag"));

		// Reopened with isFromOrder set to false. Tapping row 1 then opens the editor filled with
		// the new address.
		addresses = Robolectric.buildActivity(MyReceiptAddressActivity.class,
				new Intent().putExtra("isFromOrder", "false")).setup().get();
		final ListView again = (ListView) addresses.findViewById(R.id.myAddressListView);
		waitUntil(() -> again.getAdapter().getCount() == 2);
		again.performItemClick(null, 1, 1);
		EditMyAddressActivity edit = started(EditMyAddressActivity.class);
		assertEquals("王五", text(edit, R.id.name));
		((EditText) edit.findViewById(R.id.address)).setText("图书馆");
		edit.findViewById(R.id.save_btn).performClick();
		waitForToast("修改地址成功");
		assertEquals("图书馆", records("/control/system/trainController/mytrain.do", "userid", userId)
				.getJSONObject(1).getString("address"));

		again.performItemClick(null, 1, 1);
		edit = started(EditMyAddressActivity.class);
		// Delete asks for confirmation, and the confirming action is on the dialog's negative
		// button.
		edit.findViewById(R.id.title_right_txt_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitForToast("删除地址成功");
		// The server copy is polled until only the original address is left.
		waitUntil(() -> records("/control/system/trainController/mytrain.do", "userid", userId).length() == 1);
	}

	@Test
	public void favouritesPageOpenAndRemove() throws Exception {
		String userId = newUser();
		// Six shops are favourited with flag 0. The first page shows five, and row 0 is shop 1.
		for (String shop : new String[] { "1", "2", "3", "5", "6", "7" }) {
			backend("/control/website/collectController/collect.do", "userid", userId, "shopid", shop, "flag", "0");
		}
		MyFavActivity favs = fromMyTab(R.id.my_fav_iv, MyFavActivity.class);
		final ListView list = (ListView) favs.findViewById(R.id.pull_refresh_list);
		waitUntil(() -> list.getAdapter().getCount() == 5);
		assertEquals("川味小馆", row(list.getAdapter(), 0, R.id.xt_order_food_tv1));
		// A pull-up loads the sixth favourite.
		pull((PullToRefreshBase<?>) favs.findViewById(R.id.pull_refresh_scrollview), true);
		waitUntil(() -> list.getAdapter().getCount() == 6);

		// Row 1 is shop 2. Tapping it opens ShopIntroduceActivity with that shop id and isFromFav
		// set to "true".
		list.performItemClick(null, 1, 1);
		Intent shop = shadowOf(favs).getNextStartedActivity();
		assertEquals(ShopIntroduceActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals("2", shop.getStringExtra(ShopEntity.SHOP_ID));
		assertEquals("true", shop.getStringExtra("isFromFav"));

		// Removing row 0 unfavourites shop 1, which the server then reports as not held.
		list.getAdapter().getView(0, null, list).findViewById(R.id.item_right).performClick();
		waitForToast("取消收藏成功");
		assertEquals(5, list.getAdapter().getCount());
		assertEquals("N", backend("/control/website/collectController/have.do", "userid", userId, "shopid", "1")
				.getJSONObject("result").getString("have"));
	}

	@Test
	public void pointsTotalAndEntries() throws Exception {
		String userId = newUser();
		// Six shares of 5 points give a total of 30. The first page shows five entries plus the
		// header and footer.
		for (int i = 0; i < 6; i++) {
			backend("/control/website/scoreController/share.do", "userid", userId, "descs", " ", "score", "5");
		}
		final MyIntegralActivity points = fromMyTab(R.id.my_integral_iv, MyIntegralActivity.class);
		final PullToRefreshListView pull = (PullToRefreshListView) points.findViewById(R.id.pull_refresh_list);
		final ListAdapter rows = pull.getRefreshableView().getAdapter();
		waitUntil(() -> "30".equals(text(points, R.id.my_integral_tv2)) && rows.getCount() == 5 + 2);
		assertEquals("+5", row(rows, 1, R.id.integral_num));
		// The failed pull-up must not skip the second page. The next pull-up adds the sixth entry,
		// bringing the count to 8.
		pullUnanswered(pull, true, "获取数据失败");
		pull(pull, true);
		waitUntil(() -> rows.getCount() == 6 + 2);
	}
}
