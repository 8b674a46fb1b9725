package com.raldaren.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Copies each entry of a row into a new HashMap and leaves the given map unchanged.
 * JSONObject.NULL.equals also holds for a plain null, so values that are JSONObject.NULL or null
 * both end as null.
 */
public class Utips {
	/**
	 * 转为可放入Bundle的HashMap，json的null转为null
	 */
	public static HashMap<String, Object> checkHashMap(Map<String, Object> row) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map.Entry<String, Object> entry : row.entrySet()) {
			map.put(entry.getKey(), JSONObject.NULL.equals(entry.getValue()) ? null
					: entry.getValue());
		}
		return map;
	}
}
