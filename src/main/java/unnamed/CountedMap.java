package unnamed;

import java.util.HashMap;

/**
 * Nothing here keeps total in step with the map's size.
 */
public final class CountedMap {
	final HashMap map = new HashMap();
	int total = 0;
}
