/*
 * Hosts four child activities inside one screen: each is started through the local activity
 * manager, and its window's decor view becomes a page of a ViewPager. A bottom bar of four tabs,
 * each an image plus a label, stays in step with the pager in both directions: tapping a tab moves
 * the pager, and swiping to a page highlights its tab. Each highlight first calls initBottomBtn to
 * reset all four tabs, then marks one. The Back key is intercepted to ask for confirmation before
 * leaving to the home screen.
 */
package com.raldaren.mas96345;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FrameActivity extends ActivityGroup {
	
	
	/**选项卡ViewPager**/
	private ViewPager mViewPager;
	
	private LinearLayout mMyBottomHomePageBtn;//首页
	private LinearLayout mMyBottomNewsBtn;//消息参照
	private LinearLayout mMyBottomMyBtn;//我的
	private LinearLayout mMyBottomMoreBtn;//更多
	
	private ImageView mMyBottomHomePageImg;
	private ImageView mMyBottomNewsImg;
	private ImageView mMyBottomMyImg;
	private ImageView mMyBottomMoreImg;
	
	private TextView mMyBottomHomePageTxt;
	private TextView mMyBottomNewsTxt;
	private TextView mMyBottomMyTxt;
	private TextView mMyBottomMoreTxt;

	
	/**
	 * Filled by createView in tab order; a page's index here, its tag and its tab number are all
	 * the same value from 0 to 3.
	 */
	private List<View> list = new ArrayList<View>();//页卡视图集合
	private View view = null;
	private View view1 = null;
	private View view2 = null;
	private View view3 = null;
	private PagerAdapter pagerAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_frame);
		initView();
	}

	private void initView() {
	    
	    /**页面内容**/
		mViewPager = (ViewPager) findViewById(R.id.FramePager);
		/**底部按钮布局**/
		mMyBottomHomePageBtn = (LinearLayout) findViewById(R.id.MyBottomHomePageBtn);
		mMyBottomNewsBtn = (LinearLayout) findViewById(R.id.MyBottomNewsBtn);
		mMyBottomMyBtn = (LinearLayout) findViewById(R.id.MyBottomMyBtn);
		mMyBottomMoreBtn = (LinearLayout) findViewById(R.id.MyBottomMoreBtn);
		
		/**底部按钮图片**/
		mMyBottomHomePageImg = (ImageView) findViewById(R.id.MyBottomHomePageImg);
		mMyBottomNewsImg = (ImageView) findViewById(R.id.MyBottomNewsImg);
		mMyBottomMyImg = (ImageView) findViewById(R.id.MyBottomMyImg);
		mMyBottomMoreImg = (ImageView) findViewById(R.id.MyBottomMoreImg);
		
		/**底部按钮文字**/
		mMyBottomHomePageTxt = (TextView) findViewById(R.id.MyBottomHomePageTxt);
		mMyBottomNewsTxt = (TextView) findViewById(R.id.MyBottomNewsTxt);
		mMyBottomMyTxt = (TextView) findViewById(R.id.MyBottomMyTxt);
		mMyBottomMoreTxt = (TextView) findViewById(R.id.MyBottomMoreTxt);
		
		// Must run before setAdapter below, since getCount reads list.size() and would report zero
		// pages otherwise.
		createView();
		
		pagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// instantiateItem returns the page view itself as the key object, so identity
				// comparison is enough.
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public void destroyItem(ViewGroup container, int position,
					Object object) {
				// Only detaches the view; the child activity and its view stay in list, so
				// instantiateItem can add the same view back later.
				container.removeView(list.get(position));
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {

				View v = list.get(position);
				container.addView(v);
				return v;
			}

		};
	
		mViewPager.setAdapter(pagerAdapter);
		 
		
		MyBtnOnclick mytouchlistener=new MyBtnOnclick();
		//设置底部按钮的点击监听
		mMyBottomHomePageBtn.setOnClickListener(mytouchlistener);
		mMyBottomNewsBtn.setOnClickListener(mytouchlistener);
		mMyBottomMyBtn.setOnClickListener(mytouchlistener);
		mMyBottomMoreBtn.setOnClickListener(mytouchlistener);
		
		
		//设置页面切换事件
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				
				// Reset all four tabs first so only the newly selected one stays highlighted.
				initBottomBtn();
				// The tag set in createView identifies the tab; for example swiping to the page at
				// index 2 reads tag 2 and highlights the my tab.
				int flag = (Integer) list.get(arg0).getTag();
				if (flag == 0) {
					// 当前视图为第一个时，将对应页卡按钮设置成被选中的状态
					mMyBottomHomePageImg.setImageResource(R.drawable.main_index_homepage_pressed);
					mMyBottomHomePageTxt.setTextColor(Color.parseColor("#238605"));
				} else if (flag == 1) {	
					mMyBottomNewsImg.setImageResource(R.drawable.main_index_news_pressed);
					mMyBottomNewsTxt.setTextColor(Color.parseColor("#238605"));
				} else if (flag == 2) {	
					mMyBottomMyImg.setImageResource(R.drawable.main_index_my_pressed);
					mMyBottomMyTxt.setTextColor(Color.parseColor("#238605"));
				} else if (flag == 3) {	
					mMyBottomMoreImg.setImageResource(R.drawable.main_index_more_pressed);
					mMyBottomMoreTxt.setTextColor(Color.parseColor("#238605"));
				}
			
				
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
		
			}
		});

	}
	
	
	

	private void createView() {
		// startActivity runs the child activity under the id homepage and returns its Window; that
		// window's decor view becomes page 0.
		view = getLocalActivityManager().startActivity("homepage",
				new Intent(FrameActivity.this, HomePageActivity.class)).getDecorView();
		// The tag is boxed as an Integer, matching the cast in onPageSelected.
		view.setTag(0);
		list.add(view);

		view1 = getLocalActivityManager().startActivity("news",
				new Intent(FrameActivity.this, InformationActivity.class))
				.getDecorView();
		view1.setTag(1);
		list.add(view1);

		view2 = getLocalActivityManager().startActivity("my",
				new Intent(FrameActivity.this, MyActivity.class)).getDecorView();
		view2.setTag(2);
		list.add(view2);

		view3 = getLocalActivityManager().startActivity("more",
				new Intent(FrameActivity.this, MoreActivity.class)).getDecorView();
		view3.setTag(3);
		list.add(view3);


	}
	

	/**
	 * 从底部监听器出发
	 */
	private class MyBtnOnclick implements View.OnClickListener{

		@Override
		public void onClick(View arg0) {
			// The listener is shared by all four tab layouts, so the view id picks the tab; any
			// other id falls to default and does nothing.
			int mBtnid=arg0.getId();
			switch (mBtnid) {
			//首页
			case R.id.MyBottomHomePageBtn:
				// Each case moves the pager and then sets the highlight itself, so the tab looks
				// selected even when the pager was already on that page and reports no page
				// change.
				mViewPager.setCurrentItem(0);
				initBottomBtn();
				mMyBottomHomePageImg.setImageResource(R.drawable.main_index_homepage_pressed);
				mMyBottomHomePageTxt.setTextColor(Color.parseColor("#238605"));
				break;
			//消息参照	
			case R.id.MyBottomNewsBtn:
				mViewPager.setCurrentItem(1);
				initBottomBtn();
				mMyBottomNewsImg.setImageResource(R.drawable.main_index_news_pressed);
				mMyBottomNewsTxt.setTextColor(Color.parseColor("#238605"));
				break;
			//我的
			case R.id.MyBottomMyBtn:
				mViewPager.setCurrentItem(2);
				initBottomBtn();
				mMyBottomMyImg.setImageResource(R.drawable.main_index_my_pressed);
				mMyBottomMyTxt.setTextColor(Color.parseColor("#238605"));
				break;
				//更多
			case R.id.MyBottomMoreBtn:
				mViewPager.setCurrentItem(3);
				initBottomBtn();
				mMyBottomMoreImg.setImageResource(R.drawable.main_index_more_pressed);
				mMyBottomMoreTxt.setTextColor(Color.parseColor("#238605"));
				break;

			default:
				break;
			}
		}
		
	}
	
	
	/**
	 *底部按钮初始化设置的方法 
	 */
	private void initBottomBtn(){
		//底部按钮图片设置回初始状态
		mMyBottomHomePageImg.setImageResource(R.drawable.search_bottem_homepage);
		mMyBottomNewsImg.setImageResource(R.drawable.search_bottem_news);
		mMyBottomMyImg.setImageResource(R.drawable.search_bottem_my);
		mMyBottomMoreImg.setImageResource(R.drawable.search_bottem_more);
		
		//底部按钮文本设回初始状态
		mMyBottomHomePageTxt.setTextColor(getResources().getColor(R.color.search_bottem_textcolor));
		mMyBottomNewsTxt.setTextColor(getResources().getColor(R.color.search_bottem_textcolor));
		mMyBottomMyTxt.setTextColor(getResources().getColor(R.color.search_bottem_textcolor));
		mMyBottomMoreTxt.setTextColor(getResources().getColor(R.color.search_bottem_textcolor));

		
		
	}
	
	 /**退出**/
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of Back opens the dialog; the press event and all other keys go to the
		// default handling. The single & evaluates both comparisons but gives the same result as
		// &&.
		boolean flag=event.getKeyCode()==KeyEvent.KEYCODE_BACK&event.getAction()==KeyEvent.ACTION_UP;
		if (flag) {
			
			final Dialog dialog = new Dialog(FrameActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			dialog.setContentView(R.layout.dialog_text_button_two);
			TextView title = (TextView) dialog.findViewById(R.id.choice_one_text);
			title.setText("确定要退出吗？");
			
			Button leftBtn = (Button) dialog.findViewById(R.id.left_btn);
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// The left button only closes the dialog, and the activity stays open.
					dialog.dismiss();
				}
			});

			Button rightBtn = (Button) dialog.findViewById(R.id.right_btn);
			rightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					   // Brings up the home screen before finishing this activity, so the user
					   // lands on the launcher.
					   Intent exitIntent = new Intent(Intent.ACTION_MAIN);
						exitIntent.addCategory(Intent.CATEGORY_HOME);
						startActivity(exitIntent);
						dialog.dismiss();
						FrameActivity.this.finish();
				
				}
			});
			dialog.show();

			
		}else {
			return super.dispatchKeyEvent(event);
		}
			// Returning true consumes the Back release so the default handling does not also act
			// on it.
			return true;
			
		
		
		
	}
	
	
}
