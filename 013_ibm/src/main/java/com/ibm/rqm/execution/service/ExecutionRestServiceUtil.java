/*
 * Utility routines shared by the execution REST services: they roll step results up into result
 * points and states, roll suite result points, states and end times up from their elements, check
 * user-supplied points, build the built-in execution variables, search for tool adapters and
 * reserve their machines, and rewrite step text that embeds variable and datapool buttons. All
 * methods are static and keep no state between calls; each takes the repository and other services
 * it needs as arguments and reads or writes only the items passed to it. Items are fetched through
 * IRepositoryItemService, often with a property profile, so later code reads only the properties
 * that profile names. Points and state rollups set values on results but do not save them, while
 * setEWICurrentResult and updateVariablesInResult save items themselves.
 */
package com.ibm.rqm.execution.service;

import com.ibm.rational.test.lm.catalog.common.ISavedChannelRestService;
import com.ibm.rational.test.lm.catalog.common.ISavedConfigurationRestService;
import com.ibm.rational.test.lm.catalog.configuration.Attribute;
import com.ibm.rational.test.lm.catalog.configuration.Configuration;
import com.ibm.rational.test.lm.catalog.configuration.ConfigurationPart;
import com.ibm.rational.test.lm.catalog.configuration.ResolvedConfigurationPart;
import com.ibm.rational.test.lm.common.IReservationRestService;
import com.ibm.rational.test.lm.common.IReservationRestService.ReservationGapParameter;
import com.ibm.rational.test.lm.common.model.AssetConfiguration;
import com.ibm.rational.test.lm.common.model.AssetConfigurationHandle;
import com.ibm.rational.test.lm.common.model.Channel;
import com.ibm.rational.test.lm.common.model.ChannelHandle;
import com.ibm.rational.test.lm.common.model.Family;
import com.ibm.rational.test.lm.common.model.FamilyHandle;
import com.ibm.rational.test.lm.common.model.LabResource;
import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rational.test.lm.common.model.LmPackage;
import com.ibm.rational.test.lm.common.model.ResourceCollection;
import com.ibm.rational.test.lm.common.rest.dto.UuidArrayDTO;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rational.test.lm.service.ConfigUtils;
import com.ibm.rational.test.lm.service.ICatalogUpdateService;
import com.ibm.rational.test.lm.service.IScrudService;
import com.ibm.rational.test.lm.service.VerticalFamily;
import com.ibm.rqm.buildintegration.common.IBuildDefinition;
import com.ibm.rqm.buildintegration.common.IBuildRecord;
import com.ibm.rqm.buildintegration.common.IBuildRecordHandle;
import com.ibm.rqm.buildintegration.common.service.IBuildDefinitionService;
import com.ibm.rqm.common.service.IMappingContentService;
import com.ibm.rqm.common.service.rest.IOption;
import com.ibm.rqm.common.service.rest.IOptionRestService;
import com.ibm.rqm.common.service.rest.IOptionRestService.GetOptionParameters;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.JSONUtil;
import com.ibm.rqm.common.service.util.LogUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.datapool.common.web.rest.dto.CellDTO;
import com.ibm.rqm.datapool.common.web.rest.dto.RecordDTO;
import com.ibm.rqm.execution.common.ICloneableExecutionItem;
import com.ibm.rqm.execution.common.IExecutionElementResult;
import com.ibm.rqm.execution.common.IExecutionElementResultHandle;
import com.ibm.rqm.execution.common.IExecutionRecordHandle;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.IExecutionResultStateHandle;
import com.ibm.rqm.execution.common.IExecutionTaskResult;
import com.ibm.rqm.execution.common.IExecutionTaskResultHandle;
import com.ibm.rqm.execution.common.ITestExecutionSuiteElement;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.IToolAdapter;
import com.ibm.rqm.execution.common.IToolAdapterHandle;
import com.ibm.rqm.execution.common.IVariableName;
import com.ibm.rqm.execution.common.IVariableNameHandle;
import com.ibm.rqm.execution.common.model.KeywordStepType;
import com.ibm.rqm.execution.common.service.IExecutionResultService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService.DefaultExecutionState;
import com.ibm.rqm.execution.common.service.rest.IToolAdapterRegistrationRestService;
import com.ibm.rqm.execution.common.service.rest.IToolAdapterRegistrationRestService.ParamsSearchBestAdapters;
import com.ibm.rqm.execution.common.web.rest.dto.AdapterHealth;
import com.ibm.rqm.execution.service.internal.rest.ExecutionTaskRestService.EnvironmentSearchTypeEnum;
import com.ibm.rqm.execution.service.internal.rest.Messages;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IRemoteExecutionScript;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.ITestSuiteStep;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.integration.jaxb.JaxbUtils;
import com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService;
import com.ibm.rqm.process.common.ITestPhase;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.rqm.process.deployment.IProjectAliasService;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;

public class ExecutionRestServiceUtil {
	/**
	 * Marker that getInlineAttachments looks for in a src URL as a second way, besides
	 * "/attachment/", of recognising a link to an attachment.
	 */
	private static final String ATTACHMENT_REST_SERVICE = "com.ibm.rqm.planning.service.internal.rest.IAttachmentRestService/"; //$NON-NLS-1$
	/**
	 * Option category under which every project preference read in this class is stored; its value
	 * is a JSON object whose keys are read by the preference getters below.
	 */
	public static final String CATEGORY_EXECUTION_PREFERENCE = "EXECUTION_SYSTEM_CONSTRAINTS";//$NON-NLS-1$ 
	public static final String DO_RESERVE_BY_ARTIFACT_PREF = "doReserveByArtifactCheck";

	/**
	 * Names of the built-in execution variables, used as keys in the map built by
	 * getBuiltinVariables; each pair holds a display name and a web id.
	 */
	public static final String SCRIPT_NAME_VARNAME = "RQM_TESTSCRIPT_NAME";//$NON-NLS-1$
	public static final String SCRIPT_ID_VARNAME = "RQM_TESTSCRIPT_WEBID";//$NON-NLS-1$

	public static final String TESTCASE_NAME_VARNAME = "RQM_TESTCASE_NAME";//$NON-NLS-1$
	public static final String TESTCASE_ID_VARNAME = "RQM_TESTCASE_WEBID";//$NON-NLS-1$

	public static final String TESTSUITE_NAME_VARNAME = "RQM_TESTSUITE_NAME";//$NON-NLS-1$
	public static final String TESTSUITE_ID_VARNAME = "RQM_TESTSUITE_WEBID";//$NON-NLS-1$

	public static final String TESTPLAN_NAME_VARNAME = "RQM_TESTPLAN_NAME";//$NON-NLS-1$
	public static final String TESTPLAN_ID_VARNAME = "RQM_TESTPLAN_WEBID";//$NON-NLS-1$

	public static final String MILESTONE_NAME_VARNAME = "RQM_TESTPHASE_NAME";//$NON-NLS-1$
	public static final String MILESTONE_ID_VARNAME = "RQM_TESTPHASE_WEBID";//$NON-NLS-1$

	public static final String TCER_NAME_VARNAME = "RQM_TESTCASE_EXECUTIONRECORD_NAME";//$NON-NLS-1$
	public static final String TCER_ID_VARNAME = "RQM_TESTCASE_EXECUTIONRECORD_WEBID";//$NON-NLS-1$

	public static final String TSER_NAME_VARNAME = "RQM_SUITEEXECUTIONRECORD_NAME";//$NON-NLS-1$
	public static final String TSER_ID_VARNAME = "RQM_SUITEEXECUTIONRECORD_WEBID";//$NON-NLS-1$

	public static final String PROJAREA_NAME_VARNAME = "RQM_PROJECT_NAME";//$NON-NLS-1$
	public static final String PROJAREA_ALIAS_VARNAME = "RQM_PROJECT_ALIAS";//$NON-NLS-1$

	public static final String BUILDREC_NAME_VARNAME = "RQM_BUILDRECORD_NAME";//$NON-NLS-1$
	public static final String BUILDREC_ID_VARNAME = "RQM_BUILDRECORD_WEBID";//$NON-NLS-1$

	public static final String BUILDDEF_NAME_VARNAME = "RQM_BUILDDEFINITION_NAME";//$NON-NLS-1$
	public static final String BUILDDEF_ID_VARNAME = "RQM_BUILDDEFINITION_WEBID";//$NON-NLS-1$

	public static final String TESTENV_NAME_VARNAME = "RQM_CONFIGURATION_NAME";//$NON-NLS-1$
	public static final String TESTENV_CPU_VARNAME = "RQM_CONFIGURATION_CPU";//$NON-NLS-1$
	public static final String TESTENV_BROWSER_VARNAME = "RQM_CONFIGURATION_BROWSER";//$NON-NLS-1$
	public static final String TESTENV_ADAPTER_VARNAME = "RQM_CONFIGURATION_ADAPTER";//$NON-NLS-1$
	public static final String TESTENV_DB_VARNAME = "RQM_CONFIGURATION_DATABASE";//$NON-NLS-1$
	public static final String TESTENV_APPSERVER_VARNAME = "RQM_CONFIGURATION_APPLICATIONSERVER";//$NON-NLS-1$
	public static final String TESTENV_MGMTAGENT_VARNAME = "RQM_CONFIGURATION_MANAGEMENTAGENT";//$NON-NLS-1$
	public static final String TESTENV_OS_VARNAME = "RQM_CONFIGURATION_OS";//$NON-NLS-1$

	public static final String CREATEDBY_USER_ID_VARNAME = "RQM_CREATEDBY_USER_WEBID";//$NON-NLS-1$
	public static final String CREATEDBY_USER_NAME_VARNAME = "RQM_CREATEDBY_USER_NAME";//$NON-NLS-1$
	
	public static final String TESTCASE_RESULT_NAME_VARNAME = "RQM_TESTCASE_RESULT_NAME";//$NON-NLS-1$
	public static final String TESTCASE_RESULT_ID_VARNAME = "RQM_TESTCASE_RESULT_WEBID";//$NON-NLS-1$

	public static final String TESTSUITE_RESULT_NAME_VARNAME = "RQM_TESTSUITE_RESULT_NAME";//$NON-NLS-1$
	public static final String TESTSUITE_RESULT_ID_VARNAME = "RQM_TESTSUITE_RESULT_WEBID";//$NON-NLS-1$
	
	public static final String LABRESOURCE_WEBID = "RQM_LABRESOURCE_WEBID"; //$NON-NLS-1$
	public static final String LABRESOURCE_NAME = "RQM_LABRESOURCE_NAME"; //$NON-NLS-1$
	
	/**
	 * Puts all of totalPoints into the single bucket that matches the result state and zeroes the
	 * rest. The result state is first mapped to a step state, because only step states are
	 * compared here. For example, a state mapping to FAILED with totalPoints 5 gives pointsFailed
	 * 5, pointsAttempted 5 and 0 elsewhere, while a state matching none of the six ids gives 0
	 * everywhere. A null state leaves the result untouched.
	 */
	public static void fillPointsByState(IExecutionResult execResult, int totalPoints, IExecutionResultState resultState) {
		if (resultState != null) {
			DefaultExecutionState state = mapResultStateToStepResult(resultState);
			int pointsBlocked = 0;
			int pointsPassed = 0;
			int pointsFailed = 0;
			int pointsInconclusive = 0;
			int pointsDeferred = 0;
			int pointsPermFailed = 0;
			
			if (DefaultExecutionState.PASSED.getId().equals(state.getId())) {
				pointsPassed = totalPoints;
			} else if (DefaultExecutionState.FAILED.getId().equals(state.getId())) {
				pointsFailed = totalPoints;
			} else if (DefaultExecutionState.BLOCKED.getId().equals(state.getId())) {
				pointsBlocked = totalPoints;
			} else if (DefaultExecutionState.INCONCLUSIVE.getId().equals(state.getId())) {
				pointsInconclusive = totalPoints;
			} else if (DefaultExecutionState.DEFERRED.getId().equals(state.getId())) {
				pointsDeferred = totalPoints;
			} else if (IExecutionResultStateService.DefaultExecutionState.PERM_FAILED.getId().equals(state.getId())) {
				pointsPermFailed = totalPoints;
			}
			
			execResult.setPointsBlocked(pointsBlocked);
			execResult.setPointsPassed(pointsPassed);
			execResult.setPointsInconclusive(pointsInconclusive);
			execResult.setPointsFailed(pointsFailed);
			execResult.setPointsDeferred(pointsDeferred);
			execResult.setPointsPermFailed(pointsPermFailed);
			
			// Blocked and deferred points are not counted as attempted, the same rule
			// fillPointsByStep applies.
			execResult.setPointsAttempted(pointsPassed + pointsFailed + pointsInconclusive + pointsPermFailed);
		}
	}
	
