/*
 * Shows the static ryblist layout with no title bar; no listener is registered and the click
 * handler has an empty body.
 */
package com.raldaren.mas96345.information;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.raldaren.mas96345.R;

public class RYBList extends Activity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ryblist);
	}
	

	@Override
	public void onClick(View v) {

	}

}
