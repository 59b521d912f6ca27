package com.ibm.rqm.planning.common.service.rest;

import com.ibm.rqm.common.service.ISaveParticipant;
import com.ibm.rqm.common.service.rest.IPagedSearchRestService;
import com.ibm.rqm.common.service.save.ProcessContextParameterWrapper;
import com.ibm.rqm.common.service.save.TransactionParameterWrapper;
import com.ibm.rqm.planning.common.ICatalogType;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IWorkflowStateInfoProvider;
import com.ibm.rqm.planning.common.web.rest.dto.SectionDTO;
import com.ibm.rqm.planning.common.web.rest.dto.SnapshotInfo;
import com.ibm.rqm.planning.common.web.rest.dto.TestArtifactWorkItemSummaryDTO;
import com.ibm.rqm.planning.common.web.rest.dto.TestPlanDTO;
import com.ibm.rqm.planning.common.web.rest.dto.TestPlanSummaryDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.transport.IParameterWrapper;
import com.ibm.team.repository.common.transport.ITeamModelledRestService;
import com.ibm.team.workitem.common.internal.rest.IQueryRestService;

/**
 * REST interface to manage the Test Plan elements.
 */
public interface ITestPlanRestService extends ITeamModelledRestService,
		ISaveParticipant<ITestPlanRestService.ParamsPostTestPlan>, IPagedSearchRestService, IAttachmentItemRestService,
		IWorkflowStateInfoProvider

