/*
 * Integer FIFO queue made of linked QueueNode objects: push links a node at tail and pop unlinks
 * head. A null head marks the queue as empty.
 */
package game;

public final class NodeQueue {
	private QueueNode head = null;
	private QueueNode tail;

	public final boolean isEmpty() {
		if (this.head == null) {
			return true;
		}
		
		else {
			return false;
		}
	}

	public final void push(int value) {
		QueueNode node = new QueueNode(value);
		
		if (this.isEmpty()) {
			this.head = node;
		} else {
			this.tail.next = node;
		}

		this.tail = node;
	}

	/**
	 * The caller must check isEmpty first, because head is read with no check.
	 */
	public final int pop() {
		int value = this.head.value;
		if (this.head.next == null) {
			this.tail = null;
		}

		this.head = this.head.next;
		return value;
	}

	public final void clear() {
		this.tail = null;
		this.head = null;
	}
}
