/*
 * After link(q), q.next is q itself, so deep(q) sets q.val to 5.
 */
package sample.inter;

public class Chain {
	Chain next;
	int val;

	void link(Chain p) {
		p.next = p;
	}

	void deep(Chain p) {
		p.next.val = 5;
	}

	void caller(Chain q, Chain r) {
		link(q);
		deep(r);
		deep(q);
	}
}
