package com.ibm.team.scm.common;

import java.util.Collection;

/**
 * A node of a hierarchy of components and subcomponents in a workspace.
 */
public interface IComponentHierarchyNode extends IHierarchyNode {

	Collection<IComponentHierarchyNode> getChildren();

	/**
	 * @return whether a cycle stands somewhere below this node
	 */
	boolean isBranchContainsCycles();
}
