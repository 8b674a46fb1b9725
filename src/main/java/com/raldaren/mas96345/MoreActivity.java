/*
 * A menu screen that opens the info pages and uploads crash logs. The upload needs
 * Mas96345Application.isLogin and runs upLoadErrorLog on a worker thread. That method posts each
 * .log file in /mnt/sdcard/crash with a blocking request, deletes each file once it is uploaded,
 * and stops at the first failure. The result goes through the isLogSuccess and noErrorLog fields
 * to a Handler that shows one of three dialogs.
 */
package com.raldaren.mas96345;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.raldaren.mas96345.more.AboutUs;
import com.raldaren.mas96345.more.HelpDoc;
import com.raldaren.mas96345.more.ServicePhoneLine;
import com.raldaren.mas96345.more.TecSupport;
import com.raldaren.mas96345.more.VersionInfo;
import com.raldaren.utils.MyDialog;
import com.raldaren.utils.UrlMotheds;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * 更多界面
 * */
@SuppressWarnings("unused")
public class MoreActivity extends Activity implements View.OnClickListener {
	private ProgressDialog pd;
	private LinearLayout llVersion;
	private LinearLayout llSupport;
	private LinearLayout llHelpDoc;
	private LinearLayout llLogUpload;
	private LinearLayout llAboutUs;
	private LinearLayout llService;

	/**
	 * Written by the upload thread and read just after, on that same thread.
	 */
	private boolean isLogSuccess;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_more);

		findWidget();

	}

	private void findWidget() {
		llVersion = (LinearLayout) findViewById(R.id.More_list_version);
		llVersion.setOnClickListener(this);

		llSupport = (LinearLayout) findViewById(R.id.More_list_support);
		llSupport.setOnClickListener(this);

		llHelpDoc = (LinearLayout) findViewById(R.id.More_list_help_doc);
		llHelpDoc.setOnClickListener(this);

		llLogUpload = (LinearLayout) findViewById(R.id.More_list_log_upload);
		llLogUpload.setOnClickListener(this);

		llAboutUs = (LinearLayout) findViewById(R.id.More_list_women);
		llAboutUs.setOnClickListener(this);

		llService = (LinearLayout) findViewById(R.id.More_list_dianhua);
		llService.setOnClickListener(this);

		pd = new ProgressDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.More_list_version:
			Intent i = new Intent(MoreActivity.this, VersionInfo.class);
			startActivity(i);
			break;
		case R.id.More_list_support:
			Intent i3 = new Intent(MoreActivity.this, TecSupport.class);
			startActivity(i3);
			break;
		case R.id.More_list_help_doc:
			Intent i4 = new Intent(MoreActivity.this, HelpDoc.class);
			startActivity(i4);
			break;
		case R.id.More_list_log_upload:
			// Without a login only a dialog is shown and nothing is uploaded.
			if (!Mas96345Application.isLogin) {
				MyDialog du1 = new MyDialog(MoreActivity.this);
				du1.setContent("您还没有登录，请先登录！");
				du1.show();
				break;
			}
			pd.setMessage("正在上传错误日志，可能用时较长，请稍后...");
			pd.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						isLogSuccess = upLoadErrorLog();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					// true with noErrorLog 1 gives code 2 (no logs); true otherwise gives code 1
					// (uploaded); false gives code 0 (failed).
					if (isLogSuccess) {
						if (noErrorLog == 1) {
							sendMsg(2);
						} else {
							sendMsg(1);
						}
					} else {
						sendMsg(0);
					}
				}
			}).start();
			break;
		case R.id.More_list_women:
			Intent i5 = new Intent(MoreActivity.this, AboutUs.class);
			startActivity(i5);
			break;
		case R.id.More_list_dianhua:
			Intent i6 = new Intent(MoreActivity.this, ServicePhoneLine.class);
			startActivity(i6);
		default:
			break;
		}
	}

	private boolean upLoadErrorLog() throws FileNotFoundException {
		// Reset on each run so that a result from an earlier run does not carry over.
		noErrorLog = 0;
		File file = new File("/mnt/sdcard/crash");
		// A missing folder and an empty folder both set noErrorLog to 1 and return true.
		if (!file.exists()) {
			noErrorLog = 1;
		} else {
			if (file.list().length != 0) {
				// 文件夹中所有文件的文件名
				String[] list = file.list();

				// lNamePath keeps the bare names and lPath the full paths, in the same order. For
				// example "a.log" becomes "/mnt/sdcard/crash/a.log". The loop counts by lNamePath
				// but reads paths from lPath.
				List<String> lNamePath = new ArrayList<String>();
				for (int i = 0; i < list.length; i++) {
					lNamePath.add(list[i]);
				}

				for (int i = 0; i < list.length; i++) {
					// 修改数组中日志路径
					list[i] = "/mnt/sdcard/crash/" + list[i];
				}

				List<String> lPath = new ArrayList<String>();
				for (int i = 0; i < list.length; i++) {
					lPath.add(list[i]);
				}

				if (lNamePath == null || lNamePath.size() == 0) {

				} else {
					int index = 0;
					while (index < lNamePath.size()) {
						// 查找以.log结尾的文件
						if (lPath.get(index).endsWith(".log")) {
							File fileToDelete = new File(lPath.get(index));
							// 上传文件,上传成功的删除，没上传的留在设备上
							if (uploadFile(new File(lPath.get(index)),
									Mas96345Application.URL_VAR
											+ UrlMotheds.upload_file) == null) {
								// A null response stops the run: files already sent are deleted,
								// and the rest stay for the next try.
								return false;
							}
							// 删除此文件
							fileToDelete.delete();
						}
						index++;
					}
				}

				return true;
			} else {
				noErrorLog = 1;
			}

		}

		return true;
	}

	/**
	 * SyncHttpClient makes post block until the request ends, so backContent is set before the
	 * return. It holds the body only when onSuccess ran, and stays null otherwise.
	 */
	public String uploadFile(File file, String url) {
		AsyncHttpClient client = new SyncHttpClient();
		RequestParams params = new RequestParams();
		// Cleared first so that a body from an earlier upload cannot be returned for this one.
		backContent = null;
		try {
			params.put("ErrorLog", file);
			client.post(url, params, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, String content) {
					super.onSuccess(statusCode, content);
					backContent = content;
				}
			});
		} catch (FileNotFoundException e) {

		}
		// 上传失败时为null
		return backContent;
	}

	/**
	 * Shared between uploadFile and its response callback.
	 */
	private String backContent = "";
	/**
	 * 1 means there was nothing to upload; upLoadErrorLog sets it.
	 */
	int noErrorLog = 0;

	/**
	 * Runs on the main thread: 0 shows the failure dialog, 1 the success dialog, and 2 the no-logs
	 * dialog. Each one cancels the progress dialog first.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// 界面已关闭，不再处理应答
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 0:
				pd.cancel();
				MyDialog mydg = new MyDialog(MoreActivity.this);
				mydg.setContent("上传失败");
				mydg.show();
				break;
			case 1:
				pd.cancel();
				MyDialog myd = new MyDialog(MoreActivity.this);
				myd.setContent("上传成功");
				myd.show();
				break;
			case 2:
				pd.cancel();
				MyDialog myd1 = new MyDialog(MoreActivity.this);
				myd1.setContent("没有错误日志");
				myd1.show();
				break;
			default:
				break;
			}
		}
	};

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}
}
