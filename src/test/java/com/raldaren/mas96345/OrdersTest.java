/*
 * Drives the company's work-order screens after logging in as a company. The to-do list pages ten
 * at a time, refreshes and marks recent orders hot. Handling an order checks its inputs, commits
 * the amount and reloads the list, and the map opens only for orders that have coordinates. The
 * done list pages and shows its amounts. Each test edits or reads the order records in
 * service.data, and helpers find an order by EventID, count rows without the footer and read one
 * row's text.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaren.mas96345.homepage.DoOrder;
import com.raldaren.mas96345.homepage.DoneOrder;
import com.raldaren.mas96345.homepage.DoneOrderList;
import com.raldaren.mas96345.homepage.ToDoOrderList;
import com.raldaren.mas96345.homepage.ViewMap;
import com.raldaren.mas96345.information.NoticeAnnounceList;
import com.raldaren.mas96345.information.ServiceBulletinList;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** To-do orders, handling one, its map, done orders. */
public class OrdersTest extends JobsBase {

	@Before
	public void logIn() {
		// Runs before each test, so every screen below works as a logged-in company.
		loginAsCompany();
	}

	/**
	 * Returns the record held in service.data, not a copy, so a put on it changes what later
	 * requests are answered with; null when no EventID matches.
	 */
	private JSONObject order(String eventId) throws Exception {
		JSONArray orders = service.data.getJSONArray("orders");
		for (int i = 0; i < orders.length(); i++) {
			if (orders.getJSONObject(i).getString("EventID").equals(eventId)) {
				return orders.getJSONObject(i);
			}
		}
		return null;
	}

