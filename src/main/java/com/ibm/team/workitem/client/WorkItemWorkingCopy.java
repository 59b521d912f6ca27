package com.ibm.team.workitem.client;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

/**
 * An editable copy of a work item, kept by a working copy manager (see
 * IWorkItemWorkingCopyManager.getWorkingCopy): the work item's state with its unsaved changes,
 * its references and the items that are saved with it. The client's implementation subclasses it.
 */
public abstract class WorkItemWorkingCopy {

	/**
	 * @return the working copy's work item, with the unsaved changes
	 */
	public abstract IWorkItem getWorkItem();

	/**
	 * @return the repository the work item belongs to
	 */
	public abstract ITeamRepository getTeamRepository();

	/**
	 * @return the references (links) of the work item, with the unsaved changes
	 */
	public abstract IWorkItemReferences getReferences();

	/**
	 * @return whether the references of the work item have been fetched into this copy
	 */
	public abstract boolean isReferencesSet();

	/**
	 * @return the items that are saved together with the work item (such as time sheet entries)
	 */
	public abstract IDependentItems getDependentItems();

	/**
	 * @return the workflow action to run on the next save, or null
	 */
	public abstract String getWorkflowAction();

	/**
	 * @param action the workflow action to run on the next save, or null for none
	 */
	public abstract void setWorkflowAction(String action);

	/**
	 * @return the parameters (ids) that go with the next save; callers add to this set
	 */
	public abstract Set<String> getAdditionalSaveParameters();

	/**
	 * @return whether the copy has unsaved changes
	 */
	public abstract boolean isDirty();

	/**
	 * @return whether the work item has changed in the repository since this copy was taken
	 */
	public abstract boolean isStale();

	/**
	 * Saves the work item, its references and dependent items.
	 * 
	 * @param monitor the progress monitor, or null
	 * @return the status of the save
	 */
	public abstract IDetailedStatus save(IProgressMonitor monitor);

	/**
	 * @param listener hears of the copy's events (saved, dirtyState, reverted, ...)
	 */
	public abstract void addWorkingCopyListener(IWorkingCopyListener listener);

	/**
	 * @param listener a listener added before
	 */
	public abstract void removeWorkingCopyListener(IWorkingCopyListener listener);

	/**
	 * @param adapter the type asked for
	 * @return an object of that type that belongs to this copy (such as its UI copy), or null
	 */
	@SuppressWarnings("rawtypes")
	public abstract Object getAdapter(Class adapter);
}
