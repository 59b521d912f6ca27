/*
 * Declares the REST contract for test suite execution records. It covers fetching records as
 * domain objects, DTOs, summaries or paged results, and posting and archiving them. It also covers
 * starting a suite run or a single suite step, bulk changes, copying, synchronising with test case
 * execution records, and status counts grouped by owner, priority, plan, phase or category.
 * Because the interface is also an ISaveParticipant typed on ParametersPostTSER, the wrapper that
 * posts a record is the same type that save participation handles. ParametersGetTSER,
 * ParametersPostTSER and ParametersGetTSERAdapter extend ParametersTSERToDTO, so their requests
 * carry the flags that choose what the returned DTOs resolve.
 */
package com.ibm.rqm.execution.common.service.rest;

import com.ibm.rqm.common.rest.dto.PagedSearchResultDTO;
import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecord;
import com.ibm.rqm.execution.common.web.rest.dto.AdapterSearchResultDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionStatusByFieldDTO;
import com.ibm.rqm.execution.common.web.rest.dto.TCERSynchStatusForTSERDTO;
import com.ibm.rqm.execution.common.web.rest.dto.TestSuiteExecutionRecordCurrentResultDTO;
import com.ibm.rqm.execution.common.web.rest.dto.TestSuiteExecutionRecordDTO;
import com.ibm.rqm.execution.common.web.rest.dto.TestSuiteExecutionRecordSummaryDTO;
import com.ibm.rqm.integration.common.DuplicateResourceException;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.util.Date;

// ====================================================================== //
public interface ITestSuiteExecutionRecordRestService extends ITeamModelledRestService, ISaveParticipant<ITestSuiteExecutionRecordRestService.ParametersPostTSER>, IPagedSearchRestService
{
   public final static String EDITOR_ID = "com.ibm.rqm.planning.editor.testsuite"; //$NON-NLS-1$
   public static final String TSER_SAVE_OPERATION_ID = "com.ibm.rqm.execution.tser.save";

   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public ITestSuiteExecutionRecord[] getTestSuiteExecutionRecords(ParametersGetTSER parameters) 
         throws TeamRepositoryException;

   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordDTO[] getTestSuiteExecutionRecordDTOs(ParametersGetTSER parameters) 
         throws TeamRepositoryException;

   /**
    * 
    * @param modifiedSince
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public ITestSuiteExecutionRecord[] getTestSuiteExecutionRecordsModifiedSince(Date modifiedSince, ParametersGetTSER parameters) 
         throws TeamRepositoryException;

   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public ITestSuiteExecutionRecord postTestSuiteExecutionRecord(ParametersPostTSER parameters)
         throws TeamRepositoryException;

   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public ITestSuiteExecutionRecord postTestSuiteExecutionRecordEx(ParametersPostTSER parameters)
   throws TeamRepositoryException, DuplicateResourceException;
   
   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordDTO postTestSuiteExecutionRecordDTO(ParametersPostTSER parameters)
         throws TeamRepositoryException;

   /**
    * 
    * @param parameters
    * @throws TeamRepositoryException
    */
   public void postArchiveTestSuiteExecutionRecord(ParamsArchiveTSER parameters)
         throws TeamRepositoryException;

   /**
    * 
    * @param records
    * @param parameters
    * @return TestSuiteExecutionRecordDTO[]
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordDTO[] toDTO(ITestSuiteExecutionRecord[] records, ParametersTSERToDTO parameters)
         throws TeamRepositoryException;

   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordSummaryDTO[] getTestSuiteExecutionRecordSummaryDTOs(ParametersGetTSER parameters) 
         throws TeamRepositoryException;
   
   /**
    * Get paged search result
    * 
    * @param searchParams
    * @return
    * @throws TeamRepositoryException
    */
   public PagedSearchResultDTO getPagedTestSuiteTSERResultDTO(PagedSearchParamWrapper searchParams)
         throws TeamRepositoryException;
   
