/*
 * Checks the query, hotline and text screens. The query screen asks for a period, counts the
 * company's done orders between two picked dates, and reports when none fall inside. The hotline
 * screens dial the numbers they show and open a contact picker. Each text page must contain a
 * known phrase and close from its back button when it has one.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldaren.mas96345.homepage.CommercialNeedToKnow;
import com.raldaren.mas96345.homepage.ContactCenter;
import com.raldaren.mas96345.homepage.ServiceQuery;
import com.raldaren.mas96345.information.RYBList;
import com.raldaren.mas96345.more.AboutUs;
import com.raldaren.mas96345.more.HelpDoc;
import com.raldaren.mas96345.more.ServicePhoneLine;
import com.raldaren.mas96345.more.TecSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Counting done orders, the hotlines, the text pages. */
public class ScreensTest extends JobsBase {

	/**
	 * Month is 1-based here but 0-based in DatePickerDialog.updateDate, so November (11) becomes
	 * 10. Idling the main looper runs the picker's callback before the next check.
	 */
	private static void pickDate(ServiceQuery query, int button, int year, int month, int day) {
		click(query, button);
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void countsDoneOrdersBetweenTwoPickedDates() throws Exception {
		loginAsCompany();
		ServiceQuery query = Robolectric.setupActivity(ServiceQuery.class);
		click(query, R.id.right_query);
		// Querying before any date is picked gives this prompt.
		assertEquals("请选择查询时间段", dialogText());

		pickDate(query, R.id.btnstart, 2026, 11, 1);
		pickDate(query, R.id.btnend, 2026, 11, 30);
		// The button shows the picked date unpadded and with a 1-based month.
		assertEquals("2026-11-1", text(query, R.id.btnstart));
		click(query, R.id.right_query);
		waitUntil(() -> shown(query.findViewById(R.id.ll_count)));
		// Two of the company's done orders fall in November 2026.
		assertEquals("2", text(query, R.id.totalcount));

		pickDate(query, R.id.btnstart, 2026, 1, 5);
		pickDate(query, R.id.btnend, 2026, 1, 31);
		click(query, R.id.right_query);
		// A period with no done orders gives a toast and keeps the count hidden.
		waitUntil(() -> "未查询到该时间段内的办结工单".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(query.findViewById(R.id.ll_count)));

		// left before the answer came: no dialog on a closed screen
		service.stop();
		click(query, R.id.right_query);
		ShadowDialog.getLatestDialog().cancel();
		query.finish();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(dialogText());
	}

	/**
	 * The dialled number must equal the text of the given TextView, tying the called number to the
	 * shown one.
	 */
	private static void assertDials(Activity screen, int icon, int number) {
		click(screen, icon);
		Intent call = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + text(screen, number), call.getDataString());
	}

	@Test
	public void hotlinesDialTheirShownNumbers() {
		ContactCenter center = Robolectric.setupActivity(ContactCenter.class);
		assertDials(center, R.id.img_hot_line, R.id.hot_line_code);
		assertDials(center, R.id.img_hot_line_complain, R.id.hot_line_complain);
		assertDials(center, R.id.img_hot_line_center, R.id.hot_line_center);
		click(center, R.id.pick_cnt);
		Intent pick = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(Contacts.People.CONTENT_URI, pick.getData());

		ServicePhoneLine phones = Robolectric.setupActivity(ServicePhoneLine.class);
		assertDials(phones, R.id.img_hot_line_in, R.id.hot_line_in);
		assertDials(phones, R.id.img_hot_line_out, R.id.hot_line_out);
	}

	/**
	 * Collects text depth-first, one TextView per line; a view that is neither a TextView nor a
	 * ViewGroup adds nothing.
	 */
	private static String allText(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(allText(((ViewGroup) view).getChildAt(i))).append('\n');
		}
		return text.toString();
	}

	private static void assertShowsAndCloses(Class<? extends Activity> page, String words) {
		Activity screen = Robolectric.setupActivity(page);
		assertTrue(allText(screen.getWindow().getDecorView()).contains(words));
		// Some pages have no back button, so closing is checked only where one exists.
		if (screen.findViewById(R.id.top_btn_left) != null) {
			click(screen, R.id.top_btn_left);
			assertTrue(screen.isFinishing());
		}
	}

	@Test
	public void textPagesShowTheirTextAndClose() {
		assertShowsAndCloses(CommercialNeedToKnow.class, "按约定时间上门服务");
		assertShowsAndCloses(TecSupport.class, "技术人员");
		assertShowsAndCloses(HelpDoc.class, "待办工单");
		assertShowsAndCloses(AboutUs.class, "便民服务中心");
		assertShowsAndCloses(RYBList.class, "红黄黑榜");
	}
}
