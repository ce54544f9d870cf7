/*
 * A single-valued option map backed by a HashMap. Booleans, Integers and Longs pass through, and
 * anything else is converted from its toString text. A failed conversion gives null, so the
 * OptionMap defaults apply.
 */
package unnamed;

public final class SimpleOptionMap extends OptionMap {
	public SimpleOptionMap() {
		super(0);
	}
	public SimpleOptionMap(String[] args) {
		super(args);
	}
	/**
	 * Matching ignores letter case, so "ON" gives true and "maybe" gives null.
	 */
	@Override
	public final Boolean findBoolean(String key) {
		Object value;
		if((value = get(key)) == null) return null;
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
	@Override
	public final Integer findInt(String key) {
		Object value;
		if((value = get(key)) == null) return null;
		if(value instanceof Integer) {
			return (Integer) value;
		}
		try {
			return Integer.valueOf(value.toString());
		}catch(Exception e) {
			return null;
		}
	}
	/**
	 * A stored Integer 5 is not a Long, so it is parsed from its text and still gives 5L.
	 */
	@Override
	public final Long findLong(String key) {
		Object value;
		if((value = get(key)) == null) return null;
		if(value instanceof Long) {
			return (Long) value;
		}
		try {
			return Long.valueOf(value.toString());
		}catch(Exception e) {
			return null;
		}
	}
	@Override
	public final String findString(String key) {
		Object value;
		if((value = get(key)) == null) return null;
		if(value instanceof String) {
			return (String) value;
		}
		return value.toString();
	}
}
