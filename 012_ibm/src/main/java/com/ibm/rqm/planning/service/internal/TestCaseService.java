/*
 * Server-side service that creates, saves, archives, snapshots, deletes and searches test cases.
 * Each test case is stored as two items: an auditable ITestCase that holds the fields, and an
 * IVersionedTestCase wrapper that holds the process area, the archived and snapshot flags, the
 * revision and the pinned version state id. The static create*Query factories build parameterized
 * item and data queries, and the find* methods bind values to them positionally and collect every
 * page through getAllItemsForPages. save and saveAuditable persist the auditable first and then
 * the wrapper, then emit TRS events and reindex. archive, unarchive and createSnapshot also
 * rewrite state ids, link comments and backlinks, and getTestCaseFilterPredicate builds the search
 * filter while appending its argument values to a shared list.
 */
package com.ibm.rqm.planning.service.internal;

import com.ibm.rqm.common.links.QMBacklinkUpdater;
import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.IDirtyItemInfoService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.history.common.service.ITrsEventService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.planning.common.ISection;
import com.ibm.rqm.planning.common.ITestCase;
import com.ibm.rqm.planning.common.ITestCaseHandle;
import com.ibm.rqm.planning.common.ITestPlan;
import com.ibm.rqm.planning.common.IVersionableItem;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.editor.EditorExtensionRegistry;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.VersionableItem;
import com.ibm.rqm.planning.common.model.query.BaseTestCaseQueryModel.TestCaseQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestPlanQueryModel.VersionedTestPlanQueryModel;
import com.ibm.rqm.planning.common.service.ICategorizedService;
import com.ibm.rqm.planning.common.service.IColumnMappingService;
import com.ibm.rqm.planning.common.service.ICustomAttributeService;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.planning.common.web.editor.dto.EditorFactory;
import com.ibm.rqm.planning.common.web.editor.dto.Section;
import com.ibm.rqm.planning.service.internal.query.TestCaseArtifact;
import com.ibm.rqm.planning.service.internal.utils.AutoLockUtil;
import com.ibm.rqm.planning.service.operations.CreateTestCaseSnapshotOperation;
import com.ibm.rqm.planning.service.operations.SnapshotOperationData;
import com.ibm.rqm.planning.service.purge.VersionedTestCasePurgeHandler;
import com.ibm.rqm.planning.service.restore.VersionedTestCaseRestoreHandler;
import com.ibm.rqm.planning.service.utils.LinkUtil;
import com.ibm.rqm.risk.common.model.RiskPackage;
import com.ibm.rqm.service.util.PurgeHandler;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.rqm.template.common.ITemplate;
import com.ibm.rqm.template.common.ITemplateHandle;
import com.ibm.rqm.template.common.service.ITemplateRestService;
import com.ibm.rqm.template.common.web.rest.dto.TemplateDTO;
import com.ibm.team.calm.foundation.server.IHttpService;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IBooleanField;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.workitem.common.internal.model.DefaultModel;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.net.URI;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;

/**
 * This accesses a test case in our database.
 *
 */
