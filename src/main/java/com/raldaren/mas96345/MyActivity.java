/*
 * A profile screen that shows the login state from Mas96345Application and opens personal info,
 * bills, or the login screen. The state is read only once, in onCreate. The login screen is
 * started for a result with request code 1, but onActivityResult does nothing, so the labels keep
 * what onCreate set. The handler only closes the progress dialog.
 */
package com.raldaren.mas96345;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaren.mas96345.my.MyBill;
import com.raldaren.mas96345.my.PersonInfo;

import java.util.Map;

/**
 * 我的界面
 * 
 * */
@SuppressWarnings("unused")
public class MyActivity extends Activity implements View.OnClickListener {
	private TextView mLogin_btn;
	private ImageView img_face;
	private TextView tvLoginState;
	private TextView tvCommercialName;

	private LinearLayout llPersonInfo;
	private LinearLayout llHistoryList;
	private LinearLayout llMyBill;

	private Map<String, Object> rowMap;
	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_my);

		findview();
		pd = new ProgressDialog(this);

		// When not logged in, the labels and face image keep their layout defaults.
		if (Mas96345Application.isLogin) {
			tvLoginState.setText("已登录");
			img_face.setImageResource(R.drawable.face_smile);
			tvCommercialName.setText(Mas96345Application.RealName);
		}
	}

	private void findview() {
		mLogin_btn = (TextView) findViewById(R.id.My_login);
		mLogin_btn.setOnClickListener(this);

		img_face = (ImageView) findViewById(R.id.My_head);
		tvLoginState = (TextView) findViewById(R.id.My_logintoast);
		tvCommercialName = (TextView) findViewById(R.id.My_logincommercialname);

		llPersonInfo = (LinearLayout) findViewById(R.id.My_list_person_info);
		llPersonInfo.setOnClickListener(this);

		// onClick has no case for this view, so clicks reach default and do nothing.
		llHistoryList = (LinearLayout) findViewById(R.id.My_list_history_list);
		llHistoryList.setOnClickListener(this);

		llMyBill = (LinearLayout) findViewById(R.id.My_list_my_bill);
		llMyBill.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.My_login:
			// An existing login shows a toast instead of opening the login screen.
			if (Mas96345Application.isLogin) {
				Toast.makeText(getApplication(), "已经登录过了", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			Intent i = new Intent(MyActivity.this, LoginActivity.class);
			startActivityForResult(i, 1);
			break;
		case R.id.My_list_person_info:

			Intent i2 = new Intent(MyActivity.this, PersonInfo.class);
			startActivity(i2);
			break;

		case R.id.My_list_my_bill:
			Intent i4 = new Intent(MyActivity.this, MyBill.class);
			startActivity(i4);

			break;

		default:
			break;
		}
	}

	/**
	 * Empty: coming back from LoginActivity changes nothing on this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/***************************** handler处理 *****************************/
	Handler handler = new Handler() {
		// Casts msg.obj to String, so a non-String obj would throw. The only visible effect is
		// closing the dialog.
		public void handleMessage(android.os.Message msg) {
			String state = (String) msg.obj;
			pd.dismiss();
		}
	};

}
