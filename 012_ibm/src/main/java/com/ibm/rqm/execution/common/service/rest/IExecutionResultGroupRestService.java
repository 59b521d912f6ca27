/*
 * Declares the REST contract for execution result groups: lookup, search, save, archive, lock,
 * bulk change, and pause, resume or cancel of an execution. Each call takes a parameter wrapper
 * nested here, and most of these extend ToDTOParams, so the flags that shape DTO conversion travel
 * with get, post, lock and bulk-change requests. Through ISaveParticipant, typed on
 * ParamsPostExecResultGroup, the service also takes part in saves, and it reports workflow state
 * through IWorkflowStateInfoProvider. Conversions come in a full form (toDTO) and a summary form
 * (toSummaryDTO), both driven by a ToDTOParams.
 */
package com.ibm.rqm.execution.common.service.rest;

import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.ITestExecutionSuiteElement;
import com.ibm.rqm.execution.common.web.rest.dto.AdapterRequestDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionResultGroupDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionResultGroupExecutionStatusDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionResultGroupSummaryDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionStatusCountsDTO;
import com.ibm.rqm.planning.common.IWorkflowStateInfoProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.util.Date;

public interface IExecutionResultGroupRestService extends ITeamModelledRestService, IPagedSearchRestService, 
 IWorkflowStateInfoProvider, ISaveParticipant<IExecutionResultGroupRestService.ParamsPostExecResultGroup> 
{	
    public final static String ERG_OPERATION_ID = "com.ibm.rqm.execution.testsuitelog.save";
    
	/**
	 * Two execution kinds, TER and TESTSUITE; no method signature in this interface takes or
	 * returns this enum.
	 */
	public enum ExecutionType {
		TER,
		TESTSUITE
	}
	
	/**
	 * Flags for what the DTO conversion fills in. By default the result, request, test case, plan,
	 * phase, configuration, script and elements are all included. Flattened test cases, custom
	 * attributes, variable resolution, archived items, suite resolution, counts and defect
	 * resolution are off.
	 */
	public static class ToDTOParams extends TransactionParameterWrapper
	{
		public boolean includeResult = true;
		public boolean includeFullResult = true;
		public boolean includeRequest = true;
		public boolean includeTestcase = true;
		public boolean includeTestPlan = true;
		public boolean includeTestPhase = true;
		public boolean includeConfiguration = true;
		public boolean includeTestScript = true;
		public boolean includeFullTestcase = true;
		public boolean includeElements = true;
		public boolean includeFlattenedTestCase = false;
		public boolean includeCustomAttributes = false;
		public boolean resolveVariables = false;
		public boolean includeArchived = false;
		public boolean resolveTestSuite = false;
		public boolean includeTestCaseCounts = false;
		public boolean resolveDefects = false;
		/**
		 * Defaults to -1, while resolveDefects defaults to false.
		 */
		public int resolveDefectsLimit = -1;
		public boolean resolveChannel = true;
	    public boolean resolveESignatureRecords = true;
	    public boolean includeTotalElementsPoint = false;
	    public boolean isPrintCmd = false;
	}
	
	public final static class ParamsGetRequestUpdates implements IParameterWrapper
	{
		public String ergItemId;
		public String requestJsonString;
	}
	
	public final static class ParamsGetERGExecutionStatus extends TransactionParameterWrapper
	{
		public UUID itemId;
		public Integer id;
	}
	
	/**
	 * Lookup criteria: a group can be named by item id, numeric id, result id, state id, name or
	 * external id, or filtered by time window and originator; the inherited DTO flags travel in
	 * the same object.
	 */
	public final static class ParamsGetExecResultGroup extends ToDTOParams
	{
		public String name;
		public String externalId;
		public Integer resultId;
        public Integer id;
        public UUID itemId;
        /**
         * Boxed Long values, so either bound can be left null.
         */
        public Long startTime;
        public Long endTime;
        public boolean outOfTimePeriod;
        /**
         * Declaring includeArchived again hides the inherited ToDTOParams field: the two are
         * separate fields, and which one code reads depends on the static type of the reference it
         * uses.
         */
        public boolean includeArchived;
        public UUID stateId;
        public String originator;
        public UUID ewiItemId;
		// When true will ignore archived state of the original suite log & retrieve it's clone
		// It's clone maybe archived but snapshot would not be.
        public boolean includeCloneForSnapshot;
	}
	
	public final static class ParamsSearchExeConsole extends ToDTOParams
    {
        public String[] types;
        public String name;
        public String configuration;
        public String scriptName;
        public boolean isLocalComputer = false;
        public String hostname;
        public String[] statusIds;
        public Long modifiedFrom;
        public Long modifiedTo;
        public String[] resultStateIds;
        /**
         * This also hides ToDTOParams.includeArchived, so setting it through a ToDTOParams
         * reference does not change this field.
         */
        public boolean includeArchived = false;
        public String policy;
    }

    /**
     * Carries one create or update of a group. It is also the input to pause, resume and cancel,
     * and the type that ISaveParticipant works with.
     */
    public final static class ParamsPostExecResultGroup extends ToDTOParams
    {
        public String name;
        public String creatorId;
        public String ownerId;
        public String suiteElementsJsonString;	//ArrayList<TestSuiteElement>
        public Long startTime;
        public UUID itemId;
        public String externalId;
		public Long endTime;
		public String state;
		public boolean archive;
		
		public Integer[] addRequestIndex;
		public UUID[] addExecutionRequests;
		public Integer[] addResultIndex;
        
		public UUID[] addResultItemIds;
        
		public Integer[] addRequestIds;
        public Integer id;   // Cannot modify 'id' at the save time
        public boolean newExecutionResult;  
        
        public UUID stateId;
        
        /**
         * These boxed Booleans can be null as well as true or false, unlike the primitive flags,
         * which are false unless the declaration sets them.
         */
        public Boolean isSerialExecution;
        public UUID testSuiteItemId;
        
        public Integer weight;
        
        /**
         * Each point count is a boxed Integer, so any one of them can stay null independently of
         * the others.
         */
        public Integer pointsPassed;
		public Integer pointsFailed;
		public Integer pointsAttempted;
		public Integer pointsBlocked;
        public Integer pointsInconclusive;
        public Integer pointsPermFailed;
        public Integer pointsDeferred;
		
        public String customAttributesJson;
        public String variableJson;
        public boolean appendVariableMap = false;
        public String workflowState;
        public String workflowAction;
        
        public Boolean isPassVariables;
        public Boolean isHaltOnFailure;
        
        public String categories;
        public String sortableCategories;
        
        public UUID buildRecordItemId;
        
        /**
         * Starts true, unlike the other primitive post flags, which start false (isExecution
         * aside).
         */
        public boolean updateSuitePointAndVerdict = true;
        public boolean removeBuildLink;
        public boolean updateBuildInfoInER;
        public UUID testCellItemId;
        public boolean isWebUI;
        
        public boolean updateTeamArea = false;
        
        public Integer[] addReservationIndex;
        public UUID[] addReservations;
        
        /* Approval Json*/
        public String approvalJson;
        public String approvalGeneralComment;
        
        public String[] addChannelItemIds;
        public String[] removeChannelItemIds;

        /**
         * This will be set to true when the clients are performing a modify that only
         * involves workflow state. This will not bypass lifecycle transition action 
         * and post event.
         */
        public boolean isWorkflowStateOnlyModified;
        
        // Indicates whether this is client side command to update the ER, or execution script setting result, or test case setting
        public boolean isExecution = true;
    }
	
	/**
	 * Holds a single-group form (uuid_erg, stateId) and a multi-group form (uuids, stateIds) of
	 * the archive target; postArchiveERG returns an int for the request.
	 */
	public final static class ParamsArchiveERG extends TransactionParameterWrapper
    {
        public boolean archive;
        public String uuid_erg;
        public String stateId;
        public String[] uuids;
        public String[] stateIds;
	}
	
	/**
	 * Lock request: lock chooses between locking and unlocking the item named by
	 * versionableItemId, and the esign fields carry the e-signature details for it.
	 */
	public final static class ParamsLock extends ToDTOParams
    {
	    public String versionableItemId;
	    public boolean lock;

	    public String esignPassword;
	    public String esignComment;
	    @Deprecated
	    public String comment;
	}
	
	/**
	 * Names the groups in resultIds and the values a bulk change sets on them.
	 * postBulkChangeExecutionResultGroupSummaryDTO returns summary DTOs for this request.
	 */
	public final static class ParamsPostBulkChangeExecResultGroup extends ToDTOParams
    {
	    public UUID[] resultIds;
	    public String categories;
	    public String sortableCategories;
	    public UUID[] categoryTypeIds;
	    public UUID buildRecordItemId;
	    public boolean removeBuildLink;
	    public boolean updateBuildInfoInER;
	    public String workflowState;
	    public Integer weight;
	    public String ownerId;
	    public String state;
	    public boolean isWorkflowStateOnlyModified = false;
        public boolean isWebUI;
	}
    
	public IExecutionResultGroup[] getExecutionResultGroup(ParamsGetExecResultGroup param) throws TeamRepositoryException;
	
	public ExecutionResultGroupDTO postResumeExecution(ParamsPostExecResultGroup param) throws TeamRepositoryException;

	public ExecutionResultGroupDTO postPauseExecution(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	public ExecutionResultGroupDTO postCancelExecution(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	/**
	 * Takes the same criteria object as getExecutionResultGroup, plus a modification date passed
	 * separately.
	 */
	public IExecutionResultGroup[] getExecutionResultGroupModifiedSince(ParamsGetExecResultGroup param, Date modifiedSince) throws TeamRepositoryException;
	
    /**
     * Both conversions take an array of groups and a ToDTOParams, so any request class above that
     * extends it can supply the flags.
     */
    public ExecutionResultGroupDTO[] toDTO(IExecutionResultGroup[] erg, ToDTOParams params) throws TeamRepositoryException;

    public ExecutionResultGroupSummaryDTO[] toSummaryDTO(IExecutionResultGroup[] erg, ToDTOParams params) throws TeamRepositoryException;

    public ExecutionResultGroupDTO[] getExecutionResultGroupDTOs(ParamsGetExecResultGroup param) throws TeamRepositoryException;

    public ExecutionStatusCountsDTO computeTestCaseResultCounts(IExecutionResultGroup erg) throws TeamRepositoryException;

    /**
     * Three post methods take the same parameters and return the item, a full DTO or a summary DTO
     * respectively.
     */
    public IExecutionResultGroup postExecutionResultGroup(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	public ExecutionResultGroupDTO postExecutionResultGroupDTO(ParamsPostExecResultGroup param) throws TeamRepositoryException;

    public ExecutionResultGroupSummaryDTO postExecutionResultGroupSummaryDTO(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	public int postArchiveERG(ParamsArchiveERG param) throws TeamRepositoryException;
	
	public ExecutionResultGroupSummaryDTO[] postBulkChangeExecutionResultGroupSummaryDTO(ParamsPostBulkChangeExecResultGroup param) throws TeamRepositoryException;
    
    public ITestExecutionSuiteElement[] fromJSONStringToSuiteElements(String jsonString, IProjectAreaHandle context) throws TeamRepositoryException;
    
    public AdapterRequestDTO[] getRequestUpdates(ParamsGetRequestUpdates param) throws TeamRepositoryException;
    
    public void setPlanAndPhase(IExecutionResultGroup execResultGroup) throws TeamRepositoryException;
    
    public ExecutionResultGroupExecutionStatusDTO getExecutionResultGroupStatusDTO(ParamsGetERGExecutionStatus param) throws TeamRepositoryException;
    
    /**
     * ParamsLock extends ToDTOParams, so the lock request also carries the flags for the returned
     * DTO.
     */
    public ExecutionResultGroupDTO postLockERG(ParamsLock param) throws TeamRepositoryException;
}