	/**
	 * Splits totalPoints across the buckets in proportion to the step results of the execution
	 * result. Manual keyword steps are left out of both the counts and the divisor. Nothing is set
	 * when there are no steps or when every step is manual.
	 */
	public static void fillPointsByStep(IExecutionResult execResult, int totalPoints, IRepositoryItemService rSvc) throws TeamRepositoryException {
		List<IExecutionElementResultHandle> steps = execResult.getStepResults();
		
		if (steps == null || steps.size() <= 0)
			return;
		int stepsBlocked = 0;
		int stepsPassed = 0;
		int stepsFailed = 0;
		int stepsInconclusive = 0;
		int stepsDeferred = 0;
		int stepsPermFailed = 0;
		
		int totalSteps = steps.size();
		
		for (int i = 0; i < steps.size(); i++) {
			// Each step is fetched separately with the full profile, so the cost grows with the
			// number of steps.
			IExecutionElementResult executionElementResult = (IExecutionElementResult)rSvc.fetchItem(steps.get(i), null);
			String state = executionElementResult.getResult();
			
			//check if the step is manual step
			if (executionElementResult.getKeywordType() == KeywordStepType.MANUALKEYWORD_LITERAL) {
				// Shrinking the divisor lets the automated steps share all of totalPoints.
				totalSteps--;
				continue;
			}
			
			if (DefaultExecutionState.PASSED.getId().equals(state)) {
				stepsPassed++;
			} else if (DefaultExecutionState.FAILED.getId().equals(state)) {
				stepsFailed++;
			} else if (DefaultExecutionState.INCONCLUSIVE.getId().equals(state)) {
				stepsInconclusive++;
			} else if (DefaultExecutionState.BLOCKED.getId().equals(state)) {
				stepsBlocked++;
			} else if (DefaultExecutionState.DEFERRED.getId().equals(state)) {
				stepsDeferred++;
			} else if (IExecutionResultStateService.DefaultExecutionState.PERM_FAILED.getId().equals(state)) {
				stepsPermFailed++;
			}
		}
		
		if (totalSteps > 0) {
			// Rounding each share on its own can make the sum overshoot or undershoot. Example: 10
			// points over 4 steps with 2 passed, 1 failed and 1 blocked rounds to 5, 3 and 3, a
			// total of 11.
			int passedWeight = Math.round(((float)(stepsPassed * totalPoints) / totalSteps));
			int failedweight = Math.round(((float)(stepsFailed * totalPoints) / totalSteps));
			int blockedWeight = Math.round(((float)(stepsBlocked * totalPoints) / totalSteps));
			int inconclusiveWeight = Math.round(((float)(stepsInconclusive * totalPoints) / totalSteps));
			int deferredWeight = Math.round(((float)(stepsDeferred * totalPoints) / totalSteps));
			int permFailedWeight = Math.round(((float)(stepsPermFailed * totalPoints) / totalSteps));
			// sometimes int casting might produce rundown errors. Try again by straight int division
			if (totalPoints < (passedWeight + failedweight + blockedWeight + inconclusiveWeight + permFailedWeight + deferredWeight)) {
				// Truncating division never overshoots; in the example it gives 5, 2 and 2, a
				// total of 9.
				passedWeight = (stepsPassed * totalPoints) / totalSteps;
				failedweight = (stepsFailed * totalPoints) / totalSteps;
				blockedWeight = (stepsBlocked * totalPoints) / totalSteps;
				inconclusiveWeight = (stepsInconclusive * totalPoints) / totalSteps;
				deferredWeight = (stepsDeferred * totalPoints) / totalSteps;
				permFailedWeight = (stepsPermFailed * totalPoints) / totalSteps;
			}
			
			// if provided total points is more than calculated add the difference
			if (totalPoints > (passedWeight + failedweight + blockedWeight + inconclusiveWeight + permFailedWeight + deferredWeight)) {
				// Re-applies rounding to one bucket at a time, in the order passed, failed,
				// blocked, inconclusive, deferred, perm failed, and stops once the sum equals
				// totalPoints. In the example passed stays 5, then failed rounds 2.5 up to 3 and
				// the total reaches 10, so blocked keeps 2 and pointsAttempted becomes 5 + 3 = 8.
				passedWeight = Math.round(((float)(stepsPassed * totalPoints) / totalSteps));
				// We will loose the difference here. Try the same for failed result
				int calculatedPoints = passedWeight + failedweight + blockedWeight + inconclusiveWeight + permFailedWeight + deferredWeight;
				if (totalPoints != calculatedPoints) {
					failedweight = Math.round(((float)(stepsFailed * totalPoints) / totalSteps));
					calculatedPoints = passedWeight + failedweight + blockedWeight + inconclusiveWeight + permFailedWeight + deferredWeight;
				}
				
				if (totalPoints != calculatedPoints) {
					blockedWeight = Math.round(((float)(stepsBlocked * totalPoints) / totalSteps));
					calculatedPoints = passedWeight + failedweight + blockedWeight + inconclusiveWeight + permFailedWeight + deferredWeight;
				}
				
				if (totalPoints != calculatedPoints) {
					inconclusiveWeight = Math.round(((float)(stepsInconclusive * totalPoints) / totalSteps));
					calculatedPoints = passedWeight + failedweight + blockedWeight + inconclusiveWeight + permFailedWeight + deferredWeight;
				}
				
				if (totalPoints != calculatedPoints) {
					deferredWeight = Math.round(((float)(stepsDeferred * totalPoints) / totalSteps));
					calculatedPoints = passedWeight + failedweight + blockedWeight + inconclusiveWeight + permFailedWeight + deferredWeight;
				}
				
				if (totalPoints != calculatedPoints) {
					permFailedWeight = Math.round(((float)(stepsPermFailed * totalPoints) / totalSteps));
				}
			}
			
			// The computed points overwrite any earlier values on the result, which is not saved
			// here.
			execResult.setPointsBlocked(blockedWeight);
			execResult.setPointsPassed(passedWeight);
			execResult.setPointsInconclusive(inconclusiveWeight);
			execResult.setPointsFailed(failedweight);
			execResult.setPointsPermFailed(permFailedWeight);
			execResult.setPointsDeferred(deferredWeight);

			// Points attempted will always be pass + fail + inconclusive + permFailed 
			execResult.setPointsAttempted(passedWeight + failedweight + inconclusiveWeight + permFailedWeight);
		}
	}
	
	/**
	 * Rolls step results up into one result state of the project area. Manual keyword steps are
	 * skipped. The first step found in progress or not run returns the in-progress mapping at
	 * once, and so does the first step at the maximum severity with its own mapping; otherwise the
	 * highest severity seen is mapped. A null or empty list returns null, while a list of only
	 * manual steps maps severity 0.
	 */
	public static IExecutionResultState rollupState(IExecutionResultStateService resultStateSvc, IRepositoryItemService rSvc, List<IExecutionElementResultHandle> steps, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		int maxSeverity = DefaultExecutionState.MAX_SEVERITY;
		int rolledUp = 0;
		
		if (steps != null && steps.size() > 0) {
			for (IExecutionElementResultHandle executionElementResultH : steps) {
				// Only the result and the keyword type are fetched, which is all this loop reads.
				IExecutionElementResult executionElementResult = (IExecutionElementResult)rSvc.fetchItem(executionElementResultH, new String[] {
					IExecutionElementResult.RESULT_PROPERTY, IExecutionElementResult.KEYWORDTYPE_PROPERTY });
				
				//check if the step is manual step
				if (executionElementResult.getKeywordType() == KeywordStepType.MANUALKEYWORD_LITERAL) {
					continue;
				}
				// The step's result id is turned into its default state so severities can be
				// compared.
				DefaultExecutionState state = DefaultExecutionState.getStateById(executionElementResult.getResult());
				int severity = state.getSeverity();
				
				// if any step is in progress or not run, stop and return the state mapped to In Progress
				if (severity == DefaultExecutionState.IN_PROGRESS.getSeverity() || severity == DefaultExecutionState.NOTRUN.getSeverity()) {
					// A step that has not run is reported as in progress, so a partly run script
					// shows as in progress.
					return getStepToResultStateMapping(resultStateSvc, rSvc, DefaultExecutionState.IN_PROGRESS.getSeverity(), projectArea);
				} else if (severity ==  maxSeverity) {
					// Highest severity reached, return corresponding test script result
					return getStepToResultStateMapping(resultStateSvc, rSvc, severity, projectArea);
				}
				else if (severity > rolledUp) {
					rolledUp = severity;
				}
			}
			
			return getStepToResultStateMapping(resultStateSvc, rSvc, rolledUp, projectArea);
		}
		return null;
	}

	/**
	 * Finds the project's result state for a step severity. Scope 0 or 2 counts as usable for
	 * results here, while mapResultStateToStepResult treats 1 or 2 as usable for steps. An exact
	 * match is returned when it is visible or its severity is negative; otherwise the search moves
	 * to higher severities up to MAX_SEVERITY, then to lower ones down to MIN_SEVERITY, where only
	 * a visible state is accepted. Null comes back when nothing qualifies.
	 */
	private static IExecutionResultState getStepToResultStateMapping(IExecutionResultStateService resultStateSvc, IRepositoryItemService rSvc, int stepSeverity, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		DefaultExecutionState stepState = DefaultExecutionState.getStateBySeverity(stepSeverity);
		
		if (stepState.getScope() == 0 || stepState.getScope() == 2) {
			IExecutionResultState resultState = getExecutionState(resultStateSvc, rSvc, stepState, projectArea);
			// A state with negative severity is returned even when it is hidden.
			if (resultState.isVisible() || resultState.getSeverity() < 0) {
				return resultState;
			}
		}
		
		//if there is no matching step or result state then we will move up until we find first result state
		int	targetSeverity = stepSeverity + 1;
		DefaultExecutionState targetState = DefaultExecutionState.getStateBySeverity(targetSeverity);
		while(targetState != null && targetSeverity <= DefaultExecutionState.MAX_SEVERITY) {
			boolean isResultState = targetState.getScope() == 2 || targetState.getScope() == 0; 
			if (isResultState) {
				IExecutionResultState resultState = getExecutionState(resultStateSvc, rSvc, targetState, projectArea);
				if (resultState.isVisible() || resultState.getSeverity() < 0) {
					return resultState;
				}
			}
			targetState = DefaultExecutionState.getStateBySeverity(targetSeverity++);
		}
		
		//if there is no matching visible result state then we will move down until we find first result state
		targetSeverity = stepSeverity - 1;
		// On the way down a hidden state with negative severity is not accepted, unlike the two
		// earlier checks.
		while(targetSeverity >= DefaultExecutionState.MIN_SEVERITY) {
			targetState = DefaultExecutionState.getStateBySeverity(targetSeverity--);
			
			boolean isResultState = targetState.getScope() == 2 || targetState.getScope() == 0; 
			if (isResultState) {
				IExecutionResultState resultState = getExecutionState(resultStateSvc, rSvc, targetState, projectArea);
				if (resultState.isVisible()) {
					return resultState;
				}
			}
		}
		
		return null;
	}

	/**
	 * Maps a result state to the step state of the same severity when the result state's scope is
	 * 1 or 2. Otherwise it returns the nearest state with scope 1 or 2, searching higher
	 * severities first and then lower ones. When no candidate is found, the last state examined by
	 * the downward search is returned, or the value left by the upward search if the downward loop
	 * never ran.
	 */
	public static DefaultExecutionState mapResultStateToStepResult(IExecutionResultState resultState) {
		int resultSeverity = resultState.getSeverity();
		if (resultState.getScope() == 2 || resultState.getScope() == 1) {
			return DefaultExecutionState.getStateBySeverity(resultSeverity);
		}
		
		// If result state is not applicable to steps then we will move up until we find first step result state
		int	targetSeverity = resultSeverity + 1;
		DefaultExecutionState targetState = DefaultExecutionState.getStateBySeverity(targetSeverity);
		while(targetState != null && targetSeverity <= DefaultExecutionState.MAX_SEVERITY) {
			if(targetState.getScope() == 2 || targetState.getScope() == 1) {
				return targetState;
			}
			targetState = DefaultExecutionState.getStateBySeverity(targetSeverity++);
		}
		
		//if there is no matching step result state when moving up, try moving down until we find first step result state
		targetSeverity = resultSeverity - 1;
		while(targetSeverity >= DefaultExecutionState.MIN_SEVERITY) {
			targetState = DefaultExecutionState.getStateBySeverity(targetSeverity--);
			
			if(targetState.getScope() == 2 || targetState.getScope() == 1) {
				return targetState;
			}
		}
		
		return targetState;
	}

	/**
	 * Looks up the project area's state by the default state's id; only the handle is returned and
	 * nothing is fetched.
	 */
	public static IExecutionResultStateHandle getExecutionStateHandle(IExecutionResultStateService resultStateSvc, DefaultExecutionState state, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		return resultStateSvc.findStateById(state.getId(), projectArea);
	}
	
	/**
	 * Fetches the complete state item, so its visibility and severity can be read.
	 */
	public static IExecutionResultState getExecutionState(IExecutionResultStateService resultStateSvc, IRepositoryItemService rSvc, DefaultExecutionState state, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		IExecutionResultStateHandle handle = getExecutionStateHandle(resultStateSvc, state, projectArea);
		
		return (IExecutionResultState)rSvc.fetchItem(handle, IRepositoryItemService.COMPLETE);
	}
	
	/**
	 * Points the execution record's current result at handle, saves it and returns the saved copy.
	 * Nothing is fetched or saved when ewi is null or already points at the same item id; ewi is
	 * then returned as given.
	 */
	public static ITestcaseExecutionRecord setEWICurrentResult(IRepositoryItemService rSvc, ITestcaseExecutionRecord ewi, IExecutionResultHandle handle) throws TeamRepositoryException {
		if (ewi != null && (ewi.getCurrentResult() == null || !ewi.getCurrentResult().sameItemId(handle))) {
			// Refetching with a null profile and taking a working copy lets the record be changed
			// and saved even when the passed object is a partial or read-only copy.
			ewi = (ITestcaseExecutionRecord) rSvc.fetchItem(ewi, null);
			ewi = (ITestcaseExecutionRecord)ewi.getWorkingCopy();
			ewi.setCurrentResult(handle);
			ewi = (ITestcaseExecutionRecord) TransactionUtils.saveItem(rSvc, ewi);
		}

		return ewi;
	}
	
