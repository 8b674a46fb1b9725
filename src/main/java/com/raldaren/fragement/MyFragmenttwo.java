/*
 * Inflates fragment_my01 from the constructor's Context and sets navigation_2 as the background of
 * its root linear layout.
 */
package com.raldaren.fragement;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raldaren.mas96345.R;

@SuppressLint("ValidFragment")
public class MyFragmenttwo extends Fragment {
	
	private Context ctx;
	/**
	 * Keeps the Context for onCreateView's inflation; the ValidFragment suppression above covers
	 * this non-default constructor.
	 */
	public MyFragmenttwo(Context context) {
		super();
		this.ctx = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view=View.inflate(ctx, R.layout.fragment_my01, null);
		LinearLayout myLayout=(LinearLayout) view.findViewById(R.id.Fragment01Linear);
		myLayout.setBackgroundResource(R.drawable.navigation_2);
		return view;
	}

}
