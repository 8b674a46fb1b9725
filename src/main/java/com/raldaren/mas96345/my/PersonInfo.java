/*
 * Displays a profile taken from UserInfo's static getters. onCreate binds the back button, then
 * findview looks up every text view and setdata fills each one, adding a fixed label before most
 * values. findview must run before setdata, because setdata writes to the fields that findview
 * assigns. Nothing is fetched here; the screen shows whatever UserInfo holds when the activity is
 * created.
 */
package com.raldaren.mas96345.my;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldaren.entityclass.UserInfo;
import com.raldaren.mas96345.R;

public class PersonInfo extends Activity implements OnClickListener{
	private ImageButton imbtnBack;
	private TextView tvComID;
	private TextView tvComAddr;
	private TextView tvComName;
	private TextView tvComLeader;
	private TextView tvComTel;
	private TextView tvServerTime;
	private TextView tvServerContent;
	private TextView tvJoinDate;
	
	/** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personinfo);
		imbtnBack=(ImageButton)findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		findview();
		setdata();
	}
	
	@SuppressWarnings("deprecation")
	private void setdata() {
		// Values are concatenated exactly as returned, so a getter that returns null shows the
		// text null after the label.
		tvComID.setText("企业/一技之长者编号："+UserInfo.getComID());
		tvComAddr.setText("企业地址："+UserInfo.getComAddr());
		// The name is the only field shown without a label prefix.
		tvComName.setText(UserInfo.getRealName());
		tvComLeader.setText("负责人："+UserInfo.getComLeader());
		tvComTel.setText("联系电话："+UserInfo.getComTel());
		tvServerTime.setText("服务时间："+UserInfo.getServerTime());
		tvServerContent.setText("服务内容："+UserInfo.getServerContent());
		// A join date containing the text null shows only the label; otherwise the T between date
		// and time becomes a space. A null return from getJoinDate would throw
		// NullPointerException here.
		if(UserInfo.getJoinDate().contains("null")){
			tvJoinDate.setText("加盟时间：");
		}else{
			tvJoinDate.setText("加盟时间："+UserInfo.getJoinDate().replace("T", " "));
		}
	}

	private void findview() {
		tvComID=(TextView)findViewById(R.id.comid);
		tvComAddr=(TextView)findViewById(R.id.comaddr);
		tvComName=(TextView)findViewById(R.id.cmp_name);
		tvComLeader=(TextView)findViewById(R.id.comleader);
		tvComTel=(TextView)findViewById(R.id.comtel);
		tvServerTime=(TextView)findViewById(R.id.servicetime);
		tvServerContent=(TextView)findViewById(R.id.servicecontent);
		tvJoinDate=(TextView)findViewById(R.id.joindate);
	}

	/**
	 * The back button is the only view this activity registers for clicks.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_left:
			finish();
			break;
		}
	}
}