   /**
    * Minimal for a test suite execution record
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordSummaryDTO[] getTestSuiteExecutionRecordMinimalSummaryDTOs(ParametersGetTSER parameters) 
         throws TeamRepositoryException;
   
   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public IExecutionResultGroup postExecute(ParametersExecuteTSER parameters) 
         throws TeamRepositoryException;

   /**
    * 
    * @param tser
    * @param resultGroup
    * @param stepIndex
    * @param projectArea
    * @param isSerialExecution
    * @param stepItemId
    * @param owner
    * @return
    * @throws TeamRepositoryException
    */
   IExecutionResultGroup executeSuiteStep(ITestSuiteExecutionRecord tser, IExecutionResultGroup resultGroup,
                                          int stepIndex, IProjectAreaHandle projectArea, boolean isSerialExecution,
                                          UUID stepItemId, IContributorHandle owner)
                                                throws TeamRepositoryException;

   /**
    * 
    * @param tser
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordDTO testSuiteExecutionRecordToDTO(ITestSuiteExecutionRecord tser, ParametersTSERToDTO parameters)
         throws TeamRepositoryException;
   
   /**
    * @param parameters
    * @return TestSuiteExecutionRecordSummaryDTO[]
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordSummaryDTO[] postBulkChangeTestSuiteExecutionRecordDTO(ParamsPostBulkChangeTSER parameters)
         throws TeamRepositoryException;
   
   /**
    * Execution status grouped by owner
    * 
    * @param searchParams
    * @return
    * @throws TeamRepositoryException
    */
   public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByOwner(PagedSearchParamWrapper searchParams)
         throws TeamRepositoryException;
   
   /**
    * Execution status grouped by priority
    * 
    * @param searchParams
    * @return
    * @throws TeamRepositoryException
    */
   public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByPriority(PagedSearchParamWrapper searchParams)
         throws TeamRepositoryException;
   
   /**
    * Execution status grouped by test plan
    * 
    * @param searchParams
    * @return
    * @throws TeamRepositoryException
    */
   public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByTestPlan(PagedSearchParamWrapper searchParams)
         throws TeamRepositoryException;

   /**
    * Execution status grouped by test phase
    * 
    * @param searchParams
    * @return
    * @throws TeamRepositoryException
    */
   public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByTestPhase(PagedSearchParamWrapper searchParams)
         throws TeamRepositoryException;
   
   /**
    * Execution status grouped by category
    * @param searchParams
    * @return ExecutionStatusByFieldDTO[]
    * @throws TeamRepositoryException
    */
   public ExecutionStatusByFieldDTO[] getExecutionStatusGroupByCategory(ParamsTSERGroupByExecutionStatus searchParams)
         throws TeamRepositoryException;

   /**
    * Get TestSuiteExecutionRecordCurrentResultDTO
    * @param parameters
    * @return TestSuiteExecutionRecordCurrentResultDTO
    * @throws TeamRepositoryException
    */
   public TestSuiteExecutionRecordCurrentResultDTO getTestSuiteExecutionRecordCurrentResultDTO(ParametersGetTSER parameters)
         throws TeamRepositoryException;
   
   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public AdapterSearchResultDTO getSearchAdaptersForSuiteStepsDTO(ParametersGetTSERAdapter parameters)
         throws TeamRepositoryException;
   
