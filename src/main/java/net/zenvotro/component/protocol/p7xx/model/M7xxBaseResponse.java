/*
 * Gives subclasses lookups that return null, so a parser can test whether a value is present with
 * a null check instead of catching exceptions.
 */
package net.zenvotro.component.protocol.p7xx.model;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 7xx回复模型的基类: 取值方法在键不存在或值为null时返回null
 */
public class M7xxBaseResponse {

	protected static String getString(JSONObject obj, String key) {
		// isNull is true for both a missing key and a JSON null; without this check a missing key
		// would yield an empty string.
		return obj.isNull(key) ? null : obj.optString(key);
	}

	protected static JSONObject getJSONObject(JSONObject obj, String key) {
		return obj.optJSONObject(key);
	}

	protected static JSONArray getJSONArray(JSONObject obj, String key) {
		return obj.optJSONArray(key);
	}
}
