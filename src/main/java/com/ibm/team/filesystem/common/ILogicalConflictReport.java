package com.ibm.team.filesystem.common;

import java.util.Collection;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

/**
 * The conflicts, automatic merges and incidental changes of a workspace, per component.
 */
public interface ILogicalConflictReport {

	/**
	 * @return the update report this report was worked out from
	 */
	IUpdateReport conflictReport();

	Collection<ILogicalChange> conflicts();

	Collection<ILogicalChange> autoMergeChanges();

	Collection<ILogicalChange> incidentalChanges();

	Collection<ILogicalChange> getConflictsForComponent(IComponentHandle component);

	Collection<ILogicalChange> getAutoMergeChangesForComponent(IComponentHandle component);

	Collection<ILogicalChange> getIncidentalChangesForComponent(IComponentHandle component);

	/**
	 * @return the changes of the component to the versionable
	 */
	Collection<ILogicalChange> getChange(IComponentHandle component, IVersionableHandle versionable);

	/**
	 * @return the changes of the component that are pending behind the given one
	 */
	Collection<ILogicalChange> getPendingChanges(IComponentHandle component, IChangeSummary change);
}