   /**
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public TCERSynchStatusForTSERDTO[] getTSERSynchWithTCERStatus(ParamsSynchTSER parameters) throws TeamRepositoryException;
   
   /**
    * @param parameters
    * @throws TeamRepositoryException
    */
   public void postSynchTCERforTSER(ParamsSynchTSER parameters) throws TeamRepositoryException;
   /**
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   @Deprecated
   public int postCopyTSERUnderSamePlan(ParamsTSERCopy parameters) throws TeamRepositoryException;
   /**
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public int postCopyTSER(ParamsTSERCopy parameters) throws TeamRepositoryException;
   
   // ====================================================================== //
   // Internal Classes
   // ====================================================================== //
   // ====================================================================== //
   static class ParametersTSERToDTO extends TransactionParameterWrapper
   {
      /**
       * This is the only parameter class in this interface declared without final, which is what
       * allows ParametersGetTSER, ParametersPostTSER and ParametersGetTSERAdapter to extend it.
       * Work items, minimal plan, results, flattened test case, steps and test suite start false.
       * Plan, current result, full current result, current result elements, custom attributes and
       * channel start true.
       */
      public boolean resolveWorkItems = false;
      public boolean resolvePlan = true;
      public boolean resolveMinimalPlan = false;
      public boolean resolveCurrentResult = true;
      public boolean resolveResults = false;
      public boolean resolveFullCurrentResult = true;
      public boolean resolveCurrentResultElements = true;
      public boolean resolveFlattenedTestCase = false;
      public boolean resolveSteps = false;
      public boolean resolveTestSuite = false;
      public boolean resolveCustomAttributes = true;
      public boolean resolveChannel = true;
   }
   // ====================================================================== //
   final static class ParametersGetTSER extends ParametersTSERToDTO
   {
      /**
       * Taken by getTestSuiteExecutionRecords, getTestSuiteExecutionRecordDTOs, the summary and
       * minimal-summary getters, getTestSuiteExecutionRecordCurrentResultDTO and, together with a
       * separate Date, getTestSuiteExecutionRecordsModifiedSince. The numeric identifiers are
       * boxed, so each stays null unless the caller sets it.
       */
      public String owner;
      public String originator;
      public Integer id;
      public String externalId;
      public UUID itemId;
      public Integer ewiId;
      public Integer resultGroupId;
      /**
       * The explicit false equals Java's default for a boolean field; it only makes the default
       * visible.
       */
      public boolean includeArchived = false;
      public UUID stateId;
      public String revision;
      public UUID suiteVersionableItemId;
      public Integer testSuiteRevision;
      public String executionPriority;
      public boolean includeCloneForSnapshot;
   }

   // ====================================================================== //
   final static class ParamsSearchTSERs implements IParameterWrapper
   {
      /**
       * id is a primitive int that reads 0 when unset, while modifiedFrom and modifiedTo are boxed
       * Longs that may be null independently of each other.
       */
      public String processArea;
      public int id;
      public String name;
      public UUID[] originatorUUIDs;
      public UUID[] ownerUUIDs;
      public UUID[] stateIds;
      public String[] statusIds;
      public boolean includeArchived = false;
      public Long modifiedFrom;
      public Long modifiedTo;
      public String policy;
   }

   // ====================================================================== //
   final static class ParamsPostBulkChangeTSER extends TransactionParameterWrapper
   {
      /**
       * postBulkChangeTestSuiteExecutionRecordDTO takes this class. Unlike the execution-result
       * bulk change, which names targets by UUID, this one names its targets by primitive int ids.
       */
      public int[] ids;
      public UUID ownerId;
      public String testPhaseItemId;
      public Integer weight;
      public String categories;
      public String sortableCategories;
      public UUID[] categoryTypeIds;
      public String executionPriority;
      /**
       * estimate and timeSpent start at -2 rather than Java's 0, so a value the caller never set
       * stays distinguishable from an explicit 0.
       */
      public long estimate = -2;
      public long timeSpent = -2;
   }

   // ====================================================================== //
   final static class ParametersPostTSER extends ParametersTSERToDTO
   {
      /**
       * Taken by postTestSuiteExecutionRecord, postTestSuiteExecutionRecordEx and
       * postTestSuiteExecutionRecordDTO, and used as the type argument of ISaveParticipant. Only
       * the Ex variant also declares DuplicateResourceException.
       */
      public String name;
      public String summary;
      public String owner;
      public Integer id;
      public UUID suiteVersionableItemId;
      public String originator;
      public boolean archive;
      public String externalId;
      public Integer weight;
      public UUID[] addResultGroups;
      public boolean newTestExecutionSuite;
      public boolean buildUniqueName;
      public String workItemsJsonString;
      public UUID stateId;
      public UUID currentResultGroup;
      public UUID versionedTestPlanItemId;
      public boolean removePlan = false;
      public String testPhaseItemId;
      public boolean isWebUI;
      public UUID configurationItemId;
      public String categories;
      public String sortableCategories;
      public String executionPriority;
      /**
       * Same -2 starting value as in ParamsPostBulkChangeTSER.
       */
      public long estimate = -2;
      public long timeSpent = -2;
      public String customAttributesJson;
      public boolean updateTeamArea = false;
      /**
       * Defaults to true here, whereas isExecution in ParamsPostExecResult defaults to false.
       */
      public boolean isExecution = true;
   }

   // ====================================================================== //
   final static class ParametersExecuteTSER extends TransactionParameterWrapper
   {
      /**
       * postExecute takes this class and returns an IExecutionResultGroup. Many options are boxed
       * (startTime, endTime and scheduleOn as Long; isSerialExecution, passVariables and
       * haltOnFailure as Boolean) and so may be null. executeOnlyReserved, isTriggeredBySchedule
       * and skipPasssedElements are primitives defaulting to false.
       */
      public String owner;
      public String projectAreaAlias;
      public Integer id;
      public Long startTime;
      public String suiteElementsJsonString;
      public UUID stateId;
      /**
       * executeSuiteStep takes isSerialExecution as a primitive boolean, so handing this Boolean
       * to it requires a non-null value; unboxing null throws a NullPointerException.
       */
      public Boolean isSerialExecution;
      public Integer resWindowMin;
      public boolean executeOnlyReserved = false;
      public String state;
      public Long endTime;
      public UUID machineItemId;
      public String suiteVariableJson;
      public String suiteProjectVariableJson;
      public Boolean passVariables;
      public Boolean haltOnFailure;
      public UUID buildRecordItemId;
      public UUID testcellItemId;
      public Long scheduleOn;
      public boolean isTriggeredBySchedule = false;
      public UUID executionTaskId;
      public UUID channelId;
      public String channelExternalId;
      public boolean skipPasssedElements = false;
      /**
       * A build can be given as buildRecordItemId, a UUID that defaults to null, or as this int
       * id. The int starts at -1, which stays distinguishable from an explicit 0.
       */
      public int buildRecordId = -1;

   }

   // ====================================================================== //
   public final static class ParamsArchiveTSER implements IParameterWrapper{
      
      /**
       * postArchiveTestSuiteExecutionRecord takes this class. Each call names a single record
       * through uuid_ts, and the explicit public modifier adds nothing beyond what an interface
       * member already has.
       */
      public boolean archive;
      public UUID uuid_ts;
   }
   
   final static class ParametersGetTSERAdapter extends ParametersTSERToDTO
   {
      /**
       * getSearchAdaptersForSuiteStepsDTO takes this class. The record can be named by tserId or
       * tserItemId, the suite by testSuiteId or suiteVersionableItemId, and stepItemIds lists
       * suite steps by item id.
       */
      public Integer tserId;
      public UUID tserItemId;
      public UUID suiteVersionableItemId;
      public Integer testSuiteId;
      public UUID configurationItemId;
      public String[] stepItemIds;
      public boolean isSchedule;
   }
   
   final static class ParamsTSERGroupByExecutionStatus extends PagedSearchParamWrapper
   {
      /**
       * getExecutionStatusGroupByCategory takes this class. It adds a category type item id to the
       * paged search parameters that the other group-by methods receive without it.
       */
      public UUID categoryTypeItemId;
   }
   
   // ====================================================================== //
   final static class ParamsTSERCopy implements IParameterWrapper
   {
      /**
       * Both postCopyTSER and the deprecated postCopyTSERUnderSamePlan take this class and return
       * an int. The records to copy are listed by item id, and the remaining fields are passed as
       * strings.
       */
      public UUID[] tserItemIds;
      public String testPhase;
      public String projectArea;
      public String vTestPlan;
      public String vTestSuite;
   }
   // ====================================================================== //
   final static class ParamsSynchTSER implements IParameterWrapper
   {
      /**
       * getTSERSynchWithTCERStatus and postSynchTCERforTSER both take this class, so the status
       * query and the synchronisation work on the same list of records within one project area
       * string.
       */
      public UUID[] tserItemIds;
      public String projectArea;
   }
}
