package com.ibm.team.scm.common;

import java.util.Map;

import com.ibm.team.repository.common.UUID;

/**
 * The result of IBaselineConnection.getBaselineHierarchy in the scm client: a baseline and the
 * baselines of its subcomponents.
 */
public interface IBaselineHierarchyResult {

	/**
	 * @return the node of the baseline the hierarchy was asked for
	 */
	IBaselineHierarchyNode getRoot();

	/**
	 * @return every baseline of the hierarchy, by item id
	 */
	Map<UUID, IBaselineHandle> getFlattenedElementsMap();
}
