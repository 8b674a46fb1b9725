/*
 * Shows an organisation's income from the server. On start it shows a progress dialog and fetches
 * the all-time total on a worker thread; tapping the account-detail text fetches the itemised bill
 * list the same way. Each worker converts the server's amounts from fen to yuan, stores the result
 * in a field and posts a numbered message. The handler runs on the thread that created the
 * activity and uses those fields to update the views: codes 0 and 3 show a dialog, 1 fills the
 * total, and 2 fills the list and its sum.
 */
package com.raldaren.mas96345.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.raldaren.mas96345.Mas96345Application;
import com.raldaren.mas96345.R;
import com.raldaren.utils.MyDialog;
import com.raldaren.utils.OperationUtils;
import com.raldaren.utils.UrlMotheds;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyBill extends Activity implements OnClickListener{
	private ImageButton imbtnBack;
	private TextView tvdetail;
	private TextView tvseniorQuery;
	private TextView tvAccountDetail;
	private TextView tvMoneyAll;
	private TextView tvMoneyOneMonth;
	private ListView listview;
	private SimpleAdapter listAdapter;
	private RelativeLayout rl;
	private ProgressDialog pd;
	/**
	 * Total income as a yuan string; the worker writes it before posting message 1, and the
	 * handler reads it.
	 */
	private String allIncom="";
	/**
	 * Adapter rows keyed EventDesc, HandleDate and ComHelpPay; the detail worker replaces the
	 * whole list before posting message 2.
	 */
	private List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
	/**
	 * Sum of the rows' ComHelpPay values in yuan, reset to zero before each detail sum is
	 * computed.
	 */
	private BigDecimal oneMonthMoneyAll=BigDecimal.ZERO;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mybill);
		imbtnBack=(ImageButton)findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		
		listview=(ListView)findViewById(R.id.listview);
		tvMoneyAll=(TextView)findViewById(R.id.money_all);
		tvMoneyOneMonth=(TextView)findViewById(R.id.money_one_month);
		rl=(RelativeLayout)findViewById(R.id.one_month_income);
		listview=(ListView)findViewById(R.id.listview);
		
		tvdetail=(TextView)findViewById(R.id.accountdetail);
		tvdetail.setOnClickListener(this);
		tvseniorQuery=(TextView)findViewById(R.id.seniorquery);
		tvseniorQuery.setOnClickListener(this);
		
		// The handler cancels this dialog when it receives message 0, 1 or 3.
		pd = new ProgressDialog(MyBill.this);
		pd.setMessage("查询中，请稍候...");
		pd.show();
		QueryAllIncome();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.accountdetail:
			QueryOneMonthBill();
			break;
		}
	}

	private void QueryAllIncome(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The network call runs off the main thread, and its outcome reaches the views
				// only through sendMsg.
				String result = OperationUtils.queryAllIncome(UrlMotheds.url_query_all_money, Mas96345Application.orgID);
				// All of these count as failure and post message 0: a null reply, the literal text
				// null, an empty string, or a reply containing the server's failure text.
				if(result==null||result.equals("null")||result.equals("")||result.contains("查询失败")){
					sendMsg(0);
				}else if(result!=null&&!result.equals("")){
					// The amount is converted before posting so the handler only sets text; for
					// example, a reply of 123450 becomes 1234.5.
					allIncom=transMoney(result);
					sendMsg(1);
				}
			}
		}).start();
	}
	
	/**
	 * Posts the code to handler, which delivers it on the thread that created the activity.
	 */
	private void sendMsg(int flag){
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	private void QueryOneMonthBill(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String result = OperationUtils.queryIncomeInfo(UrlMotheds.url_query_all_bill_detail, Mas96345Application.orgID,"all");
				// A null reply or the literal text null means there are no records and posts
				// message 3. An empty string matches neither branch, so no message is posted.
				if(result==null||result.equals("null")){
					sendMsg(3);
				}else if(result!=null&&!result.equals("")){
					try {
						list=TranslatemyDataList(result);
						oneMonthMoneyAll=BigDecimal.ZERO;
						// Amounts are already in yuan here: rows of 1050 and 250 become 10.5 and
						// 2.5, which sum to 13.0.
						for(int i=0;i<list.size();i++){
							oneMonthMoneyAll=oneMonthMoneyAll.add(new BigDecimal(list.get(i).get("ComHelpPay").toString())); 
						}
					} catch (JSONException e) {
						e.printStackTrace();
						sendMsg(0);
						return;
					}
					sendMsg(2);
				}
			}
		}).start();
	}
	
	/**
	 * Turns a JSON array of objects into adapter rows. Each object needs EventDesc, HandleDate and
	 * ComHelpPay, or getString throws JSONException. The T between date and time becomes a space,
	 * and the amount goes through transMoney.
	 */
	private List<Map<String, Object>> TranslatemyDataList(String json) throws JSONException {
		List<Map<String, Object>> myListMap = new ArrayList<Map<String, Object>>();
		JSONArray arr = new JSONArray(json);
		for (int i = 0; i < arr.length(); i++) {
			Map<String, Object> myMap = new HashMap<String, Object>();
			JSONObject obj = arr.getJSONObject(i);
			String eventDesc = obj.getString("EventDesc");
			myMap.put("EventDesc", eventDesc);
			String handleDate = obj.getString("HandleDate").replace("T", " ");
			myMap.put("HandleDate", handleDate);
			String helpPay = transMoney(obj.getString("ComHelpPay"));
			myMap.put("ComHelpPay", helpPay);
			myListMap.add(myMap);
		}
		return myListMap;
	}
	
	/**
	 * Moves the decimal point two places left and drops trailing zeros. For example, 1000 becomes
	 * 10 (not 10.00 or 1E+1) and 1005 becomes 10.05. A non-numeric string throws
	 * NumberFormatException.
	 */
	private String transMoney(String money){
		// 分转为元，保留角分
		return new BigDecimal(money).movePointLeft(2).stripTrailingZeros().toPlainString();
	}
	
	/*
	 * 界面处理数据
	 * */
	Handler handler = new Handler() {
		// The handler is created in a field initializer, so it is bound to the looper of the
		// thread that builds the activity; each case matches a code that the workers post.
		@Override
		public void handleMessage(Message msg) {
			// 界面已关闭，不再处理应答
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				pd.cancel();
				MyDialog md = new MyDialog(MyBill.this);
				md.setContent("查询失败");
				md.show();
				break;
			case 1:
				pd.cancel();
				tvMoneyAll.setText(allIncom);
				break;
			case 2:
				// The sum is stripped again because adding rows such as 10.5 and 2.5 gives 13.0,
				// which should show as 13.
				tvMoneyOneMonth.setText(oneMonthMoneyAll.stripTrailingZeros().toPlainString());
				rl.setVisibility(View.VISIBLE);
				listview.setVisibility(View.VISIBLE);
				// A new adapter is built each time because list is replaced rather than modified;
				// the three keys fill the item layout's three text views in order.
				listAdapter = new SimpleAdapter(MyBill.this, list, R.layout.income_list_item, 
						new String[] {"EventDesc","HandleDate","ComHelpPay"}, 
	            		new int[] {R.id.orderdesc,R.id.handledate,R.id.money});
				listview.setAdapter(listAdapter);
				listAdapter.notifyDataSetChanged();
				break;
			case 3:
				pd.cancel();
				MyDialog md2 = new MyDialog(MyBill.this);
				md2.setContent("最近一个月无工单收入!");
				md2.show();
				break;
			}
		}
	};
}
