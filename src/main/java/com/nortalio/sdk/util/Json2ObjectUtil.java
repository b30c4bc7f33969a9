/*
 * Turns a JSON object into a nested HashMap. Each value is stored as its string form unless that
 * string starts with { and ends with }, in which case it is parsed again into a sub-map. The
 * JSONObject overload runs the same loop and hands nested values to the string overload. Both
 * overloads return null if anything throws.
 */
package com.nortalio.sdk.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class Json2ObjectUtil {

	public static Map parserToMap(String jsonstr) {
		try {
			Map map = new HashMap();
			JSONObject jo = new JSONObject(jsonstr);
			Iterator it = jo.keys();// 得到key的Iterator
			String key = null;
			String value = null;
			while (it.hasNext()) {
				key = (String) it.next(); // 获取key
				value = jo.get(key).toString();
				// For example, {"a":{"b":1},"c":[1]} gives {a={b="1"}, c="[1]"}; arrays stay
				// strings.
				if (value.startsWith("{") && value.endsWith("}")) {// 如果value还是json对象
					map.put(key, parserToMap(value));
				} else {
					map.put(key, value);
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached for malformed or null input, since the exception is only printed.
		return null;
	}

	public static Map parserToMap(JSONObject jo) {
		try {
			Map map = new HashMap();
			Iterator it = jo.keys();// 得到key的Iterator
			String key = null;
			String value = null;
			while (it.hasNext()) {
				key = (String) it.next(); // 获取key
				value = jo.get(key).toString();
				if (value.startsWith("{") && value.endsWith("}")) {// 如果value还是json对象
					map.put(key, parserToMap(value));
				} else {
					map.put(key, value);
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
