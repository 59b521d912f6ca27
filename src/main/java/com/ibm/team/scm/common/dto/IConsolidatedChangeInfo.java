package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.repository.common.UUID;

/**
 * One change to a versionable in a consolidated report: the change set that made it, its kind,
 * and the states before and after.
 */
public interface IConsolidatedChangeInfo {

	UUID getChangeSetId();

	/**
	 * @return the kind of the change, as bit flags
	 */
	int getKind();

	IConsolidatedStateInfo getBeforeState();

	IConsolidatedStateInfo getAfterState();

	/**
	 * @return the states merged in by this change
	 */
	List<IConsolidatedStateInfo> getMergeStates();

	/**
	 * @return the indexes of the changes this one follows, in the changes of its versionable
	 */
	List<Integer> getPredecessorIndices();
}
