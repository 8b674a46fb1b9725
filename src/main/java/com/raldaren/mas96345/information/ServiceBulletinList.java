/*
 * Shows a paged list of service bulletins fetched from the server ten rows at a time. Each fetch
 * runs on a worker thread, which stores the parsed rows in a field and posts a code through
 * sendMsg. The handler then updates the views on the UI thread. The first page fills mylist and
 * builds the adapter. Each "load more" page lands in tlist and is appended to both the adapter and
 * mylist, so a list position always indexes the matching raw row when the detail screen opens. The
 * footer button is removed once a page comes back short or empty.
 */
package com.raldaren.mas96345.information;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaren.entityclass.ServiceBulletins;
import com.raldaren.mas96345.Mas96345Application;
import com.raldaren.mas96345.R;
import com.raldaren.utils.JsonUtil;
import com.raldaren.utils.OperationUtils;
import com.raldaren.utils.UrlMotheds;
import com.raldaren.utils.Utips;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceBulletinList extends Activity implements OnClickListener,
		OnScrollListener {

	/**
	 * Assigned only when the first page arrives in handler case 1, so it stays null until then.
	 */
	private PaginationAdapter adapter;

	private int visibleLastIndex = 0;

	private int datasize = 0;

	/**
	 * Raw rows in the same order as the adapter's items; the item click reads the row at the
	 * clicked position.
	 */
	private List<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();

	/**
	 * Rows of the latest extra page, written by the worker thread and read by handler case 2.
	 */
	private List<Map<String, Object>> tlist = new ArrayList<Map<String, Object>>();

	private View loadMoreView;

	private ListView listview;

	private ImageButton imbtnBack;

	private Button loadMoreButton;

	private LinearLayout llNoneOrder;

	private ProgressDialog pd;

	private Integer startNum = 1;

	private Integer endNum = 10;

	private Integer countNum = 10;

	/**
	 * Number of items shown when "load more" was pressed; the next request starts at icount + 1.
	 */
	private Integer icount = 0;

	private int whichItem = 0;

	private ImageButton imbtnRefresh;

	private int visibleItemCount;

	String orgId = Mas96345Application.orgID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.servicebulletin);
		imbtnBack = (ImageButton) findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		llNoneOrder = (LinearLayout) findViewById(R.id.mainll);
		pd = new ProgressDialog(this);
		pd.setMessage("加载中，请稍后...");

		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With 10 items on screen, icount becomes 10 and the next request asks for rows
				// from "11".
				icount = adapter.getCount();
				pd.show();
				loadMoreButton.setText("正在加载中...");
				// Cleared first so that a failed fetch cannot re-append the previous page's rows.
				tlist.clear();
				LoadMoreData();
			}
		});

		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				whichItem = position;
				Intent i = new Intent(ServiceBulletinList.this,
						ServiceBulletinInfo.class);
				Bundle b = new Bundle();
				// Positions index mylist directly, which works because the handler adds or drops
				// raw rows together with adapter items.
				b.putSerializable("data",
						Utips.checkHashMap(mylist.get(position)));
				i.putExtras(b);
				startActivityForResult(i, 1);
			}
		});
		// The footer is attached before any adapter is set, which older ListView versions require
		// for footer views.
		listview.addFooterView(loadMoreView);
		initializeAdapter();
		listview.setOnScrollListener(this);
	}

	private void initializeAdapter() {
		pd.show();
		getInitialData();
	}

	private void getInitialData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The first page is always requested as start "1" with a count of "10".
				String result = OperationUtils
						.getServiceBulletin(
								UrlMotheds.url_get_service_bulletin, "1", "10");
				// The literal "null", an empty reply, or the query-failure text all post code 9,
				// which reveals the empty-state layout.
				if (result.equals("null") || result.equals("") || result.contains("查询失败")) {
					sendMsg(9);
					return;
				}
				if (result != null && !result.equals("")) {
					// Replaced on the worker thread and read only after message 1 reaches the
					// handler.
					mylist = JsonUtil.getList(result);
					sendMsg(1);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void LoadMoreData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The start index is one past the rows already shown, and the count stays at 10.
				String result = OperationUtils.getServiceBulletin(
						UrlMotheds.url_get_service_bulletin,
						String.valueOf(icount + 1), "10");
				// An empty reply or "null" posts code 10, which removes the footer and reports
				// that everything is loaded.
				if (result.equals("null") || result.equals("")) {
					sendMsg(10);
					return;
				}
				if (result != null && !result.equals("")) {
					tlist = JsonUtil.getList(result);
					sendMsg(2);
				}
			}
		}).start();
	}

	@Override
	public void onScroll(AbsListView arg0, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// For example, a first visible item of 3 with 8 visible rows gives a last index of 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ", "========================");
	}

	@Override
	public void onScrollStateChanged(AbsListView list, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1;
		@SuppressWarnings("unused")
		int lastIndex = itemsLastIndex + 1;
	}

	/**
	 * A Handler created with no looper binds to the thread that built the activity, so
	 * handleMessage runs on the main thread.
	 */
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 1: first page loaded, 2: next page loaded, 9: no data, 10: nothing more to load
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Every branch cancels the progress dialog before touching the views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pd.cancel();
				llNoneOrder.setVisibility(View.GONE);
				List<ServiceBulletins> servicebulletins = new ArrayList<ServiceBulletins>();
				// If row 2 of 10 lacks "Title", it is removed and i steps back to 2, so the row
				// that slides into index 2 is still checked.
				for (int i = 0; i < mylist.size(); i++) {
					ServiceBulletins items = new ServiceBulletins();
					try {
						items.setBulletinTitle(mylist.get(i).get("Title")
								.toString());
						items.setAddDate(mylist.get(i).get("AddDate")
								.toString().replace("T", " "));
						servicebulletins.add(items);
					} catch (Exception e) {
						e.getMessage();
						// 跳过的行也从mylist中去掉，点击位置才对得上
						mylist.remove(i--);
					}

				}
				adapter = new PaginationAdapter(servicebulletins);
				listview.setAdapter(adapter);
				// A first page with fewer than ten parsed rows, for example 7, means there are no
				// further pages, so the footer goes away.
				if (adapter.getCount() < 10) {
					listview.removeFooterView(loadMoreView);
					listview.invalidate();
					Toast.makeText(getApplication(), "数据全部加载完!",
							Toast.LENGTH_LONG).show();
				}
				break;
			case 2:
				pd.cancel();
				// A row that fails to parse is skipped in both the adapter and mylist, so the two
				// stay aligned.
				for (int i = 0; i < tlist.size(); i++) {
					ServiceBulletins items = new ServiceBulletins();
					try {
						items.setBulletinTitle(tlist.get(i).get("Title")
								.toString());
						items.setAddDate(tlist.get(i).get("AddDate")
								.toString().replace("T", " "));
						adapter.addServiceBulletinItem(items);
						mylist.add(tlist.get(i));
					} catch (Exception e) {
						e.getMessage();
					}
				}
				// The check uses the raw page size, including unparsed rows; a full page of 10
				// keeps the footer and restores the button text.
				if (tlist.size() < 10) {
					listview.removeFooterView(loadMoreView);
					listview.invalidate();
					Toast.makeText(getApplication(), "数据全部加载完!",
							Toast.LENGTH_LONG).show();
				} else {
					adapter.notifyDataSetChanged();
					listview.requestFocusFromTouch();
					loadMoreButton.setText("查看更多...");
				}
				break;
			case 8:
				pd.cancel();
				break;
			case 9:
				pd.cancel();
				llNoneOrder.setVisibility(View.VISIBLE);
				break;
			case 10:
				pd.cancel();
				listview.removeFooterView(loadMoreView);
				listview.invalidate();
				Toast.makeText(getApplication(), "数据全部加载完!", Toast.LENGTH_LONG)
						.show();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Wraps the caller's list without copying it, and item ids are simply positions.
	 */
	class PaginationAdapter extends BaseAdapter {
		List<ServiceBulletins> serviceBulletinItems;

		@SuppressWarnings("unused")
		public PaginationAdapter(List<ServiceBulletins> serviceBulletinItems) {
			super();
			this.serviceBulletinItems = serviceBulletinItems;
		}

		@Override
		public int getCount() {
			return serviceBulletinItems.size();
		}

		@Override
		public Object getItem(int position) {
			return serviceBulletinItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and a layout is inflated only when the list supplies none.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.service_bulletin_list_item, null);
			}
			TextView tvTitle = (TextView) convertView
					.findViewById(R.id.ordername);
			tvTitle.setText(serviceBulletinItems.get(position)
					.getBulletinTitle());
			TextView tvdateEx = (TextView) convertView
					.findViewById(R.id.orderdate);
			// Dates were already converted in the handler, so this replace leaves them unchanged.
			tvdateEx.setText("发布时间："
					+ serviceBulletinItems.get(position).getAddDate()
							.replace("T", " "));
			return convertView;
		}

		/**
		 * Appends without notifying the list; handler case 2 calls notifyDataSetChanged after a
		 * full page.
		 */
		public void addServiceBulletinItem(ServiceBulletins serviceBulletinItem) {
			serviceBulletinItems.add(serviceBulletinItem);
		}
	}

}