	/**
	 * Returns a working copy of a test case execution record: the given historical state when
	 * ewiStateId is set, otherwise the current state. A null item id returns null.
	 */
	public static ITestcaseExecutionRecord fetchEWI(IRepositoryItemService rSvc, String ewiItemId, String ewiStateId) throws TeamRepositoryException {
		if (ewiItemId != null) {
			ITestcaseExecutionRecord ewi = null;
			if (RestUtils.isParameterSet(ewiStateId)) {
				// The state id selects a historical copy, and getWorkingCopy makes it editable.
				ewi = (ITestcaseExecutionRecord)rSvc.fetchState((ITestcaseExecutionRecordHandle)getItemHandle(ITestcaseExecutionRecord.ITEM_TYPE, ewiItemId, ewiStateId), null).getWorkingCopy();
			} else {
				ewi = (ITestcaseExecutionRecord)rSvc.fetchItem((ITestcaseExecutionRecordHandle)getItemHandle(ITestcaseExecutionRecord.ITEM_TYPE, ewiItemId), null).getWorkingCopy();
			}
			return ewi;
		}
		return null;
	}
	
	/**
	 * Builds a handle from UUID strings without fetching anything. A null or empty item id returns
	 * null, and a null state id gives a handle to the current state.
	 */
	public static IItemHandle getItemHandle(IItemType itemType, String uuidValue, String stateUUID) {
		if (uuidValue == null || uuidValue.length() == 0)
			return null;
				
		UUID itemId = UUID.valueOf(uuidValue);
		UUID stateId = stateUUID == null ? null : UUID.valueOf(stateUUID); 
		IItemHandle handle = itemType.createItemHandle(itemId, stateId);
	
		return handle;
	}
	
	public static IItemHandle getItemHandle(IItemType itemType, String uuidValue) {
		return getItemHandle(itemType, uuidValue, null);
	}
	
	/**
	 * Unlike getItemHandle, both ids are required; either one null or empty returns null.
	 */
	public static IItemHandle getStateHandle(IItemType itemType, String itemId, String stateId) {
		if (itemId == null || itemId.length() == 0 || stateId == null || stateId.length() == 0)
			return null;
		
		UUID _itemId = UUID.valueOf(itemId);
		UUID _stateId = UUID.valueOf(stateId);
		IItemHandle handle = itemType.createItemHandle(_itemId, _stateId);
	
		return handle;
	}

	/**
	 * Matches by item id only, so a handle to any state of the same item is found; the element
	 * from the array is returned, not the argument, or null when none matches.
	 */
	public static IItemHandle findIn(IItemHandle[] handles, IItemHandle handle) {
		for(int i=0; i<handles.length; i++) {
			if(handle.getItemId().equals(handles[i].getItemId()))
				return handles[i];
		}
		return null;
	}
	
	/**
	 * Fetches only the name property of the configuration; a null handle returns null.
	 */
	public static final String getConfigurationName(IRepositoryItemService rSvc, AssetConfigurationHandle configH) throws TeamRepositoryException {
		
		if (configH != null) {
			AssetConfiguration configItem = (AssetConfiguration) rSvc.fetchItem(configH,  new String[] { LmPackage.eINSTANCE.getAssetConfiguration_Name().getName() });
		    return configItem.getName();
		}
		return null;
	}
	
	/**
	 * Takes two fetches: the versioned test case for its test case link, then the test case for
	 * its name. A null handle returns null.
	 */
	public static final String getTestCaseName(IRepositoryItemService rSvc, IVersionedTestCaseHandle vTestCaseH) throws TeamRepositoryException {
		
		if (vTestCaseH != null) {
			IVersionedTestCase vTestCase = (IVersionedTestCase)rSvc.fetchItem(vTestCaseH, new String[] { IVersionedTestCase.TEST_CASE_PROPERTY});
			ITestCase testCase =  (ITestCase)rSvc.fetchItem(vTestCase.getTestCase(), new String[] { ITestCase.NAME_PROPERTY });
			
			return testCase.getName();
		}
		return null;
	}
	
	
	/**
	 * Returns the phase of an execution item, or null when it has none. A record cloned for a
	 * snapshot with a stored phase state id gets the phase as it was in that state; any other
	 * record gets the current phase.
	 */
	public static final ITestPhase getTestPhaseStateIfNecessary(ICloneableExecutionItem cloneable, IRepositoryItemService rSvc) throws TeamRepositoryException {
		ITestPhase phase = null;
		final ITestPhaseHandle phaseHdl = cloneable.getPhase();
		
		if (phaseHdl != null) {
			final UUID stateId = cloneable.getPhaseStateId();
			if (cloneable.isClonedForSnapshot() && stateId != null) {
				/*
				 * Retrieve the version of the phase that is referenced in the
				 * test suite snapshot (from the cloned test suite execution
				 * record).
				 */
				final ITestPhaseHandle stateHandle = (ITestPhaseHandle) ITestPhase.ITEM_TYPE
						.createItemHandle(phaseHdl.getItemId(), stateId);
				// COMPLETE fetches every property of that phase state.
				phase = (ITestPhase) rSvc.fetchState(stateHandle, IRepositoryItemService.COMPLETE);
			} else {
				/*
				 * Retrieve the current version of the phase related to the
				 * given execution record.
				 */
				phase = (ITestPhase) rSvc.fetchItem(phaseHdl, IRepositoryItemService.COMPLETE);
			}
		}
		
		return phase;
	}

	/**
	 * Pins the record's phase reference to the phase's current state, the counterpart of
	 * getTestPhaseStateIfNecessary. Only the record object is updated; saving it is up to the
	 * caller.
	 */
	public static final void setPhaseStateReference(ICloneableExecutionItem record, IRepositoryItemService rSvc) throws TeamRepositoryException {
		final ITestPhaseHandle phaseHdl = record.getPhase();
		if (phaseHdl != null) {
			final ITestPhase phase = (ITestPhase) rSvc.fetchItem(phaseHdl, IRepositoryItemService.COMPLETE);
			record.setPhase(phase);
			record.setPhaseStateId(CommonUtils.resolveStateId(phase, rSvc));
		}
	}
	
	/**
	 * Overload that always rolls up the state as well.
	 */
	public static void rollupStatePointsAndEndTimeForSuiteResult(IRepositoryItemService rSvc, IExecutionResultStateService resultStateSvc,
		IExecutionResultGroup erg, boolean updatePoints) throws TeamRepositoryException {
		rollupStatePointsAndEndTimeForSuiteResult(rSvc, resultStateSvc, erg, updatePoints, true);
	}
	
	/**
	 * Recomputes a suite result group's end time, state and, when updatePoints is set, its points
	 * from the task results of its elements, changing erg in place without saving it. The end time
	 * is the latest element end time, or none while any element is still open; the state is the
	 * most severe element state; points are summed and scaled to the group's weight. The loop
	 * stops as soon as end time and state are settled and points are not wanted.
	 */
	public static void rollupStatePointsAndEndTimeForSuiteResult(IRepositoryItemService rSvc, IExecutionResultStateService resultStateSvc,
		IExecutionResultGroup erg, 
		boolean updatePoints, boolean updateState) throws TeamRepositoryException {
		IExecutionResultState mostSevere = null;
		int totlaResultPointsBlocked = 0;
		int totalResultPointsPassed = 0;
		int totalResultPointsFailed = 0;
		int totalResulPointsInconclusive = 0;
		int totalResulPointsPermFailed = 0;
		int totalResulPointsDeferred = 0;
		int totalPointsAttempted = 0;
		int totalResultWeight = 0;
		
		List<ITestExecutionSuiteElement> elements = erg.getElements();
		int totalElements = elements.size();
		boolean endTimeDone = false;
		long endTime = 0;  // no end time
		
		// when the state is not to be updated, stateDone starts as true and the state is ignored
		boolean stateDone = !updateState;
		if (totalElements > 0) {
			// Fetching only these properties keeps each element fetch small; any other property
			// read from taskResult must be added to this profile.
			String[] profile = new String[] {
				IExecutionTaskResult.END_TIME_PROPERTY,
				IExecutionTaskResult.POINTS_PASSED_PROPERTY,
				IExecutionTaskResult.POINTS_FAILED_PROPERTY,
				IExecutionTaskResult.POINTS_INCONCLUSIVE_PROPERTY,
				IExecutionTaskResult.POINTS_BLOCKED_PROPERTY,
				IExecutionTaskResult.POINTS_ATTEMPTED_PROPERTY,
				IExecutionTaskResult.POINTS_PERM_FAILED_PROPERTY,
				IExecutionTaskResult.POINTS_DEFERRED_PROPERTY,
				IExecutionTaskResult.WEIGHT_PROPERTY,
				IExecutionResult.STATE_PROPERTY };
			for (ITestExecutionSuiteElement element : elements) {
				// With points off, later elements can change nothing once end time and state are
				// final.
				if (endTimeDone && stateDone && !updatePoints)
					break;
				IExecutionTaskResultHandle taskResultHandle = element.getTaskResult();
				
				if (taskResultHandle != null) {
					IExecutionTaskResult taskResult = (IExecutionTaskResult) rSvc.fetchItem(taskResultHandle, profile);
					
					if (!endTimeDone) {
						long resultEndTime = taskResult.getEndTime();
						
						if (resultEndTime == 0) {
							
							/*
							 * If any of the TSER elements are still open, we
							 * clear the final end-time
							 */
							endTime = 0;
							// Setting the flag keeps later completed elements from bringing an end
							// time back.
							endTimeDone = true;
						} else if (resultEndTime > endTime) {
							
							// We want the last end time of the last completed TCER
							endTime = taskResult.getEndTime();
						}
					}
					
					// Only IExecutionResult elements add points and state; other task results only
					// feed the end time.
					if (taskResult instanceof IExecutionResult) {
						IExecutionResult result = (IExecutionResult) taskResult;
						
						if (updatePoints) {
							totalResultPointsPassed += result.getPointsPassed();
							totalResultPointsFailed += result.getPointsFailed();
							totlaResultPointsBlocked += result.getPointsBlocked();
							totalResulPointsInconclusive += result.getPointsInconclusive();
							totalResulPointsPermFailed += result.getPointsPermFailed();
							totalResulPointsDeferred += result.getPointsDeferred();
							totalPointsAttempted += result.getPointsAttempted();
							totalResultWeight += result.getWeight();
						}
						
						if (!stateDone) {
							IExecutionResultStateHandle stateHandle = result.getState();
							// A second fetch per result reads the state's severity.
							IExecutionResultState state = (IExecutionResultState)rSvc.fetchItem(stateHandle, null);
							int severity = state.getSeverity();
							// A state with negative severity wins outright and ends the state
							// search, whatever severities other elements have.
							if (severity < 0) {
								stateDone =  true;
								mostSevere = state;
							} else if (mostSevere == null || severity > mostSevere.getSeverity()) {
								mostSevere = state;
							}
						}
					}
				} else {
					// With halt on failure set, an element without a task result leaves the state
					// and end time collected from other elements in place.
					if (!erg.isHaltOnFailure()) {
						/*
						 * An element without a task result: ignore state and
						 * end-time, and use just the points.
						 */
						stateDone = true;
						mostSevere = null;
						endTime = 0;  // no end time
						endTimeDone = true;
					}

					// The element still counts toward the total weight, so its share of the
					// group's points stays unfilled.
					if (updatePoints) {
						IExecutionRecordHandle terH = element
								.getExecutionRecord();
						// Records that no longer exist are skipped, so their weight is not
						// counted.
						if (terH != null && rSvc.itemExists(terH)) {
							final ITestcaseExecutionRecord ter = (ITestcaseExecutionRecord)rSvc
									.fetchItem(terH, ITestcaseExecutionRecord.WEIGHT_PROFILE);
							totalResultWeight += ter.getWeight();
						}
					}
				}
			}
			
			if (updatePoints) {
				// Scales the summed points to the group weight. Example: group weight 10, element
				// weights summing to 20 and 7 passed points give a factor of 0.5 and pointsPassed
				// 3, since the cast truncates 3.5.
				int ergWeight = erg.getWeight();
				float weightRatioFactor = (float)ergWeight / (float)totalResultWeight;
				
				erg.setPointsBlocked((int) (totlaResultPointsBlocked * weightRatioFactor));
				erg.setPointsPassed((int) (totalResultPointsPassed * weightRatioFactor));
				erg.setPointsInconclusive((int) (totalResulPointsInconclusive * weightRatioFactor));
				erg.setPointsFailed((int) (totalResultPointsFailed * weightRatioFactor));
				erg.setPointsPermFailed((int) (totalResulPointsPermFailed * weightRatioFactor));
				erg.setPointsDeferred((int) (totalResulPointsDeferred * weightRatioFactor));
				erg.setPointsAttempted((int) (totalPointsAttempted * weightRatioFactor));
			}
		}
		// setEndTime is only called with a positive value; with zero the group's current end time
		// is not touched.
		if (endTime > 0) {
			erg.setEndTime(endTime);
		}
		
		// When no state was collected, for example when updateState is false, the group's state is
		// not touched.
		if (mostSevere != null) {
			erg.setState(mostSevere.getId());
		}
		
	}
	
