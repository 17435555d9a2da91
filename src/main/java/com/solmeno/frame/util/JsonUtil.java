package com.solmeno.frame.util;

import com.google.gson.FieldNamingStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.codehaus.jackson.annotate.JsonProperty;

import java.lang.reflect.Field;

/**
 * JSON转对象：字段名取@JsonProperty的值（没有时取字段名），未知字段忽略，解析失败返回null
 */
public class JsonUtil {

	/**
	 * Gson instances are thread-safe, so this single instance serves all calls.
	 */
	private static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(new FieldNamingStrategy() {
		@Override
		public String translateName(Field field) {
			JsonProperty property = field.getAnnotation(JsonProperty.class);
			// An empty annotation value falls back to the field name. Example:
			// @JsonProperty("user_id") on userId reads the key user_id.
			return property != null && property.value().length() > 0 ? property.value() : field.getName();
		}
	}).create();

	public static <T> T toObject(String json, Class<T> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return GSON.fromJson(json, clazz);
		} catch (Exception e) {
			LogUtil.e("JsonUtil", "toObject: " + e.getMessage());
			return null;
		}
	}
}
