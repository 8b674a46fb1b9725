/*
 * Builds the home screen: a ViewPager banner of two fragments on top and a grid of five icon
 * entries, each opening its own screen when tapped. The static initGrid is shared with the news
 * page. It looks up R.id.gridview in whatever activity it is given, so it must run after that
 * activity's setContentView. Its three arrays are parallel, so index i of each describes the same
 * cell.
 */
package com.raldaren.mas96345;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.raldaren.fragement.MyFragmentthree;
import com.raldaren.fragement.MyFragmenttwo;
import com.raldaren.mas96345.homepage.CommercialNeedToKnow;
import com.raldaren.mas96345.homepage.ContactCenter;
import com.raldaren.mas96345.homepage.DoneOrderList;
import com.raldaren.mas96345.homepage.ServiceQuery;
import com.raldaren.mas96345.homepage.ToDoOrderList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 首页：顶部轮播图与功能入口
 * */
public class HomePageActivity extends FragmentActivity {
	private ViewPager mViewPager;
	/**
	 * Banner pages in display order; the adapter below serves them by position and takes its count
	 * from this list.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_homepage);

		fragments.add(new MyFragmenttwo(this));
		fragments.add(new MyFragmentthree(this));
		mViewPager = (ViewPager) findViewById(R.id.viewPager_menu);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			@Override
			public int getCount() {
				return fragments.size();
			}
		});

		initGrid(this, new String[] { "待办工单", "已办工单", "服务查询", "联系中心", "商家须知" },
				new int[] { R.drawable.order_doing, R.drawable.order_done,
						R.drawable.service_query, R.drawable.contact_center,
						R.drawable.business_notes },
				new Class<?>[] { ToDoOrderList.class, DoneOrderList.class,
						ServiceQuery.class, ContactCenter.class,
						CommercialNeedToKnow.class });
	}

	/**
	 * 功能入口网格：第i项显示names[i]与icons[i]，点击打开pages[i]
	 */
	static void initGrid(final Activity activity, String[] names, int[] icons,
			final Class<?>[] pages) {
		List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
		// The names array sets the cell count, so icons and pages need at least as many entries,
		// or a lookup throws.
		for (int i = 0; i < names.length; i++) {
			Map<String, Object> item = new HashMap<String, Object>();
			// These keys are the from-names given to SimpleAdapter below, which copies each value
			// to the view with the matching id in grid_item.
			item.put("iv_item", icons[i]);
			item.put("tv_item", names[i]);
			items.add(item);
		}
		GridView gridView = (GridView) activity.findViewById(R.id.gridview);
		gridView.setAdapter(new SimpleAdapter(activity, items, R.layout.grid_item,
				new String[] { "iv_item", "tv_item" }, new int[] { R.id.iv_item,
						R.id.tv_item }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes pages directly, e.g. tapping the third cell (position 2) on
				// the home page starts ServiceQuery.
				activity.startActivity(new Intent(activity, pages[position]));
			}
		});
	}
}
