/*
 * Holds the login state and the server addresses in static fields that any screen can read or
 * change, filling both addresses at startup from the URL_VAR meta-data entry of the manifest.
 */
package com.raldaren.mas96345;

import android.app.Application;
import android.content.pm.PackageManager;

/**
 * 全局状态：登录信息与服务器地址
 * */
public class Mas96345Application extends Application {
	public static boolean isLogin = false;
	public static String orgID;
	public static String RealName;
	/** 接口地址，取自清单中的 URL_VAR 设置 */
	public static String URL_VAR;
	/** 服务器根地址，用于下载与网页资源 */
	public static String DefaultUrl;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			DefaultUrl = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("URL_VAR");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Both addresses start equal but are separate fields, so one can be repointed without the
		// other.
		URL_VAR = DefaultUrl;
	}
}