	/**
	 * Formats now minus the given hours in the SendDate pattern; hoursAgo(2) at 14:00 gives 12:00.
	 * The long constant keeps the product from overflowing int, which would happen past about 596
	 * hours.
	 */
	private static String hoursAgo(int hours) {
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System
				.currentTimeMillis() - hours * 3600000L));
	}

	/**
	 * Counts only data rows, because the adapter count includes the load-more footer; 11 with the
	 * footer gives 10.
	 */
	private static int rows(ListView list) {
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/**
	 * Builds a fresh row view for that position, so the row need not be on screen to be read.
	 */
	private static String rowText(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText()
				.toString();
	}

	/**
	 * Waits for both the expected row count and the latest dialog to close, so the check runs only
	 * after the page has been added.
	 */
	private static void loadMore(ListView list, int rowsAfter) {
		list.findViewById(R.id.loadMoreButton).performClick();
		waitUntil(() -> rows(list) == rowsAfter && !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void toDoListPagesByTenAndRefreshes() throws Exception {
		ToDoOrderList screen = Robolectric.setupActivity(ToDoOrderList.class);
		ListView list = list(screen);
		// Ten rows and one footer: a full first page keeps the load-more button.
		assertEquals(10, rows(list));
		assertEquals(1, list.getFooterViewsCount());
		assertEquals(order("E2026120002").getString("EventDesc"), rowText(list, 0, R.id.ordername));
		loadMore(list, 12);
		assertEquals(0, list.getFooterViewsCount());

		// Once E2026110001 is made the newest sent, pressing refresh must bring it to the top,
		// which shows the list is fetched again.
		order("E2026110001").put("SendDate", hoursAgo(0));
		click(screen, R.id.top_btn_right);
		waitUntil(() -> rowText(list(screen), 0, R.id.ordername).equals(
				order("E2026110001").getString("EventDesc")));
	}

	@Test
	public void pagingEndsOnNullAndEmptyShowsNone() throws Exception {
		// Ten to-do orders are left, so the second page request finds nothing. The wait must still
		// end, with ten rows and no footer.
		service.data.getJSONArray("orders").remove(0);
		service.data.getJSONArray("orders").remove(0);
		ListView list = list(Robolectric.setupActivity(ToDoOrderList.class));
		assertEquals(10, rows(list));
		loadMore(list, 10);
		assertEquals(0, list.getFooterViewsCount());

		service.data.put("orders", new JSONArray());
		ToDoOrderList empty = Robolectric.setupActivity(ToDoOrderList.class);
		list(empty);
		assertTrue(shown(empty.findViewById(R.id.mainll)));
	}

	@Test
	public void hotMarksOrdersSentWithinAboutThreeHours() throws Exception {
		// A send time two hours back must show the hot mark on row 0, and one four hours back must
		// not on row 1.
		order("E2026110001").put("SendDate", hoursAgo(2));
		order("E2026110002").put("SendDate", hoursAgo(4));
		ListView list = list(Robolectric.setupActivity(ToDoOrderList.class));
		View hotRow = list.getAdapter().getView(0, null, list);
		assertTrue(shown(hotRow.findViewById(R.id.hot)));
		assertFalse(shown(list.getAdapter().getView(1, null, list).findViewById(R.id.hot)));
		// a row view used again for an older order
		assertFalse(shown(list.getAdapter().getView(2, hotRow, list).findViewById(R.id.hot)));
	}

	@Test
	public void handlingAnOrderCommitsItInFenAndReloadsTheList() throws Exception {
		ToDoOrderList screen = Robolectric.setupActivity(ToDoOrderList.class);
		DoOrder doOrder = openRow(screen, list(screen), 0);
		assertEquals("工单编号：E2026120002", text(doOrder, R.id.eventid));

		click(doOrder, R.id.call_phone);
		Intent call = shadowOf(doOrder).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:18605550112", call.getDataString());

		// Picking item 1 in the opinion dialog must copy that string from R.array.often_opinion
		// into the opinion field.
		click(doOrder, R.id.often_opinion);
		ListView opinions = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		opinions.performItemClick(opinions.getAdapter().getView(1, null, opinions), 1, 1);
		assertEquals(doOrder.getResources().getStringArray(R.array.often_opinion)[1],
				text(doOrder, R.id.et_opinion));

		type(doOrder, R.id.et_money, "12.5");
		click(doOrder, R.id.cashandfinish);
		waitUntil(() -> "工单提交成功".equals(dialogText()));
		// The amount reaches the service in fen: 12.5 yuan × 100 = 1250.
		assertEquals(1250, order("E2026120002").getInt("ComHelpPay"));
		// Closing the success dialog finishes the screen with RESULT_OK.
		ShadowDialog.getLatestDialog().findViewById(R.id.one_btn).performClick();
		assertTrue(doOrder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(doOrder).getResultCode());

		// Given that result, the list reloads; E2026120002 is now done, so E2026120001 moves to
		// the top.
		shadowOf(screen).receiveResult(new Intent(screen, DoOrder.class), Activity.RESULT_OK, null);
		waitUntil(() -> rowText(list(screen), 0, R.id.ordername).equals(
				order("E2026120001").getString("EventDesc")));
	}

	@Test
	public void commitNeedsAmountAndOpinion() throws Exception {
		ToDoOrderList screen = Robolectric.setupActivity(ToDoOrderList.class);
		DoOrder doOrder = openRow(screen, list(screen), 0);
		// An empty amount is caught first, then an empty opinion, and neither reaches the service,
		// since HandleDate stays null.
		click(doOrder, R.id.cashandfinish);
		assertEquals("请填写实收金额", ((EditText) doOrder.findViewById(R.id.et_money)).getError());
		type(doOrder, R.id.et_money, "30");
		click(doOrder, R.id.cashandfinish);
		assertEquals("请填写意见", ((EditText) doOrder.findViewById(R.id.et_opinion)).getError());
		assertTrue(order("E2026120002").isNull("HandleDate"));

		// left before the answer came: no dialog on a closed screen
		type(doOrder, R.id.et_opinion, "已处理");
		click(doOrder, R.id.cashandfinish);
		ShadowDialog.getLatestDialog().cancel();
		doOrder.finish();
		// A non-null HandleDate proves the commit arrived after the screen finished. The sleep and
		// idle then give a late reply time to be delivered before the check that no dialog text
		// exists.
		waitUntil(() -> !order("E2026120002").isNull("HandleDate"));
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialogText());
	}

	@Test
	public void mapShowsTheOrdersPointOrSaysThereIsNone() throws Exception {
		// Null coordinates on the top order must give the no-position message and start no
		// activity.
		order("E2026120002").put("GpsX", JSONObject.NULL).put("GpsY", JSONObject.NULL);
		ToDoOrderList screen = Robolectric.setupActivity(ToDoOrderList.class);
		DoOrder noPosition = openRow(screen, list(screen), 0);
		click(noPosition, R.id.checkmap);
		assertEquals("没有位置信息，无法定位！", dialogText());
		assertNull(shadowOf(noPosition).getNextStartedActivity());

		DoOrder withPosition = openRow(screen, list(screen), 1);
		click(withPosition, R.id.checkmap);
		ViewMap map = next(withPosition);
		String url = shadowOf((WebView) map.findViewById(R.id.map_View)).getLastLoadedUrl();
		JSONObject order = order("E2026120001");
		assertTrue(url, url.contains("mlat=" + order.getString("GpsX") + "&mlon="
				+ order.getString("GpsY")));
		click(map, R.id.top_btn_left);
		assertTrue(map.isFinishing());
	}

	/** Hands in eight more orders, so that the done list has eleven. */
	private void handleEightMore() throws Exception {
		for (String id : new String[] { "E2026110001", "E2026110002", "E2026110003",
				"E2026110004", "E2026110005", "E2026110006", "E2026110007", "E2026110008" }) {
			// Setting HandleDate is what makes an order done; 500 is in fen, like the committed
			// amounts.
			order(id).put("HandleDate", order(id).getString("SendDate")).put("ComHelpPay", 500);
		}
	}

	@Test
	public void doneListPagesAndShowsAmountsInYuan() throws Exception {
		handleEightMore();
		order("E2026110001").put("ComHelpPay", JSONObject.NULL);
		DoneOrderList screen = Robolectric.setupActivity(DoneOrderList.class);
		ListView list = list(screen);
		// Ten on the first page, the eleventh after loading more, then no footer.
		assertEquals(10, rows(list));
		loadMore(list, 11);
		assertEquals(0, list.getFooterViewsCount());

		DoneOrder justHandled = openRow(screen, list, 0);
		// Amounts show in yuan without trailing zeros (10, 35.5), and a missing amount leaves the
		// label bare.
		assertEquals("实收金额(单位：元)：    10", text(justHandled, R.id.cashnum));
		assertEquals("用户实付（回访）（单位：元）：", text(justHandled, R.id.helppay));
		DoneOrder visited = openRow(screen, list, 9);
		assertEquals("用户实付（回访）（单位：元）：80", text(visited, R.id.helppay));
		assertEquals("办理时间：2026-11-03 16:30:00", text(visited, R.id.handledate));
		assertEquals("实收金额(单位：元)：    35.5", text(openRow(screen, list, 3), R.id.cashnum));
		assertEquals("实收金额(单位：元)：    ", text(openRow(screen, list, 10), R.id.cashnum));
	}

	/** A next page that can't be read ends the wait and keeps the button; a first one shows none. */
	private void assertBrokenPagesEndTheWait(Class<? extends Activity> page, String eleventh,
			String first) throws Exception {
		// A null CscTypeZL on the eleventh order makes the second page unreadable. The wait dialog
		// must still close, with the rows and the button's label left as they were.
		order(eleventh).put("CscTypeZL", JSONObject.NULL);
		ListView list = list(Robolectric.setupActivity(page));
		list.findViewById(R.id.loadMoreButton).performClick();
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, rows(list));
		assertEquals("查看更多...", ((Button) list.findViewById(R.id.loadMoreButton)).getText()
				.toString());
		// The same on the first order breaks the first page, and mainll must show as it does for
		// an empty list.
		order(first).put("CscTypeZL", JSONObject.NULL);
		Activity broken = Robolectric.setupActivity(page);
		list(broken);
		assertTrue(shown(broken.findViewById(R.id.mainll)));
	}

	@Test
	public void brokenOrEmptyPagesEndTheWait() throws Exception {
		ToDoOrderList screen = Robolectric.setupActivity(ToDoOrderList.class);
		ListView list = list(screen);
		// Breaking the top order and refreshing leaves zero rows, because the first page cannot be
		// read.
		order("E2026120002").put("CscTypeZL", JSONObject.NULL);
		click(screen, R.id.top_btn_right);
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, rows(list));
		order("E2026120002").put("CscTypeZL", new JSONObject().put("Title", "水电维修"));
		assertBrokenPagesEndTheWait(ToDoOrderList.class, "E2026110001", "E2026120002");

		handleEightMore();
		assertBrokenPagesEndTheWait(DoneOrderList.class, "E2026110001", "E2026120023");

		// an empty answer ends the wait of every paged list, the news ones too
		Mas96345Application.URL_VAR = serve("", false);
		for (Class<? extends Activity> page : new Class[] { ToDoOrderList.class,
				DoneOrderList.class, ServiceBulletinList.class, NoticeAnnounceList.class }) {
			Activity empty = Robolectric.setupActivity(page);
			list(empty);
			assertTrue(shown(empty.findViewById(R.id.mainll)));
		}
	}
}
