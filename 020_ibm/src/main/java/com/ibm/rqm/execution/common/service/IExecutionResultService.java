/*
 * Declares the service contract for execution results. It covers creating and saving results,
 * pausing and resuming runs, and linking defects. It also covers lookups by state, name, machine,
 * owner, time, ID, external ID or execution record, and building query predicates for filtered
 * searches. It extends ITrashService for IExecutionResult, and ExecutionResultRestoreHandler
 * obtains it via service.getService to check external IDs and names during a restore. Most lookups
 * take a project area and a flag for including deleted results, and every operation may throw
 * TeamRepositoryException.
 */
package com.ibm.rqm.execution.common.service;

import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rqm.common.service.ITrashService;
import com.ibm.rqm.execution.common.IExecutionElementResult;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.IVariableName;
import com.ibm.rqm.execution.common.IVariableNameHandle;
import com.ibm.rqm.execution.common.model.query.BaseExecutionTaskResultQueryModel;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IWorkflowStateInfoProvider;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;

public interface IExecutionResultService extends ITestArtifactCommon, IWorkflowStateInfoProvider, ITrashService<IExecutionResult>
{

  /**
   * Interface fields are implicitly static and final. The search-limit key below resolves to
   * com.ibm.rqm.artifact.preferences.ExecutionResult.searchResultLimit.
   */
  public static String PREFERENCES_PREFIX = "com.ibm.rqm.artifact.preferences.ExecutionResult.";
  public static String PREF_SEARCH_RESULT_LIMIT_KEY = PREFERENCES_PREFIX + "searchResultLimit";
  /**
   * Default value paired with the search-result-limit key above: 1000 results.
   */
  public static int PREF_SEARCH_RESULT_LIMIT_DEFAULT = 1000;
  public static String ER_OPERATION_ID = "com.ibm.rqm.execution.result.save";

