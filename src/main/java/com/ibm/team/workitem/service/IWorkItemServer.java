package com.ibm.team.workitem.service;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;

/**
 * Server service for work items, their types, attributes, categories and deliverables.
 */
public interface IWorkItemServer extends IWorkItemCommon {

	/** The auditable service of the same request. */
	IAuditableServer getAuditableServer();

	/** Creates a new, unsaved work item of the type. */
	IWorkItem createWorkItem2(IWorkItemType workItemType) throws TeamRepositoryException;

	/**
	 * Saves the work item, with its references when they are given, and runs the workflow action
	 * when one is given.
	 *
	 * @param references the references to save with the work item, or null
	 * @param workflowAction the id of the workflow action to run, or null
	 * @return the status of the save
	 */
	IStatus saveWorkItem2(IWorkItem workItem, IWorkItemReferences references, String workflowAction) throws TeamRepositoryException;

	/** Deletes the work item. */
	void deleteWorkItem(IWorkItem workItem) throws TeamRepositoryException;

	/** The work item with the id, or null. */
	IWorkItem findWorkItemById(int id, ItemProfile<IWorkItem> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Creates and saves an attribute of the type in the project area. */
	IAttribute createAttribute(IProjectAreaHandle projectArea, String identifier, String attributeType, String displayName, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the attribute and returns its saved state. */
	IAttribute saveAttribute(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The tags used with the tags attribute. */
	List<String> findTags2(IAttribute attribute, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The cached work item types of the project area, or null when none are cached. */
	List<IWorkItemType> findCachedWorkItemTypes(IProjectAreaHandle projectArea);

	/** Changes the type of the work item from the old type to the new one. */
	void updateWorkItemType(IWorkItem workItem, IWorkItemType newType, IWorkItemType oldType, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The category found by following the names from the root category, or null. */
	ICategoryHandle findCategoryByNamePath(IProjectAreaHandle projectArea, List<String> namePath, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The category that fits the work item best. */
	ICategoryHandle guessCategory(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Renames the saved category: the name is its own last segment, not the hierarchical name.
	 * Fetch the category again to see the new name.
	 */
	void renameCategory(ICategory category, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Creates a new, unsaved attachment in the project area. */
	IAttachment createAttachment(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the attachment and returns its saved state. */
	IAttachment saveAttachment(IAttachment attachment, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The deliverables of the project area, with or without the archived ones. */
	List<IDeliverable> findDeliverablesByProjectArea(IProjectAreaHandle projectArea, boolean includeArchived, ItemProfile<IDeliverable> profile, IProgressMonitor monitor) throws TeamRepositoryException;
}
