/*
 * Declares the REST operations for test case execution records: lookups, saves, blocking-defect
 * links, execution, cancel, archive, copy, DTO conversion and status counts grouped by field.
 * Nested parameter classes carry the request fields. ParametersToExecWorkItemDTO holds the resolve
 * flags shared by the get and post parameters. ParametersPostBulkResult is the base of both bulk
 * change and execute, so those two requests share the result fields. Other wrappers implement
 * IParameterWrapper directly and so carry no resolve flags.
 */
package com.ibm.rqm.execution.common.service.rest;

import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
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
 * The save participant is typed on the nested post-parameter class, the same class that
 * postWorkItem and its DTO variants take.
 */
public interface ITestcaseExecutionRecordRestService extends ITeamModelledRestService,
  ISaveParticipant<ITestcaseExecutionRecordRestService.ParametersPostExecWorkItem>, IPagedSearchRestService {

  public final static String EWI_OPERATION_ID = "com.ibm.rqm.execution.ewi.save";

  public final static String TESTCASE_EXECUTE_OPERATION_ID = "com.ibm.rqm.planning.testcase.execute";

  /**
   * Request parameter name "stateGroup"; the filter predicate in the execution record service also
   * takes a stateGroup string.
   */
  public static final String WORKITEM_PROXY_STATE_GROUP_PARAM = "stateGroup";

  /**
   * The key text differs from the constant names for build status and defects ("buildStatus",
   * "wiStatus"), so callers should use the constants rather than the names.
   */
  public static final String PREF_BLOCK_ON_BUILD_STATUS = "buildStatus";

  public static final String PREF_BLOCK_ON_PLANITEMS = "blockOnPlanitems";

  public static final String PREF_BLOCK_ON_DEFECTS = "wiStatus";

  /**
   * A fixed cap of 2000 step results, exposed so callers and implementations share one limit.
   */
  public static final int STEP_RESULT_MAX_LIMIT = 2000;

  /**
   * Flags that decide which related parts ewisToDTO resolves when it builds DTOs. Most default to
   * true, so a request that sets nothing gets the fullest DTO, and a caller wanting a lighter DTO
   * must switch flags off.
   */
  public static class ParametersToExecWorkItemDTO extends TransactionParameterWrapper {
    /**
     * Has no initializer, so it is false by default, unlike the true flags after it.
     */
    public boolean resolveWorkItems;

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
     * These three resolveMin flags start false, the opposite of the full-resolve flags above.
     */
    public boolean resolveMinDefScript = false;

    public boolean resolveMinCurResult = false;

    public boolean resolveMinResult = false;

    public boolean resolveCustomAttributes = true;

    public boolean resolveChannel = true;
  }

  /**
   * Get EWIs matching the given parameters
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  ITestcaseExecutionRecord[] getWorkItem(ParametersGetExecWorkItem params) throws TeamRepositoryException;

  /**
   * Save EWI and return saved entity
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  ITestcaseExecutionRecord postWorkItem(ParametersPostExecWorkItem params) throws TeamRepositoryException;

  /**
   * Link EWIs with or unlink EWIs from defects by user.
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  ExecutionWorkItemDTO[] postManageBlockingDefects(ParametersPostManageBlockingDefects params) throws TeamRepositoryException;

  /**
   * Save EWI and return saved entity in lightweight DTO format
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  ExecutionWorkItemDTO postWorkItemDTO(ParametersPostExecWorkItem params) throws TeamRepositoryException;

  /**
   * Save EWI and return saved entity as a minimal summary DTO.
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  ExecutionWorkItemSummaryDTO postWorkItemMinimalSummaryDTO(ParametersPostExecWorkItem params) throws TeamRepositoryException;

  /**
   * check for duplicates before saving an EWI and return saved entity
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   * @throws DuplicateResourceException
   */
  ITestcaseExecutionRecord postWorkItemEx(ParametersPostExecWorkItem params) throws TeamRepositoryException,
    DuplicateResourceException;

  /**
   * Bulk change ( Multiple selection change)
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  ExecutionWorkItemSummaryDTO[] postBulkChangeTER(ParamsPostBulkChangeWorkItem params) throws TeamRepositoryException;

  /**
   * Execute
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  ExecutionDTO postExecuteDTO(ParametersPostExecute params) throws TeamRepositoryException;

  /**
   * Cancel the Execution
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  int postCancelExecution(ParametersCancelExecution params) throws TeamRepositoryException;

  /**
   * Archive the TER corresponding to a TC
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  int postArchiveEWIsForTCs(ParamsArchiveEWIsForTC params) throws TeamRepositoryException;

  /**
   * The ParamsArchive argument can name one record by single fields or several by array fields.
   */
  int postArchiveEWI(ParamsArchive params) throws TeamRepositoryException;

  /**
   * Convert to DTO
   *
   * @param executionRecords
   * @param batchResolveResults
   * @return
   * @throws TeamRepositoryException
   */
  public ExecutionWorkItemDTO[] toDTO(ITestcaseExecutionRecord[] executionRecords, boolean batchResolveResults)
    throws TeamRepositoryException;

  /**
   * Convert with params specified
   *
   * @param executionRecords
   * @param resolveExecutionWorkItems
   * @param resolveResults
   * @param resolveCurrentResult
   * @param resolveTestPlan
   * @param resolveTestcase
   * @param resolveFullTestcase
   * @param resolveDefects
   * @return
   * @throws TeamRepositoryException
   */
  public ExecutionWorkItemDTO[] toDTOEx(ITestcaseExecutionRecord[] executionRecords, boolean resolveExecutionWorkItems,
    boolean resolveResults, boolean resolveCurrentResult, boolean resolveTestPlan, boolean resolveTestcase,
    boolean resolveFullTestcase, boolean resolveDefects) throws TeamRepositoryException;

  /**
   * Convert With params specified
   *
   * @param executionRecords
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  public ExecutionWorkItemDTO[] ewisToDTO(ITestcaseExecutionRecord[] executionRecords, ParametersToExecWorkItemDTO params)
    throws TeamRepositoryException;

  /**
   * Unlike the other converters, this one takes no flags and yields the summary DTO form.
   */
  public ExecutionWorkItemSummaryDTO[] toSummaryDTO(ITestcaseExecutionRecord[] executionRecords) throws TeamRepositoryException;

  /**
   * Get EWIs by filter criteria
   *
   * @param params
   * @return
   * @throws TeamRepositoryException
   */
  public ExecutionWorkItemDTO[] getWorkItemDTOs(ParametersGetExecWorkItem params) throws TeamRepositoryException;

  /**
   * Takes the same lookup parameters as getWorkItemDTOs, including its inherited resolve flags.
   */
  public ExecutionWorkItemDTO[] getWorkItemMinimalDTOs(ParametersGetExecWorkItem params) throws TeamRepositoryException;

  public ExecutionWorkItemSummaryDTO[] getWorkItemSummaryDTOs(ParametersGetExecWorkItem params) throws TeamRepositoryException;

  public ExecutionWorkItemSummaryDTO getExecutionWorkItemByItemId(ParametersGetExecWorkItem params) throws TeamRepositoryException;

  /**
   * The single-record form; ParamsFindDuplicateDefects marks its single uuid and state fields
   * deprecated in favour of the arrays used by the multi-record form below.
   */
  DefectsMapDTO getReferencedDefects(ParamsFindDuplicateDefects params) throws TeamRepositoryException;

  DefectsMapDTO[] getReferencedDefectsFromMultipleEWIs(ParamsFindDuplicateDefects params) throws TeamRepositoryException;

  /**
   * The project area is passed as a string, not a handle; the map pairs string keys with Boolean
   * values.
   */
  Map<String, Boolean> getExecutionPreferences(String projectArea) throws TeamRepositoryException;

  public TestCaseSummaryDTO[] getTERCoverage(ParamsTERCoverage params) throws TeamRepositoryException;

  /**
   * Same parameters as getTERCoverage, for a request sent by POST.
   */
  public TestCaseSummaryDTO[] postGetTERCoverage(ParamsTERCoverage params) throws TeamRepositoryException;

  ExecutionStatusByFieldDTO[] getExecutionStatusGroupByOwner(PagedSearchParamWrapper params) throws TeamRepositoryException;

  ExecutionStatusByFieldDTO[] getExecutionStatusGroupByPriority(PagedSearchParamWrapper params) throws TeamRepositoryException;

  ExecutionStatusByFieldDTO[] getExecutionStatusGroupByTestPlan(PagedSearchParamWrapper params) throws TeamRepositoryException;

  ExecutionStatusByFieldDTO[] getExecutionStatusGroupByTestPhase(PagedSearchParamWrapper params) throws TeamRepositoryException;

  /**
   * Unlike the four group-by methods above, this one needs ParamsTERGroupByExecutionStatus, which
   * adds the category type to group by.
   */
  ExecutionStatusByFieldDTO[] getExecutionStatusGroupByCategory(ParamsTERGroupByExecutionStatus params) throws TeamRepositoryException;

  public int postCopyTER(ParamsTERCopy params) throws TeamRepositoryException;

  /**
   * Marked deprecated; postCopyTER takes the same ParamsTERCopy argument.
   */
  @Deprecated
  public int postCopyTERUnderSamePlan(ParamsTERCopy params) throws TeamRepositoryException;

  /**
   * Lookup criteria for getWorkItem and its DTO variants, plus the inherited resolve flags. Most
   * ids here are strings, while itemId and ewiStateId are UUIDs and itemIds is a UUID array.
   */
  static final class ParametersGetExecWorkItem extends ParametersToExecWorkItemDTO {
    public String owner;

    public String id;

    public String externalId;

    public UUID itemId;

    public String testCaseItemId;

    public String resultItemId;

    public boolean includeArchived;

    public String testcaseStateId;

    public String resultStateId;

    public UUID ewiStateId;

    /**
     * An int with no initializer, so it is 0 when not set.
     */
    public int testCaseRevision;

    public UUID[] itemIds;

    public String executionPriority;
  }

  /**
   * Search criteria that implement IParameterWrapper directly, so they carry neither resolve flags
   * nor transaction fields.
   */
  static final class ParamsSearchEWIs implements IParameterWrapper {

    public String projectArea;

    public String teamArea;

    public int id;

    public String name;

    public String testCaseName;

    public String[] vTestCaseUUIDs;

    public String configuration;

    public String testPlanName;

    public String[] vTestPlanItemIds;

    public String testPhaseName;

    public String[] originatorUUIDs;

    public String[] ownerUUIDs;

    public String defaultScriptName;

    public boolean isForNoneScript = false;

    public String[] vScriptUUIDs;

    /**
     * A boxed Boolean, so it can be null as well as true or false.
     */
    public Boolean isBlocking;

    public String[] stateIds;

    public String weightComparator;

    public String weightValue;

    /**
     * Both risk fields default to -1 rather than 0.
     */
    public int communityRisk = -1;

    public int calculatedRisk = -1;

    /**
     * Boxed Longs, so either end of the modified range can be left null.
     */
    public Long modifiedFrom;

    public Long modifiedTo;

    public boolean includeArchived = false;

    public String policy;

    public String executionPriority;

  }

  /**
   * The fields postWorkItem and its variants save. The resolve flags inherited from
   * ParametersToExecWorkItemDTO are also carried.
   */
  static final class ParametersPostExecWorkItem extends ParametersToExecWorkItemDTO {
    public String name;

    public String priority;

    public String notes;

    public String summary;

    public String tags;

    public boolean regression;

    public String legacyData;

    public boolean archive;

    public String owner;

    public String id;

    public String frequency;

    public String testCase;

    public String originator;

    public String defaultScript;

    public boolean newExecutionWorkItem;

    public String testPhase;

    public String testConfig;

    public String externalId;

    public String testPlanItemId;

    public int weight;

    public String scriptStateId;

    public String testcaseStateId;

    public UUID ewiStateId;

    /**
     * Defect ids to link and to unlink in the same request; the blocking-defect wrapper below uses
     * the same pair of arrays.
     */
    public Integer[] addDefectIds;

    public Integer[] removeDefectIds;

    public boolean isWebUI;

    public boolean isBulkUpdate = false;

    public UUID itemId;

    /**
     * A boolean flag for the case where an execution record already exists; postWorkItemEx
     * separately declares DuplicateResourceException.
     */
    public boolean rethrowOnExistingEWI;

    public String categories;

    public String sortableCategories;

    public UUID[] categoryTypeIds;

    public String executionPriority;

    /**
     * Starts at -2 rather than 0; ParamsPostBulkChangeWorkItem uses the same -2 default for its
     * estimate and timeSpent.
     */
    public long estimate = -2;

    public long timeSpent = -2;

    public String customAttributesJson;

    public boolean updateTeamArea = false;

    public UUID currentResult;
  }

  /**
   * Input for postManageBlockingDefects. The records are named by string item ids, and defect ids
   * are added and removed in one request.
   */
  static final class ParametersPostManageBlockingDefects implements IParameterWrapper {
    public String[] itemIds;

    public Integer[] addDefectIds;

    public Integer[] removeDefectIds;

    public String projectArea;

    public String teamArea;

  }

  /**
   * Carries three ways to name what is being cancelled: an array of request item ids, a boxed
   * request id that may be null, or a result item id.
   */
  static final class ParametersCancelExecution extends TransactionParameterWrapper {
    public UUID[] requestItemIds;

    public Integer requestId;

    public UUID resultItemId;

  }

  /**
   * Result fields shared by bulk change and execute. It is the only nested wrapper not declared
   * final, which lets those two classes extend it.
   */
  static class ParametersPostBulkResult extends TransactionParameterWrapper {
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
     * The point percentages are boxed Integers, so each can be left null separately.
     */
    public Integer pointsPassedPercent;

    public Integer pointsFailedPercent;

    public Integer pointsAttemptedPercent;

    public Integer pointsBlockedPercent;

    public Integer pointsInconclusivePercent;

    public Integer pointsDeferredPercent;

    public Integer pointsPermFailedPercent;

    public String notes;

    public String workflowState;

    public UUID machineItemId;

    public boolean isWebUI;

    public String autoResultsJson;

  }

  /**
   * Bulk change input. The records come from the ewiItemIds and ewiStateIds arrays, and the result
   * fields come from the base class.
   */
  static final class ParamsPostBulkChangeWorkItem extends ParametersPostBulkResult {
    public boolean resolveChangedTER = false;

    public UUID[] ewiItemIds;

    public UUID[] ewiStateIds;

    public int weight;

    public String testConfig;

    public String testPhase;

    public String testPlanItemId;

    public String executionPriority;

    /**
     * The same -2 defaults as the single-record post parameters.
     */
    public long estimate = -2;

    public long timeSpent = -2;

    public UUID channelId;

  }

  /**
   * Input for postExecuteDTO. The record, script and adapter can each be given as a UUID or as an
   * id, alongside the inherited result fields.
   */
  static final class ParametersPostExecute extends ParametersPostBulkResult {
    public String projectAreaAlias;

    public UUID ewiItemId;

    public String ewiId;

    public UUID ewiStateId;

    public UUID scriptItemid;

    public Integer scriptId;

    public UUID scriptStateId;

    /**
     * Defaults to false, as do the other execute flags here that have initializers.
     */
    public boolean executeOnlyReserved = false;

    public Integer resWindowMin;

    public UUID adapterItemId;

    public String adapterId;

    public UUID testcellItemId;

    public Integer requestId;

    public boolean resolveResult = false;

    public boolean resolveInlineImages = false;

    public String variableJson;

    public String projectVariableJson;

    public boolean appendVariableMap = false;

    public UUID ergItemId;

    public String suiteVariableJson;

    public UUID executionTaskId;

    public boolean resolveStepRequirements = false;

    public Long scheduleOn;

    public boolean isScriptLessExecution;

    /**
     * A plain int array with no initializer, so it is null when not set.
     */
    public int[] datapoolRows;

    public boolean isTriggeredBySchedule = false;

    public UUID channelId;

    public String channelExternalId;

  }

  /**
   * Archive input that can name one record by uuid_ewi and ewiStateId, or several through the two
   * arrays.
   */
  static final class ParamsArchive implements IParameterWrapper {
    public boolean archive;

    public String uuid_ewi;

    public String ewiStateId;

    public String[] uuid_ewis;

    public String[] ewiStateIds;

  }

  /**
   * Archive input keyed by test case item ids rather than by execution record.
   */
  static final class ParamsArchiveEWIsForTC extends TransactionParameterWrapper {

    public boolean archive;

    public UUID[] testCaseItemIds;

  }

  /**
   * The array fields replace the deprecated single uuid and state fields.
   */
  static final class ParamsFindDuplicateDefects extends TransactionParameterWrapper {
    public String[] uuid_ewis;

    public String[] ewiStateIds;

    @Deprecated
    public String uuid_ewi;

    @Deprecated
    public String ewiStateId;

  }

  /**
   * Filter fields with a hostname and a local-computer flag, which defaults to false, beside the
   * status, result state and modified-time filters.
   */
  static final class ParamsSearchEWIExeConsole extends TransactionParameterWrapper {
    public String testCaseName;

    public String configuration;

    public String scriptName;

    public boolean isLocalComputer = false;

    public String hostname;

    public String[] statusIds;

    public Long modifiedFrom;

    public Long modifiedTo;

    public String[] resultStateIds;

    public boolean includeArchived = false;

    public String policy;

  }

  /**
   * Input for the get and post coverage methods. isSnapshot defaults to false.
   */
  static final class ParamsTERCoverage implements IParameterWrapper {
    public UUID testPlanItemId;

    public UUID[] testCaseItemIds;

    public boolean isSnapshot = false;

  }

  /**
   * Extends PagedSearchParamWrapper, a type reached through the extended interfaces rather than an
   * import, and adds the category type to group by.
   */
  static final class ParamsTERGroupByExecutionStatus extends PagedSearchParamWrapper {
    public UUID categoryTypeItemId;

  }

  /**
   * Copy input: the record item ids, plus the phase, project area, test plan and test case given
   * as strings.
   */
  static final class ParamsTERCopy implements IParameterWrapper {
    public UUID[] ewiItemIds;

    public String testPhase;

    public String projectArea;

    public String vTestPlan;

    public String vTestCase;

  }

}
