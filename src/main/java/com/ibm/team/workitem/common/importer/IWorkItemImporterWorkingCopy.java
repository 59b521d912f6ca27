package com.ibm.team.workitem.common.importer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;

/**
 * A work item that an importer creates or updates, with its links, as the importer's side (client
 * or server) holds it until it is saved.
 */
public interface IWorkItemImporterWorkingCopy {

	/**
	 * @return the work item being imported
	 */
	IWorkItem getWorkItem();

	/**
	 * Saves this work item and its links.
	 *
	 * @param monitor a progress monitor, or <code>null</code>
	 * @return the status of the save
	 */
	IStatus save(IProgressMonitor monitor);

	/**
	 * @return the links of the work item
	 */
	IWorkItemReferences getReferences();

	/**
	 * @return whether the work item was changed in the repository since this copy was taken
	 */
	boolean isStale();
}
