package com.ibm.team.apt.internal.client.nodes;

/**
 * Visits are pre-order, and returning false skips only that delta's subtree.
 */
public interface IElementNodeDeltaVisitor<T extends ElementNode<T>, D extends IElementNodeDelta<T, D>> {

	/**
	 * Visits the given delta node.
	 * @return true if visiting the children should continue, false if not.
	 */
	public boolean visit(D deltaNode);

}