public class TestCaseService extends TestArtifactCommon implements ITestCaseService, ICategorizedService,
		ICustomAttributeService, IIdGeneratorService
{
	/**
	 * Built once at class load and shared by every call to findTestCaseWithId. It takes one
	 * integer argument and matches the auditable id with no project-area filter, so the same id in
	 * two project areas yields two rows.
	 */
	private static final IItemQuery ALL_TEST_CASES_BY_ID_QUERY = createTestCasesByIdQuery();

	public static final String COMMUNITY_RISK_PREFIX = "communityRisk:"; //$NON-NLS-1$

	public static final String SYSTEM_RISK_PREFIX = "calculatedRisk:"; //$NON-NLS-1$

	/**
	 * Wildcard wrapped around escaped search text for the case-insensitive like filters. For
	 * example, a name filter of "login" is bound as "%login%", so it matches any name containing
	 * that text.
	 */
	public static final String PERCENT = "%"; //$NON-NLS-1$

	/**
	 * State value of a retired test plan. createContainingTestPlansQuery compares plan states
	 * against it to leave retired plans out unless asked to keep them.
	 */
	public static final String STATE_RETIRED = "com.ibm.rqm.planning.common.retired"; //$NON-NLS-1$

	/**
	 * Filled once at class init and returned as-is by getQueryFieldMap, so every caller shares and
	 * can alter this same mutable map. Its keys are lower-cased model feature names.
	 */
	private static final HashMap<String, IField> QUERY_FIELD_MAP = initQueryFieldMap();
	/**
	 * Starts empty and nothing in this class adds to it. getCategoryQueryFieldMap hands out this
	 * shared instance.
	 */
	private static final HashMap<String, IField> CATEGORY_QUERY_FIELD_MAP = new HashMap<String, IField>();

	@Override
	protected void activate()
	{
		// The superclass activation runs first, so the services that getCacheService looks up are
		// available before the generator is built on top of them.
		super.activate();
		// Builds the generator that hands out snapshot revision numbers, using the distributed
		// cache service and the "revision" column of the versioned test case model.
		g_snapshotIdGenerator = new IdGenerator(getCacheService(),
				VersionedTestCaseQueryModel.ROOT, "revision"); //$NON-NLS-1$
	}

	/**
	 * Maps each lower-cased feature name to a field path rooted at the versioned test case. Most
	 * keys reach through testCase() to the auditable; the team-area key resolves to the process
	 * area name, and the contributor keys resolve to the contributor's name. For example, the
	 * feature "name" maps to testCase().name(), and "owner" maps to testCase().owner().name().
	 */
	private static HashMap<String, IField> initQueryFieldMap()
	{
		VersionedTestCaseQueryModel model = VersionedTestCaseQueryModel.ROOT;
		HashMap<String, IField> queryFields = new HashMap<String, IField>();
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Id().getName().toLowerCase(), model.testCase().id());
		queryFields.put(PlanningPackage.eINSTANCE.getTestPlan_TeamArea().getName().toLowerCase(), model.processArea().name());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Suspect().getName().toLowerCase(), model.testCase().suspect());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Name().getName().toLowerCase(), model.testCase().name());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_State().getName().toLowerCase(), model.testCase().state());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Owner().getName().toLowerCase(), model.testCase().owner().name());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Weight().getName().toLowerCase(), model.testCase().weight());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Originator().getName().toLowerCase(), model.testCase().originator().name());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Locked().getName().toLowerCase(), model.testCase().locked());
		queryFields.put(RepositoryPackage.eINSTANCE.getItem_ModifiedBy().getName().toLowerCase(), model.testCase().modifiedBy().name());
		queryFields.put(RepositoryPackage.eINSTANCE.getItem_Modified().getName().toLowerCase(), model.testCase().modified());
		// The two risk keys point at the riskLevel of the calculated and community risk joins, so
		// sorting or filtering on them uses the numeric level.
		queryFields.put(RiskPackage.eINSTANCE.getRisk_CalculatedRisk().getName().toLowerCase(), model.risk().calculatedRisk().riskLevel());
		queryFields.put(RiskPackage.eINSTANCE.getRisk_CommunityRisk().getName().toLowerCase(), model.risk().communityRisk().riskLevel());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Priority().getName().toLowerCase(), model.testCase().priority());
		queryFields.put(PlanningPackage.eINSTANCE.getTestCase_Estimate().getName().toLowerCase(), model.testCase().estimate());
		// copiedRoot and copiedFrom reference other versioned items; the paths follow that
		// reference back to the test case and compare its numeric id rather than the item UUID.
		queryFields.put(PlanningPackage.eINSTANCE.getVersionableItem_CopiedRoot().getName().toLowerCase(), model.copiedRoot()._target(model).testCase().id());
		queryFields.put(PlanningPackage.eINSTANCE.getVersionableItem_CopiedFrom().getName().toLowerCase(), model.copiedFrom()._target(model).testCase().id());

		return queryFields;
	}

	/**
	 * ANDs an archived-is-false condition, taken from the versioned test case model, onto the
	 * given predicate. The flag is overwritten on entry, so every query built through this helper
	 * drops archived items whatever the caller passes.
	 */
	private static IPredicate appendExcludePredicate(IPredicate predicate, boolean includeArchived)
	{
	    includeArchived = false; // archived items are always excluded here

		if (!includeArchived) {
			IPredicate excludeArchivedPredicate = VersionedTestCaseQueryModel.ROOT.archived()._eq(false);
			return predicate._and(excludeArchivedPredicate);
		}
		return predicate;
	}

	/**
	 * Only the shared id query is built here. The other factories take flags and are rebuilt on
	 * each call.
	 */
	private static IItemQuery createTestCasesByIdQuery()
	{
		TestCaseQueryModel queryModel = TestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		query.filter(queryModel.id()._eq(query.newIntegerArg()));
		return query;
	}

	/**
	 * The project-area argument is created before the name argument, and findTestCaseWithName
	 * binds its values in that same order: { projectArea, name }.
	 */
	private static IItemQuery createTestCasesByNameQuery(boolean includeArchived)
	{
		TestCaseQueryModel queryModel = TestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.name()._eq(query.newStringArg());
		query.filter(appendExcludePredicate(predicate._and(projectAreaPredicate), includeArchived));
		return query;
	}

	/**
	 * Same argument layout as the name query: the project-area handle first, then the external id
	 * string.
	 */
	private static IItemQuery createTestCasesByExternalIdQuery(boolean includeArchived)
	{
		TestCaseQueryModel queryModel = TestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.externalId()._eq(query.newStringArg());
		query.filter(appendExcludePredicate(predicate._and(projectAreaPredicate), includeArchived));
		return query;
	}

	/**
	 * Both arguments are item handles: the project area first, then the originator contributor.
	 */
	private static IItemQuery createTestCasesByOriginatorQuery(boolean includeArchived)
	{
		TestCaseQueryModel queryModel = TestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.originator()._eq(query.newItemHandleArg());
		query.filter(appendExcludePredicate(predicate._and(projectAreaPredicate), includeArchived));
		return query;
	}

	/**
	 * Matches the non-snapshot wrapper of one auditable test case. The archived condition is added
	 * directly rather than through appendExcludePredicate, so includeArchived = true really does
	 * keep archived wrappers here.
	 */
	private static IItemQuery createTestCaseCurrentStateQuery(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.snapshot()._isFalse()._and(queryModel.testCase()._eq(query.newItemHandleArg()));

		if (!includeArchived)
		{
			predicate = predicate._and(queryModel.archived()._eq(false));
		}

		query.filter(predicate);
		return query;
	}

	/**
	 * Looks up one revision of a test case. The values are bound as { handle, revision }, matching
	 * the order in which the two arguments are created.
	 */
	private static IItemQuery createTestCaseByVersionQuery(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.testCase()._eq(query.newItemHandleArg())._and(queryModel.revision()._eq(query.newIntegerArg()));
		query.filter(appendExcludePredicate(predicate, includeArchived));
		return query;
	}

	/**
	 * Finds snapshot wrappers whose pinned versionStateId equals the given auditable state. It is
	 * used by findTestCaseVersionByStateIdForSnapshot, which takes the first hit.
	 */
	private static IItemQuery createTestCaseVersionByStateQueryForSnapshot(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.testCase()._eq(query.newItemHandleArg())._and(queryModel.versionStateId()._eq(query.newUUIDArg()));
		predicate = predicate._and(queryModel.snapshot()._isTrue());
		query.filter(appendExcludePredicate(predicate, includeArchived));
		return query;
	}

	/**
	 * Every current (non-snapshot) wrapper in a project area.
	 */
	private static IItemQuery createAllTestCasesQuery_Versioned(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.snapshot()._isFalse();
		query.filter(appendExcludePredicate(predicate._and(projectAreaPredicate), includeArchived));
		return query;
	}

	/**
	 * Like createTestCaseCurrentStateQuery, the archived condition here bypasses the helper, so
	 * the flag is honoured. The values are bound as { projectArea, id }.
	 */
	private static IItemQuery createTestCasesByIdQuery_Versioned(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		predicate = predicate._and(queryModel.snapshot()._isFalse()._and(queryModel.testCase().id()._eq(query.newIntegerArg())));
		if (!includeArchived) predicate = predicate._and(queryModel.archived()._isFalse());
		query.filter(predicate);
		return query;
	}

	/**
	 * Combines three conditions: current versions only, the given project area, and an exact
	 * external-id match on the auditable.
	 */
	private static IItemQuery createTestCasesByExternalIdQuery_Versioned(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.snapshot()._isFalse();
		IPredicate predicateEID = queryModel.testCase().externalId()._eq(query.newStringArg());
		query.filter(appendExcludePredicate(predicate._and(projectAreaPredicate)._and(predicateEID), includeArchived));
		return query;
	}

	/**
	 * Picks current versions by a null versionStateId instead of the snapshot flag, and compares
	 * the modified date inclusively against the bound timestamp.
	 */
	private static IItemQuery createTestCasesByModifiedSinceQuery_Versioned(boolean includeArchived)
	{
		VersionedTestCaseQueryModel model = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate projectAreaPredicate = model.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = model.versionStateId()._isNull()._and(model.modified()._gtOrEq(query.newDateTimeArg()));
		query.filter(appendExcludePredicate(predicate._and(projectAreaPredicate), includeArchived));
		return query;
	}

	/**
	 * Exact, case-sensitive name match over current versions. doesAnotherArtifactExistWithThisName
	 * relies on it for the uniqueness check.
	 */
	private static IItemQuery createTestCasesByNameQuery_Versioned(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		predicate = predicate._and(queryModel.snapshot()._isFalse()._and(queryModel.testCase().name()._eq(query.newStringArg())));
		query.filter(appendExcludePredicate(predicate, includeArchived));
		return query;
	}

	/**
	 * When includeSnapshots is true, snapshot wrappers created by the same originator are returned
	 * alongside the current ones.
	 */
	private static IItemQuery createTestCasesByOriginatorQuery_Versioned(boolean includeArchived, boolean includeSnapshots)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		if (includeSnapshots == false) predicate = predicate._and(queryModel.snapshot()._isFalse());
		predicate = predicate._and(queryModel.testCase().originator()._eq(query.newItemHandleArg()));
		query.filter(appendExcludePredicate(predicate, includeArchived));
		return query;
	}

	/**
	 * Matches every wrapper of one auditable, whether current or snapshot. deleteAllVersions uses
	 * it to find what must be removed.
	 */
	private static IItemQuery createAllVersionsForTestCaseQuery(boolean includeArchived)
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.testCase()._eq(query.newItemHandleArg());
		query.filter(appendExcludePredicate(predicate, includeArchived));
		return query;
	}

	/**
	 * Selects test plans whose test case list is not empty, with optional snapshot and archived
	 * filters. The query is marked distinct so that each plan appears only once.
	 */
	private static IItemQuery createFindAllTestPlansCointainingTestCases(boolean includeArchived, boolean includeSnapshots)
	{
		VersionedTestPlanQueryModel queryModel = VersionedTestPlanQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		predicate = queryModel.testCases()._isEmpty()._not();

		if (includeSnapshots == false) predicate = predicate._and(queryModel.snapshot()._isFalse());
		if (includeArchived == false) predicate = predicate._and(queryModel.archived()._isFalse());

		query.distinct();
		query.filter(predicate);

		return query;
	}

	/**
	 * Matches plans whose testCases collection contains the given versioned test case item id,
	 * bound as a UUID rather than a handle. The retired, snapshot and archived conditions are each
	 * optional.
	 */
	private static IItemQuery createContainingTestPlansQuery(boolean includeArchived, boolean includeRetired, boolean includeSnapshots)
	{
		VersionedTestPlanQueryModel queryModel = VersionedTestPlanQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.testCases().itemId()._eq(query.newUUIDArg());
		if (!includeRetired) predicate = predicate._and(queryModel.testPlan().state()._notEq(STATE_RETIRED));
		if (!includeSnapshots) predicate = predicate._and(queryModel.snapshot()._isFalse());
		if (!includeArchived) predicate = predicate._and(queryModel.archived()._isFalse());
		query.filter(predicate);
		return query;
	}

	/**
	 * Builds an unsaved auditable and its wrapper in memory. The originator is the authenticated
	 * user and the owner is the default owner; nothing is stored until the caller sets a process
	 * area and calls save.
	 */
	@Override
	public IVersionedTestCase createTestCase(String name) throws TeamRepositoryException
	{
		ITestCase testCase = (ITestCase) ITestCase.ITEM_TYPE.createItem();
		setCreationDate(testCase);

		testCase.setName(name);
		testCase.setOriginator(getAuthenticatedContributor());
		testCase.setOwner(getDefaultOwner());

		IVersionedTestCase current = (IVersionedTestCase) IVersionedTestCase.ITEM_TYPE.createItem();
		current.setTestCase(testCase);

		return current;
	}

	/**
	 * Creates one authoring work item for each section id in dataMap. The result is keyed by
	 * section id, and a value can be null when createSectionWorkItem declines to create an item.
	 */
	public HashMap<String, IWorkItem> createDefaultWorkItems(IVersionedTestCase vTestCase, HashMap<String, WorkItemData> dataMap)
			throws TeamRepositoryException
	{
		EditorExtensionRegistry REGISTRY = EditorExtensionRegistry.getInstance();
		HashMap<String, IWorkItem> workItemsCreated;
		workItemsCreated = new HashMap<String, IWorkItem>();

		for (String sectionId : dataMap.keySet())
		{
			// Create the work item using the information required.
			WorkItemData wiData = dataMap.get(sectionId);
			// Looks the section up in the test case editor's registry. An id that is not
			// registered gets a bare Section that carries only the id, so its work item is still
			// created.
			Section section = REGISTRY.getSectionDTO("com.ibm.rqm.planning.editor.testcase", sectionId); //$NON-NLS-1$
			if (section == null)
			{
				section = EditorFactory.eINSTANCE.createSection();
				section.setId(sectionId);
			}

			IWorkItem workItem = createSectionWorkItem(section, wiData, vTestCase);
			workItemsCreated.put(section.getId(), workItem);
		}

		return workItemsCreated;
	}

	/**
	 * Fills any missing fields of wiData in place, so the caller's object keeps these defaults
	 * afterwards. It then creates the work item and links it to the test case. The return value is
	 * null when the resolved owner is the null contributor.
	 */
	public IWorkItem createSectionWorkItem(Section section, WorkItemData wiData, IVersionedTestCase vTestCase)
			throws TeamRepositoryException
	{
		// A wrapper that is only a handle is fetched in full, because its process area and test
		// case handle are read below.
		if (vTestCase.hasFullState() == false)
		{
			vTestCase = (IVersionedTestCase) getService(IRepositoryItemService.class).fetchItem(vTestCase, IRepositoryItemService.COMPLETE);
		}

		ITestCase testCase = null;
		if (vTestCase.getTestCase().hasFullState())
		{
			testCase = (ITestCase) vTestCase.getTestCase();
		}
		else
		{
			testCase = (ITestCase) getService(IRepositoryItemService.class).fetchItem(vTestCase.getTestCase(), IRepositoryItemService.COMPLETE);
		}

		IWorkItem sectionWI = null;

		// Owner fallback: the test case owner if one is set, otherwise the current user.
		if (wiData.owner == null)
		{
			wiData.owner = testCase.getOwner() != null ?
					testCase.getOwner() :
					getAuthenticatedContributor();
		}

		// A null, empty or whitespace-only summary is replaced by a localized text built from the
		// section name, the item type name and the test case name.
		if (wiData.summary == null || wiData.summary.trim().length() == 0)
		{
			String type = ITestCase.ITEM_TYPE.getName();
			wiData.summary = com.ibm.rqm.planning.service.internal.rest.Messages.getClientString("Planning_AuthoringWorkItemSectionSummary", //$NON-NLS-1$
					new Object[] { Messages.getClientString(section.getName()), type, testCase.getName() });
		}

		// The project area name is found in two steps: fetch the process area, then the project
		// area it belongs to.
		if (wiData.projectAreaName == null)
		{
			IProcessArea area = (IProcessArea) getService(IRepositoryItemService.class).fetchItem(vTestCase.getProcessArea(),
					IRepositoryItemService.COMPLETE);
			IProjectArea projectArea = (IProjectArea) getService(IRepositoryItemService.class).fetchItem(area.getProjectArea(),
					IRepositoryItemService.COMPLETE);
			wiData.projectAreaName = projectArea.getName();
		}

		// When the owner is the null contributor, no work item and no link are created, and the
		// method returns null.
		if (!wiData.owner.getItemId().equals(DefaultModel.NULL_CONTRIBUTOR_ITEM_ID))
		{
			sectionWI = createWorkItem(wiData.summary, wiData.summary, section.getId(), wiData);

			// The link comment records the test case id, its name and the archived flag; the
			// relatedcase link runs from the versioned test case to the new work item.
			String comment = LinkUtil.createLinkComment(testCase.getId(), testCase.getName(), vTestCase.isArchived());
			createLink("com.ibm.rqm.planning.linktype.relatedcase", vTestCase, sectionWI, comment); //$NON-NLS-1$
		}

		return sectionWI;
	}

	/**
	 * Saves the auditable before the wrapper, so that the wrapper refers to the auditable's new
	 * state. It then pins or resolves the version state id, saves the wrapper, refreshes link
	 * comments after a rename, emits TRS events, and indexes current versions asynchronously.
	 */
	@Override
	public IVersionedTestCase save(IVersionedTestCase workingCopy) throws TeamRepositoryException
	{
		// getFullState can be null when the wrapper only holds a handle; in that case the
		// auditable is not saved, and only the wrapper is written.
		ITestCase testCase = (ITestCase) workingCopy.getTestCase().getFullState();
		if (testCase != null && testCase.isWorkingCopy())
		{
			testCase.setProcessArea(workingCopy.getProcessArea());
			testCase = this.saveAuditable(testCase);
			workingCopy.setTestCase(testCase);
		}

		boolean isNewItem = workingCopy.isNewItem();

		// Only a snapshot that has not been saved yet receives a revision number, so saving an
		// existing snapshot again keeps its revision.
		if (isNewItem && workingCopy.isSnapshot())
		{
			((VersionableItem) workingCopy).setRevision(computeSnapshotId());
		}

		ensureRiskState(workingCopy);

		// A snapshot keeps the state id it was pinned to. A current version is repointed to the
		// latest state of its auditable, which was possibly saved just above.
		UUID stateId = workingCopy.isSnapshot() ?
				workingCopy.getVersionStateId() :
				CommonUtils.resolveStateId(
						workingCopy.getTestCase(),
						(IRepositoryItemService) getService(IRepositoryItemService.class));

		workingCopy.setVersionStateId(stateId);

		IVersionedTestCase current = (IVersionedTestCase) TransactionUtils.saveItem(
				(IRepositoryItemService) getService(IRepositoryItemService.class),
				workingCopy);

		// Compares the saved name with the predecessor state's name, so renames are detected only
		// for existing items. For example, renaming "Login" to "Sign in" makes the names differ
		// and rewrites every link comment.
		if (!isNewItem && null != testCase && testCase.hasFullState() && null != testCase.getPredecessorState())
		{
			ITestCase lastState = (ITestCase) ((IRepositoryItemService) getService(IRepositoryItemService.class))
					.fetchState(testCase.getPredecessorState(), IRepositoryItemService.COMPLETE);
			if (!testCase.getName().equals(lastState.getName()))
			{
				String newComment = LinkUtil.createLinkComment(testCase.getId(), testCase.getName(), current.isArchived());
				updateLinkComments(current, newComment);
			}
		}

		// New wrappers produce an item-created event. Updates produce an item-modified event and
		// also clear the dirty-item record kept for the auditable's item id.
		if (isNewItem)
		{
			((ITrsEventService) getService(ITrsEventService.class)).createItemCreatedEvent(current, current.getProcessArea());
		}
		else
		{
			((ITrsEventService) getService(ITrsEventService.class)).createItemModifiedEvent(current, current.getProcessArea());
			((IDirtyItemInfoService) getService(IDirtyItemInfoService.class)).deleteDirtyItemInfo(workingCopy.getTestCase().getItemId());
		}
		if (!workingCopy.isSnapshot())
		{
			// Index current state, not snapshot
			IInformationArtifact artifact = new TestCaseArtifact(workingCopy,
					(IRepositoryItemService) getService(IRepositoryItemService.class),
					(IContentService) getService(IContentService.class),
					(ILinkService) getService(ILinkService.class),
					false);
			indexAsync(artifact);
		}

		return current;
	}

	/**
	 * Assigns the id and validates the workflow state for new items, pins a default template when
	 * none is set, and saves. When the name may have changed, the uniqueness check and the save
	 * run together inside a bucket lock.
	 */
	public ITestCase saveAuditable(final ITestCase workingCopy) throws TeamRepositoryException
	{
		final IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);
		// The process area is fetched in full because its project area is needed both for state
		// validation and as the lock scope.
		final IProcessArea processArea = (IProcessArea) repositoryItemService.fetchItem(workingCopy.getProcessArea(),
				IRepositoryItemService.COMPLETE);

		if (workingCopy.isNewItem())
		{
			// computeId comes from the id-generator superclass and draws on the maximum id found
			// by getMaxIdQuery.
			int id = computeId();
			workingCopy.setId(id);
			validateState(workingCopy, processArea.getProjectArea(),
					(IWorkflowService) getService(IWorkflowService.class),
					IWorkflowService.WorkflowType.TESTCASE.name());
		}

		// Without a template, the default template for the test case editor in this process area
		// is fetched, and both its item id and its state id are pinned on the test case.
		if (null == workingCopy.getTemplate())
		{
			ITemplateRestService templateRestService = (ITemplateRestService) getService(ITemplateRestService.class);
			ITemplateRestService.GetDefaultParms parms = new ITemplateRestService.GetDefaultParms();
			parms.editorId = "com.ibm.rqm.planning.editor.testcase"; //$NON-NLS-1$
			parms.processAreaUUID = workingCopy.getProcessArea().getItemId().getUuidValue();
			TemplateDTO template = templateRestService.getDefaultTemplate(parms);
			UUID templateId = UUID.valueOf(template.getItemId());
			UUID templateStateId = UUID.valueOf(template.getStateId());
			workingCopy.setTemplate((ITemplateHandle) ITemplate.ITEM_TYPE.createItemHandle(templateId, templateStateId));
			workingCopy.setTemplateStateId(templateStateId);
		}

		// Existing items fetch only the stored name. For new items this flag stays false, so they
		// always go through the locked uniqueness check.
		boolean nameIsSameAsBefore = false;
		if (!workingCopy.isNewItem())
		{
			ITestCaseHandle handle = (ITestCaseHandle) ITestCase.ITEM_TYPE.createItemHandle(workingCopy.getItemId(), null);
			ITestCase itemBeforeSave = (ITestCase) repositoryItemService.fetchItem(handle, new String[] { ITestCase.NAME_PROPERTY });
			nameIsSameAsBefore = itemBeforeSave.getName().equals(workingCopy.getName());
		}

		ITestCase testCase = null;
		// For example, editing the description of "Login" without renaming it saves directly;
		// renaming it to "Sign in" takes the locked path.
		if (nameIsSameAsBefore)
		{
			testCase = (ITestCase) TransactionUtils.saveItem(repositoryItemService, workingCopy);
		}
		else
		{
			// The lock key is the project area plus the item type name plus the new name, so the
			// name check and the save run under one lock for that combination.
			IBucketLockService lockService = (IBucketLockService) getService(IBucketLockService.class);
			testCase = (ITestCase) lockService.runInTransactionS(new ITransactionRunnable<ITestCase>()
			{
				@Override
				public ITestCase run() throws TeamRepositoryException
				{
					nameUniquenessConstraint(processArea.getProjectArea(), workingCopy, workingCopy.getName(), false);
					return (ITestCase) TransactionUtils.saveItem(repositoryItemService, workingCopy);
				}
			}, processArea.getProjectArea(), ITestCase.ITEM_TYPE.getName(), workingCopy.getName());
		}
		return testCase;
	}

	@Override
	public IVersionedTestCase archive(IVersionedTestCase workingCopy) throws TeamRepositoryException
	{
		// The auditable is fetched in full first, so that its lock flag can be checked and a
		// working copy of it can be made in updateStateID.
		ITestCase tc = (ITestCase) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(workingCopy.getTestCase(),
				IRepositoryItemService.COMPLETE);
		// A test case that carries the lock flag is refused before anything is changed.
		AutoLockUtil.assertItemNotLocked(tc, (IRepositoryItemService) getService(IRepositoryItemService.class));

		// Closes any review work item that is linked through the test case approval link type
		// before the test case is archived.
		resolveReviewWorkItem(this, workingCopy, "com.ibm.rqm.process.linktype.testCaseApproval"); //$NON-NLS-1$

		workingCopy.setArchived(true);
		// The item is dropped from the full-text index before the save, while unarchive re-indexes
		// it before saving.
		removeFromIndex(workingCopy);

		//Here we should check if ITestCase stateID and TestCases state ID are indeed related
		updateStateID(tc, workingCopy);
		// The wrapper is saved with archived set and the new state id. updateLinks then marks the
		// link comments as archived and detaches the requirement backlinks.
		IVersionedTestCase current = (IVersionedTestCase) TransactionUtils.saveItem((IRepositoryItemService) getService(IRepositoryItemService.class), workingCopy);
		updateLinks(current, true);

		((IAuditEventService) getService(IAuditEventService.class)).createItemArchivedEvent(workingCopy, this.getDisplayName(workingCopy));
		((ITrsEventService) getService(ITrsEventService.class)).createItemArchivedEvent(current, current.getProcessArea());
		return current;
	}

	/**
	 * Saves an unchanged working copy of the auditable to create a fresh state, then pins the
	 * wrapper to that state. Each call therefore adds one auditable state, and it must run before
	 * the wrapper is saved.
	 */
	private void updateStateID(ITestCase tc, IVersionedTestCase workingCopy) throws TeamRepositoryException
	{
		//Though we have not changed anything on ITestCase, this step is required so that the new 
		//stateID is properly set for the IVersionedTestCase
		ITestCase workingCopyTC = (ITestCase) tc.getWorkingCopy();
		workingCopy.setTestCase(workingCopyTC);
		TransactionUtils.saveItem((IRepositoryItemService) getService(IRepositoryItemService.class), workingCopyTC);
		UUID stateId = CommonUtils.resolveStateId(workingCopy.getTestCase(), (IRepositoryItemService) getService(IRepositoryItemService.class));
		workingCopy.setVersionStateId(stateId);
	}

	/**
	 * Uses the in-memory full state at each level when it is present and fetches it otherwise,
	 * then returns the auditable's name for the audit event.
	 */
	private String getDisplayName(IVersionedTestCaseHandle handle) throws TeamRepositoryException
	{
		IVersionedTestCase vtc = (IVersionedTestCase) handle.getFullState();

		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

		if(vtc == null)
			vtc = (IVersionedTestCase) rSvc.fetchItem(handle, IRepositoryItemService.COMPLETE);

		ITestCaseHandle tch = vtc.getTestCase();
		ITestCase tc =(ITestCase) tch.getFullState();

		if(tc == null)
			tc = (ITestCase) rSvc.fetchItem(tch, IRepositoryItemService.COMPLETE);

		String name = tc.getName();
		return name;
	}

	/**
	 * Clears the archived flag, re-indexes the item, repins its state id and saves it. It then
	 * emits a TRS item-created event, not a modified one, and restores the requirement backlinks
	 * through updateLinks.
	 */
	@Override
	public IVersionedTestCase unarchive(IVersionedTestCase workingCopy) throws TeamRepositoryException
	{
		workingCopy.setArchived(false);
		// The final true passed to TestCaseArtifact differs from the false that save passes; index
		// is called synchronously here.
		IInformationArtifact artifact = new TestCaseArtifact(workingCopy,
				(IRepositoryItemService) getService(IRepositoryItemService.class),
				(IContentService) getService(IContentService.class),
				(ILinkService) getService(ILinkService.class),
				true);
		index(artifact);

		//Here we should check if ITestCase stateID and TestCases state ID are indeed related
		ITestCase tc = (ITestCase) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(workingCopy.getTestCase(),
				IRepositoryItemService.COMPLETE);
		updateStateID(tc, workingCopy);
		IVersionedTestCase current = (IVersionedTestCase) TransactionUtils.saveItem((IRepositoryItemService) getService(IRepositoryItemService.class), workingCopy);

		((ITrsEventService) getService(ITrsEventService.class)).createItemCreatedEvent(current, current.getProcessArea());
		updateLinks(current, false);

		return current;
	}

	/**
	 * Rewrites every link comment so that it carries the current id, name and archived flag. It
	 * then updates backlinks only for the validates-requirement link type.
	 */
	@Override
	public void updateLinks(IVersionedTestCase versionedTestCase, boolean isArchived) throws TeamRepositoryException
	{
		IRepositoryItemService repositoryItemService = (IRepositoryItemService) getService(IRepositoryItemService.class);

		ITestCase testCase = (ITestCase) versionedTestCase.getTestCase().getFullState();
		if (testCase == null)
		{
			testCase = (ITestCase) repositoryItemService.fetchItem(versionedTestCase.getTestCase(), IRepositoryItemService.COMPLETE);
		}

		// The backlink updater needs the project area, so the process area is fetched to reach it.
		IProjectAreaHandle projectAreaHandle = ((IProcessArea) repositoryItemService.fetchItem(versionedTestCase.getProcessArea(),
				IRepositoryItemService.COMPLETE)).getProjectArea();

		updateLinkComments(versionedTestCase, LinkUtil.createLinkComment(testCase.getId(), testCase.getName(), isArchived));

		updateBackLinks(versionedTestCase, projectAreaHandle, isArchived, "com.ibm.rqm.planning.linktype.testcase.validatesRequirement"); //$NON-NLS-1$
	}

	/**
	 * Finds auditable links of the given types that touch the item as an endpoint and passes them
	 * to QMBacklinkUpdater. When archiving they go in the second list, otherwise in the first.
	 */
	protected void updateBackLinks(IItem item, IProjectAreaHandle projectAreaHandle, boolean isArchived, String... linkTypes)
			throws TeamRepositoryException
	{
		ILinkService linkService = (ILinkService) getService(ILinkService.class);
		IHttpService httpService = (IHttpService) getService(IHttpService.class);

		ILink[] links = linkService.findAuditableLinksByNamesByEndpoint(linkTypes, IReferenceFactory.INSTANCE.createReferenceToItem(item));

		QMBacklinkUpdater backlinkUpdater = new QMBacklinkUpdater(httpService.getHttpClient(true), projectAreaHandle, getPublicRepositoryURL(),
				new QMBacklinkUpdater.BacklinkNameResolver(this), false);

		Map<IItemHandle, IStatus> statusMap = null;
		if (isArchived)
		{
			statusMap = backlinkUpdater.updateBacklinks(null, Arrays.asList(links));
		}
		else
		{
			statusMap = backlinkUpdater.updateBacklinks(Arrays.asList(links), null);
		}

		// Failed statuses are logged and not rethrown, so a failed backlink update does not abort
		// the archive or unarchive that called this.
		if (statusMap != null && !statusMap.isEmpty())
		{
			for (IStatus status : statusMap.values())
			{
				if (!status.isOK())
				{
					getLog().error(status.getMessage(), status.getException());
				}
			}
		}
	}

	private void deleteAuditable(ITestCaseHandle item) throws TeamRepositoryException
	{
		((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(item);
	}

	/**
	 * Fetches only the testCase property of the wrapper, then deletes every wrapper of that
	 * auditable before deleting the auditable they reference.
	 */
	public void deleteVersionable(IVersionedTestCaseHandle handle) throws TeamRepositoryException
	{
		IVersionedTestCase versionable = (IVersionedTestCase) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
				handle, new String[] { PlanningPackage.eINSTANCE.getVersionedTestCase_TestCase().getName() });
		ITestCaseHandle tcHandle = versionable.getTestCase();
		deleteAllVersions(tcHandle);
		deleteAuditable(tcHandle);
	}

	/**
	 * Each version is deleted from the repository and then removed from the full-text index, one
	 * after the other.
	 */
	private void deleteAllVersions(ITestCaseHandle testCase) throws TeamRepositoryException
	{
		IVersionedTestCase[] versions = findAllVersions(testCase, true);
		for (int i = 0; i < versions.length; i++)
		{
			((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(versions[i]);
			removeFromIndex(versions[i]);
		}
	}

	/**
	 * Returns null when nothing matches and throws a localized exception when two or more test
	 * cases share the id. A page size of 10 is enough to detect such a duplicate.
	 */
	@Override
	public ITestCase findTestCaseWithId(int id) throws TeamRepositoryException
	{
		Object[] parmValues = { id };
		IItemQueryPage page = getQueryService().queryItems(ALL_TEST_CASES_BY_ID_QUERY, parmValues, 10);
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() > 1)
		{
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseService_2", new Object[] { id })); //$NON-NLS-1$
		}
		else if (results.size() == 1)
		{
			return (ITestCase) results.get(0);
		}
		return null;
	}

	/**
	 * Same single-result contract as findTestCaseWithId, scoped to one project area. Through
	 * appendExcludePredicate, archived items are left out whatever includeArchive is.
	 */
	public ITestCase findTestCaseWithExternalId(IProjectAreaHandle projectArea, String externalId, boolean includeArchive)
			throws TeamRepositoryException
	{
		Object[] parmValues = { projectArea, externalId };
		IItemQueryPage page = getQueryService().queryItems(createTestCasesByExternalIdQuery(includeArchive), parmValues, 10);
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() > 1)
		{
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseService_1", new Object[] { externalId })); //$NON-NLS-1$
		}
		else if (results.size() == 1)
		{
			return (ITestCase) results.get(0);
		}
		return null;
	}

	/**
	 * Returns the wrapper only when exactly one row matches. Both no match and several matches
	 * give null rather than an exception.
	 */
	@Override
	public IVersionedTestCase findVersionedTestCaseCurrentState(ITestCaseHandle handle, boolean includeArchived) throws TeamRepositoryException
	{
		Object[] parmValues = { handle };
		IItemQueryPage page = getQueryService().queryItems(createTestCaseCurrentStateQuery(includeArchived), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() == 1)
		{
			return (IVersionedTestCase) results.get(0);
		}
		return null;
	}

	/**
	 * Exactly one match returns the wrapper; zero or several return null.
	 */
	@Override
	public IVersionedTestCase findTestCaseVersion(ITestCaseHandle handle, int revision, boolean includeArchived) throws TeamRepositoryException
	{
		Object[] parmValues = { handle, revision };
		IItemQueryPage page = getQueryService().queryItems(createTestCaseByVersionQuery(includeArchived), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() == 1)
		{
			return (IVersionedTestCase) results.get(0);
		}
		return null;
	}

	/**
	 * With several snapshots pinned to the same state, the first row is returned. The query sets
	 * no ordering, so which of them comes back is not fixed.
	 */
	public IVersionedTestCase findTestCaseVersionByStateIdForSnapshot(ITestCaseHandle handle, UUID stateId, boolean includeArchived)
			throws TeamRepositoryException
	{
		Object[] parmValues = { handle, stateId };
		IItemQueryPage page = getQueryService().queryItems(createTestCaseVersionByStateQueryForSnapshot(includeArchived), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() >= 1)
		{
			return (IVersionedTestCase) results.get(0);
		}
		return null;
	}

	/**
	 * Returns all matches, or an empty array when there are none.
	 */
	public ITestCase[] findTestCaseWithName(IProjectAreaHandle projectArea, String name, boolean includeArchive) throws TeamRepositoryException
	{
		final Object[] parmValues = { projectArea, name };
		final IItemQueryPage page = getQueryService().queryItems(createTestCasesByNameQuery(includeArchive), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new ITestCase[results.size()]);
	}

	public ITestCase[] findAllTestCasesByOriginator(IProjectAreaHandle projectArea, IContributorHandle originator, boolean includeArchived)
			throws TeamRepositoryException
	{
		Object[] parmValues = { projectArea, originator };
		IItemQueryPage page = getQueryService().queryItems(createTestCasesByOriginatorQuery(includeArchived), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new ITestCase[results.size()]);
	}

	/**
	 * Binds the project area's item id as a UUID.
	 */
	public IVersionedTestPlan[] findAllTestPlansContainingCases(IProjectAreaHandle projectAreaHandle, boolean includeArchived, boolean includeSnapshots)
			throws TeamRepositoryException
	{
		Object[] parmValues = new Object[] { projectAreaHandle.getItemId() };
		final IItemQueryPage page = getQueryService().queryItems(createFindAllTestPlansCointainingTestCases(includeArchived, includeSnapshots), parmValues, 512);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IVersionedTestPlan[results.size()]);
	}

	/**
	 * Data query that returns only the item ids of current wrappers in the project area. A null or
	 * empty exclusion list adds no exclusion. The list starts with the project area id, and
	 * getBoundInListUUIDPredicate appends its UUID values after it.
	 */
	public UUID[] findAllTestCasesNotInList(IProjectAreaHandle projectAreaHandle, UUID[] vTestCases, boolean includeArchive)
			throws TeamRepositoryException
	{
		List<Object> parmValues = new ArrayList<Object>();
		parmValues.add(projectAreaHandle.getItemId());

		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(queryModel);
		query.select(queryModel.itemId());
		IPredicate predicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());

		if (!includeArchive) predicate = predicate._and(queryModel.archived()._isFalse());
		if (vTestCases != null && vTestCases.length > 0)
		{
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), vTestCases, parmValues, query);
			predicate = predicate._and(inListPredicate)._not();
		}
		query.filter(predicate);
		query.distinct();
		IDataQueryPage page = getQueryService().queryData(query, parmValues.toArray(), 512);
		List<UUID> results = new ArrayList<UUID>();
		// Pages of up to 512 rows are read one after another by continuation token until hasNext
		// is false; only the first column of each row, the item id, is kept.
		do
		{
			for (int pos = 0; pos < page.getSize(); pos++)
			{
				IDataRow row = page.getRow(pos);
				results.add(row.getUUID(0));
			}

			if (page.hasNext())
			{
				page = (IDataQueryPage) getQueryService().fetchPage(page.getToken(), page.getNextStartPosition(), 512);
			}
			else break;
		}
		while (true);

		return results.toArray(new UUID[results.size()]);
	}

	/**
	 * Supplies the query that selects the largest auditable test case id.
	 */
	@Override
	protected IDataQuery getMaxIdQuery()
	{
		TestCaseQueryModel model = TestCaseQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		query.select(query.max(model.id()));
		return query;
	}

	public IVersionedTestCase[] findAllTestCasesAsVersionable(IProjectAreaHandle projectArea, boolean includeArchived) throws TeamRepositoryException
	{
		Object[] parmValues = { projectArea };
		// Integer.MAX_VALUE is used as the page size, asking for every row in one page.
		IItemQueryPage page = getQueryService().queryItems(createAllTestCasesQuery_Versioned(includeArchived), parmValues, Integer.MAX_VALUE);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IVersionedTestCase[results.size()]);
	}

	@Override
	public IVersionedTestCase[] findAllTestCasesByOriginatorAsVersionable(IProjectAreaHandle projectArea, IContributorHandle originator,
			boolean includeArchived) throws TeamRepositoryException
	{
		Object[] parmValues = { projectArea, originator };
		IItemQueryPage page = getQueryService().queryItems(createTestCasesByOriginatorQuery_Versioned(includeArchived, false), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IVersionedTestCase[results.size()]);
	}

	/**
	 * The date is bound as a java.sql.Timestamp. A null date fails at getTime before any query is
	 * run.
	 */
	public IVersionedTestCase[] findAllTestCasesByModifiedSince(IProjectAreaHandle projectArea, Date date, boolean includeArchived)
			throws TeamRepositoryException
	{
		final IItemQueryPage pg = getQueryService().queryItems(createTestCasesByModifiedSinceQuery_Versioned(includeArchived),
				new Object[] { projectArea, new Timestamp(date.getTime()) }, 1000);
		List<IItem> results = getAllItemsForPages(pg);
		return results.toArray(new IVersionedTestCase[results.size()]);
	}

	/**
	 * Returns current and snapshot wrappers alike, since the query has no snapshot condition.
	 */
	@Override
	public IVersionedTestCase[] findAllVersions(ITestCaseHandle handle, boolean includeArchived) throws TeamRepositoryException
	{
		Object[] parmValues = { handle };
		IItemQueryPage page = getQueryService().queryItems(createAllVersionsForTestCaseQuery(includeArchived), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IVersionedTestCase[results.size()]);
	}

	/**
	 * Same duplicate-means-exception contract as findTestCaseWithId, but over current versions in
	 * one project area.
	 */
	@Override
	public IVersionedTestCase findTestCaseWithIdAsVersionable(IProjectAreaHandle projectArea, int id, boolean includeArchived)
			throws TeamRepositoryException
	{
		Object[] parmValues = { projectArea, id };
		IItemQueryPage page = getQueryService().queryItems(createTestCasesByIdQuery_Versioned(includeArchived), parmValues, 10);
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() > 1)
		{
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseService_2", new Object[] { id })); //$NON-NLS-1$
		}
		else if (results.size() == 1)
		{
			return (IVersionedTestCase) results.get(0);
		}
		return null;
	}

	/**
	 * Throws when more than one current version in the project area has the external id, and
	 * returns null when none does.
	 */
	@Override
	public IVersionedTestCase findTestCaseWithExternalIdAsVersionable(IProjectAreaHandle projectArea, String externalId, boolean includeArchived)
			throws TeamRepositoryException
	{
		Object[] parmValues = { projectArea, externalId };
		IItemQueryPage page = getQueryService().queryItems(createTestCasesByExternalIdQuery_Versioned(includeArchived), parmValues, 10);
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() > 1)
		{
			throw new TeamRepositoryException(Messages.getClientString("Planning_TestCaseService_1", new Object[] { externalId })); //$NON-NLS-1$
		}
		else if (results.size() == 1)
		{
			return (IVersionedTestCase) results.get(0);
		}
		return null;
	}

	/**
	 * Case-sensitive exact name match over current versions. The result may hold several test
	 * cases with that name, or none.
	 */
	@Override
	public IVersionedTestCase[] findTestCaseWithNameAsVersionable(IProjectAreaHandle projectArea, String name, boolean includeArchived)
			throws TeamRepositoryException
	{
		Object[] parmValues = { projectArea, name };
		IItemQueryPage page = getQueryService().queryItems(createTestCasesByNameQuery_Versioned(includeArchived), parmValues, 1000);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IVersionedTestCase[results.size()]);
	}
	 
	/**
	 * Matches versioned test cases in the project area whose vScripts collection contains the
	 * script's item id, with no archived or snapshot filter.
	 */
	@Override
	public IVersionedTestCase[] findTestCasesByTestScript(IProjectAreaHandle projectHandle, IVersionedExecutionScriptHandle scriptHandle)
			throws TeamRepositoryException
	{
		VersionedTestCaseQueryModel qryModel = VersionedTestCaseQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(qryModel);
		IPredicate predicate = qryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		predicate = predicate._and(qryModel.vScripts().itemId()._eq(query.newUUIDArg()));
		query.filter(predicate);
		IItemQueryPage page = getQueryService().queryItems(query, new Object[] { projectHandle, scriptHandle.getItemId() }, 512);
		List<IItem> cases = getAllItemsForPages(page);
		return cases.toArray(new IVersionedTestCase[cases.size()]);
	}

	/**
	 * Archived plans are excluded by the fixed false argument, whatever the other flags are.
	 */
	@Override
	public IVersionedTestPlan[] findContainingTestPlans(IVersionedTestCaseHandle handle, boolean includeRetired, boolean includeSnapshots)
			throws TeamRepositoryException
	{
		Object[] paramValues = new Object[] { handle.getItemId() };
		IItemQuery query = createContainingTestPlansQuery(false, includeRetired, includeSnapshots);
		IItemQueryPage page = getQueryService().queryItems(query, paramValues, 512);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IVersionedTestPlan[results.size()]);
	}

	/**
	 * An item that is already a snapshot is returned unchanged. Otherwise the snapshot is built
	 * and the process operation is advised and executed inside one transaction, and the snapshot
	 * item recorded in the operation data is returned.
	 */
	@Override
	public IVersionedTestCase createSnapshot(final IVersionedTestCase testCase, final String name, final String description, final IVersionableItem origin,
			final Hashtable<UUID, IItem> creationMap) throws TeamRepositoryException
	{
		final IProcessServerService psSvc = getService(IProcessServerService.class);
		final IRepositoryItemService rSvc = getService(IRepositoryItemService.class);

		if (testCase.isSnapshot())
		{
			return testCase;
		}

		IVersionedTestCase snapshot = runInTransaction(false, new ITransactionRunnable<IVersionedTestCase>()
		{
			@Override
			public IVersionedTestCase run() throws TeamRepositoryException
			{
				SnapshotOperationData<IVersionedTestCase> data = doCreateSnapshot(testCase, name, description, origin, creationMap);
				IProcessArea processArea = (IProcessArea) rSvc.fetchItem(testCase.getProcessArea(), IRepositoryItemService.COMPLETE);
				IProjectArea projectArea = (IProjectArea) getService(IRepositoryItemService.class).fetchItem(processArea.getProjectArea(),
						IRepositoryItemService.COMPLETE);
				// The operation runs through the project area's server process, so process
				// preconditions there can reject snapshot creation.
				IServerProcess serverProcess = psSvc.getServerProcess(projectArea);
				CreateTestCaseSnapshotOperation<IVersionedTestCase> snapshotOp = new CreateTestCaseSnapshotOperation<IVersionedTestCase>(data, projectArea);
				serverProcess.adviseAndExecute(snapshotOp);
				return data.getSnapshotItem();
			}
		});
		return snapshot;
	}

	/**
	 * creationMap ties each source item to the snapshot made from it within one run. A test case
	 * or script that is reached twice reuses its first snapshot instead of creating another.
	 */
	private SnapshotOperationData<IVersionedTestCase> doCreateSnapshot(IVersionedTestCase vTestCase, String name, String description,
			IVersionableItem origin, Hashtable<UUID, IItem> creationMap) throws TeamRepositoryException
	{
		SnapshotOperationData<IVersionedTestCase> data = new SnapshotOperationData<IVersionedTestCase>(vTestCase, creationMap);
		IVersionedTestCase snapshot = (IVersionedTestCase) data.getSnapshot(vTestCase);
		if (snapshot != null)
		{
			data.setSnapshotItem(snapshot);
			return data;
		}

		ITestCaseHandle auditableHandle = vTestCase.getTestCase();
		// The latest state of the auditable is resolved now and pinned on the snapshot, so later
		// edits to the test case do not change what the snapshot shows.
		UUID stateId = CommonUtils.resolveStateId(auditableHandle, (IRepositoryItemService) getService(IRepositoryItemService.class));
		IProcessArea processArea = (IProcessArea) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(vTestCase.getProcessArea(),
				IRepositoryItemService.COMPLETE);

		snapshot = (IVersionedTestCase) IVersionedTestCase.ITEM_TYPE.createItem();
		snapshot.setSnapshot(true);
		snapshot.setTestCase(auditableHandle);
		// The snapshot's process area is set to the project area, not to the team area of the
		// source.
		snapshot.setProcessArea(processArea.getProjectArea());

		setSnapshotDetails(snapshot, stateId, name, description, origin, vTestCase);

		// The new snapshot is registered before its scripts are snapshotted, so nested snapshot
		// calls that share this map see it.
		data.addItemCreated(vTestCase, snapshot);

		// Risk assessments
		addRiskToSnapshot(vTestCase, snapshot);

		// Now save a snapshot of all the execution scripts.
		List<IVersionedExecutionScriptHandle> vScriptsHandle = vTestCase.getVScripts();
		// For each script, an existing snapshot from this run is reused; otherwise the script is
		// fetched and snapshotted unless it is archived. Archived scripts are left out of the
		// snapshot's script list.
		for (IVersionedExecutionScriptHandle vScriptHandle : vScriptsHandle)
		{
			IVersionedExecutionScriptHandle vScriptSnapshot = (IVersionedExecutionScriptHandle) data.getSnapshot(vScriptHandle);
			if (vScriptSnapshot == null)
			{
				IVersionedExecutionScript vScript = (IVersionedExecutionScript) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(
						vScriptHandle, null);
				if (!vScript.isArchived())
				{
					vScriptSnapshot = ((IExecutionScriptService) getService(IExecutionScriptService.class)).createSnapshot(vScript, name, description,
							processArea.getProjectArea(), data.getCreationMap());
				}
			}
			if (vScriptSnapshot != null)
			{
				snapshot.getVScripts().add(vScriptSnapshot);
			}
		}
		
		// Going through save assigns the snapshot revision, because the item is new and flagged as
		// a snapshot, and skips indexing.
		snapshot = save(snapshot);

		data.setSnapshotItem(snapshot);

		((IAuditEventService) getService(IAuditEventService.class)).createEvent(vTestCase, com.ibm.rqm.planning.service.internal.rest.Messages.getClientString("History_SnapshotCreated", new Object[] //$NON-NLS-1$
				{
						name, getAuthenticatedContributorId(), getCurrentDateTime() }));

		// The auditable is fetched in full so that its id and name can go into the link comment,
		// together with the snapshot's name.
		ITestCase fullState = (ITestCase) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(auditableHandle,
				IRepositoryItemService.COMPLETE);
		String comment = LinkUtil.createLinkComment(fullState.getId(), fullState.getName(), snapshot.isArchived(), snapshot.getName());
		// Link types for which the test case is the source are copied onto the snapshot with the
		// new comment. The relatedcase and approval types below are handled with the test case as
		// the target.
		relinkSnapshotAsSource(vTestCase, snapshot, comment, "com.ibm.rqm.requirement.linkType.testCase"); //$NON-NLS-1$
		relinkSnapshotAsSource(vTestCase, snapshot, comment, "com.ibm.rqm.planning.linktype.testedByTestCase"); //$NON-NLS-1$
		relinkSnapshotAsSource(vTestCase, snapshot, comment, "com.ibm.rqm.planning.linktype.testcase.validatesRequirement"); //$NON-NLS-1$

		// Backlinks
		relinkSnapshotAsTarget(vTestCase, snapshot, comment, "com.ibm.rqm.planning.linktype.relatedcase"); //$NON-NLS-1$
		relinkSnapshotAsTargetForApprovalRecord(vTestCase, snapshot, comment, "com.ibm.rqm.process.linktype.testCaseApproval"); //$NON-NLS-1$

		return data;
	}

	/**
	 * Combines two sets of handles: test cases that the contributor originated, current versions
	 * only, and test cases reached through relatedcase links from authoring work items that the
	 * contributor owns. containsHandle removes duplicates, and all handles are fetched in one bulk
	 * call.
	 */
	@Override
	public IVersionedTestCase[] findAllTestCasesByOrignatorOrAssociatedWithMyWorkItems(IProjectAreaHandle projectArea, IContributorHandle contributor,
			boolean includeArchived) throws TeamRepositoryException
	{
		IItemQueryPage page;
		Object[] parmValues = { contributor };

		
		page = getQueryService().queryItems(createTestCasesByOriginatorQuery_Versioned(includeArchived,false), new Object[] { projectArea, contributor }, 1000);
		List<IItemHandle> results = getAllItemHandlesForPages(page);

		// This query takes only the contributor, so its value array differs from the one above.
		page = getQueryService().queryItems(createAllAuthoringWorkItemsByOwnerQuery(), parmValues, 1000);
		List<IItem> wiResults = getAllItemsForPages(page);

		// Get the Test Case for each work item being returned
		ILinkService linkService = (ILinkService) getService(ILinkService.class);
		ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);

		for (IItem wi : wiResults)
		{
			IItemReference source = IReferenceFactory.INSTANCE.createReferenceToItem(wi);
			ILinkQueryPage resultPage = linkServiceLibrary.findLinksBySource("com.ibm.rqm.planning.linktype.relatedcase", source); //$NON-NLS-1$
			ILinkCollection links = resultPage.getAllLinksFromHereOn();
			for (ILink link : links)
			{
				IItemHandle handle = (IItemHandle) link.getTargetRef().resolve();
				if (!containsHandle(results, handle))
				{
					results.add(handle);
				}
			}
		}

		if (!results.isEmpty())
		{
			IItem[] items = fetchItemsBulk(results.toArray(new IItemHandle[results.size()]));

			IVersionedTestCase[] cases = new IVersionedTestCase[items.length];
			for (int i = 0; i < items.length; i++)
			{
				cases[i] = (IVersionedTestCase) items[i];
			}
			return cases;
		}
		// An empty array is returned instead of null when neither source finds a test case.
		return new IVersionedTestCase[0];
	}
	
	/**
	 * Treats the UUID as a work item handle and finds requirement-to-test-case links that target
	 * it. It fetches each source test case, drops archived ones and returns the item ids of the
	 * rest; with no links the array is empty.
	 */
	private UUID[] getTestCasesAssociatedWithRequirement(UUID reqId) throws TeamRepositoryException {
		IItemHandle reqHandle = (IItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(reqId, null);
		IReference target = IReferenceFactory.INSTANCE.createReferenceToItem(reqHandle);
		ILink[] links = ((ILinkService) getService(ILinkService.class)).findAuditableLinksByNamesByTarget(new String[] {"com.ibm.rqm.requirement.linkType.testCase"}, target);
		List<IVersionedTestCase> testCases = new ArrayList<IVersionedTestCase>();
		for (ILink link: links) {
			IVersionedTestCaseHandle testCaseHandle = (IVersionedTestCaseHandle) link.getSourceRef().resolve();
			IVersionedTestCase testCase = (IVersionedTestCase) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(testCaseHandle, null);
			if (! testCase.isArchived()) {
				testCases.add(testCase);
			}
		}
		UUID[] testCaseUUIDs = new UUID[testCases.size()];
		for (int i = 0; i != testCases.size(); ++i) {
			testCaseUUIDs[i] = testCases.get(i).getItemId();
		}
		return testCaseUUIDs;
	}
	
	/**
	 * Returns the item ids of the plan's test cases in list order, or null when the plan is
	 * archived, which callers treat as no restriction.
	 */
	private UUID []getTestCasesAssociatedWithTestPlan(UUID vTestPlanId) throws TeamRepositoryException
	{
		IItemHandle tpHandle = (IItemHandle) ITestPlan.ITEM_TYPE.createItemHandle(vTestPlanId, null);
		IVersionedTestPlan tp = (IVersionedTestPlan) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(tpHandle, null);
		if (! tp.isArchived()) {
			List<IVersionedTestCaseHandle> existingCases = tp.getTestCases();
			int size = existingCases.size();
			UUID[] testCaseUUIDs = new UUID[size];
			for(int x=0; x<size; x++) {
				testCaseUUIDs[x] = existingCases.get(x).getItemId();
			}
			
			return testCaseUUIDs;
		}
		return null;
	}
	
	/**
	 * Gathers the test case ids of every plan that has cases into a TreeSet to remove duplicates.
	 * It then asks for all non-archived cases in the project area outside that set.
	 */
	private UUID[] getTestCasesWithUnnasignedTestPlan(IProjectAreaHandle projectArea, boolean includeArchived, boolean includeSnapshots) throws TeamRepositoryException {
		Set<UUID> allTestPlanAssignedTestCases = new TreeSet<UUID>();
		
		IVersionedTestPlan[] testPlans = findAllTestPlansContainingCases(projectArea, includeArchived,includeSnapshots);
		for (IVersionedTestPlan testPlan: testPlans) {
			UUID[] vTestCases = getTestCasesAssociatedWithTestPlan(testPlan.getItemId());
			if (vTestCases != null) {
				allTestPlanAssignedTestCases.addAll(Arrays.asList(vTestCases));
			}
		}
		UUID[] testPlansArray = allTestPlanAssignedTestCases.toArray(new UUID[allTestPlanAssignedTestCases.size()]);
		UUID[] unassignedTestPlanTestCases = findAllTestCasesNotInList(projectArea, testPlansArray, false);
		return unassignedTestPlanTestCases;
	}

	/**
	 * Query models come in two forms: the versioned model is used for searches, and the auditable
	 * model is the single-item model.
	 */
	@Override
	public IItemQueryModel getQueryModel()
	{
		return VersionedTestCaseQueryModel.ROOT;
	}

	@Override
	public ISingleItemQueryModel getISingleItemQueryModel()
	{
		return TestCaseQueryModel.ROOT;
	}

	/**
	 * The path from a versioned test case to its project area, for use by the shared filtering
	 * code in the superclass.
	 */
	@Override
	protected ISingleItemQueryModel getProjectAreaQueryModel()
	{
		return VersionedTestCaseQueryModel.ROOT.processArea().projectArea();
	}

	@Override
	protected IStringField getQueryModelNameField()
	{
		return VersionedTestCaseQueryModel.ROOT.testCase().name();
	}

	@Override
	public IDistributedOperationService getCacheService()
	{
		return (IDistributedOperationService) getService(IDistributedOperationService.class);
	}

	@Override
	public IColumnMappingService.ArtifactType getCategoryArtifactType()
	{
		return IColumnMappingService.ArtifactType.TESTCASE;
	}

	@Override
	public ISingleItemQueryModel getCateogryQueryModel()
	{
		return VersionedTestCaseQueryModel.ROOT.testCase();
	}

	@Override
	public ItemScope getItemScope()
	{
		return ItemScope.TEST_CASE_LITERAL;
	}

	/**
	 * Chooses the custom-attribute extension table by the type's value: 0 gives string, 1 medium
	 * string, 2 integer and 3 timestamp extensions. Any other value gives null.
	 */
	@Override
	public IStateExtensions getStateExtensionsQueryModel(CustomAttributeType type)
	{
		switch (type.getValue())
		{
		case 0:
			return VersionedTestCaseQueryModel.ROOT.testCase().stringExtensions();

		case 1:
			return VersionedTestCaseQueryModel.ROOT.testCase().mediumStringExtensions();

		case 2:
			return VersionedTestCaseQueryModel.ROOT.testCase().intExtensions();

		case 3:
			return VersionedTestCaseQueryModel.ROOT.testCase().timestampExtensions();
		}
		return null;
	}

	/**
	 * ORs together every column that the free-text filter can hit, using '!' as the like-escape
	 * character, with the caller binding textArg. The matched columns are the name, the owner,
	 * originator and modifier names and user ids, the names of non-archived categories, the state
	 * and priority keys whose localized names match, and custom attributes. For example, a filter
	 * of "5" whose intVal is 5 also matches test cases whose id or weight equals 5.
	 */
	public IPredicate createTextPredicate(IProjectAreaHandle projectArea, IStringInputArg textArg, String textFilter, Integer intVal, Float floatVal,
			Boolean boolVal) throws TeamRepositoryException
	{
		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		IPredicate textPredicate = queryModel.testCase().name()._ignoreCaseLike(textArg, '!');
		textPredicate = textPredicate._or(queryModel.testCase().owner().name()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.testCase().owner().userId()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.testCase().originator().name()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.testCase().originator().userId()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.testCase().modifiedBy().name()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.testCase().modifiedBy().userId()._ignoreCaseLike(textArg, '!'));

		// category
		IPredicate categoryPredicate = queryModel.testCase().collections().name()._ignoreCaseLike(textArg, '!');
		// A category name counts only when both the category and its category type are not
		// archived.
		categoryPredicate = categoryPredicate._and(queryModel.testCase().collections().archived()._isFalse());
		categoryPredicate = categoryPredicate._and(queryModel.testCase().collections().categoryType().archived()._isFalse());
		textPredicate = textPredicate._or(categoryPredicate);

		// state
		String stateKey = getStateKeyByLocalizedValuePart(projectArea, (IWorkflowService) getService(IWorkflowService.class),
				IWorkflowService.WorkflowType.TESTCASE, textFilter);
		// The state is matched by key, not text: the localized state name is resolved to a
		// workflow state key first, and the state clause is added only when one is found.
		if (stateKey != null)
		{
			textPredicate = textPredicate._or(queryModel.testCase().state()._eq(stateKey));
		}

		IArtifactPriorityConfigRestService pSvc = (IArtifactPriorityConfigRestService) getService(IArtifactPriorityConfigRestService.class);
		String priorityKey = getPriorityKeyByName(textFilter, projectArea.getItemId().getUuidValue(), pSvc);
		if (priorityKey != null)
		{
			textPredicate = textPredicate._or(queryModel.testCase().priority()._eq(priorityKey));
		}

		if (intVal != null)
		{
			textPredicate = textPredicate._or(queryModel.testCase().id()._eq(intVal));
			textPredicate = textPredicate._or(queryModel.testCase().weight()._eq(intVal));
		}

		// The suspect flag is compared only when the text was parsed as a boolean.
		if (boolVal != null)
		{
			textPredicate = textPredicate._or(queryModel.testCase().suspect()._eq(boolVal));
		}

		textPredicate = appendCustomAttributeTextPredicate(projectArea, textPredicate, textArg, textFilter, intVal, floatVal, boolVal);

		return textPredicate;
	}

	/**
	 * Builds the search predicate and appends its bound values to queryParamList. Each
	 * searchQuery.new*Arg call is followed by adding its value, so that the list order matches
	 * argument order. Comparisons written with literals, such as community risk, locked or the
	 * archived flags, add no value. Some filters that can match nothing return itemId-is-null
	 * right away.
	 */
	@Override
	public IPredicate getTestCaseFilterPredicate(IQuery searchQuery, ArrayList<Object> queryParamList,
			IProjectAreaHandle processArea, IProcessAreaHandle[] teamAreas, boolean includeArchived, boolean includeSnapshots, boolean isArchived,
			boolean isPurged, int id, String name, UUID[] originators, UUID[] owners,
			String[] categories, String[] stateIds, String weightComparator, int weightValue,
			String estimateComparator, long estimateValue, Boolean isSuspect, int communityRisk, int calculatedRisk, Long modifiedFrom, Long modifiedTo,
			String modifiedBy, UUID parentTestPlan, UUID constrainParentTestPlan,
			String[] parentTestPlans, UUID associatedReq, String requirementLink,
			ParamsCustomAttributes customAttrParams, String[] priorities, String approval, String[] copiedRoot, String[] copiedFrom, String locked, String reqlLink, String devItemLink)
			throws TeamRepositoryException
	{

		VersionedTestCaseQueryModel queryModel = VersionedTestCaseQueryModel.ROOT;
		// The project-area value is added first, because its argument is the first one created.
		IPredicate searchPredicate = queryModel.processArea().projectArea()._eq(searchQuery.newItemHandleArg());
		queryParamList.add(processArea);

		if (teamAreas != null)
		{
			IPredicate teamAreasPredicate = getTeamAreasPredicate(queryModel, searchQuery, teamAreas, queryParamList);
			if (teamAreasPredicate != null) searchPredicate = searchPredicate._and(teamAreasPredicate);
		}

		if (includeSnapshots == false) searchPredicate = searchPredicate._and(queryModel.snapshot()._isFalse());

        // Purged takes precedence over archived, which takes precedence over includeArchived. For
        // example, isPurged = true with isArchived = true keeps only purged items, and isArchived
        // alone keeps items that are archived but not purged.
        if (isPurged) {
            searchPredicate = searchPredicate._and(queryModel.purged()._isTrue());
        }
        else if (isArchived) {
            searchPredicate = searchPredicate._and(queryModel.archived()._isTrue())._and(
                    queryModel.purged()._isFalse());
        }
        else if (!includeArchived) {
			searchPredicate = searchPredicate._and(queryModel.archived()._isFalse());
		}

		// Ids of 0 or below mean no id filter.
		if (id > 0)
		{
			searchPredicate = searchPredicate._and(queryModel.testCase().id()._eq(searchQuery.newIntegerArg()));
			queryParamList.add(id);
		}
		if (name != null)
		{
			// Case-insensitive contains match: the escaped name is wrapped in PERCENT on both
			// sides.
			searchPredicate = searchPredicate._and(queryModel.testCase().name()._ignoreCaseLike(searchQuery.newStringArg(), '!'));
			queryParamList.add(new StringBuilder(PERCENT).append(CommonUtils.escapeSearchText(name, '!')).append(PERCENT).toString());
		}
		if (originators != null && originators.length > 0)
		{
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.testCase().originator().itemId(), originators,
					queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}
		if (owners != null && owners.length > 0)
		{
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.testCase().owner().itemId(), owners, queryParamList,
					searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}
		// Category filtering is delegated to the superclass, which appends its own values to the
		// same list.
		if (categories != null)
		{
			searchPredicate = appendCategoryPredicate(processArea, searchPredicate, searchQuery, queryParamList, queryModel.testCase(),
					queryModel.testCase().collections(), IColumnMappingService.ArtifactType.TESTCASE, categories);
		}

		if (stateIds != null)
		{
			IPredicate inListPredicate = CommonUtils.getBoundInListStringPredicate(queryModel.testCase().state(), stateIds, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}
		
		if (priorities != null)
		{
			IPredicate inListPredicate = CommonUtils.getBoundInListStringPredicate(queryModel.testCase().priority(), priorities, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}

		// A weight value of -1 or below disables this filter. For example,
		// GREATER_THAN_OR_EQUAL_TO with 3 adds weight >= ? and appends 3. Any other enum constant
		// falls to the default branch and throws.
		if (weightComparator != null && weightValue > -1)
		{
			switch (NumericComparator.fromOperator(weightComparator))
			{
			case EQUAL:
				searchPredicate = searchPredicate._and(queryModel.testCase().weight()._eq(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case GREATER_THAN:
				searchPredicate = searchPredicate._and(queryModel.testCase().weight()._gt(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case GREATER_THAN_OR_EQUAL_TO:
				searchPredicate = searchPredicate._and(queryModel.testCase().weight()._gtOrEq(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case LESS_THAN:
				searchPredicate = searchPredicate._and(queryModel.testCase().weight()._lt(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case LESS_THAN_OR_EQUAL_TO:
				searchPredicate = searchPredicate._and(queryModel.testCase().weight()._ltOrEq(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			default:
				throw new TeamRepositoryException(com.ibm.rqm.planning.service.internal.rest.Messages.getClientString(
						"Planning_InvalidNumericComparator", new Object[] { weightComparator, "weightComparator" })); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		// Same comparator handling as weight, but it compares the long-valued estimate through a
		// long argument.
		if (estimateComparator != null && estimateValue > -1)
		{
			switch (NumericComparator.fromOperator(estimateComparator))
			{
			case EQUAL:
				searchPredicate = searchPredicate._and(queryModel.testCase().estimate()._eq(searchQuery.newLongArg()));
				queryParamList.add(estimateValue);
				break;
			case GREATER_THAN:
				searchPredicate = searchPredicate._and(queryModel.testCase().estimate()._gt(searchQuery.newLongArg()));
				queryParamList.add(estimateValue);
				break;
			case GREATER_THAN_OR_EQUAL_TO:
				searchPredicate = searchPredicate._and(queryModel.testCase().estimate()._gtOrEq(searchQuery.newLongArg()));
				queryParamList.add(estimateValue);
				break;
			case LESS_THAN:
				searchPredicate = searchPredicate._and(queryModel.testCase().estimate()._lt(searchQuery.newLongArg()));
				queryParamList.add(estimateValue);
				break;
			case LESS_THAN_OR_EQUAL_TO:
				searchPredicate = searchPredicate._and(queryModel.testCase().estimate()._ltOrEq(searchQuery.newLongArg()));
				queryParamList.add(estimateValue);
				break;
			default:
				throw new TeamRepositoryException(Messages.getClientString("Planning_InvalidNumericComparator", new Object[] { estimateComparator, "estimateComparator" })); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}

		if (isSuspect != null)
		{
			searchPredicate = searchPredicate._and(queryModel.testCase().suspect()._eq(searchQuery.newBooleanArg()));
			queryParamList.add(isSuspect);
		}
		// The level is compared as a literal, so no value is appended. A level of 0 also matches
		// test cases with no risk record or no community risk, which treats a missing risk as
		// level 0.
		if (communityRisk > -1)
		{
			IPredicate communityRiskPred = queryModel.risk().communityRisk().riskLevel()._eq(communityRisk);
			if (communityRisk == 0)
			{
				communityRiskPred = communityRiskPred._or(queryModel.risk()._isNull())._or(queryModel.risk().communityRisk()._isNull());
			}
			searchPredicate = searchPredicate._and(communityRiskPred);
		}
		// Unlike community risk, this uses a bound argument, so its value is appended. Level 0
		// likewise takes in missing risk data.
		if (calculatedRisk > -1)
		{
			IPredicate calculatedRiskPred = queryModel.risk().calculatedRisk().riskLevel()._eq(searchQuery.newIntegerArg());
			queryParamList.add(calculatedRisk);
			if (calculatedRisk == 0)
			{
				calculatedRiskPred = calculatedRiskPred._or(queryModel.risk()._isNull())._or(queryModel.risk().calculatedRisk()._isNull());
			}
			searchPredicate = searchPredicate._and(calculatedRiskPred);
		}
		// modifiedFrom is inclusive and modifiedTo is exclusive, so the range is [from, to) in
		// epoch milliseconds.
		if (modifiedFrom != null)
		{
			searchPredicate = searchPredicate._and(queryModel.modified()._gtOrEq(searchQuery.newDateTimeArg()));
			queryParamList.add(new Timestamp(modifiedFrom));
		}
		if (modifiedTo != null)
		{
			searchPredicate = searchPredicate._and(queryModel.modified()._lt(searchQuery.newDateTimeArg()));
			queryParamList.add(new Timestamp(modifiedTo));
		}
		if (modifiedBy != null)
		{
			searchPredicate = searchPredicate._and(queryModel.modifiedBy().name()._ignoreCaseLike(searchQuery.newStringArg(), '!'));
			queryParamList.add(new StringBuilder(PERCENT).append(CommonUtils.escapeSearchText(modifiedBy, '!')).append(PERCENT).toString());
		}
		// Limits the results to test cases with an approval pending for the current user. If there
		// are none, a predicate that matches nothing is returned straight away.
		if (approval != null && approval.equalsIgnoreCase("mypendings")) //$NON-NLS-1$
		{
			UUID[] referencedPlans = getMyPendingApprovalLinkedItems("com.ibm.rqm.process.linktype.testCaseApproval", processArea); //$NON-NLS-1$

			if (referencedPlans != null && referencedPlans.length > 0)
			{
				IPredicate myPendings = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), referencedPlans, queryParamList, searchQuery);
				searchPredicate = searchPredicate._and(myPendings);
			}
			else
			{
				return queryModel.itemId()._isNull();
			}
		}
		
		// "locked", in any case, selects locked test cases; any other non-null value selects
		// unlocked ones.
		if (locked != null)
		{
			IBooleanField lockedField = queryModel.testCase().locked();
			IPredicate lockedPredicate = locked.equalsIgnoreCase("locked") ? //$NON-NLS-1$
				lockedField._isTrue() : lockedField._isFalse();
			searchPredicate = searchPredicate._and(lockedPredicate);
		}
		
		// AND filter on URI of any requirements (not just Design requirement) linked to a test case.
		if (reqlLink != null)
		{
			searchPredicate = this.createOSLCLinkPredicate(reqlLink, queryModel, queryModel, searchPredicate,
					"com.ibm.rqm.planning.linktype.testcase.validatesRequirement", ITestArtifactCommon.EndpointType.SOURCE); //$NON-NLS-1$
		}
		
		// Same kind of URI filter as the requirement link above, but over the tested-by-test-case
		// link type.
		if (devItemLink != null)
		{
			searchPredicate = this.createOSLCLinkPredicate(devItemLink, queryModel, queryModel, searchPredicate,
					"com.ibm.rqm.planning.linktype.testedByTestCase", ITestArtifactCommon.EndpointType.SOURCE); //$NON-NLS-1$
		}

		// Leaves out test cases that are already in this plan. An archived plan, or one without
		// cases, adds no condition.
		if (parentTestPlan != null)
		{
			UUID[] existingCaseUUIDs = getTestCasesAssociatedWithTestPlan(parentTestPlan);
			if (existingCaseUUIDs != null && existingCaseUUIDs.length > 0)
			{
				IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), existingCaseUUIDs,
						queryParamList, searchQuery);
				searchPredicate = searchPredicate._and(inListPredicate._not());
			}
		}

		// Restricts the results to this plan's cases. An archived or empty plan makes the whole
		// search match nothing.
		if (constrainParentTestPlan != null)
		{
			UUID[] existingCaseUUIDs = getTestCasesAssociatedWithTestPlan(constrainParentTestPlan);
			if (existingCaseUUIDs != null && existingCaseUUIDs.length > 0)
			{
				IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), existingCaseUUIDs,
						queryParamList, searchQuery);
				searchPredicate = searchPredicate._and(inListPredicate);
			}
			else
			{
				return queryModel.itemId()._isNull();
			}
		}

		// Unions the cases of several plans. The token "Unassigned" adds every case that belongs
		// to no plan, and an empty union matches nothing.
		if (parentTestPlans != null)
		{
			Set<UUID> unionCasesUUIDs = new TreeSet<UUID>();
			for (String parent : parentTestPlans)
			{
				UUID[] existingCaseUUIDs = null;
				if (parent.equalsIgnoreCase("Unassigned")) //$NON-NLS-1$
				{
					existingCaseUUIDs = getTestCasesWithUnnasignedTestPlan(processArea, includeArchived, includeSnapshots);
				}
				else
				{
					existingCaseUUIDs = getTestCasesAssociatedWithTestPlan(UUID.valueOf(parent));
				}
				if (existingCaseUUIDs != null)
				{
					unionCasesUUIDs.addAll(Arrays.asList(existingCaseUUIDs));
				}
			}

			if (unionCasesUUIDs.size() > 0)
			{
				IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), unionCasesUUIDs.toArray(new UUID[unionCasesUUIDs.size()]), queryParamList,
						searchQuery);
				searchPredicate = searchPredicate._and(inListPredicate);
			}
			else
			{
				return queryModel.itemId()._isNull();
			}

		}

		// filter "copy of" for planning
		if (copiedRoot != null)
		{
			// "Unassigned" means copiedRoot is null, and it is ORed with any listed UUIDs. For
			// example, {"Unassigned", A} becomes copiedRoot in (A) OR copiedRoot is null.
			boolean addNullcopiedRoot = false;
			List<UUID> copiedRootUUIDs = new ArrayList<UUID>();
			for (int i = 0; i < copiedRoot.length; i++)
			{
				if (copiedRoot[i].equalsIgnoreCase("Unassigned")) //$NON-NLS-1$
				{
					addNullcopiedRoot = true;
				}
				else
				{
					copiedRootUUIDs.add(UUID.valueOf(copiedRoot[i]));
				}
			}

			IPredicate copiedRootPredicate = null;
			if (copiedRootUUIDs.size() > 0)
			{
				copiedRootPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.copiedRoot().itemId(),
						copiedRootUUIDs.toArray(new UUID[copiedRootUUIDs.size()]),
						queryParamList, searchQuery);
			}

			if (addNullcopiedRoot)
			{
				IPredicate nullPredicate = queryModel.copiedRoot()._isNull();
				copiedRootPredicate = copiedRootPredicate != null ? copiedRootPredicate._or(nullPredicate) : nullPredicate;
			}
			if (copiedRootPredicate != null)
			{
				searchPredicate = searchPredicate._and(copiedRootPredicate);
			}
		}

		// Same "Unassigned" handling as copiedRoot, applied to copiedFrom.
		if (copiedFrom != null)
		{
			boolean addNullcopiedFrom = false;
			List<UUID> copiedFromUUIDs = new ArrayList<UUID>();
			for (int i = 0; i < copiedFrom.length; i++)
			{
				if (copiedFrom[i].equalsIgnoreCase("Unassigned")) //$NON-NLS-1$
				{
					addNullcopiedFrom = true;
				}
				else
				{
					copiedFromUUIDs.add(UUID.valueOf(copiedFrom[i]));
				}
			}

			IPredicate copiedFromPredicate = null;
			if (copiedFromUUIDs.size() > 0)
			{
				copiedFromPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.copiedFrom().itemId(),
						copiedFromUUIDs.toArray(new UUID[copiedFromUUIDs.size()]),
						queryParamList, searchQuery);
			}

			if (addNullcopiedFrom)
			{
				IPredicate nullPredicate = queryModel.copiedFrom()._isNull();
				copiedFromPredicate = copiedFromPredicate != null ? copiedFromPredicate._or(nullPredicate) : nullPredicate;
			}
			if (copiedFromPredicate != null)
			{
				searchPredicate = searchPredicate._and(copiedFromPredicate);
			}
		}

		// Restricts the results to non-archived test cases linked to the requirement work item. If
		// there are none, a predicate that matches nothing is returned.
		if (associatedReq != null) 
		{
			UUID[] associatedTestCases = getTestCasesAssociatedWithRequirement(associatedReq);
			if (associatedTestCases != null && associatedTestCases.length > 0)
			{
				IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), associatedTestCases,
						queryParamList, searchQuery);
				searchPredicate = searchPredicate._and(inListPredicate);
			}
			else
			{
				return queryModel.itemId()._isNull();
			}
		}
		
		// Unlike associatedReq, this leaves out the test cases linked to the requirement URI, and
		// it adds nothing when there are none.
		if (requirementLink != null)
		{
			UUID[] associatedTestCases = getTestCasesAssociatedWithRequirementLink(requirementLink, processArea);
			if (associatedTestCases != null && associatedTestCases.length > 0)
			{
				IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), associatedTestCases,
						queryParamList, searchQuery);
				searchPredicate = searchPredicate._and(inListPredicate._not() );
			}
		}

		if (customAttrParams != null)
		{
			// The four extension query models are handed over before delegating, so the
			// custom-attribute conditions use the test case's extension tables.
			customAttrParams.setExtensionQueryModels(queryModel.testCase().intExtensions(), queryModel.testCase().mediumStringExtensions(),
					queryModel.testCase().stringExtensions(), queryModel.testCase().timestampExtensions());
			searchPredicate = appendCustomAttributePredicate(processArea, searchPredicate, customAttrParams);
		}

		return searchPredicate;
	}

	/**
	 * Finds the non-archived versioned test cases that are the source of a validates-requirement
	 * link to the given URI and returns their item ids. A string that URI.create rejects is turned
	 * into a TeamRepositoryException.
	 */
	private UUID[] getTestCasesAssociatedWithRequirementLink(String requirementLink, IItemHandle processArea) throws TeamRepositoryException
	{
		URI reqLink;
		try
		{
			reqLink = URI.create(requirementLink);
		}
		catch (Exception e)
		{
			throw new TeamRepositoryException(""); //$NON-NLS-1$
		}
		List<IVersionedTestCase> testCases = new ArrayList<IVersionedTestCase>();
		
		ILinkService linkSvc = (ILinkService) getService(ILinkService.class);

		List<ILink> links = Util.findLinksTo("com.ibm.rqm.planning.linktype.testcase.validatesRequirement", //$NON-NLS-1$
				reqLink, (ILinkServiceLibrary) linkSvc.getServiceLibrary(ILinkServiceLibrary.class));
		for (ILink link : links)
		{
			IVersionedTestCaseHandle testCaseHandle = (IVersionedTestCaseHandle) link.getSourceRef().resolve();
			IVersionedTestCase testCase = (IVersionedTestCase) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(testCaseHandle,
					null);
			if (!testCase.isArchived())
			{
				testCases.add(testCase);
			}
		}

		UUID[] testCaseUUIDs = new UUID[testCases.size()];
		for (int i = 0; i != testCases.size(); ++i)
		{
			testCaseUUIDs[i] = testCases.get(i).getItemId();
		}

		return testCaseUUIDs;
	}

	@Override
	public HashMap<String, IField> getQueryFieldMap()
	{
		return QUERY_FIELD_MAP;
	}

	@Override
	public HashMap<String, IField> getCategoryQueryFieldMap()
	{
		return CATEGORY_QUERY_FIELD_MAP;
	}

	/**
	 * Writes an audit entry on a versioned test case when a work item is linked to it. For
	 * authoring work items, the section attribute is mapped to the matching section name of the
	 * test case and localized when a message key exists. For example: "Link to work item 42
	 * created.<br/>(Section: Summary)".
	 */
	@Override
	protected void generateWorkItemEvent(IItemHandle handle, IWorkItem workItem) throws TeamRepositoryException
	{
		if (IVersionedTestCase.ITEM_TYPE.equals(handle.getItemType()))
		{
			String section = null;
			if (workItem.getWorkItemType().equals("authoring")) //$NON-NLS-1$
			{
				IAttribute attribute = getAttribute(workItem.getProjectArea(), "com.ibm.team.workitem.workItemType.authoring.section"); //$NON-NLS-1$
				section = (String) workItem.getValue(attribute);

				if (handle.getItemType().equals(IVersionedTestCase.ITEM_TYPE))
				{
					IVersionedTestCase vtc = (IVersionedTestCase) handle.getFullState();
					if (vtc == null)
					{
						vtc = (IVersionedTestCase) getService(IRepositoryItemService.class).fetchItem(handle, IRepositoryItemService.COMPLETE);
					}
					ITestCase testCase = (ITestCase) vtc.getTestCase().getFullState();
					if (testCase == null)
					{
						testCase = (ITestCase) getService(IRepositoryItemService.class).fetchItem(vtc.getTestCase(), IRepositoryItemService.COMPLETE);
					}

					List<ISection> sections = testCase.getSections();

					// When no section id matches, the raw attribute value stays in the message.
					for (ISection sec : sections)
					{
						if (sec.getId().equals(section))
						{
							section = sec.getName();
							if (Messages.hasKey(section))
							{
								section = Messages.getClientString(section);
							}
							break;
						}
					}
				}
			}
			String message = new StringBuilder("Link to work item ").append(workItem.getId()).append(" created.").toString(); //$NON-NLS-1$ //$NON-NLS-2$
			if (section != null) message = new StringBuilder(message).append("<br/>").append("(Section: ").append(section).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			((IAuditEventService) getService(IAuditEventService.class)).createEvent(handle, message);
		}
	}

	/**
	 * Maps a versioned item to its auditable test case handle. Passing any other item type fails
	 * with a ClassCastException.
	 */
	public IItemHandle getNonVersionedItemHandle(IItem item)
	{
		IVersionedTestCase tc = (IVersionedTestCase) item;
		return tc.getTestCase();
	}

	public boolean supportsVersionedItemHandles()
	{
		return true;
	}

	/**
	 * Each call returns a new handler bound to this service.
	 */
	public RestoreHandler<IVersionedTestCase> getRestoreHandler()
	{
		return new VersionedTestCaseRestoreHandler(this);
	}
    
    public PurgeHandler<IVersionedTestCase> getPurgeHandler() {
        return (PurgeHandler) new VersionedTestCasePurgeHandler(this);
    }
	
	/**
	 * Searches current, non-archived versions for the new name. A match that belongs to the same
	 * auditable returns false at once, whatever earlier matches set; otherwise the method returns
	 * true when any other test case has the name.
	 */
	@Override
	protected boolean doesAnotherArtifactExistWithThisName(IProjectAreaHandle projectAreaHandle, IItem item, String newName) throws TeamRepositoryException
	{
		ITestCase itemCase = (ITestCase) item;
		IVersionedTestCase[] vTestCases = findTestCaseWithNameAsVersionable(projectAreaHandle, newName, false);
		boolean duplicatedFound = false;
		for (IVersionedTestCase vTestCase : vTestCases)
		{
			if (itemCase.getItemId().equals((vTestCase.getTestCase().getItemId()))) {
				// The artifact itself already has this name, so the name uniqueness validation is skipped.
				return false;
			} else {
				// Another artifact already has this name.
				duplicatedFound = true;
			}
		}
		return duplicatedFound;
	}
}
