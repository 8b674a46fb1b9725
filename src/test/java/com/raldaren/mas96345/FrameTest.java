/*
 * Tests the main frame. The four bottom buttons and swipes must keep the pager page and the
 * highlighted tab in step, and the back key must ask before leaving. The home and news pages
 * hosted inside the frame must list their entries and open the right screens. Each test logs in as
 * the company user first, then starts a fresh FrameActivity.
 */
package com.raldaren.mas96345;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaren.fragement.MyFragmentthree;
import com.raldaren.fragement.MyFragmenttwo;
import com.raldaren.mas96345.homepage.CommercialNeedToKnow;
import com.raldaren.mas96345.homepage.ContactCenter;
import com.raldaren.mas96345.homepage.DoneOrderList;
import com.raldaren.mas96345.homepage.ServiceQuery;
import com.raldaren.mas96345.homepage.ToDoOrderList;
import com.raldaren.mas96345.information.NoticeAnnounceList;
import com.raldaren.mas96345.information.RYBList;
import com.raldaren.mas96345.information.ServiceBulletinList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The main frame, its home page and its news page. */
public class FrameTest extends JobsBase {
	/**
	 * The four bottom tabs; BUTTONS, IMAGES, TEXTS and PRESSED line up by page index.
	 */
	private static final int[] BUTTONS = { R.id.MyBottomHomePageBtn, R.id.MyBottomNewsBtn,
			R.id.MyBottomMyBtn, R.id.MyBottomMoreBtn };
	private static final int[] IMAGES = { R.id.MyBottomHomePageImg, R.id.MyBottomNewsImg,
			R.id.MyBottomMyImg, R.id.MyBottomMoreImg };
	private static final int[] TEXTS = { R.id.MyBottomHomePageTxt, R.id.MyBottomNewsTxt,
			R.id.MyBottomMyTxt, R.id.MyBottomMoreTxt };
	private static final int[] PRESSED = { R.drawable.main_index_homepage_pressed,
			R.drawable.main_index_news_pressed, R.drawable.main_index_my_pressed,
			R.drawable.main_index_more_pressed };
	private FrameActivity frame;

	@Before
	public void openFrame() {
		loginAsCompany();
		frame = Robolectric.setupActivity(FrameActivity.class);
	}

	/**
	 * Checks that page is current, that only its tab text has the colour 0xFF238605, and that its
	 * tab image was made from its pressed drawable.
	 */
	private void assertShows(ViewPager pager, int page) {
		assertEquals(page, pager.getCurrentItem());
		for (int i = 0; i < 4; i++) {
			int color = ((TextView) frame.findViewById(TEXTS[i])).getCurrentTextColor();
			assertEquals(i == page, color == 0xFF238605);
		}
		assertEquals(PRESSED[page], shadowOf(((ImageView) frame.findViewById(IMAGES[page]))
				.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void fourPagesFollowButtonsAndSwipes() {
		ViewPager pager = (ViewPager) frame.findViewById(R.id.FramePager);
		assertEquals(4, pager.getAdapter().getCount());
		// Setting the item directly acts as a swipe, so the tabs must follow pager changes as well
		// as button clicks.
		pager.setCurrentItem(2);
		assertShows(pager, 2);
		pager.setCurrentItem(1);
		assertShows(pager, 1);
		// Clicks from the last tab down to the first, so each click moves to a page other than the
		// one showing.
		for (int i = 3; i >= 0; i--) {
			click(frame, BUTTONS[i]);
			assertShows(pager, i);
		}
	}

	@Test
	public void backAsksBeforeLeaving() {
		// Only the back key's ACTION_UP event is sent, with no ACTION_DOWN before it.
		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("确定要退出吗？", dialogText());
		// The left button cancels: the dialog closes and the frame keeps running.
		dialog.findViewById(R.id.left_btn).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(frame.isFinishing());

		frame.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// The right button confirms: the frame starts the launcher home intent and finishes.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		Intent home = shadowOf(frame).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(frame.isFinishing());
	}

	/**
	 * Clicks each grid cell in order and checks that the next started activity is the matching
	 * screen class. The start is read from the application's record, because the page is a child
	 * activity hosted inside the frame.
	 */
	private void assertEntriesOpen(Activity page, Class<?>... screens) {
		GridView grid = (GridView) page.findViewById(R.id.gridview);
		assertEquals(screens.length, grid.getAdapter().getCount());
		for (int i = 0; i < screens.length; i++) {
			// The click uses a cell view taken from the adapter itself; position and id are both
			// i.
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity()
					.getComponent().getClassName());
		}
	}

	@Test
	public void homePageShowsBannerAndOpensItsEntries() {
		// The home page is the child activity registered as homepage in the frame's
		// LocalActivityManager.
		Activity home = frame.getLocalActivityManager().getActivity("homepage");
		ViewPager banner = (ViewPager) home.findViewById(R.id.viewPager_menu);
		FragmentPagerAdapter adapter = (FragmentPagerAdapter) banner.getAdapter();
		assertEquals(2, adapter.getCount());
		assertTrue(adapter.getItem(0) instanceof MyFragmenttwo);
		assertTrue(adapter.getItem(1) instanceof MyFragmentthree);
		// Waits for the first banner fragment to have its view before touching the grid.
		waitUntil(() -> adapter.getItem(0).getView() != null);
		assertEntriesOpen(home, ToDoOrderList.class, DoneOrderList.class, ServiceQuery.class,
				ContactCenter.class, CommercialNeedToKnow.class);
	}

	@Test
	public void newsPageOpensItsEntries() {
		assertEntriesOpen(frame.getLocalActivityManager().getActivity("news"),
				ServiceBulletinList.class, NoticeAnnounceList.class, RYBList.class);
	}
}
