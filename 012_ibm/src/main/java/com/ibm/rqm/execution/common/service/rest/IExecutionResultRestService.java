/*
 * Declares the REST contract for execution results. It covers reading results as domain objects,
 * full DTOs or summaries, and posting new or changed results and single steps. It also covers
 * pausing, resuming, cancelling, archiving, locking, bulk-changing and relinking results. Request
 * values travel in the nested parameter classes, most of which extend ParamsToExecResultDTO. As a
 * result, a get, post, bulk-change, link-host or lock request also carries the flags that choose
 * which related data a returned DTO resolves. Step data can ride inside ParamsPostExecResult
 * either as JSON strings or as typed ParamsPostUpdateStepResult entries. The string constants give
 * callers and implementations one shared spelling for the save operation id, the JSON keys of step
 * and property data, and editor and configuration ids.
 */
package com.ibm.rqm.execution.common.service.rest;

import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.execution.common.IExecutionElementResult;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionElementResultDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionResultDTO;
import com.ibm.rqm.execution.common.web.rest.dto.ExecutionResultSummaryDTO;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

// ====================================================================== //
public interface IExecutionResultRestService extends ITeamModelledRestService, IPagedSearchRestService
{
   /**
    * Fields declared in an interface are implicitly public static final, so every constant here is
    * a compile-time constant seen by implementations and callers alike. The trailing NON-NLS
    * marker tells Eclipse tooling that the string is not user-facing text to translate.
    */
   public final static String ER_OPERATION_ID = "com.ibm.rqm.execution.result.save";//$NON-NLS-1$
   public final static String PROP_TYPE_RTCONTENT = "richTextContent";//$NON-NLS-1$

   /**
    * Several of the keys from here down spell the same names as fields of ParamsPostStepExecution
    * and ParamsPostUpdateStepResult: startTime, endTime, expectedResult, actualResult,
    * description, compare, comment, stepType and keywordStepType. Renaming either side breaks that
    * one-to-one match between a step's JSON keys and its parameter fields.
    */
   public final static String ELEMENT_RESULT = "result";//$NON-NLS-1$
   public final static String ELEMENT_START_TIME = "startTime";//$NON-NLS-1$
   public final static String ELEMENT_END_TIME = "endTime";//$NON-NLS-1$
   public final static String ELEMENT_EXPECTED_RESULT = "expectedResult";//$NON-NLS-1$
   public final static String ELEMENT_ACTUAL_RESULT = "actualResult";//$NON-NLS-1$
   public final static String ELEMENT_DESCRIPTION = "description";//$NON-NLS-1$
   public final static String ELEMENT_COMMENT = "comment";//$NON-NLS-1$
   public final static String ELEMENT_COMPARE = "compare";//$NON-NLS-1$
   public final static String ELEMENT_STEP_TYPE = "stepType";//$NON-NLS-1$
   public final static String ELEMENT_KEYWORD_STEPTYPE = "keywordStepType";//$NON-NLS-1$
   public final static String ELEMENT_ATTACHMENT = "attachments";//$NON-NLS-1$
   public final static String ELEMENT_STEP_ATTACHMENT = "stepAttachments";//$NON-NLS-1$
   /**
    * propertyName, propertyValue and propertyType describe one property entry, and properties
    * names the collection holding such entries.
    */
   public final static String ELEMENT_PROP_NAME = "propertyName";//$NON-NLS-1$
   public final static String ELEMENT_PROP_VALUE = "propertyValue";//$NON-NLS-1$
   public final static String ELEMENT_PROP_TYPE = "propertyType";//$NON-NLS-1$
   public final static String ELEMENT_PROPERTIES = "properties";//$NON-NLS-1$
   public final static String START_INDEX = "startIndex";//$NON-NLS-1$
   public final static String END_INDEX = "endIndex";//$NON-NLS-1$
   /**
    * Holds the same string as ELEMENT_ACTUAL_RESULT, so both constants address the same key and
    * changing one without the other makes them diverge.
    */
   public final static String ACTUAL_RESULT = "actualResult"; //$NON-NLS-1$
   public final static String ELEMENT_ID = "elementID";//$NON-NLS-1$
   public final static String ELEMENT_INTERNAL_ID = "internalId";//$NON-NLS-1$
   /**
    * The value is the simple name of the nested ParamsAdvisor class declared at the end of this
    * interface.
    */
   public final static String OPERATION_ATTR_ParamsERAdvisor = "ParamsAdvisor";//$NON-NLS-1$
   /**
    * These two values spell the field names addStepAttachmentItemIds and
    * removeStepAttachmentItemIds used in ParamsPostStepExecution and ParamsPostUpdateStepResult,
    * keeping step-level attachment changes apart from the result-level attachments key.
    */
   public final static String ELEMENT_ADD_STEP_ATTACHMENT_IDS = "addStepAttachmentItemIds";//$NON-NLS-1$
   public final static String ELEMENT_REMOVE_STEP_ATTACHMENT_IDS = "removeStepAttachmentItemIds";//$NON-NLS-1$
   public final static String ELEMENT_UPDATE_DEFECT_PROPERTIES = "updateDefectProperties";//$NON-NLS-1$
   
