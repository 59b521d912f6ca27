package com.ibm.team.workitem.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Client library (obtained through ITeamRepository.getClientLibrary) for work items, their
 * types, attributes and deliverables.
 */
public interface IWorkItemClient extends IWorkItemCommon {

	/** The repository this client library belongs to. */
	ITeamRepository getTeamRepository();

	/** The shared working copy manager of this client. */
	IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager();

	/** Adds a listener to the attribute changes of the work items of this client's repository. */
	void addWorkItemListener(IWorkItemListener listener);

	/** Removes a listener added with addWorkItemListener. */
	void removeWorkItemListener(IWorkItemListener listener);

	/**
	 * A new working copy manager of its own, named for its owner; a non-shared manager's copies
	 * are not seen by the shared one.
	 */
	IWorkItemWorkingCopyManager createWorkingCopyManager(String name, boolean shared);

	/** Creates and saves an attribute of the type in the project area. */
	IAttribute createAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item type with the identifier, from the cache only, or null. */
	IWorkItemType findCachedWorkItemType(IProjectAreaHandle projectArea, String identifier);

	/** The cached work item types of the project area. */
	List<IWorkItemType> findCachedWorkItemTypes(IProjectAreaHandle projectArea);

	/** Changes the type of the work item from the old type to the new one. */
	void updateWorkItemType(IWorkItem workItem, IWorkItemType newType, IWorkItemType oldType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The severities defined in the project area. */
	List<ISeverity> findSeverities(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item with the id, or null. */
	IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item with at least the properties of the profile. */
	IWorkItem resolveWorkItem(IWorkItemHandle handle, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Deletes the work items. */
	void deleteWorkItems(List<IWorkItem> workItems, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The properties that must be set on the work item when the workflow action runs. */
	List<String> findRequiredPropertiesWithWorkflowAction(IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The deliverable of the name in the project area, or null. */
	IDeliverable findDeliverableByName(IProjectAreaHandle projectArea, String name, ItemProfile<IDeliverable> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The largest attachment, in bytes, that the repository takes. */
	long fetchMaxAttachmentSize(IProgressMonitor monitor) throws TeamRepositoryException;
}
