package com.ibm.team.enterprise.ref.integrity.internal.search;

/**
 * Tree node loader.
 * 
 */

public interface ITreeNodeLoader {

	/**
	 * Returns the tree node for the given value.
	 */
	public IReferenceTreeNode getTreeNode(Object value);

}