	/**
	 * Turns a stale data failure into an error that says who last changed the item and how long
	 * ago. The item and state ids come from the exception message, and if either cannot be parsed
	 * the original exception is rethrown. With no exception, the item's own id and resolved state
	 * id are used. The method never returns normally: it always throws, chaining the original
	 * exception as the cause.
	 */
	public static TeamRepositoryException decorateStaleDataException(IRepositoryItemService rSvc, IItem item, StaleDataException staleDataException) throws TeamRepositoryException { 
 		UUID itemId;
 		UUID stateId;
 		// Parse the exception message for itemId or stateId 
 		if (staleDataException != null) { 
 			itemId = parseItemId(staleDataException.getMessage());
 			stateId = parseStateId(staleDataException.getMessage());
 			if (itemId == null || stateId == null) { 
 				// Messages that cannot be parsed propagate unchanged.
 				throw staleDataException; 
 			}
 		} else {
 		   // No exception object. Resolve the item id and state id from item object
 			itemId = item.getItemId();
 			stateId = CommonUtils.resolveStateId(item, rSvc);		
  		}
 		// The handle names the exact state that was modified, so its modifier and modification
 		// time are read from that state.
 		IItemHandle itemHandle = (IItemHandle)item.getItemType().createItemHandle(itemId, stateId);
 		IAuditable auditable = (IAuditable) rSvc.fetchState((IAuditableHandle) itemHandle, new String[] { IManagedItem.MODIFIED_BY_PROPERTY , IManagedItem.MODIFIED_PROPERTY }); 
 		IContributor contributor = (IContributor)rSvc.fetchItem(auditable.getModifiedBy(), new String[] {IContributor.NAME_PROPERTY}); 
 		String relativeTime = getRelativeTime(auditable.modified()); 
 		// The localised message takes the modifier's name and the relative time.
 		throw new TeamRepositoryException(Messages.getClientString("Execution_RestService_Common_4", new Object[] { contributor.getName(),relativeTime }), staleDataException); //$NON-NLS-1$ 
 	}
 	
	private static UUID parseStateId(String message) {
		return getResult(message, ItemIdType.stateId );
	}
	
	private static UUID parseItemId(String message) {
		return getResult(message, ItemIdType.itemId);
	}
	
	/**
	 * Pulls a UUID out of the stale data message. The pattern starts at the first "Current", skips
	 * lazily to the label named by type and captures the text after "[UUID " up to the next "], ",
	 * so the first such label after "Current" wins. No match returns null.
	 */
	private static UUID getResult(String message, ItemIdType type) {
		Pattern p = Pattern.compile("Current.*?" + type.name() + ":\\s\\[UUID\\s(.*?)\\],\\s"); //$NON-NLS-1$ //$NON-NLS-2$ 
        Matcher m = p.matcher(message); 
        if (m.find()) {
            String uuid = m.group(1);
            return UUID.valueOf(uuid);                
        } 
        return null;
	}
	
	/**
	 * Counts whole minutes since the date, truncating. Example: 150 seconds ago gives 2 and the
	 * third message with 2; under 60 seconds gives the first message and 60 to 119 seconds the
	 * second.
	 */
	private static String getRelativeTime(Date date) { 
		long modified = date.getTime(); 
		long current = System.currentTimeMillis(); 
		long minElapsed = ((current - modified) / 60000); 
	
		
		if (minElapsed == 0) 
			return Messages.getClientString("Execution_RestService_Common_1"); //$NON-NLS-1$ 
	
		if (minElapsed == 1) 
			return Messages.getClientString("Execution_RestService_Common_2");//$NON-NLS-1$
		
		return Messages.getClientString("Execution_RestService_Common_3", new Object[] { minElapsed }); //$NON-NLS-1$ 
	} 
	
	/**
	 * The constant names are used verbatim in the parse pattern, so they must keep the exact
	 * spelling of the labels in the exception message.
	 */
	private enum ItemIdType { 
		itemId, stateId
	}

	
	/**
	 * Applies the points that were given and checks them against the result's weight. Null
	 * arguments leave the stored value unchanged, so the checks run on a mix of new and old
	 * values. Returns false when no points were given or when every points field ends up zero, and
	 * true when the checks pass. The setters run before the checks, so when a
	 * PropertyConstraintException is thrown the result already holds the new values.
	 */
	public static boolean validateAndSetPoints(IExecutionTaskResult abstractResult,
			Integer pointsPassed, Integer pointsFailed, Integer pointsAttempted, Integer pointsBlocked,
			Integer pointsInconclusive, Integer pointsPermfailed, Integer pointsDeferred)
			throws TeamRepositoryException {
		
		int weight = abstractResult.getWeight();
		boolean pointsProvided = false;
		
		if (pointsAttempted != null || pointsPassed != null || pointsFailed != null || pointsInconclusive != null ||
				pointsBlocked != null || pointsPermfailed != null || pointsDeferred != null) {
			
			if (pointsPassed != null) {
				abstractResult.setPointsPassed(pointsPassed);
			}
			
			if (pointsFailed != null) {
				abstractResult.setPointsFailed(pointsFailed);
			}

			if (pointsBlocked != null) {
				abstractResult.setPointsBlocked(pointsBlocked);
			}

			if (pointsInconclusive != null) {
				abstractResult.setPointsInconclusive(pointsInconclusive);
			}
			
			if (pointsAttempted != null) {
				abstractResult.setPointsAttempted(pointsAttempted);
			}

			if (pointsPermfailed != null) {
				abstractResult.setPointsPermFailed(pointsPermfailed);
			}

			if (pointsDeferred != null) {
				abstractResult.setPointsDeferred(pointsDeferred);
			}

			//Don't update points if all are provided as zero
			if (abstractResult.getPointsAttempted() == 0 && 
				abstractResult.getPointsBlocked() == 0 && 
				abstractResult.getPointsDeferred() == 0 &&
				abstractResult.getPointsFailed() == 0 && 
				abstractResult.getPointsInconclusive() == 0 && 
				abstractResult.getPointsPassed() == 0 &&
				abstractResult.getPointsPermFailed() == 0)
				return false;
			
			// Executed points are passed, failed, inconclusive and perm failed, while blocked and
			// deferred count as unattempted. Example: weight 10, passed 4, failed 3, attempted 7
			// and blocked 2 give executed 7 and unattempted 2, and all three checks pass since 7 ≤
			// 10, 7 ≥ 7 and 2 + 7 ≤ 10.
			int pointsExecuted = abstractResult.getPointsPassed()  + abstractResult.getPointsFailed() + abstractResult.getPointsInconclusive() + abstractResult.getPointsPermFailed();
			int pointsUnattempted = abstractResult.getPointsDeferred() + abstractResult.getPointsBlocked();
			
			// The message key depends on whether this is a single result or a group result.
			if (weight < pointsExecuted) {
				throw new PropertyConstraintException(abstractResult instanceof IExecutionResult ? Messages
					.getClientString("ExecutionResultRestService.0", //$NON-NLS-1$
							new Object[] { abstractResult.getName() })
					: Messages.getClientString("Execution_ExecutionResultGroupRestService_3", new Object[] { abstractResult.getName() }));//$NON-NLS-1$
			}
			
			//Must provide more points attempted than executed points
			if (abstractResult.getPointsAttempted() < pointsExecuted) {
				// In the example above, attempted 6 against executed 7 throws here.
				throw new PropertyConstraintException(Messages
					.getClientString("ExecutionResultRestService.1", //$NON-NLS-1$
							new Object[] { abstractResult.getName() }));
			}
			
			// With attempted 7, blocked 2 and deferred 2 against weight 10, the total of 11 throws
			// here.
			if (weight < (pointsUnattempted + abstractResult.getPointsAttempted())) {
				throw new PropertyConstraintException(abstractResult instanceof IExecutionResult ? Messages
					.getClientString("ExecutionResultRestService.2", //$NON-NLS-1$
							new Object[] { abstractResult.getName() })
					: Messages.getClientString("Execution_ExecutionResultGroupRestService_4", new Object[] { abstractResult.getName() }));
			}

			pointsProvided = true;
		}
		
		return pointsProvided;
	}	
	
	/**
	 * Reads the assignOwner flag from the project's execution preferences, giving false when there
	 * is no option, no value or no such key. The project area id is optional; when it is not set,
	 * no project id is passed to the option lookup.
	 */
	public static boolean getAssignedOwnerPreferences(String projectArea, IOptionRestService optSvc) throws TeamRepositoryException {
		GetOptionParameters optParams = new GetOptionParameters();
		optParams.category =CATEGORY_EXECUTION_PREFERENCE;
		if(RestUtils.isParameterSet(projectArea)) {
			UUID projId = UUID.valueOf(projectArea);
			optParams.projectAreaItemId = projId;
		}	

		JSONObject prefJSONArray;
		Map<String, Object> prefContentMap = new HashMap<String, Object>();
		Boolean assignOwner = Boolean.FALSE;
		IOption opt = optSvc.getProjectOption(optParams);
		if(opt != null){
			String jsonPrefValue = opt.getValue();
			if (jsonPrefValue != null && jsonPrefValue.length()>0) {
				prefJSONArray = JSONUtil.toJSONObject(jsonPrefValue);
				// Boolean.valueOf on the text is true only for "true", ignoring case, so any other
				// value reads as false.
				assignOwner =  prefJSONArray.get("assignOwner") == null ? Boolean.FALSE :  Boolean.valueOf(prefJSONArray.get("assignOwner").toString());
			}
		}
		return assignOwner;
	}
	/**
	 * Adapter search settings read from project preferences; envType is filled only for a custom
	 * environment search and stays null otherwise.
	 */
	public static class EnvironmentSearchPreference
	{
		public EnvironmentSearchTypeEnum searchType = EnvironmentSearchTypeEnum.NO_ENVIRONMENT;
		public String[] envType  ;
	}
	
	/**
	 * Reads how adapters should be matched against test environments. Without an option, a value
	 * or a searchAdapterBy key, the result keeps NO_ENVIRONMENT. For CUSTOM_ENVIRONMENT the keys
	 * of customSearchSetting whose value reads true become envType.
	 */
	public static EnvironmentSearchPreference getAdapterSearchPreference(IOptionRestService optSvc, UUID projectAreaUUID) throws TeamRepositoryException {
		
		GetOptionParameters optParams = new GetOptionParameters();
		optParams.projectAreaItemId = projectAreaUUID;
		optParams.category = CATEGORY_EXECUTION_PREFERENCE;
 
		IOption opt = optSvc.getProjectOption(optParams);
		EnvironmentSearchPreference searchPref = new EnvironmentSearchPreference();
		
		if (opt != null) {
			String jsonPrefValue = opt.getValue();
			if (jsonPrefValue != null && jsonPrefValue.length()>0) {
				JSONObject prefJSONArray = JSONUtil.toJSONObject(jsonPrefValue);
				Object byEnv = prefJSONArray.get("searchAdapterBy");
				if (byEnv != null) {
					String searchAdapterBy = byEnv.toString();
					// Enum.valueOf throws IllegalArgumentException for a name that is not an
					// EnvironmentSearchTypeEnum constant.
					searchPref.searchType = EnvironmentSearchTypeEnum.valueOf(searchAdapterBy);
					if (searchPref.searchType.equals(EnvironmentSearchTypeEnum.CUSTOM_ENVIRONMENT)) {
						// For a custom search this object must be present; each of its keys maps
						// to a true or false flag.
						JSONObject envTypeArray = (JSONObject)prefJSONArray.get("customSearchSetting");
						List<String> envTypeList = new ArrayList<String>();
						for (Object key : envTypeArray.keySet()) {
							boolean value = Boolean.valueOf(envTypeArray.get(key).toString()).booleanValue();
							if (value)
								envTypeList.add(String.valueOf(key));
						}
						searchPref.envType = envTypeList.toArray(new String[envTypeList.size()]);
						return searchPref;
					}
				} else
					searchPref.searchType = EnvironmentSearchTypeEnum.NO_ENVIRONMENT;
			}
		}
		
		return searchPref;
	}
	
	/**
	 * Every variable name getBuiltinVariables can fill; getBuiltinVariables itself does not read
	 * this array.
	 */
	public static final String BUILTINVARIABLES [] = {
		
		//--- System Variables
		CREATEDBY_USER_NAME_VARNAME,
		CREATEDBY_USER_ID_VARNAME,
		
		//--- Execution Variables
		SCRIPT_NAME_VARNAME,
		SCRIPT_ID_VARNAME,

		TESTCASE_NAME_VARNAME,
		TESTCASE_ID_VARNAME,

		TESTSUITE_NAME_VARNAME,
		TESTSUITE_ID_VARNAME,

		TESTPLAN_NAME_VARNAME,
		TESTPLAN_ID_VARNAME,

		MILESTONE_NAME_VARNAME,
		MILESTONE_ID_VARNAME,

		// Execution Records
		TCER_NAME_VARNAME,
		TCER_ID_VARNAME,
		TSER_NAME_VARNAME,
		TSER_ID_VARNAME,
		
		// Project Area
		PROJAREA_NAME_VARNAME,
		PROJAREA_ALIAS_VARNAME,
		
		// Build Rec and Build Def
		BUILDREC_NAME_VARNAME,
		BUILDREC_ID_VARNAME,
		BUILDDEF_NAME_VARNAME,
		BUILDDEF_ID_VARNAME,
		
		// Environment Vars
		TESTENV_NAME_VARNAME,
		TESTENV_CPU_VARNAME,
		TESTENV_BROWSER_VARNAME,
		TESTENV_ADAPTER_VARNAME,
		TESTENV_DB_VARNAME,
		TESTENV_APPSERVER_VARNAME,
		TESTENV_MGMTAGENT_VARNAME,
		TESTENV_OS_VARNAME,
		// Results
		TESTCASE_RESULT_NAME_VARNAME,
		TESTCASE_RESULT_ID_VARNAME,
		TESTSUITE_RESULT_NAME_VARNAME,
		TESTSUITE_RESULT_ID_VARNAME,
		LABRESOURCE_NAME,
		LABRESOURCE_WEBID
	};
	
	/**
	 * Attribute and asset-type keys read from the test environment's configuration part.
	 */
	private static final String OPERATING_SYSTEM = "operatingsystem" ;//$NON-NLS-1$
	private static final String SOFTWARE_INSTALL = "SoftwareInstall" ;//$NON-NLS-1$
	private static final String CPU = "cpu" ;//$NON-NLS-1$
	