  /**
   * Plain string labels for current and not-current results; comparisons against them must match
   * the exact text.
   */
  public static String ISCURRENT_CURRENT = "Current";
  public static String ISCURRENT_NOTCURRENT = "NotCurrent";

 
  /**
   * Differs from createExecutionResult2 only by the automationRequestId argument. Both take the
   * versioned script, the execution record and the project area, and return the new result.
   */
  IExecutionResult createExecutionResult( IVersionedExecutionScriptHandle script, 
      ITestcaseExecutionRecordHandle executionRecordTag, String automationRequestId, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  
  IExecutionResult createExecutionResult2( IVersionedExecutionScriptHandle script, 
      ITestcaseExecutionRecordHandle executionRecordTag, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;


  /**
   * Resolves a variable name from its handle; findVariableName further down looks one up by its
   * name string instead.
   */
  IVariableName fetchVariableName(IVariableNameHandle variableNameHandle) throws TeamRepositoryException;

  /**
   * Persists the given result. pauseExecution and resumeExecution save the item themselves, so no
   * separate save call is needed after them.
   */
  IExecutionResult save(IExecutionResult executionResult) throws TeamRepositoryException;

  /**
   * Pauses the execution if the execution is allowed to pause based on its current
   * execution state and associated workflow state's definition, and adds a pause entry record
   * at the end of the list of IPauseResume records. Finally it saves the executionResult item
   * or throws an exception if the execution state does not allow this operation
   * 
   * @param executionResult
   *          The working copy of the execution result to be modified
   * @return
   *          The modified execution result, same instance as received in parameter
   * @throws TeamRepositoryException
   */
  IExecutionResult pauseExecution( IExecutionResult executionResult ) throws TeamRepositoryException;
  
  /**
   * Resumes the execution if the execution is allowed to resume based on its current
   * execution state and associated workflow state's definition, and adds a resume entry record
   * of the list of IPauseResume records. Finally it saves the executionResult item
   * or throws an exception if the execution state does not allow this operation
   * 
   * @param executionResult
   *          The working copy of the execution result to be modified
   * @return
   *          The modified execution result, same instance as received in parameter
   * @throws TeamRepositoryException
   */  
  IExecutionResult resumeExecution( IExecutionResult executionResult ) throws TeamRepositoryException;

  /**
   * The execution state is passed as an ID string, and the matching element results of the given
   * result come back as an array.
   */
  IExecutionElementResult[] findExecutionElementResultsForState(IExecutionResult executionResult, String executionStateId )
        throws TeamRepositoryException;
  
  /**
   * The result is given as a handle and the defect as an int, so neither needs to be fetched
   * first; removeDefect takes the same pair.
   */
  void linkDefect(IExecutionResultHandle executionResult, int defect) throws TeamRepositoryException;

  void removeDefect(IExecutionResultHandle executionResult, int defect) throws TeamRepositoryException;
  
  /**
   * Finds a single clone from the state ID it came from together with the origin item; unlike most
   * finders here, it takes no project area or deleted flag.
   */
  IExecutionResult findExecutionResultCloneByOriginState(String originStateId, IItem origin) throws TeamRepositoryException;
  
  /**
   * This finder and the name and owner finders return full items, while the machine finder returns
   * only handles that callers must fetch.
   */
  IExecutionResult[] findAllExecutionResultsByState(String stateId, boolean includeDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;
  
  IExecutionResult[] findAllExecutionResultsByName(String resultName, boolean includeDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  IExecutionResultHandle[] findAllExecutionResultHandlesByMachine( LabResourceHandle machineHandle, boolean includeDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  IExecutionResult findExecutionResultWithId(int idToFound, boolean getDeleted, IProjectAreaHandle projectArea) throws TeamRepositoryException;
  
  IExecutionResult[] findAllExecutionResultsByOwner(IContributorHandle owner, boolean getDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * findExactMatch chooses between exact and non-exact matching of the external ID. The restore
   * handler calls this with both flags false before its uniqueness check.
   */
  IExecutionResult findExecutionResultWithExternalId(String externalId, boolean findExactMatch, boolean includeDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;
  
  /**
   * Time bounds are passed as long values. The Date-based findAllExecutionResultsByModifiedSince
   * returns handles instead of items.
   */
  IExecutionResult[] findAllExecutionResultsByTime(long startTime, long endTime, boolean getDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * Returns handles, not items, for the results tied to the given execution record.
   */
  IExecutionResultHandle[] findExecutionResultWithTestcaseExecutionRecord( ITestcaseExecutionRecordHandle tcerHandle, boolean getDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  /**
   * @param tcerHandle the {@link ITestcaseExecutionRecordHandle} of interest
   * @param projectAreaHandle the {@link IProjectAreaHandle} of interest
   * @param restoreTime the {@link Timestamp} of the restore operation
   * @return an array of {@link IExecutionResultHandle} where execution time falls within the
   * runtime of the restore operation.
   * @throws TeamRepositoryException
   */
  IExecutionResultHandle[] findExecutionResultsWithExecutionRecordRestore(
      ITestcaseExecutionRecordHandle tcerHandle, IProjectAreaHandle projectAreaHandle,
      Timestamp restoreTime)
    throws TeamRepositoryException;

  /**
   * Returns one full item for the record. The StateId variant below returns a handle and also
   * takes a getCloned flag and a stateId.
   */
  IExecutionResult findLatestCompletedExecResultInTER( ITestcaseExecutionRecordHandle tcerHandle, boolean getDeleted, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  IExecutionResultHandle findLastExecutionResultInTCERWithStateId( ITestcaseExecutionRecordHandle tcerHandle, boolean getDeleted, boolean getCloned, IProjectAreaHandle projectAreaHandle, String stateId) throws TeamRepositoryException;

  IExecutionResultHandle[] findAllExecutionResultsByModifiedSince( IProjectAreaHandle projectAreaHandle, Date since, boolean getDeleted ) throws TeamRepositoryException;
  
  /**
   * excludedHandle gives a result to leave out of the search; no deleted flag is taken here.
   */
  IExecutionResult findNextLatestResultInTER( ITestcaseExecutionRecordHandle tcerHandle, IExecutionResultHandle excludedHandle, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  IVariableName findVariableName(String name) throws TeamRepositoryException;

  /**
   * Builds an IPredicate for the given IQuery from filter criteria, and takes parameters as a
   * mutable ArrayList rather than a read-only list. Boxed Long and Boolean arguments such as
   * minExecutionTime or hasDefectsFlag can be null, unlike the primitive hasDefects, isLocked and
   * duration. Several criteria come both as an array and as an expression string, for example tags
   * with tagExpression and platforms with platformExpression.
   */
  IPredicate getExecutionResultFilterPredicate(IQuery query,
                                               ArrayList<Object> parameters,
                                               IProjectAreaHandle projectAreaHandle,
                                               IProcessAreaHandle[] excludedProcessAreas,
                                               boolean includeArchived,
                                               boolean isSelectedQuery,
                                               boolean isMyTestcaseQuery,
                                               int ownershipChoice,
                                               String stateGroup,
                                               UUID[] owners, 
                                               UUID[] ids, 
                                               String[] executionStateIds,
                                               String[] executionStateGroups,
                                               String[] executionVerdict,
                                               String queryCriteria,
                                               UUID[] teamAreaContextIds,
                                               String tcerId,
                                               boolean isLocked,
                                              String[] tags,
                                              String tagExpression,
                                              String[] platforms,
                                              boolean hasDefects,
                                              String[] defectIds,
                                              String startDate, 
                                              String endDate, 
                                              Long minExecutionTime,
                                              Long maxExecutionTime,
                                              String stateExpression,
                                              Boolean hasDefectsFlag,
                                              Long minDefectRef,
                                              Long maxDefectRef,
                                              Long minOwnerRef,
                                              Long maxOwnerRef,
                                              String platformExpression,
                                              String[] machines,
                                              String machine,
                                              int duration,
                                              ParamsCustomAttributes paramsCA,
                                              String[] excludedStateIds,
                                              UUID iterationId,
                                              String[] categories,
                                              String[] testPlanIds,
                                              String[] testCaseIds,
                                              String testPlanExpression,
                                              String testCaseExpression,
                                              String categoryExpression,
                                              String priority,
                                              String sortOrder)
  throws TeamRepositoryException;
  
  /**
   * Takes a BaseExecutionTaskResultQueryModel for shared criteria plus a byPassAclCheck flag that
   * the filter variant lacks. Here platforms is a single String rather than an array, and
   * hasDefects is a nullable Boolean.
   */
  IPredicate getExecutionResultCommonPredicate(IQuery query,
          ArrayList<Object> parameters,
          BaseExecutionTaskResultQueryModel commonCriteria,
          IProjectAreaHandle projectAreaHandle,
          IProcessAreaHandle[] excludedProcessAreas,
          boolean includeArchived,
          boolean isSelectedQuery,
          boolean isMyTestcaseQuery,
          int ownershipChoice,
          String stateGroup,
          UUID[] owners, 
          UUID[] ids, 
          String queryCriteria,
          String[] executionStateIds,
          boolean byPassAclCheck,
          String[] tags,
          String tagExpression,
          Long minExecutionTime,
          Long maxExecutionTime,
          Boolean hasDefects,
          Long minDefectRef,
          Long maxDefectRef,
          Long minOwnerRef,
          Long maxOwnerRef,
          String platforms,
          String machine,
          int duration,
          ParamsCustomAttributes paramsCA,
          String[] excludedStateIds)
          
  throws TeamRepositoryException;

  /**
   * Both lock checks need the full item, not a handle, plus its project area.
   */
  boolean isLocked(IExecutionResult executionResult, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  boolean isUnlockable(IExecutionResult executionResult, IProjectAreaHandle projectAreaHandle) throws TeamRepositoryException;

  
  /**
   * Deprecated; it takes no arguments and returns an int.
   */
  @Deprecated
  int internalRepairResultHostnameLink() throws TeamRepositoryException;

  void createStepResultsEvent(IExecutionResult executionResult, boolean deletion) throws TeamRepositoryException;
}
