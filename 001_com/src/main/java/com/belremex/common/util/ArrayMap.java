package com.belremex.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * A small map kept in two parallel lists, in the order keys were first put.
 */
public class ArrayMap<K, V> {
	private final List<K> keys = new ArrayList<K>();
	private final List<V> values = new ArrayList<V>();

	public ArrayMap() {
	}

	public synchronized V get(K key) {
		// indexOf compares with equals and scans the list, so each lookup grows with the map's
		// size.
		int index = keys.indexOf(key);
		return index < 0 ? null : values.get(index);
	}

	public synchronized V put(K key, V value) {
		int index = keys.indexOf(key);
		if (index < 0) {
			keys.add(key);
			values.add(value);
			return null;
		}
		// Replacing keeps the key's first position and returns the old value, which may itself be
		// null.
		return values.set(index, value);
	}
}
