/*
 * Declares the service contract for versioned execution scripts, the test scripts that are stored
 * as versioned items. Its methods look up scripts in a project area with a flag for including
 * archived ones, create, save, archive and snapshot them, resolve particular versions, build query
 * predicates, and create work items for script sections. The interface also takes on draft, trash
 * and workflow-state behaviour from the interfaces it extends, and it holds the operation, action
 * and preference constants that callers share.
 */
package com.ibm.rqm.planning.common.service;

import com.ibm.rqm.common.service.IDraftService;
import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.keyword.common.IKeyword;
import com.ibm.rqm.planning.common.IExecutionElement2;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IExecutionScriptHandle;
import com.ibm.rqm.planning.common.IManualExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IWorkflowStateInfoProvider;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.planning.common.web.editor.dto.Section;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionScriptType;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Any implementation must also provide the inherited draft and trash operations, typed to
 * IVersionedExecutionScript, together with the workflow-state lookups.
 */
public interface IExecutionScriptService extends ITestArtifactCommon, IDraftService<IVersionedExecutionScript, IVersionedExecutionScript>, IWorkflowStateInfoProvider, ITrashService<IVersionedExecutionScript>  {

	/**
	 * The same string is declared as TEST_SCRIPT_OPERATION_ID and ES_OPERATION_ID in
	 * IManualExecutionScriptRestService, so changing one without the others would split a single
	 * operation id in two.
	 */
	public static final String SAVE_OPERATION_ID = "com.ibm.rqm.planning.testscript.save"; //$NON-NLS-1$
	
	/**
	 * Holds the same value as ACTION_EDIT in the REST service interface.
	 */
	public static final String ACTION_EDIT = "edit"; //$NON-NLS-1$
	
	/**
	 * Currently only able to Lock or Unlock a Test Script
	 */
	public static final String ACTION_LOCK = "lock"; //$NON-NLS-1$
	/**
	 * Currently only able to Lock or Unlock a Test-Script
	 */
	public static final String ACTION_UNLOCK = "unlock"; //$NON-NLS-1$

	public static final String EDITOR_ID = "com.ibm.rqm.planning.editor.testScript"; //$NON-NLS-1$ 

	/**
	 * The trailing dot lets keys be built by plain concatenation, so the key below becomes the
	 * prefix followed by "lockingEnabled".
	 */
	public static final String PREFERENCES_PREFIX = "com.ibm.rqm.artifact.preferences.ManualExecutionScript."; //$NON-NLS-1$
	
	public static final String PREF_LOCKING_ENABLED_KEY = PREFERENCES_PREFIX + "lockingEnabled"; //$NON-NLS-1$
	/**
	 * Default value paired with PREF_LOCKING_ENABLED_KEY.
	 */
	public static final boolean PREF_LOCKING_ENABLED_DEFAULT = true;
	
	public static final String PREF_SEARCH_RESULT_LIMIT_KEY = PREFERENCES_PREFIX + "searchResultLimit";//$NON-NLS-1$
	/**
	 * Default value paired with PREF_SEARCH_RESULT_LIMIT_KEY; the integer 1000 is stored here and
	 * not in the key.
	 */
	public static final int PREF_SEARCH_RESULT_LIMIT_DEFAULT = 1000;
	
	public static final String SCRIPT_ARCHIVE_EVENT_CATEGORY_ID = "com.ibm.rqm.planning.script.archive";//$NON-NLS-1$
	
	 /**
	  * Scoped to a single project area; includeArchived decides whether archived scripts are part
	  * of the result.
	  */
	 public IVersionedExecutionScript[] findAllExecutionScript(boolean includeArchived, 
			 									IProjectAreaHandle projectArea) throws TeamRepositoryException;
	
	 /**
	  * Same contract as findAllExecutionScript, limited to manual scripts.
	  */
	 public IVersionedExecutionScript[] findAllManualExecutionScript(boolean includeArchived, 
			 										IProjectAreaHandle projectArea) throws TeamRepositoryException;
	 
