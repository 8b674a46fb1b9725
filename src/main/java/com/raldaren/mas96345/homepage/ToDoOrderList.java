/*
 * Shows a paged list of pending orders for the organisation in Mas96345Application.orgID and opens
 * DoOrder for a tapped order. Each fetch calls OperationUtils.queryTenRecord on a new background
 * thread, turns the JSON array reply into maps with FixmyDataList, and posts a numbered message
 * that handler runs on the main thread. The handler builds CommercialOrderClass rows for
 * PaginationAdapter. The first page and every refresh replace the adapter, while the footer button
 * appends the next page after the current row count. A RESULT_OK return from DoOrder reloads the
 * first page.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own back and refresh buttons and list scroll events.
 */
public class ToDoOrderList extends Activity implements View.OnClickListener,AbsListView.OnScrollListener{
	
	/**
	 * A new adapter is created on every message 1, and message 2 appends to whichever adapter is
	 * current.
	 */
	private PaginationAdapter adapter;
	private ImageButton imbtnBack,imbtnRefresh;
	private ListView listview;
	private int visibleLastIndex = 0;   //最后的可视项索引 
    private View loadMoreView;          //加载更多对象  
    private Button loadMoreButton;      //加载更多按钮
    private int visibleItemCount;
    private ProgressDialog pd;
    private LinearLayout llNoneOrder;
    
    private int datasize=0;   //数据量

    /**
     * Worker threads replace this with a new list from FixmyDataList, message 2 appends tlist's
     * maps to it, and item taps read it by position.
     */
    private List<Map<String, Object>> mylist = new ArrayList<Map<String, Object>>(); // 被显示的数据
    /**
     * Holds the latest load-more page. The worker thread assigns it before posting message 2, and
     * the handler then reads it.
     */
    private List<Map<String, Object>> tlist = new ArrayList<Map<String, Object>>();

    /**
     * countNum is the page size checked by message 2. icount is the row count when load more is
     * pressed, so the next request starts at icount + 1.
     */
    private Integer	startNum = 1,endNum =10,countNum=10,icount=0;
    private int whichItem=0;
    
    /**
     * Read once, when the activity object is constructed.
     */
    String orgId = Mas96345Application.orgID;
    
