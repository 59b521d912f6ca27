package com.ibm.team.workitem.client;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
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
public interface IWorkItemClient {

	/** The repository this client library belongs to. */
	ITeamRepository getTeamRepository();

	/** The shared working copy manager of this client. */
	IWorkItemWorkingCopyManager getWorkItemWorkingCopyManager();

	/**
	 * A new working copy manager of its own, named for its owner; a non-shared manager's copies
	 * are not seen by the shared one.
	 */
	IWorkItemWorkingCopyManager createWorkingCopyManager(String name, boolean shared);

	/** The attribute with the identifier in the project area, or null. */
	IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	/** All attributes of the project area. */
	List<IAttribute> findAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The built-in attributes of the project area. */
	List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Creates and saves an attribute of the type in the project area. */
	IAttribute createAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item type with the identifier, from the cache only, or null. */
	IWorkItemType findCachedWorkItemType(IProjectAreaHandle projectArea, String identifier);

	/** The cached work item types of the project area. */
	List<IWorkItemType> findCachedWorkItemTypes(IProjectAreaHandle projectArea);

	/** The work item type with the identifier, or null. */
	IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item types of the project area. */
	List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Changes the type of the work item from the old type to the new one. */
	void updateWorkItemType(IWorkItem workItem, IWorkItemType newType, IWorkItemType oldType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The severities defined in the project area. */
	List<ISeverity> findSeverities(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item with the id, or null. */
	IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The handles of the work items with the ids; ids without a work item are left out. */
	List<IWorkItemHandle> findWorkItemsById(List<Integer> ids, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item with at least the properties of the profile. */
	IWorkItem resolveWorkItem(IWorkItemHandle handle, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Deletes the work items. */
	void deleteWorkItems(List<IWorkItem> workItems, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The process area that the work item belongs to. */
	IProcessAreaHandle findProcessArea(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The properties that must be set on the work item when the workflow action runs. */
	List<String> findRequiredPropertiesWithWorkflowAction(IWorkItem workItem, String workflowAction, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Creates a new, unsaved deliverable of the name in the project area. */
	IDeliverable createDeliverable(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the deliverable and returns its saved state. */
	IDeliverable saveDeliverable(IDeliverable deliverable, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The deliverable of the name in the project area, or null. */
	IDeliverable findDeliverableByName(IProjectAreaHandle projectArea, String name, ItemProfile<IDeliverable> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The largest attachment, in bytes, that the repository takes. */
	long fetchMaxAttachmentSize(IProgressMonitor monitor) throws TeamRepositoryException;
}
