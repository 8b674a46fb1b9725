/*
 * Shows a page of hotline numbers where tapping a hotline image dials that number, and a button
 * opens the contacts picker. findview looks up the views and registers this activity as the single
 * click listener, and onClick dispatches on the clicked view's id. Each dial action reads its
 * number from the matching TextView at click time, so whatever text the layout shows is what gets
 * dialed.
 */
package com.raldaren.mas96345.homepage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts.People;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaren.mas96345.R;

public class ContactCenter extends Activity implements OnClickListener {
	private ImageButton imbtn;
	private ImageView img_hl1, img_hl2,img_hl3,img_hl4;
	private Button btnPickCnt;
	private TextView tvHotLine1, tvHotLine2,tvHotLine3,tvHotLine4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_center);
		findview();
	}

	private void findview() {

		imbtn = (ImageButton) findViewById(R.id.top_btn_left);
		imbtn.setOnClickListener(this);
		img_hl1 = (ImageView) findViewById(R.id.img_hot_line);
		img_hl1.setOnClickListener(this);
		img_hl2 = (ImageView) findViewById(R.id.img_hot_line_complain);
		img_hl2.setOnClickListener(this);
		img_hl3 = (ImageView) findViewById(R.id.img_hot_line_center);
		img_hl3.setOnClickListener(this);
		btnPickCnt = (Button) findViewById(R.id.pick_cnt);
		btnPickCnt.setOnClickListener(this);
		tvHotLine1 = (TextView) findViewById(R.id.hot_line_code);
		tvHotLine2 = (TextView) findViewById(R.id.hot_line_complain);
		tvHotLine3 = (TextView) findViewById(R.id.hot_line_center);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_btn_left:
			ContactCenter.this.finish();
			break;
		// ACTION_CALL places the call at once instead of opening the dialer, so it needs the
		// CALL_PHONE permission; the tel: URI is built from the hot_line_code text exactly as
		// displayed.
		case R.id.img_hot_line:
			Intent intent1 = new Intent();
			intent1.setAction("android.intent.action.CALL");
			intent1.setData(Uri.parse("tel:" + tvHotLine1.getText().toString()));
			startActivity(intent1);
			break;
		case R.id.img_hot_line_complain:
			Intent intent2 = new Intent();
			intent2.setAction("android.intent.action.CALL");
			intent2.setData(Uri.parse("tel:" + tvHotLine2.getText().toString()));
			startActivity(intent2);
			break;
		case R.id.img_hot_line_center:
			Intent intent3 = new Intent();
			intent3.setAction("android.intent.action.CALL");
			intent3.setData(Uri.parse("tel:" + tvHotLine3.getText().toString()));
			startActivity(intent3);
			break;
		// The picker is started with startActivity rather than for a result, so the contact the
		// user picks is not passed back to this screen.
		case R.id.pick_cnt:
			Intent intent = new Intent();
			intent.setAction("android.intent.action.PICK");
			intent.setData(People.CONTENT_URI);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
