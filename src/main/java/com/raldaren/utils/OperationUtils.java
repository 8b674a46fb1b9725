/*
 * Calls the server. Each public method pairs its arguments with fixed field names and hands them
 * to post. post sends them as a UTF-8 form to Mas96345Application.URL_VAR followed by the method
 * path, and returns the reply body as text. URL_VAR is read on every call, so changing it
 * redirects later calls at once.
 */
package com.raldaren.utils;

import com.raldaren.mas96345.Mas96345Application;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 服务器接口调用：以表单POST到 URL_VAR + 接口路径，返回应答内容
 */
public class OperationUtils {

	public static String login(String method, String userName, String password) {
		return post(method, "userName", userName, "password", password);
	}

	public static String bindUserIMSI(String method, String imsi, String coinID) {
		return post(method, "imsi", imsi, "coinID", coinID);
	}

	public static String commitOrderInfo(String method, String eventID,
			String comHelpPay, String comContent) {
		return post(method, "eventID", eventID, "comHelpPay", comHelpPay,
				"comContent", comContent);
	}

	/** 分页查询工单，start从1开始 */
	public static String queryTenRecord(String method, String orgID,
			String start, String count) {
		return post(method, "orgID", orgID, "start", start, "count", count);
	}

	public static String getOrderTotalByDate(String method, String orgID,
			String beginDate, String endDate) {
		return post(method, "orgID", orgID, "beginDate", beginDate, "endDate",
				endDate);
	}

	public static String getServiceBulletin(String method, String start,
			String count) {
		return post(method, "start", start, "count", count);
	}

	public static String queryAllIncome(String method, String orgID) {
		return post(method, "orgID", orgID);
	}

	public static String queryIncomeInfo(String method, String orgID, String type) {
		return post(method, "orgID", orgID, "type", type);
	}

	public static String checkVersionUpdate(String method, String version) {
		return post(method, "version", version);
	}

	/**
	 * fields为字段名与值交替排列；请求失败时返回"null"
	 */
	private static String post(String method, String... fields) {
		try {
			StringBuilder form = new StringBuilder();
			// fields must hold name and value pairs, so its length is even; e.g. ("userName", "a
			// b", "password", "p&1") builds userName=a+b&password=p%261.
			for (int i = 0; i < fields.length; i += 2) {
				if (i > 0) {
					form.append('&');
				}
				// Only the values are URL-encoded; String.valueOf turns a null value into the text
				// null.
				form.append(fields[i]).append('=').append(
						URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
			}
			// The method is appended with no separator, so it must carry any slash the path needs.
			HttpURLConnection conn = (HttpURLConnection) new URL(
					Mas96345Application.URL_VAR + method).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// HttpURLConnection throws here for an error status, so such replies also end in the
			// catch below.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4 * 1024];
			int length;
			while ((length = in.read(buffer)) != -1) {
				body.write(buffer, 0, length);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
			return "null";
		}
	}
}
