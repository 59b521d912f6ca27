package com.ibm.team.scm.common.dto;

import java.util.Collection;
import java.util.List;

import com.ibm.team.scm.common.IComponentHandle;

/**
 * The outcome of an operation that updates a workspace: the versionables updated, the conflicts
 * left, and the states of the components before and after.
 */
public interface IUpdateReport {

	Collection<IItemUpdateReport> updates();

	/**
	 * @return the updates made while resolving conflicts
	 */
	Collection<IItemUpdateReport> incidentalResolutionUpdates();

	Collection<IItemConflictReport> conflicts();

	Collection<IItemConflictReport> getConflictsForComponent(IComponentHandle component);

	Collection<IItemUpdateReport> getUpdatesForComponent(IComponentHandle component);

	/**
	 * @return whether the operation failed for some items
	 */
	boolean hasErrors();

	Collection<IComponentHandle> getAffectedComponents();

	List<IComponentStateSummary> getComponentStatesBefore();

	List<IComponentStateSummary> getComponentStatesAfter();
}
