/*
 * Shows one service bulletin from the serialized row map under "data" in the launching Intent. It
 * fills title, date and author, then renders the "Content" HTML in a WebView. Relative image paths
 * in that HTML resolve against the ckfinder user-images folder under the application's default
 * URL. The back button closes the screen.
 */
package com.raldaren.mas96345.information;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.raldaren.mas96345.Mas96345Application;
import com.raldaren.mas96345.R;

import java.util.HashMap;
import java.util.Map;

/*
*服务公告详细页面
*/
public class ServiceBulletinInfo extends Activity implements View.OnClickListener{

	
	private TextView tv_title;
	private TextView tv_unit;
	private TextView tv_date;
	private TextView tv_author;
	private String news_content;
	private ImageButton ibtn_back;
	private WebView wbv;
	private Map<String, Object> rowMap = new HashMap<String, Object>();
	/**
	 * Base URL for relative image paths in the bulletin HTML.
	 */
	private String DefaultPath=Mas96345Application.DefaultUrl+"/assets/plugins/ckfinder/userfiles/images/";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.servicebulletininfo);
		ibtn_back=(ImageButton)findViewById(R.id.top_btn_left);
		ibtn_back.setOnClickListener(this);
		tv_title = (TextView)findViewById(R.id.title);
		tv_date = (TextView)findViewById(R.id.date);
		tv_author = (TextView)findViewById(R.id.author);
		// Called last so the text views it writes are already bound.
		getdata();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		default:
			break;
		}
	}


	private void getdata() {
		Intent i = getIntent();
		// Precondition: a Map under "data" whose "Title" and "AddDate" are non-null; toString is
		// called on both without a check.
		rowMap = (Map<String, Object>)i.getExtras().getSerializable("data");
		tv_title.setText(rowMap.get("Title").toString());
		// Each 'T' in the timestamp becomes a space, separating date from time.
		tv_date.setText("发布时间:"+rowMap.get("AddDate").toString().replace("T", " "));
		// Without an author only the label is shown.
		if (rowMap.get("Author")==null) {
			tv_author.setText("作者：");
		}else{
			tv_author.setText("作者："+rowMap.get("Author").toString());
		}
		// No content means no WebView load, only a toast.
		if (rowMap.get("Content")==null) {
			Toast.makeText(getApplication(), "暂无内容", Toast.LENGTH_LONG).show();
		}else{
			news_content=rowMap.get("Content").toString();
			wbv=(WebView) this.findViewById(R.id.webview);
			// The null last argument leaves no history URL; the HTML is read as UTF-8 text/html.
			wbv.loadDataWithBaseURL(DefaultPath, news_content, "text/html", "utf-8", null);
			wbv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);//提高渲染的优先级
			// Images referenced by the HTML may load over the network.
			wbv.getSettings().setBlockNetworkImage(false);
			// SINGLE_COLUMN fits the content to the screen width.
			wbv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			wbv.getSettings().setSupportZoom(true);  //支持放大
		}
	}
}
