package com.taobao.common.category.util;

import org.json.JSONObject;

public class JsonUtil {

	/**
	 * The value as text, or null when the key is absent or null.
	 */
	public static String getStringFromJsonObject(JSONObject jsonObject, String key) {
		if (!jsonObject.has(key) || jsonObject.isNull(key)) {
			return null;
		}
		return jsonObject.get(key).toString();
	}

	/**
	 * Throws JSONException when the key is absent or not a number.
	 */
	public static int getIntFromJsonObject(JSONObject jsonObject, String key) {
		return jsonObject.getInt(key);
	}
}
