/*
 * Wraps a DOM node list so a for-each loop can walk it: item and getLength pass straight to the
 * wrapped list, and each iterator reads it by index, checking its length on every step.
 */
package com.ibm.team.jfs.app.xml.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM node list that a for-each loop can walk.
 */
public class IterableNodeList implements NodeList, Iterable<Node> {

	private final NodeList nodes;

	public IterableNodeList(NodeList nodes) {
		this.nodes = nodes;
	}

	@Override
	public Node item(int index) {
		return nodes.item(index);
	}

	@Override
	public int getLength() {
		return nodes.getLength();
	}

	@Override
	public Iterator<Node> iterator() {
		return new Iterator<Node>() {
			private int next = 0;

			@Override
			public boolean hasNext() {
				return next < nodes.getLength();
			}

			@Override
			public Node next() {
				if (!hasNext()) {
					throw new NoSuchElementException();
				}
				return nodes.item(next++);
			}

			@Override
			public void remove() {
				// Removal is refused, since the wrapper only reads the list.
				throw new UnsupportedOperationException();
			}
		};
	}
}
