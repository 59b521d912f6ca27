package com.ibm.team.apt.internal.client.nodes;

/**
 * Children are snapshotted after visit returns, so visit may add or remove them.
 */
public interface IElementNodeVisitor<T extends ElementNode<T>> {

	/**
	 * Visits the given {@link ElementNode}.
	 * @return <code>true</code> if visiting the children should continue, <code>false</code> if not.
	 */
	public boolean visit(T node);

}
