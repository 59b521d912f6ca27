/*
 * Defines the remote service contract for test cases. It joins save participation (typed on
 * ParamsPostTestCase), paged search, attachment handling and workflow state information. Reads
 * take ParamsGetTestCases and return full TestCaseDTO, TestCaseSummaryDTO or versioned
 * IVersionedTestCase arrays. The toDTO, toTestCasesDTO, toSummaryDTO and toMinimalDTO methods turn
 * versioned items into those shapes. Writes go through ParamsPostTestCase for single saves and
 * snapshots, and ParamsPostBulkChangeTestCase for bulk edits. Archive, lock, suspect changes and
 * snapshot queries have their own wrappers. The nested wrappers are public field bags whose
 * defaults decide which parts of a test case a caller gets resolved.
 */
package com.ibm.rqm.planning.common.service.rest;

import com.ibm.rqm.common.rest.dto.AllPagedItemResultsDTO;
import com.ibm.rqm.common.rest.dto.PagedSearchResultDTO;
import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IWorkflowStateInfoProvider;
import com.ibm.rqm.planning.common.web.rest.dto.ItemDTO;
import com.ibm.rqm.planning.common.web.rest.dto.SnapshotInfo;
import com.ibm.rqm.planning.common.web.rest.dto.TestCaseDTO;
import com.ibm.rqm.planning.common.web.rest.dto.TestCaseSummaryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.VersionableItemDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

import java.util.Map;

/**
 * The type argument of ISaveParticipant ties this service's save participation to
 * ParamsPostTestCase.
 */