   public static final String TEST_AUTOMATION_CUSTOM_SECTION_ID = "com.ibm.rqm.execution.editor.section.testresult.custom"; //$NON-NLS-1$
   public static final String TEST_AUTOMATION_CUSTOM_SECTION_NAME = "RQM-KEY-ER-RESULT-CUSTOM-DETAIL-TITLE"; //$NON-NLS-1$
   public final static String RESULT_EDITOR_ID = "com.ibm.rqm.execution.editor.executionLog"; //$NON-NLS-1$
      
   public static final String REQUIRE_COMMENT_CONFIG_ID = "service.step.requireCommentOnUpdate";//$NON-NLS-1$
   
   /**
    * @param parameters
    * @return ER[]
    * @throws TeamRepositoryException
    */
   public IExecutionResult[] getExecutionResult(ParamsGetExecResult parameters)
         throws TeamRepositoryException;
   
   /**
    * @param executionResults
    * @param parameters
    * @return ExecutionResultDTO []
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO[] toDTO(IExecutionResult[] executionResults, ParamsToExecResultDTO parameters)
         throws TeamRepositoryException;
   
   /**
    * @param executionResults
    * @param parameters
    * @return ExecutionResultSummaryDTO []
    * @throws TeamRepositoryException
    */
   public ExecutionResultSummaryDTO[] toSummaryDTO(IExecutionResult[] executionResults, ParamsToExecResultDTO parameters)
         throws TeamRepositoryException;
   
   /**
    * @param executionResults
    * @return ExecutionResultDTO []
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO[] toMinimalDTO(IExecutionResult[] executionResults)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @return ExecutionResultDTO []
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO[] getExecutionResultDTOs(ParamsGetExecResult parameters)
         throws TeamRepositoryException;

   /**
    * 
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public ExecutionResultSummaryDTO[] getExecutionResultSummaryDTOs(ParamsGetExecResult parameters)
         throws TeamRepositoryException;
   
   /**
    * @param parameters
    * @return ER
    * @throws TeamRepositoryException
    */
   public IExecutionResult postExecutionResult(ParamsPostExecResult parameters)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @return ExecutionResultDTO
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO postExecutionResultDTO(ParamsPostExecResult parameters)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @return ExecutionElementResultDTO
    * @throws TeamRepositoryException
    */
   public ExecutionElementResultDTO postApplyStep(ParamsPostStepExecution parameters)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @return ExecutionResultDTO
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO postPauseExecution(ParamsPostStepExecution parameters)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @return ExecutionResultDTO
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO postResumeExecution(ParamsPostStepExecution parameters)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @return state id of the TCER after cancelling ER
    * @throws TeamRepositoryException
    */
   public int postCancelExecution(ITestcaseExecutionRecordRestService.ParametersCancelExecution parameters)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @throws TeamRepositoryException
    */
   public int postArchiveER(ParamsArchive parameters)
         throws TeamRepositoryException;

