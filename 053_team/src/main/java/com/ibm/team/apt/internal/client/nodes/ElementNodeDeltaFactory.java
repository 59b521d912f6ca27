/*
 * Creates the concrete delta nodes and the event that wraps a finished delta tree.
 */
package com.ibm.team.apt.internal.client.nodes;

public abstract class ElementNodeDeltaFactory<T extends ElementNode<T>, D extends ElementNodeDelta<T, D>, E> {

	public abstract D createDelta(D parentDelta, T element);

	public abstract E createEvent(D delta);

}
