/*
 * Wraps a title-less Dialog built from a layout with one text view and one button that dismisses
 * it; callers create it, set the text and then show it.
 */
package com.raldaren.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.raldaren.mas96345.R;

public class MyDialog {
	Context context=null;
	Dialog dialog =null;
	TextView tvContent;
	
	@SuppressWarnings("static-access")
	public MyDialog(Context con){
		this.context=con;
		dialog = new Dialog(con);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog_text_button);
		
		tvContent=(TextView)dialog.findViewById(R.id.choice_one_text);
		
		Button ontBtn=(Button)dialog.findViewById(R.id.one_btn);
		ontBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	public void setContent(String content){
		tvContent.setText(content);
	}
	
	public void show(){
		dialog.show();
	}
	
	/**
	 * hide keeps the dialog so that show can display it again, while dismiss removes it.
	 */
	public void hide(){
		dialog.hide();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
}