   /**
    * @param parameters
    * @return ExecutionResultDTO
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO getExecutionResultDTO(ParamsGetExecResult parameters)
         throws TeamRepositoryException;
   
   /**
    * @param parameters
    * @return
    * @throws TeamRepositoryException
    */
   public ExecutionResultSummaryDTO[] postBulkChangeExecutionResultSummaryDTO(ParamsPostBulkChangeExecResult parameters)
         throws TeamRepositoryException;

   /**
    * Utility method to determine if the actual step result is must for this context.
    * @return
    */
   public Boolean getIsActualStepResultMust();

   /**
    * 
    * @param parameters
    * @return ExecutionResultDTO
    * @throws TeamRepositoryException
    */
   public ExecutionResultDTO postLockExecutionResult(ParamsLock parameters) throws TeamRepositoryException;

   /**
    * @param elementResults
    * @return ExecutionElementResultDTO []
    * @throws TeamRepositoryException
    */
   public ExecutionElementResultDTO[] elementResultToDTO(
         IExecutionElementResult[] elementResults)
         throws TeamRepositoryException;

   /**
    * 
    * @param parameters
    * @throws TeamRepositoryException
    */
   public void postLinkHostChange(ParamsPostResultLinkHostChange parameters) throws TeamRepositoryException;
   
   // ====================================================================== //
   // Internal Classes
   // ====================================================================== //

   // ====================================================================== //
   public static class ParamsToExecResultDTO extends TransactionParameterWrapper
   {
      /**
       * The resolve flags fall into two default groups. Defects, plan sections, custom attributes,
       * inline images, variables and step requirements start false. Minimal test case, test case,
       * plan, phase, categories, TER, build, owner, originator, channel, e-signature records and
       * properties start true. ParamsGetExecResult, ParamsPostExecResult,
       * ParamsPostResultLinkHostChange, ParamsPostBulkChangeExecResult and ParamsLock all extend
       * this class, so each of those requests starts from these same values unless the caller
       * changes them.
       */
      public boolean resolveDefects = false;
      public boolean resolveTestPlanSections = false;
      public boolean resolveCustomAttributes = false;
      public boolean resolveInlineImages = false;
      public boolean resolveVariables = false;
      public boolean resolveStepRequirements = false;
      /**
       * Both resolveMinimalTestCase and resolveTestCase start true, so a caller that wants only
       * one of them has to clear the other explicitly.
       */
      public boolean resolveMinimalTestCase = true;
      public boolean resolveTestCase = true;
      public boolean resolveTestPlan = true;
      public boolean resolveTestPhase = true;
      public boolean resolveCategories = true;
      public boolean resolveTER = true;
      public boolean resolveBuild = true;
      public boolean resolveOwner = true;
      public boolean resolveOriginator = true;
      public boolean resolveChannel = true;
      public boolean resolveESignatureRecords = true;
      public boolean resolveProperties = true;
      public boolean isPrintCmd = false;
   }

   // ====================================================================== //
   final static class ParamsGetExecResult extends ParamsToExecResultDTO
   {
      /**
       * getExecutionResult, getExecutionResultDTOs, getExecutionResultSummaryDTOs and
       * getExecutionResultDTO all take this class. One wrapper therefore both selects the results
       * and carries the inherited DTO resolve flags.
       */
      public String resultItemId;
      public String name;
      public String state;
      public String ewiItemId;
      public String externalId;
      public String owner;
      /**
       * id, startTime and endTime are primitives, so a value the caller never sets arrives as 0
       * rather than null; the String selectors, by contrast, stay null when unset.
       */
      public int id;
      public long startTime;
      public long endTime;
      public boolean includeArchived;
      public String resultStateId;
      public String workItemStateId;
      public String adapterExternalId;
      public boolean includeCloneForSnapshot;
   }

