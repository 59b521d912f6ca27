package com.ibm.team.workitem.client;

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

	/** Connects to the work item in its current state, fetched from the repository. */
	void connectCurrent(IWorkItemHandle handle, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Connects to the work item from the local cache only; answers whether a copy with the
	 * properties of the profile was found and connected.
	 */
	boolean connectLocal(IWorkItemHandle handle, ItemProfile<IWorkItem> profile);

	/** Creates a new work item of the type and connects to it; answers its handle. */
	IWorkItemHandle connectNew(IWorkItemType workItemType, IProgressMonitor monitor) throws TeamRepositoryException;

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
