package com.ibm.team.scm.common.dto;

import java.util.List;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionableHandle;

/**
 * What a group of change sets did to one versionable, taken together: its changes, the names and
 * parents it had, and its states at the start and the end.
 * <p>
 * The states of the changes name their names and parents by index into {@link #getNames()} and
 * {@link #getParents()}.
 * </p>
 */
public interface IConsolidatedItemChanges {

	IVersionableHandle getVersionableHandle();

	List<IConsolidatedChangeInfo> getChanges();

	List<String> getNames();

	int getInitialNameIndex();

	int getFinalNameIndex();

	/**
	 * @return the item ids of the parent folders the versionable had
	 */
	List<UUID> getParents();

	int getInitialParentIndex();

	int getFinalParentIndex();

	/**
	 * @return whether the changes follow one after another, with no merges
	 */
	boolean isSingleLineOfDescent();

	boolean isUniqueStartingState();

	boolean isUniqueEndingState();

	/**
	 * @return the state the changes start from, or null where there is no single one
	 */
	UUID getUniqueStartingStateId();

	/**
	 * @return the state the changes end in, or null where there is no single one
	 */
	UUID getUniqueEndingStateId();

	IVersionableIdentifier getEndingVersionableIdentifier();

	/**
	 * @return the ids of the states merged into the versionable's history
	 */
	List<UUID> getMergeStateIds();

	int getMergeCount();
}
