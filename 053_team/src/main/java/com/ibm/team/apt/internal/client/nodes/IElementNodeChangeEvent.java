package com.ibm.team.apt.internal.client.nodes;

/**
 * Interface to describe a change event for an {@link ElementNode}.
 * <p>
 * This interface is not intended to be implemented by clients. {@link ElementNodeChangeEvent} is
 * provided as a default implementation.
 * </p>
 */
public interface IElementNodeChangeEvent<T extends ElementNode<T>, D extends IElementNodeDelta<T, D>> {

	/**
	 * Returns the root of the change tree.
	 */
	public D getDelta();

}
