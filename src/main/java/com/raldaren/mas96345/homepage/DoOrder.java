/*
 * Shows a dispatched work order passed in the launching intent and lets the user enter the amount
 * collected and an opinion, then submit both. onCreate binds the views, then getdata fills them
 * and derives lat and lon for the map button. CommitOrder shows a progress dialog and calls the
 * server on a background thread. sendMsg hands the outcome to handler, which runs on the main
 * thread and replaces the progress dialog with a failure or success dialog.
 */
package com.raldaren.mas96345.homepage;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.raldaren.mas96345.R;
import com.raldaren.utils.MyDialog;
import com.raldaren.utils.OperationUtils;
import com.raldaren.utils.UrlMotheds;

import java.util.HashMap;
import java.util.Map;

public class DoOrder extends Activity implements OnClickListener {
	private ImageButton imbtnBack;
	private Button btnViewMap, btnNoCash, btnCallPhone, btnCashFinish,
			btnOftenOpinion;
	private EditText etMoney, etOpinion;
	private TextView tvDescrip, tvEventID, tvSendDate, tvHelper, tvType, tvTel,
			tvAddr;
	/**
	 * Work-order fields keyed by server name; getdata replaces this empty map with the one from
	 * the intent.
	 */
	private Map<String, Object> myMap = new HashMap<String, Object>();
	private String lat = "", lon = "";
	View mView = null;
	private ProgressDialog pd;
	/**
	 * Collected amount in fen as text, set by the cashandfinish click just before CommitOrder
	 * reads it on the worker thread.
	 */
	private String help_pay = "";
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 界面已关闭，不再处理应答
			if (isFinishing()) {
				return;
			}
			// A what of 0 means the submission failed and 1 means it succeeded; both cases first
			// cancel pd, which CommitOrder created before starting the thread that sends these
			// messages.
			switch (msg.what) {
			case 0:
				pd.cancel();
				MyDialog md = new MyDialog(DoOrder.this);
				md.setContent("工单提交失败");
				md.show();
				break;
			case 1:
				pd.cancel();
				final Dialog dialog = new Dialog(DoOrder.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_text_button);
				TextView cv = (TextView) dialog
						.findViewById(R.id.choice_one_text);
				cv.setText("工单提交成功");
				Button ontBtn = (Button) dialog.findViewById(R.id.one_btn);
				ontBtn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// RESULT_OK tells an activity that started this one for a result that the
						// order went through.
						DoOrder.this.setResult(RESULT_OK);
						DoOrder.this.finish();
					}
				});
				dialog.show();
				break;
			default:
				break;
			}
		}

	};

	public LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.do_order);
		findview();
		getdata();

	}

	/**
	 * Needs findview to have run first. It also needs the "data" extra to be a serializable map
	 * holding every key read below with a non-null value, since each value is turned into text
	 * with toString.
	 */
	private void getdata() {
		Intent i = getIntent();
		myMap = (Map<String, Object>) i.getExtras().getSerializable("data");
		tvDescrip.setText("工单描述：" + myMap.get("EventDesc").toString());
		tvEventID.setText("工单编号：" + myMap.get("EventID").toString());
		tvSendDate.setText("派遣时间："
				+ myMap.get("SendDate").toString().replace("T", " "));
		tvHelper.setText("求助人：" + myMap.get("HelpName").toString());
		tvType.setText("求助类型：" + myMap.get("Title").toString());
		tvTel.setText("联系电话：" + myMap.get("HelpTel").toString());
		tvAddr.setText("地址：" + myMap.get("EventAdd").toString());
		// A missing Lat, or the text "null", becomes "0.0", the marker the checkmap button treats
		// as no position; Lon is handled the same way below.
		if (myMap.get("Lat") == null || myMap.get("Lat").toString().equals("null"))
			lat = "0.0";
		else
			lat = myMap.get("Lat").toString();
		if (myMap.get("Lon") == null || myMap.get("Lon").toString().equals("null"))
			lon = "0.0";
		else
			lon = myMap.get("Lon").toString();
	}

	private void findview() {
		imbtnBack = (ImageButton) findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		btnViewMap = (Button) findViewById(R.id.checkmap);
		btnViewMap.setOnClickListener(this);
		btnNoCash = (Button) findViewById(R.id.nocash);
		btnNoCash.setOnClickListener(this);
		btnCallPhone = (Button) findViewById(R.id.call_phone);
		btnCallPhone.setOnClickListener(this);
		btnCashFinish = (Button) findViewById(R.id.cashandfinish);
		btnCashFinish.setOnClickListener(this);
		btnOftenOpinion = (Button) findViewById(R.id.often_opinion);
		btnOftenOpinion.setOnClickListener(this);
		etMoney = (EditText) findViewById(R.id.et_money);
		etOpinion = (EditText) findViewById(R.id.et_opinion);
		tvDescrip = (TextView) findViewById(R.id.descrip);
		tvEventID = (TextView) findViewById(R.id.eventid);
		tvSendDate = (TextView) findViewById(R.id.senddate);
		tvHelper = (TextView) findViewById(R.id.helper);
		tvType = (TextView) findViewById(R.id.type);
		tvTel = (TextView) findViewById(R.id.tel);
		tvAddr = (TextView) findViewById(R.id.address);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			DoOrder.this.finish();
			break;
		case R.id.call_phone:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.CALL");
			intent.setData(Uri.parse("tel:"
					+ myMap.get("HelpTel").toString()));
			startActivity(intent);
			break;
		case R.id.checkmap:
			// After trimming, only the exact text 0.0 counts as no position; any other value goes
			// to ViewMap as-is under the lat and lon keys.
			if (lat.trim().equals("0.0") || lon.trim().equals("0.0")) {
				MyDialog MYD = new MyDialog(DoOrder.this);
				MYD.setContent("没有位置信息，无法定位！");
				MYD.show();
			} else {
				Intent i = new Intent(DoOrder.this, ViewMap.class);
				Bundle b = new Bundle();
				b.putString("lat", lat);
				b.putString("lon", lon);
				i.putExtras(b);
				startActivity(i);
			}
			break;
		case R.id.often_opinion:
			// Lists the canned opinions from the often_opinion array; tapping row n copies element
			// n of that array into etOpinion and closes the dialog, while one_btn closes it with
			// no change.
			final Dialog dialog = new Dialog(DoOrder.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.dialog_button_listview);
			ListView listView = (ListView) dialog.findViewById(R.id.list);
			listView.setAdapter(new ArrayAdapter(DoOrder.this,
					R.layout.dialog_list_item_1, getResources()
							.getStringArray(R.array.often_opinion)));
			listView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					etOpinion.setText(getResources().getStringArray(
							R.array.often_opinion)[arg2]);
					dialog.dismiss();
				}
			});
			Button oneBtn = (Button) dialog.findViewById(R.id.one_btn);
			oneBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
			break;
		// CommitOrder runs only when both fields have text. The amount is converted before the
		// opinion is checked and rounds to the nearest fen, so "3.456" gives 345.6 and then "346".
		case R.id.cashandfinish:
			if (etMoney.getText().toString().trim() == null
					|| etMoney.getText().toString().trim().length() <= 0) {
				etMoney.requestFocus();
				etMoney.setError("请填写实收金额");
			} else {
				// 元转为分："12.5" becomes "1250".
				help_pay = String.valueOf(Math.round(Double.parseDouble(etMoney
						.getText().toString().trim()) * 100));
				if (etOpinion.getText().toString().trim() == null
						|| etOpinion.getText().toString().trim().length() <= 0) {
					etOpinion.requestFocus();
					etOpinion.setError("请填写意见");
				} else {
					CommitOrder();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The progress dialog is shown on the main thread before the network call moves off it; the
	 * event id, help_pay and the opinion text go to url_commit_orderinfo.
	 */
	private void CommitOrder() {
		pd = new ProgressDialog(DoOrder.this);
		pd.setMessage("正在提交工单信息...");
		pd.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = OperationUtils
						.commitOrderInfo(UrlMotheds.url_commit_orderinfo, myMap
								.get("EventID").toString(), help_pay,
								etOpinion.getText().toString());
				// Only the results "true", "false" and "提交失败" post a message; any other text posts
				// none, so pd stays on screen.
				if (result.equals("true")) {
					sendMsg(1);
				}
				if (result.equals("false")) {
					sendMsg(0);
				}
				if (result.equals("提交失败")) {
					sendMsg(0);
				}
			}
		}).start();
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
