/*
 * Checks connectivity through the system ConnectivityManager and records the type name of the
 * connected network.
 */
package com.raldaren.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 访问网络工具类
 */
public class NetWorkUtils {
	public static String netWorkType="";
	/**
	 * 判断是否联网
	 * @param context
	 */
	public static boolean isNetworkAvailable(Activity context) {
		boolean is = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    // Logs each network's state and type to standard output.
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    // Returns true at the first network in the CONNECTED state and stores its type
                    // name; if no network is connected, it returns false and netWorkType keeps its
                    // previous value.
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    	netWorkType=info[i].getTypeName();
                        return true;
                    }
				}
			}
		}
		return is;
	}
}