	/**
	 * Builds the built-in variables for one execution from whichever sources are non-null: the lab
	 * machine, the script, the test case execution record with its test case, plan, phase, project
	 * and test environment, the suite execution record, and the build record with its build
	 * definition. Null is returned instead of a map when the script, or the record's default
	 * script when no script is passed, has built-in variables turned off. A later put under the
	 * same key replaces the earlier value.
	 */
	public static Map<String, IVariableValue> getBuiltinVariables(IRepositoryItemService rSvc, 
			ISavedConfigurationRestService configSvc, 
			ICatalogUpdateService catSvc, 
			IQueryService qSvc,
			IProjectAliasService aliasSvc,
			IBuildDefinitionService buildDefSvc,
			IExecutionScript scriptArg,
			ITestcaseExecutionRecord tcer,
			ITestSuiteExecutionRecord tser,
			IBuildRecordHandle buildRecHndl,
			IContributorHandle contributorHandle,
			LabResource machine) throws TeamRepositoryException {

		
		Map<String, IVariableValue> builtInMap = new HashMap<String, IVariableValue>();
		
		
		//System Called by Machine Resources 
		if(machine != null)
		{
			// Machine variables are added first but are dropped as well when a script later turns
			// built-ins off.
			builtInMap.put(LABRESOURCE_WEBID, newVarValue(machine.getInternalId()));
			builtInMap.put(LABRESOURCE_NAME, newVarValue(machine.getName()));
		}
		
		
		//System Called by keywords script execution 
		if (scriptArg != null) {
			if (!scriptArg.isIncludeBuiltInVars())
				return null;
			
			// The creator variables come from contributorHandle and are filled only when a script
			// is passed.
			IContributor contributor = (IContributor) rSvc.fetchItem(contributorHandle, null);
			builtInMap.put(CREATEDBY_USER_NAME_VARNAME, newVarValue(contributor.getName()));
			builtInMap.put(CREATEDBY_USER_ID_VARNAME, newVarValue(contributor.getUserId()));
			
			builtInMap.put(SCRIPT_NAME_VARNAME, newVarValue(scriptArg.getName()));
			builtInMap.put(SCRIPT_ID_VARNAME, newVarValue(String.valueOf(scriptArg.getId())));			
		}
		
		if (tcer != null) {
			if (scriptArg==null) {
				// Without an explicit script, the record's default script decides whether
				// built-ins are included and supplies the script variables.
				IVersionedExecutionScriptHandle scripthandle = tcer.getVDefaultScript();
				IVersionedExecutionScript vScript = null;
				if (scripthandle != null) {
					vScript = (IVersionedExecutionScript)rSvc.fetchItem(scripthandle, new String[] {IVersionedExecutionScript.EXECUTION_SCRIPT_PROPERTY });
					if (vScript != null) {
						IExecutionScript script = (IExecutionScript)rSvc.fetchItem(vScript.getExecutionScript(), 
								new String[] {IExecutionScript.NAME_PROPERTY, IExecutionScript.ID_PROPERTY, "includeBuiltInVars" });
						if (script != null) {
							if (!script.isIncludeBuiltInVars())
								return null;

							builtInMap.put(SCRIPT_NAME_VARNAME, newVarValue(script.getName()));
							builtInMap.put(SCRIPT_ID_VARNAME, newVarValue(String.valueOf(script.getId())));			
						}
					}
				}
			}
			IVersionedTestCase vtestcase = (IVersionedTestCase)rSvc.fetchItem(tcer.getTestCase(), new String[] { IVersionedTestCase.TEST_CASE_PROPERTY });
			ITestCase testcase = (ITestCase)rSvc.fetchItem(vtestcase.getTestCase(), new String[] { ITestCase.NAME_PROPERTY, ITestCase.ID_PROPERTY });
			
			builtInMap.put(TESTCASE_NAME_VARNAME, newVarValue(testcase.getName()));
			builtInMap.put(TESTCASE_ID_VARNAME, newVarValue(String.valueOf(testcase.getId())));			

			builtInMap.put(TCER_NAME_VARNAME, newVarValue(tcer.getName()));
			builtInMap.put(TCER_ID_VARNAME, newVarValue(String.valueOf(tcer.getId())));			
			
			if (tcer.getTestPlan() != null) {
				IVersionedTestPlan vtp = (IVersionedTestPlan)rSvc.fetchItem(tcer.getTestPlan(), new String[] { IVersionedTestPlan.TEST_PLAN_PROPERTY });
				ITestPlan tp = (ITestPlan)rSvc.fetchItem(vtp.getTestPlan(), new String[] { ITestPlan.NAME_PROPERTY, ITestPlan.ID_PROPERTY });
				
				builtInMap.put(TESTPLAN_NAME_VARNAME, newVarValue(tp.getName()));
				builtInMap.put(TESTPLAN_ID_VARNAME, newVarValue(String.valueOf(tp.getId())));			
			}
			if (tcer.getPhase() != null) {
				ITestPhase phase = (ITestPhase)rSvc.fetchItem(tcer.getPhase(), new String[] { ITestPhase.NAME_PROPERTY, "id" });
				builtInMap.put(MILESTONE_NAME_VARNAME, newVarValue(phase.getName()));
				builtInMap.put(MILESTONE_ID_VARNAME, newVarValue(String.valueOf(phase.getId())));	
			}

			if (tcer.getProcessArea() != null) {
				IProcessArea processArea = (IProcessArea)rSvc.fetchItem(tcer.getProcessArea(), new String[] { "projectArea" });
				IProjectArea projectArea = (IProjectArea)rSvc.fetchItem(processArea.getProjectArea(), new String[] { "name" });
				// The alias comes from the alias service, not from the fetched project area.
				String projectAlias = aliasSvc.getProjectAreaAlias(processArea.getProjectArea());
				
				builtInMap.put(PROJAREA_NAME_VARNAME, newVarValue(projectArea.getName()));
				builtInMap.put(PROJAREA_ALIAS_VARNAME, newVarValue(projectAlias));
			}

			if (tcer.getConfiguration() != null) {
				AssetConfiguration testenv = (AssetConfiguration)rSvc.fetchItem(tcer.getConfiguration(), null);
				
				IProjectAreaHandle projectArea = testenv.getProjectArea();
				// The five family items are resolved up front so each installed software item can
				// be classified against them below.
				Family browsersFamily  = catSvc.getTypeById(projectArea, VerticalFamily.Browsers.getTypeId(qSvc, rSvc, projectArea));
				Family dbFamily 	   = catSvc.getTypeById(projectArea, VerticalFamily.DataBase.getTypeId(qSvc, rSvc, projectArea));
				Family adapterFamily   = catSvc.getTypeById(projectArea, VerticalFamily.TestAdapter.getTypeId(qSvc, rSvc, projectArea));
				Family appServerFamily = catSvc.getTypeById(projectArea, VerticalFamily.AppServer.getTypeId(qSvc, rSvc, projectArea));
				Family mgmtAgentFamily = catSvc.getTypeById(projectArea, VerticalFamily.ManagementAgent.getTypeId(qSvc, rSvc, projectArea));
				
				builtInMap.put(TESTENV_NAME_VARNAME, newVarValue(testenv.getName()));
				String configData = configSvc.getJsonSerializedConfig(tcer.getConfiguration());
				Configuration conf = ConfigUtils.configFromJSONString(catSvc, qSvc, rSvc, projectArea, configData);
				// Only the first configuration part of the environment is read.
				ConfigurationPart configPart = (ConfigurationPart) (Object) conf.getConfigurationPart(0);
				
				// Operating System
				if (configPart.hasAttribute(OPERATING_SYSTEM)) {
					Attribute os = (Attribute)configPart.getAttribute(OPERATING_SYSTEM);
					if (os.getValueCount() > 0) {
						// Only the first operating system value is used, for its name and its
						// installed software.
						ConfigurationPart osPart = (ConfigurationPart)os.getValue(0);
						String oSName = osPart.getAssetTypeName();
						if(RestUtils.isParameterSet(oSName)){
							builtInMap.put(TESTENV_OS_VARNAME, newVarValue(oSName));
						}
						//Software Installed on OS
						if (osPart.hasAttribute(SOFTWARE_INSTALL)) {
							Attribute softwareInstall = (Attribute)osPart.getAttribute(SOFTWARE_INSTALL);
							Object[] items = softwareInstall.getValues();
							for (int i=0; i<items.length; i++) {
								ConfigurationPart softwareItem = (ConfigurationPart)items[i];
								String swValue = softwareItem.getAssetTypeName();
								if(RestUtils.isParameterSet(swValue)){
									Family itemFamily = catSvc.getTypeById(projectArea, softwareItem.getTypeId());
									Family[] itemFamilyTree = getFamilyTree(rSvc, itemFamily);
									String varName = null;

									// The first matching family wins, in the order browser,
									// database, adapter, application server, management agent;
									// software that matches none is skipped, and a later item of
									// the same family replaces the earlier value.
									if (	   isFamilyRelated(browsersFamily, itemFamilyTree) ) varName = TESTENV_BROWSER_VARNAME;
									else if (  isFamilyRelated(dbFamily, itemFamilyTree) 	) varName = TESTENV_DB_VARNAME;
									else if (  isFamilyRelated(adapterFamily, itemFamilyTree)	) varName = TESTENV_ADAPTER_VARNAME;
									else if (  isFamilyRelated(appServerFamily, itemFamilyTree) ) varName = TESTENV_APPSERVER_VARNAME;
									else if (  isFamilyRelated(mgmtAgentFamily, itemFamilyTree)	) varName = TESTENV_MGMTAGENT_VARNAME;



									if (varName != null) {
										builtInMap.put(varName, newVarValue(swValue));
									}
								}
							}
						}
					}
				}
				
				//CPU
				if (configPart.hasAttribute(CPU)) {
					Attribute cpu = (Attribute)configPart.getAttribute(CPU);
					if (cpu.getValueCount() > 0) {
						// Only the first CPU value is used.
						ConfigurationPart cpuPart = (ConfigurationPart)cpu.getValue(0);
						String cpuName = cpuPart.getAssetTypeName();
					
						if(RestUtils.isParameterSet(cpuName)){
							builtInMap.put(TESTENV_CPU_VARNAME, newVarValue(cpuName));
						}
					}
				}
			}
		}
		
		if (tser != null) {
			// Suite variables take two fetches: the versioned suite, then the suite for its name
			// and id.
			IVersionedTestSuite vtestsuite = (IVersionedTestSuite)rSvc.fetchItem(tser.getVSuite(), new String[] { IVersionedTestSuite.TEST_SUITE_PROPERTY });
			ITestSuite testsuite = (ITestSuite)rSvc.fetchItem(vtestsuite.getTestSuite(), new String[] { ITestSuite.NAME_PROPERTY, ITestSuite.ID_PROPERTY });
			
			builtInMap.put(TESTSUITE_NAME_VARNAME, newVarValue(testsuite.getName()));
			builtInMap.put(TESTSUITE_ID_VARNAME, newVarValue(String.valueOf(testsuite.getId())));			

			builtInMap.put(TSER_NAME_VARNAME, newVarValue(tser.getName()));
			builtInMap.put(TSER_ID_VARNAME, newVarValue(String.valueOf(tser.getId())));			
		}
		
		if (buildRecHndl != null) {
			IBuildRecord buildRec = (IBuildRecord)rSvc.fetchItem(buildRecHndl, new String [] {IBuildRecord.NAME_PROPERTY, IBuildRecord.ID_PROPERTY, IBuildRecord.PROJECTAREA_PROPERTY });

			builtInMap.put(BUILDREC_NAME_VARNAME, newVarValue(buildRec.getName()));
			builtInMap.put(BUILDREC_ID_VARNAME, newVarValue(String.valueOf(buildRec.getId())));			
			
			// The build definition is looked up by the build record id within the record's project
			// area, and its variables are set only when one is found.
			IBuildDefinition buildDef = buildDefSvc.findBuildDefinitionWithBuildRecordId(buildRec.getId(), false, buildRec.getProjectArea());
			if (buildDef != null) {
				builtInMap.put(BUILDDEF_NAME_VARNAME, newVarValue(buildDef.getName()));
				builtInMap.put(BUILDDEF_ID_VARNAME, newVarValue(String.valueOf(buildDef.getId())));			
			}
		}
		
		return builtInMap;

	}
	
	/**
	 * True when parent's item id equals that of any family in the tree; a null parent, such as a
	 * family the project does not define, is never related.
	 */
	private static boolean isFamilyRelated(Family parent, Family[] childFamilyTree) throws TeamRepositoryException {
		boolean related = false;
		
		if (parent == null)
			return false;
		
		for (Family current : childFamilyTree) {
			
			if (parent.getItemId().equals(current.getItemId())) {
				related = true;
				break;
			}
		}
		return related;
	}
	
	/**
	 * Walks up the parent links and returns the ancestors, nearest first; the starting family
	 * itself is not included, and a family with no parent gives an empty array.
	 */
	private static Family[] getFamilyTree(IRepositoryItemService rSvc, Family family) throws TeamRepositoryException {
		ArrayList <Family> tree = new ArrayList<Family> ();
		
		Family currFamily = family;
		while (currFamily != null) {
			FamilyHandle parentHndl = currFamily.getParent();
			if (parentHndl == null)
				return tree.toArray(new Family[tree.size()]);
			Family parent = (Family)rSvc.fetchItem(parentHndl, IRepositoryItemService.COMPLETE);
			tree.add(parent);
			
			currFamily = parent;
		}
		
		return tree.toArray(new Family[tree.size()]);
	}
	
