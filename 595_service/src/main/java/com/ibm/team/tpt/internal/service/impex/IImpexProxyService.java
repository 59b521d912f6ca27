/*
 * Declares the repository operations that the import and export code relies on: resolving item
 * handles, creating and saving work items, categories, project areas and process items, and
 * looking up plans, iterations, team areas, contributors, attributes and planning data. Every
 * method except getAuthenticatedContributor2 declares TeamRepositoryException, so callers must be
 * ready for repository failures on nearly every call. MSPXMLActions uses it to find a project area
 * by name, fetch an iteration plan and its location, resolve handles with full profiles, and save
 * an iteration together with its development line. Two nested types come with it: integer
 * access-level codes and a plain holder for planning values.
 */
package com.ibm.team.tpt.internal.service.impex;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.common.IIterationPlanRecordHandle;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.SnapshotDTO;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessDefinition;
import com.ibm.team.process.common.IProcessItem;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.tpt.internal.service.util.ResourceProfile;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.Map;

public interface IImpexProxyService {
	/**
	 * Five distinct int codes from 0 to 4, each naming who may see a project area; code compares
	 * or passes the raw number, so renumbering one changes its meaning everywhere it is used.
	 */
	public interface PROJECT_AREA_ACESS_LEVELS {
		int PUBLIC = 0;
		int NO_ONE = 1;
		int MEMBERS_ONLY = 2;
		int MEMBERS_AND_CONFIGURED_USERS = 3;
		int CONFIGURED_USERS = 4;
	}

	<T extends IItemHandle> T resolveIItemHandle(IItemHandle handle, ResourceProfile<T> profile)
			throws TeamRepositoryException;

	/**
	 * The result is only the new work item object; this interface declares saveWorkItem and
	 * saveWorkItemWithReferences as the operations that take an IWorkItem together with a save
	 * comment.
	 */
	IWorkItem createWorkItem(IProjectAreaHandle projectareaHandle, String workItemType) throws TeamRepositoryException;

	void saveWorkItem(IWorkItem workitem, String comment) throws TeamRepositoryException;

	void saveWorkItemWithReferences(IWorkItem workitem, IWorkItemReferences references, String comment)
			throws TeamRepositoryException;

	ICategory createCategory(IProjectArea projectArea, ITeamArea teamArea, ICategoryHandle workItemHandle)
			throws TeamRepositoryException;

	/**
	 * Takes a ResourceProfile that decides how much of the work item is loaded, while
	 * findWorkItemHandleById below returns only a handle for the same kind of id.
	 */
	IWorkItem findWorkItemById(String parentWorkItemId, ResourceProfile<IWorkItem> profile) throws TeamRepositoryException;

	IWorkItemHandle findWorkItemHandleById(String parentWorkItemId) throws TeamRepositoryException;

	void setAttributeValue(IWorkItem workItem, String key, Object value) throws TeamRepositoryException;

	IAttribute getAttribute(IWorkItem workItem, String key) throws TeamRepositoryException;

	IAttribute resolveAttribute(IAttributeHandle attributeHandle) throws TeamRepositoryException;

	IWorkItemReferences resolveWorkItemReferences(IWorkItemHandle workItemHandle) throws TeamRepositoryException;

	IProjectAreaHandle getProjectArea(String name) throws TeamRepositoryException;

	/**
	 * Varargs, so several process items go to the repository in one call; MSPXMLActions passes a
	 * modified iteration together with its development line this way.
	 */
	IItem[] saveProcessItems(IProcessItem... itemToSave) throws TeamRepositoryException;

	IProcessDefinition findProcessDefinition(String name) throws TeamRepositoryException;

	/**
	 * accessMode is a plain int; the PROJECT_AREA_ACESS_LEVELS constants above are the int codes
	 * this interface defines for access levels.
	 */
	IProjectAreaHandle createProjectArea(String name, String description, String processName, String defaultRoleId,
			int accessMode, String[] admins, String[] members, String[] observers) throws TeamRepositoryException;

	IContributorHandle getAuthenticatedContributor2();

	IContributorHandle getContributorByUserID(String name) throws TeamRepositoryException;

	IProjectArea deleteRole(IProjectArea projectArea, String roleToRemove) throws TeamRepositoryException;

	IWorkflowInfo findWorkflowInfo(IWorkItem workItem) throws TeamRepositoryException;

	ICategoryHandle guessCategory(IWorkItem workItem) throws TeamRepositoryException;

	IIterationPlanRecord createIterationPlan(IIterationHandle projectAreaHandle, String name, IProjectArea part)
			throws TeamRepositoryException;

	/**
	 * MSPXMLActions passes the "Plan_ID" value from its input map here, so the string the caller
	 * supplies is used as the plan lookup key.
	 */
	IIterationPlanRecord getIterationPlan(String planName) throws TeamRepositoryException;

	/**
	 * The result is an untyped Object array, so callers must know and cast the element types
	 * themselves.
	 */
	Object[] getPlannedWorkItems(String plannedWorkItemId, IIterationPlanRecordHandle planRecordHandle)
			throws TeamRepositoryException;

	IWorkItemHandle findWorkItemByItemId(String string) throws TeamRepositoryException;

	ITeamAreaHandle getTeamArea(String teamName, String projectName) throws TeamRepositoryException;

	IIterationHandle getIterationHandle(String iterationName) throws TeamRepositoryException;

	ICategory getCategory(IProcessAreaHandle handle) throws TeamRepositoryException;

	String[] getWorkItemTypes(IProjectAreaHandle handle) throws TeamRepositoryException;

	String[] fetchTopLevelItemsFromProcessDefinitions(String elementName, String elementQuery)
			throws TeamRepositoryException;

	void modifyPermissionforProjectArea(String projectAreaName) throws TeamRepositoryException;

	SnapshotDTO getLatestShapshotForPlan(String iterationId) throws TeamRepositoryException;

	IProjectArea addRoleAndAssignToCurrentUser(IProjectArea tempProjectArea, String role)
			throws TeamRepositoryException;

	IAttribute getWorkItemAttribute(IProjectAreaHandle proj, String id) throws TeamRepositoryException;

	String getNamedLocation(IItem workItem) throws TeamRepositoryException;

	/**
	 * MSPXMLActions stores the returned string for the fetched plan record in its planUri field.
	 */
	String getItemLocation(IItem item) throws TeamRepositoryException;

	IIteration getIteration(String planName) throws TeamRepositoryException;

	IWorkflowInfo findCombinedWorkflowInfo(IWorkItem workItem, String processId) throws TeamRepositoryException;

	IAttribute createMspTaskAttribute(IProjectAreaHandle handle) throws TeamRepositoryException ;

	Map<String, String> getMspTaskAttributeValues(IProjectAreaHandle handle, String id) throws TeamRepositoryException;

	IAttribute getAttributeForType(IWorkItem existingWorkItem, String string) throws TeamRepositoryException;

	/**
	 * Each map value is a PlanningAttributes holder defined below, keyed by a string.
	 */
	Map<String, PlanningAttributes> getPlanningAttributesForExport(String planId) throws TeamRepositoryException;

	/**
	 * Public mutable Long fields with no constructor, so each starts as null and callers must
	 * check for null before unboxing any value.
	 */
	public class PlanningAttributes {
		public Long id;
		public Long accumulatedStart;
		public Long accumulatedEnd;
	}
}
