/*
 * One link of NodeQueue: an int and the next link.
 */
package game;

public final class QueueNode {
	public QueueNode next;
	public int value;

	public QueueNode(int value) {
		this.value = value;
	}
}
