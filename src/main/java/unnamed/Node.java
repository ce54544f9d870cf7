/*
 * Abstract base holding a fixed index and a parent reference that can be reassigned.
 */
package unnamed;

public abstract class Node {

	Node parent;

	final int index;

	Node(int id) {
		this.index = id;
	}
}
