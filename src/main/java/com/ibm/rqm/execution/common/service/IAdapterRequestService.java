package com.ibm.rqm.execution.common.service;

import com.ibm.rqm.execution.common.IAdapterResponse;
import com.ibm.rqm.execution.common.IExecutionRequest;
import com.ibm.rqm.execution.common.IExecutionRequestHandle;
import com.ibm.rqm.execution.common.IExecutionResultGroupHandle;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.IToolAdapterHandle;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.util.ArrayList;

public interface IAdapterRequestService extends ITestArtifactCommon {

	public static final String ADAPTERREQUEST_STATE_QUEUED_ID = "com.ibm.rqm.executionframework.common.requeststate.nottaken";	//$NON-NLS-1$
	public static final String ADAPTERREQUEST_STATE_RUNNING_ID = "com.ibm.rqm.executionframework.common.requeststate.taken";	//$NON-NLS-1$
	public static final String ADAPTERREQUEST_STATE_PAUSED_ID = "com.ibm.rqm.executionframework.common.requeststate.paused";	//$NON-NLS-1$
	public static final String ADAPTERREQUEST_STATE_CANCELLED_ID = "com.ibm.rqm.executionframework.common.requeststate.cancelled";	//$NON-NLS-1$
	public static final String ADAPTERREQUEST_STATE_CANCELLED_ID_TOKEN = "cancelled"; //$NON-NLS-1$
	public static final String ADAPTERREQUEST_STATE_COMPLETED_ID = "com.ibm.rqm.executionframework.common.requeststate.complete";	//$NON-NLS-1$
	public static final String ADAPTERREQUEST_STATE_COMPLETED_ID_TOKEN = "complete";	//$NON-NLS-1$
	
	public final static long WEEKOLD = 7 * 24 * 60 * 60 * 1000;
	public static final int PREF_SEARCH_RESULT_LIMIT_DEFAULT = 1000;
	
	/**
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findAllRequest(IProjectAreaHandle context) throws TeamRepositoryException;
	
	/**
	 * @param itemId
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest findRequestById(Integer itemId, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param adapterHandle
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findRequestBySelectedAdapterId(IToolAdapterHandle adapterHandle, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param adapterHandle
	 * @param state
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findRequestBySelectedAdapterIdState(IToolAdapterHandle adapterHandle, String state, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param adapterHandle
	 * @param taken
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findRequestBySelectedAdapterIdAndIsTaken(IToolAdapterHandle adapterHandle, Boolean taken, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param reqType
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findRequestByRequestType(String reqType, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param reqType
	 * @param adapterHandle
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findRequestByRequestTypeSelectedAdapterId(String reqType, IToolAdapterHandle adapterHandle, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param resultState
	 * @param timeInMs
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findRequestByStateAndModified(String resultState, long timeInMs, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param timeInMs
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findRequestByModifiedSince(long timeInMs, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param handle
	 * @param requestType
	 * @param properties
	 * @param adapterRespHandle
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest createRequest(IToolAdapterHandle handle, String requestType, IPropertyEntry[] properties, IAdapterResponse adapterRespHandle, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param handle
	 * @param state
	 * @param adapterResponseContent
	 * @param resultHandle
	 * @param hadBacklaskCount
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest logStatus(IExecutionRequestHandle handle, String state, IContent adapterResponseContent, int resultHandle, int hadBacklaskCount, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param handle
	 * @param value
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest setRequestState(IExecutionRequest handle, String value)
			throws TeamRepositoryException;
	
	/**
	 * @param handle
	 * @param projectArea
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IAdapterResponse getLoggedResponse(IExecutionRequestHandle handle, IProjectAreaHandle projectArea)
			throws TeamRepositoryException;
	
	/**
	 * @param handle
	 * @param context
	 * @throws TeamRepositoryException
	 */
	public void cancelAllRunningRequests(IToolAdapterHandle handle, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param oldHandle
	 * @param newHandle
	 * @param context
	 * @throws TeamRepositoryException
	 */
	public void reAssignRequest(IToolAdapterHandle oldHandle, IToolAdapterHandle newHandle, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param timeInMs
	 * @param context
	 * @return
	 * @throws TeamRepositoryException
	 */
	public int scrapOldCompletedRequests(long timeInMs, IProjectAreaHandle context)
			throws TeamRepositoryException;
	
	/**
	 * @param requestEntity
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest save(IExecutionRequest requestEntity) throws TeamRepositoryException;
	
	/**
	 * @param handle
	 * @throws TeamRepositoryException
	 */
	public void delete(IItemHandle handle)
			throws TeamRepositoryException;
	
	/**
	 * @param handle
	 * @param context
	 * @throws TeamRepositoryException
	 */
	public void deleteAllRequests(IToolAdapterHandle handle, IProjectAreaHandle context)
			throws TeamRepositoryException;


	/**
	 * @param projectArea
	 * @param terHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public int findTERCurrentRequestId(IProjectAreaHandle projectArea, ITestcaseExecutionRecordHandle terHandle) throws TeamRepositoryException;

	public IExecutionRequest findExecutionRequestByTerResult(IProjectAreaHandle projectArea, IExecutionResultHandle terResultHandle) throws TeamRepositoryException;
	
	public int findRequestsInQueueByAdapter(IToolAdapterHandle adapterHandle, IProjectAreaHandle context) throws TeamRepositoryException;

	public boolean findIsAdapteBusy(IToolAdapterHandle adapter, IProjectAreaHandle projectArea)
			throws TeamRepositoryException;
	
	public IPredicate getExecutionRequestFilterPredicate(IQuery query, ArrayList<Object> parameters,
			IProjectAreaHandle resource, String filterString, int inCreationNumDays, String[] requestStates,
			String[] adaptersName, String[] requestTypes, String testCaseName, boolean requestTaken, String[] requestStates1, String plannedBuild,
			UUID[] testCaseIds, boolean unScheduledExecution, String scheduleName, UUID[] buildIds, String buildName,
			boolean selectedBuilds, UUID[] testplanIds, boolean testIsLocked, String testPlanName,
			UUID[] categoryIds, boolean selectedCategories, String[] ownerIds, String ownerFilter,
			
			String tierName, boolean noTiers, IExecutionResultGroupHandle suiteHandle, Integer runExecResPropId,
			String executionLabel, int createdBy, Boolean createdByMe, String statusFilterCriteria, Long createdAfter,
			Long createdBefore, int timeZoneOffset, UUID[] selectedTags, String configurationName, boolean excludedBuilds, String[] excludedConfigurationNames, boolean noConfigurations)
			throws TeamRepositoryException;
	
	/**
	 * @param context
	 * @param testSuiteExecutionHandle
	 * @return
	 * @throws TeamRepositoryException
	 */
	public int findSuiteExecutionProgress(IProjectAreaHandle context, IExecutionResultGroupHandle testSuiteExecutionHandle) throws TeamRepositoryException;
	
	/**
	 * @param projectArea
	 * @param testSuiteExecutionHandle
	 * @param executedTserHandles
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest[] findExecutionRequestsByTserResult(IProjectAreaHandle projectArea, IExecutionResultGroupHandle testSuiteExecutionHandle, String[] executedTserHandles) throws TeamRepositoryException;
	
	/**
	 * @param executionWorkitemId
	 * @param projectArea
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionRequest findRequestByExternalId(String executionWorkitemId, IProjectAreaHandle projectArea) throws TeamRepositoryException;
}
