/*
 * Declares the REST contract for manual execution scripts: converting versioned scripts into full,
 * summary or minimal DTOs, lookups, and posts for save, snapshot, bulk change, archive, lock and
 * repair. ParamsScriptToDTO holds the DTO resolution flags, and the get, post, bulk-change and
 * search wrappers extend it, so every such request also carries those options.
 * ParamsPostExecutionScript is the type argument of both ISaveParticipant and IDraftRestService,
 * so save participation and drafts share the post payload. The delete, archive and
 * channel-readiness wrappers implement IParameterWrapper directly and carry no DTO flags.
 */
package com.ibm.rqm.planning.common.service.rest;

import com.ibm.rqm.common.rest.dto.PagedSearchResultDTO;
import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IDraftRestService;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.keyword.common.web.rest.dto.ScriptReadynessForChannelDTO;
import com.ibm.rqm.planning.common.IExecutionElement2Helper;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionElementDTO;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionScriptDTO;
import com.ibm.rqm.planning.common.web.rest.dto.ExecutionScriptSummaryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.SnapshotInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.util.List;
import java.util.Map;

public interface IManualExecutionScriptRestService
		extends
			ITeamModelledRestService,
			ISaveParticipant<IManualExecutionScriptRestService.ParamsPostExecutionScript>,
			IPagedSearchRestService,
			IDraftRestService<IVersionedExecutionScript, ExecutionScriptDTO, IManualExecutionScriptRestService.ParamsPostExecutionScript> {

	public static final String TEST_SCRIPT_OPERATION_ID = "com.ibm.rqm.planning.testscript.save"; //$NON-NLS-1$

	/**
	 * Actions are plain string literals matched exactly; "create section" contains a space while
	 * "removesection" does not, so each value must be used as written.
	 */
	public static final String ACTION_CREATE = "create";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_SECTION_CREATE = "create section";
	public static final String ACTION_SECTION_REMOVE = "removesection";
	public static final String ACTION_ARCHIVE = "archive";
	public static final String ACTION_LOCK = "lock";
	public static final String ACTION_UNLOCK = "unlock";
	/**
	 * Holds the same literal as TEST_SCRIPT_OPERATION_ID, so the two names are interchangeable as
	 * written; editing only one of them makes them differ.
	 */
	public static final String ES_OPERATION_ID = "com.ibm.rqm.planning.testscript.save"; //$NON-NLS-1$

	public static final String LINK_TYPE_DATAPOOL_SCRIPT = "com.ibm.rqm.datapool.linkType.executionScript"; //$NON-NLS-1$
	public final static String ELEMENT_SCRIPT = "script"; //$NON-NLS-1$
	public final static int ELEMENT_SUMMARY_LENGTH = 50;

	public final static String DICTIONARY_VP_KEY = "vpValues"; //$NON-NLS-1$
	public final static String DICTIONARY_RP_KEY = "rpValues"; //$NON-NLS-1$
	public final static String MANUAL_SCRIPT_ID = "com.ibm.rqm.planning.common.scripttype.manual"; //$NON-NLS-1$

	/**
	 * Takes the ParamsScriptToDTO flag set; because the get and post wrappers extend that class,
	 * any of them can be passed here directly.
	 */
	public ExecutionScriptDTO[] toDTO(IVersionedExecutionScript[] vScripts, ParamsScriptToDTO params) throws TeamRepositoryException;

	public ExecutionScriptDTO executionScriptStateToDTO(IVersionedExecutionScript execScriptState, String projectAreaHandleId) throws TeamRepositoryException;

	public ExecutionScriptSummaryDTO[] toSummaryDTO(IVersionedExecutionScript[] vScripts) throws TeamRepositoryException;

	public ExecutionScriptSummaryDTO[] toMinimalDTO(IVersionedExecutionScript[] vScripts) throws TeamRepositoryException;

	public ExecutionScriptDTO[] getExecutionScriptsDTO(ParamsGetExecutionScripts params) throws TeamRepositoryException;

	public ExecutionScriptSummaryDTO[] getExecutionScriptsSummaryDTO(ParamsGetExecutionScripts params) throws TeamRepositoryException;

	public IVersionedExecutionScript[] getExecutionScripts(ParamsGetExecutionScripts params) throws TeamRepositoryException;

	public ExecutionScriptSummaryDTO[] getTestCaseExecutionScriptsDTO(ParamsGetTestCaseScripts params) throws TeamRepositoryException;

	public PagedSearchResultDTO getPagedTestCaseTestScriptsResultDTO(PagedSearchParamWrapper params) throws TeamRepositoryException;
	
	public SnapshotInfo postExecutionScriptSnapshot(ParamsPostExecutionScript params) throws TeamRepositoryException;

	public ExecutionScriptDTO postExecutionScriptDTO(ParamsPostExecutionScript params) throws TeamRepositoryException;

	public ExecutionScriptSummaryDTO[] postBulkChangeTestScriptDTO(ParamsPostBulkChangeExecutionScript params) throws TeamRepositoryException;

	IVersionedExecutionScript postExecutionScript(ParamsPostExecutionScript params) throws TeamRepositoryException;

	/**
	 * Same inputs as postExecutionScript plus a map typed from UUID to UUID for attachment IDs.
	 */
	IVersionedExecutionScript postExecutionScriptGetOldID(ParamsPostExecutionScript params, Map<UUID, UUID> oldAndNewAttachments) throws TeamRepositoryException;

	public ExecutionElementDTO[] element2sToDTO(List<IExecutionElement2Helper> element2List, IVersionedExecutionScript parentScript) throws TeamRepositoryException;
	public SnapshotInfo[] getSnapshots(ParamsGetSnapshots params) throws TeamRepositoryException;

	public void postArchiveTestScript(ParamsArchive param) throws TeamRepositoryException;

	public ExecutionScriptDTO postLockTestScript(ParamsLock params) throws TeamRepositoryException;

	public ScriptReadynessForChannelDTO getScriptChannelReadyness(ParamsChannelReadyness params) throws TeamRepositoryException;

	public boolean doesScriptHaveKeywordStep(IVersionedExecutionScriptHandle script) throws TeamRepositoryException;

	public String postRepairManualScript(ParamsPostExecutionScript params) throws TeamRepositoryException;

	/**
	 * Defaults: a fresh wrapper has resolveWorkItems on and every other flag off. It extends
	 * TransactionParameterWrapper, so all of its subclasses are transaction wrappers too.
	 */
	public static class ParamsScriptToDTO extends TransactionParameterWrapper {
		public boolean minimal = false;
		public boolean includeSnapshotInfo = false;
		public boolean resolveWorkItems = true;
		public boolean resolveKeywords = false;
		public boolean resolveScriptsUsingKeywords = false;
		public boolean resolveProjectExecutionVariable = false;
	}
	
	/**
	 * Most identifiers arrive as strings, but draftItemId and usingKeywordItemIds are UUIDs, so
	 * callers pass those two already parsed.
	 */
	public final static class ParamsGetExecutionScripts extends ParamsScriptToDTO {
		public String itemId;
		public String draftId;
		public UUID draftItemId;
		public String versionableItemId;
		public String versionableStateId;
		public String id;
		public String name;
		public String originator;
		public String ownerId;
		public String externalId;
		public boolean includeArchived;
		public String stateId;
		public String revision;
		public String projectAreaItemId;
		public UUID[] usingKeywordItemIds;
	}

	public final static class ParamsGetTestCaseScripts extends ParamsScriptToDTO {
		public String versionedTestCaseItemId;
		public String projectAreaItemId;
		/**
		 * Off unless set, which leaves the traceability view out of a default request.
		 */
		public boolean traceabilityViewType = false;
	}
	
	/**
	 * Bulk change applies to the scripts listed in ids; categoryTypeIds is a UUID array, while
	 * categories and sortableCategories are single strings.
	 */
	public final static class ParamsPostBulkChangeExecutionScript extends ParamsScriptToDTO {
		public String[] ids;
		public String ownerId;
		public String categories;
		public String sortableCategories;
		public UUID[] categoryTypeIds;
		public String state;
		public boolean isWebUI = false;
		public boolean isWorkflowStateOnlyModified = false;
	}

	public final static class ParamsSearchExecutionScripts extends ParamsScriptToDTO {
		public String processArea; // UUID
		public int id;
		public String name;
		public String[] originatorUUIDs;
		public String[] scriptTypeIds;
		public String[] stateIds;
		/**
		 * Boxed Long, so an unset bound is null, unlike the primitive id, which defaults to 0.
		 */
		public Long modifiedFrom;
		public Long modifiedTo;
		public boolean includeArchived = false;
		public boolean includeSnapshots = false;
		public String policy;
	}

	/**
	 * Payload for script saves, snapshots and drafts. Structured content such as elements, work
	 * items, sections, dictionary, variables and custom attributes arrives as JSON strings to be
	 * parsed by the implementation.
	 */
	public final static class ParamsPostExecutionScript extends ParamsScriptToDTO {
		public boolean isWebUI = false;
		public String id;
		public String versionableItemId;
		public String versionableStateId;
		public String name;
		public String description;
		public String type;
		public String ownerId;
		public String originatorId;
		public String dataStoreLocation;
		public String actualName;
		public String elementsJsonString;

		public String[] addAttachments;
		public String[] removeAttachments;
		/**
		 * False by default, so a request names an existing script unless it sets this flag.
		 */
		public boolean newScript;
		public String externalId;
		public String workItemsJsonString;
		public boolean archive;
		public String sectionJsonString;
		public String state;
		// List sections to remove
		public String[] sectionsRemoved;
		// Create a snapshot
		public boolean createSnapshot;
		/**
		 * Snapshot name, description and content go with the createSnapshot flag above.
		 */
		public String snapshotName;
		public String snapshotDescription;
		public String snapshotContent;
		public String testCaseDesignHTML;
		
		// Dictionary Variables Params
		public String dictionaryJsonString;
		public String variableJson;

		/**
		 * False unless the caller sets it.
		 */
		public boolean appendVariableMap = false;

		public String customAttributesJson;
		
		public String categories;
		public String sortableCategories;

		public String draftId;
		public String workflowAction;
		public String approvalTrackingWorkflowAction;
		// Datapool
		public boolean includeBuiltinVars; // Whether or not to create scripts for the builtin vars.
		/**
		 * Datapool references are UUIDs here, unlike most script identifiers in this wrapper,
		 * which are strings.
		 */
		public UUID datapoolVariableItemId;
		public String value;
		public UUID datapoolItemId; // Datapool item id.
		public boolean clearDatapoolSelectionCriteria;
		public String projectAreaName;
		public boolean isWorkflowStateOnlyModified;
		public String addedProjectVariableJson;
		public String removedProjectVariableJson;
		public String modifiededProjectVariableJson;
		public boolean removeAllProjectExecutionVariable;
		
		/**
		 * Parent script ID and its execution variable IDs are strings, unlike the UUID-typed
		 * datapool fields above.
		 */
		public String parentScriptItemId;
		public String[] parentScriptExecutionVariableItemIds;
		public boolean isKeywordCreation;
	}
	
	/**
	 * Implements IParameterWrapper directly, so unlike the post wrappers it carries no DTO flags
	 * or transaction data.
	 */
	public final static class ParamsDeleteScript implements IParameterWrapper {
		public String versionableItemId;
		public String id;
		public String stateId;
		public String projectAreaItemId;
	}
	
	/**
	 * Input of postArchiveTestScript; the archive flag and the script's versionable item and state
	 * IDs.
	 */
	public final static class ParamsArchive implements IParameterWrapper {
		public boolean archive;
		public String versionableItemId;
		public String stateId;
	}
	
	/**
	 * Input of getScriptChannelReadyness; keyword readiness is included only when its flag is set,
	 * since it defaults to false.
	 */
	public final static class ParamsChannelReadyness implements IParameterWrapper {
		public String versionableItemId;
		public boolean includeKeywordReadyness;
	}

}
