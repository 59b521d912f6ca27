package com.ibm.team.repository.service.internal.query.crud.util;

import java.util.List;

/**
 * A node of a tree, as the tree iterators go through it.
 */
public interface Treelike {

	/**
	 * @return the child nodes, in order; empty for a leaf
	 */
	public List children();
}
