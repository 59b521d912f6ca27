package com.ibm.team.scm.common;

import java.util.Collection;

/**
 * A node of a hierarchy of baselines and the baselines of their subcomponents.
 */
public interface IBaselineHierarchyNode extends IHierarchyNode {

	Collection<IBaselineHierarchyNode> getChildren();

	/**
	 * @return the baseline of the node
	 */
	IBaselineHandle getBaselineHandle();
}
