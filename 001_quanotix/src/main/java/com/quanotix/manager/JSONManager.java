/*
 * Thin readers over org.json objects. The opt calls return 0 or an empty string for a missing key
 * instead of throwing, and the converters copy one level of an object or array into Java
 * collections.
 */
package com.quanotix.manager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器回复的读取：error（-1 成功，-2 登录过期），msg；值保持 org.json 的原类型
 */
public class JSONManager {

	public static int getError(JSONObject json) {
		return json.optInt("error");
	}

	public static String getMsg(JSONObject json) {
		return json.optString("msg");
	}

	public static int getInt(JSONObject json, String key) {
		return json.optInt(key);
	}

	public static Map<String, Object> getMapForJson(JSONObject json) {
		Map<String, Object> map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			// A JSON null is stored as JSONObject.NULL, not Java null, and nested objects are not
			// converted.
			map.put(key, json.opt(key));
		}
		return map;
	}

	public static List<Map<String, Object>> getlistForJson(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects are skipped. For example, [{"a":1}, 5] yields a single
			// map, so list positions may not match array indexes.
			if (item != null) list.add(getMapForJson(item));
		}
		return list;
	}

	/** 没有该值（或为 null）时放入默认值 */
	public static void setMapDef(Map<String, Object> map, String key, Object def) {
		Object v = map.get(key);
		// JSONObject.NULL counts as missing and is replaced with def, while a 0 or false value is
		// kept.
		if (v == null || v == JSONObject.NULL) map.put(key, def);
	}
}
