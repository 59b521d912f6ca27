package com.ibm.rqm.planning.common.service.rest;

import com.ibm.rqm.common.rest.dto.AllPagedItemResultsDTO;
import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.planning.common.ITestSuite;
import com.ibm.rqm.planning.common.IVersionedTestSuite;
import com.ibm.rqm.planning.common.IWorkflowStateInfoProvider;
import com.ibm.rqm.planning.common.web.rest.dto.ItemDTO;
import com.ibm.rqm.planning.common.web.rest.dto.SnapshotInfo;
import com.ibm.rqm.planning.common.web.rest.dto.SuiteStepDTO;
import com.ibm.rqm.planning.common.web.rest.dto.SuiteStepScriptTypeDTO;
import com.ibm.rqm.planning.common.web.rest.dto.TestSuiteDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;

public interface ITestSuiteRestService extends ITeamModelledRestService,
		ISaveParticipant<ITestSuiteRestService.ParamsPostTestSuite>, IPagedSearchRestService,
		IWorkflowStateInfoProvider

{
	public static final String EDITOR_ID = "com.ibm.rqm.planning.editor.testsuite";
	/**
	 * This is the same string as SUITE_SAVE_PERM_ID. The save operation and the save permission
	 * share one id, so changing one constant alone separates them.
	 */
	static final String TEST_SUITE_OPERATION_ID = "com.ibm.rqm.planning.testsuite.save";
	static final String ACTION_CREATE = "create";
	static final String ACTION_EDIT = "edit";
	static final String ACTION_SECTION_CREATE = "create section";
	/**
	 * Actions are plain strings. The test plan interface spells section removal differently, so
	 * compare against this interface's constant, not a literal.
	 */
	static final String ACTION_SECTION_REMOVE = "remove section";
	static final String ACTION_ARCHIVE = "archive";
	static final String ACTION_LOCK = "lock";
	static final String ACTION_UNLOCK = "unlock";
	/** Test suite save permission matching value in {@link ParamsUpdatePermission#permissionId} */
	static final String SUITE_SAVE_PERM_ID = "com.ibm.rqm.planning.testsuite.save";
	/** Test suite execute permission matching value in {@link ParamsUpdatePermission#permissionId} */
	static final String SUITE_EXECUTE_PERM_ID = "com.ibm.rqm.planning.testsuite.execute";
	/** Test suite default weight */
	int SUITE_DEFAULT_WEIGHT = 100;

	/**
	 * Extends ParamsTestSuiteToDTO, so a search request also carries the resolve flags that shape
	 * the returned DTOs.
	 */
	public final static class ParamsGetTestSuite extends ParamsTestSuiteToDTO
	{
		/**
		 * Integer, unlike the String id of the test plan parameters, so it stays null when no id
		 * is searched.
		 */
		public Integer id;
		public String versionableItemId;

		/* search by external id */
		public String externalId;

		/* search by partial name */
		public String name;
		/* search by test suite owner id */
		public String owner;
		/* search by test suite creator id */
		public String originator;

		/**
		 * No longer used for now
		 * @deprecated
		 */
		public @Deprecated boolean includeArchived = true;

		/* search for specific revision */
		public String revision;

		/* this is the 'origin' versionEd test plan that the suite has been created with - 
		   it may be that this is not specified on a new suite */
		public String versionedTestPlanItemId;
		
		public String priority;
	}

	/**
	 * Implements IParameterWrapper directly rather than TransactionParameterWrapper, so it carries
	 * none of that class's fields. The process area travels as its own field.
	 */
	public final static class ParamsArchiveSuite implements IParameterWrapper
	{
		public String processArea;
		public boolean archive;
		public UUID uuid_versionable;
	}

	public final static class ParamsGetTestSuitesForCase extends ParamsTestSuiteToDTO
	{
		/* search by project area id */
		public String processArea;
		/* search by the uuid of the test case to find its related test suites*/
		public String uuid;
		/* search by the id of the test case to find its related test suites*/
		public String id;
	}

	public final static class ParamsPostBulkChangeTestSuite extends ParamsTestSuiteToDTO
	{
		public String[] uids;
		
		public String categories;

		public String sortableCategories;
		
		public UUID[] categoryTypeIds;
		
		/**
		 * Boxed, so it can be null. A primitive would always carry 0, and SUITE_DEFAULT_WEIGHT is
		 * 100.
		 */
		public Integer weight;

		public String ownerId;

		/** the new state id of the testsuite */
		public String state;

		public UUID riskProfileItemId;
		/**
		 * Defaults to false, so a caller that sets only riskProfileItemId never has this flag set.
		 */
		public boolean riskProfileReplace = false;
		
		public String priority;
		
		/**
		 * Defaults to -2 rather than 0, so a caller that never sets this field still sends a value
		 * distinct from 0. Any code reading it must treat -2 as the untouched default.
		 */
		public long estimate = -2L;
		
		public boolean isWebUI;
		
		public boolean isWorkflowStateOnlyModified;

	}

	/**
	 * This is the type argument of ISaveParticipant on this interface. Changing its fields changes
	 * what that save contract receives.
	 */
	public static final class ParamsPostTestSuite extends ParamsTestSuiteToDTO
	{
		public String name;
		public Integer id;
		/**
		 * Both ids are Strings here, while ParamsPostBulkChangeTestSuite and the template and risk
		 * ids use UUID.
		 */
		public String versionableItemId;
		public String versionableStateId;
		public String owner;
		public String originator;
		public String description;
		/**
		 * Boxed for the same reason as the bulk-change weight: null is a distinct state, and 0 is
		 * a real weight.
		 */
		public Integer weight;
		
		/** the new state id of the testsuite */
		public String state;

		/**
		 * Boxed, unlike the primitive archive flag in ParamsArchiveSuite, so a request can leave
		 * it null. Unboxing that null throws NullPointerException.
		 */
		public Boolean archive;

		/**
		 *  Set all the test cases for the test suite to be the ones passed in the array
		 */
		public String[] testCasesAdded;
		
		public String stepsJsonString;

		/** The category item Ids separated by & or empty string if there are no categories */
		public String categories;
		
		/** The sortable categories */
		public String sortableCategories;

		/**
		 * work items that should have a relation added against this suiteResource
		 * Input is expected to be a pipe separated list of identifiers.  In the form <work item item id>|<work item item id>|...
		 */
		public String workItemsJsonString;

		/**
		 * A json string representing all section actions
		 */
		public String sectionJsonString;

		/**
		 * List of sections remaining in the Test Suite in the order listed in this parameter. Input is
		 * expected to be a pipe separated list of identifiers in the form <section id>|<section id>|...
		 * If this parameter was provided as empty list, no section result will be in the output DTO.
		 */
		public String sectionsOrder;

		/**
		 * List of sections to be removed from the Test Suite. Input is expected to be a pipe separated
		 * list of identifiers in the form <section id>|<section id>|...
		 */
		public String sectionsRemoved;

		public String externalId;
		
		/**
		 * These three flags are boxed and may be null. Unboxing a null Boolean into a boolean
		 * throws NullPointerException, so check for null first.
		 */
		public Boolean isSequentialExecution ;

		public Boolean isPassVariables ;

		public  Boolean isHaltOnFailure;

		public boolean isWebUI;
		
		public String variableJson;

		/**
		 * The variable map can be appended instead of overwritten
		 */
		public boolean appendVariableMap = false;
		
		/** This set the step script to be set appropriate to the template */
		public UUID templateItemId;
		/** This set the step script to be set appropriate to the template */
		public UUID templateStateId;

		/* attachments added to the suite */
		public UUID[] attachmentsAdded;
		/* attachments removed from the suite */
		public UUID[] attachmentsRemoved;
		
		public UUID riskItemId;
		public UUID riskStateId;

		public String customAttributesJson;
		
		public String priority;
		
		/**
		 * Same -2 default as the bulk-change estimate. Keep the two equal so single and bulk saves
		 * see an unset estimate the same way.
		 */
		public long estimate = -2L;
		
		/**
	     *  Set the test suite testcell reference
	     */
		public UUID testCellItemId;
		/**
		 * A primitive that defaults to false, so it has an effect only when a caller sets it.
		 */
		public boolean clearTestcell = false;

		public String workflowAction;
		
		public boolean isWorkflowStateOnlyModified;

		/**
		 * These three JSON strings and removeAllProjectExecutionVariable describe project
		 * execution variable changes. The field names are used exactly as spelled.
		 */
		public String addedProjectVariableJson;
		public String removedProjectVariableJson;
		public String modifiededProjectVariableJson;
		public boolean removeAllProjectExecutionVariable;
	}

	/**
	 * Base for every suite request that returns DTOs. Of the resolve flags, only
	 * resolveTestScripts and resolveESignatureRecords start true; callers that need more must set
	 * the others.
	 */
	public static class ParamsTestSuiteToDTO extends TransactionParameterWrapper
	{
		/** include the details about the work items in the DTO */
		public boolean resolveWorkItems = false;

		/**
		 * a minimal DTO - which just the title, description and uuid of the test suite<br>
		 * This will superseded all the other attributes including summaryDTO
		 */
		public boolean minimalDTO = false;

		/**
		 * a 'summary' in which the section info is provided also as the custom attributes
		 * other resolve flags are not supported in this mode - if any resolve flag is set when 
		 * running in summaryDTO mode then full DTOS are provided
		 */
		public boolean summaryDTO = false;

		/** include the details about the section names in the DTO */
		public boolean resolveSection = false;
		
		/** include the details about the categories in the DTO */
		public boolean resolveCategory = false;
		
		/** include the details about the custom attributes in the DTO */
		public boolean resolveCustomAttributes = false;

		/** include the details about the steps in the DTO */
		public boolean resolveSteps = false;
		
		/** include the details about the test scripts in the DTO */
		public boolean resolveTestScripts = true;
		
		/** include the details about the attachment in the DTO */
		public boolean resolveAttachments = false;

		/**
		 *  include the details about the variables in the DTO
		 */
		public boolean resolveVariables = false;
	  
		/** include the ESignatureRecord details */
		public boolean resolveESignatureRecords = true;

		/** flag to indicate to return project execution variables with dto */
		public boolean resolveProjectExecutionVariable = false;

		/** true if the suite is created from PrintCmd */
		public boolean isPrintCmd = false;
	}

	public IVersionedTestSuite[] getTestSuites(ParamsGetTestSuite params) throws TeamRepositoryException;

	public IVersionedTestSuite[] getRelatedTestSuitesForCase(ParamsGetTestSuitesForCase params)
			throws TeamRepositoryException;

	public TestSuiteDTO[] getRelatedTestSuitesForCaseDTO(ParamsGetTestSuitesForCase params)
			throws TeamRepositoryException;

	/**
	 * Returns all related test suites with dto<p>
	 * @param params -- input parameter can be null or a processArea
	 * @see ParamsGetTestSuite
	 * @return array of test suite DTOs.
	 * @throws TeamRepositoryException
	 */
	public TestSuiteDTO[] getTestSuiteDTOs(ParamsGetTestSuite params) throws TeamRepositoryException;

	public SuiteStepScriptTypeDTO[] getTestSuiteStepScriptTypeDTOs(ParamsGetTestSuite params)
			throws TeamRepositoryException;

	public SuiteStepDTO[] stepToDTO(com.ibm.rqm.planning.common.IVersionedTestSuite testSuite,
			ParamsTestSuiteToDTO params) throws TeamRepositoryException;

	/**
	 * Supported Operations:
	 * 1. change owner
	 * 2. change weight
	 * 3. change categories
	 * 4. change workflow state
	 * <p>
	 * If there is any error, nothing is saved. All changes will be saved as one transaction.
	 * <p>
	 * Before running this method check the Jazz permission: <b>com.ibm.rqm.planning.testsuite.save</b>
	 * <p>
	 *
	 * @param params ParamsPostBulkChangeTestSuite
	 * @return Array of testSuite DTOs
	 * @throws TeamRepositoryException
	 */
	public TestSuiteDTO[] postBulkChangeTestSuiteDTO(ParamsPostBulkChangeTestSuite params)
			throws TeamRepositoryException;

	/**
	 * Returns the versionable item; postTestSuiteDTO takes the same parameters and returns a DTO
	 * instead.
	 */
	public com.ibm.rqm.planning.common.IVersionedTestSuite postTestSuite(ParamsPostTestSuite params)
			throws TeamRepositoryException;

	/**
	 * @see ParamsPostTestSuite
	 */
	public TestSuiteDTO postTestSuiteDTO(ParamsPostTestSuite params) throws TeamRepositoryException;

	/**
	 * Creates a snapshot for the test suite. Return the Snapshot for the currentArtifact in a sorted order.
	 * 
	 * @return A sorted list of Snapshots that were created
	 * @throws TeamRepositoryException
	 */
	public SnapshotInfo postTestSuiteSnapshot(ParamsPostTestSuite params)
			throws TeamRepositoryException;

	public void postArchiveTestSuite(ParamsArchiveSuite params) throws TeamRepositoryException;

	public TestSuiteDTO[] toDTO(com.ibm.rqm.planning.common.IVersionedTestSuite[] items, ParamsTestSuiteToDTO params)
			throws TeamRepositoryException;

	/**
	 * Locks a given test suite so that it may be edited - this does nothing to the underlying suite
	 * @throws TeamRepositoryException
	 */
	public TestSuiteDTO postLockTestSuite(ParamsLock params) throws TeamRepositoryException;

	public IVersionedTestSuite postTestSuiteRisk(ParamsPostArtifactRisk params) throws TeamRepositoryException;

	/**
	 * Gets the Snapshot information for a specified testsuite
	 * @throws TeamRepositoryException
	 */
	public SnapshotInfo[] getSnapshots(ParamsGetSnapshots params) throws TeamRepositoryException;

	/**
	 * Populate the configuration revision information into a (non configured) test suite revision
	 *
	 * @throws TeamRepositoryException
	 */
	public ITestSuite getTestSuiteByRevision(IVersionedTestSuite testSuite, String[] configurations) throws TeamRepositoryException;

	/**
	 * Reuses the suite search parameters to pick the suite whose project execution variables are
	 * returned.
	 */
	public ItemDTO[] getProjectExecutionVariables(ParamsGetTestSuite params) throws TeamRepositoryException;

	AllPagedItemResultsDTO getAllParentArtifactItemHandles(AllItemHandlesParamWrapper params)
			throws TeamRepositoryException;
}