	 /**
	  * Returns lightweight handles instead of full items, so callers must resolve them before
	  * reading any fields.
	  */
	 public IVersionedExecutionScriptHandle[] findAllExecutionScriptHandlesSortDesc(boolean includeArchived, 
			 												IProjectAreaHandle projectArea) throws TeamRepositoryException;
	 
	 public IVersionedExecutionScript[] findAllExecutionScriptWithName(String name,
			 										 boolean includeArchived, 
			 						IProjectAreaHandle projectArea) throws TeamRepositoryException;
	
	/**
	 * The caller supplies an IExecutionScript body, and the result is the versioned wrapper that
	 * the other methods here accept.
	 */
	public IVersionedExecutionScript createExecutionScript(IExecutionScript executionScript, 
															String name, String description, IProcessAreaHandle processArea) throws TeamRepositoryException;

	public IVersionedExecutionScript saveExecutionScript(IVersionedExecutionScript executionScript) throws TeamRepositoryException;

	/**
	 * Takes the custom elements as a separate list next to the versioned script.
	 */
	public IVersionedExecutionScript fullSaveManualExecutionScript(IVersionedExecutionScript scriptHandle,
			List<IExecutionElement2> customElements) throws TeamRepositoryException;

	/**
	 * Returns the updated versioned script; callers should keep using the returned instance.
	 */
	public IVersionedExecutionScript archive(IVersionedExecutionScript versionedScript) throws TeamRepositoryException;
	
	public IVersionedExecutionScript unarchive(IVersionedExecutionScript executionScript) throws TeamRepositoryException;

	public void updateLinkCommentsForArchive(IVersionedExecutionScript executionScript) throws TeamRepositoryException;


	 /**
	  * Looks a script up by its numeric id, not by its UUID-based item id.
	  */
	 public IVersionedExecutionScript findExecutionScriptWithIdAsVersionable(int id,
			 										 boolean includeArchived,
			 										 IProjectAreaHandle projectArea) throws TeamRepositoryException;
	 public IVersionedExecutionScript[] findAllExecutionScriptByExternalId(String externalId,
			 												 boolean includeArchived,
			 						IProjectAreaHandle projectArea) throws TeamRepositoryException;
	 public IVersionedExecutionScript[] findAllExecutionScriptByType(String type,
			 										 boolean includeArchived,
			 										 IProjectAreaHandle projectArea) throws TeamRepositoryException;
	 public IVersionedExecutionScript[] findAllExecutionScriptByContributor(IContributorHandle contributor,
			 												  boolean includeArchived,
			 													IProjectAreaHandle projectArea) throws TeamRepositoryException;
	 /**
	  * Returns handles, with the same handle-resolution need as
	  * findAllExecutionScriptHandlesSortDesc.
	  */
	 public IVersionedExecutionScriptHandle[] findAllExecutionScriptHandlesByModifiedSince(Date modifiedSince,
							 											 boolean includeArchived,
							 											 IProjectAreaHandle projectArea) throws TeamRepositoryException;

	
	/**
	 * Item id and state id arrive as strings, which identifies one specific state of the versioned
	 * item.
	 */
	public IVersionedExecutionScript findExecutionScriptByItemIdByStateId(String itemId,
			String stateId, IProjectAreaHandle projectArea) throws TeamRepositoryException;
	
	public IVersionedExecutionScript findVersionedExecutionScriptByItemIdByExecutionScript(String itemId,
			String executionscript, String stateId, IProjectAreaHandle projectArea) throws TeamRepositoryException;

	public IWorkItem createSectionWorkItem(Section section, WorkItemData workItemData, IVersionedExecutionScript executionScript)
			throws TeamRepositoryException;
	
	/**
	 * workItemDataByKey maps a string key to the data used for each default work item.
	 */
	public void createDefaultWorkItems(IVersionedExecutionScriptHandle executionScript, HashMap<String, WorkItemData> workItemDataByKey)
			throws TeamRepositoryException;

