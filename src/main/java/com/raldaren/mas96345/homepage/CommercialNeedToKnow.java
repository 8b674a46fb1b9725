/*
 * Shows a read-only information screen from the commercil_must_know layout with no title bar; the
 * top-left image button is the only wired control and just finishes the activity.
 */
package com.raldaren.mas96345.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.raldaren.mas96345.R;

public class CommercialNeedToKnow extends Activity implements OnClickListener{
	private ImageButton imbtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, which is why this call
		// comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.commercil_must_know);
		findview();
	}
	private void findview() {
		imbtn = (ImageButton) findViewById(R.id.top_btn_left);
		imbtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.top_btn_left:
			CommercialNeedToKnow.this.finish();
			break;

		default:
			break;
		}
	}
}
