/*
 * Event object that only carries the root delta of a change tree, which it hands back from
 * getDelta.
 */
package com.ibm.team.apt.internal.client.nodes;

/**
 * Default implementation of the {@link IElementNodeChangeEvent} interface.
 */
public class ElementNodeChangeEvent<T extends ElementNode<T>, D extends IElementNodeDelta<T, D>> implements
		IElementNodeChangeEvent<T, D> {

	private D fDelta;
	
	public ElementNodeChangeEvent(D delta) {
		fDelta= delta;
	}

	@Override
	public D getDelta() {
		return fDelta;
	}
}
