/*
 * Shows a static help screen without a title bar; the top-left back button is its only control and
 * closes the activity.
 */
package com.raldaren.mas96345.more;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;

import com.raldaren.mas96345.R;

public class HelpDoc extends Activity implements OnClickListener {
	
	private ImageButton imbBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must precede setContentView, or Android throws when the feature is requested.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.helpdoc);
		findview();
	}
	
	private void findview(){
		imbBack = (ImageButton)findViewById(R.id.top_btn_left);
		imbBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.top_btn_left:
			finish();
			break;
		}
	}
	
}
