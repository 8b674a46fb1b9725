/*
 * Lets the user pick a start date and an end date, then asks the server for the number of finished
 * orders in that range for the application's organization id. The date buttons open a picker that
 * writes the chosen date into the button's text. The query action reads both texts back, adds
 * whole-day times, and fetches the count on a worker thread. The result returns through sendMsg to
 * handler, which shows the count, a toast when it is zero, or a dialog when there is no data.
 */
package com.raldaren.mas96345.homepage;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaren.mas96345.Mas96345Application;
import com.raldaren.mas96345.R;
import com.raldaren.utils.MyDialog;
import com.raldaren.utils.OperationUtils;
import com.raldaren.utils.UrlMotheds;

import java.util.Calendar;

public class ServiceQuery extends Activity implements View.OnClickListener{

	private Button btnStartDate;
	private Button btnEndDate;

	private TextView tvCount;
	private ImageView imgQuery;
	private ImageButton imbtnBack;
	private LinearLayout llcount, lltip;
	private String bDate, eDate;
	private ProgressDialog pd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_query);
		findview();
	}

	private void findview() {
		btnStartDate=(Button)findViewById(R.id.btnstart);
		btnStartDate.setOnClickListener(this);
		btnEndDate=(Button)findViewById(R.id.btnend);
		btnEndDate.setOnClickListener(this);
		imbtnBack=(ImageButton)findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		imgQuery = (ImageView) findViewById(R.id.right_query);
		imgQuery.setOnClickListener(this);
		lltip = (LinearLayout)this.findViewById(R.id.bottom);
		llcount = (LinearLayout)this.findViewById(R.id.ll_count);
		tvCount = (TextView)this.findViewById(R.id.totalcount);
		pd = new ProgressDialog(this);
		pd.setMessage("查询中...");
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.btnstart:
			showDatePickDialog(btnStartDate);
			break;
		case R.id.btnend:
			showDatePickDialog(btnEndDate);
			break;
		case R.id.right_query:
			// A picked start of yyyy-M-d becomes yyyy-M-d 00:00:00 and the end gets 23:59:59, so
			// both end days are fully included.
			bDate = btnStartDate.getText().toString() + " 00:00:00";
			eDate = btnEndDate.getText().toString() + " 23:59:59";
			// A button keeps its prompt text until a date is picked, so finding the prompt means
			// that date was never set.
			if(bDate.contains("点击设置起始日期") || eDate.contains("点击设置结束日期"))
			{
				MyDialog md=new MyDialog(this);
				md.setContent("请选择查询时间段");
				md.show();
			}
			else
			{
				// 新的查询，先收起上次的结果
				llcount.setVisibility(View.GONE);
				pd.show();
				getOrderCount();
			}
			
			break;
		}
		
	}
	
	/**
	 * orgId is read when the activity is built; total is written by the worker and read by the
	 * handler on code 1.
	 */
	String orgId=Mas96345Application.orgID, total;
	private void getOrderCount()
	{
		new Thread(new Runnable(){
			public void run(){
				  String result=OperationUtils.getOrderTotalByDate(UrlMotheds.get_order_total_bydate,orgId,bDate,eDate);
				  // A null reply, the text "null", a reply containing the server's failure text,
				  // or an empty reply all show "no data".
				  if(result==null || result.equals("null") || result.contains("查询失败")){sendMsg(0);return;}
				  if (result.equals("")) {sendMsg(0);return;}
                                  // The raw reply text is kept as the count; the handler compares
                                  // it with "0" as a string.
                                  total = result;
                                  sendMsg(1);
			}
		}).start();
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 界面已关闭，不再处理应答
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				pd.cancel();
				MyDialog md=new MyDialog(ServiceQuery.this);
				md.setContent("未查询到相关数据");
				md.show();
				break;
			case 1:
				pd.cancel();
				// An exact "0" shows a toast and leaves the count row hidden, as it was hidden
				// when the query started.
				if(total.equals("0"))
				{
					Toast.makeText(getApplication(), "未查询到该时间段内的办结工单", Toast.LENGTH_LONG).show();
					return;
				}
				llcount.setVisibility(View.VISIBLE);
				tvCount.setText(total);
				break;	
			}
			
		}
		
	};
	
	 private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
	
	private void showDatePickDialog(final Button button)
	{
		// The picker always opens on today's date, not on the date picked before.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int monthOfYear = c.get(Calendar.MONTH);
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog date = new DatePickerDialog(
				this, 
				new DatePickerDialog.OnDateSetListener() {
				
				@Override
				public void onDateSet(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					//选择完日期，更新date中显示的内容
					button.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
				}
			}, year, monthOfYear, dayOfMonth);
		date.show();
	}
}
