/*
 * An option map in which a key can hold several values. addValue turns a second, distinct value
 * into a list, and every typed lookup reads only the first element of such a list.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MultiOptionMap extends OptionMap {
	public MultiOptionMap(int mapType) {
		super(mapType);
	}
	/**
	 * Accepts yes/true/on and no/false/off in any letter case. Other text, an empty list or a null
	 * first element gives null.
	 */
	@Override
	public final Boolean findBoolean(String key) {
		Object value;
		if((value = get(key)) == null) return null;
		if(value instanceof List) {
			List l = (List) value;
			if(l.isEmpty() || (value = l.get(0)) == null) return null;
		}
		if(value instanceof Boolean) {
			return (Boolean) value;
		}
		String str = value.toString();
		if(str != null) {
			switch(str.toLowerCase()) {
				case "yes":case "true":case "on":
					return Boolean.TRUE;
				case "no":case "false":case "off":
					return Boolean.FALSE;
				default:
					break;
			}
		}
		return null;
	}
	/**
	 * Parses values that are not Integers from their text. Text like "12a", or a number beyond int
	 * range, gives null instead of an exception.
	 */
	@Override
	public final Integer findInt(String key) {
		Object value;
		if((value = get(key)) == null) return null;
		if(value instanceof List) {
			List l = (List) value;
			if(l.isEmpty() || (value = l.get(0)) == null) return null;
		}
		if(value instanceof Integer) {
			return (Integer) value;
		}
		try {
			return Integer.valueOf(value.toString());
		}catch(Exception e) {
			return null;
		}
	}
	@Override
	public final Long findLong(String key) {
		Object value;
		if((value = get(key)) == null) return null;
		if(value instanceof List) {
			List l = (List) value;
			if(l.isEmpty() || (value = l.get(0)) == null) return null;
		}
		if(value instanceof Long) {
			return (Long) value;
		}
		try {
			return Long.parseLong(value.toString());
		}catch(Exception e) {
			return null;
		}
	}
	@Override
	public final String findString(String key) {
		Object value;
		if((value = get(key)) == null) return null;
		if(value instanceof List) {
			List l = (List) value;
			if(l.isEmpty() || (value = l.get(0)) == null) return null;
		}
		if(value instanceof String) {
			return (String) value;
		}
		return value.toString();
	}
	/**
	 * Equal values are dropped: adding "b" to a key holding "a" gives [a, b], and adding "a" again
	 * changes nothing. A null value, or a key that is absent, goes through put, so a null replaces
	 * even a list.
	 */
	public final void addValue(String key, Object value) {
		Object o = this.get(key);
		if(o != null && value != null) {
			if(o instanceof List) {
				List l = (List) o;
				if(!l.contains(value)) {
					l.add(value);
				}
			}else if(!o.equals(value)) {
				List l = new ArrayList();
				l.add(o);
				l.add(value);
				map.put(key, l);
			}
		}else{
			put(key, value);
		}
	}
	/**
	 * Unlike parseQuery, repeated keys collect their values: "a=1&a=2&b" gives a=[1, 2] and
	 * b=null.
	 */
	public final void parseMultiQuery(String query) {
		StringTokenizer st = new StringTokenizer(query, "&");
		while(st.hasMoreTokens()) {
			String arg = st.nextToken();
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
			addValue(key, value);
		}
	}
	/**
	 * Warning: the returned list may not be safe to modify!
	 */
	public final List getList(String key) {
		Object o;
		if((o = get(key)) == null) return null;
		if(o instanceof List) return (List) o;
		List l = new ArrayList(1);
		l.add(o);
		return l;
	}
}
