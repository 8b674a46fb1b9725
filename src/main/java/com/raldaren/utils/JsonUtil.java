/*
 * Turns JSON text into maps: one object into a map, or an array of objects into a list of maps,
 * each built key by key by toMap.
 */
package com.raldaren.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json转换工具类
 */
public class JsonUtil {
	/**
	 * json对象转为Map，json的null保留为JSONObject.NULL
	 */
	public static Map<String, Object> getMap(String json) {
		try {
			return toMap(new JSONObject(json));
		} catch (JSONException e) {
			e.printStackTrace();
			// Bad JSON yields an empty map rather than an exception.
			return new HashMap<String, Object>();
		}
	}

	/**
	 * json对象数组转为Map列表
	 */
	public static List<Map<String, Object>> getList(String json) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONArray arr = new JSONArray(json);
			for (int i = 0; i < arr.length(); i++) {
				// A non-object element throws and stops the loop, so the list keeps the maps built
				// so far, e.g. [{"a":1},5] gives one map.
				list.add(toMap(arr.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// Values are stored as parsed, so nested objects and arrays stay JSONObject and
			// JSONArray.
			map.put(key, obj.get(key));
		}
		return map;
	}
}
