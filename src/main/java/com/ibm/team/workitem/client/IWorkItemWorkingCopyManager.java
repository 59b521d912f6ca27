package com.ibm.team.workitem.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Keeps editable working copies of work items. Each connect adds one connection to the work
 * item's working copy and each disconnect takes one away; the copy goes when none is left.
 */
public interface IWorkItemWorkingCopyManager {

	/** Connects to the work item, resolving it with at least the properties of the profile. */
	void connect(IWorkItemHandle handle, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Connects to each of the work items, resolving them with at least the properties of the profile. */
	void connect(List<? extends IWorkItemHandle> handles, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Connects to the work item in its current state, fetched from the repository. */
	void connectCurrent(IWorkItemHandle handle, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Connects to each of the work items in its current state, fetched from the repository. */
	void connectCurrent(List<? extends IWorkItemHandle> handles, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Connects to the work item from the local cache only; answers whether a copy with the
	 * properties of the profile was found and connected.
	 */
	boolean connectLocal(IWorkItemHandle handle, ItemProfile<IWorkItem> profile);

	/** Creates a new work item of the type and connects to it; answers its handle. */
	IWorkItemHandle connectNew(IWorkItemType workItemType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The working copy of a connected work item, or null when it is not connected. */
	WorkItemWorkingCopy getWorkingCopy(IWorkItemHandle handle);

	/** Saves the working copies together; answers the status of the save. */
	IDetailedStatus save(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor);

	/** Adds a listener to the attribute changes of this manager's working copies. */
	void addWorkItemListener(IWorkItemListener listener);

	/** Removes a listener added with addWorkItemListener. */
	void removeWorkItemListener(IWorkItemListener listener);

	/** Adds a listener to the events (saved, dirtyState, ...) of this manager's working copies. */
	void addWorkingCopyListener(IWorkingCopyListener listener);

	/** Removes a listener added with addWorkingCopyListener. */
	void removeWorkingCopyListener(IWorkingCopyListener listener);

	/** Takes one connection away from the work item's working copy. */
	void disconnect(IWorkItemHandle handle);

	/** Drops all working copies of this manager. */
	void dispose();

	/** Starts a change made of several steps; listeners hear of it once it ends. */
	void beginCompoundWorkItemChange(IWorkItemHandle handle);

	/** Ends the change begun with beginCompoundWorkItemChange. */
	void endCompoundWorkItemChange(IWorkItemHandle handle);

	/** Updates the working copy with the newest cached state of the work item. */
	void refresh(IWorkItemHandle handle);

	/** Updates the working copy with the work item's current state from the repository. */
	void refreshWithCurrent(IWorkItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Drops the unsaved changes of the working copy. */
	void revert(IWorkItemHandle handle);
}
