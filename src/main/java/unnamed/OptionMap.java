/*
 * Base for string-keyed option stores that wrap one java.util map. Subclasses decide how stored
 * objects convert to Boolean, Integer, Long or String. The get-with-default helpers here fall back
 * whenever that conversion returns null. Values can also come from key=value arguments or from
 * &-separated queries.
 */
package unnamed;

import java.util.AbstractMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

@SuppressWarnings("unchecked")
public abstract class OptionMap {
	protected final AbstractMap map;
	/**
	 * 0 gives a HashMap, 1 a LinkedHashMap in insertion order, and any other value a TreeMap
	 * sorted by key. The choice fixes the order used by entryIterator and toString.
	 */
	public OptionMap(int mapType) {
		this.map = mapType == 0 ? new HashMap() : (mapType == 1 ? new LinkedHashMap() : new TreeMap());
	}
	/**
	 * Arguments are applied from last to first, so with a duplicate key the earliest wins: ["x=1",
	 * "x=2"] leaves x=1.
	 */
	public OptionMap(String[] args) {
		this(0);
		for(int i = args.length; --i >= 0;) {
			putParsed(args[i]);
		}
	}
	public final Object get(String key) {
		return map.get(key);
	}
	public final Object getOrDefault(String key, String defaultValue) {
		Object value;
		return (value = map.get(key)) != null ? value : defaultValue;
	}
	public final void put(String key, Object value) {
		map.put(key, value);
	}
	public abstract Boolean findBoolean(String key);
	public final boolean getBoolean(String key, boolean defaultValue) {
		Boolean value = findBoolean(key);
		return value != null ? value : defaultValue;
	}
	public abstract Integer findInt(String key);
	public final int getInt(String key, int defaultValue) {
		Integer value = findInt(key);
		return value != null ? value : defaultValue;
	}
	/**
	 * A stored negative value also falls back, so -5 with default 10 returns 10.
	 */
	public final int getNonNegativeInt(String key, int defaultValue) {
		int out;
		return (out = getInt(key, defaultValue)) >= 0 ? out : defaultValue;
	}
	public final void putInt(String key, int value) {
		put(key, Integer.valueOf(value));
	}
	public abstract Long findLong(String key);
	public final long getLong(String key, long defaultValue) {
		Long value = findLong(key);
		return value != null ? value : defaultValue;
	}
	public final void putLong(String key, long value) {
		put(key, Long.valueOf(value));
	}
	public abstract String findString(String key);
	public final String getString(String key, String defaultValue) {
		String value = findString(key);
		return value != null ? value : defaultValue;
	}
	/**
	 * Splits at the first '=' and keeps the key untrimmed. The value is trimmed, and an empty
	 * value becomes null. "a= b=c" stores "b=c" under "a", and "flag" stores null.
	 */
	public final void putParsed(String arg) {
		int i = arg.indexOf('=');
		String key, value;
		if(i == -1) {
			key = arg;
			value = null;
		}else {
			value = arg.substring(i+1).trim();
			key = arg.substring(0, i);
			if(value.isEmpty()) value = null;
		}
		put(key, value);
	}
	/**
	 * Each token goes through putParsed, so a later duplicate key replaces an earlier one.
	 */
	public final void parseQuery(String query) {
		StringTokenizer st = new StringTokenizer(query, "&");
		while(st.hasMoreTokens()) putParsed(st.nextToken());
	}
	public final Map<String, Object> getMap() {
		return map;
	}
	public final Iterator entryIterator() {
		return map.entrySet().iterator();
	}
	public final Map.Entry[] entryArray() {
		Map.Entry[] entries = new Map.Entry[map.size()];
		map.entrySet().toArray(entries);
		return entries;
	}
	public final boolean containsKey(String key) {
		return map.containsKey(key);
	}
	public final boolean isEmpty3() {
		return map.isEmpty();
	}
	public final void remove(String key) {
		map.remove(key);
	}
	public final void clear() {
		map.clear();
	}
	public final int size() {
		return map.size();
	}
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder(1000);
		Set<Map.Entry> entrySet = map.entrySet();
		for(Iterator<Map.Entry> i = entrySet.iterator(); i.hasNext();) {
			out.append(i.next()).append("\r\n");
		}
		return out.toString();
	}
}
