package com.taobao.common.category.message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a JSON object into a Map whose scalars are Strings, whose objects are Maps and whose
 * arrays are Lists of those. A JSON null is left out.
 */
public class JsonDecoder {

	/**
	 * Throws JSONException for text that is not a JSON object.
	 */
	public Map<String, Object> parseSingleObject(String jsonString) {
		return toMap(new JSONObject(jsonString));
	}

	private static Map<String, Object> toMap(JSONObject json) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Iterator<String> it = json.keys(); it.hasNext();) {
			String key = it.next();
			if (!json.isNull(key)) {
				map.put(key, toValue(json.get(key)));
			}
		}
		return map;
	}

	private static Object toValue(Object value) {
		if (value instanceof JSONObject) {
			return toMap((JSONObject) value);
		}
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(array.isNull(i) ? null : toValue(array.get(i)));
			}
			return list;
		}
		return value.toString();
	}
}
