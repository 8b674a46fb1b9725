/*
 * Shows a finished work order, read-only, from the map passed in the launching intent. onCreate
 * binds the views first, then getdata fills them. Optional fields go through checkNullString so
 * the text "null" shows as blank, and money fields go through transMoney to turn fen into yuan.
 * The top-left button only closes the screen.
 */
package com.raldaren.mas96345.homepage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldaren.mas96345.R;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class DoneOrder extends Activity implements OnClickListener {
	private ImageButton imbtnBack;
	private TextView tvDescrip, tvEventID, tvSendDate, tvHelper, tvType, tvTel,
			tvAddr,  tvCash, tvComment,tvHandleTime,tvHelpComment,tvHelpPay;
	private Map<String, Object> myMap = new HashMap<String, Object>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.done_order);
		findview();
		getdata();
	}

	/**
	 * Needs findview to have run, and every key read below must be present with a non-null value,
	 * because each value goes through toString before any null check.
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
		// ComHelpPay is in fen, e.g. 1250 shows as 12.5; a "null" one is shown blank.
		tvCash.setText("实收金额(单位：元)：    "+transMoney(checkNullString(myMap.get("ComHelpPay").toString())));
		// The T replacement leaves the text "null" untouched, so checkNullString still blanks a
		// missing HandleDate.
		tvHandleTime.setText("办理时间："+checkNullString(myMap.get("HandleDate").toString().replace("T", " ")));
		tvComment.setText("办理回复："+checkNullString(myMap.get("ComContent").toString()));
		// A "null" HelpPay, before the return visit, is shown blank.
		String helpPay = checkNullString(myMap.get("HelpPay").toString());
		tvHelpPay.setText("用户实付（回访）（单位：元）："+transMoney(helpPay));
		tvHelpComment.setText("用户评价："+checkNullString(myMap.get("HandleDesc").toString()));
	}
	/**
	 * 分转为元，空值仍为空
	 */
	private String transMoney(String money){
		// An empty string returns empty at once, so BigDecimal never parses it. Otherwise "1200"
		// moves to 12.00 and strips to 1.2E+1, and toPlainString turns that into "12" rather than
		// exponent form.
		return money.equals("") ? "" : new BigDecimal(money).movePointLeft(2).stripTrailingZeros().toPlainString();
	}
	/**
	 * Returns "" for null or the four-letter text "null"; any other input comes back unchanged.
	 */
	private String checkNullString(String o){
		if (o ==null ||o.equals("null")) {
			return "";
		} else {
			return o;
		}
	}
	private void findview() {
		imbtnBack = (ImageButton) findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		tvDescrip = (TextView) findViewById(R.id.descrip);
		tvEventID = (TextView) findViewById(R.id.eventid);
		tvSendDate = (TextView) findViewById(R.id.senddate);
		tvHelper = (TextView) findViewById(R.id.helper);
		tvType = (TextView) findViewById(R.id.type);
		tvTel = (TextView) findViewById(R.id.tel);
		tvAddr = (TextView) findViewById(R.id.address);
		tvCash = (TextView) findViewById(R.id.cashnum);
		tvComment = (TextView) findViewById(R.id.comment);
		tvHandleTime = (TextView) findViewById(R.id.handledate);
		tvHelpPay = (TextView) findViewById(R.id.helppay);
		tvHelpComment =(TextView) findViewById(R.id.helpcomment);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_btn_left:
			DoneOrder.this.finish();
			break;
		default:
			break;
		}
	}
}
