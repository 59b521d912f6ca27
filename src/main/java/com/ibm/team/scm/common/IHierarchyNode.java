package com.ibm.team.scm.common;

import java.util.Collection;
import java.util.List;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * A node of a hierarchy of components and subcomponents: the element (a component, or a baseline
 * of one) and its children.
 */
public interface IHierarchyNode {

	/**
	 * @return the element of the node
	 */
	IItemHandle getElementHandle();

	/**
	 * @return the component of the node
	 */
	IComponentHandle getComponentHandle();

	/**
	 * @return the nodes of the subcomponents
	 */
	Collection<? extends IHierarchyNode> getChildren();

	/**
	 * @return the item ids of the components above this node, from the root down; empty for a
	 *         root
	 */
	List<UUID> getAncestorPath();

	/**
	 * @return whether the component is its own ancestor
	 */
	boolean isInCycle();

	/**
	 * @return whether a cycle stands somewhere below this node
	 */
	boolean isBranchContainsCycles();
}
