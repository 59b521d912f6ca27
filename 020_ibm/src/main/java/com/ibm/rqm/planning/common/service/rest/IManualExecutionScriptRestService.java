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

/**
 * ParamsPostExecutionScript is the parameter type for both save participation and the draft
 * service, so a field added to it reaches both.
 */
public interface IManualExecutionScriptRestService extends ITeamModelledRestService, ISaveParticipant<IManualExecutionScriptRestService.ParamsPostExecutionScript>,
																IPagedSearchRestService, IDraftRestService<IVersionedExecutionScript, ExecutionScriptDTO, IManualExecutionScriptRestService.ParamsPostExecutionScript> {
	
	/**
	 * This has the same value as ES_OPERATION_ID below and
	 * IExecutionScriptService.SAVE_OPERATION_ID; all three must change together.
	 */
	public static final String TEST_SCRIPT_OPERATION_ID = "com.ibm.rqm.planning.testscript.save"; //$NON-NLS-1$
	
	public static final String ACTION_CREATE = "create"; //$NON-NLS-1$
	public static final String ACTION_EDIT = "edit"; //$NON-NLS-1$
	/**
	 * Action values are matched as exact strings. This one contains a space, and the
	 * section-remove value has none.
	 */
	public static final String ACTION_SECTION_CREATE = "create section"; //$NON-NLS-1$
	public static final String ACTION_SECTION_REMOVE = "removesection"; //$NON-NLS-1$
	public static final String ACTION_ARCHIVE = "archive";//$NON-NLS-1$
	/**
	 * Currently only able to Lock or Unlock a Test Script
	 */
	public static final String ACTION_LOCK = "lock"; //$NON-NLS-1$
	/**
	 * Currently only able to Lock or Unlock a Test Script
	 */
	public static final String ACTION_UNLOCK = "unlock"; //$NON-NLS-1$

	
	/**
	 * This repeats TEST_SCRIPT_OPERATION_ID with the same value.
	 */
	public static final String ES_OPERATION_ID = "com.ibm.rqm.planning.testscript.save"; //$NON-NLS-1$ 
	
	public static final String LINK_TYPE_DATAPOOL_SCRIPT = "com.ibm.rqm.datapool.linkType.executionScript"; //$NON-NLS-1$
	
	public static final String ELEMENT_SCRIPT = "script"; //$NON-NLS-1$
	public static final int ELEMENT_SUMMARY_LENGTH = 50;
	
	public static final String DICTIONARY_VP_KEY = "vpValues"; //$NON-NLS-1$
	public static final String DICTIONARY_RP_KEY = "rpValues"; //$NON-NLS-1$
	
	public static final String MANUAL_SCRIPT_ID = "com.ibm.rqm.planning.common.scripttype.manual"; //$NON-NLS-1$

	/**
	 * These toDTO flags are inherited by every subclass below. Unless a caller sets others, only
	 * resolveWorkItems is on.
	 */
	public static class ParamsScriptToDTO extends TransactionParameterWrapper {
		// This is a base class used for toDTO()
		public boolean minimal = false;
		public boolean includeSnapshotInfo = false;
		public boolean resolveWorkItems = true;
		public boolean resolveKeywords = false;
		public boolean resolveScriptsUsingKeywords = false;
		public boolean resolveProjectExecutionVariable= false;
	}
	/**
	 * includeArchived is a primitive and reads false when unset, while the string ids read null.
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
	
	public final static class ParamsGetTestCaseScripts  extends ParamsScriptToDTO {
		
		public String versionedTestCaseItemId;
		public String projectAreaItemId;
		public boolean traceabilityViewType = false;
		
	}
	/**
	 * isWebUI and isWorkflowStateOnlyModified both default to false, so the bulk change is not
	 * treated as coming from the web UI or as a state-only change unless a caller sets them.
	 */
	public static final class ParamsPostBulkChangeExecutionScript extends ParamsScriptToDTO {
		public String[] ids;
		
		public String ownerId;
		public String categories;
		public String sortableCategories;
		public UUID[] categoryTypeIds;
				
		public String state;
		
		public boolean isWebUI = false;
		/**
		 * To avoid performing other operation on the script when only need to set the workflow state.
		 */
		public boolean isWorkflowStateOnlyModified = false;
	}
	
	public static final class ParamsSearchExecutionScripts extends ParamsScriptToDTO {
		public String processArea;
		/**
		 * id is an int, so an unset id reads 0 rather than null. modifiedFrom and modifiedTo are
		 * boxed and stay null when unset.
		 */
		public int id;
		public String name;
		public String[] originatorUUIDs;
		public String[] scriptTypeIds;
		public String[] stateIds;
		public Long modifiedFrom;
		public Long modifiedTo;
		public boolean includeArchived = false;
		public boolean includeSnapshots = false;
		public String policy;
		
	}
	
	/**
	 * Most content arrives as JSON strings: elements, work items, sections, dictionary, variables
	 * and custom attributes. Unset strings read null, and unset boolean flags read false.
	 */
	public static final class ParamsPostExecutionScript  extends ParamsScriptToDTO {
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
		public boolean newScript;
		public String externalId;
		public String workItemsJsonString;
		public boolean archive;
		public String sectionJsonString;
		public String state;
		public String[] sectionsRemoved;
		public boolean createSnapshot;
		public String snapshotName;
		public String snapshotDescription;
		public String snapshotContent;
		
		public String testCaseDesignHTML;
		public String dictionaryJsonString;
		public String variableJson;
		public boolean appendVariableMap = false;
		
		public String customAttributesJson;
		public String categories;
		public String sortableCategories;
		
		public String draftId;
		public String workflowAction;
		public String approvalTrackingWorkflowAction;
		public boolean includeBuiltinVars;//indicate whether need to include the built in variable.
		
		
		/* for datapool variable link */
		public UUID datapoolVariableItemId;
		public String value;
		
				
		public UUID datapoolItemId;
		/*
		 * this is used to record if user want to clear the datapool selection criteria from the exiting script in the DB or not.
		 */
		public boolean clearDatapoolSelectionCriteria;
		public String projectAreaName;
		/**
		 * To avoid performing other operation on the script when only need to set the workflow state.
		 */
		public boolean isWorkflowStateOnlyModified;
		
		//Support link ES to Project lookup variables
		/**
		 * for linked process area lookup variables 
		 * should be exist along with removedProjectVariableJson
		 */
		public String addedProjectVariableJson;
		/**
		 * for linked process area lookup variables 
		 * should be exist along with addedProjectVariableJson
		 */
		public String removedProjectVariableJson;
		/**
		 * for linked process area lookup variables 
		 * should be exist along with both addedProjectVariableJson and removedProjectVariableJson
		 * the modified variables mean the variables which have the same item id but name or value or access scope has been modified 
		 */
		public String modifiededProjectVariableJson;
		/**
		 * for linked process area lookup variables 
		 * 
		 * whether to remove all links to the project variables
		 */
		public boolean removeAllProjectExecutionVariable;

		//keyword-keyword association
		public String parentScriptItemId;
		//the script step variable item ids which references the child script
		public String[] parentScriptExecutionVariableItemIds;
	}
	
	/**
	 * This wrapper and the next two implement IParameterWrapper directly. They carry none of the
	 * ParamsScriptToDTO flags and do not extend TransactionParameterWrapper.
	 */
	public static final class ParamsDeleteScript implements IParameterWrapper {
		public String versionableItemId;
		public String id;
		public String stateId;
		public String projectAreaItemId;
	}
	
	public static final class ParamsArchive implements IParameterWrapper {
		public boolean archive;
		public String versionableItemId;
		public String stateId;
	}
	
	public static final class ParamsChannelReadyness implements IParameterWrapper {
		public String versionableItemId;
		public boolean includeKeywordReadyness;
	}
	
	/**
	 * Any subclass of ParamsScriptToDTO can be passed here, since only the shared toDTO flags are
	 * declared on this type.
	 */
	public ExecutionScriptDTO[] toDTO(IVersionedExecutionScript[] executionScripts, ParamsScriptToDTO params) throws TeamRepositoryException;
	public ExecutionScriptDTO executionScriptStateToDTO(IVersionedExecutionScript newScript, String currentstate)  throws TeamRepositoryException;
	
	public  ExecutionScriptSummaryDTO[] toSummaryDTO(IVersionedExecutionScript[] executionScripts) throws TeamRepositoryException;
	public  ExecutionScriptSummaryDTO[] toMinimalDTO(IVersionedExecutionScript[] executionScripts) throws TeamRepositoryException;

	
	public ExecutionScriptDTO[] getExecutionScriptsDTO(ParamsGetExecutionScripts params) throws TeamRepositoryException;
	public ExecutionScriptSummaryDTO[] getExecutionScriptsSummaryDTO(ParamsGetExecutionScripts params) throws TeamRepositoryException;
	public  ExecutionScriptSummaryDTO[] getTestCaseExecutionScriptsDTO(ParamsGetTestCaseScripts params) throws TeamRepositoryException;
	public IVersionedExecutionScript[] getExecutionScripts(ParamsGetExecutionScripts params) throws TeamRepositoryException;

	public PagedSearchResultDTO getPagedTestCaseTestScriptsResultDTO(PagedSearchParamWrapper params) throws TeamRepositoryException;
	
	public SnapshotInfo postExecutionScriptSnapshot(ParamsPostExecutionScript params) throws TeamRepositoryException;
	public ExecutionScriptDTO postExecutionScriptDTO(ParamsPostExecutionScript params)throws TeamRepositoryException;
	
	public ExecutionScriptSummaryDTO[] postBulkChangeTestScriptDTO(ParamsPostBulkChangeExecutionScript params) throws TeamRepositoryException;
	
	public IVersionedExecutionScript postExecutionScript(ParamsPostExecutionScript params) throws TeamRepositoryException;
	
	public IVersionedExecutionScript postExecutionScriptGetOldID(ParamsPostExecutionScript params, Map<UUID, UUID> oldToNewIds) throws TeamRepositoryException;
	
	public ExecutionElementDTO[] element2sToDTO(List<IExecutionElement2Helper> element2s, IVersionedExecutionScript executionScript) throws TeamRepositoryException;

	public SnapshotInfo[] getSnapshots(ParamsGetSnapshots params) throws TeamRepositoryException;
	
	public void postArchiveTestScript(ParamsArchive params)throws TeamRepositoryException;
	public ExecutionScriptDTO postLockTestScript(ParamsLock params)throws TeamRepositoryException;
	
	public ScriptReadynessForChannelDTO getScriptChannelReadyness(ParamsChannelReadyness params)	throws TeamRepositoryException;


	/** Whether the script has a keyword step. */
	public boolean doesScriptHaveKeywordStep(IVersionedExecutionScriptHandle scriptHandle) throws TeamRepositoryException;

	/**
	 * do a repair operation on manual script steps.
	 */
	public String postRepairManualScript(ParamsPostExecutionScript params) throws TeamRepositoryException;
	
	
	

}