	/**
	 * Wraps the value's string form in a new variable value helper.
	 */
	public static IVariableValue newVarValue (Object value) {
		IVariableValue varValue = (IVariableValue) IVariableValue.HELPER_TYPE.createHelper();
		varValue.setValue((value.toString()));
		
		return varValue;
	}

	/**
	 * Searches for tool adapters of adapterType that can run the script, trying up to three times:
	 * within the test cell, outside it when the project preference allows, and including adapters
	 * with a stale heartbeat when includeDownAdapters is set. Environment criteria are used only
	 * when a configuration is given and the preference names a search type other than
	 * NO_ENVIRONMENT. When nothing is found, a localised message naming the adapter type, cell,
	 * environment and script is logged if log is non-null and thrown as AdapterNotFoundException.
	 */
	public static IToolAdapter[] findBestAvailableAdapters(IRepositoryItemService rSvc, IToolAdapterRegistrationRestService toolRestSvc, IOptionRestService optionSvc, Log log, IProjectAreaHandle projectArea, AssetConfigurationHandle configurationH, String adapterType, 
			IRemoteExecutionScript remoteScript, UUID testcellItemId, int searchLimit, EnvironmentSearchPreference envSearchPref, boolean includeDownAdapters, boolean searchOnlyFreeAdapter, boolean executeOnlyReserved, boolean isTriggeredBySchedule, UUID reservedByArtifactId) throws TeamRepositoryException {
		
		ParamsSearchBestAdapters searchParams = new ParamsSearchBestAdapters();
		searchParams.projectAreaItemId = projectArea.getItemId();
		searchParams.type = adapterType;
		

		if (configurationH != null && envSearchPref != null && envSearchPref.searchType != null && !envSearchPref.searchType.equals(EnvironmentSearchTypeEnum.NO_ENVIRONMENT)) {
			searchParams.envSearchType = envSearchPref.searchType.name();
			searchParams.catalogType = envSearchPref.envType;
			searchParams.confItemId = configurationH.getItemId();
		}else{
			searchParams.envSearchType = EnvironmentSearchTypeEnum.NO_ENVIRONMENT.name();
		}
		
		// Reservation window passed to the search, in minutes.
		searchParams.resWindowMin = 60; // An hour
		searchParams.testCellItemId = testcellItemId;
		searchParams.resultLimit = searchLimit;
		// Null leaves the heartbeat age to the service; -1 is set below for the search that also
		// takes down adapters.
		searchParams.heartBeatAgeInSecond = null;
		searchParams.searchOnlyFreeAdapter = searchOnlyFreeAdapter;
		searchParams.executeOnlyReserved = executeOnlyReserved;
		searchParams.isTriggeredBySchedule = isTriggeredBySchedule;
		
		if (remoteScript != null) {
			LabResourceHandle favMachine = remoteScript.getFavoriteMachine();
			// A script's favourite machine is passed so the search can take it into account.
			if (favMachine != null)
				searchParams.favoriteMachine = favMachine.getItemId();
		}
		
		// First search, restricted to the test cell when one is given.
		IToolAdapter[] adapters = toolRestSvc.getSearchAdaptersForExecution(searchParams);
		boolean searchWithinTestcell = true;
		
		// The search outside the cell runs only when a cell was given and the first search found
		// nothing.
		if (testcellItemId != null && (adapters == null || adapters.length == 0)) {

			searchWithinTestcell = getAdapterSearchWithinTestCellPreference(optionSvc, projectArea.getItemId());

			if (!searchWithinTestcell) {
				// We will search adapters outside of testcell
				searchParams.testCellItemId = null;
				adapters = toolRestSvc.getSearchAdaptersForExecution(searchParams);
			}
		}
		
		if(includeDownAdapters){ // also return adapters that are down
			// This retry keeps whatever test cell setting the earlier steps left.
			if(adapters == null || adapters.length ==0){
				searchParams.heartBeatAgeInSecond = -1;
				adapters = toolRestSvc.getSearchAdaptersForExecution(searchParams);
			}
		}
		
		if (adapters == null || adapters.length == 0) {
			boolean noEnvironmentSearch = EnvironmentSearchTypeEnum.NO_ENVIRONMENT.name().equals(searchParams.envSearchType);
			String message = null;
			String scriptName = remoteScript != null ? remoteScript.getName() : "";
			String confName = null;

			// The environment name is fetched only when it goes into the message.
			if (noEnvironmentSearch || configurationH == null)
				confName = "";
			else {
				AssetConfiguration configuration = (AssetConfiguration) rSvc.fetchItem(configurationH, null);
				confName = configuration.getName();
			}
			
			// The cell variants of the message are used only when the search stayed within the
			// cell.
			if (testcellItemId != null && searchWithinTestcell) {
				ResourceCollection cell = (ResourceCollection) rSvc.fetchItem(ModeledItemTypes.COLLECTION_ITEM_TYPE.createItemHandle(testcellItemId, null), null);
				if (noEnvironmentSearch)
					message = Messages.getClientString("AdapterNotFound.WithinTestcell", new Object[] { adapterType, cell.getName(), scriptName });
				else
					message = Messages.getClientString("AdapterNotFound.WithinTestcellCustomSearch", new Object[] { adapterType, cell.getName(), confName, scriptName });
			} else {
				if (noEnvironmentSearch)
					message = Messages.getClientString("AdapterNotFound.NotAvailable", new Object[] { adapterType, scriptName });
				else
					message = Messages.getClientString("AdapterNotFound.CustomSearch", new Object[] { adapterType, confName, scriptName });
			}
			if (log != null)
				log.warn(message);
			
			// The exception is thrown after logging, so callers never receive a null or empty
			// array.
			throw new AdapterNotFoundException(message);
		}
		
		return adapters;
	}
	
	/**
	 * Reads the serachAdapterWithinCell flag, keeping the key's spelling as stored in the option;
	 * defaults to true when the option, value or key is absent.
	 */
	private static boolean getAdapterSearchWithinTestCellPreference(IOptionRestService optSvc, UUID projectAreaUUID) throws TeamRepositoryException {
		boolean searchWithinCell = true;
		GetOptionParameters optParams = new GetOptionParameters();
		optParams.projectAreaItemId = projectAreaUUID;
		optParams.category = CATEGORY_EXECUTION_PREFERENCE;
 
		IOption opt = optSvc.getProjectOption(optParams);
		if(opt != null){
			String jsonPrefValue = opt.getValue();
			if (jsonPrefValue != null && jsonPrefValue.length()>0) {
				JSONObject prefJSONArray = JSONUtil.toJSONObject(jsonPrefValue);
				Object serachAdapterWithinCell =prefJSONArray.get("serachAdapterWithinCell");
				if(serachAdapterWithinCell != null){
					searchWithinCell = Boolean.valueOf(serachAdapterWithinCell.toString()).booleanValue();
				}
			}
		}

		return searchWithinCell;
	}
	
	
	// serachAdapterIfAssignedAdapterNotFound

	public static boolean getSearchOtherAdapterPreference(IOptionRestService optSvc, UUID projectAreaUUID) throws TeamRepositoryException {
		// Reads the serachAdapterIfAssignedAdapterNotFound flag in the same way, also defaulting
		// to true.
		boolean searchOtherAdapter = true;
		
		GetOptionParameters optParams = new GetOptionParameters();
		optParams.projectAreaItemId = projectAreaUUID;
		optParams.category = CATEGORY_EXECUTION_PREFERENCE;
 
		IOption opt = optSvc.getProjectOption(optParams);
		if(opt != null){
			String jsonPrefValue = opt.getValue();
			if (jsonPrefValue != null && jsonPrefValue.length()>0) {
				JSONObject prefJSONArray = JSONUtil.toJSONObject(jsonPrefValue);
				Object serachAdapterWithinCell =prefJSONArray.get("serachAdapterIfAssignedAdapterNotFound");
				if(serachAdapterWithinCell != null){
					searchOtherAdapter = Boolean.valueOf(serachAdapterWithinCell.toString()).booleanValue();
				}
			}
		}

		return searchOtherAdapter;
	}
	
	/**
	 * Collects the distinct link ends related to targetItems through the given link types. With
	 * byTarget the items are link targets and the sources are collected; otherwise the items are
	 * sources and the targets are collected. The result keeps first-seen order with no duplicates.
	 */
	public static List<IReference> getLinkedDefects(boolean byTarget, String[] linkTypeIds,	IItemHandle[] targetItems, ILinkService linkService, ILinkServiceLibrary linkServiceLibrary) throws TeamRepositoryException{
		IReference[] references = new IReference[targetItems.length];
		for (int i=0; i<targetItems.length; i++) { 
			references[i] = linkServiceLibrary.referenceFactory().createReferenceToItem(targetItems[i]);
		}
		
		List <IReference> workItemRefs = new ArrayList <IReference>();
		
		// query the links in chunks of at most 7400 references
		for (int cursor=0; cursor < references.length; cursor=((cursor+7400)<references.length)? (cursor + 7400) : references.length) {
			int toIndex = ((cursor + 7400) < references.length)? (cursor+7400) : references.length;
		
			IReference chunkReferences[] = new IReference[toIndex-cursor];
			System.arraycopy(references, cursor, chunkReferences, 0, toIndex-cursor);
	
			// Each chunk is one query, and getAllLinksFromHereOn gathers every page of that
			// query's results.
			ILinkQueryPage linkPage = byTarget ? linkServiceLibrary.findLinksByTarget(linkTypeIds, chunkReferences) :
					linkServiceLibrary.findLinksBySource(linkTypeIds, chunkReferences);
			
			
			ILinkCollection linkCollection = linkPage.getAllLinksFromHereOn();
			
			for (ILink link : linkCollection) {
			
				IReference wiRef = byTarget ? link.getSourceRef() : link.getTargetRef(); 
				// The duplicate check scans the whole list, so each link costs time in proportion
				// to the references collected so far.
				if (!isReferenceContained(workItemRefs, wiRef)) {
					workItemRefs.add(wiRef);
				} 
				
			}
		}
		return workItemRefs;
	}
	
	/**
	 * URI references match by equal URI and item references by item id; a URI reference never
	 * matches an item reference.
	 */
	private static boolean isReferenceContained(List<IReference> references, IReference referenceToCheck) throws TeamRepositoryException {
		assert (referenceToCheck != null);
		assert(references != null);
		boolean found = false;
		for (IReference wiRef : references) {
			assert(wiRef != null);
			if (wiRef.isURIReference() && referenceToCheck.isURIReference()) {
				IURIReference wiRef1 = (IURIReference)wiRef;
				IURIReference wiRef2 = (IURIReference)referenceToCheck;
				
				if (wiRef1.getURI() != null && wiRef1.getURI().equals(wiRef2.getURI())) {
					// we have a match
					found = true;
					break;
				}
			} else if (wiRef.isItemReference() && referenceToCheck.isItemReference()) {
				// Handles are compared by item id, so different states of one item count as the
				// same reference.
				IItemHandle wiHnd1 = (IItemHandle)wiRef.resolve();
				IItemHandle wiHnd2 = (IItemHandle)referenceToCheck.resolve();
				if (wiHnd1 != null && wiHnd2 != null && wiHnd1.getItemId().equals(wiHnd2.getItemId())) {
					// We have a match
					found = true;
					break;
				}
			}
		}
		return found;
	}
	/**
	 * Reserves the machine that hosts the adapter for the given window, without the artifact
	 * check.
	 */
	public static UUID reserveMachineByAdapter(IRepositoryItemService rSvc, IReservationRestService reserSvc, 
			boolean failIfReservedBySomeoneElse, Integer resWindowMin,
			UUID adapterId, Log log) throws TeamRepositoryException {
		IToolAdapterHandle adapterH = (IToolAdapterHandle)IToolAdapter.ITEM_TYPE.createItemHandle(adapterId, null);
		IToolAdapter adapter = (IToolAdapter) rSvc.fetchItem(adapterH, null);
		return reserveMachine(rSvc, reserSvc, adapter.getMachine(), failIfReservedBySomeoneElse, resWindowMin, log, false, null);
	}
	
	/**
	 * Same as the full overload with ifReservedDontShow false.
	 */
	public static UUID reserveMachine(IRepositoryItemService rSvc, IReservationRestService reserSvc, 
			LabResourceHandle machineH, boolean failIfReservedBySomeoneElse,
			Integer resWindowMin, Log log, boolean doReserveByArtifactCheck, UUID reservedByArtifactId) throws TeamRepositoryException {
		return reserveMachine( rSvc, reserSvc, machineH, failIfReservedBySomeoneElse, resWindowMin, log, doReserveByArtifactCheck, reservedByArtifactId, false);
	}
	
