/*
 * Tests the my page, the person info and the bill screen, with the company user logged in before
 * each test. The stub orders give 125.5 in all, three detail rows and the same sum for the last
 * month. Removing the handled orders gives the no-income dialog, and stopping the service gives
 * the query-failed dialog.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.raldaren.mas96345.my.MyBill;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The my page, person info and the bill. */
public class MyTest extends JobsBase {

	@Before
	public void logIn() {
		loginAsCompany();
	}

	@Test
	public void myPageShowsTheCompanyAndOpensPersonInfo() throws Exception {
		FrameActivity frame = Robolectric.setupActivity(FrameActivity.class);
		Activity my = frame.getLocalActivityManager().getActivity("my");
		assertEquals("已登录", text(my, R.id.My_logintoast));
		assertEquals("马鞍山市安心家政服务有限公司", text(my, R.id.My_logincommercialname));
		// The logged-in head image is the smile face drawable.
		assertEquals(R.drawable.face_smile, shadowOf(((ImageView) my.findViewById(R.id.My_head))
				.getDrawable()).getCreatedFromResId());
		click(my, R.id.My_login);
		// Logging in again is refused with a toast.
		assertEquals("已经登录过了", ShadowToast.getTextOfLatestToast());

		click(my, R.id.My_list_person_info);
		Activity person = next(my);
		assertEquals("马鞍山市安心家政服务有限公司", text(person, R.id.cmp_name));
		assertEquals("企业/一技之长者编号：C001", text(person, R.id.comid));
		assertEquals("加盟时间：2013-05-20 00:00:00", text(person, R.id.joindate));

		click(my, R.id.My_list_my_bill);
		assertEquals(MyBill.class.getName(), shadowOf(my).getNextStartedActivity().getComponent()
				.getClassName());
	}

	@Test
	public void billShowsIncomeInYuanAndItsDetail() {
		MyBill bill = Robolectric.setupActivity(MyBill.class);
		waitUntil(() -> text(bill, R.id.money_all).equals("125.5"));
		click(bill, R.id.accountdetail);
		ListView detail = (ListView) bill.findViewById(R.id.listview);
		waitUntil(() -> shown(detail));
		assertEquals(3, detail.getAdapter().getCount());
		assertEquals("125.5", text(bill, R.id.money_one_month));
		assertTrue(shown(bill.findViewById(R.id.one_month_income)));
	}

	@Test
	public void billSaysWhenThereIsNoIncomeOrNoAnswer() throws Exception {
		JSONArray orders = service.data.getJSONArray("orders");
		// Walks backwards so removing an order does not shift the ones still to check. Every order
		// with a HandleDate goes, which leaves no income.
		for (int i = orders.length() - 1; i >= 0; i--) {
			if (!orders.getJSONObject(i).isNull("HandleDate")) {
				orders.remove(i);
			}
		}
		MyBill bill = Robolectric.setupActivity(MyBill.class);
		waitUntil(() -> text(bill, R.id.money_all).equals("0"));
		click(bill, R.id.accountdetail);
		waitUntil(() -> "最近一个月无工单收入!".equals(dialogText()));

		// With the service stopped, the next bill gets no answer and shows the query-failed
		// dialog.
		service.stop();
		Robolectric.setupActivity(MyBill.class);
		waitUntil(() -> "查询失败".equals(dialogText()));
	}
}
