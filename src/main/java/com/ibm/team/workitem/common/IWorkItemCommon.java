package com.ibm.team.workitem.common;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IEnumeration;
import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.ICombinedWorkflowInfos;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

/**
 * The work item calls that are served alike on the client and on the server.
 */
public interface IWorkItemCommon {

	/**
	 * @return the auditable service of the same side
	 */
	IAuditableCommon getAuditableCommon();

	/** The attribute with the identifier in the project area, or null. */
	IAttribute findAttribute(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	/** All attributes of the project area. */
	List<IAttribute> findAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The built-in attributes of the project area. */
	List<IAttributeHandle> findBuiltInAttributes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item type with the identifier, or null. */
	IWorkItemType findWorkItemType(IProjectAreaHandle projectArea, String identifier, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The work item types of the project area. */
	List<IWorkItemType> findWorkItemTypes(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The handles of the work items with the ids; ids without a work item are left out. */
	List<IWorkItemHandle> findWorkItemsById(List<Integer> ids, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the team area or project area that the work item belongs to
	 */
	IProcessAreaHandle findProcessArea(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the workflow of the work item's type
	 */
	IWorkflowInfo findWorkflowInfo(IWorkItem workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the workflow of the work item's type if it is cached, else <code>null</code>
	 */
	IWorkflowInfo findCachedWorkflowInfo(IWorkItem workItem);

	/**
	 * @return the workflows of the project area seen together
	 */
	ICombinedWorkflowInfos findCombinedWorkflowInfos(IProjectAreaHandle projectArea, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the workflows of the project area seen together, or null when they are not cached
	 */
	ICombinedWorkflowInfos findCachedCombinedWorkflowInfos(IProjectAreaHandle projectArea);

	/**
	 * @return the saved references of the work item
	 */
	IWorkItemReferences resolveWorkItemReferences(IWorkItemHandle workItem, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the literals of the enumeration type of the attribute
	 */
	<T extends ILiteral> IEnumeration<T> resolveEnumeration(IAttributeHandle attribute, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * @return the literals of the enumeration type of the attribute if they are cached, else <code>null</code>
	 */
	<T extends ILiteral> IEnumeration<T> findCachedEnumeration(IAttributeHandle attribute);

	/** Creates a new, unsaved deliverable of the name in the project area. */
	IDeliverable createDeliverable(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the deliverable and returns its saved state. */
	IDeliverable saveDeliverable(IDeliverable deliverable, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The categories of the project area, fetched with the profile. */
	List<ICategory> findCategories(IProjectAreaHandle projectArea, ItemProfile<ICategory> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The categories associated with the process area (a team area or the project area), fetched with the profile. */
	List<ICategory> findCategoriesOfProcessArea(IProcessAreaHandle processArea, ItemProfile<ICategory> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The category of the project area that work items get when none is chosen, fetched with the profile. */
	ICategory findUnassignedCategory(IProjectAreaHandle projectArea, ItemProfile<ICategory> profile, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Creates a new, unsaved top-level category of the name in the project area. */
	ICategory createCategory(IProjectAreaHandle projectArea, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Creates a new, unsaved category of the name below the parent category. */
	ICategory createSubcategory(ICategory parent, String name, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Saves the category and returns its saved state. */
	ICategory saveCategory(ICategory category, IProgressMonitor monitor) throws TeamRepositoryException;

	/** The names of the category and its parents, joined by '/', such as "Team A/Component". */
	String resolveHierarchicalName(ICategory category, IProgressMonitor monitor) throws TeamRepositoryException;

	/** Whether the editor presentation of the work item type in the project area holds a presentation of the given kind. */
	boolean isPresentationInWorkItemType(String presentationKind, IProjectAreaHandle projectArea, String workItemTypeId, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * A time code of a project area: the id time sheet entries are booked under, and its label.
	 */
	public interface ITimeCode {

		/** The id of the time code. */
		String getTimeCodeId();

		/** The label of the time code shown to users. */
		String getTimeCodeLabel();
	}
}
