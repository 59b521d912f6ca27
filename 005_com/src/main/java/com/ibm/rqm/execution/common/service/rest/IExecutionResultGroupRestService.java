package com.ibm.rqm.execution.common.service.rest;

import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.ICountSearchRestService;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.rest.diff.MergingTransactionParameterWrapper;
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

/**
 * a rest interface for the erg
 *
 */
public interface IExecutionResultGroupRestService extends ITeamModelledRestService, IPagedSearchRestService,IWorkflowStateInfoProvider, ISaveParticipant<IExecutionResultGroupRestService.ParamsPostExecResultGroup>, ICountSearchRestService {
	
	//Name of the Save Operation In Json
	public static final String ERG_OPERATION_ID = "com.ibm.rqm.execution.testsuitelog.save"; //$NON-NLS-1$

	/**
	 * Tells a run of a single test execution record (TER) apart from a run of a whole test suite.
	 */
	enum ExecutionType {
		TER,
		TESTSUITE;
	}

	public IExecutionResultGroup[] getExecutionResultGroup(final ParamsGetExecResultGroup param) throws TeamRepositoryException;

	public ExecutionResultGroupDTO postResumeExecution(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	public ExecutionResultGroupDTO postPauseExecution(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	public ExecutionResultGroupDTO  postCancelExecution(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	/**
	 * Same parameters as getExecutionResultGroup, limited to groups changed after modifiedSince.
	 */
	public IExecutionResultGroup[] getExecutionResultGroupModifiedSince(final ParamsGetExecResultGroup param, Date modifiedSince)
	throws TeamRepositoryException;
	
	/**
	 * convert to DTO
	 * 
	 * @param testExecutionDescriptors
	 * @param param
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public ExecutionResultGroupDTO[] toDTO(final IExecutionResultGroup[] testExecutionDescriptors, final ToDTOParams param) throws TeamRepositoryException ;
	
	
	/**
	 * Convert entities into summary DTO
	 * @param testExecutionDescriptors
	 * @param param
	 * @return
	 * @throws TeamRepositoryException
	 */
	public ExecutionResultGroupSummaryDTO[] toSummaryDTO(final IExecutionResultGroup[] testExecutionDescriptors, final ToDTOParams param) throws TeamRepositoryException;
	/**
	 * Returns the execution result group DTOs matching the given parameters
	 * 
	 * @param param
	 * @return
	 * @throws TeamRepositoryException 
	 */
	public ExecutionResultGroupDTO[] getExecutionResultGroupDTOs(final ParamsGetExecResultGroup param) throws TeamRepositoryException;

	
	/**
	 * Counts are computed per call from the given group, not read from a stored field.
	 */
	public ExecutionStatusCountsDTO computeTestCaseResultCounts(IExecutionResultGroup testExecutionDescriptorItem) throws TeamRepositoryException;

	/**
	 * 
	 * @param param
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionResultGroup postExecutionResultGroup(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	/**
	 * 
	 * @param param
	 * @return
	 * @throws TeamRepositoryException
	 */
	public ExecutionResultGroupDTO postExecutionResultGroupDTO(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	/**
	 * A copy of postExecutionResultGroupDTO, but the return value is ExecutionResultGroupSummaryDTO instead of ExecutionResultGroupDTO.
	 * @param param
	 * @return
	 * @throws TeamRepositoryException
	 */
	public ExecutionResultGroupSummaryDTO postExecutionResultGroupSummaryDTO(ParamsPostExecResultGroup param) throws TeamRepositoryException;
	
	/**
	 * archive/unarchive execution result group(s)
	 * 
	 * @param param
	 * @return the number of archived item
	 * @throws TeamRepositoryException
	 */
	public int postArchiveERG(ParamsArchiveERG param) throws TeamRepositoryException;
	
	/*Bulk Assign Owner*/
	/**
	 * 
	 * @param param
	 * @return
	 * @throws TeamRepositoryException
	 */
	public ExecutionResultGroupSummaryDTO[] postBulkChangeExecutionResultGroupSummaryDTO(ParamsPostBulkChangeExecResultGroup param) throws TeamRepositoryException;

	/**
	 * Parses the suite elements JSON string into suite elements
	 */
	public ITestExecutionSuiteElement[] fromJSONStringToSuiteElements(String suiteElementsJsonString, IProjectAreaHandle projectArea) throws TeamRepositoryException;
	
	/**
	 * Get the request update message for the specific request execution result
	 * @param param
	 * @return
	 * @throws TeamRepositoryException
	 */
	AdapterRequestDTO[] getRequestUpdates(ParamsGetRequestUpdates param)
			throws TeamRepositoryException;
	
	/**
	 * Sets the test plan and test phase of the given execution result group.
	 * @throws TeamRepositoryException
	 */
	void setPlanAndPhase(IExecutionResultGroup erg) throws TeamRepositoryException;
	
	ExecutionResultGroupExecutionStatusDTO getExecutionResultGroupStatusDTO(ParamsGetERGExecutionStatus param) throws TeamRepositoryException;
	
	ExecutionResultGroupDTO postLockERG(ParamsLock param) throws TeamRepositoryException;
	
	/**
	 * Both values travel as strings. requestJsonString holds the list of requests as JSON.
	 */
	final class ParamsGetRequestUpdates implements IParameterWrapper {
		public String ergItemId; //itemId of ERG
		public String requestJsonString; //list of requests for which updates will be retrieved
	}
	
	/**
	 * Most include flags default to true, so a default instance builds the full DTO. Optional
	 * extras such as custom attributes, defects and counts stay false. Every request type below
	 * inherits these flags, so each of them also shapes the DTO it returns.
	 */
	public class ToDTOParams extends MergingTransactionParameterWrapper {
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
		
		//not calculated by default
		public boolean includeTestCaseCounts = false; 
		
		public boolean resolveDefects = false;
		public boolean isPLEEnabledInProject = false;
		public String gcConfigValue;
		/**
		 * Defaults to -1, a value no real limit can have.
		 */
		public int resolveDefectsLimit = -1;
		public boolean resolveChannel = true;
		public boolean resolveESignatureRecords = true; // Resolve the ESignature records on the result.
		
		public boolean includeTotalElementsPoint = false; //Flag to specify whether to include total elements point (not included by default)
		/**
		 * Subclasses that declare their own isWebUI hide this field. A value written through one
		 * static type is not seen through the other.
		 */
		public boolean isWebUI;

		public ToDTOParams()
		{
			
		}
	}
	
	/**
	 * Either the single uuid_erg and stateId pair or the uuids and stateIds arrays can carry the
	 * targets. archive picks between archiving and unarchiving.
	 */
	final class ParamsArchiveERG extends TransactionParameterWrapper {
		public boolean archive;
		public String uuid_erg; //either one can be null
		public String stateId;
		public String[] uuids;
		public String[] stateIds;
	}
	
	/**
	 * Inherits the DTO flags, which shape the DTO returned by postLockERG.
	 */
	final class ParamsLock extends ToDTOParams {
		public String versionableItemId;
		public boolean lock;
		public String esignPassword;
		public String esignComment;
		@Deprecated
		public String comment;
	}
	
	/**
	 * Boxed id, time and state fields can each be left null on their own.
	 */
	public final class ParamsGetExecResultGroup extends ToDTOParams{
		public String name;
		public String externalId;
		public Integer resultId;
		public Integer id;
		public UUID itemId;
		public Long startTime;
		public Long endTime;
		public boolean outOfTimePeriod;
		/**
		 * Hides the inherited includeArchived. Code holding a ToDTOParams reference reads the
		 * other field.
		 */
		public boolean includeArchived;
		public UUID stateId;  //This is workitem status i.e. Approved/In Progress
		public String originator;
		public UUID ewiItemId;
		public boolean includeCloneForSnapshot; // to include snapshot clones 
	}

	/**
	 * Index arrays come paired with id arrays for requests, results and reservations. Point counts
	 * are boxed, so null (not sent) differs from zero.
	 */
	public final class ParamsPostExecResultGroup extends ToDTOParams{
		public String name;
		public String creatorId;
		public String ownerId;
		public String suiteElementsJsonString;
		public Long startTime;
		public UUID itemId;
		public String externalId;
		public Long endTime;
		public String state;
		public boolean archive;
		public Integer	[]addRequestIndex;
		public UUID	[]addExecutionRequests;
		public Integer	[]addResultIndex;
		public UUID	[]addResultItemIds;
		public Integer []addRequestIds;
		public Integer id;
		public boolean newExecutionResult;
		public UUID stateId;
		public Boolean isSerialExecution;
		public UUID testSuiteItemId;
		public Integer weight;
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
		public String workflowState; //for update the workflow state
		public String workflowAction;
		public Boolean isPassVariables;
		public Boolean isHaltOnFailure;
		public String categories;
		public String sortableCategories;
		public UUID buildRecordItemId;
		/**
		 * Defaults to true, so the suite verdict is recalculated unless a caller turns this off.
		 */
		public boolean updateSuitePointAndVerdict = true; //Need to calculate the verdict of the whole suite if true
		public boolean removeBuildLink;
		public boolean updateBuildInfoInER;
		public UUID testCellItemId;
		/**
		 * Hides ToDTOParams.isWebUI. Set it through this class's type.
		 */
		public boolean isWebUI;
		public boolean updateTeamArea = false;	//false by default
		public Integer []addReservationIndex;
		public UUID []addReservations;
		public String approvalJson;
		public String approvalGeneralComment;
		
		public String[] addChannelItemIds;
		public String[] removeChannelItemIds;
		public boolean isWorkflowStateOnlyModified;
		public boolean isExecution = true;
		
	}
	
	/**
	 * Identifies the group either by itemId or by id.
	 */
	public final class ParamsGetERGExecutionStatus extends TransactionParameterWrapper {
		public UUID itemId;
		public Integer id;
	}
 
	public final class ParamsSearchExeConsole extends ToDTOParams {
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
		 * Hides the inherited includeArchived, which keeps its own default.
		 */
		public boolean includeArchived = false;
		public String policy;		
	}
	
	/**
	 * Bulk edit over resultIds. The workflow-only switch starts false, and isWebUI hides the
	 * inherited field.
	 */
	public final class ParamsPostBulkChangeExecResultGroup extends ToDTOParams{
		public UUID []resultIds;
		public String categories;
		public String sortableCategories;
		public UUID []categoryTypeIds;
		public UUID buildRecordItemId;
		public boolean removeBuildLink;
		public boolean updateBuildInfoInER;
		public String workflowState; //for update the workflow state
		public Integer weight;
		public String ownerId;
		public String state;
		public boolean isWorkflowStateOnlyModified = false;
		public boolean isWebUI;
	}
}