    /**
     * The parameter named processArea is typed as a project area handle.
     */
    public IVersionedExecutionScript[] findAllVersions(
    		IManualExecutionScriptHandle scriptHandle, 
    		boolean includeArchived,
    		IProjectAreaHandle processArea
    		) throws TeamRepositoryException;

	/**
	 * Takes a manual-script handle; findExecutionScriptVersion below takes the general
	 * IExecutionScriptHandle.
	 */
	public IVersionedExecutionScript findTestScriptVersion(
			IManualExecutionScriptHandle scriptHandle, 
			int version, 
			boolean includeArchived, 
			IProjectAreaHandle processArea
		) throws TeamRepositoryException;

	public IVersionedExecutionScript findExecutionScriptVersion(IExecutionScriptHandle scriptHandle, int version, boolean includeArchived,
			IProjectAreaHandle processArea) throws TeamRepositoryException;

	/**
	 * The caller owns both the query and the mutable parameters list. Filters that use boxed types
	 * (Long, Boolean) can be null, unlike the primitive boolean and int arguments.
	 */
	public IPredicate getExecutionScriptFilterPredicate(IQuery query, ArrayList<Object> parameters,
			IProjectAreaHandle projectArea, IProcessAreaHandle[] processAreaHandle, boolean includeArchived, boolean includeSnapshots, boolean onlyManual, 
			boolean executionScriptsWithDetails, int limit, String name, UUID[] categoryIds, UUID[] scriptType, String[] stateIds, 
			String[] originator, String[]  owner, Long modifiedFrom, Long modifiedTo, String externalId, 
			UUID contributorItemId, UUID ownerItemId, Boolean isManual, ParamsCustomAttributes customTypes, String policy, 
			String[] usingKeywordIds, String[] parents, String parentScriptItemId, String orderBy) throws TeamRepositoryException;

	/**
	 * Maps the versioned wrapper to its IExecutionScript content.
	 */
	public IExecutionScript getExecutionScript(IVersionedExecutionScript executionScript) throws TeamRepositoryException;
	
	/**
	 * propertyIds names the properties to fetch on the returned script.
	 */
	public IExecutionScript getExecutionScriptByProperty(
			IVersionedExecutionScript executionScript, String[] propertyIds) throws TeamRepositoryException;
	
	public IExecutionScript getExecutionScriptByHandle(IVersionedExecutionScriptHandle executionScriptHandle)
			throws TeamRepositoryException;

	/**
	 * Resolves the current state from a non-versioned script handle.
	 */
	public IVersionedExecutionScript findVersionedTestScriptCurrentState(IExecutionScriptHandle scriptHandle, boolean includeArchived)
			throws TeamRepositoryException;

	/**
	 * Works in the reverse direction to the script lookups, returning the versioned test cases
	 * that contain the given script.
	 */
	public IVersionedTestCase[] findContainingTestCases(
			IVersionedExecutionScriptHandle executionScriptHandle,
			boolean includeArchived) throws TeamRepositoryException;

	/**
	 * linkedItems is a Hashtable, so null keys or values in it raise a NullPointerException.
	 */
	public IVersionedExecutionScript createSnapshot(IVersionedExecutionScript vVersionedExecutionScript,
			String author, String name, IProjectAreaHandle projectAreaHandle, Hashtable<UUID, IItem> linkedItems)
					throws TeamRepositoryException;

	/**
	 * find all the keyword items associated with this script
	 */
	public IKeyword[] findAllKeywordsAssociatedWithScript(boolean includeArchived, IProjectAreaHandle processArea, IVersionedExecutionScriptHandle executionScriptHandle) throws TeamRepositoryException;

	/**
	 * Accepts either a type id or a type name in one string.
	 */
	public ExecutionScriptType getTypeByIdOrName(IProcessAreaHandle processArea, String typeIdOrName) throws TeamRepositoryException;
	
	/**
	 * Lists the script types available in the given process area.
	 */
	public ExecutionScriptType[] getAllScriptTypes(IProcessAreaHandle processArea) throws TeamRepositoryException;
	
}
