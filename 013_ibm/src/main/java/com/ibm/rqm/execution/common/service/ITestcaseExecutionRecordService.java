package com.ibm.rqm.execution.common.service;

import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 *
 * Service for test case execution records (EWIs).
 *
 */
public interface ITestcaseExecutionRecordService extends IExecutionRecordService, ITrashService<ITestcaseExecutionRecord> {

  /**
   * Interface fields are implicitly public static final. These are compile-time constants, so
   * their values are inlined into callers, and changing one means rebuilding every class that uses
   * it. The trailing dot lets preference keys be formed by plain concatenation.
   */
  public static final String PREFERENCES_PREFIX = "com.ibm.rqm.artifact.preferences.ExecutionWorkItem.";

  /**
   * This resolves to "com.ibm.rqm.artifact.preferences.ExecutionWorkItem.searchResultLimit".
   * Renaming PREFERENCES_PREFIX changes this key as well, so a value saved under the old key would
   * no longer be found.
   */
  public static final String PREF_SEARCH_RESULT_LIMIT_KEY =
    ITestcaseExecutionRecordService.PREFERENCES_PREFIX + "searchResultLimit";

  /**
   * This is a full dotted state identifier, not a display label. It is inlined into callers, so
   * keep its spelling exact.
   */
  public static final String EXECUTION_STATE_NOTRUN = "com.ibm.rqm.execution.common.state.notrun";

  /**
   * The name marks this as the default for PREF_SEARCH_RESULT_LIMIT_KEY. No method in this
   * interface takes or enforces a limit, so the value matters only where code reads it.
   */
  public static final int PREF_SEARCH_RESULT_LIMIT_DEFAULT = 1000;

  /**
   * Delete the TC Execution Record
   *
   * @param handleToRemove
   * @throws TeamRepositoryException
   */
  public void delete(ITestcaseExecutionRecordHandle handleToRemove) throws TeamRepositoryException;

  /**
   * Assign the EWI to the owner
   *
   * @param executionWorkitem
   * @param owner
   * @throws TeamRepositoryException
   */
  public void assign(ITestcaseExecutionRecord executionWorkitem, IContributorHandle owner) throws TeamRepositoryException;

  /**
   * Link the EWI to blocking defect by id
   *
   * @param executionWorkitem
   * @param defectId
   * @throws TeamRepositoryException
   */
  public void linkBlockingDefect(ITestcaseExecutionRecordHandle executionWorkitem, int defectId) throws TeamRepositoryException;

