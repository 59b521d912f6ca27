package com.ibm.team.scm.common.dto;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * A conflict on one versionable: the states that the two sides propose, and their common ancestor.
 */
public interface IItemConflictReport {

	/**
	 * @return the versionable in conflict
	 */
	IVersionableHandle item();

	IComponentHandle getComponent();

	/**
	 * @return the state both sides came from, or null
	 */
	IVersionableHandle getCommonAncestorState();

	/**
	 * @return the state the incoming side proposes
	 */
	IVersionableHandle getProposedContributorState();

	/**
	 * @return the state the workspace has selected
	 */
	IVersionableHandle getSelectedContributorState();

	/**
	 * @return the state the workspace had selected when the conflict arose
	 */
	IVersionableHandle getOriginalSelectedContributorState();
}