	/**
	 * Asks the reservation service to reserve the machine from now for resWindowMin minutes, or 30
	 * minutes when the window is null or not positive, and returns the first reservation id. A
	 * service failure is logged and gives null, as does an empty reply, so callers must treat null
	 * as not reserved. log must be non-null whenever the service throws.
	 */
	public static UUID reserveMachine(IRepositoryItemService rSvc, IReservationRestService reserSvc, 
			LabResourceHandle machineH, boolean failIfReservedBySomeoneElse,
			Integer resWindowMin, Log log, boolean doReserveByArtifactCheck, UUID reservedByArtifactId, boolean ifReservedDontShow) throws TeamRepositoryException {
		UUID reservationUUID = null;
		
		ReservationGapParameter reserveParam = new ReservationGapParameter();
		reserveParam.assetUuid = machineH.getItemId();
		reserveParam.failIfReserved = failIfReservedBySomeoneElse;
		reserveParam.doReserveByArtifactCheck = doReserveByArtifactCheck;
		reserveParam.reservedByArtifactId = reservedByArtifactId;
		
		long currentTimeInMillis = System.currentTimeMillis();
		long reserveDuration = currentTimeInMillis;
		
		if (resWindowMin != null && resWindowMin > 0) {
			// Example: 60 minutes adds 60 * 60 * 1000 = 3,600,000 ms to the start time.
			reserveDuration += resWindowMin * 60 * 1000;
		} else {
			reserveDuration += (1800 * 1000); //default reservation 30 min
		}

		// Both ends come from the same captured time, so the window has exactly the requested
		// length.
		reserveParam.from = new Timestamp(currentTimeInMillis);
		reserveParam.to = new Timestamp(reserveDuration);
		reserveParam.ifReservedDontShow = ifReservedDontShow;
		UuidArrayDTO reservationsDTO = null;
		
		try {
			reservationsDTO = reserSvc.postReserveGaps(reserveParam);
		} catch(TeamRepositoryException e) {
			// The error is logged and not rethrown, so failure shows up only as a null return.
			log.error(e.getMessage());
		}
		
		
		boolean reservationDone = reservationsDTO != null && reservationsDTO.getIds().size() > 0;
		
		if (reservationDone) {
			// Only the first reservation id is kept.
			reservationUUID = (UUID) reservationsDTO.getIds().get(0);
		}
		
		return reservationUUID;
	}
	
	/**
	 * True only when every character is printable ASCII; null gives false and an empty string
	 * gives true.
	 */
	public static boolean isAscii(String str) { 
		if (str == null) 
			return false; 
		int sz = str.length(); 
		for (int i = 0; i < sz; i++) { 
			if (!isAscii(str.charAt(i))) { 
				return false; 
			} 
		} 
		return true; 
	} 
	
	/**
	 * Accepts codes 32 (space) through 126; tab, newline and other control characters count as
	 * non-ASCII.
	 */
	public static boolean isAscii(char ch) { 
		if (ch >= 32 && ch < 127) 
			return true; 
		
		return false; 
	}
	
	/**
	 * Rates an adapter by how many polling intervals have passed since its last heartbeat, with
	 * all three values in the same time unit. Example with a 60 s interval: heard 100 s ago is
	 * green (at most 120), 300 s ago yellow, and 700 s ago red (over 600).
	 */
	public static AdapterHealth getAdapterHealth(long currentTimeMillis, long adapterPollingInterval, long lastAdapterHeartbeat) {
		//difference between last time we heard from adapter
		long timeSinceHeard = currentTimeMillis - lastAdapterHeartbeat;
		
		if (timeSinceHeard <= 2 * adapterPollingInterval) {
			return AdapterHealth.GREEN_LITERAL;
		} else if (timeSinceHeard > 10 * adapterPollingInterval) {
			return AdapterHealth.RED_LITERAL;
		}
		
		return AdapterHealth.YELLOW_LITERAL;
	}
	
	/**
	 * Finds the attachments referenced by src attributes in step content and returns their item
	 * ids in document order. Only a src value holding "/attachment/" or the attachment REST
	 * service path before its closing quote is resolved, so embedded base64 images and other links
	 * are skipped. A lookup failure is logged and that link skipped; empty content or content
	 * without src gives an empty list.
	 */
	public static ArrayList<UUID> getInlineAttachments(IRepositoryItemService rSvc, IAttachmentRestService attachService,  IQueryService qSvc, String stepContent) {
		ArrayList<UUID> attachments = new ArrayList<UUID> ();

		
		if (stepContent != null && stepContent.trim().length() > 0) {
			// URL escapes, escaped markup and Unicode escapes are all removed before searching, so
			// encoded markup is found as plain text.
			stepContent = Util.unEscapeCleanCode(CommonUtils.unEscapeURL(stepContent));
			stepContent = CommonUtils.unEscapeUnicode(stepContent);
			StringBuffer buffer = new StringBuffer(stepContent);
			

			// content can contain base 64 encoded image, we need to ignore that
			// content can also contain a link referencing attachment service (with attachment
			// id embedded in content). Make sure attachment is within the link
			int startLinkIndex = buffer.indexOf("src=\"");  //$NON-NLS-1$
			if (startLinkIndex == -1)
				//no inline attachments
				return attachments;
			
			while(startLinkIndex > -1) {
				int startAttachmentUrl = startLinkIndex + "src=\"".length();  //$NON-NLS-1$
				
				// The closing quote bounds the URL; without one the scan stops and what was found
				// so far is returned.
				int endLinkIndex = buffer.indexOf("\"", startAttachmentUrl + 1);  //$NON-NLS-1$
				
				if (endLinkIndex == -1)
					return attachments;
				
				// The marker must fall before the closing quote, so a marker in a later attribute
				// does not count.
				int attachmentIndex = buffer.indexOf("/attachment/", startAttachmentUrl);  //$NON-NLS-1$
				//check if we found an attachment marker within the image URL
				if (attachmentIndex == -1 || attachmentIndex > endLinkIndex) {
					//check if we are  using attachment service partial URL
					attachmentIndex = buffer.indexOf(ATTACHMENT_REST_SERVICE, startAttachmentUrl);
					if (attachmentIndex == -1 || attachmentIndex > endLinkIndex) {
						// No attachment marker in this URL, so the scan moves to the next src.
						startLinkIndex = buffer.indexOf("src=\"", startLinkIndex +  "src=\"".length());  //$NON-NLS-1$
						continue;
					}
				}
				
				String attachmentURL = buffer.substring(startAttachmentUrl, endLinkIndex);
				if (attachmentURL != null) {
					try {
						//Fetch the attachment
						IAttachmentHandle attachmentH = JaxbUtils.getAttachment(qSvc, attachService, attachmentURL, "urn:com.ibm.rqm:"); //$NON-NLS-1$
						if (attachmentH != null) {
							attachments.add(attachmentH.getItemId());
						}
					} catch (TeamRepositoryException e) {
						LogUtils.error("com.ibm.rqm.execution.service", e, "EXEC_RESULT_REST_SVC_ERROR4", new Object[] {attachmentURL}); //$NON-NLS-1$ //$NON-NLS-2$
					} 
				}
				
				// The next search starts after this src value's opening.
				startLinkIndex = buffer.indexOf("src=\"", startAttachmentUrl);  //$NON-NLS-1$
			}
		} else {
			//no inline attachments
			return attachments;
		}
		
		return attachments;
	}
	
	/**
	 * Reads the whole content into memory and decodes it with the content's own character
	 * encoding; an unknown encoding is wrapped in TeamRepositoryException. Null content gives
	 * null.
	 */
	public static String fromIContent(IContentService contentSvc, IContent content) throws TeamRepositoryException {
		if (content != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			contentSvc.retrieveContent(content, outputStream);
			try {
				return outputStream.toString(content.getCharacterEncoding());
			} catch (UnsupportedEncodingException u) {
				throw new TeamRepositoryException(u);
			}
		}
		return null;
	}

	/**
	 * Same as fromIContent, but reads through the mapping content service.
	 */
	public static String fromXHtmlIContent(IMappingContentService mappingSvc, IContent content) throws TeamRepositoryException {
		if (content != null) {
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			mappingSvc.retrieveContent(content, outputStream);
			try {
				return outputStream.toString(content.getCharacterEncoding());
			} catch (UnsupportedEncodingException u) {
				throw new TeamRepositoryException(u);
			}
		}
		return null;

	}
	