   // ====================================================================== //
   final static class ParamsPostExecResult extends ParamsToExecResultDTO
   {
      /**
       * postExecutionResult and postExecutionResultDTO take this class. Here id is a boxed
       * Integer, unlike the int in ParamsGetExecResult, so an absent id stays null and stays
       * distinguishable from an explicit 0.
       */
      public Integer id;
      public UUID resultItemId;
      public UUID resultStateId;
      public String name;
      public String owner;
      public String testCase;
      public long startTime;
      public String content;
      public String contentType;
      public String externalId;
      public long endTime;
      /**
       * Defect links to add and to remove arrive as two separate arrays, and either may be null
       * when not sent.
       */
      public Integer[] defectIds;
      public Integer[] removeDefectIds;
      /**
       * Step results can arrive as raw JSON here, as updated or apply-all JSON in the two fields
       * below, or as typed entries in elementResultParams.
       */
      public String elementResultJsonString;
      public ParamsPostUpdateStepResult[] elementResultParams; //data needed prepare elementResults
      public String updatedElementResultJsonString;
      public String elementApplyAllJsonString;
      public String log;
      public String machine;
      public String script;
      public String state;
      public String ewiItemId;
      public String propsJsonString;
      public String[] addAttachmentItemIds;
      public String[] removeAttachmentItemIds;
      public String[] addChannelItemIds;
      public String[] removeChannelItemIds;
      public UUID labResourceItemId;
      /**
       * Weight and all points counters are boxed Integers, so each stays null unless the caller
       * supplies it, while primitive fields such as iterations default to 0.
       */
      public Integer weight;
      public Integer pointsPassed;
      public Integer pointsFailed;
      public Integer pointsAttempted;
      public Integer pointsBlocked;
      public Integer pointsInconclusive;
      public Integer pointsDeferred;
      public Integer pointsPermFailed;
      public boolean remoteExecution;
      public boolean newExecutionResult;
      public boolean includeArchived;
      public boolean archive;
      public String scriptStateId;
      public String testcaseStateId;
      public String ewiStateId;
      public String buildRecordItemId;
      public boolean removeBuildLink;
      public String buildId;
      public boolean isWebUI;
      public String datapoolItemId;
      public int iterations;
      public String variableJson;
      public IPropertyEntry[] variableProperties;
      /**
       * The only boolean in this class with an explicit initializer besides updateTeamArea,
       * minimalDTO, isCancelExecution and isExecution; all of these start false, matching Java's
       * boolean default.
       */
      public boolean appendVariableMap = false;
      public String workflowState;
      public String workflowAction;
      public String customAttributesJson;
      public String categories; //if non null will update categories & category-relatedfields
      public String sortableCategories;
      public boolean doNotUpdateSuitePointAndVerdict;
      public boolean updateTeamArea = false;
      public String linkContributionsJson;
      public boolean hasDefect; // To be used if defects are set.
      public String approvalJson;
      public String approvalGeneralComment;
      public String sectionJsonString;
      public boolean minimalDTO = false;
      public String esignComment;
      public String esignPassword;
      public boolean isCancelExecution = false;
      public boolean isWorkflowStateOnlyModified;
      public boolean isExecution = false;
   }

   // ====================================================================== //
   final static class ParamsPostResultLinkHostChange extends ParamsToExecResultDTO
   {
      /**
       * postLinkHostChange takes this class and returns nothing, yet the class still inherits the
       * DTO resolve flags from ParamsToExecResultDTO.
       */
      public String adapterExternalId;
      public String projectArea;
      public String newProtHostPort;
      public String targetLinkId;
   }
   