 	/**
 	 * Created with the thread that constructs the activity, so handleMessage runs on the UI thread
 	 * even though sendMsg is called from worker threads.
 	 */
 	Handler handler = new Handler() {
 		@Override
 		public void handleMessage(Message msg) {
 			switch (msg.what) {
 			case 1:
 				pd.cancel();
 				llNoneOrder.setVisibility(View.GONE);
 				// A map lacking any of the four keys makes toString throw NullPointerException,
 				// and that map gets no row.
 				List<CommercialOrderClass> commercialorders = new ArrayList<CommercialOrderClass>();
 				for(int i = 0; i < mylist.size(); i++){
 					CommercialOrderClass items = new CommercialOrderClass();
 					try {
 						items.setOrderDescrip(mylist.get(i).get("EventDesc").toString());
 						// Replacing the "T" between date and time yields the "yyyy-MM-dd HH:mm:ss"
 						// form that compareTime parses.
 						items.setOrderCreateDate(mylist.get(i).get("SendDate").toString().replace("T", " "));
 						items.setOrderType(mylist.get(i).get("Title").toString());
 						items.setOrderAddr(mylist.get(i).get("EventAdd").toString());
 						commercialorders.add(items);
 					} catch (Exception e) {
 						e.getMessage();
 					}
 				}
 			
 				// This adapter starts from only the newly fetched page, so rows appended by
 				// earlier load-more calls are dropped.
 				adapter = new PaginationAdapter(commercialorders);
 				listview.setAdapter(adapter);
 				// Ten rows is the page size. A first page of fewer than ten removes the "load more"
 				// footer.
 				if (adapter.getCount() < 10) {
 					listview.removeFooterView(loadMoreView);
 					listview.invalidate();
 					Toast.makeText(getApplication(), "数据全部加载完!",Toast.LENGTH_LONG).show();
 				}
 				break;
 				
 			case 2:
 				pd.cancel();
 				// A map is added to mylist only after its row reaches the adapter, which keeps
 				// click positions aligned with the appended rows.
 				for (int i = 0; i < tlist.size(); i++) {
					CommercialOrderClass items = new CommercialOrderClass();
					try {
						items.setOrderDescrip(tlist.get(i).get("EventDesc").toString());
 						items.setOrderCreateDate(tlist.get(i).get("SendDate").toString().replace("T", " "));
 						items.setOrderType(tlist.get(i).get("Title").toString());
 						items.setOrderAddr(tlist.get(i).get("EventAdd").toString());
 						
						adapter.addCommercialOrderItem(items);
						mylist.add(tlist.get(i));
					} catch (Exception e) {
						e.getMessage();
					}
 				}
 				// A short page means the server has run out. For example, 4 maps against countNum
 				// 10 removes the footer, while a full page of 10 refreshes the list and restores
 				// the button text.
 				if (tlist.size() < countNum) {
 					listview.removeFooterView(loadMoreView);
					listview.invalidate();
					Toast.makeText(getApplication(), "数据全部加载完!",
 							Toast.LENGTH_LONG).show();
 				}else{
 					adapter.notifyDataSetChanged();
 					listview.requestFocusFromTouch();
 					loadMoreButton.setText("查看更多...");
 				}
 				break;
 			
 			// Message 8 closes the dialog and gives the load-more button its text back.
 			case 8:pd.cancel();
 				loadMoreButton.setText("查看更多...");
 				break;
 				
 			// Only the no-orders layout changes, and any rows already shown stay in place.
 			case 9:pd.cancel();
 					llNoneOrder.setVisibility(View.VISIBLE);
 				break;
 				
 			// Sent when a load-more reply is empty, so the footer goes away.
 			case 10:pd.cancel();
				listview.removeFooterView(loadMoreView);
				listview.invalidate();
				Toast.makeText(getApplication(), "数据全部加载完!", Toast.LENGTH_LONG).show();
 				break;
 			}
 		}
    };
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.commercial_todo_order_list);
        
        imbtnBack = (ImageButton) findViewById(R.id.top_btn_left);
        imbtnBack.setOnClickListener(this);
        imbtnRefresh = (ImageButton) findViewById(R.id.top_btn_right);
        imbtnRefresh.setOnClickListener(this);
        
        llNoneOrder = (LinearLayout) findViewById(R.id.mainll);
        /*设置progressDialog*/
        pd=new ProgressDialog(this);
      	pd.setMessage("加载中，请稍后...");
        
        loadMoreView=this.getLayoutInflater().inflate(R.layout.loadmore, null);    
        loadMoreButton=(Button)loadMoreView.findViewById(R.id.loadMoreButton);  
        loadMoreButton.setOnClickListener(new View.OnClickListener() {  

            public void onClick(View v) {                
            	// Snapshot of the row count that LoadMoreData uses as its offset.
            	icount = adapter.getCount();
            	pd.show();
            	loadMoreButton.setText("正在加载中...");
            	tlist.clear();
            	LoadMoreData();
            }
          });
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            public void onItemClick(AdapterView<?> arg0, View arg1,int position, long arg3) { 
            	whichItem=position;	
            	Intent intent = new Intent(ToDoOrderList.this,DoOrder.class);
            	Bundle bundle = new Bundle();
            	// Sends the map at the tapped position as "data". Request code 1 comes back to
            	// onActivityResult, which checks only the result code.
            	bundle.putSerializable("data", Utips.checkHashMap(mylist.get(position)));
            	intent.putExtras(bundle);
				startActivityForResult(intent, 1);
            }  
        });
        /*****添加到ListView******/
        listview.addFooterView(loadMoreView);
       
        initializeAdapter();        /*//绑定适配器*/
        listview.setOnScrollListener(this);   
    }
    
    private void initializeAdapter() {
    	pd.show();
    	getInitialData();
	 }
    
    /**
 	 * 首次进入页面加载数据
 	 */
 	private void getInitialData() {
 		new Thread(new Runnable() {
 					public void run() {
 						
 		 				// Requests the first page with start "1" and the same "10" used by every
 		 				// page request.
 		 				String result = OperationUtils.queryTenRecord(UrlMotheds.url_query_todolist, orgId, "1", "10");
 						// A null, literal "null" or empty reply means there are no orders, and message 9
 						// shows the empty view.
 						if (result ==null || result.equals("null") || result.equals("")) {
 							sendMsg(9);
 						} else{
 	 						// A reply that is not a list of orders shows the empty view too.
 	 						if (result != null && !result.equals("")) {
 								try {
 									// The list is replaced on the worker thread before message 1
 									// is posted, so the handler sees the new maps.
 									mylist = FixmyDataList(result);
 									sendMsg(1);
 								} catch (JSONException e) {
 									e.printStackTrace();
 									sendMsg(9);
 								}
 							}
 						}
 					}
 				}).start();
 	}
    
    /**获取系统时间**/
    private String getSystemDate(){   
    	// Uses the same pattern as compareTime, so the result parses back to the current time
    	// truncated to whole seconds.
    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");  	
        Date curDate = new Date(System.currentTimeMillis());
        String formatted = formatter.format(curDate);                  
        return formatted ;
    }
    
    private void initialData(){
		for (int i=0;i<10;i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderDescrip","96345便民服务订单");
			map.put("orderCreateDate", getSystemDate());
			map.put("orderType", "家政服务");
			map.put("orderAddr", "马鞍山市花山区软件园");
			mylist.add(map);
		}
	}
    
  
	private List<Map<String, Object>> getOtherData(){
		tlist.clear();
		for(int i=0;i<5;i++){
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("orderDescrip","96345便民服务订单");
			map.put("orderCreateDate", getSystemDate());
			map.put("orderType", "家政服务");
			map.put("orderAddr", "马鞍山市花山区软件园");
			tlist.add(map);
		}
		
		return tlist;
	}

	

	/**
	 * Message codes: 1 means the first page is ready, 2 means a further page is ready, 8 and 9
	 * mean nothing usable came back, and 10 means there is nothing more to load.
	 */
	private void sendMsg(int flag) {
		// Messages reach the handler in the order they were sent.
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	/**
 	 * 加载更多数据
 	 */
 	private void LoadMoreData() {
 		new Thread(new Runnable() {
 			public void run() {
 				// The start index follows the rows already shown. With 10 rows the request asks
 				// for start "11" and "10".
 				String result = OperationUtils.queryTenRecord(UrlMotheds.url_query_todolist, orgId, String.valueOf(icount + 1), "10");
 				if (result ==null || result.equals("null") || result.equals("")) {
 					sendMsg(10);
 					
 				} else {
 					if (result != null && !result.equals("")) {
 						try {
 							tlist = FixmyDataList(result);
 							sendMsg(2);
 						} catch (JSONException e) {
 							e.printStackTrace();
 							// An unparseable reply leaves the rows unchanged and only restores the
 							// button.
 							sendMsg(8);
 						}
 					}
 				}	
 			}
 		}).start();
 	}

	/**
	 * Stores the visible count and last visible index, and logs the scroll figures at error level
	 * on every scroll callback.
	 */
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
 	        int totalItemCount) {
 	    	this.visibleItemCount = visibleItemCount;
 	        visibleLastIndex = firstVisibleItem + visibleItemCount-1;      
 	    
 	        Log.e("========================= ", "========================");
 	        Log.e("firstVisibleItem = ",""+firstVisibleItem);
 	        Log.e("visibleItemCount = ",""+visibleItemCount);
 	        Log.e("totalItemCount = ",""+totalItemCount);
 	        Log.e("========================= ", "========================");
 	}
     
     @Override
     public void onScrollStateChanged(AbsListView view, int scrollState) {
     	int itemsLastIndex = adapter.getCount() -1;   //数据集最后一项的索引 
          int lastIndex = itemsLastIndex + 1;      
     }
     
 	/**
 	 * Keeps the list passed to the constructor, so addCommercialOrderItem grows that same list.
 	 * Each row's id is its position.
 	 */
 	class PaginationAdapter extends BaseAdapter{  		     
 		List<CommercialOrderClass> commercialOrderItems;
 		 
 	   public  PaginationAdapter(List<CommercialOrderClass> commercialOrderItems) 	
 	    {   
 	        this.commercialOrderItems = commercialOrderItems;    
 	    }	    
 	    @Override   
 	    public int getCount()   
 	    {       
 	        return commercialOrderItems.size();
 	    }        
 	    @Override  
 	    public Object getItem(int position)  
 	    {         
 	        return commercialOrderItems.get(position); 
 	    }        
 	    @Override   
 	    public long getItemId(int position) 	
 	    {        	    	
 	        return position; 
 	    }        
 	    @Override   
 	    public View getView(int position, View view, ViewGroup parent)   
 	    {      	    	
 	        // Recycled views are reused, so every field and the hot badge's visibility are set on
 	        // each call.
 	        if(view == null){     
 	        	view = getLayoutInflater().inflate(R.layout.todo_order_list_item,null); 
 	        }       	       
 	    	
 	    	TextView tvTitle = (TextView) view.findViewById(R.id.ordername);  
 	    	tvTitle.setText(commercialOrderItems.get(position).getOrderDescrip()); 

 	    	TextView tvdateEx = (TextView) view.findViewById(R.id.date);  
 	    	// Shows the first ten characters, the yyyy-MM-dd part. This needs a create date of at
 	    	// least ten characters.
 	    	tvdateEx.setText(commercialOrderItems.get(position).getOrderCreateDate().subSequence(0, 10));
 	    	
 	    	TextView tvDate = (TextView) view.findViewById(R.id.orderdate);  
 	    	tvDate.setText("派遣时间："+commercialOrderItems.get(position).getOrderCreateDate());
 	    	
 	    	TextView tvType = (TextView) view.findViewById(R.id.ordertype);  
 	    	tvType.setText("类型："+commercialOrderItems.get(position).getOrderType());  
 	    	
 	    	TextView tvAddr = (TextView) view.findViewById(R.id.order_addr);  
 	    	tvAddr.setText("地址："+commercialOrderItems.get(position).getOrderAddr());
 	    	

 	    	try {
				// A parse failure leaves the badge visibility as the reused view had it.
				if(compareTime(commercialOrderItems.get(position).getOrderCreateDate())){
					view.findViewById(R.id.hot).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.hot).setVisibility(View.GONE);
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
 	    	
 	        return view;  
 	    }	    
 	   public void addCommercialOrderItem(CommercialOrderClass commercialorderitem)  	
 	    {        	    
 		   // Appends only. The caller must call notifyDataSetChanged for the list to redraw.
 		   commercialOrderItems.add(commercialorderitem);   
 	    }  
 	}

	@Override
	public void onClick(View v) {
 	    // The left button closes the screen, and the right one reloads the first page behind the
 	    // dialog.
 	    switch (v.getId()) { 	    
 	    case R.id.top_btn_left:
 	    	finish();
 	        break;
 	        
 	    case R.id.top_btn_right: 
 	    	pd.show();
		    RefreshData();
 	        break;
 	 
 	    default:  
 	        break;
 	    }
	}
	
	
	
	
	/**
	 * Returns true when the order time is less than three whole hours from now, in either
	 * direction.
	 */
	private boolean compareTime(String ordertime) throws ParseException {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        Date nd = df.parse(getSystemDate());// 当前系统时间
        Date date = df.parse(ordertime);
        // A negative diff means the order time is in the future, so truncation toward zero and
        // Math.abs treat both sides alike.
        long diff = nd.getTime() - date.getTime(); // 获得两个时间的毫秒时间差异
        // For example, an order 2 h 59 min old gives diff 10740000 ms, day 0 and hour 2, so the
        // result is true. At 3 h 5 min, hour is 3 and the result is false.
        long day = diff / (24 * 60 * 60 * 1000); // 计算差多少天
        long hour = diff / (60 * 60 * 1000) - day * 24; // 计算差多少小时
        long min = diff / (60 * 1000) - day * 24 * 60 - hour * 60; // 计算差多少分钟
        long sec = diff / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60; // 计算差多少秒
        //如果天数相差大于零则返回false，否则比较小时数
        if(Math.abs(day)>0){
            return false;
        }else{
            if(Math.abs(hour)<=2){
                return true;
            }else{
                return false;
            }
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// The list reloads only when DoOrder reports success.
		if (resultCode == RESULT_OK) {
			 // The new text stays on the shared dialog for every later show.
			 pd.setMessage("更新数据，请稍候...");
			 pd.show();
		     RefreshData();
		}
	}

/**
 * 刷新数据
 */
	private void RefreshData(){
		new Thread(new Runnable() {
 			public void run() {
 				// An empty string is not caught by these checks. It reaches FixmyDataList, which
 				// throws and leads to the empty-list path below.
 				String result = OperationUtils.queryTenRecord(UrlMotheds.url_query_todolist, orgId, "1", "10");
 				// A null or literal "null" sends 9, which shows the empty view, and later 8. Each one
 				// cancels the dialog.
 				if(result==null||result.equals("null")){
					sendMsg(9);
			    }
 				
 				if (result != null && !result.equals("null")) {
 					try {
 						// Clearing first matters when parsing throws, because mylist then stays
 						// this emptied list.
 						mylist.clear();
 						mylist = FixmyDataList(result);
 						sendMsg(1);
 					} catch (JSONException e) {
 						e.printStackTrace();
 						// mylist is already cleared, so the list is rebuilt empty
 						sendMsg(1);
 					}
 				}
 				
 				if(result==null||result.equals("null")){
					sendMsg(8);
				}
 			}
 		}).start();
	}
	
	
	  /*********
     * 将json数组转化为数据列表
     */
    private List<Map<String, Object>> FixmyDataList(String json) throws JSONException{
    	
    	// Builds one map per array element, copying eight string fields plus the nested Title.
    	List<Map<String, Object>>myListMap=new ArrayList<Map<String, Object>>();
    	// Throws JSONException if the reply is not a JSON array. The callers then end the wait with a message.
    	JSONArray arr=new JSONArray(json);
    	
    	for(int i=0;i<arr.length();i++)
    	{
    		Map<String, Object> myMap = new HashMap<String, Object>();
    		// getJSONObject and each getString throw JSONException when a key is missing, so one
    		// bad element makes the whole page fail.
    		JSONObject obj = arr.getJSONObject(i);
	        
	        String eventID = obj.getString("EventID");   		
	        myMap.put("EventID", eventID );
	        
	        String helpName = obj.getString("HelpName");   		
	        myMap.put("HelpName", helpName );
	        
	        String eventDes = obj.getString("EventDesc");   		
	        myMap.put("EventDesc", eventDes );
	        
	        // GpsY is stored under "Lon" and GpsX under "Lat".
	        String lon = obj.getString("GpsY");   		
	        myMap.put("Lon", lon );
	        
	        String lat = obj.getString("GpsX");   		
	        myMap.put("Lat", lat );
	        
	        String sendDate = obj.getString("SendDate");  
	        myMap.put("SendDate", sendDate );
	        
	        String tel = obj.getString("HelpTel");  
	        myMap.put("HelpTel", tel );
	        
	        String address = obj.getString("EventAdd");  
	        myMap.put("EventAdd", address );
	        
	        // getJSONObject throws when CscTypeZL is absent or not a JSON object, for example a
	        // JSON null.
	        JSONObject cscTypeZL=obj.getJSONObject("CscTypeZL");
	        String type = cscTypeZL.getString("Title");			
	 		// Any title containing "null" becomes empty. A literal "null" gives "", and so does a
	 		// title that merely contains those letters.
	 		if (type.contains("null")) {
	 			myMap.put("Title", "");
		 	} else {
		 		myMap.put("Title", type);
		 	}
    		
    		myListMap.add(myMap);
    	}
    	return myListMap;
    }

}