public interface ITestCaseRestService extends ITeamModelledRestService, ISaveParticipant<ITestCaseRestService.ParamsPostTestCase>, IPagedSearchRestService,
		IAttachmentItemRestService, IWorkflowStateInfoProvider {

	String TEST_CASE_OPERATION_ID = "com.ibm.rqm.planning.testcase.save";
	/**
	 * Fields in an interface are implicitly public static final, so these two unmodified constants
	 * behave exactly like the explicit ones below.
	 */
	String OPERATION_ATTR_PRECOMMIT_TESTSCRIPTS = "preCommitTestscripts";

	/**
	 * Matched as exact strings; note the spaces in the section actions.
	 */
	public static final String ACTION_CREATE = "create";
	public static final String ACTION_EDIT = "edit";
	public static final String ACTION_SECTION_CREATE = "create section";
	public static final String ACTION_SECTION_REMOVE = "remove section";
	public static final String ACTION_ARCHIVE = "archive";
	public static final String ACTION_LOCK = "lock";
	public static final String ACTION_UNLOCK = "unlock";

	/**
	 * A preference key string. getTestcasePreferences returns String-to-Boolean preferences for
	 * one process area UUID.
	 */
	public static final String PREF_USE_TRIGGER_ACTIVITY = "useTriggerActivity";

	TestCaseDTO[] getTestCasesDTO(ParamsGetTestCases params) throws TeamRepositoryException;

	/**
	 * Takes the same ParamsGetTestCases wrapper as getTestCasesDTO and returns the same
	 * TestCaseDTO array type.
	 */
	TestCaseDTO[] postRetrieveTestCasesDTO(ParamsGetTestCases params) throws TeamRepositoryException;

	TestCaseSummaryDTO[] getTestCasesSummaryDTO(ParamsGetTestCases params) throws TeamRepositoryException;

	TestCaseSummaryDTO[] getTestPlanTestCasesDTO(ParamsGetTestPlanTestCases params) throws TeamRepositoryException;

	TestCaseSummaryDTO[] getRequirementTestCasesDTO(ParamsGetRequirementTestCases params) throws TeamRepositoryException;

	/**
	 * Takes PagedSearchParamWrapper and returns PagedSearchResultDTO, unlike the array-returning
	 * summary lookups above.
	 */
	PagedSearchResultDTO getPagedTestPlanTestCasesResultDTO(PagedSearchParamWrapper params) throws TeamRepositoryException;

	PagedSearchResultDTO getPagedTestSuiteTestCasesResultDTO(PagedSearchParamWrapper params) throws TeamRepositoryException;

	AllPagedItemResultsDTO getAllParentArtifactItemHandles(AllItemHandlesParamWrapper params) throws TeamRepositoryException;

	TestCaseSummaryDTO[] getTestScriptTestCases(ParamsGetTestScriptTestCases params) throws TeamRepositoryException;

	TestCaseSummaryDTO[] postBulkChangeTestCaseSummaryDTO(ParamsPostBulkChangeTestCase params) throws TeamRepositoryException;

	SnapshotInfo postTestCaseSnapshot(ParamsPostTestCase params) throws TeamRepositoryException;

	TestCaseDTO postTestCaseDTO(ParamsPostTestCase params) throws TeamRepositoryException;

	int postArchiveTestCases(ParamsArchive params) throws TeamRepositoryException;

	TestCaseDTO postLockTestCase(ParamsLock params) throws TeamRepositoryException;

	IVersionedTestCase postTestCaseRisk(ParamsPostArtifactRisk params) throws TeamRepositoryException;

	TestCaseSummaryDTO[] postChangeSuspectTestCase(ParamsChangeSuspect params) throws TeamRepositoryException;

	SnapshotInfo[] getSnapshots(ParamsGetSnapshots params) throws TeamRepositoryException;

	IVersionedTestCase[] getTestCasesAsVersionable(ParamsGetTestCases params) throws TeamRepositoryException;

	IVersionedTestCase postTestCase(ParamsPostTestCase params) throws TeamRepositoryException;

	/**
	 * Resolution is controlled by a single boolean here. toTestCasesDTO takes ParamsToTestCaseDTO,
	 * which carries resolveMinimalTestCase plus per-part flags.
	 */
	TestCaseDTO[] toDTO(IVersionedTestCase[] testCases, boolean resolveMinimal) throws TeamRepositoryException;

	TestCaseDTO[] toTestCasesDTO(IVersionedTestCase[] testCases, ParamsToTestCaseDTO params) throws TeamRepositoryException;

	TestCaseSummaryDTO[] toSummaryDTO(IVersionedTestCase[] testCases) throws TeamRepositoryException;

	TestCaseSummaryDTO[] toMinimalDTO(IVersionedTestCase[] testCases) throws TeamRepositoryException;

	/**
	 * The final modifier only stops reassignment of the parameter inside implementations; callers
	 * see no difference.
	 */
	String getTestCasesCreationTime(final ParamsGetTestCasesCreationTime params) throws TeamRepositoryException;

	void postSetTestCasesAsSuspect(ParamsChangeSuspect params) throws TeamRepositoryException;

	Map<String, Boolean> getTestcasePreferences(UUID processArea) throws TeamRepositoryException;

	ItemDTO[] getProjectExecutionVariables(ParamsGetTestCases params) throws TeamRepositoryException;

	VersionableItemDTO[] getVersionableItems(ParamsGetVersionableItems params) throws TeamRepositoryException;

	/**
	 * The id here is an int, while the other wrappers in this interface carry ids as String or
	 * UUID.
	 */
	public final class ParamsGetTestCasesCreationTime implements IParameterWrapper {
		public int id;
		public String processArea;
	}

	/**
	 * On a fresh instance six resolve flags are true: categories, custom attributes, sections,
	 * scripts, contributors and snapshot info. resolveWorkItems and
	 * resolveProjectExecutionVariable are false, so callers must set those two to ask for them.
	 */
	public final class ParamsGetTestCases implements IParameterWrapper {
		public String processArea;
		public String id;
		public boolean resolveWorkItems = false;
		public boolean resolveCategories = true;
		public boolean resolveCustomAttributes = true;
		public boolean resolveSections = true;
		public boolean resolveScripts = true;
		public boolean resolveContributors = true;
		public boolean resolveSnapshotInfo = true;
		public String authenticatedContributor;
		public String name;
		public String originator;
		public String uid;
		public String revision;
		public String externalId;
		public boolean includeArchived;
		public boolean minimal;
		/**
		 * Item ids are Strings here, while ParamsGetVersionableItems uses UUID arrays.
		 */
		public String[] itemUUIDs;
		public String versionableItemId;
		public String priority;
		public boolean resolveProjectExecutionVariable;
	}

	/**
	 * Defaults to minimal false and resolveCategories true.
	 */
	public final class ParamsGetTestPlanTestCases implements IParameterWrapper {
		public String versionedTestPlanItemId;
		public boolean minimal;
		public boolean resolveCategories = true;
	}

	/**
	 * Unlike most wrappers, the process area here is a UUID, not a String.
	 */
	public final class ParamsGetRequirementTestCases implements IParameterWrapper {
		public String requirementUri;
		public UUID processArea;
	}

	public final class ParamsGetTestScriptTestCases implements IParameterWrapper {
		public UUID processArea;
		public UUID versionedTestScriptItemId;
	}

	/**
	 * Targets are the uid array, and every other field is a value to apply. Unset references are
	 * null, and weight defaults to 0.
	 */
	public final class ParamsPostBulkChangeTestCase extends TransactionParameterWrapper {
		public String[] uid;
		public String category;
		public UUID categoryType;
		public String categories;
		public String sortableCategories;
		public UUID[] categoryTypeIds;
		public int weight;

		public String ownerId;
		public String state;
		// this is used to add manual script for created test cases
		public boolean autoCreateManualScript;
		// the name of the manual script to be added
		public String[] scriptNames;
		public String[] scriptWorkItemsJsonStrings;
		public String dictionaryJsonString;
		
		public UUID riskProfileItemId;
		/**
		 * Explicitly false, the same as the default.
		 */
		public boolean riskProfileReplace = false;
		public String priority;
		/**
		 * Starts at -2, not Java's default of 0, until a caller assigns it.
		 */
		public long estimate = -2L;

		public boolean isWebUI;
		public boolean isWorkflowStateOnlyModified;
	}

	/**
	 * The wrapper for single test case saves and postTestCaseSnapshot, and the type this service's
	 * ISaveParticipant is bound to. Because it extends TransactionParameterWrapper, it carries
	 * whatever that base class holds in addition to these fields.
	 */
	public final class ParamsPostTestCase extends TransactionParameterWrapper {
		public String name;
		public String ownerId;
		public String originatorId;
		public String description;
		public String steps;

		public String state;
		public boolean checkWIsApproved;
		public int weight;
		public boolean archive;

		/**
		 * Attachment ids here are UUID arrays, while execution scripts are passed as String
		 * arrays.
		 */
		public UUID[] attachmentsAdded;
		public UUID[] attachmentsRemoved;

		public String[] testCaseExecutionScriptsAdded;
		public String[] testCaseExecutionScriptsRemoved;

		public String categories;
		public String sortableCategories;

		public UUID testPlanID;

		public String customAttributesJson;

		public String workItemsJsonString;
		public boolean newTestCase;
		public String externalId;

		public String expectedResults;
		public String notes;
		public String acceptanceCriteria;
		public String preCondition;
		public String postCondition;

		public String sectionJsonString;
		public String sectionsOrder;
		/**
		 * Removed sections are a single String here, unlike the String array in
		 * ParamsPostExecutionScript.
		 */
		public String sectionsRemoved;

		public String templateItemId;
		public String templateStateId;
		
		public UUID riskItemId;
		public UUID riskStateId;

		public String triggerId;
		
		public String activityId;

		public boolean isWebUI;
		public String variableJson;
		/**
		 * Explicitly false, the same as the default.
		 */
		public boolean appendVariableMap = false;
		/**
		 * Boxed Boolean, so leaving it null is distinct from sending false.
		 */
		public Boolean suspect;

		public String priority;
		/**
		 * Starts at -2 like the bulk change estimate, not at 0.
		 */
		public long estimate = -2L;

		public String workflowAction;
		public String updatedRecordJsonString;
		public boolean isWorkflowStateOnlyModified;
		
		public String addedProjectVariableJson;
		public String removedProjectVariableJson; 
		public String modifiededProjectVariableJson;

		public boolean removeAllProjectExecutionVariable;
		
		public boolean buildUniqueName;
	}

	public final class ParamsDeleteCase implements IParameterWrapper {
		public String uuid;
		public String id;
		public String uuid_versionable;
	}

	/**
	 * Archives many test cases at once through uuids_versionable, and postArchiveTestCases returns
	 * an int.
	 */
	public final class ParamsArchive implements IParameterWrapper {
		public String processArea;
		public boolean archive;
		public String[] uuids_versionable;
	}

	/**
	 * Both postChangeSuspectTestCase and postSetTestCasesAsSuspect take this wrapper, but only the
	 * first returns summaries.
	 */
	public final class ParamsChangeSuspect implements IParameterWrapper {
		public UUID[] versionableItemIds;
		public boolean suspect;
		public boolean notToggle;
	}

	/**
	 * Nine flags start true: categories, custom attributes, sections, scripts, contributors,
	 * snapshot info, test scripts, variables and e-signature records. The two minimal flags,
	 * resolveWorkItems and resolveProjectExecutionVariable start false.
	 */
	public final class ParamsToTestCaseDTO implements IParameterWrapper {
		public boolean resolveMinimalTestCase = false;
		public boolean resolveWorkItems = false;
		public boolean resolveCategories = true;
		public boolean resolveCustomAttributes = true;
		public boolean resolveSections = true;
		public boolean resolveScripts = true;
		public boolean resolveContributors = true;
		public boolean resolveSnapshotInfo = true;
		public boolean resolveMinimalTestScript = false;
		public boolean resolveTestScripts = true;
		public boolean resolveVariables = true;
		public boolean resolveESignatureRecords = true;
		public boolean resolveProjectExecutionVariable = false;
	}

	/**
	 * Every flag is explicitly false, so a fresh instance asks for none of these parts. This is
	 * the opposite of ParamsToTestCaseDTO's mostly true defaults.
	 */
	public final class ParamsToTestCaseSummaryDTO implements IParameterWrapper {
		public boolean minimal = false;
		public boolean resolveParentTestPlans = false;
		public boolean traceabilityViewType = false;
		public boolean resolveScripts = false;
		public boolean resolveCategories = false;
		public boolean isPrintCmd = false;
	}

	/**
	 * Used by getVersionableItems, with both id lists typed as UUID.
	 */
	public final class ParamsGetVersionableItems implements IParameterWrapper {
		public UUID[] itemUUIDs;
		public UUID[] versionableUUIDs;
	}

}