  /**
   * Find all EWI for an owner
   *
   * @param owner
   * @param includeArchived
   * @param projectArea
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord[] findAllExecutionWorkItemsByOwner(IContributorHandle owner, boolean includeArchived,
    IProjectAreaHandle projectArea) throws TeamRepositoryException;

  /**
   * Find TC Execution record with the given id
   *
   * @param id
   * @param includeArchived
   * @param projectArea
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord findExecutionWorkitemWithId(int id, boolean includeArchived, IProjectAreaHandle projectArea)
    throws TeamRepositoryException;

  /**
   * Get EWI with external id
   *
   * @param externalId
   * @param includeArchived
   * @param projectArea
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord findExecutionWorkitemWithExternalId(String externalId, boolean includeArchived,
    IProjectAreaHandle projectArea) throws TeamRepositoryException;

  /**
   * Find EWI by test case , test plan item, test phase and configuration
   *
   * @param testCase
   * @param testPlan
   * @param testPhase
   * @param configurationHandle
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord findExecutionWorkitemByTestCaseTestPlanTestPhaseConfiguration(
    IVersionedTestCaseHandle testCase, IVersionedTestPlanHandle testPlan, ITestPhaseHandle testPhase,
    IItemHandle configurationHandle, boolean includeArchived, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Find EWI in a test plan item
   *
   * @param handle
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord[] findExecutionWorkItemsByTestPlan(IVersionedTestPlanHandle handle, boolean includeArchived,
    IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Find EWI handles by test case
   *
   * @param testCaseHandle
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecordHandle[] findAllExecutionWorkItemHandlesByTestCase(IVersionedTestCaseHandle testCaseHandle,
    boolean includeArchived, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Find EWI handles by test case ( found in a TP )
   *
   * @param testCaseHandle
   * @param testPlanItemHandle
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecordHandle[] findAllExecutionWorkItemHandlesByTestCaseAndTestPlan(
    IVersionedTestCaseHandle testCaseHandle, IVersionedTestPlanHandle testPlanItemHandle, boolean includeArchived,
    IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Get EWI by test case
   *
   * @param testCaseHandle
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCase(IVersionedTestCaseHandle testCaseHandle,
    boolean includeArchived, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Get EWI by test cases
   *
   * @param testCaseItemIds
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCases(UUID[] testCaseItemIds, boolean includeArchived,
    IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Get EWI by test case and specifed restore date-time
   *
   * @param projectArea
   * @param lwTestCase
   * @param restoreDate
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCaseRestore(IProjectAreaHandle projectArea,
    IVersionedTestCaseHandle lwTestCase, Timestamp restoreDate) throws TeamRepositoryException;

  /**
   * Get EWI by test case and revision
   *
   * @param testCaseHandle
   * @param testCaseRevision
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCaseRevision(IVersionedTestCaseHandle testCaseHandle,
    int testCaseRevision, boolean includeArchived, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Get EWI by test case and owner
   *
   * @param testCaseHandle
   * @param owner
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCaseAndOwner(IVersionedTestCaseHandle testCaseHandle,
    IContributorHandle owner, boolean includeArchived, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Get EWI by currentResult
   *
   * @param curResultItemId
   * @param includeArchived
   * @param projectAreaHandle
   * @return
   * @throws TeamRepositoryException
   */
  public ITestcaseExecutionRecord findExecutionWorkitemsWithCurrentResult(IExecutionResultHandle curResultItemId,
    boolean includeArchived, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Returns a predicate for search based on filter criteria
   *
   * @param query
   * @param params
   * @param projectArea
   * @param teamAreas
   * @param resolveIndexer
   * @param consultResultIndexer
   * @param isSnapshot
   * @param id
   * @param teamArea
   * @param name
   * @param testcaseItemId
   * @param configuration
   * @param testplanItemId
   * @param testphaseItemId
   * @param originators
   * @param owners
   * @param testphaseName
   * @param communityRisk
   * @param weightComparator
   * @param weightValue
   * @param defaultScriptName
   * @param calculatedRisk
   * @param state
   * @param priority
   * @param policy
   * @param executionPriority
   * @param ewistate
   * @param frequency
   * @param resultStateId
   * @param scriptItemId
   * @param scriptName
   * @param blocldingType
   * @param localComputerHostName
   * @param resultStatusItemId
   * @param ewiWeight
   * @param modifiedFromNanoTime
   * @param testcaseName
   * @param modifiedToNanoTime
   * @param testPlanItemId
   * @param scriptItemIds
   * @param isForNoneScript
   * @param tag
   * @param stateGroup
   * @param isBlocking
   * @param stateIds
   * @param defectsBlockingIndicator
   * @param rowStart
   * @param rowCount
   * @param modifiedFrom
   * @param modifiedTo
   * @param orderByField
   * @param createdFrom
   * @param createdTo
   * @param modifiedFromDate
   * @param modifiedToDate
   * @param categories
   * @param customAttributes
   * @param categoryType
   * @param channelUUIDs
   * @param channelName
   * @param channelExternalId
   * @return the predicate
   * @throws TeamRepositoryException
   */
  public IPredicate getTestcaseExecutionRecordFilterPredicate(IQuery query, ArrayList<Object> params, IProjectAreaHandle projectArea,
    IProcessAreaHandle[] teamAreas, boolean resolveIndexer, boolean consultResultIndexer, boolean isSnapshot, int id,
    String teamArea, String name, UUID[] testcaseItemId, String configuration, UUID[] testplanItemId, UUID[] testphaseItemId,
    String[] originators, String[] owners, String testphaseName, int communityRisk, String weightComparator, int weightValue,
    String defaultScriptName, int calculatedRisk, String state, int priority, String policy, int executionPriority,
    String ewistate, int frequency, String resultStateId, int scriptItemId, String scriptName, int blocldingType,
    String localComputerHostName, int resultStatusItemId, String ewiWeight, long modifiedFromNanoTime, String testcaseName,
    long modifiedToNanoTime, String testPlanItemId, UUID[] scriptItemIds, boolean isForNoneScript, String[] tag,
    String stateGroup, boolean isBlocking, UUID[] stateIds, Boolean defectsBlockingIndicator, int rowStart,
    int rowCount, Long modifiedFrom, Long modifiedTo, String orderByField, Long createdFrom, Long createdTo, Long modifiedFromDate,
    Long modifiedToDate, String[] categories, ParamsCustomAttributes customAttributes, String[] categoryType,
    String[] channelUUIDs, String channelName, String channelExternalId) throws TeamRepositoryException;

  /**
   * Save the EWI
   *
   * @param executionRecord
   * @return
   * @throws TeamRepositoryException
   */
  ITestcaseExecutionRecord saveEWI(ITestcaseExecutionRecord executionRecord) throws TeamRepositoryException;

  /**
   * Execute a EWI
   *
   * @param executionRecord
   * @return
   * @throws TeamRepositoryException
   */
  public IExecutionResult execute(ITestcaseExecutionRecord executionRecord) throws TeamRepositoryException;

  /**
   * Clone the EWI
   *
   * @param sourcePlan
   * @param targetPlan
   * @param projectArea
   * @param itemsByUUID
   * @throws TeamRepositoryException
   */
  void cloneEWIsForSnapshot(IVersionedTestPlan sourcePlan, IVersionedTestPlan targetPlan, IProjectAreaHandle projectArea,
    Hashtable<UUID, IItem> itemsByUUID) throws TeamRepositoryException;

  /**
   * Removes a link to a blocking defect
   *
   * @param executionWorkitem
   * @param defectId
   * @throws TeamRepositoryException
   */
  public void removeLinkBlockingDefect(ITestcaseExecutionRecordHandle executionWorkitem, int defectId)
    throws TeamRepositoryException;

  /**
   * Searches for possible related defects that match a particular execution result(s)
   *
   * @param projectArea
   * @param includeArchived
   * @param executionResults
   * @return map of related defect lists
   * @throws TeamRepositoryException
   */
  public Map<String, List<IReference>> searchRelatedDefects(IProjectAreaHandle projectArea, boolean includeArchived,
    IItemHandle[] executionResults) throws TeamRepositoryException;

  /**
   * Batch lookup by item UUID. Unlike the single-id finders, it returns an array. The signature
   * promises no order matching the input, and no particular result for an empty array or unknown
   * ids, so callers should rely on neither. includeArchived and the project area scope the lookup,
   * as in the other finders.
   */
  public ITestcaseExecutionRecord[] findExecutionWorkitemWithItemIds(UUID[] executionWorkitemItemIds, boolean includeArchived,
    IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

}
