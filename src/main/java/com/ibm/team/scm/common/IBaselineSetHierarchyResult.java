package com.ibm.team.scm.common;

import java.util.Collection;

/**
 * The result of IWorkspaceManager.getBaselineSetHierarchy in the scm client: the baselines of a
 * snapshot, arranged by their components' subcomponents.
 */
public interface IBaselineSetHierarchyResult {

	/**
	 * @return the nodes of the baselines whose components no other component of the snapshot holds
	 */
	Collection<IBaselineHierarchyNode> getRoots();
}
