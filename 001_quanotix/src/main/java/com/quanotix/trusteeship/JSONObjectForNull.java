/*
 * A JSONObject whose getString does not fail: a missing key or a JSON null gives an empty string,
 * and any other value gives its toString.
 */
package com.quanotix.trusteeship;

import org.json.JSONException;
import org.json.JSONObject;

/** getString 对缺少的或为 null 的值返回空串 */
public class JSONObjectForNull extends JSONObject {

	public JSONObjectForNull(String json) throws JSONException {
		super(json);
	}

	@Override
	public String getString(String name) {
		Object v = opt(name);
		return v == null || v == NULL ? "" : v.toString();
	}
}
