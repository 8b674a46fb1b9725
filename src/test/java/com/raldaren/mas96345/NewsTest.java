/*
 * Opens the bulletin and notice lists against the served data and checks paging and the detail
 * screen. Bulletins come ten per page with a load-more footer, and the footer is gone once all
 * twelve are in. A detail shows title, date, author and the HTML content, which is loaded into its
 * WebView with the ckfinder images folder as base URL. A notice with no author and no content
 * shows a bare author label, a toast and no WebView load, and its back button finishes it.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;

import com.raldaren.mas96345.information.NoticeAnnounceList;
import com.raldaren.mas96345.information.ServiceBulletinList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Service bulletins and notices, their lists and details. */
public class NewsTest extends JobsBase {

	@Test
	public void bulletinsPageByTenAndShowTheirContent() throws Exception {
		ServiceBulletinList screen = Robolectric.setupActivity(ServiceBulletinList.class);
		ListView list = list(screen);
		// Ten bulletin rows plus the footer row.
		assertEquals(10 + 1, list.getAdapter().getCount());
		list.findViewById(R.id.loadMoreButton).performClick();
		waitUntil(() -> list.getAdapter().getCount() == 12
				&& !ShadowDialog.getLatestDialog().isShowing());
		// Twelve rows in the adapter and no footer: the second page held the last two bulletins.
		assertEquals(0, list.getFooterViewsCount());

		Activity info = openRow(screen, list, 11);
		assertEquals("冬季水管防冻提示", text(info, R.id.title));
		assertEquals("发布时间:2026-11-01 09:00:00", text(info, R.id.date));
		assertEquals("作者：96345服务中心", text(info, R.id.author));
		ShadowWebView.LoadDataWithBaseURL page = shadowOf(
				(WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL();
		assertEquals("<p>各服务企业：</p><p>冬季水管防冻提示，请各单位认真阅读并遵照执行。</p>", page.data);
		assertEquals(Mas96345Application.DefaultUrl + "/assets/plugins/ckfinder/userfiles/images/", page.baseUrl);
	}

	@Test
	public void noticeWithoutAuthorOrContentSaysSo() throws Exception {
		NoticeAnnounceList screen = Robolectric.setupActivity(NoticeAnnounceList.class);
		ListView list = list(screen);
		assertEquals(3, list.getAdapter().getCount());
		// With only three notices, no load-more footer is shown.
		assertEquals(0, list.getFooterViewsCount());

		Activity info = openRow(screen, list, 0);
		assertEquals("客户端1.1版本发布", text(info, R.id.title));
		assertEquals("作者：", text(info, R.id.author));
		assertEquals("暂无内容", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
		click(info, R.id.top_btn_left);
		assertTrue(info.isFinishing());
	}
}
