/*
 * Wraps one shared Gson instance that parses JSON objects into untyped maps, plus a helper that
 * appends one list to another.
 */
package com.evlavex.android.zhanpianyi.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

/**
 * JSON工具：对象转为Map，数字为Double，数组为List
 */
public class JsonUtil {

	private static final Gson GSON = new Gson();

	private JsonUtil() {
	}

	/**
	 * @return 解析出的Map；不是JSON对象（或为空）时返回null
	 */
	public static Map<String, Object> jsonToMap(String json) {
		try {
			return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
			}.getType());
		} catch (JsonParseException e) {
			return null;
		}
	}

	/**
	 * 把src中的项追加到dst后面
	 */
	public static <T> void addList(List<T> dst, List<? extends T> src) {
		// dst must be modifiable, and a null src throws NullPointerException.
		dst.addAll(src);
	}
}
