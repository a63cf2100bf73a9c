/*
 * Parses a reply whose "list" array holds item objects into a list of maps and rewrites each
 * item's start_invest_time to one Long. A missing or non-array "list" throws JSONException, which
 * is caught and logged, and the method then returns an empty list.
 */
package com.quanotix.engine;

import com.quanotix.manager.JSONManager;
import com.quanotix.manager.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DataService {

	/** 首页标的：OPT 122 回复中的 list，每项一个 Map；start_invest_time 为 Long（毫秒，或 {time:毫秒}） */
	public static List<Map<String, Object>> getinvestmainData(String json) {
		try {
			List<Map<String, Object>> list = JSONManager.getlistForJson(new JSONObject(json).getJSONArray("list"));
			for (Map<String, Object> m : list) {
				Object t = m.get("start_invest_time");
				// Example: {"time":1500} gives 1500 and a number 1500 gives 1500. Null,
				// JSONObject.NULL and a string such as "1500" all give 0.
				m.put("start_invest_time", t instanceof JSONObject ? ((JSONObject) t).optLong("time")
						: t instanceof Number ? ((Number) t).longValue() : 0L);
			}
			return list;
		} catch (JSONException e) {
			L.e(e.toString());
			return new ArrayList<Map<String, Object>>();
		}
	}
}
