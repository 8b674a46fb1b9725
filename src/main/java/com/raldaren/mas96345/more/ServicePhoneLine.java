/*
 * Shows two hotline numbers, each with an icon. Tapping an icon dials the number displayed in the
 * matching text view, and the back button closes the screen. The numbers come only from the layout
 * text, so changing what is displayed changes what gets dialed.
 */
package com.raldaren.mas96345.more;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldaren.mas96345.R;

public class ServicePhoneLine extends Activity implements OnClickListener {

	private ImageButton imbtnBack;

	private ImageView img_hot_line_in;

	private ImageView img_hot_line_out;

	private TextView tvHotLineIn;

	private TextView tvHotLineOut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_phone);
		findview();
	}

	private void findview() {
		imbtnBack = (ImageButton) findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);
		img_hot_line_in = (ImageView) findViewById(R.id.img_hot_line_in);
		img_hot_line_in.setOnClickListener(this);
		img_hot_line_out = (ImageView) findViewById(R.id.img_hot_line_out);
		img_hot_line_out.setOnClickListener(this);
		tvHotLineIn = (TextView) findViewById(R.id.hot_line_in);
		// These text views are never written here; they supply the numbers that are read at click
		// time.
		tvHotLineOut = (TextView) findViewById(R.id.hot_line_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.img_hot_line_in:
			Intent intent = new Intent();
			// ACTION_CALL places the call at once without showing the dialer, which on Android
			// requires the CALL_PHONE permission.
			intent.setAction("android.intent.action.CALL");
			// The number is read from the view when the icon is tapped, so whatever text the view
			// currently shows becomes the tel: URI.
			intent.setData(Uri.parse("tel:"
					+ tvHotLineIn.getText().toString()));
			startActivity(intent);
			break;
		case R.id.img_hot_line_out:
			Intent it = new Intent();
			it.setAction("android.intent.action.CALL");
			it.setData(Uri.parse("tel:"
					+ tvHotLineOut.getText().toString()));
			startActivity(it);
			break;
		}
	}
}
