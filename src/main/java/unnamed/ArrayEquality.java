/*
 * Null-tolerant inequality checks for strings and for arrays of Serializable values or ints.
 */
package unnamed;

import java.io.Serializable;

public final class ArrayEquality {
	
	/**
	 * Two nulls count as equal, and a null and any non-null string differ.
	 */
	public static boolean differs(String s1, String s2) {
		if(s1 != null) {
			if(s1.equals(s2) == false)
				return true;
		} else if(s2 != null)
			return true;
		
		return false;
	}
	
	/**
	 * A null array counts as equal to an empty one. Otherwise the lengths must match and elements
	 * are compared with equals, from the last index down.
	 */
	public static boolean arraysDiffer(Serializable[] a, Serializable[] b) {
		int len;
		if(a != null && b != null) {
			if((len = a.length) != b.length)
				return true;
			
			for(int i = len; i-- > 0;)
				if(a[i].equals(b[i]) == false)
					return true;
		} else if(a != null) {
			if(a.length != 0)
				return true;
		} else if(b != null) {
			if(b.length != 0)
				return true;
		}
		return false;
	}
	
	public static boolean arraysDiffer(int[] a, int[] b) {
		int len;
		if(a != null && b != null) {
			if((len = a.length) != b.length)
				return true;
			
			for(int i = len; i-- > 0;)
				if(a[i] != b[i])
					return true;
		} else if(a != null) {
			if(a.length != 0)
				return true;
		} else if(b != null) {
			if(b.length != 0)
				return true;
		}
		return false;
	}
}
