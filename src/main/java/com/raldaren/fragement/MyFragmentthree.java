/*
 * Fragment showing the fragment_my01 layout with the navigation_3 image as its background; it
 * builds its view from the Context given to its constructor instead of the supplied inflater.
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
public class MyFragmentthree extends Fragment{
	
	private Context ctx;
	public MyFragmentthree(Context context) {
		super();
		this.ctx = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent, so the container argument is not used.
		View view=View.inflate(ctx, R.layout.fragment_my01, null);
		LinearLayout myLayout=(LinearLayout) view.findViewById(R.id.Fragment01Linear);
		myLayout.setBackgroundResource(R.drawable.navigation_3);
		return view;
	}

	
	
}