	/**
	 * True only when the script belongs to the step's versioned test case and is not archived; a
	 * null script handle gives false.
	 */
	public static boolean validateSuiteStepScript(IRepositoryItemService rSvc, ITestSuiteStep step, IVersionedExecutionScriptHandle vScriptHandle) throws TeamRepositoryException {
		if (vScriptHandle == null)
			return false;
		
		IVersionedTestCaseHandle vTestcaseH = step.getVTestCase();
		IVersionedTestCase vTestcase = (IVersionedTestCase)rSvc.fetchItem(vTestcaseH, null);
		IVersionedExecutionScriptHandle vScriptH;
		
		for (Iterator iterator = vTestcase.getVScripts().iterator(); iterator.hasNext();) {
			vScriptH = (IVersionedExecutionScriptHandle) iterator.next();
			
			if (vScriptHandle.sameItemId(vScriptH) ) {
				IVersionedExecutionScript vTestScript = (IVersionedExecutionScript)rSvc.fetchItem(vScriptH, null);

				if (vTestScript.isArchived())
				 	//if vScript is archived, we want to return invalid.
					return false;
				else
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Picks the script to run for a suite step: the step's own script when the test case still
	 * lists it and it is not archived, otherwise the first unarchived script of the test case.
	 * Null comes back when the step has no script, the test case has none, or all are archived.
	 */
	public static IVersionedExecutionScript getValidSuiteStepTestScript(IRepositoryItemService rSvc, ITestSuiteStep step) throws TeamRepositoryException {
		IVersionedTestCaseHandle vTestcaseH = step.getVTestCase();
		IVersionedExecutionScriptHandle defaultScript = step.getVScript();
		IVersionedExecutionScriptHandle vScriptH;
		IVersionedExecutionScript vTestScript;

		if (defaultScript == null)
			return null;
		
		IVersionedTestCase vTestcase = (IVersionedTestCase)rSvc.fetchItem(vTestcaseH, null);
		int size = vTestcase.getVScripts().size();
		
		//testcase doesn't have any testScripts, return null
		if (size == 0)
			return null;
		
		for (Iterator iterator = vTestcase.getVScripts().iterator(); iterator.hasNext();) {
			vScriptH = (IVersionedExecutionScriptHandle) iterator.next();
			
			if (defaultScript.sameItemId(vScriptH) ){
				vTestScript = (IVersionedExecutionScript)rSvc.fetchItem(vScriptH, null);

				// An archived default script ends the first search, and the loop below then picks
				// another script.
				if (!vTestScript.isArchived())
					return vTestScript;
				else
					break;
			}
		}
		
		for (Iterator iterator = vTestcase.getVScripts().iterator(); iterator.hasNext();) {
			vScriptH = (IVersionedExecutionScriptHandle) iterator.next();			
			// Every script is fetched in turn until an unarchived one is found.
			vTestScript = (IVersionedExecutionScript)rSvc.fetchItem(vScriptH, null);
			if (!vTestScript.isArchived())
				return vTestScript;
		}
		
		return null;
	}
	
	/**
	 * Returns the hostname attribute of the operating system part of the adapter's machine
	 * configuration when present. Any failure while reading the machine is ignored, and the
	 * adapter's own host name is returned when no machine, operating system or hostname value is
	 * found.
	 */
	public static String getMachineHostNameByAdapter(IRepositoryItemService rSvc, IScrudService scrudSvc, IToolAdapter toolAdapter) throws TeamRepositoryException {
		LabResourceHandle machineH = toolAdapter.getMachine(); //machine associated with adapter
		LabResource machine;
		if (machineH != null) {
			try {
				machine = (LabResource) rSvc.fetchItem(machineH, null);
				// The machine is converted to a configuration part so its attributes can be read
				// like a test environment's.
				ResolvedConfigurationPart conf = scrudSvc.convertObjectToConfigurationPart(machine);
				
				if (conf != null) {
					Attribute os = conf.getAttribute("operatingsystem");
					
					if (os != null && os.getValueCount() > 0) {
						ConfigurationPart osPart = (ConfigurationPart)os.getValue(0);
						Attribute hostName = osPart.getAttribute("hostname");
						if (hostName != null && hostName.getValueCount() > 0)
							return (String)hostName.getValue(0);
					}
				}
			} catch(Exception e) {
				
			}

		}
		return toolAdapter.getHostName();
	}
	
	/**
	 * Builds a lock key by joining the UUID strings of the test case and of whichever plan,
	 * configuration and phase are given, in that order; the test case handle must not be null.
	 */
	public static String getBucketLockStringForTER(IVersionedTestCaseHandle tc, IVersionedTestPlanHandle tp, AssetConfigurationHandle config, ITestPhaseHandle phase) {
		StringBuffer bucketLockString = new StringBuffer(tc.getItemId().getUuidValue());

		if (tp != null) {
			bucketLockString.append(tp.getItemId().getUuidValue());
		}
		
		if (config != null) {
			bucketLockString.append(config.getItemId().getUuidValue());
		}

		if (phase != null) {
			bucketLockString.append(phase.getItemId().getUuidValue());
		}

		return bucketLockString.toString();
	}
	
	/**
	 * Same key scheme as getBucketLockStringForTER, starting from the test suite, which must not
	 * be null.
	 */
	public static String getBucketLockStringForTSER(IVersionedTestSuiteHandle ts, IVersionedTestPlanHandle tp, AssetConfigurationHandle config, ITestPhaseHandle phase) {
		StringBuffer bucketLockString = new StringBuffer(ts.getItemId().getUuidValue());

		if (tp != null) {
			bucketLockString.append(tp.getItemId().getUuidValue());
		}
		
		if (config != null) {
			bucketLockString.append(config.getItemId().getUuidValue());
		}

		if (phase != null) {
			bucketLockString.append(phase.getItemId().getUuidValue());
		}
		
		return bucketLockString.toString();
	}
	
	/**
	 * Get  channel's UUIDs which are part of test environment
	 * 
	 * @param confH test environment, or null for no environment
	 * @return the channel UUIDs, or null if there are none
	 * @throws TeamRepositoryException 
	 */
	public static UUID[] getChannelUUIDs(AssetConfigurationHandle confH, IRepositoryItemService rSvc, ISavedChannelRestService cSvc, IProjectAreaHandle projectArea) throws TeamRepositoryException{
		List<UUID> UUIDList = new ArrayList<UUID>();
		if (confH != null) {
			AssetConfiguration config = (AssetConfiguration) rSvc.fetchItem(confH, null);
			List<ChannelHandle> handles = config.getChannels();
			
			for (ChannelHandle handle : handles) {
				Channel channel = (Channel) rSvc.fetchItem(handle, null);
				// Deleted channels are left out even though the environment still lists them.
				if(channel.isDeleted())
					continue; // we have deleted channel in test env.
				UUIDList.add(handle.getItemId());
			}
		} else { //This is 'No Environment'
			// Without an environment, the project's empty channels are used instead.
			ChannelHandle[] channels = cSvc.getEmptyChannels(projectArea);
			if(channels != null && channels.length > 0){
				for(ChannelHandle channel  : channels){
					UUIDList.add(channel.getItemId());
				}
			}
		}

		// An empty list is reported as null rather than an empty array.
		if (UUIDList.size() > 0)
			return UUIDList.toArray(new UUID[UUIDList.size()]);
		return null;
	}

	
	/**
	 * replace datapool and Variables in description with actual values obtained from datapool and execution step result.
	 * @param description
	 * @param datapoolIdAndColumnMap
	 * @param record
	 * @param result
	 * @param rSvc
	 * @return
	 * @throws TeamRepositoryException
	 */
	public static String replaceDatapoolAndVariables(String description, Map<String, Integer> datapoolIdAndColumnMap, RecordDTO record, IExecutionTaskResult result, IRepositoryItemService rSvc) throws TeamRepositoryException{
		
		// Execution variable names are read only when a result is given.
		List<IVariableNameHandle> evs = result != null ? result.getExecutionVariableNames() : null;
		
		// Text is rewritten only when there is something to substitute: a datapool record with its
		// column map, or at least one execution variable.
		if(description != null && ((datapoolIdAndColumnMap != null && record !=null ) || (evs != null && evs.size() != 0))){
			// Maps each variable name to its value, stored in the result as an extension keyed by
			// the name item's UUID.
			Map<String, String> variableMap = new HashMap<String, String>();
			if(evs != null && evs.size() != 0){
				for (IVariableNameHandle ev : evs) {
					IVariableName  variable = (IVariableName)rSvc.fetchItem(ev, null);
					String value = result.getMediumStringExtension(ev.getItemId().getUuidValue());
					variableMap.put(variable.getName(), value);
				}
			}
			description = CommonUtils.unescape(description);
			description = CommonUtils.unEscapeUnicode(description);
			
			// Text that unescapes to blank is returned as unescaped, without scanning.
			if(description.trim().length() == 0){
				return description;
			}
			String openingButtonTag = "<button";
			String closingButtonTag = "</button>";
			String DATAPOOL_VARIABLE = "name=\"variable\"";
			String EXE_VARIABLE  = "name=\"ExecVariable\"";
			String EXE_VAR_VALUE = "name=\"ExecVariableValue\"";
			
			int startIndex = description.indexOf(openingButtonTag);
			// Lower-case button markup with quoted attributes is tried first; if none is found,
			// upper-case markup with unquoted attribute values is used for the rest of the scan.
			if (startIndex == -1) {
				startIndex = description.indexOf("<BUTTON");
				if (startIndex != -1) {
					openingButtonTag = "<BUTTON";
					closingButtonTag = "</BUTTON>";
					DATAPOOL_VARIABLE = "name=variable";
					EXE_VARIABLE  = "name=ExecVariable";
					EXE_VAR_VALUE = "name=ExecVariableValue";
				}
			}
			
			if (startIndex == -1){ // no button tags, nothing to replace
				return description;
			}
			
			while(startIndex > -1){
				// Each pass handles the button starting at startIndex, and endIndex is the first
				// character after it.
				int endButtonIndex = description.indexOf(closingButtonTag, startIndex);
				int endIndex = endButtonIndex + closingButtonTag.length();
				if(endButtonIndex == -1){ // This is just in case we have a button which is  xyz/>
					// A self-closing button ends at "/>"; with neither ending the text is returned
					// as it stands.
					endButtonIndex = description.indexOf("/>", startIndex);
					if(endButtonIndex == -1) // just be on safe side to handle issue
						return description;
					endIndex = endButtonIndex  + "/>".length();
				}
				if(variableMap != null){
					 
					// The marker must appear before this button's closing tag to belong to it.
					int exeVarIndex = description.indexOf(EXE_VARIABLE, startIndex);
					if(exeVarIndex != -1 && exeVarIndex < endButtonIndex){
						// The variable name is the text between the last ">" before the closing
						// tag and that tag, trimmed and HTML-unescaped.
						String exeVariable = description.substring(description.lastIndexOf(">", endButtonIndex) + 1, endButtonIndex);
						exeVariable = Util.unescapeHTML(exeVariable.trim()); 
						String value = variableMap.get(exeVariable);

						//Check if `Excution Variable Value` tag also exist for this `Execution Variable`, We need to skip it.
						int exeVarValueIndex = description.indexOf(EXE_VAR_VALUE, endButtonIndex);
						// When a value marker appears anywhere later in the text, start and end
						// move to the next button, so the replacement covers that following button
						// and leaves this one in place.
						if(exeVarValueIndex > -1){
							//`Execution Variable value` tag exist,we need to grab end buttion from this transcation.
							startIndex =  description.indexOf(openingButtonTag, endButtonIndex);
							endButtonIndex = description.indexOf(closingButtonTag, startIndex);
							endIndex = endButtonIndex + closingButtonTag.length();
						}
						
						if(value != null){
							// The value is HTML-escaped and wrapped in a highlighted span;
							// scanning resumes after the inserted text so the value itself is
							// never rescanned.
							value = "<span style=\"color: rgb(0, 0, 0); background-color: rgb(202, 229, 243);\">" + escapeHtmlText(value) + "</span>";
							description =  description.substring(0,startIndex) + value + description.substring(endIndex);
							startIndex = description.indexOf(openingButtonTag, startIndex + value.length());
							continue;
						}else{
							// An unknown variable leaves its button in place.
							startIndex = description.indexOf(openingButtonTag, endButtonIndex);
							continue;
						}
						 
					}
					
				}
				if(record != null && datapoolIdAndColumnMap != null){
					int varIndex = description.indexOf(DATAPOOL_VARIABLE, startIndex);
					
					if(varIndex != -1 && varIndex <= endButtonIndex){ //This is `value` button 
						String datapoolVariable = description.substring(description.lastIndexOf(">", endButtonIndex) + 1, endButtonIndex);
						datapoolVariable = Util.unescapeHTML(datapoolVariable.trim()); 
						String data = null;
						// The map gives the index of the record cell holding the variable's value,
						// and that cell is inserted in bold, escaped. Example: a map entry with
						// index 2 inserts the record's third cell.
						Integer rowIndex = datapoolIdAndColumnMap.get(datapoolVariable); 
						if(rowIndex != null){
							data = "<b>" + escapeHtmlText(String.valueOf(((CellDTO)record.getCells().get(rowIndex.intValue())).getValue())) + "</b>";
							description =  description.substring(0,startIndex) + data + description.substring(endIndex);
							startIndex = description.indexOf(openingButtonTag, startIndex + data.length());
							continue;
						}else{
							// A name missing from the map leaves the button as it was.
							startIndex = description.indexOf(openingButtonTag, endIndex);
							continue;
						}
					}else{
						startIndex = description.indexOf(openingButtonTag, endIndex);
						continue;	
					}
				}
				// Buttons of neither kind are skipped.
				startIndex = description.indexOf(openingButtonTag, endIndex);
			
			}
			return description;
		}
		return description;
	}
	
	/**
	 * Escapes the five HTML special characters so inserted values stay text; for example a<b
	 * becomes a&lt;b.
	 */
	private static String escapeHtmlText(String text) {
		StringBuilder escaped = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			switch (ch) {
				case '&': escaped.append("&amp;"); break; //$NON-NLS-1$
				case '<': escaped.append("&lt;"); break; //$NON-NLS-1$
				case '>': escaped.append("&gt;"); break; //$NON-NLS-1$
				case '"': escaped.append("&quot;"); break; //$NON-NLS-1$
				case '\'': escaped.append("&#39;"); break; //$NON-NLS-1$
				default: escaped.append(ch);
			}
		}
		return escaped.toString();
	}
	
	/**
	 * Copies varMap into the result's execution variables, clearing the old names and values first
	 * when clearVariables is set. Each name and value is cut to medium string size, a shared
	 * variable name item is found or created and saved, its handle is added to the result's list
	 * if no name with that text is already there, and the value is stored as an extension keyed by
	 * the name item's UUID. The result itself is not saved.
	 */
	public static void updateVariablesInResult(IExecutionTaskResult result, boolean clearVariables,
			Map<String, IVariableValue> varMap, IExecutionResultService erSvc,
			IRepositoryItemService rSvc) throws TeamRepositoryException{
		List<IVariableNameHandle> evNames = result.getExecutionVariableNames();
		
		if (clearVariables) {
			for (IVariableNameHandle varNameH : evNames) {
				// Each extension is unset before the list is cleared, so no value is left without
				// its name.
				result.unsetMediumStringExtension(varNameH.getItemId().getUuidValue());
			}
			// Clears the list returned by the result, so the result's own name list is emptied.
			evNames.clear();
			
		}
		
		Set<Entry<String, IVariableValue>> srcVariableEntries = varMap.entrySet();
		
		for (Entry<String, IVariableValue> srcEntry : srcVariableEntries) {
			String strVarName = srcEntry.getKey();
			if (!Util.isMediumString(strVarName))
				strVarName = Util.trimToMediumString(strVarName); // Variable names are restricted to medium string

			IVariableNameHandle varNameH = null;
			String varValue = srcEntry.getValue().getValue();
			if (!Util.isMediumString(varValue))
				varValue = Util.trimToMediumString(varValue); // Variable values are restricted to medium string size

			// Variable name items are shared by name, so one name reuses one item across results.
			IVariableName varName = erSvc.findVariableName(strVarName);
			if (varName == null) {
				varName = (IVariableName) IVariableName.ITEM_TYPE.createItem();
				varName.setName(strVarName);
				// A new name item is saved in its own transaction before it is referenced.
				varName = (IVariableName) TransactionUtils.saveItem(rSvc, varName);
			}
			varNameH = (IVariableNameHandle) varName.getItemHandle();

			// Names are compared by text after fetching each listed item, so the check costs one
			// fetch per name already listed.
			if (getVariableNameFromList(evNames, strVarName, rSvc) == null)
				evNames.add(varNameH);
			// This maps unique variable name to the value of this execution result
			result.setMediumStringExtension(varNameH.getItemId().getUuidValue(), varValue);
		}
	}
	
	
	/**
	 * Returns the first handle whose fetched name equals varName, or null; a null varName never
	 * matches.
	 */
	public static IVariableNameHandle getVariableNameFromList(List<IVariableNameHandle> names, String varName, IRepositoryItemService rSvc) throws TeamRepositoryException {
		IVariableNameHandle rtn = null;
		for(IVariableNameHandle nameH : names) {
			IVariableName name = (IVariableName) rSvc.fetchItem(nameH, null);
			String nameStr = name.getName();
			if(nameStr != null && varName !=null && nameStr.equals(varName)) {
				rtn = nameH;
				break;
			}
		}
		return rtn;
	}
	
	
	
	/**
	 * Serialises the execution variables as a JSON array of objects with name and value, or null
	 * when there are none.
	 */
	public static String getResultExecutionVariablesAsJSON(IExecutionTaskResult result, IRepositoryItemService rSvc) throws TeamRepositoryException{
		String rtn = null;
		List<IVariableNameHandle> execVarNames = result.getExecutionVariableNames();
		if(execVarNames != null && execVarNames.size() > 0){
			JSONArray jsonArray = new JSONArray();
			for (IVariableNameHandle varNameH : execVarNames) {
				IVariableName  varName = (IVariableName)rSvc.fetchItem(varNameH, null);
				String value = result.getMediumStringExtension(varNameH.getItemId().getUuidValue());
				@SuppressWarnings("unchecked")
				JSONObject jsonVariable = new JSONObject();
				jsonVariable.put("name", varName.getName());
				jsonVariable.put("value", value);	
				jsonArray.add(jsonVariable);
			}

			rtn = (jsonArray.size() > 0)? jsonArray.toString(): null;
		}
		return rtn;
	}
	
	/**
	 * Returns the result's variable map merged with its execution variables, where an execution
	 * variable replaces a map entry of the same name. A map is always returned, empty when neither
	 * source has entries.
	 */
	public static Map<String, IVariableValue> getExecutionVariablesFromResult(IExecutionTaskResult result, IRepositoryItemService rSvc) throws TeamRepositoryException {
		Map<String, IVariableValue> varMap = new HashMap<String, IVariableValue>();
		
		if (result.getVariableMap() != null && result.getVariableMap().size() > 0)
			varMap.putAll(result.getVariableMap());
		List<IVariableNameHandle> execVarNames = result.getExecutionVariableNames();
		if (execVarNames != null) {
			for (IVariableNameHandle varNameH : execVarNames) {
				IVariableName varName = (IVariableName) rSvc.fetchItem(varNameH, null);
				String value = result.getMediumStringExtension(varNameH.getItemId().getUuidValue());
				IVariableValue varValue = (IVariableValue) IVariableValue.HELPER_TYPE.createHelper();
				varValue.setValue(value);
				// Each value is wrapped in a new helper object, so the returned map does not share
				// value objects with the result's extensions.
				varMap.put(varName.getName(), varValue);
			}
			return varMap;
		}
		return varMap;
	}
	
	
}
