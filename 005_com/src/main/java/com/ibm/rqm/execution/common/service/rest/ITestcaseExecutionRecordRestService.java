/*
 * Declares the REST service contract for test case execution records: nested parameter-wrapper
 * classes carry request fields, with their defaults set in field initializers, and the methods
 * take those wrappers and return records, DTOs, summary DTOs or int results. The interface also
 * extends the modelled REST service, the paged and count search services, and a save participant
 * typed on ParametersPostExecWorkItem. ParametersToExecWorkItemDTO holds the resolve flags and is
 * the parent of both the get and post work-item wrappers, so one flag set reaches ewisToDTO from
 * either kind of request. Constants at the end name operation ids, a proxy parameter, preference
 * keys and a limit.
 */
package com.ibm.rqm.execution.common.service.rest;

import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.ICountSearchRestService;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.rest.diff.MergingTransactionParameterWrapper;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.web.rest.dto.DefectsMapDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionStatusByFieldDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionWorkItemDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionWorkItemSummaryDTO;
import com.ibm.rqm.integration.common.DuplicateResourceException;
import com.ibm.rqm.planning.common.web.rest.dto.TestCaseSummaryDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.util.Map;

/**
 * A Service for transforming ITestcaseExecutionRecord objects.
 */
public interface ITestcaseExecutionRecordRestService extends ITeamModelledRestService, 
	ISaveParticipant<ITestcaseExecutionRecordRestService.ParametersPostExecWorkItem>, // save and update
	IPagedSearchRestService,  // Universal Search
	ICountSearchRestService   // Universal Search Count
	{
	
	/**
	 * Carries only resolve flags plus the PLE and gcConfigValue pair. Most flags start true;
	 * resolveMinDefScript, resolveMinCurResult, resolveMinResult and resolveTestPlanSections start
	 * false, and so does resolveWorkItems through the Java default. ewisToDTO accepts this type
	 * directly.
	 */
	static public class ParametersToExecWorkItemDTO extends MergingTransactionParameterWrapper {
		
		// Resolve properties, shared by all parameter wrappers to decide which
		// properties to resolve
		public boolean resolveWorkItems;
		/**
		 * The explicit false matches the Java default for boolean, so an unset wrapper and this
		 * initializer give the same value.
		 */
		public boolean isPLEEnabledInProject = false;
		/**
		 * The same isPLEEnabledInProject and gcConfigValue pair is repeated in
		 * ParamsFindDuplicateDefects, which does not extend this class.
		 */
		public String gcConfigValue;
		public boolean resolveResults = true;
		public boolean resolveCurrentResult = true;
		public boolean resolvePlan = true;
		public boolean resolveTestcase = true;
		public boolean resolveFullTestcase = true;
		public boolean resolveDefects = true;
		public boolean resolveConfiguration = true;
		public boolean resolveDefaultScript = true;
		public boolean resolvePhase = true;
		/**
		 * These minimal-form flags start false while resolveDefaultScript, resolveCurrentResult
		 * and resolveResults start true.
		 */
		public boolean resolveMinDefScript = false;
		public boolean resolveMinCurResult = false;
		public boolean resolveMinResult = false;
		public boolean resolveCustomAttributes = true;
		public boolean resolveChannel = true;
		public boolean resolveTestPlanSections = false;
	}

	/**
	 * Input to getWorkItem, getWorkItemDTOs, getWorkItemMinimalDTOs, getWorkItemSummaryDTOs and
	 * getExecutionWorkItemByItemId; it offers a single itemId as well as an itemIds array.
	 */
	final static public class ParametersGetExecWorkItem extends ParametersToExecWorkItemDTO {
		public String owner;
		public String id;
		public String externalId;   // deprecated.  Use itemId instead
		public UUID itemId;  
		public String testCaseItemId;
		public String resultItemId;
		public boolean includeArchived;
		public String testcaseStateId;
		public String resultStateId;
		public UUID ewiStateId;
		/**
		 * Left unset this field is 0, not -1, because Java initializes int fields to zero and no
		 * initializer is given here.
		 */
		public int testCaseRevision;	// -1 for always latest revision
		public UUID[] itemIds;
		public String executionPriority;
		public boolean includeCloneForSnapshot;
	}
	
	/**
	 * Implements IParameterWrapper directly, so unlike the transaction wrappers it inherits no
	 * transaction fields.
	 */
	final static public class ParamsSearchEWIs implements IParameterWrapper {
	    public String   projectArea;
	    public String   teamArea;
		public int id;
		public String name;			// Testcase Name wildcard allowed
		public String testCaseName; // deprecated.  Use 'name' instead
		
		public String[] vTestCaseUUIDs;
		public String configuration;				// Configuration or Host wildcard allowed
		public String testPlanName;
		public String[] vTestPlanItemIds;
		public String testPhaseName;
		public String[] originatorUUIDs;
		public String[] ownerUUIDs;
		public String defaultScriptName;		// deprecated
		public boolean isForNoneScript = false;
		public String[] vScriptUUIDs;
		/**
		 * Boxed, so unlike the primitive flags it can also be left null as well as true or false.
		 */
		public Boolean isBlocking;    			// filter by blocking TER
		public String[] stateIds;
		/**
		 * Paired with weightValue below; for example comparator ">=" with value "5" expresses a
		 * weight of at least 5, and both are strings.
		 */
		public String weightComparator;			// weight filter ">", "<", "<=", ">=", "="
		public String weightValue;              // value part of weight filter
		/**
		 * Both risk fields start at -1 instead of the int default 0.
		 */
		public int communityRisk = -1;
		public int calculatedRisk = -1;
		
		/**
		 * Boxed Long bounds, so either end of the modified range can be left null.
		 */
		public Long modifiedFrom;
		public Long modifiedTo;
		public boolean includeArchived = false;
		
		public String policy;
		public String executionPriority;
	}

	/**
	 * Type argument of the ISaveParticipant this interface extends, and the input of postWorkItem,
	 * postWorkItemDTO, postWorkItemMinimalSummaryDTO and postWorkItemEx.
	 */
	final static public class ParametersPostExecWorkItem extends ParametersToExecWorkItemDTO {
		public String name;
		public boolean buildUniqueName = false;
		public String priority;
		public String notes;
		public String summary;
		public String tags;
		public boolean regression;
		public String legacyData;
		public boolean archive;
		public String owner;
		public String id; 		// WorkItem identifier
		public String frequency;
		public String testCase;
		public String originator;
		public String defaultScript;		
		public boolean newExecutionWorkItem;
		public String testPhase;
		public String testConfig;
		public String externalId;  	// deprecated.  Use itemId instead
		public String testPlanItemId;
		public int weight;
		public String scriptStateId;
		public String testcaseStateId;
		public UUID ewiStateId;
		/**
		 * The same add and remove id arrays appear in ParametersPostManageBlockingDefects.
		 */
		public Integer[] addDefectIds;
		public Integer[] removeDefectIds;
		public boolean isWebUI;
		public boolean isBulkUpdate = false;
		public UUID itemId;
		public boolean rethrowOnExistingEWI;
		public String categories;
		public String sortableCategories;
		public UUID[] categoryTypeIds;
		public String executionPriority;
		/**
		 * estimate and timeSpent start at -2, distinct from both 0 and -1;
		 * ParamsPostBulkChangeWorkItem uses the same initial values.
		 */
		public long estimate = -2;
		public long timeSpent = -2;
		public String customAttributesJson;
		public UUID currentResult;
		/**
		 * Starts true, unlike most flags declared in this class.
		 */
		public boolean isExecution = true;
	}
	
	/**
	 * Input of postManageBlockingDefects; its itemIds are Strings, whereas the other wrappers hold
	 * item ids as UUID.
	 */
	final static public class ParametersPostManageBlockingDefects implements IParameterWrapper {
		public String[] itemIds;
		public Integer[] addDefectIds;
		public Integer[] removeDefectIds;
		public String projectArea;
		public String teamArea;
	}
	
	/**
	 * Input of postCancelExecution, which returns an int.
	 */
	final static public class ParametersCancelExecution extends TransactionParameterWrapper {
		public UUID  [] requestItemIds;   // When Test Run is not resolved, specify item ids of Execution Requests instead
		public Integer  requestId;         // When Test Run is not resolved, specify Execution Request Id instead
		public UUID  resultItemId;        // When Execution Result Item id is provided, update Execution Result as well 
		/**
		 * Starts true, so callers must set it to false explicitly to turn it off.
		 */
		public boolean updateResultState = true;
	}
	
	/**
	 * Not final, unlike most wrappers here, because ParamsPostBulkChangeWorkItem and
	 * ParametersPostExecute extend it; as a member of an interface it is implicitly public and
	 * static.
	 */
	class ParametersPostBulkResult extends TransactionParameterWrapper {
		public String currentResult;
		public String state;        
    	public long startTime;
    	public long endTime;
    	public String[] scriptItemids;
    	public String execResultCustomAttributesJson;
    	public String resultName;
    	public String owner;
        public UUID buildRecordItemId;
        
        public String categories;
        public String sortableCategories;
        public UUID[] categoryTypeIds;
        
    	/**
    	 * The seven point percentages are boxed Integers, so each may be left null.
    	 */
    	public Integer pointsPassedPercent;
        public Integer pointsFailedPercent;
        public Integer pointsAttemptedPercent;
        public Integer pointsBlockedPercent;
        public Integer pointsInconclusivePercent;
        public Integer pointsDeferredPercent;
        public Integer pointsPermFailedPercent;

        public String  notes;
        public String workflowState;
        public UUID   machineItemId;
        public boolean isWebUI;
        public String autoResultsJson;
	}

	/**
	 * Input of postBulkChangeTER, which returns an array of summary DTOs; it adds record id and
	 * state arrays to the inherited bulk result fields.
	 */
	final static public class ParamsPostBulkChangeWorkItem extends ParametersPostBulkResult {

		/**
		 * Declared here rather than in ParametersToExecWorkItemDTO, so bulk changes do not share
		 * the work-item resolve flags.
		 */
		public boolean resolveChangedTER = false;
		public UUID [] ewiItemIds;
		public UUID [] ewiStateIds;
		public int weight;
		public String testConfig;
		public String testPhase;
		public String testPlanItemId;
        public String executionPriority;
        public long estimate = -2;
        public long timeSpent = -2;
        public UUID channelId;
	}
	
	
	/**
	 * Input of postExecuteDTO; it can name the record by ewiItemId or ewiId and the script by
	 * scriptItemid or scriptId.
	 */
	final static public class ParametersPostExecute extends ParametersPostBulkResult {

		public String projectAreaAlias;
		
		public UUID ewiItemId;
		public String ewiId;
		public UUID ewiStateId;
		
		public UUID scriptItemid;
		public Integer scriptId;
		public UUID scriptStateId;		
		
		/**
		 * resWindowMin is a boxed Integer and can stay null, while executeOnlyReserved defaults to
		 * false.
		 */
		public boolean executeOnlyReserved = false;
		public Integer resWindowMin;   
		
		public UUID adapterItemId;
		public String adapterId;
		public UUID testcellItemId;
		
		public Integer requestId;
		
		// Parameters that govern which objects are returned in the response
		public boolean resolveResult = false;
		/**
		 * Both response flags here start false, the opposite of most resolve flags in
		 * ParametersToExecWorkItemDTO.
		 */
		public boolean resolveInlineImages = false;
	
		/**
		 * The variable values travel as JSON strings, here and in projectVariableJson and
		 * suiteVariableJson.
		 */
		public String variableJson;
		public String projectVariableJson;
		public boolean appendVariableMap = false;
		
		public UUID ergItemId;
		public String suiteVariableJson;
		
		public UUID executionTaskId;
		public boolean resolveStepRequirements = false;
		
		/**
		 * Boxed Long, so it can be left null.
		 */
		public Long scheduleOn;
		public boolean isScriptLessExecution;
		public int[] datapoolRows;
		public boolean isTriggeredBySchedule = false;
		public UUID channelId;
		public String channelExternalId;
		public boolean isOfflineExecution = false;
        /**
         * Starts at -1; the parent class separately offers buildRecordItemId as a UUID.
         */
        public int buildRecordId = -1;
        
	}
	
	/**
	 * Input of postArchiveEWI, which returns an int; it holds single deprecated string fields next
	 * to their array replacements.
	 */
	final public static class ParamsArchive implements IParameterWrapper {
		public boolean archive;
		// Deprecated parameters
		public String uuid_ewi;
		public String ewiStateId;
		// new parameters
		public String[] uuid_ewis;
		public String[] ewiStateIds;
	}
	
	/**
	 * Input of postArchiveEWIsForTCs, which returns an int.
	 */
	final public static class ParamsArchiveEWIsForTC extends TransactionParameterWrapper {
		public boolean archive;
		public UUID [] testCaseItemIds;
	}
	
	/**
	 * Input of both getReferencedDefects, which returns one DefectsMapDTO, and
	 * getReferencedDefectsFromMultipleEWIs, which returns an array.
	 */
	final public static class ParamsFindDuplicateDefects extends TransactionParameterWrapper {
		// new parameters
		public String[] uuid_ewis;
		public String[] ewiStateIds;
		// deprecated
		@Deprecated
		public String uuid_ewi;
		/**
		 * Unlike ParamsArchive, the single-value fields here carry the Deprecated annotation.
		 */
		@Deprecated
		public String ewiStateId;
		public boolean isPLEEnabledInProject;
		public String gcConfigValue;
	}
	
	final static public class ParamsSearchEWIExeConsole extends TransactionParameterWrapper {
		public String testCaseName;
		public String configuration;				// Configuration or Host wildcard allowed
		public String scriptName;			// default scriptname
		/**
		 * Starts false; hostname is a separate string field.
		 */
		public boolean isLocalComputer = false;			
		public String hostname;
		public String[] statusIds;
		
		public Long modifiedFrom;
		public Long modifiedTo;	
		
		public String[] resultStateIds;			// result state ids
			
		public boolean includeArchived = false;
		public String policy;
	}	
	
	/**
	 * Input of both getTERCoverage and postGetTERCoverage, which share a return type.
	 */
	final static public class ParamsTERCoverage implements IParameterWrapper {
		public UUID testPlanItemId;
		public UUID[] testCaseItemIds;
		public boolean isSnapshot = false;
	}
	
	/**
	 * Adds a category type id to the paged search wrapper; getExecutionStatusGroupByCategory takes
	 * this subclass while the other four group-by methods take the base wrapper.
	 */
	final static public class ParamsTERGroupByExecutionStatus extends IPagedSearchRestService.PagedSearchParamWrapper {
		public UUID categoryTypeItemId;
	}
	
	/**
	 * Input of postCopyTER and the deprecated postCopyTERUnderSamePlan.
	 */
	final static public class ParamsTERCopy implements IParameterWrapper {
		public UUID[] ewiItemIds;
		public String testPhase;
		public String projectArea;
		public String vTestPlan;
		public String vTestCase;
	}
	
	// Operations on the test case execution record POST /...
	final public static String EWI_OPERATION_ID = "com.ibm.rqm.execution.ewi.save"; //$NON-NLS-1$
	/**
	 * Interface fields are implicitly static and final, so both operation ids are constants even
	 * where a modifier is omitted.
	 */
	final public static String TESTCASE_EXECUTE_OPERATION_ID = "com.ibm.rqm.planning.testcase.execute"; //$NON-NLS-1$
	
	 public static final String WORKITEM_PROXY_STATE_GROUP_PARAM = "stateGroup";
	 
	 /**
	  * Each key string differs from its constant name, for example PREF_BLOCK_ON_DEFECTS is
	  * "wiStatus", so refer to these by the constant.
	  */
	 public static final String PREF_BLOCK_ON_BUILD_STATUS = "buildStatus";
	 public static final String PREF_BLOCK_ON_PLANITEMS = "blockOnPlanitems";
	 public static final String PREF_BLOCK_ON_DEFECTS = "wiStatus";
	 
	 public static final int STEP_RESULT_MAX_LIMIT = 2000;
	
	/**
	 * Returns record objects; getWorkItemDTOs, getWorkItemMinimalDTOs and getWorkItemSummaryDTOs
	 * take the same wrapper and return DTO forms.
	 */
	public ITestcaseExecutionRecord[] getWorkItem(ParametersGetExecWorkItem params) throws TeamRepositoryException;

	public ITestcaseExecutionRecord postWorkItem(ParametersPostExecWorkItem params) throws TeamRepositoryException;
	public ExecutionWorkItemDTO[] postManageBlockingDefects(ParametersPostManageBlockingDefects params) throws TeamRepositoryException;	
	public ExecutionWorkItemDTO postWorkItemDTO(ParametersPostExecWorkItem params) throws TeamRepositoryException;
	public ExecutionWorkItemSummaryDTO postWorkItemMinimalSummaryDTO(ParametersPostExecWorkItem params) throws TeamRepositoryException;
	/**
	 * Declares DuplicateResourceException in addition to TeamRepositoryException, unlike the other
	 * post methods for this wrapper.
	 */
	public ITestcaseExecutionRecord postWorkItemEx(ParametersPostExecWorkItem params) throws TeamRepositoryException, DuplicateResourceException;
	public ExecutionWorkItemSummaryDTO[] postBulkChangeTER(ParamsPostBulkChangeWorkItem params) throws TeamRepositoryException;
	public ExecutionDTO postExecuteDTO(ParametersPostExecute params) throws TeamRepositoryException;
		
	public int postCancelExecution(ParametersCancelExecution params) throws TeamRepositoryException;
	
	public int postArchiveEWIsForTCs(ParamsArchiveEWIsForTC params) throws TeamRepositoryException;
	public int postArchiveEWI(ParamsArchive params) throws TeamRepositoryException;
	
	/**
	 * Three DTO conversions of the same record array: this one takes one flag, toDTOEx takes seven
	 * booleans, and ewisToDTO takes the whole flag wrapper.
	 */
	public ExecutionWorkItemDTO [] toDTO(ITestcaseExecutionRecord[] enumeratedWorkItems, boolean resolveEWIForDTO) throws TeamRepositoryException;
	public ExecutionWorkItemDTO [] toDTOEx(ITestcaseExecutionRecord[] enumeratedWorkItems,
			boolean resolveEWIForDTO, boolean resolveResults,
			boolean resolvePlan, boolean resolveTestcase, 
			boolean resolveFullTestcase, boolean resolveDefects, 
			boolean resolveConfiguration) throws TeamRepositoryException;
	
	public ExecutionWorkItemDTO [] ewisToDTO(ITestcaseExecutionRecord[] enumeratedWorkItems, ParametersToExecWorkItemDTO params) throws TeamRepositoryException;
	/**
	 * Takes no resolve options at all.
	 */
	public ExecutionWorkItemSummaryDTO [] toSummaryDTO(ITestcaseExecutionRecord[] enumeratedWorkItems) throws TeamRepositoryException;		
	public ExecutionWorkItemDTO [] getWorkItemDTOs(ParametersGetExecWorkItem params) throws TeamRepositoryException;
	public ExecutionWorkItemDTO [] getWorkItemMinimalDTOs(ParametersGetExecWorkItem params) throws TeamRepositoryException;
	public ExecutionWorkItemSummaryDTO[] getWorkItemSummaryDTOs(ParametersGetExecWorkItem params) throws TeamRepositoryException;
	
	/**
	 * Returns a single summary DTO from the same wrapper that the array-returning getters accept.
	 */
	public ExecutionWorkItemSummaryDTO getExecutionWorkItemByItemId(ParametersGetExecWorkItem params) throws TeamRepositoryException;
	
	public DefectsMapDTO getReferencedDefects(ParamsFindDuplicateDefects params) throws TeamRepositoryException;
	public DefectsMapDTO[] getReferencedDefectsFromMultipleEWIs(ParamsFindDuplicateDefects params) throws TeamRepositoryException;
	
	/**
	 * Takes the project area as a plain String and returns a map of String keys to Boolean values.
	 */
	public Map<String, Boolean> getExecutionPreferences(String pa) throws TeamRepositoryException;

	public TestCaseSummaryDTO[] getTERCoverage(ParamsTERCoverage params) throws TeamRepositoryException;
	public TestCaseSummaryDTO[] postGetTERCoverage(ParamsTERCoverage params) throws TeamRepositoryException;
	
	/**
	 * These four group-by methods share the base paged search wrapper and an array of
	 * status-by-field DTOs as result.
	 */
	public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByOwner(IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException;
	public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByPriority(IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException;
	public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByTestPlan(IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException;
	public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByTestPhase(IPagedSearchRestService.PagedSearchParamWrapper params) throws TeamRepositoryException;
	
	public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByCategory(ParamsTERGroupByExecutionStatus params) throws TeamRepositoryException;
	
	/**
     * copy test cases from 1 plan to another (may or may not be the same plan)
     * @param params the records to copy and the target plan, phase and project area
     * @throws TeamRepositoryException
     */
    public int postCopyTER(ParamsTERCopy params) throws TeamRepositoryException;
    
   /**
    * Takes the same wrapper as postCopyTER and returns an int.
    */
   @Deprecated
   public int postCopyTERUnderSamePlan(ParamsTERCopy params) throws TeamRepositoryException;
	
}