   // ====================================================================== //
   final static class ParamsPostBulkChangeExecResult extends ParamsToExecResultDTO
   {
      /**
       * postBulkChangeExecutionResultSummaryDTO takes this class. resultIds lists the target
       * results as UUIDs, and the remaining fields hold the values to apply. weight is a boxed
       * Integer that can be null, whereas removeBuildLink and the other primitive flags default to
       * false.
       */
      public UUID[] resultIds;
      public String categories;
      public String sortableCategories;
      public UUID[] categoryTypeIds;
      public UUID buildRecordItemId;
      public boolean removeBuildLink;
      public String workflowState;
      public Integer weight;
      public String ownerId;
      public String state;
      public boolean isWorkflowStateOnlyModified;
      public boolean isWebUI;
   }
   // ====================================================================== //
   final static class ParamsPostStepExecution extends TransactionParameterWrapper
   {
      /**
       * This class extends TransactionParameterWrapper directly rather than ParamsToExecResultDTO.
       * As a result, postApplyStep, postPauseExecution and postResumeExecution receive no DTO
       * resolve flags, even though pause and resume return an ExecutionResultDTO.
       */
      public Integer stepIndex;
      public String stepItemId;
      public String resultElementStateTypeId;
      public long startTime;
      public long endTime;
      public String stepPropsJsonString;
      public String executionResult;
      public String owner;
      public String machine;
      public String[] addAttachmentItemIds;
      public String[] removeAttachmentItemIds;
      public Integer[] defectIds;
      public String resultState;
      public String ewiItemId;
      public String resultStateId;
      public String ewiStateId;
      public boolean skipStepUpdate;
      public String actualResult;
      public Integer iterations;
      public String expectedResult;
      public String description;
      public String compare;
      public String comment;
      /**
       * Left null by default here, whereas the same field in ParamsPostUpdateStepResult starts at
       * 0.
       */
      public Integer keywordStepType;
      public String stepType;
      public String[] addStepAttachmentItemIds;
      public String[] removeStepAttachmentItemIds;
   }
      
   // ====================================================================== //
   final static class ParamsPostUpdateStepResult implements IParameterWrapper
   {
      /**
       * Implements IParameterWrapper instead of extending TransactionParameterWrapper. Both
       * ParamsPostExecResult.elementResultParams and ParamsAdvisor.elementResultParams hold arrays
       * of this type.
       */
      public UUID stepResultItemId;
      public Integer stepIndex;
      public String resultElementStateTypeId;
      public String[] addProperties;
      public long startTime;
      public long endTime;
      public String actualResult;
      public String expectedResult;
      public String description;
      public String compare;
      public String comment;
      /**
       * Starts at 0 rather than null, so a step built without setting this field still has a
       * non-null keyword step type.
       */
      public Integer keywordStepType = 0;
      public String stepType;
      public String[] addStepAttachmentItemIds;
      public String[] removeStepAttachmentItemIds;
      public Integer datapoolRowNumber;
   }

   // ====================================================================== //
   final static class ParamsGetStepExecution implements IParameterWrapper
   {
      public String resultElementStateTypeId;
      public String executionResult;
      public String ewiItemId;
      public String resultStateId;
      public String ewiStateId;
   }

   // ====================================================================== //
   final static class ParamsArchive extends TransactionParameterWrapper
   {
      /**
       * postArchiveER takes this class. It names one result through uuid_er and resultStateId, and
       * several through the uuids and stateIds arrays; archive defaults to false.
       */
      public boolean archive;
      public String uuid_er;
      public String resultStateId;
      public String[] uuids;
      public String[] stateIds;
   }

   // ====================================================================== //
   final static class ParamsLock extends ParamsToExecResultDTO
   {
      /**
       * postLockExecutionResult takes this class. lock defaults to false, the e-signature password
       * and comment travel alongside it, and the resolve flags shape the returned
       * ExecutionResultDTO.
       */
      public String versionableItemId;
      public boolean lock;
      public String esignPassword;
      public String esignComment;
      @Deprecated public String comment;
   }

   /**
    * Neither extends a wrapper class nor implements IParameterWrapper, so it is a plain holder of
    * step JSON, typed step entries, defect ids, state, workflow and script data, plus a
    * ParamsPostReturn.
    */
   final static class ParamsAdvisor 
   {
      public String elementResultJsonString;
      public String updatedElementResultJsonString;
      public ParamsPostUpdateStepResult[] elementResultParams;
      public Integer[] removeDefectIds;
      public Integer[] defectIds;
      public String state;
      public String projectArea;
      public boolean hasDefect;
      public boolean isNewResult;
      public boolean isWebUi;
      public String workflowState;
      public ParamsPostReturn returnParams;
      public String script;
      public String scriptStateId;
   }
   
   /**
    * Reached through ParamsAdvisor.returnParams; it pairs three boolean outcomes with the
    * IExecutionResult they concern.
    */
   final static class ParamsPostReturn 
   {
      public boolean isUpdateRequest;
      public boolean isNotifyPointOrStateUpdated;
      public boolean isSetCurrentEWI;
      public IExecutionResult er;
   }
}
