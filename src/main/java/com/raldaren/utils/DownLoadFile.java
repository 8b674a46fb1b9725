/*
 * Downloads a package file on its own thread into a voa folder under external storage and reports
 * progress to a progress dialog supplied by the caller. run empties the folder, then downFile
 * opens the HTTP stream and write2SDFromInput copies it in 4 KiB chunks, posting a message for
 * each chunk. Codes 0 and 1 update the dialog, 2 dismisses it and offers to install the file, and
 * -1 shows an error. totalSize and downloadedSize are written on the download thread and read in
 * the handler. The handler is created along with the object, so the object must be constructed on
 * a thread that has a looper.
 */
package com.raldaren.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DownLoadFile extends Thread {
	private Activity activity = null;

	/**
	 * Handler codes: 0 sets the dialog's maximum and its progress, while 1 updates only the
	 * progress.
	 */
	public static int DOWNLOAD_START=0;
	public static int DOWNLOADING=1;
	public static int DOWNLOAD_END=0;

	private ProgressDialog mProgressDialog=null;
	private String urlAddress = null;
	/**
	 * Content length from the server, or -1 when the response does not state it; the dialog uses
	 * it as its maximum.
	 */
	protected int totalSize = 0;
	/**
	 * Bytes written so far; the handler resets it to 0 on both completion and error.
	 */
	protected int downloadedSize = 0;
	private URL url = null;

	public DownLoadFile(Activity activity, ProgressDialog mProgressDialog,
			String urlAddress) {
		super();
		this.activity = activity;
		this.mProgressDialog = mProgressDialog;
		this.urlAddress = urlAddress;
	}

	@Override
	public void run() {
		try {
			// Clears older files from the folder before downloading; downFile clears the folder
			// again.
			deleteSDFile("voa/");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		int result = downFile(urlAddress, "voa/", "mas96345.apk");
		// Only failure is posted here; write2SDFromInput posts success (code 2) after the last
		// chunk.
		if (result == -1) {
			// 进入消息队列
			sendMsg(-1);
		}
	}

	private void sendMsg(int flag) {
		Message msg = new Message();
		msg.what = flag;
		handler.sendMessage(msg);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages are skipped if the thread running the handler has been interrupted.
			if (!Thread.currentThread().isInterrupted()) {
				switch (msg.what) {
				case 0:
					mProgressDialog.setMax(totalSize);
					mProgressDialog.setProgress(downloadedSize);
					break;
				case 1:
					mProgressDialog.setProgress(downloadedSize);
					break;
				case 2:
					downloadedSize = 0;
					mProgressDialog.dismiss();
					AlertDialog.Builder dialog2 = new AlertDialog.Builder(
							activity);
					dialog2.setTitle("提示")
							.setMessage("下载完成，请安装?")
							.setPositiveButton("确认",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Hands the saved file to the package installer
											// through its absolute file URI.
											Uri data = Uri
													.parse("file://"
															+ SDPATH
															+ "voa/mas96345.apk");
											Intent intent = new Intent(
													Intent.ACTION_VIEW);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											intent.setDataAndType(
													data,
													"application/vnd.android.package-archive");
											activity.startActivity(intent);
										}
									});
					dialog2.show();
					break;
				case -1:
					downloadedSize = 0;
					mProgressDialog.dismiss();
					new AlertDialog.Builder(activity)
							.setTitle("提示")
							.setMessage("下载文件出错!")
							.setPositiveButton("确认",
									null).show();
					break;
				}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * External storage root with a trailing slash; every path argument in this class is relative
	 * to it.
	 */
	private String SDPATH = Environment.getExternalStorageDirectory() + "/";

	/**
	 * Returns the file only if the whole stream was copied. On any exception it returns null, and
	 * the partial file stays on disk.
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		File file = null;
		OutputStream output = null;
		try {
			creatSDDir(path);
			file = creatSDFile(path + fileName);
			output = new FileOutputStream(file);

			byte buffer[] = new byte[4 * 1024];
			// Code 0 sets the dialog's maximum to totalSize, so getInputStreamFromUrl must have
			// run before this point.
			sendMsg(DOWNLOAD_START);

			int bufferLength;
			while ((bufferLength = input.read(buffer)) != -1) {
				output.write(buffer, 0, bufferLength);
				downloadedSize += bufferLength;
				// One message is posted per read, so a 1 MiB file posts at least 256 progress
				// messages.
				sendMsg(DOWNLOADING);
			}
			sendMsg(2);
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// 下载中断，不是完整的文件
			file = null;
		} finally {
			try {
				// output is still null if the file could not be created; the resulting exception
				// is caught here.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Returns 0 on success, 1 if the file already exists and -1 on any failure. Because the folder
	 * is emptied first, 1 is returned only if the file survived deletion.
	 */
	public int downFile(String urlStr, String path, String fileName) {
		InputStream inputStream = null;
		try {
			deleteSDFile(path);
			if (isFileExist(path + fileName)) {
				return 1;
			} else { 
				inputStream = getInputStreamFromUrl(urlStr);
				File resultFile = write2SDFromInput(path, fileName, inputStream);
				if (resultFile == null) {
					return -1;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		} finally {
			// A failure to close the stream also returns -1, even after a complete copy.
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
					return -1;
				}
			}
		}
		return 0;
	}

	public File creatSDFile(String fileName) throws IOException {
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * Deletes the plain files directly inside the folder, or creates the folder if it is missing.
	 * File.delete does not remove non-empty subfolders. Always returns true.
	 */
	public Boolean deleteSDFile(String path) throws IOException {
		File dir = new File(SDPATH + path);
		if (dir.exists()) {
			File[] filelist = dir.listFiles();
			for (int i = 0; i < filelist.length; i++) {
				filelist[i].delete();
			}
		} else {
			dir.mkdir();
		}
		return true;
	}

	/**
	 * Creates only the last path level and returns the File whether or not mkdir succeeded.
	 */
	public File creatSDDir(String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}

	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	public InputStream getInputStreamFromUrl(String urlStr)
			throws MalformedURLException, IOException {
		// Sets the shared url and totalSize as side effects; getInputStream then opens the
		// connection.
		url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		totalSize = urlConn.getContentLength();
		InputStream inputStream = urlConn.getInputStream();
		return inputStream;
	}
    
	/**
	 * Reads the whole response as text and joins lines without separators. On error it returns
	 * whatever was read so far, which may be an empty string.
	 */
	public String downStr(String str){
		StringBuffer sb = new StringBuffer();
		BufferedReader buffer = null;
		try {
			url = new URL(str);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			buffer = new BufferedReader(new InputStreamReader(urlConn.getInputStream()));
			String line;
			while ((line = buffer.readLine()) != null) {
				sb.append(line);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				buffer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	
	
}
