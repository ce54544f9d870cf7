package unnamed;

import java.util.HashMap;

/**
 * Nothing here keeps count in step with the map's size.
 */
public final class CountedMap {
	final HashMap map = new HashMap();
	int count = 0;
}