{
	public static class ParamsTestPlanToDTO extends TransactionParameterWrapper
	{
		/** include the work items associated with the plan */
		public boolean includeWorkItems = false;

		/** include the test cases associated with the plan */
		public boolean includeTestCases = true;

		/** include the categories associated with the plan */
		public boolean includeCategories = true;

		/** include the customAttributes associated with the plan */
		public boolean includeCustomAttributes = true;

		/** include the retired plans associated with the plan */
		public boolean includeRetiredPlan = true;

		/** include the snapshot information associated with the plan */
		public boolean includeSnapshots = true;

		/** include the test suites associated with the plan */
		public boolean includeTestSuites = false;

		/** Does the client request the trace dto ? */
		public boolean traceabilityViewType = false;

		/** Does the client request the test plan attributes ? */
		public boolean includeAttributes = true;

		/** include the ESignatureRecord details */
		public boolean resolveESignatureRecords = true;

		/** true if the plan is created from PrintCmd */
		public boolean isPrintCmd = false;
	}

	final static public class ParamsGetTestPlan extends ParamsTestPlanToDTO
	{
		/* search by project area id */
		public String processArea;
		/* search by id */
		public String id;
		/* search by partial name */
		public String name;
		/* search by test plan owner id */
		public String originator;
		/* search by contributor - the string must be an authenticated */
		public String authenticatedContributor;
		/* search by test plan uid */
		public String uid;
		/* search for specific revision */
		public String revision;
		/* search by external id */
		public String externalId;

		/*to archive param*/
		public boolean includeArchived;

		public String versionableItemId;

		public boolean minimal = false;
	}

	public final static class ParamsGetConfiguration implements IParameterWrapper
	{
		public String testsPlanUUID;
	}

	public final static class ParamsPostConfiguration implements IParameterWrapper
	{
		public String testsPlanUUID;
		public String[] addedConfigurations;
		public String[] deletedConfigurations;
	}

	public final static class ParamsPostBulkChangeTestPlan extends ParamsTestPlanToDTO
	{
		public String[] uid;

		/** categoryItemIds that contains one or more categoryItemIds separated by & */
		public String categories;

		/** sortableCategories that contains the sortable names of the categories separated by & */
		public String sortableCategories;

		/**
		 * categoryTypeIds that contains an array of categoryTypeIds. It needs to be same length of categoryItemIds</br>
		 * Value of every index is linked to the categoryItemId which is in categoryItemIds at the same index
		 */
		public UUID[] categoryTypeIds;
		
		public String ownerId;
		
		public String state;

		public UUID riskProfileItemId;
		
		public String priority;

		public boolean riskProfileReplace = false;
		
		public boolean isWebUI;
		
		public boolean isWorkflowStateOnlyModified;
	}

	public final static class ParamsPostTestPlan extends ParamsTestPlanToDTO
	{
		public String name;
		public String ownerId;
		public String originatorId;
		public String description;

		/** the new state id of the testplan */
		public String state;

		/** check the workitems are approved
		 *    True = validate and perform the appropirate transition automatically
		 *    False = do not validate check the approvals and perform whatever transition is supplied (TBD whether or not there is any validation)
		 */
		public boolean checkWIsApproved;
		
		public boolean archive;

		/** new test cases that need to be associated with the test plan */
		public String[] testCasesAdded;
		/** new test cases that need to be removed from the test plan */
		public String[] testCasesRemoved;

		/**
		 *  Set all the test cases to be the ones listed in this order.  If this is present then it should be the only operation.
		 *  Input is expected to be a pipe separated list of identifiers.  In the form <test case item id>|<test case item id>|...
		 *  If a test case is removed (in the testCasesRemoved param) then it will be removed from this list.
		 *  Alternatively if a test case is added (in the testCasesAdded param) then it will be ignored if it does not appear in this list.
		 *  If some test cases did not appear in this list then they will be appended (in some non-defined order).
		 */
		public String testCasesOrder;

		/** new execution iteration for the test plan*/
		public UUID parentIteration;

		/**
		 * should we remove or atttach iteration to testplan
		 */
		public boolean removeIteration =  false;

		/** new test suites that need to be associated with the test plan */
		public String[] testSuitesAdded;
		/** existing test suites that need to be removed from the test plan */
		public String[] testSuitesRemoved;

		/**
		 * Set all the test suites to be the ones listed in this order.  If this is present then it should be the only operation.
		 * Input is expected to be a pipe separated list of identifiers.  In the form <test suite item id>|<test suite item id>|...
		 * If a test suite is removed (in the testSuitesRemoved param) then it will be removed from this list.
		 * Alternatively if a test suite is added (in the testSuitesAdded param) then it will be ignored if it does not appear in this list.
		 * If some test suites did not appear in this list then they will be appended (in some non-defined order).
		 */

		public String testSuitesOrder;

		public String childrenAdded;
		public String childrenRemoved;

		/* attachments added to the test plan */
		public UUID[] attachmentsAdded;

		/* attachments removed from the test plan */
		public UUID[] attachmentsRemoved;

		/** the work items associated with the plan's execution records */
		public String[] executionWorkItems;

		public String categories;

		public String sortableCategories;

		/** custom attribute values in json string*/
		public String customAttributesJson;

		public String planContent;

		/**
		 * work items that should have a relation added against this planResource
		 * Input is expected to be a pipe separated list of identifiers.  In the form <work item item id>|<work item item id>|...
		 */
		public String workItemsJsonString;

		/**
		 *  List of json strings for sections to be created in the Test Plan.
		 */
		public String sectionJsonString;

		/**
		 * List of sections remaining in the Test Plan in the order listed in this parameter. Input is
		 * expected to be a pipe separated list of identifiers in the form <section id>|<section id>|...
		 * If this parameter was provided as empty list, no section result will be in the output DTO.
		 */
		public String sectionsOrder;

		/**
		 * List of sections to be removed from the Test Plan. Input is expected to be a pipe separated
		 * list of identifiers in the form <section id>|<section id>|...
		 */
		public String sectionsRemoved;

		/**
		 * json string for the catalog category and catalog attribute type ids from the server
		 * format: {"categoryMappings":["category_id":"item_id",...], "attributeCategories":["category_id":"item_id",...], "attributeTypes":["type_id":"item_id",...]}
		 */
		public String catalogTypesJsonString;

		public ICatalogType[] catalogTypes;

		public String updateObjectivesJson;

		/**
		 * Automatically update objectives using rollup rules.
		 */
		public boolean rollupObjectives;

		/**
		 *  boolean flag to specify if the script should run in case of creating test plan
		 */
		public boolean newTestPlan;

		/** external id field, developer can get test plans from module by external id. */
		public String externalId;

		public String legacyTeamAreaItemId;

		public boolean isWebUI;
		/**
		 * ItemID of newly selected template
		 */
		public String templateItemId;

		/**
		 * StateID of newly selected template
		 */
		public String templateStateId;

		public UUID riskItemId;
		public UUID riskStateId;

		public String workflowAction;
		
		public String priority;
		
		public boolean isWorkflowStateOnlyModified;

		public UUID draftItemId;
		
		public UUID versionableStateId;
	}

	final static public class ParamsArchive extends ProcessContextParameterWrapper {

		public boolean archive;
		public String uuid_versionable;
	}

	final static public class ParamsGetTestPlanSection extends TransactionParameterWrapper {

		/** the guid of the plan */
		public String testPlanVersionableUUID;

		/** the id of the plan section */
		public String sectionId;
	}

	final static public class ParamsGetRelatedPlan extends ParamsTestPlanToDTO
	{
		/* search by project area id */
		public String processArea;
		/* search by the uuid of the artefact to find its related plans*/
		public String uuid;
		/* search by the id of the artefact to find its related plans*/
		public String id;
		/* search by multiple uuids of the artefact to find their related plans*/
		public UUID[] uuidList;
	}

	public final static class ParamsIsContainedWithinPlan implements IParameterWrapper
	{
		public UUID processArea;
		public UUID uuidTestplan;
		public UUID[] uuidList;
	}

	final static public class ParmsGetMyTask implements IParameterWrapper
	{
		public String processArea;
	}

	static final String TEST_PLAN_OPERATION_ID = "com.ibm.rqm.planning.testplan.save";
	/** Attribute for connecting the tabs. Contains ,-separated list of test case IDs <this means that PreTestPlanOperation needs to run before TestPlanOperation> */
	static final String OPERATION_ATTR_PRECOMMIT_TESTCASES = "preCommitTestcases";
	/** Attribute for connecting the tabs. Contains ,-separated list of test suite IDs <this means that PreTestPlanOperation needs to run before TestPlanOperation> */
	static final String OPERATION_ATTR_PRECOMMIT_TESTSUITES = "preCommitTestsuites";

	static final String ACTION_CREATE = "create";
	static final String ACTION_EDIT = "edit";
	static final String ACTION_SECTION_CREATE = "create section";
	static final String ACTION_SECTION_REMOVE = "removesection";
	static final String ACTION_ARCHIVE = "archive";
	static final String ACTION_LOCK = "lock";
	static final String ACTION_UNLOCK = "unlock";

	/**
	 * Returns all test plans for a specific project area<p>
	 *
	 * @param params -- input parameter can be null or a processArea
	 * @see ParamsGetTestPlan
	 * @return array of test plans DTO.
	 * @throws TeamRepositoryException
	 */
	public TestPlanDTO[] getTestPlansDTO(ParamsGetTestPlan params) throws TeamRepositoryException;

	/**
	 * @return array of test plan summary DTOs
	 * @throws TeamRepositoryException
	 */
	public com.ibm.rqm.planning.common.web.rest.dto.TestPlanSummaryDTO[] getTestPlansSummaryDTO(ParamsGetTestPlan params)
			throws TeamRepositoryException;

	 /** Supported Operations:
     * 1. change owner
     * 2. change riskprofile
     * 3. change categories
     * 4. change workflow state
     * <p>
     * If there is any error, nothing is saved. All changes will be saved as one transaction.
     * <p>
     * Before running this method check the Jazz permission: <b>com.ibm.rqm.planning.testplan.save</b>
     * <p>
     *
     * @param params ParamsPostBulkChangeTestPlan
     * @return Array of testPlanSummary DTOs
     * @throws TeamRepositoryException
     */
	public com.ibm.rqm.planning.common.web.rest.dto.TestPlanSummaryDTO[] postBulkChangeTestPlanSummaryDTO(
			ParamsPostBulkChangeTestPlan params) throws TeamRepositoryException;

	/**
	 * Creates a new test plan by posting the IVersionedTestPlanDTO
	 *
	 * @param params -- input parameter with test plan info
	 * @see ParamsPostTestPlan
	 * @return IVersionedTestPlanDTO in case of success. (if cancellation happens first execution is null
	 */
	public TestPlanDTO postTestPlanDTO(ParamsPostTestPlan params) throws TeamRepositoryException;

	/**
	 * Archive the test plan
	 */
	public void postArchiveTestPlan(ParamsArchive params) throws TeamRepositoryException;

	/**
	 * Lock the given test plan to be edited - this is not transactionally save but will ensure that other users do not edit the same testplan
	 *
	 */
	public TestPlanDTO postLockTestPlan(ParamsLock params) throws TeamRepositoryException;

	public IVersionedTestPlan postTestPlanRisk(ParamsPostArtifactRisk params) throws TeamRepositoryException;

	/**
	 * Gets the Snapshot information for a specified testplan
	 */
	public SnapshotInfo[] getSnapshots(ParamsGetSnapshots params) throws TeamRepositoryException;

	public IVersionedTestPlan[] getTestPlansAsVersionable(ParamsGetTestPlan params) throws TeamRepositoryException;

	public IVersionedTestPlan postTestPlan(ParamsPostTestPlan params) throws TeamRepositoryException;

	public TestPlanDTO[] toDTO(IVersionedTestPlan[] testPlans, ParamsTestPlanToDTO params)
			throws TeamRepositoryException;

	public TestPlanDTO toMinimalDTO(IVersionedTestPlan testPlan) throws TeamRepositoryException;

	public TestPlanSummaryDTO[] toSummaryDTO(IVersionedTestPlan[] testPlans, ParamsTestPlanToDTO params)
			throws TeamRepositoryException;

	/**
	 * Executes the passed work item query.
	 * @throws TeamRepositoryException
	 */
	public TestArtifactWorkItemSummaryDTO[] postExecuteQuery(IQueryRestService.ParmsPostExecute params) throws TeamRepositoryException;

	public TestArtifactWorkItemSummaryDTO[] getMyTasks(ParmsGetMyTask params) throws TeamRepositoryException;

	public void postConfigurations(ParamsPostConfiguration params) throws TeamRepositoryException;

	public String[] getConfigurations(ParamsGetConfiguration params) throws TeamRepositoryException;

	public IVersionedTestPlan[] getRelatedTestPlanByCase  (ParamsGetRelatedPlan params) throws TeamRepositoryException;
	public TestPlanDTO[] getRelatedTestPlanByCaseDTO      (ParamsGetRelatedPlan params) throws TeamRepositoryException;
	public TestPlanSummaryDTO[] getRelatedTestPlanByCaseSummaryDTO(ParamsGetRelatedPlan params) throws TeamRepositoryException;

	public TestPlanSummaryDTO[] getRelatedTestPlanByCaseMinimalSummaryDTO(ParamsGetRelatedPlan params) throws TeamRepositoryException;


	public IVersionedTestPlan[] getRelatedTestPlanBySuite  (ParamsGetRelatedPlan params) throws TeamRepositoryException;
	public TestPlanDTO[] getRelatedTestPlanBySuiteDTO      (ParamsGetRelatedPlan params) throws TeamRepositoryException;
	public TestPlanSummaryDTO[] getRelatedTestPlanBySuiteSummaryDTO(ParamsGetRelatedPlan params) throws TeamRepositoryException;
	public TestPlanSummaryDTO[] getRelatedTestPlanBySuiteMinimalSummaryDTO(ParamsGetRelatedPlan params) throws TeamRepositoryException;
	public TestPlanSummaryDTO[] getTestPlanChildren  (ParamsGetTestPlan params) throws TeamRepositoryException;
	public TestPlanSummaryDTO getTestPlanParent  (ParamsGetTestPlan params) throws TeamRepositoryException;

	public SectionDTO getTestPlanSection(ParamsGetTestPlanSection params) throws TeamRepositoryException;

	public boolean getTestcasesAreContainedWithinTestPlan(ParamsIsContainedWithinPlan params) throws TeamRepositoryException;

	public boolean getTestsuitesAreContainedWithinTestPlan(ParamsIsContainedWithinPlan params) throws TeamRepositoryException;

	public TestPlanSummaryDTO[] getCommonTestPlansByCaseMinimalSummaryDTO(ParamsGetRelatedPlan params) throws TeamRepositoryException;
}
