/*
 * Shows the installed version name and asks the server whether a newer build exists. The check
 * button shows the progress dialog and starts a worker thread. That thread posts 0 when the reply
 * contains "notneedupdate" and 1 with the reply kept in version otherwise. The handler then shows
 * either a notice or a two-button prompt. Choosing download reconfigures the same progress dialog
 * as a horizontal bar and passes it to a DownLoadFile thread, together with a URL built from the
 * application's base URL, "/apk/" and that reply.
 */
package com.raldaren.mas96345.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raldaren.mas96345.Mas96345Application;
import com.raldaren.mas96345.R;
import com.raldaren.utils.DownLoadFile;
import com.raldaren.utils.MyDialog;
import com.raldaren.utils.OperationUtils;
import com.raldaren.utils.UrlMotheds;

public class VersionInfo extends Activity implements OnClickListener {

	private ImageButton imbTitleBack;

	private Button btnCheckVersion;

	private TextView tvVersion;

	/**
	 * Holds the installed version name after onCreate, and the server's reply with quotes stripped
	 * once a check finds an update.
	 */
	private String version = null;

	/**
	 * Shared by the version check and the later download, which restyles it.
	 */
	private ProgressDialog pd;

	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.version_info);
		imbTitleBack = (ImageButton) findViewById(R.id.top_btn_left);
		imbTitleBack.setOnClickListener(this);
		btnCheckVersion = (Button) findViewById(R.id.version_check);
		btnCheckVersion.setOnClickListener(this);
		tvVersion = (TextView) findViewById(R.id.version);
		tvVersion.setText("当前版本号：" + getVersionInfo());
		pd = new ProgressDialog(this);
		pd.setMessage("正在检查版本信息...");
		version = getVersionInfo();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_btn_left:
			finish();
			break;
		case R.id.version_check:
			pd.show();
			checkVersionUpdate();
			break;
		}
	}

	private void checkVersionUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends the installed version name; a reply containing "notneedupdate" means no
				// update is available.
				String result = OperationUtils.checkVersionUpdate(
						UrlMotheds.url_check_version, getVersionInfo());
				if (result.contains("notneedupdate")) {
					sendMsg(0);
					return;
				}
				if (result != null && !result.equals("")) {
					// A reply of "name" including its quotes becomes name, which is later appended
					// after "/apk/" to form the download URL.
					version = result.replace("\"", "");
					sendMsg(1);
				}
			}
		}).start();
	}

	@SuppressWarnings("unused")
	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 界面已关闭，不再处理应答
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				// The checking dialog closes before the result dialog opens in both branches.
				pd.cancel();
				MyDialog md = new MyDialog(VersionInfo.this);
				md.setContent("已是最新版本");
				md.show();
				break;
			case 1:
				pd.cancel();
				// Uses the layout's left and right buttons as "later" and "download now".
				final Dialog dialog = new Dialog(VersionInfo.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dialog_text_button_two);
				TextView title = (TextView) dialog
						.findViewById(R.id.choice_one_text);
				title.setText("有新版本需要下载，现在更新吗？");
				Button leftButton = (Button) dialog.findViewById(R.id.left_btn);
				leftButton.setText("暂不更新");
				leftButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				Button rightButton = (Button) dialog
						.findViewById(R.id.right_btn);
				rightButton.setText("现在下载");
				rightButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Switched to a 0–100 horizontal bar that the user cannot cancel, then
						// handed to DownLoadFile.
						pd.setMessage("正在下载文件，请稍候...");
						pd.setMax(100);
						pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
						pd.setCancelable(false);
						pd.show();
						DownLoadFile mThread = new DownLoadFile(
								VersionInfo.this, pd,
								Mas96345Application.DefaultUrl + "/apk/"
										+ version);
						mThread.start();
					}
				});
				dialog.show();
				break;
			}
		}
	};

	@SuppressWarnings("deprecation")
	private String getVersionInfo() {
		String version = null;
		PackageManager pm = getPackageManager();
		PackageInfo info = null;
		try {
			info = pm.getPackageInfo("com.raldaren.mas96345",
					PackageManager.GET_ACTIVITIES);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if (info != null) {
			ApplicationInfo appInfo = info.applicationInfo;
			@SuppressWarnings("unused")
			String appName = pm.getApplicationLabel(appInfo).toString();
			String packagePath = appInfo.packageName;
			version = info.versionName;
		}
		return version;
	}
}
