/*
 * Pairs an int array, starting with one slot, with a count starting at zero.
 */
package unnamed;

public final class IntHolder {
	int[] values=new int[1];
	int count=0;
}
