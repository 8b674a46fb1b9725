/*
 * Shows a work order's location: the back button closes the screen, and a WebView loads an
 * OpenStreetMap page centred on, and marking, the lat and lon strings passed in the intent extras.
 */
package com.raldaren.mas96345.homepage;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.raldaren.mas96345.R;

/**
 * 查看工单位置。
 * 地图SDK（渲染器）不在本工程内，这里的 map_View 是它的替身：一个 WebView，
 * 载入以 lat、lon 为中心并标出该点的网页地图。
 */
public class ViewMap extends Activity implements OnClickListener {
	private ImageButton imbtnBack;
	private WebView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_map);
		imbtnBack = (ImageButton) findViewById(R.id.top_btn_left);
		imbtnBack.setOnClickListener(this);

		Bundle b = getIntent().getExtras();
		String lat = b.getString("lat");
		String lon = b.getString("lon");
		mapView = (WebView) findViewById(R.id.map_View);
		// Both strings go into the URL as given, e.g. lat "31.7" and lon "118.5" load
		// ?mlat=31.7&mlon=118.5#map=16/31.7/118.5, at zoom level 16.
		mapView.loadUrl("https://www.openstreetmap.org/?mlat=" + lat + "&mlon="
				+ lon + "#map=16/" + lat + "/" + lon);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			ViewMap.this.finish();
			break;
		default:
			break;
		}
	}
}
