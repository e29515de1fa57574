package com.belremex.common.data;

import java.util.HashMap;
import java.util.Map;

/**
 * A map of named fields read back with the type the caller asks for.
 */
public class DataObject {
	private HashMap<String, Object> fields = new HashMap<String, Object>();

	public void put(String key, Object value) {
		fields.put(key, value);
	}

	/**
	 * The value under key as type; primitive classes (int.class, short.class) read their boxed values.
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(Class<T> type, String key) {
		// Unchecked cast: a value of another type fails only where the caller assigns the result.
		return (T) fields.get(key);
	}

	public <T> T get(T defaultValue, Class<T> type, String key) {
		T value = get(type, key);
		// A stored null and a missing key both yield the default.
		return value == null ? defaultValue : value;
	}

	public Map<String, Object> getFields() {
		return fields;
	}
}
