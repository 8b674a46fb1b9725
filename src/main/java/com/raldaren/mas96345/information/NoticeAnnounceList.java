/*
 * Lists notices page by page, ten rows per request, through OperationUtils.getServiceBulletin. The
 * first page is fetched from position 1 when the screen opens. Each press of the footer button
 * fetches from the adapter's current count plus one. Worker threads only store parsed rows in
 * mylist or tlist and post a code to handler, which updates views on the main thread: 1 for the
 * first page, 2 for more rows, 9 for an empty first reply, 10 for an empty later reply. mylist
 * holds the raw rows in the same order as the adapter's items, so a clicked position selects the
 * row handed to NoticeAnnounceInfo. The footer is removed once a page returns fewer than ten rows.
 */
package com.raldaren.mas96345.information;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class NoticeAnnounceList extends Activity implements View.OnClickListener,
		AbsListView.OnScrollListener {
	
	private LinearLayout llNoneOrder; 
	private ListView listview;
	private ImageButton imbtnBack;
	private ImageButton imbtnRefresh;
	private int visibleLastIndex = 0; // 最后的可视项索引
	private int visibleItemCount; // 当前窗口可见项总数
	private int datasize = 0;
	private PaginationAdapter adapter;
	private View loadMoreView;
	private Button loadMoreButton;
	/**
	 * Raw rows, index-aligned with the adapter's items; the item-click listener reads from it by
	 * position.
	 */
	private List<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
	/**
	 * Latest page of extra rows. LoadMoreData's thread replaces it and handler case 2 consumes it.
	 */
	private List<Map<String, Object>> tlist = new ArrayList<Map<String, Object>>();
	private ProgressDialog pd;
	private Integer startNum=1;
	private Integer endNum=10;
	private Integer countNum=10;
	/**
	 * Adapter count when "load more" was pressed; the next request starts at icount+1, e.g. 10
	 * rows shown gives start "11".
	 */
	private Integer icount=0;
	private int whichItem=0;
	String orgId=Mas96345Application.orgID;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noticeannounce);
		//获取top页面相关控件
		imbtnBack = (ImageButton) findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		llNoneOrder=(LinearLayout) findViewById(R.id.mainll);
		// One dialog serves every request: it is shown before each fetch and cancelled in each
		// handler branch that the shown code sends.
		pd = new ProgressDialog(this);
		pd.setMessage("加载中，请稍后...");
		//初始化底部Button
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击事件 加载更多
				icount=adapter.getCount();
				pd.show();// 数据加载中
				loadMoreButton.setText("正在加载中...");
				tlist.clear();
				LoadMoreData();
				
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// 当列表项被选中的监听方法
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				whichItem=position;
				Intent i = new Intent(NoticeAnnounceList.this, NoticeAnnounceInfo.class);
				Bundle b = new Bundle();
				// The row goes through Utips.checkHashMap and is stored under "data", the key
				// NoticeAnnounceInfo reads.
				b.putSerializable("data", Utips.checkHashMap(mylist.get(position)));
				i.putExtras(b);
				startActivityForResult(i, 1);
			}
		});
		// 加载底部刷新条目
		listview.addFooterView(loadMoreView);
		// 初始化Adapter
		initializeAdapter();
		// listView绑定Scroll监听
		listview.setOnScrollListener(this);
	}



	/**
	 * The adapter itself is only created in handler case 1, after onCreate has already added the
	 * footer view.
	 */
	private void initializeAdapter() {
		pd.show();// 数据加载中
		getInitialData();
	}

	private void getInitialData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Page arguments are passed as strings: start position "1" and page size "10".
				String result = OperationUtils.getServiceBulletin(UrlMotheds.url_get_notice,
						"1", "10");
				// A literal "null" reply, an empty one or a failure text shows the empty-state layout
				// instead of a list.
				if(result.equals("null")||result.equals("")||result.contains("查询失败")){
					sendMsg(9);
				}else{
					if (result != null && !result.equals("")) {
						mylist = JsonUtil.getList(result);
						sendMsg(1);
					}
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
	
	private void LoadMoreData()
	{  
         new Thread(new Runnable() {
			@Override
			public void run() {
		    	// Unlike the first load, a reply containing the failure text is not treated as
		    	// empty here; it goes on to JSON parsing.
		    	String result = OperationUtils.getServiceBulletin(UrlMotheds.url_get_notice
		        		, String.valueOf(icount+1), "10"); 
				if (result.equals("null") || result.equals("")) {
					sendMsg(10);
				} else {
					if (result != null && !result.equals("")) {
						tlist = JsonUtil.getList(result);
						sendMsg(2);
					}
				}
			}
		}).start();
		
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// Index of the last visible row, e.g. first 3 with 8 visible gives 10.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;
		Log.e("========================= ",
				"========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ",
				"========================");

	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

	}
	
	// 发送消息到Handler
	private void sendMsg(int flag) {
		// Every worker result reaches the UI only through this, so views are touched only inside
		// handleMessage.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	// 定义Handler
	Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// Runs on the thread that created handler, which is the activity's main thread.
			switch (msg.what) {
			case 1: {
				pd.cancel();
				// Hides the empty-state layout that case 9 shows.
				llNoneOrder.setVisibility(View.GONE);
				List<ServiceBulletins> servicebulletins = new ArrayList<ServiceBulletins>();
				
				// Rows lacking "Title" or "AddDate" are skipped by the catch and dropped from mylist,
				// so the adapter and mylist keep the same rows.
				for (int i = 0; i < mylist.size(); i++) {
					ServiceBulletins items = new ServiceBulletins();
					try {
						items.setBulletinTitle(mylist.get(i).get("Title").toString());
						items.setAddDate(mylist.get(i).get("AddDate").toString().replace("T", " "));
						servicebulletins.add(items);
					} catch (Exception e) {
						e.getMessage();
						// i-- undoes the loop's increment, so the row that slid into slot i is
						// checked next; removing row 2 leaves i at 2 after the increment.
						mylist.remove(i--);
					}
				}
				adapter = new PaginationAdapter(servicebulletins);
				listview.setAdapter(adapter);
				// Counts rows left after bad ones were dropped, so a full page with a malformed
				// row also ends paging.
				if (adapter.getCount() < 10) {
					listview.removeFooterView(loadMoreView);
					listview.invalidate();
					Toast.makeText(getApplication(), "数据全部加载完!",
							Toast.LENGTH_LONG).show();
				}
			}
				break;

			case 2: {
				pd.cancel();
				for (int i = 0; i < tlist.size(); i++) {
					ServiceBulletins items = new ServiceBulletins();
					try {
						items.setBulletinTitle(tlist.get(i).get("Title").toString());
						items.setAddDate(tlist.get(i).get("AddDate").toString().replace("T", " "));
						// Adapter item and raw row are appended together only after both setters
						// succeed, keeping mylist aligned with the adapter; a bad row is skipped
						// in both.
						adapter.addServiceBulletinItem(items);
						mylist.add(tlist.get(i));
					} catch (Exception e) {
						e.getMessage();
					}

				}
				// Uses the raw page size, including skipped rows, to decide whether more pages may
				// exist.
				if (tlist.size() < 10) {
					listview.removeFooterView(loadMoreView);
					listview.invalidate();
					Toast.makeText(getApplication(), "数据全部加载完!",
							Toast.LENGTH_LONG).show();
				} else {
					adapter.notifyDataSetChanged();
					listview.requestFocusFromTouch();
					// Restores the footer text that the click handler changed while loading.
					loadMoreButton.setText("查看更多...");
				}
			}
				break;
			case 8:
				pd.cancel();
				break;
			case 9:
				pd.cancel();
				llNoneOrder.setVisibility(View.VISIBLE);
				break;
			// An empty later page ends paging the same way as a short page does.
			case 10:
				pd.cancel();
				listview.removeFooterView(loadMoreView);
				listview.invalidate();
				Toast.makeText(getApplication(), "数据全部加载完!",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	
	
	
	// 分页Adapter
	class PaginationAdapter extends BaseAdapter {
		/**
		 * Held by reference, so addServiceBulletinItem grows the list that getCount and getView
		 * read.
		 */
		List<ServiceBulletins> serviceBulletinItems;

		public PaginationAdapter(List<ServiceBulletins> serviceBulletinItems) {
			this.serviceBulletinItems = serviceBulletinItems;
		}

		public int getCount() {
			return this.serviceBulletinItems.size();
		}

		public Object getItem(int position) {
			return this.serviceBulletinItems.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the item ID; rows have no other identifier here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			View view = convertView;
			// Reuses a recycled row view and inflates only when none is supplied.
			if (view == null) {
				view = getLayoutInflater().inflate(
						R.layout.service_bulletin_list_item, null);
			}

			TextView tvTitle = (TextView) view.findViewById(R.id.ordername);
			tvTitle.setText(this.serviceBulletinItems.get(position).getBulletinTitle());

			TextView tvdateEx = (TextView) view.findViewById(R.id.orderdate);
			// Replacing 'T' again has no further effect on dates already converted in the handler.
			tvdateEx.setText("发布时间："+ this.serviceBulletinItems.get(position).getAddDate().replace("T", " "));

			return view;
		}

		public void addServiceBulletinItem(ServiceBulletins serviceBulletinItem) {
			serviceBulletinItems.add(serviceBulletinItem);
		}
	}
	

}
