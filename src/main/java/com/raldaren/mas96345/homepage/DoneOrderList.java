/*
 * Shows a paged list of finished orders for the organization id that the application holds when
 * the activity is built. onCreate wires the views and starts getInitialData, which fetches the
 * first ten records on a worker thread and parses them with FixmyDataList into mylist. It then
 * posts a code through sendMsg to handler, which builds the adapter on the UI thread. The
 * load-more footer button calls LoadMoreData, which requests the page after the adapter's current
 * count into tlist, and handler appends those rows to both the adapter and mylist. The footer is
 * removed once a page returns fewer than ten rows, or returns nothing.
 */
package com.raldaren.mas96345.homepage;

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

import com.raldaren.entityclass.CommercialOrderClass;
import com.raldaren.mas96345.Mas96345Application;
import com.raldaren.mas96345.R;
import com.raldaren.utils.OperationUtils;
import com.raldaren.utils.UrlMotheds;
import com.raldaren.utils.Utips;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoneOrderList extends Activity implements View.OnClickListener, AbsListView.OnScrollListener {
	private ImageButton imbtnBack;
	private ImageButton imbtnRefresh;
	private Button loadMoreButton;
	private LinearLayout llNoneOrder;
	private View loadMoreView;
	private ListView listview;
	private PaginationAdapter adapter;
	private int datasize;
	/**
	 * Parsed records read by the item click, which looks them up by list position; later pages are
	 * appended here by the handler.
	 */
	private List<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>();
	/**
	 * Holds only the latest page fetched by LoadMoreData until the handler copies its rows into
	 * mylist.
	 */
	private List<Map<String, Object>> tlist = new ArrayList<Map<String, Object>>();
	private int visibleItemCount;
	private int visibleLastIndex = 0;
	private Integer startNum, endNum, countNum;
	/**
	 * Number of rows in the adapter when load-more was tapped; the next request starts at
	 * icount+1, e.g. 10 rows gives start 11.
	 */
	private Integer icount;
	private Integer whichItem;
	private ProgressDialog pd;
	private String orgId;
	
	public DoneOrderList() {
		super();
		this.datasize = 0;
		this.startNum = 1;
		this.endNum = 10;
		this.countNum = 10;
		this.icount = 0;
		this.whichItem = 0;
		// Copied once at construction, so a later change to the application's orgID is not seen by
		// this screen.
		this.orgId = Mas96345Application.orgID;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commercial_done_order_list);
		imbtnBack=(ImageButton)findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		
		imbtnRefresh=(ImageButton)findViewById(R.id.top_btn_right);
		imbtnRefresh.setOnClickListener(this);
		llNoneOrder = (LinearLayout)this.findViewById(R.id.mainll);
		pd = new ProgressDialog(this);
		pd.setMessage("加载中，请稍后...");
		loadMoreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		loadMoreButton = (Button) loadMoreView.findViewById(R.id.loadMoreButton);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taken on the UI thread before the worker starts, so the worker builds its
				// request from a fixed count.
				icount=adapter.getCount();
				pd.show();
				loadMoreButton.setText("正在加载中...");
				tlist.clear();
				LoadMoreData();				
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long id) {
				
				whichItem=index;
				Intent i=new Intent(DoneOrderList.this,DoneOrder.class);
				Bundle b=new Bundle();
				// The selected record goes to the detail screen under the key "data", after
				// passing through Utips.checkHashMap.
				b.putSerializable("data", Utips.checkHashMap(mylist.get(index)));
				i.putExtras(b);
				startActivity(i);
			}
		});
		// The footer is added before any adapter is set, because older Android versions require
		// addFooterView before setAdapter.
		listview.addFooterView(loadMoreView);
		initializeAdapter();
		listview.setOnScrollListener(this);
	}
	
	private void initializeAdapter() {
		// The dialog stays up until the handler cancels it, which every result code does.
		pd.show();
		getInitialData();
	}
	
	 private void getInitialData() {
		new Thread(new Runnable(){
    		public void run(){
    			// First page: start index 1, page size 10.
    			String result=OperationUtils.queryTenRecord(UrlMotheds.url_query_donelist,orgId,"1","10");
    			// A null reply, the text "null", an empty reply or one that is not a list of orders
    			// is treated as having no orders, so the empty-state layout is shown.
    			if(result==null || result.equals("null")){sendMsg(9);return;}
    			if (result.equals("")) {sendMsg(9);return;}
    			try {
    				// mylist is replaced on the worker thread; the UI thread reads it only after
    				// receiving code 1.
    				mylist = FixmyDataList(result);
    				sendMsg(1);
    			} catch (JSONException e) {
					e.printStackTrace();
					sendMsg(9);
				}
    		}
    	}).start();
		
	 }
	 
	 private void LoadMoreData()
	 {
		 new Thread(new Runnable(){
	    		public void run(){
	    			// The start index is 1-based and the page size is fixed at 10. A null or
	    			// "null" or empty reply means there are no more pages.
	    			String result=OperationUtils.queryTenRecord(UrlMotheds.url_query_donelist,orgId,String.valueOf(icount+1),"10");
	    			if(result==null || result.equals("null")){sendMsg(10);return;}
	    			if (result.equals("")) {sendMsg(10);return;}
	    			try {
	    				tlist = FixmyDataList(result);
	    				sendMsg(2);
					} catch (JSONException e) {
						e.printStackTrace();
						// A parse failure on a later page only restores the button text and keeps
						// the footer, so the user can tap again.
						sendMsg(8);
					}
	    		}
	    	}).start();
	 }
	 
	 /**
	  * Turns a JSON array of orders into flat maps. getString and getJSONObject throw if a key is
	  * missing, so one incomplete record fails the whole page.
	  */
	 private List<Map<String, Object>> FixmyDataList(String json) throws JSONException {
		List<Map<String, Object>> myListMap = new ArrayList<Map<String, Object>>();
		JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				Map<String, Object> myMap = new HashMap<String, Object>();
				JSONObject obj = arr.getJSONObject(i);
				
				String eventID  = obj.getString("EventID");
				myMap.put("EventID", eventID);
				
				String helpName  = obj.getString("HelpName");
				myMap.put("HelpName", helpName);
				
				String eventDes = obj.getString("EventDesc");
				myMap.put("EventDesc", eventDes);
				
				// The keys are crossed: GpsY is stored under "Lon" and GpsX under "Lat".
				String lon = obj.getString("GpsY");
				myMap.put("Lon", lon);
				
				String lat = obj.getString("GpsX");
				myMap.put("Lat", lat);
				
				String sendDate = obj.getString("SendDate");
				myMap.put("SendDate", sendDate);
				
				String tel = obj.getString("HelpTel");
				myMap.put("HelpTel", tel);
				
				String address = obj.getString("EventAdd");
				myMap.put("EventAdd", address);
				
				String comment = obj.getString("ComContent");
				myMap.put("ComContent", comment);
				
				String cashnum = obj.getString("ComHelpPay");
				myMap.put("ComHelpPay", cashnum);
				
				String helppay = obj.getString("HelpPay");
				myMap.put("HelpPay", helppay);
				
				String helpcomment = obj.getString("HandleDesc");
				myMap.put("HandleDesc", helpcomment);
				
				String handletime = obj.getString("HandleDate");
				myMap.put("HandleDate", handletime);
				
				// CscTypeZL must be a nested object; if it is absent or not an object,
				// getJSONObject throws and the whole page fails.
				JSONObject cscTypeZL = obj.getJSONObject("CscTypeZL");
				
				String type = cscTypeZL.getString("Title");
				// Any title containing the text "null" is blanked, not just the exact word; e.g.
				// "null" becomes "".
				if(type.contains("null"))
				{
					myMap.put("Title", "");
				}
				else
				{
					myMap.put("Title", type);
				}
				myListMap.add(myMap);
			}
		return myListMap;
	 }
	 
	 Handler handler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				// Codes: 1 first page parsed, 2 later page parsed, 8 later page failed to parse, 9
				// first page empty or failed, 10 no further pages.
				switch (msg.what) {
				case 1:
					pd.cancel();
					llNoneOrder.setVisibility(View.GONE);
					List<CommercialOrderClass> commercialorders=new ArrayList<CommercialOrderClass>();
					for(int i=0;i<mylist.size();i++){
						CommercialOrderClass items=new CommercialOrderClass();
						try{
							
							items.setOrderDescrip(mylist.get(i).get("EventDesc").toString());
							// An ISO-style value such as yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd
							// HH:mm:ss for display.
							items.setOrderCreateDate(mylist.get(i).get("SendDate").toString().replace("T", " "));
							items.setOrderType(mylist.get(i).get("Title").toString());
							items.setOrderAddr(mylist.get(i).get("EventAdd").toString());
							commercialorders.add(items);
						}
						catch(Exception e)
						{
							e.getMessage();
						}
					}
					
					adapter = new PaginationAdapter(commercialorders);
					listview.setAdapter(adapter);
					// Fewer than ten rows means the first page was also the last; e.g. 7 rows
					// removes the footer and shows the done toast.
					if(adapter.getCount()<10)
					{
						listview.removeFooterView(loadMoreView);
						listview.invalidate();
						Toast.makeText(getApplication(), "数据全部加载完!", Toast.LENGTH_LONG).show();
					}
					
					break;
				case 2:
					pd.cancel();
					for(int i=0;i<tlist.size();i++){
						CommercialOrderClass items=new CommercialOrderClass();
						try{
							
							items.setOrderDescrip(tlist.get(i).get("EventDesc").toString());
							items.setOrderCreateDate(tlist.get(i).get("SendDate").toString().replace("T", " "));
							items.setOrderType(tlist.get(i).get("Title").toString());
							items.setOrderAddr(tlist.get(i).get("EventAdd").toString());
							// Each row is added to the adapter and to mylist in the same step, so
							// a later tap on that position reads the matching record.
							adapter.addCommercialOrderItem(items);
							mylist.add(tlist.get(i));
						}
						catch(Exception e)
						{
							e.getMessage();
						}
					}
					// A page with fewer than ten rows is the last one; the footer is removed and
					// the handler returns before resetting the button text.
					if(tlist.size()<10)
					{
						listview.removeFooterView(loadMoreView);
						listview.invalidate();
						Toast.makeText(getApplication(), "数据全部加载完!", Toast.LENGTH_LONG).show();
						return;
					}
					// Appended rows only appear after this notification, because the adapter's
					// list was changed in place.
					adapter.notifyDataSetChanged();
					listview.requestFocusFromTouch();
					loadMoreButton.setText("查看更多...");
					break;
				case 8:
					pd.cancel();
					loadMoreButton.setText("查看更多...");
					break;
				case 9:
					pd.cancel();
					llNoneOrder.setVisibility(View.VISIBLE);
					break;
				case 10:
					pd.cancel();
					// An empty or null reply for a later page ends paging the same way a short
					// page does.
					listview.removeFooterView(loadMoreView);
					listview.invalidate();
					Toast.makeText(getApplication(), "数据全部加载完!", Toast.LENGTH_LONG).show();
					break;	
					

				}
			}
	    	

	    };
	    
	    /**
	     * handler is created when the activity is constructed, on the main thread, so workers use
	     * this to hand their results to the UI.
	     */
	    private void sendMsg(int flag) {
			Message msg = new Message();
			msg.what = flag;
			handler.sendMessage(msg);
		}
	 
	 /**
	  * Wraps the list it is given and appends to it directly; new rows become visible after
	  * notifyDataSetChanged.
	  */
	 class PaginationAdapter extends BaseAdapter{
		 List<CommercialOrderClass> commercialOrderItems;
		 public PaginationAdapter(List<CommercialOrderClass> commercialOrderItems){
			 this.commercialOrderItems=commercialOrderItems;
		 }
		@Override
		public int getCount() {
			return commercialOrderItems.size();
		}

		@Override
		public Object getItem(int position) {
			return commercialOrderItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
		       // A recycled row is reused as is; every text field is set again below, so no stale
		       // text remains.
		       view = getLayoutInflater().inflate(R.layout.todo_order_list_item, null);
		    }
		    
			TextView tvTitle=(TextView)view.findViewById(R.id.ordername);
			tvTitle.setText(commercialOrderItems.get(position).getOrderDescrip());
			
			TextView tvdateEx=(TextView)view.findViewById(R.id.date);
			// Shows the first ten characters, the yyyy-MM-dd part; a create date shorter than ten
			// characters makes subSequence throw.
			tvdateEx.setText(commercialOrderItems.get(position).getOrderCreateDate().subSequence(0, 10));
			
			TextView tvDate=(TextView)view.findViewById(R.id.orderdate);
			tvDate.setText("派遣时间："+commercialOrderItems.get(position).getOrderCreateDate());
			
			TextView tvType=(TextView)view.findViewById(R.id.ordertype);
			tvType.setText("类型："+commercialOrderItems.get(position).getOrderType());
			
			TextView tvAddr=(TextView)view.findViewById(R.id.order_addr);
			tvAddr.setText("地址："+commercialOrderItems.get(position).getOrderAddr());
			
			return view;
		}
		public void addCommercialOrderItem(CommercialOrderClass commercialorderitem) {
			commercialOrderItems.add(commercialorderitem);
		}

	 }
	 
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.visibleItemCount = visibleItemCount;
		// e.g. firstVisibleItem 3 and visibleItemCount 5 give index 7; the count includes the
		// footer row when it is on screen.
		visibleLastIndex = firstVisibleItem + visibleItemCount - 1;

		Log.e("========================= ", "========================");
		Log.e("firstVisibleItem = ", firstVisibleItem + "");
		Log.e("visibleItemCount = ", visibleItemCount + "");
		Log.e("totalItemCount = ", totalItemCount + "");
		Log.e("========================= ", "========================");

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		int itemsLastIndex = adapter.getCount() - 1; // 数据集最后一项的索引
		int lastIndex = itemsLastIndex + 1; // 加上底部的loadMoreView项

	}

	@Override
	public void onClick(View v) {
		// Back closes the screen; other ids fall through with no action.
		switch(v.getId()){
		case R.id.top_btn_left:
			finish();
			break;
		}
	}

}
