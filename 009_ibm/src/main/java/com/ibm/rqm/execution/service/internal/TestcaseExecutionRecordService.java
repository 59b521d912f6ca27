/*
 * Manages test case execution records. It finds them by owner, name, id, external id, test case,
 * test plan, current result or item ids. It saves and assigns them, starts executions, links
 * blocking defects, and copies records with their results into test plan snapshots. Almost every
 * finder builds an item query on TestcaseExecutionRecordQueryModel.ROOT, creates its arguments in
 * the order the caller's value array lists them, and returns every item gathered from the result
 * pages. createIPredicate and getTestcaseExecutionRecordFilterPredicate turn many optional filters
 * into one predicate while appending bound values to a caller-owned list, so predicate and list
 * must grow in step. saveEWI is the shared save path: it assigns ids, rejects edits to snapshot
 * clones, reindexes and emits created or modified events.
 */
package com.ibm.rqm.execution.service.internal;

import com.ibm.rational.test.lm.common.model.Channel;
import com.ibm.rational.test.lm.common.util.ModeledItemTypes;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.execution.common.IExecutionElementResult;
import com.ibm.rqm.execution.common.IExecutionElementResultHandle;
import com.ibm.rqm.execution.common.IExecutionRecord;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecord;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.links.LinkEndpoints;
import com.ibm.rqm.execution.common.model.ExecutionPackage;
import com.ibm.rqm.execution.common.model.ExecutionResult;
import com.ibm.rqm.execution.common.model.TestcaseExecutionRecord;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.service.IExecutionResultService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.execution.common.service.ITestcaseExecutionRecordService;
import com.ibm.rqm.execution.service.ExecutionFrameworkConstants;
import com.ibm.rqm.execution.service.ExecutionRestServiceUtil;
import com.ibm.rqm.execution.service.internal.query.ExecutionWorkItemArtifact;
import com.ibm.rqm.execution.service.util.ExecutionResultUtil;
import com.ibm.rqm.execution.service.util.TestCaseExecutionRecordPurgeHandler;
import com.ibm.rqm.execution.service.util.TestCaseExecutionRecordRestoreHandler;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.history.common.service.ITrsEventService;
import com.ibm.rqm.integration.service.Util;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCase;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlan;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.model.query.BaseTestCaseQueryModel.TestCaseQueryModel;
import com.ibm.rqm.planning.common.model.query.BaseVersionedTestCaseQueryModel;
import com.ibm.rqm.planning.common.service.ICategorizedService;
import com.ibm.rqm.planning.common.service.IColumnMappingService;
import com.ibm.rqm.planning.common.service.ICustomAttributeService;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.planning.common.service.ITestCaseService;
import com.ibm.rqm.planning.common.service.rest.IArtifactPriorityConfigRestService;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.service.internal.Messages;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.rqm.process.service.util.TestPhaseUtil;
import com.ibm.rqm.service.util.PurgeHandler;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.Helper;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IField;
import com.ibm.team.repository.common.query.ast.IItemQueryModel;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.ISingleItemQueryModel;
import com.ibm.team.repository.common.query.ast.IStateExtensions;
import com.ibm.team.repository.common.query.ast.IStringField;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;

/**
 * Adds test-case-specific queries, snapshot cloning, defect linking and search predicates to
 * ExecutionRecordService. It also answers the category and custom-attribute hooks through one
 * query model root. Inherited helpers such as getQueryService, findLinks, createLink, index and
 * the base save, archive and unarchive steps supply the repository work.
 */
public class TestcaseExecutionRecordService
	extends ExecutionRecordService
	implements ITestcaseExecutionRecordService, ICategorizedService, ICustomAttributeService, ExecutionFrameworkConstants
{    
	public static final String COMMUNITY_RISK_PREFIX = "communityRisk:"; //$NON-NLS-1$
	public static final String SYSTEM_RISK_PREFIX    = "calculatedRisk:"; //$NON-NLS-1$
	
	/**
	 * Built once at class load by initQueryFieldMap. getQueryFieldMap hands out this same instance
	 * to every caller, so a change made through it is seen by all of them.
	 */
	private static final HashMap<String, IField> QUERY_FIELD_MAP = initQueryFieldMap();
	
	/**
	 * Created empty at class load. getCategoryQueryFieldMap returns this same instance.
	 */
	private static final HashMap<String, IField> CATEGORY_QUERY_FIELD_MAP = new HashMap<String, IField>();

    /**
     * Maps lower-cased sort or column keys to query fields. Keys are either model feature names or
     * fixed strings, and every one goes through toLowerCase, so "testCaseName" is stored as
     * "testcasename" and lookups must lower-case the key too. Every value is a path from the
     * execution record root except the risk entry.
     */
    private static HashMap<String, IField> initQueryFieldMap() 
    {

		TestcaseExecutionRecordQueryModel root = TestcaseExecutionRecordQueryModel.ROOT;
        Map<String, IField> queryFields = new HashMap<String, IField>();
        // Unlike every other entry, this field starts from the versioned test case query model
        // root rather than the record root. It resolves to the calculated risk level.
        queryFields.put(PlanningPackage.eINSTANCE.getVersionedTestCase_Risk().getName().toLowerCase(),
        		BaseVersionedTestCaseQueryModel.VersionedTestCaseQueryModel.ROOT.risk().calculatedRisk().riskLevel());
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionRecord_Weight().getName().toLowerCase(),
				root.weight());
		queryFields.put(RepositoryPackage.eINSTANCE.getItem_Modified().getName().toLowerCase(),
				root.modified());
		queryFields.put(RepositoryPackage.eINSTANCE.getItem_ModifiedBy().getName().toLowerCase(),
				root.modifiedBy().name());
        queryFields.put("ownerUUIDs".toLowerCase(), //$NON-NLS-1$
                root.owner().name());
        queryFields.put("originator".toLowerCase(), //$NON-NLS-1$
        		root.originator().name());
        queryFields.put("stateIds".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().state().id());
        queryFields.put("id", root.id()); //$NON-NLS-1$
		queryFields.put(PlanningPackage.eINSTANCE.getTestPlan_TeamArea().getName().toLowerCase(),
				root.processArea().name());
		queryFields.put("name", root.name()); //$NON-NLS-1$
       	queryFields.put("testCaseName".toLowerCase(), //$NON-NLS-1$
	    		root.testCase().testCase().name());
        queryFields.put("testPlanName".toLowerCase(), //$NON-NLS-1$
	    		root.testPlan().testPlan().name());
        // The choice between the iteration name and the phase name is made once, while the static
        // map is built. It therefore stays fixed for as long as the class is loaded, even if the
        // setting changes later.
        queryFields.put("testPhases".toLowerCase(), //$NON-NLS-1$
        		TestPhaseUtil.isNewIterationsEnabled() ? root.phase().iteration().name() : root.phase().name());
        queryFields.put("defaultScriptName".toLowerCase(), //$NON-NLS-1$
	    		root.vDefaultScript().executionScript().name());
        queryFields.put("resultModified".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().modified());
        queryFields.put("resultCompleted".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().endTime());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionRecord_Configuration().getName().toLowerCase(),
        		root.configuration().name());
        queryFields.put("priority".toLowerCase(), //$NON-NLS-1$
        		root.executionPriority());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionRecord_Estimate().getName().toLowerCase(),
        		root.estimate());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionRecord_TimeSpent().getName().toLowerCase(),
        		root.timeSpent());
        queryFields.put("passedPoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().pointsPassed());
        queryFields.put("failedPoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().pointsFailed());
        queryFields.put("blockedPoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().pointsBlocked());
        queryFields.put("inconclusivePoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().pointsInconclusive());
        queryFields.put("deferredPoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().pointsDeferred());
        queryFields.put("permFailedPoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().pointsPermFailed());
        queryFields.put("attemptedPoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().pointsAttempted());
        queryFields.put("totalPoints".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().weight());
        queryFields.put("currentResultScript".toLowerCase(), //$NON-NLS-1$
	    		root.currentResult().vScript().executionScript().name());
        queryFields.put("buildRecordName".toLowerCase(), //$NON-NLS-1$
        		root.currentResult().buildRecord().name());
        
        // The cast cannot fail because queryFields was created as a HashMap a few lines above.
        return (HashMap<String, IField>) queryFields;
    }
    
	/**
	 * Arguments are created project area first, then owner, and callers pass {projectArea, owner}
	 * in that order. Values follow the order the arguments were created, not the order the filter
	 * joins them: the filter puts owner first, yet the project area is still the first value.
	 */
	private static IItemQuery createAllExecWorkItemQueryByOwner(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.owner()._eq(query.newItemHandleArg());
			
		// appendExcludePredicate adds archived == false only when includeArchived is false. The
		// project area test is joined last.
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}

	/**
	 * Same shape as the owner query, with a string argument for an exact name match. Callers
	 * supply {projectArea, name}.
	 */
	private static IItemQuery createAllExecWorkItemQueryByName(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.name()._eq(query.newStringArg());
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}

	/**
	 * Takes an integer argument for the record id. findExecutionWorkitemWithId binds {projectArea,
	 * id} in that order.
	 */
	private static IItemQuery createAllExecWorkItemQueryById(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.id()._eq(query.newIntegerArg());
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}
	/**
	 * Use to search by external id.
	 * @param includeArchived whether to include any archived workitem
	 * @param includeCloneForSnapshot whether to include cloned EWI for baseline snapshot
	 * @return IItemQuery
	 */
	private static IItemQuery createAllExecWorkItemQueryByExternalId(boolean includeArchived, boolean includeCloneForSnapshot)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.externalId()._eq(query.newStringArg());
			
		// Uses the three-argument appendExcludePredicate. With includeArchived false and
		// includeCloneForSnapshot true, snapshot clones match even when archived, while other
		// records still have to be non-archived.
		query.filter(appendExcludePredicate(predicate, includeArchived, includeCloneForSnapshot)._and(projectAreaPredicate));
		return query;
	}
	
	/**
	 * Matches records whose versioned test case handle equals the second bound value. Callers
	 * supply {projectArea, testCase}.
	 */
	private static IItemQuery createAllExecWorkItemQueryByTestCase(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.testCase()._eq(query.newItemHandleArg());
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}

	/**
	 * No archived switch here. A match must be archived, not purged, in the project area, for the
	 * given test case, and have a modified time exactly equal to the bound timestamp. The values
	 * bind in the order project area, test case, timestamp.
	 */
	private static IItemQuery createAllExecWorkItemQueryByTestCaseRestore()
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate predicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg())
				._and(queryModel.testCase()._eq(query.newItemHandleArg()))
				._and(queryModel.modified()._eq(query.newDateTimeArg()))
				._and(queryModel.archived()._isTrue())
				._and(queryModel.purged()._isFalse());
		query.filter(predicate);
		return query;
	}
    
	/**
	 * Two arguments follow the project area: the test case handle, then an integer revision that
	 * must equal the test case's revision. This matches the value array {projectArea, testCase,
	 * revision}.
	 */
	private static IItemQuery createAllExecWorkItemQueryByTestCaseRevision(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.testCase()._eq(query.newItemHandleArg())
				._and(queryModel.testCase().revision()._eq(query.newIntegerArg()));
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}

	/**
	 * Values bind as project area, test case, owner. This is the order the three handle arguments
	 * are created.
	 */
	private static IItemQuery createAllExecWorkItemQueryByTestCaseAndOwner(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.testCase()._eq(query.newItemHandleArg())
				._and(queryModel.owner()._eq(query.newItemHandleArg()));
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}

	/**
	 * Finds records whose current result is the given execution result handle.
	 */
	private static IItemQuery createExecWorkItemQueryByCurrentResult(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.currentResult()._eq(query.newItemHandleArg());
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}
	
	/**
	 * Finds records attached to a test plan. Values bind as {projectArea, testPlan}.
	 */
	private static IItemQuery createAllExecWorkItemQueryByTestPlan(boolean includeArchived)
	{
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		IPredicate predicate = queryModel.testPlan()._eq(query.newItemHandleArg());
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		return query;
	}

	@Override
	public ITestcaseExecutionRecord[] findAllExecutionWorkItemsByOwner(IContributorHandle owner, boolean includeArchived,
			IProjectAreaHandle projectArea)
			throws TeamRepositoryException 
    {
		IItemQueryPage page = null;
		// A null owner is rejected before any query runs. Otherwise all pages are collected; 1000
		// is only the page size passed to queryItems.
		if (owner != null)
		{
			page = getQueryService().queryItems(createAllExecWorkItemQueryByOwner(includeArchived), new Object[] {projectArea, owner}, 1000);
			List<IItem> results = getAllItemsForPages(page);
			return results.toArray(new ITestcaseExecutionRecord[results.size()]);
		}
		else
			throw new IllegalArgumentException("Owner must not be null"); //$NON-NLS-1$
    }

	public ITestcaseExecutionRecord[] findAllExecutionWorkItemsByName(String name, boolean includeArchived,
			IProjectAreaHandle projectArea)
			throws TeamRepositoryException 
    {
		IItemQueryPage page = null;
		// A null name throws IllegalArgumentException before any query runs. The name must match
		// exactly; this method backs the duplicate-name check in
		// doesAnotherArtifactExistWithThisName.
		if (name != null)
		{
			page = getQueryService().queryItems(createAllExecWorkItemQueryByName(includeArchived), new Object[] {projectArea, name}, 1000);
			List<IItem> results = getAllItemsForPages(page);
			return results.toArray(new ITestcaseExecutionRecord[results.size()]);
		}
		else
			throw new IllegalArgumentException("Name must not be null"); //$NON-NLS-1$
    }

	@Override
	public ITestcaseExecutionRecord findExecutionWorkitemWithId(int id, boolean includeArchived,
			IProjectAreaHandle projectArea)
			throws TeamRepositoryException 
    {
		// The order of values matches the creation order in createAllExecWorkItemQueryById:
		// project area, then the integer id, which is autoboxed.
		Object[] parmValues = { projectArea, id };

		IItemQueryPage page = getQueryService().queryItems(createAllExecWorkItemQueryById(includeArchived), parmValues, 10);
	
		List<IItem> results = getAllItemsForPages(page);
		if (results != null)
		{
			// Ids are expected to be unique within a project area. Two or more matches raise
			// TeamRepositoryException, one match is returned, and none gives null.
			if (results.size() > 1)
				throw new TeamRepositoryException("More than one Testcase Execution Record found with id " + id);
			else
				if (results.size() == 1)
					return (ITestcaseExecutionRecord) results.get(0);
		}
		return null;    		
    }
	/**
	 * Answers the testcase execution record with the specified test case, test plan, test phase, and configuration.
	 * 
	 * @param testCase
	 * @param testPlan
	 * @param testPhase
	 * @param configurationH if <b>null</b>, this indicates the record should have no configuration set
	 * @param includeArchived
	 * @param projectArea
	 * @return
	 * @throws TeamRepositoryException
	 */
	@Override
	public ITestcaseExecutionRecord findExecutionWorkitemByTestCaseTestPlanTestPhaseConfiguration(
			IVersionedTestCaseHandle testCase,
			IVersionedTestPlanHandle testPlan,
			ITestPhaseHandle testPhase,
			IItemHandle configurationH,
			boolean includeArchived,
			IProjectAreaHandle projectArea)
	throws TeamRepositoryException 
	{
		// Without a test case no query is run and null is returned.
		if (testCase == null) return null;
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		// Each non-null key adds one value here and one handle argument to the predicate, in the
		// same order. A null plan, phase or configuration adds an is-null test and no value. For
		// example, with a plan, no phase and a configuration, the values are [projectArea,
		// testCase, plan, configuration], and the predicate also requires the phase to be unset.
		List<Object> parameters = new ArrayList<Object>();
		
		parameters.add(projectArea);
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());
		
		parameters.add(testCase);
		IPredicate predicate = queryModel.testCase()._eq(query.newItemHandleArg());
		
		if (testPlan != null) {
			parameters.add(testPlan);
			predicate = predicate
							._and(queryModel.testPlan()._eq(query.newItemHandleArg()));
		} else {
			predicate = predicate
							._and(queryModel.testPlan()._isNull());
		}
		
		if (testPhase != null) {
			parameters.add(testPhase);
			predicate = predicate
							._and(queryModel.phase()._eq(query.newItemHandleArg()));
		} else {
			predicate = predicate
							._and(queryModel.phase()._isNull());
		}
		
		if (configurationH != null) {
			parameters.add(configurationH);
			predicate = predicate
							._and(queryModel.configuration()._eq(query.newItemHandleArg()));
		} else {
			predicate = predicate
							._and(queryModel.configuration()._isNull());
		}
			
		query.filter(appendExcludePredicate(predicate, includeArchived)._and(projectAreaPredicate));
		IItemQueryPage page = getQueryService().queryItems(query, parameters.toArray(), 10);
		List<IItem> results = getAllItemsForPages(page);
		// When several records match, the first one gathered is returned. The query sets no
		// ordering.
		if (results.size() > 0)
			return (ITestcaseExecutionRecord) results.get(0);
		return null;
	}
	
	public ITestcaseExecutionRecord[] findExecutionWorkItemsByTestPlan(IVersionedTestPlanHandle testPlan, boolean includeArchived,
			IProjectAreaHandle projectArea)
			throws TeamRepositoryException 
    {
		Object[] parmValues = { projectArea, testPlan };

		// All pages are gathered; 10 is only the page size. cloneEWIsForSnapshot calls this with
		// includeArchived false.
		IItemQueryPage page = getQueryService().queryItems(createAllExecWorkItemQueryByTestPlan(includeArchived), parmValues, 10);
		
		List<IItem> results = getAllItemsForPages(page);
		
		return results.toArray(new ITestcaseExecutionRecord[results.size()]);
    }

    /** 
     * Clone EWI for snapshot.
     * @param head 
     * @param snapshot 
     * @param projectArea
     * @throws TeamRepositoryException 
     */
    public void cloneEWIsForSnapshot(IVersionedTestPlan head, IVersionedTestPlan snapshot, IProjectAreaHandle projectArea, Hashtable<UUID,IItem> creationMap) 
        throws TeamRepositoryException {
                
        // Copies each non-archived record of the head plan into the snapshot plan, together with
        // its execution results, their step results, stored content and defect links. creationMap
        // maps original item ids to handles already created for this snapshot. It is used to point
        // the copies at snapshotted test cases and scripts, and to avoid snapshotting them twice.
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        IExecutionResultService resultSvc = (IExecutionResultService) getService(IExecutionResultService.class);
        // Looked up lazily, only when a test case is missing from creationMap and has to be
        // snapshotted here.
        ITestCaseService testSvc = null;
        
        ITestcaseExecutionRecord[] ewis = findExecutionWorkItemsByTestPlan(head, false, projectArea);
        
        for (ITestcaseExecutionRecord ewi : ewis) {
            // SnapshotUtil.clone gives an unsaved copy. It is flagged as a snapshot clone before
            // saving: saveEWI refuses later updates to flagged records, so the copy must be
            // complete when it is first saved as a new item.
            ITestcaseExecutionRecord clone = 
                (ITestcaseExecutionRecord) SnapshotUtil.clone(ewi, true, rSvc);
            //set the cloned for snapshot flag to true
            ((TestcaseExecutionRecord)clone).setClonedForSnapshot(true);     
            clone.setTestPlan(snapshot);
            
            // The current result is cleared because the original points at a result of the head
            // plan. It is set again below once the matching result has been cloned.
            clone.setCurrentResult(null);
            
            clone.setConfiguration(ewi.getConfiguration());            
            // Recomputes the phase state reference for the copy through ExecutionRestServiceUtil,
            // using the repository service.
            ExecutionRestServiceUtil.setPhaseStateReference(clone, rSvc);
            
            // Reuses the snapshot test case if one was already made for this original test case.
            // Otherwise the full test case is fetched and testSvc.createSnapshot creates one for
            // the snapshot plan, receiving creationMap.
            IVersionedTestCaseHandle tch = (IVersionedTestCaseHandle) creationMap.get(ewi.getTestCase().getItemId());
            if (tch == null) {
                IVersionedTestCase temp = (IVersionedTestCase) rSvc.fetchItem(ewi.getTestCase(), IRepositoryItemService.COMPLETE);
                if (testSvc == null){
                    testSvc = (ITestCaseService) getService(ITestCaseService.class);
                }
                tch = testSvc.createSnapshot(temp, snapshot.getName(), "Auto-generated snapshot", snapshot, creationMap); //$NON-NLS-1$
            }
            clone.setTestCase(tch);
            
            if (ewi.getVDefaultScript() != null) {
            	// The default script handle is taken from creationMap by the original script's
            	// item id. Unlike the test case and result scripts, no snapshot is created here.
            	IVersionedExecutionScriptHandle script = (IVersionedExecutionScriptHandle) creationMap.get(ewi.getVDefaultScript().getItemId());
            	clone.setVDefaultScript(script);
            }
            
            //Clone and save execution results
        	IExecutionResultHandle[] erhs = ((IExecutionResultService)getService(IExecutionResultService.class)).findExecutionResultWithTestcaseExecutionRecord((ITestcaseExecutionRecordHandle) ewi.getItemHandle(), false, projectArea);
        	for (IExecutionResultHandle resultHandle : erhs){
        		// Each result is fetched in full so that its variables, properties, script and
        		// step result handles can be copied.
        		IExecutionResult result = (IExecutionResult) rSvc.fetchItem(resultHandle, IRepositoryItemService.COMPLETE);
        		IExecutionResult clonedResult = (IExecutionResult) SnapshotUtil.clone(result, true, rSvc);
        		// The result's process area is fetched only to get its project area, which the
        		// script snapshot call below needs.
        		IProcessArea processArea = (IProcessArea) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(result.getProcessArea(), IRepositoryItemService.COMPLETE);
        		//Mark as cloned for snapshot
				((ExecutionResult)clonedResult).setClonedForSnapshot(true);
				clonedResult.setVTestPlan(snapshot);
			    ExecutionRestServiceUtil.setPhaseStateReference(clonedResult, rSvc);            
        		clonedResult.setTestCase(tch);
        		clonedResult.setExecutionRecord(clone);
        		// Copied variable values and property entries get fresh internal ids. Without this
        		// they would carry the same internal ids as the originals.
        		for (IVariableValue varVal : clonedResult.getVariableMap().values()){
        			((Helper)varVal).setInternalId(UUID.generate());
        		}
        		for (IPropertyEntry propEntry : clonedResult.getProperties()){
        			propEntry.setInternalId(UUID.generate());
        		}
        		//reset vscript
        		if (result.getVScript() != null) {
        			// The result's script follows the same pattern as the test case: reuse the
        			// snapshot from creationMap, or fetch the script and snapshot it into the
        			// result's project area.
        			IVersionedExecutionScriptHandle scriptH = (IVersionedExecutionScriptHandle) creationMap.get(result.getVScript().getItemId());
        			if (scriptH == null){
        				IVersionedExecutionScript vScript = (IVersionedExecutionScript) rSvc.fetchItem(result.getVScript(), IRepositoryItemService.COMPLETE);
    					scriptH = ((IExecutionScriptService)getService(IExecutionScriptService.class)).createSnapshot(vScript, snapshot.getName(), "Auto-generated snapshot", processArea.getProjectArea(), creationMap); //$NON-NLS-1$
    				}
	        		clonedResult.setVScript(scriptH);
        		}
        		// Gives the copy its own stored content, so it does not keep referring to the
        		// original result's content items.
        		clonedResult = (IExecutionResult)cloneAllContent((EObject)clonedResult);
        		IExecutionElementResult clonedResultElement = null;
        		if (clonedResult.getStepResults() != null && !clonedResult.getStepResults().isEmpty()){
        			// The cloned list still holds the original step result handles. It is emptied,
        			// then refilled with saved copies built from the original result's list.
        			clonedResult.getStepResults().clear();
        		}
        		for (IExecutionElementResultHandle elrh : result.getStepResults()){
        			//clone the execution element results
        			IExecutionElementResult resultElement = (IExecutionElementResult) rSvc.fetchItem(elrh, IRepositoryItemService.COMPLETE);
        			clonedResultElement = (IExecutionElementResult) SnapshotUtil.clone(resultElement, true, rSvc);
        			clonedResultElement = (IExecutionElementResult)cloneAllContent((EObject)clonedResultElement);
        			for (IPropertyEntry propEntry : clonedResultElement.getProperties()){
	        			propEntry.setInternalId(UUID.generate());
	        		}
        			
        			// Each step result copy is saved before being added, so the saved copy is what
        			// ends up in the cloned result's step list.
        			clonedResultElement = (IExecutionElementResult)TransactionUtils.saveItem(rSvc, clonedResultElement);
        			//clone execution result element links
        			cloneLinks(resultElement, clonedResultElement, LinkEndpoints.RESULT_RELATEDTO_DEFECT, "com.ibm.rqm.execution.linktype.eresultrelatedtodefect"); //$NON-NLS-1$
        			cloneLinks(resultElement, clonedResultElement, LinkEndpoints.LINK_TYPE_DEFECT_RELATEDTO_EXECUTION_ELEMENT_RESULT, "com.ibm.rqm.execution.linktype.defect.relatedToExecutionElementResult"); //$NON-NLS-1$
        			
        			clonedResult.getStepResults().add(clonedResultElement);
        		}
        		// Saved only after all step results are in place. Links are copied after saving,
        		// since the copy must exist in the repository as a link target.
        		resultSvc.save(clonedResult);
        		
        		//clone execution result links
        		cloneLinks(result, clonedResult, LinkEndpoints.RESULT_RELATEDTO_DEFECT, "com.ibm.rqm.execution.linktype.eresultrelatedtodefect"); //$NON-NLS-1$
        		// Compares item ids, so the copy of whichever result was current on the original
        		// becomes current on the copy.
        		if (resultHandle.sameItemId(ewi.getCurrentResult())) {
        			clone.setCurrentResult(clonedResult);
        		}
        		
        	}
        	
        	// The copy is still a new item here, so saveEWI gives it a fresh id instead of
        	// rejecting it as a snapshot clone. Results cloned above already point at this working
        	// copy.
        	saveEWI(clone);
            
        	//clone execution work item links
        	cloneLinks(ewi, clone, LinkEndpoints.TER_BLOCKING_DEFECT, "com.ibm.rqm.execution.linktype.ewiblockingdefect"); //$NON-NLS-1$
        	
        }
    }

	/**
	 * Copies incoming links. Every link whose target is item, with the endpoint's link type, is
	 * recreated as an auditable link of linkType from the same source to clonedItem. The original
	 * links stay as they are.
	 */
	private void cloneLinks(IItem item,IItem clonedItem,IEndPointDescriptor endPoint,String linkType)throws TeamRepositoryException {
		Collection<ILink> links = findLinks(item, endPoint.getLinkType(), ITestArtifactCommon.EndpointType.TARGET);
		for (ILink link : links){
			IReference sourceRef = link.getSourceRef();
			createAuditableLink(linkType, (IReference)sourceRef, clonedItem.getItemHandle());
		}
	}

	/**
	 * Walks every reference of the object's class. Each single-valued reference whose target class
	 * is repository content is replaced by a fresh copy from cloneConent. Many-valued content
	 * references and null values are left unchanged. The same object is returned, modified in
	 * place.
	 */
	private EObject cloneAllContent(EObject eObject) throws TeamRepositoryException{
		List<EReference> eAllReferences = eObject.eClass().getEAllReferences();
		for (int i = 0; i < eAllReferences.size(); i++){
        	EReference reference = eAllReferences.get(i);
        	EClass targetClass = ItemUtil.getTargetClassIfFacade(reference);
        	if(targetClass == RepositoryPackage.eINSTANCE.getContent()){
        		if (!reference.isMany()){
        			Object value = eObject.eGet(reference);
        			if (value != null){
        				// Stores the new content through eSet, so the object now holds the freshly
        				// stored content rather than the original.
        				eObject.eSet(reference, cloneConent((IContent)value));
        			}
        		}
        	}
        }
		return eObject;
	}

	/**
	 * Reads the whole content into memory. It then stores it again with the original content type,
	 * encoding, line delimiter, byte count and raw hash code, giving a separate content item with
	 * the same bytes. A null content gives null without any service call.
	 */
	private IContent cloneConent(IContent content)throws TeamRepositoryException {
		if(content != null) {
			ByteArrayOutputStream oStream = new ByteArrayOutputStream();
			((IContentService)getService(IContentService.class)).retrieveContent(content, oStream);
			ByteArrayInputStream iStream = new ByteArrayInputStream(oStream.toByteArray());
			IContent clonedContent = ((IContentService)getService(IContentService.class)).storeContent3(content.getContentType(), content
				.getCharacterEncoding(), content.getLineDelimiter(), iStream,
				oStream.size(), null, content.getRawHashCode());
			return clonedContent;
		}
		return null;
	}
	
	@Override
	public ITestcaseExecutionRecord findExecutionWorkitemWithExternalId(String externalId, boolean includeArchived, boolean includeCloneForSnapshot,
			IProjectAreaHandle projectArea)
			throws TeamRepositoryException 
    {
		// Values bind in creation order: project area, then the external id string. Several
		// matches return the first one gathered.
		Object[] parmValues = { projectArea, externalId };

		IItemQueryPage page = getQueryService().queryItems(createAllExecWorkItemQueryByExternalId(includeArchived, includeCloneForSnapshot), parmValues, 10);
		
		List<IItem> results = getAllItemsForPages(page);
		if (results.size() > 0)
			return (ITestcaseExecutionRecord) results.get(0);
		else
			return null;    		
    }	

	@Override
	public ITestcaseExecutionRecord[] findExecutionWorkitemWithItemIds(UUID[] itemIds,
			boolean includeArchived, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
		
		List<Object> queryParams = new ArrayList<Object>();
		
		// The in-list predicate is built first. Its helper appends the UUID values to queryParams,
		// and only then is the project area argument created and its value appended, so both lists
		// stay in the same order.
		IPredicate predicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), itemIds, queryParams,query);
		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());			

		queryParams.add(projectArea);
		query.filter(appendExcludePredicate(predicate,includeArchived)._and(projectAreaPredicate));
		
		// All pages are gathered; 512 is the page size.
		IItemQueryPage page = getQueryService().queryItems(query, queryParams.toArray(), 512);
		
		List<IItem> results = getAllItemsForPages(page);	
		
		return results.toArray(new ITestcaseExecutionRecord[results.size()]);
	}
	
	public ITestcaseExecutionRecordHandle[] findAllExecutionWorkItemHandlesByTestCase(IVersionedTestCaseHandle testcaseHandle, boolean shouldIncludeArchived, IProjectAreaHandle projectArea) 
		throws TeamRepositoryException 
	{
		TestcaseExecutionRecordQueryModel model = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
		
		List<Object> parameters = new ArrayList<Object>();
		
		// Values are added in the order their handle arguments are created below. The archived
		// test uses a literal false and adds no value.
		parameters.add(projectArea);
		parameters.add(testcaseHandle);
		
		IPredicate predicate = model.processArea().projectArea()._eq(query.newItemHandleArg())
				._and(model.testCase()._eq(query.newItemHandleArg()));
		
		if (!shouldIncludeArchived) {
			predicate = predicate
					._and(model.archived()._eq(Boolean.valueOf(false)));
		}
		
		query.filter(predicate);
		
		// Collects handles only, not full items, so no record state is fetched.
		IItemQueryPage queryPage = getQueryService().queryItems(query, parameters.toArray(new Object[parameters.size()]), 512);
		List<IItemHandle> handleList = getAllItemHandlesForPages(queryPage);
		ITestcaseExecutionRecordHandle results[] = (ITestcaseExecutionRecordHandle[]) handleList.toArray(new ITestcaseExecutionRecordHandle[handleList.size()]);

		return results;
	}

	public ITestcaseExecutionRecordHandle[] findAllExecutionWorkItemHandlesByTestCaseAndTestPlan(IVersionedTestCaseHandle testcaseHandle, IVersionedTestPlanHandle testplanHandle,
			boolean shouldIncludeArchived, IProjectAreaHandle projectArea)
				throws TeamRepositoryException {
		
		TestcaseExecutionRecordQueryModel model = TestcaseExecutionRecordQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
		
		// Every value is written into the predicate as a literal, so the query takes
		// IQueryService.EMPTY_PARAMETERS and no argument list is needed.
		IPredicate predicate = model.processArea().projectArea()._eq(projectArea)
				._and(model.testCase()._eq(testcaseHandle))
				._and(model.testPlan()._eq(testplanHandle));
		
		if (!shouldIncludeArchived) {
			predicate = predicate
					._and(model.archived()._eq(Boolean.valueOf(false)));
		}
		
		query.filter(predicate);
		IItemQueryPage queryPage = getQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS, 512);
		List<IItemHandle> handleList = getAllItemHandlesForPages(queryPage);
		ITestcaseExecutionRecordHandle results[] = (ITestcaseExecutionRecordHandle[]) handleList.toArray(new ITestcaseExecutionRecordHandle[handleList.size()]);
		
		return results;
	}
	
    @Override
    public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCase(IVersionedTestCaseHandle textCaseHandle, boolean includeArchived, IProjectAreaHandle projectArea)
	    throws TeamRepositoryException 
    {
    	// Values bind as project area, then test case handle.
    	Object[] parmValues = { projectArea, textCaseHandle };
    	IItemQueryPage page = getQueryService().queryItems(createAllExecWorkItemQueryByTestCase(includeArchived), parmValues, 10);
		List<IItem> results = getAllItemsForPages(page);

		return results.toArray(new ITestcaseExecutionRecord[results.size()]);	
    }

    @Override
    public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCases(UUID [] tcUUIDs, boolean includeArchived, IProjectAreaHandle projectArea)
    		throws TeamRepositoryException 
    {
        	TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
    		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
    		
    		List<Object> queryParams = new ArrayList<Object>();
    		
            // The bound in-list helper appends one value per UUID to queryParams before the
            // project area value is added. This matches the order the arguments are created.
            IPredicate predicate =   CommonUtils.getBoundInListUUIDPredicate(queryModel.testCase().itemId(),   tcUUIDs,  queryParams, query);

    		IPredicate projectAreaPredicate = queryModel.processArea().projectArea()._eq(query.newItemHandleArg());			

    		queryParams.add(projectArea);
    		query.filter(appendExcludePredicate(predicate,includeArchived)._and(projectAreaPredicate));
    		IItemQueryPage page = getQueryService().queryItems(query, queryParams.toArray(), 512);
    		
    		List<IItem> results = getAllItemsForPages(page);	
    		
    		return results.toArray(new ITestcaseExecutionRecord[results.size()]);
    }
    
	public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCaseRestore(IProjectAreaHandle projectArea,IVersionedTestCaseHandle textCaseHandle, Timestamp lastModified) 
			throws TeamRepositoryException {
		// Finds archived, unpurged records of a test case whose modified time equals lastModified
		// exactly. Values bind in that order: project area, test case, timestamp.
		IItemQueryPage page = getQueryService().queryItems(createAllExecWorkItemQueryByTestCaseRestore(), new Object[] { projectArea,textCaseHandle,lastModified }, 1000);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new ITestcaseExecutionRecord[results.size()]);
	}

    @Override
    public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCaseRevision(IVersionedTestCaseHandle textCaseHandle, int revision, boolean includeArchived, IProjectAreaHandle projectArea)
    	    throws TeamRepositoryException 
    {
    	// The int revision is autoboxed into the value array after the test case handle, matching
    	// the revision query's argument order.
    	Object[] parmValues = { projectArea, textCaseHandle, revision };

		IItemQueryPage page = getQueryService().queryItems(createAllExecWorkItemQueryByTestCaseRevision(includeArchived), parmValues, 10);
	
		List<IItem> results = getAllItemsForPages(page);		
		return results.toArray(new ITestcaseExecutionRecord[results.size()]);	
    }

    @Override
    public ITestcaseExecutionRecord[] findAllExecutionWorkitemsByTestCaseAndOwner(
    		IVersionedTestCaseHandle textCaseHandle, IContributorHandle owner, boolean includeArchived,
    		IProjectAreaHandle projectArea)
    		throws TeamRepositoryException 
    {
    	// Values bind as project area, test case handle, owner, matching the order of the three
    	// handle arguments.
    	Object[] parmValues = { projectArea, textCaseHandle, owner };

		IItemQueryPage page = getQueryService().queryItems(createAllExecWorkItemQueryByTestCaseAndOwner(includeArchived), parmValues, 10);
	
		List<IItem> results = getAllItemsForPages(page);		
		return results.toArray(new ITestcaseExecutionRecord[results.size()]);	
    }
    
    public ITestcaseExecutionRecord findExecutionWorkitemsWithCurrentResult(IExecutionResultHandle resultHandle, boolean includeArchived, IProjectAreaHandle projectArea) 
    	throws TeamRepositoryException 
    {
    	Object[] parmValues = { projectArea, resultHandle };

		IItemQueryPage page = getQueryService().queryItems(createExecWorkItemQueryByCurrentResult(includeArchived), parmValues, 10);
			
		List<IItem> results = getAllItemsForPages(page);
		// Returns the first record whose current result is the given result, or null when there is
		// none.
		if (results != null && results.size() >= 1)
		{
			return (ITestcaseExecutionRecord) results.get(0);
		}
		
		return null;
    }
	
	public void assign(ITestcaseExecutionRecord workItem, IContributorHandle contributor) throws TeamRepositoryException {
		// Changes the owner on the given working copy and saves it through saveEWI. The caller
		// must pass a working copy.
		workItem.setOwner(contributor);
		
		saveEWI(workItem);
	}
	
	public ITestcaseExecutionRecord saveEWI(ITestcaseExecutionRecord workingCopy) throws TeamRepositoryException {
		// New records get an id from computeId before the first save. An existing record flagged
		// as a snapshot clone cannot be saved through this path, so snapshot copies stay as first
		// written.
		if (workingCopy.isNewItem())
		{
			int id = computeId();
			workingCopy.setId(id);
		}
		else
		{
			if (((TestcaseExecutionRecord) workingCopy).isClonedForSnapshot())
			{
				throw new TeamRepositoryException(Messages.getClientString("Planning_GeneralMessage_1")); //$NON-NLS-1$
			}				
		}
		
		IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
		IContentService contentSvc = (IContentService)getService(IContentService.class);
		// The saved item, not the working copy, is indexed and returned. Whether a created or a
		// modified event is emitted is decided from the working copy passed in.
		ITestcaseExecutionRecord executionWorkItem = (ITestcaseExecutionRecord) TransactionUtils.saveItem(rSvc, workingCopy);
		//update index
		index(new ExecutionWorkItemArtifact(executionWorkItem, rSvc, contentSvc));
		//create trs event
		if (workingCopy.isNewItem())
			((ITrsEventService)getService(ITrsEventService.class)).createItemCreatedEvent(executionWorkItem, executionWorkItem.getProcessArea());
		else
			((ITrsEventService)getService(ITrsEventService.class)).createItemModifiedEvent(executionWorkItem, executionWorkItem.getProcessArea());
		return executionWorkItem;
	}
	
	public IExecutionResult execute(ITestcaseExecutionRecord workitem) throws TeamRepositoryException {
		IExecutionResultService executionResultService = (IExecutionResultService) getService(IExecutionResultService.class);
		// The record's process area is fetched in full to reach its project area, which the result
		// and state lookups are scoped to.
		IProcessArea processArea = (IProcessArea) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(workitem.getProcessArea(), IRepositoryItemService.COMPLETE);
		// The new result uses the record's default script, is set to the in-progress state of the
		// project area, and is linked back to the record before it is saved.
		IExecutionResult executionResult = executionResultService.createExecutionResult2(workitem.getVDefaultScript(),
				workitem,
				processArea.getProjectArea());
		final IExecutionResultStateService resultStateSvc = (IExecutionResultStateService) getService(IExecutionResultStateService.class);
		executionResult.setState(resultStateSvc.getExecutionState(IExecutionResultStateService.DefaultExecutionState.IN_PROGRESS, processArea.getProjectArea()));
		executionResult.setExecutionRecord(workitem);
		executionResult = executionResultService.save(executionResult);
		
		// The record is then saved again as a working copy through saveEWI, which reindexes it and
		// emits a modified event.
		workitem = (ITestcaseExecutionRecord) (workitem.getWorkingCopy());
		saveEWI(workitem);
		
		return executionResult;
	}
	
	public void delete(ITestcaseExecutionRecordHandle item) throws TeamRepositoryException 
    {            
		((IRepositoryItemService) getService(IRepositoryItemService.class)).deleteItem(item);
    }
        
	/**
	 * With includeArchived false this adds archived == false; Boolean.valueOf(includeArchived) is
	 * false on that branch. With includeArchived true the predicate is returned unchanged.
	 */
	private static IPredicate appendExcludePredicate(IPredicate predicate, boolean includeArchived) {
		if (!includeArchived)
		{
			IPredicate excludeArchivedPredicate = TestcaseExecutionRecordQueryModel.ROOT.archived()._eq(Boolean.valueOf(includeArchived));
			return predicate._and(excludeArchivedPredicate);
		} else 
			return predicate;
	}	
	
	/**
	 * Add predicate to optionally exclude an EWI that has been cloned for baseline snapshot. 
	 *  
	 * @param predicate
	 * @param includeArchived
	 * @param includeCloneForSnapshot
	 * @return
	 */
	private static IPredicate appendExcludePredicate(IPredicate predicate, boolean includeArchived, boolean includeCloneForSnapshot) {
		// Three outcomes. includeArchived true leaves the predicate unchanged. includeArchived
		// false with includeCloneForSnapshot adds (clonedForSnapshot == true OR archived ==
		// false). includeArchived false without it adds archived == false alone.
		if (!includeArchived)
		{
			//Also match EWIs cloned for snapshot, even if archived.
			if (includeCloneForSnapshot) {
				IPredicate includeCloneForSnapshotPredicate = TestcaseExecutionRecordQueryModel.ROOT.clonedForSnapshot()._eq(Boolean.valueOf(includeCloneForSnapshot))._or(TestcaseExecutionRecordQueryModel.ROOT.archived()._eq(Boolean.valueOf(includeArchived)));
				return predicate._and(includeCloneForSnapshotPredicate);
			} else {
				IPredicate excludeArchivedPredicate = TestcaseExecutionRecordQueryModel.ROOT.archived()._eq(Boolean.valueOf(includeArchived));
				return predicate._and(excludeArchivedPredicate);
			}
		} else {
			return predicate;
		}
	}

	@Override
	public void linkBlockingDefect(ITestcaseExecutionRecordHandle terH, int defectId)
			throws TeamRepositoryException {
	
		IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
		// The record is fetched in full because createLink below takes the item itself, not the
		// handle.
		ITestcaseExecutionRecord ter = (ITestcaseExecutionRecord) rSvc.fetchItem(terH, IRepositoryItemService.COMPLETE);
		
		IWorkItemServer workItemServerSvc = (IWorkItemServer) getService(IWorkItemServer.class);
		// Looks up the work item by its numeric id with the small profile, which is enough to
		// compare item ids and read the id for the audit text.
		IWorkItem wi = (IWorkItem) workItemServerSvc.findWorkItemById(defectId, IWorkItem.SMALL_PROFILE, new NullProgressMonitor());
		
    	// Checks incoming blocking-defect links for one whose source resolves to the same work
    	// item. If one exists the method returns early, so the link and its audit event are added
    	// only once per defect.
    	Collection<ILink> links = findLinks(terH, LinkEndpoints.TER_BLOCKING_DEFECT.getLinkType(), ITestArtifactCommon.EndpointType.TARGET);
    	for (ILink link : links)
    	{
    		Object resolved = link.getSourceRef().resolve();
    		if (resolved instanceof IItemHandle)
    		{
    			IItemHandle _handle = (IItemHandle) resolved;
    			if (_handle.getItemId().equals(wi.getItemId()))
    				return;
    		}
    	}
    	createLink("com.ibm.rqm.execution.linktype.ewiblockingdefect", ter, wi, null); //$NON-NLS-1$
    	
		IAuditEventService auditService = (IAuditEventService) getService(IAuditEventService.class);
    	
    	// Records an audit event on the record naming the work item id. This happens only when a
    	// new link was created.
    	auditService.createEvent(terH, "Blocking Defect " + wi.getId() + " added.");
		
	}
	
	@Override
	public void removeLinkBlockingDefect(ITestcaseExecutionRecordHandle handle, int defectId) throws TeamRepositoryException {
		IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
		// Resolves the numeric id to a work item handle, removes the blocking-defect link from
		// that work item to the record, and records an audit event with the numeric id.
		IWorkItem wi = (IWorkItem) workItemServer.findWorkItemById(defectId, IWorkItem.SMALL_PROFILE, new NullProgressMonitor());
		deleteAuditableLink(wi.getItemHandle(), handle, LinkEndpoints.TER_BLOCKING_DEFECT.getLinkType());
		
		IAuditEventService auditService = (IAuditEventService) getService(IAuditEventService.class);
		auditService.createEvent(handle, "Blocking Defect " + defectId + " removed.");
	}
	
	private IPredicate createIPredicate(IQuery searchQuery,ArrayList<Object>  queryParamList,TestcaseExecutionRecordQueryModel queryModel,IProjectAreaHandle projectAreaHandle,IProcessAreaHandle[] teamAreas,boolean includeArchived,
    		boolean isArchived,
    		boolean isPurged,
    		int id,
    		String name, 
    		String testCaseName,
    		UUID[] vTestCaseUUIDs,
    		String configuration, 
    		UUID[] originators,
    		UUID[] owners,
    		String[] stateIds,  
    		String weightComparator, 
    		int weightValue,
    		String passedPointComparator, 
    		int passedPointValue,
    		String failedPointComparator, 
    		int failedPointValue,
    		String blockedPointComparator, 
    		int blockedPointValue,
    		String inconclusivePointComparator, 
    		int inconclusivePointValue,
    		String deferredPointComparator, 
    		int deferredPointValue,
    		String permFailedPointComparator, 
    		int permFailedPointValue,
    		String attemptedPointComparator, 
    		int attemptedPointValue,
    		String totalPointComparator, 
    		int totalPointValue,
    		String estimateComparator, 
    		long estimateValue,
    		String timeSpentComparator, 
    		long timeSpentValue,
    		String testPlanName,
    		UUID[] vTestPlanUUIDs,
    		boolean includeUnassignedTestPlan,
    		String[] testPhases,
    		String defaultScriptName, 
    		boolean isForNoneScript,
    		UUID[] vScriptUuids,   
    		int communityRisk,
    		int calculatedRisk,
    		Long modifiedFrom, 
    		Long modifiedTo, 
    		String modifiedBy,
    		Long resultModifiedFrom, 
    		Long resultModifiedTo, 
    		Long resultCompletedFrom, 
    		Long resultCompletedTo,
    		String[] executionPriorities,
    		ParamsCustomAttributes customAttrParams,
    		String[] channelIds,
            String buildRecordName)
	throws TeamRepositoryException 
{
		
    	// query parameters - bound to search predicate
    	IPredicate searchPredicate = queryModel.processArea().projectArea()._eq(searchQuery.newItemHandleArg());
    	// The project area is always the first bound value. Every later filter appends its values
    	// in the order its arguments are created, and callers add more arguments after this method
    	// returns, so the list must stay in step with the predicate.
    	queryParamList.  add(projectAreaHandle);
    	
    	// team area support
    	if(teamAreas!=null)
    	{
            // getTeamAreasPredicate may append its own values. A null result adds no condition.
            IPredicate teamAreasPredicate = getTeamAreasPredicate(queryModel, searchQuery, teamAreas,queryParamList);
            if (teamAreasPredicate != null) {
                searchPredicate = searchPredicate
                        ._and(teamAreasPredicate);
            }
    	}
    	
    	// Archive filters are exclusive and checked in order. isPurged alone requires purged.
    	// Otherwise isArchived requires archived and not purged. Otherwise, when includeArchived
    	// is false, the record must be non-archived.
    	if (isPurged)
    	{
    		searchPredicate = searchPredicate._and(queryModel.purged()._isTrue());
    	}
    	else if (isArchived)
    	{
    		searchPredicate = searchPredicate
					._and(queryModel.archived()._isTrue())
					._and(queryModel.purged()._isFalse());	
    	}
    	else if (!includeArchived){
			searchPredicate = searchPredicate._and(queryModel.archived()._isFalse());
		}
    	
    	
    	// Only a positive id filters. Zero or a negative id means no id condition.
    	if ( id > 0 ) {
    		searchPredicate = searchPredicate._and(queryModel.id()._eq(searchQuery.newIntegerArg()));
    		queryParamList.add( id );
    	}
    	
    	if ( name != null ) {
    		searchPredicate = searchPredicate
    							._and(queryModel.name()
        								._ignoreCaseLike(searchQuery.newStringArg(), '!')
        					);
    		// The name is escaped with '!' as the escape character, matching the predicate, and
    		// wrapped in % so it matches anywhere, ignoring case. For example "smoke" binds
    		// "%smoke%".
    		queryParamList.add( "%" + CommonUtils.escapeSearchText(name, '!') + "%" );
    	}
    	
    	if ( testCaseName != null ) {
    		searchPredicate = searchPredicate
    							._and(queryModel.testCase().testCase().name()
    										._ignoreCaseLike(searchQuery.newStringArg()));
    		// Matches test case names containing the text, ignoring case. The text is wrapped in %
    		// without going through escapeSearchText.
    		queryParamList.add( "%" + testCaseName + "%" );
    	}
    	
    	if (vTestCaseUUIDs != null && vTestCaseUUIDs.length > 0) {
    		// Restricts to the given versioned test case item ids. The helper appends one value
    		// per UUID.
    		IPredicate tmpPred = CommonUtils.getBoundInListUUIDPredicate(queryModel.testCase().itemId(), vTestCaseUUIDs, queryParamList, searchQuery);
    		searchPredicate = searchPredicate._and(tmpPred);
    	}

    	if ( configuration != null )
    	{
    		// The literal "Unassigned" means records with no configuration and binds no value. Any
    		// other text is an escaped contains-match on the configuration name.
    		if (configuration.equals("Unassigned")) { //$NON-NLS-1$
    			searchPredicate = searchPredicate
								._and(queryModel.configuration()._isNull());
    		} else {
    			searchPredicate = searchPredicate
					    			._and(queryModel.configuration().name()
										._ignoreCaseLike(searchQuery.newStringArg(), '!')
										);
    			queryParamList.add( "%" + CommonUtils.escapeSearchText(configuration, '!') + "%" );
    		}
    	}
    	
        if (originators != null && originators.length > 0) 
        {
    		// Owners and originators each filter by an in-list of contributor item ids. An empty
    		// or null array adds nothing.
    		IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.originator().itemId(), originators, queryParamList, searchQuery);
    		searchPredicate = searchPredicate._and(inListPredicate);
	    }
    	
        if (owners != null && owners.length > 0) 
        {
    		IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.owner().itemId(), owners, queryParamList, searchQuery);
    		searchPredicate = searchPredicate._and(inListPredicate);
	    }

    	IPredicate testPlanPredicate = null;
    	if ( testPlanName != null )
    	{
    		// The name match is only a candidate. A later non-empty vTestPlanUUIDs replaces it
    		// with an in-list of plan ids, while the name value stays in queryParamList.
    		testPlanPredicate = queryModel.testPlan().testPlan().name()
    							._ignoreCaseLike(searchQuery.newStringArg());
    		queryParamList.add( "%" + testPlanName + "%" );
    	}

        if (vTestPlanUUIDs != null && vTestPlanUUIDs.length > 0) 
        {
            testPlanPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.testPlan().itemId(), 
                    vTestPlanUUIDs, queryParamList, searchQuery);
		}
        
        // Widens whatever plan filter exists to also accept records with no plan. For example,
        // plan ids {A} plus includeUnassignedTestPlan gives (plan id in {A}) OR plan is null. With
        // no other plan filter, only records without a plan match.
        if (includeUnassignedTestPlan) {
        	IPredicate p = queryModel.testPlan()._isNull();
        	testPlanPredicate = testPlanPredicate != null? testPlanPredicate._or(p) : p;
        }
        
        if (testPlanPredicate != null) {
    		searchPredicate = searchPredicate._and(testPlanPredicate);
        }
    	
        if (testPhases != null && testPhases.length > 0) {
    		int length = testPhases.length;
    		ArrayList<UUID> testPhasesList = new ArrayList<UUID>();
    		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
    		// The project area is fetched only for the currentIteration keyword, which needs it to
    		// collect iteration ids.
    		IProjectArea projectArea = (IProjectArea) rSvc.fetchItem(projectAreaHandle, null);
    		IPredicate testPhaseNullPred = null;
    		for(int i=0; i<length;i++){
    			String testPhase = testPhases[i];
				// Each entry is the keyword "Unassigned" (no iteration), the keyword
				// "currentIteration" (the current iteration of every timeline), or an iteration
				// UUID string. UUID.valueOf fails on anything else.
				if (testPhase.equalsIgnoreCase("Unassigned")) { //$NON-NLS-1$
					testPhaseNullPred = queryModel.phase().iteration()._isNull();
				} else if (testPhase.equalsIgnoreCase("currentIteration")){ //$NON-NLS-1$
					//collect the current iterations of all timelines in the project
					List<UUID> currentIterationIds = getAllTimeLinesCurrentIterationIds(projectArea, rSvc);
					testPhasesList.addAll(currentIterationIds);
				}else {
					testPhasesList.add(UUID.valueOf(testPhases[i]));
				}
    		}
    		IPredicate testPhasePred = null;
    		if (testPhasesList.size() > 0) {
    			testPhasePred = CommonUtils.getBoundInListUUIDPredicate(queryModel.phase().iteration().itemId(),
        				testPhasesList.toArray(new UUID[testPhasesList.size()]), queryParamList, searchQuery);
    		}
			
			// Combines the id list and the unassigned test. For example {"Unassigned", id1} gives
			// (iteration id in {id1}) OR iteration is null. "Unassigned" alone gives only the null
			// test.
			if (testPhaseNullPred != null && testPhasePred != null){
				testPhasePred = testPhasePred._or(testPhaseNullPred);
			} else if (testPhasePred == null){
				testPhasePred = testPhaseNullPred;
			}
			if(testPhasePred!= null){
	    		searchPredicate = searchPredicate._and(testPhasePred);
			}
    	}
    	
		if (channelIds != null && channelIds.length > 0) {
			final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
			List<UUID> channelIdList = new ArrayList<UUID>();
			boolean includeNoAttributeChannel = false;
			// The loop stops on "-1" or on the first channel with no attributes. In either case no
			// channel filter is added at all. For example {"X", "-1"} adds X to the list, then
			// stops, and no channel condition is applied.
			for (String channelId : channelIds) {
				if (channelId.equals("-1")) { //$NON-NLS-1$
					includeNoAttributeChannel = true;
					break;
				}
				channelIdList.add(UUID.valueOf(channelId));
				// Each channel id is fetched as a Channel item to read its attribute list.
				// UUID.valueOf and the fetch can both throw on ids that do not resolve.
				Channel channel = (Channel) rSvc.fetchItem(
					ModeledItemTypes.CHANNEL_ITEM_TYPE.createItemHandle(
						UUID.valueOf(channelId), null),
					null);
				if (channel.getAttributes() == null || channel.getAttributes().size() == 0) {
					includeNoAttributeChannel = true;
					break;
				}
			}
			if (!includeNoAttributeChannel) {
				IPredicate channelPred = CommonUtils.getBoundInListUUIDPredicate(queryModel.configuration().channels().itemId(),
					channelIdList.toArray(new UUID[channelIdList.size()]), queryParamList, searchQuery);
				searchPredicate = searchPredicate._and(channelPred);
			}
		}

		// isForNoneScript requires records with no default script and ignores defaultScriptName.
		// Otherwise a non-blank name is a contains-match on the default script's name.
		if (!isForNoneScript) {
    		if ( defaultScriptName != null && defaultScriptName.trim().length() > 0) {
    			searchPredicate = searchPredicate
    								._and(queryModel.vDefaultScript().executionScript().name()
    										._ignoreCaseLike(searchQuery.newStringArg()));
    			queryParamList.add( "%" + defaultScriptName + "%" );
    		}
		} else {
    		searchPredicate =  searchPredicate._and(queryModel.vDefaultScript()._isNull());
		}

		IPredicate scriptUUIDPred = null;
		// The script id in-list is applied independently of isForNoneScript, joined by AND to
		// whichever script condition was set above.
		if (vScriptUuids != null && vScriptUuids.length > 0) {
			scriptUUIDPred = CommonUtils.getBoundInListUUIDPredicate(queryModel.vDefaultScript().itemId(),
				vScriptUuids, queryParamList, searchQuery);
		}
		if (scriptUUIDPred != null) {
			searchPredicate = searchPredicate._and(scriptUUIDPred);
		}

        if (buildRecordName != null) {
            IPredicate buildRecordPred = queryModel.currentResult()
                    .buildRecord()
                    .name()
                    ._ignoreCaseLike(searchQuery.newStringArg(),
                            '!');
            // The escaped name is bound first. Then either a null build record is also allowed
            // (for an unassigned value, binding nothing more), or the current result must be
            // non-archived, which binds one extra false value.
            queryParamList.add("%" + CommonUtils.escapeSearchText(buildRecordName, '!') + "%"); //$NON-NLS-1$ //$NON-NLS-2$

            if (RestUtils.isUnassignedValue(buildRecordName, false)) {
                buildRecordPred = buildRecordPred
                        ._or(queryModel.currentResult().buildRecord()
                                ._isNull());
            } else {
                buildRecordPred = buildRecordPred
                        ._and(queryModel.currentResult().archived()
                                ._eq(searchQuery.newBooleanArg()));
                queryParamList.add(false);
            }

            searchPredicate = searchPredicate._and(buildRecordPred);
        }

		// The community risk level is a bound integer value. A value of 0 also matches test cases
		// with no risk, or no community risk, recorded. Any negative value disables this filter.
		if (communityRisk > -1){
    		IPredicate communityRiskPred = queryModel.testCase().risk().communityRisk().riskLevel()._eq(searchQuery.newIntegerArg());
    		queryParamList.add( communityRisk );
    		if(communityRisk == 0){
    			communityRiskPred = communityRiskPred._or(queryModel.testCase().risk()._isNull())
    							._or(queryModel.testCase().risk().communityRisk()._isNull());
    		}
    		searchPredicate = searchPredicate._and(communityRiskPred);
    	}
    	
    	if (calculatedRisk > -1){
    		// Calculated risk uses a literal Integer in the predicate, so unlike community risk it
    		// binds no value. Level 0 also matches a missing risk.
    		IPredicate calculatedRiskPred = queryModel.testCase().risk().calculatedRisk().riskLevel()._eq(Integer.valueOf(calculatedRisk));
    		if(calculatedRisk == 0){
    			calculatedRiskPred = calculatedRiskPred._or(queryModel.testCase().risk()._isNull())
    							._or(queryModel.testCase().risk().calculatedRisk()._isNull());
    		}
    		searchPredicate = searchPredicate._and(calculatedRiskPred);
    	}

    	// The modified range is inclusive at modifiedFrom and exclusive at modifiedTo, both given
    	// as epoch milliseconds and turned into Timestamps.
    	if (modifiedFrom != null) {
    		searchPredicate = searchPredicate._and(queryModel.modified()._gtOrEq(searchQuery.newDateTimeArg()));
    		queryParamList.add(new Timestamp(modifiedFrom));
    	}
    	
    	if (modifiedTo != null) {
    		searchPredicate = searchPredicate._and(queryModel.modified()._lt(searchQuery.newDateTimeArg()));
    		queryParamList.add(new Timestamp(modifiedTo));
    	}
    	
    	if ( modifiedBy != null ) {
    		searchPredicate = searchPredicate
    							._and(queryModel.modifiedBy().name()
    									._ignoreCaseLike(searchQuery.newStringArg(), '!'));
    		
    		queryParamList.add("%" + CommonUtils.escapeSearchText(modifiedBy, '!' )+ "%" );
    	}
    	
    	// Range on the current result's modified time, with the same inclusive-from, exclusive-to
    	// rule.
    	if (resultModifiedFrom != null) 
    	{
    		searchPredicate = searchPredicate._and(queryModel.currentResult().modified()._gtOrEq(searchQuery.newDateTimeArg()));
    		queryParamList.add(new Timestamp(resultModifiedFrom));
    	}
    	
    	if (resultModifiedTo != null) 
    	{
    		searchPredicate = searchPredicate._and(queryModel.currentResult().modified()._lt(searchQuery.newDateTimeArg()));
    		queryParamList.add(new Timestamp(resultModifiedTo));
    	}
    	
    	if (resultCompletedFrom != null) 
    	{
    		// The completed range compares the current result's end time as a long, not a
    		// Timestamp.
    		searchPredicate = searchPredicate._and(queryModel.currentResult().endTime()._gtOrEq(searchQuery.newLongArg()));
    		queryParamList.add(resultCompletedFrom);
    	}
    	
    	if (resultCompletedTo != null) 
    	{
    		searchPredicate = searchPredicate._and(queryModel.currentResult().endTime()._lt(searchQuery.newLongArg()));
    		// An upper bound alone would also match results with no end time, so a second test
    		// requiring end time > 0 is added and binds a Long 0. For example, resultCompletedTo =
    		// 5000 binds 5000 and then 0.
    		queryParamList.add(resultCompletedTo);

    		// only results that have an end time
    		searchPredicate = searchPredicate._and(queryModel.currentResult().endTime()._gt(searchQuery.newLongArg()));
    		queryParamList.add(new Long(0));
    	}
    	
    	if (stateIds != null)
    	{
    		// Matches the current result's state id against the list. If the list holds the
    		// not-run state id, records with no current result also match.
    		IPredicate statePredicate = CommonUtils.getBoundInListStringPredicate(queryModel.currentResult().state().id(),
    				stateIds, queryParamList, searchQuery);

    		// support notrun state
    		for (int i = 0; i < stateIds.length; i++)
    		{
    			if (stateIds[i].equals("com.ibm.rqm.execution.common.state.notrun")) //$NON-NLS-1$
    			{
    				statePredicate = statePredicate
    								._or(queryModel.currentResult()
    									._isNull());
    				break;
    			}
    		}

    		searchPredicate = searchPredicate._and(statePredicate);
    	}

    	if( executionPriorities != null ) {
    		// Matches the record's execution priority key against any of the given strings.
    		IPredicate priorityPredicate = CommonUtils.getBoundInListStringPredicate(queryModel.executionPriority(),
    				executionPriorities, queryParamList, searchQuery);

    		searchPredicate = searchPredicate._and(priorityPredicate);
    	}

    	// Each numeric filter applies only when its comparator is set and its value is zero or
    	// more. The value is handed to AddPredicateWithComparator together with a label string.
    	if ((weightComparator != null) && (weightValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
    			AddPredicateWithComparator(searchQuery, queryParamList, queryModel.weight(), weightComparator, weightValue, "weightComparator")); //$NON-NLS-1$
    	}

    	if ((passedPointComparator != null) && (passedPointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
        			AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().pointsPassed(), passedPointComparator, passedPointValue, "passedPointComparator")); //$NON-NLS-1$
    	}

    	if ((failedPointComparator != null) && (failedPointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
        	    	AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().pointsFailed(), failedPointComparator, failedPointValue, "failedPointComparator")); //$NON-NLS-1$
    	}

    	if ((blockedPointComparator != null) && (blockedPointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
    	        	AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().pointsBlocked(), blockedPointComparator, blockedPointValue, "blockedPointComparator")); //$NON-NLS-1$
    	}

    	if ((inconclusivePointComparator != null) && (inconclusivePointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
            	    AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().pointsInconclusive(), inconclusivePointComparator, inconclusivePointValue, "inconclusivePointComparator")); //$NON-NLS-1$
    	}

    	if ((deferredPointComparator != null) && (deferredPointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
        	        AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().pointsDeferred(), deferredPointComparator, deferredPointValue, "deferredPointComparator")); //$NON-NLS-1$
    	}

    	if ((permFailedPointComparator != null) && (permFailedPointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
            	        AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().pointsPermFailed(), permFailedPointComparator, permFailedPointValue, "permedPointComparator")); //$NON-NLS-1$
    	}

    	if ((attemptedPointComparator != null) && (attemptedPointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
            	        AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().pointsAttempted(), attemptedPointComparator, attemptedPointValue, "attemptedPointComparator")); //$NON-NLS-1$
    	}

    	if ((totalPointComparator != null) && (totalPointValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
            	        AddPredicateWithComparator(searchQuery, queryParamList, queryModel.currentResult().weight(), totalPointComparator, totalPointValue,	"totalPointComparator")); //$NON-NLS-1$
    	}
    	
    	if ((estimateComparator != null) && (estimateValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
        	        AddPredicateWithComparator(searchQuery, queryParamList, queryModel.estimate(), estimateComparator, estimateValue, "estimateComparator")); //$NON-NLS-1$
    	}

    	if ((timeSpentComparator != null) && (timeSpentValue > -1) )
    	{
    		searchPredicate = searchPredicate._and(
            	        AddPredicateWithComparator(searchQuery, queryParamList, queryModel.timeSpent(), timeSpentComparator, timeSpentValue, "timeSpentPointComparator")); //$NON-NLS-1$
    	}

    	if (customAttrParams != null) {
    		// The custom attribute parameters are first given this model's extension query fields,
    		// so that appendCustomAttributePredicate builds conditions on execution record
    		// extensions.
    		customAttrParams.setExtensionQueryModels(queryModel.intExtensions(), queryModel.mediumStringExtensions(), queryModel.stringExtensions(), queryModel.timestampExtensions());
    		searchPredicate = appendCustomAttributePredicate(projectAreaHandle, searchPredicate, customAttrParams);
    	}
    	return searchPredicate;
	}

	/**
	 *  Get defects that relate to specific items
	 */
    @Override
    public Map<String, List<IReference>> searchRelatedDefects(IProjectAreaHandle projectArea,
    		boolean includeArchived,
    		IItemHandle[] searchReferences) 
    		throws TeamRepositoryException
	{
    	// Only versioned test case and versioned execution script references are used. References
    	// of any other type are ignored.
    	List<UUID> vTestcaseUUIDs  =  new ArrayList<UUID>(searchReferences.length);
    	List<UUID> vScriptUUIDs    =  new ArrayList<UUID>(searchReferences.length);

    	boolean testCaseRelatedFound    = false;
    	boolean testScriptRelatedFound  = false;
        Map<String, List<IReference>> relatedDefects = new HashMap<String, List<IReference>>();

        BaseExecutionResultQueryModel.ExecutionResultQueryModel resultQueryModel = BaseExecutionResultQueryModel.ExecutionResultQueryModel.ROOT;
        IItemQuery resultTestCaseQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(resultQueryModel);
    	
    	//  Break out searches for different reference types 
    	for (int i=0; i < searchReferences.length; i++)
    	{
    		if ( searchReferences[i].getItemType().equals(IVersionedTestCase.ITEM_TYPE) )
    		{
    			vTestcaseUUIDs.add(searchReferences[i].getItemId());
      			testCaseRelatedFound = true;
    		}
    		else if ( searchReferences[i].getItemType().equals(IVersionedExecutionScript.ITEM_TYPE) )
    		{
    			vScriptUUIDs.add(searchReferences[i].getItemId());
      			testScriptRelatedFound = true;
    		}
    	}

        // get lib services

    	ILinkService      linkService = (ILinkService)      getService(ILinkService.class);
    	// The link service library is passed on to the defect lookups.
    	ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);

    	IItemQueryPage page = null;

    	// process test case related values next

    	if ( testCaseRelatedFound )
    	{
    		List<IItemHandle> resultList = null;

        	// first, find related results

    		// create query
        	List<Object> resultQueryParams = new ArrayList<Object>();

        	// Both branches match archived against includeArchived, binding its value after the
        	// project area.
        	IPredicate searchResultPredicateTestCase = resultQueryModel.processArea().projectArea()._eq(resultTestCaseQuery.newItemHandleArg())
        							._and(resultQueryModel.archived()._eq(resultTestCaseQuery.newBooleanArg()));

        	resultQueryParams.add(projectArea);
        	resultQueryParams.add(Boolean.valueOf(includeArchived));

        	// Bound in list
            IPredicate testCasePredicate = CommonUtils.getBoundInListUUIDPredicate(resultQueryModel.testCase().itemId(),
            		vTestcaseUUIDs.toArray(new UUID[vTestcaseUUIDs.size()]), resultQueryParams, resultTestCaseQuery);
            searchResultPredicateTestCase = searchResultPredicateTestCase._and(testCasePredicate);        		

        	// set the search predicate
            resultTestCaseQuery.filter(searchResultPredicateTestCase);
            // distinct collapses repeated rows, so each result handle appears at most once.
            resultTestCaseQuery.distinct();
			
		    // execute the query
            page = getQueryService().queryItems(resultTestCaseQuery, resultQueryParams.toArray(), Integer.MAX_VALUE);
		    // Result handles come first. Records with the same test cases are appended by the
		    // second query, and defects are then looked up for both together.
		    resultList = getAllItemHandlesForPages(page);
		    
		    // second, find related EWIs

        	TestcaseExecutionRecordQueryModel ewiQueryModel = TestcaseExecutionRecordQueryModel.ROOT;        	
            
        	IItemQuery ewiTestCaseQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(ewiQueryModel);

        	List<Object> ewiQueryParams = new ArrayList<Object>();

        	// Same filter shape as the result query, on the record model: project area, archived
        	// flag, then the in-list of test case ids.
        	IPredicate searchEwiPredicateTestCase = ewiQueryModel.processArea().projectArea()._eq(ewiTestCaseQuery.newItemHandleArg())
        							._and(ewiQueryModel.archived()._eq(ewiTestCaseQuery.newBooleanArg()));

        	ewiQueryParams.add(projectArea);
        	ewiQueryParams.add(Boolean.valueOf(includeArchived));

        	// Bound in list
            testCasePredicate = CommonUtils.getBoundInListUUIDPredicate(ewiQueryModel.testCase().itemId(),
            		vTestcaseUUIDs.toArray(new UUID[vTestcaseUUIDs.size()]), ewiQueryParams, ewiTestCaseQuery);
            searchEwiPredicateTestCase = searchEwiPredicateTestCase._and(testCasePredicate);        		
            

        	// set the search predicate
            ewiTestCaseQuery.filter(searchEwiPredicateTestCase);
            ewiTestCaseQuery.distinct();
			
		    // execute the query
            page = getQueryService().queryItems(ewiTestCaseQuery, ewiQueryParams.toArray(), Integer.MAX_VALUE);		    
            resultList.addAll(getAllItemHandlesForPages(page));
		    
		    IItemHandle[] ewiAndResultsWithTestCase = resultList.toArray(new IItemHandle[resultList.size()]);
		    
		    // now, look for defects related to these
		    
		    List<IReference> list = new ArrayList<IReference>();
            List<IReference> rtcDefectList = new ArrayList<IReference>();
		    
		    if ((ewiAndResultsWithTestCase != null) && (ewiAndResultsWithTestCase.length > 0))
		       	{
            		// For test cases, defects are collected through both the blocking-defect link
            		// type and the result related-to-defect link type.
            		list.addAll( 
            			getLinkedDefects(new String[] { "com.ibm.rqm.execution.linktype.ewiblockingdefect", //$NON-NLS-1$
            			  									"com.ibm.rqm.execution.linktype.eresultrelatedtodefect" }, //$NON-NLS-1$
						    											ewiAndResultsWithTestCase,
						    											linkService,
						    											linkServiceLibrary)
            			);
            		rtcDefectList.addAll( 
                			getLinkedRTCDefects(new String[] { "com.ibm.rqm.execution.linktype.ewiblockingdefect", //$NON-NLS-1$
            			  									"com.ibm.rqm.execution.linktype.eresultrelatedtodefect" }, //$NON-NLS-1$
						    											ewiAndResultsWithTestCase,
						    											linkService,
						    											linkServiceLibrary)
            			);
            	}
		    // Keys are only put when their branch ran. A call with no test case references has no
		    // "testCase" entry, rather than an empty list.
		    relatedDefects.put("testCase", list); //$NON-NLS-1$
		    relatedDefects.put("testCase-RTC", rtcDefectList); //$NON-NLS-1$
    	}
    	
    	// process test script related values next

    	if ( testScriptRelatedFound )
    	{
    		List<IItemHandle> resultList = null;

        	// find related test script results

        	IItemQuery resultTestScriptQuery = (IItemQuery)IItemQuery.FACTORY.newInstance(resultQueryModel);

        	List<Object> resultTestScriptParams = new ArrayList<Object>();

        	// For scripts, only execution results whose script is in the list are searched.
        	// Records are not queried in this branch.
        	IPredicate searchResultPredicateTestScript = resultQueryModel.processArea().projectArea()._eq(resultTestScriptQuery.newItemHandleArg())
        							._and(resultQueryModel.archived()._eq(resultTestScriptQuery.newBooleanArg()));

        	resultTestScriptParams.add(projectArea);
        	resultTestScriptParams.add(Boolean.valueOf(includeArchived));

        	IPredicate testScriptPredicate = CommonUtils.getBoundInListUUIDPredicate(resultQueryModel.vScript().itemId(),
        			vScriptUUIDs.toArray(new UUID[vScriptUUIDs.size()]), resultTestScriptParams, resultTestScriptQuery);
        	searchResultPredicateTestScript = searchResultPredicateTestScript._and(testScriptPredicate);        		

    		// set the search predicate
        	resultTestScriptQuery.filter(searchResultPredicateTestScript);
        	resultTestScriptQuery.distinct();
			
		    // execute the query
        	page = getQueryService().queryItems(resultTestScriptQuery, resultTestScriptParams.toArray(), Integer.MAX_VALUE);
		    
    		
		    resultList = getAllItemHandlesForPages(page);
		    
		    IItemHandle[] erResultsTestScript = resultList.toArray(new IItemHandle[resultList.size()]);

		    // then get all defects related to the execution results - saved in previous step
		    
		    List<IReference> list = new ArrayList<IReference>();
            List<IReference> rtcDefectList = new ArrayList<IReference>();
		    if ((erResultsTestScript != null) && (erResultsTestScript.length > 0))
		       	{
            		// For scripts, only the result related-to-defect link type is used.
            		list.addAll( getLinkedDefects(new String[] { "com.ibm.rqm.execution.linktype.eresultrelatedtodefect" }, //$NON-NLS-1$
            				erResultsTestScript, linkService, linkServiceLibrary)
            			   );
            		rtcDefectList.addAll( getLinkedRTCDefects(new String[] { "com.ibm.rqm.execution.linktype.eresultrelatedtodefect" }, //$NON-NLS-1$
            				erResultsTestScript, linkService, linkServiceLibrary)
             			   );
            	}
		    relatedDefects.put("testScript", list); //$NON-NLS-1$
		    relatedDefects.put("testScript-RTC", rtcDefectList); //$NON-NLS-1$

    	}

		// Holds up to four lists: two for test cases and two for scripts, each pair filled by
		// getLinkedDefects and getLinkedRTCDefects.
		return relatedDefects;
	}

	public HashMap<String, IField> getQueryFieldMap() {
		return QUERY_FIELD_MAP;
	}

	public HashMap<String, IField> getCategoryQueryFieldMap() {
		return CATEGORY_QUERY_FIELD_MAP;
	}

	public ISingleItemQueryModel getCateogryQueryModel() {		
		// Both the category hook and getQueryModel use the execution record root, so category
		// conditions apply to records.
		return TestcaseExecutionRecordQueryModel.ROOT;
	}

	public IColumnMappingService.ArtifactType getCategoryArtifactType() {
		return IColumnMappingService.ArtifactType.TESTCASEEXECUTIONECORD;
	}

	@Override
	public IItemQueryModel getQueryModel() {
		return TestcaseExecutionRecordQueryModel.ROOT;
	}

	protected IStringField getQueryModelNameField() {
		return TestcaseExecutionRecordQueryModel.ROOT.name();
	}
	
	protected ISingleItemQueryModel getProjectAreaQueryModel() {
		return TestcaseExecutionRecordQueryModel.ROOT.processArea().projectArea();
	}

	public IStateExtensions getStateExtensionsQueryModel(CustomAttributeType type) {
		// Maps the custom attribute type's numeric value to the matching extension field: 0
		// string, 1 medium string, 2 integer, 3 timestamp. Any other value gives null.
		switch (type.getValue()) {
			case 0:
				return TestcaseExecutionRecordQueryModel.ROOT.stringExtensions();
			case 1:
				return TestcaseExecutionRecordQueryModel.ROOT.mediumStringExtensions();
			case 2:
				return TestcaseExecutionRecordQueryModel.ROOT.intExtensions();
			case 3:
				return TestcaseExecutionRecordQueryModel.ROOT.timestampExtensions();
		}

		return null;
	}

	public IPredicate createTextPredicate(IProjectAreaHandle projectArea, IStringInputArg textArg, String textFilter, Integer intVal, Float floatVal, Boolean boolVal) {
		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT;
		// Builds one wide OR: a record matches when the text is found, ignoring case, in its name
		// or in the name or user id of its owner, originator or last modifier, plus the phase or
		// iteration name, depending on the iteration setting.
		IPredicate textPredicate = queryModel.name()._ignoreCaseLike(textArg, '!');
		textPredicate = textPredicate._or(queryModel.owner().name()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.owner().userId()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.originator().name()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.originator().userId()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.modifiedBy().name()._ignoreCaseLike(textArg, '!'));
		textPredicate = textPredicate._or(queryModel.modifiedBy().userId()._ignoreCaseLike(textArg, '!'));
		if (TestPhaseUtil.isNewIterationsEnabled()) {
			textPredicate = textPredicate._or(queryModel.phase().iteration().name()._ignoreCaseLike(textArg, '!'));
		} else {
			textPredicate = textPredicate._or(queryModel.phase().name()._ignoreCaseLike(textArg, '!'));
		}
		
		// Result states whose display name matches the filter text add state id tests. A lookup
		// failure is swallowed, so the search still runs without state matches.
		try {
			List<IExecutionResultState> rStateList = ExecutionResultUtil.getResultStatesByDisplayName(textFilter, 
					(IExecutionResultStateService)getService(IExecutionResultStateService.class), projectArea);
			for (IExecutionResultState rState: rStateList) {
				IPredicate statePredicate = queryModel.currentResult().state().id()._eq(rState.getId());
				textPredicate = textPredicate._or(statePredicate);
			}
		} catch (TeamRepositoryException e) {
		}
		 
		
		IArtifactPriorityConfigRestService pSvc = (IArtifactPriorityConfigRestService) getService(IArtifactPriorityConfigRestService.class);
		
		// If the text names an execution priority in this project area, records with that priority
		// key also match.
		String priorityKey = getPriorityKeyByName(textFilter, projectArea.getItemId().getUuidValue(), pSvc);
		if (priorityKey != null)
			textPredicate = textPredicate._or(queryModel.executionPriority()._eq(priorityKey));
		
		// Test case, test plan and default script names count only when the linked item is not
		// archived.
		IPredicate testCasePredicate = queryModel.testCase().testCase().name()._ignoreCaseLike(textArg, '!');
		testCasePredicate = testCasePredicate._and(queryModel.testCase().archived()._isFalse());
		textPredicate = textPredicate._or(testCasePredicate);
		
		IPredicate testPlanPredicate = queryModel.testPlan().testPlan().name()._ignoreCaseLike(textArg, '!');
		testPlanPredicate = testPlanPredicate._and(queryModel.testPlan().archived()._isFalse());
		textPredicate = textPredicate._or(testPlanPredicate);
		
		IPredicate testScriptPredicate = queryModel.vDefaultScript().executionScript().name()._ignoreCaseLike(textArg, '!');
		testScriptPredicate = testScriptPredicate._and(queryModel.vDefaultScript().executionScript().archived()._isFalse());
		textPredicate = textPredicate._or(testScriptPredicate);

		// Channel names count only for channels not marked deleted.
		IPredicate channelPredicate = queryModel.configuration().channels().name()._ignoreCaseLike(textArg, '!');
		channelPredicate = channelPredicate._and(queryModel.configuration().channels().deleted()._isFalse());
		textPredicate = textPredicate._or(channelPredicate);

        IPredicate buildRecPredicate = queryModel.currentResult().buildRecord().name()._ignoreCaseLike(textArg, '!');
        buildRecPredicate = buildRecPredicate._and(queryModel.currentResult().buildRecord().archived()._isFalse());
        textPredicate = textPredicate._or(buildRecPredicate);

		// Configuration names count with no archived or deleted test.
		IPredicate configurationPredicate = queryModel.configuration().name()._ignoreCaseLike(textArg, '!');
		textPredicate = textPredicate._or(configurationPredicate);
		
		// Record categories match when neither the category nor its category type is archived. The
		// test case's categories are then checked the same way.
		IPredicate categoryPredicate = queryModel.collections().name()._ignoreCaseLike(textArg, '!');
		categoryPredicate = categoryPredicate._and(queryModel.collections().archived()._isFalse());
		categoryPredicate = categoryPredicate._and(queryModel.collections().categoryType().archived()._isFalse());
		textPredicate = textPredicate._or(categoryPredicate);
	
		TestCaseQueryModel testcaseQueryModel = queryModel.testCase().testCase();
		IPredicate parentCategoryPredicate = testcaseQueryModel.collections().name()._ignoreCaseLike(textArg, '!');
		parentCategoryPredicate = parentCategoryPredicate._and(testcaseQueryModel.collections().archived()._isFalse());
		parentCategoryPredicate = parentCategoryPredicate._and(testcaseQueryModel.collections().categoryType().archived()._isFalse());
		textPredicate = textPredicate._or(parentCategoryPredicate);
		
		IPredicate parentArtifactCategoryPredicate = testcaseQueryModel.collections().name()._ignoreCaseLike(textArg, '!');
		parentArtifactCategoryPredicate = parentArtifactCategoryPredicate._and(queryModel.collections().archived()._isFalse());
		parentArtifactCategoryPredicate = parentArtifactCategoryPredicate._and(queryModel.collections().categoryType().archived()._isFalse());
		textPredicate = textPredicate._or(parentArtifactCategoryPredicate);
		
		// A numeric filter also matches the record id or weight exactly.
		if (intVal != null) {
			textPredicate = textPredicate._or(queryModel.id()._eq(intVal));
			textPredicate = textPredicate._or(queryModel.weight()._eq(intVal));
		}

		// Custom attribute text conditions are ORed in last.
		textPredicate = appendCustomAttributeTextPredicate(projectArea, textPredicate, textArg, textFilter, intVal, floatVal, boolVal);
		
		return textPredicate;
	}
	
	@Override
	public IPredicate getTestcaseExecutionRecordFilterPredicate(IQuery searchQuery,
			ArrayList<Object> queryParamList, IProjectAreaHandle projectArea, IProcessAreaHandle[] teamAreas, boolean includeArchived,
    		boolean isArchived,
    		boolean isPurged,
    		int id,
    		String name, 
    		String testCaseName,
    		UUID[] vTestCaseUUIDs,
    		String configuration, 
    		UUID[] originators,
    		UUID[] owners, 
    		String[] stateIds,
    		String[] categories,     		
    		String weightComparator, 
    		int weightValue,
    		String passedPointComparator, 
    		int passedPointValue,
    		String failedPointComparator, 
    		int failedPointValue,
    		String blockedPointComparator, 
    		int blockedPointValue,
    		String inconclusivePointComparator, 
    		int inconclusivePointValue,
    		String deferredPointComparator, 
    		int deferredPointValue,
    		String permFailedPointComparator, 
    		int permFailedPointValue,
    		String attemptedPointComparator, 
    		int attemptedPointValue,
    		String totalPointComparator, 
    		int totalPointValue,
    		String estimateComparator, 
    		long estimateValue,
    		String timeSpentComparator, 
    		long timeSpentValue,
    		String testPlanName,
    		UUID[] vTestPlanItemIds, 
    		boolean includeUnassignedTestPlan,
    		String[] testPhases,
    		String defaultScriptName, 
    		boolean isForNoneScript,
    		UUID[] vScriptUuids,
    		Boolean isBlocking,    		   
    		int communityRisk,
    		int calculatedRisk,
    		Long modifiedFrom, 
    		Long modifiedTo, 
    		String modifiedBy,
    		Long resultModifiedFrom, 
    		Long resultModifiedTo, 
    		Long resultCompletedFrom, 
    		Long resultCompletedTo,
    		String[] executionPriorities,
    		ParamsCustomAttributes customAttrParams,
    		String[] parentArtifactCategories,
    		String[] channelIds, 
    		String defects, 
    		String virtualService,
            String buildRecordName
    		)
			throws TeamRepositoryException {
		// The elapsed time is logged only at debug level.
		long started = System.currentTimeMillis();
		Log log = getLog();
		if (log.isDebugEnabled()) {
			log.debug("searchExecutionWorkItems: entry; time elapsed: " + (System.currentTimeMillis() - started)); //$NON-NLS-1$
		}

		TestcaseExecutionRecordQueryModel queryModel = TestcaseExecutionRecordQueryModel.ROOT; 

    	// Builds the base filter, binding values into queryParamList. Category, blocking, defect
    	// and virtual service conditions are then added on top of it.
    	IPredicate searchPredicate = createIPredicate(searchQuery,queryParamList, queryModel, projectArea, teamAreas, includeArchived, isArchived, isPurged,
    			id, name, testCaseName, vTestCaseUUIDs, configuration, originators, owners, stateIds, weightComparator, weightValue,
    			passedPointComparator, passedPointValue, failedPointComparator, failedPointValue,
    			blockedPointComparator, blockedPointValue, inconclusivePointComparator, inconclusivePointValue,
    			deferredPointComparator, deferredPointValue, permFailedPointComparator, permFailedPointValue,
    			attemptedPointComparator, attemptedPointValue, totalPointComparator, totalPointValue,
    			estimateComparator, estimateValue, timeSpentComparator, timeSpentValue,
    			testPlanName, vTestPlanItemIds, includeUnassignedTestPlan, testPhases, defaultScriptName, 
    			isForNoneScript, vScriptUuids, communityRisk, calculatedRisk,
    			modifiedFrom, modifiedTo, modifiedBy,
    			resultModifiedFrom, resultModifiedTo,
    			resultCompletedFrom, resultCompletedTo, executionPriorities, customAttrParams, channelIds, buildRecordName);

    	// Record categories and the test case's categories are filtered through
    	// appendCategoryPredicate, each with its own artifact type.
    	if (categories != null) {
    		searchPredicate = appendCategoryPredicate(projectArea, searchPredicate, searchQuery, queryParamList,
    				queryModel, queryModel.collections(), IColumnMappingService.ArtifactType.TESTCASEEXECUTIONECORD, categories); 
    	}
    	
    	if(parentArtifactCategories != null) {
    		TestCaseQueryModel testCaseQueryModel = queryModel.testCase().testCase();
    		searchPredicate = appendCategoryPredicate(projectArea, searchPredicate, searchQuery, queryParamList,
        			testCaseQueryModel, testCaseQueryModel.collections(), IColumnMappingService.ArtifactType.TESTCASE, parentArtifactCategories);     		
    	}

    	// Blocking filter handled separately
    	//    	 - query for filtered list
    	//    	 - extract itemIds and use as a bound in list
    	if (isBlocking != null)
    	{
    		// First, get all handles - supply base search predicate as it stands

    		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(queryModel);
    		// When isBlocking is set, the query runs now with the predicate built so far. The
    		// matches are filtered in memory and the search predicate is replaced by an in-list of
    		// the surviving item ids.
    		query.filter(searchPredicate);
    		query.distinct();            		    		

    		if (log.isDebugEnabled()) {
    			log.debug("searchExecutionWorkItems: begin execute query; time elapsed: " + (System.currentTimeMillis() - started)); //$NON-NLS-1$
    		}

    		IItemQueryPage page = getQueryService().queryItems(query, queryParamList.toArray(), 512);

    		// Handles only. filterEWIByIsBlocking reads the links and defect states itself.
    		List<IItemHandle> resultList = getAllItemHandlesForPages(page);

    		// filter the result - search for all defects linked to EWI's

    		resultList = filterEWIByIsBlocking(resultList, isBlocking);

            UUID[] filteredUUIDs   = new UUID[resultList.size()];
            int count = 0;
            for (IItemHandle i : resultList)
            {
            	filteredUUIDs[count] = ((IItemHandle) i).getItemId();
            	count++;
            }

            // When no record survives the blocking filter, null is returned instead of a
            // predicate. Callers must treat null as "no matches".
            if (filteredUUIDs.length > 0)
            {
                searchPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), filteredUUIDs, queryParamList, searchQuery);        		
            }
            else
            {
            	return null;
            }
    	}
    	
        //defects
        if(defects != null){
        	// The defect filter is a link predicate on the current result, using the result
        	// related-to-defect link type with the record side as target.
        	BaseExecutionResultQueryModel.ExecutionResultQueryModel resultQueryModel = queryModel.currentResult();
           	searchPredicate = createOSLCLinkPredicate(defects,resultQueryModel , resultQueryModel,
           			searchPredicate, "com.ibm.rqm.execution.linktype.eresultrelatedtodefect", ITestArtifactCommon.EndpointType.TARGET); //$NON-NLS-1$
        }

       // virtual service
    	if (virtualService != null) {
    		// The virtual service filter is a link predicate on the record itself, with the record
    		// as the link source.
    		searchPredicate = createOSLCLinkPredicate(virtualService, queryModel, queryModel,
    			searchPredicate, "com.ibm.rqm.execution.linktype.runsondeployment", ITestArtifactCommon.EndpointType.SOURCE); //$NON-NLS-1$
    	}

    	return searchPredicate;       
	}

	private List<IReference> getLinkedDefects(String[] linkTypeIds, IItemHandle[] targetItems, ILinkService linkService, ILinkServiceLibrary linkServiceLibrary) 
		throws TeamRepositoryException
	{
		// Delegates to ExecutionRestServiceUtil.getLinkedDefects with the flag set to true.
		return ExecutionRestServiceUtil.getLinkedDefects(true, linkTypeIds, targetItems, linkService, linkServiceLibrary);
	}

	private List<IReference> getLinkedRTCDefects(String[] linkTypeIds, IItemHandle[] targetItems, ILinkService linkService, ILinkServiceLibrary linkServiceLibrary) 
			throws TeamRepositoryException
	{
		// Makes the same ExecutionRestServiceUtil.getLinkedDefects call, with the same flag and
		// arguments, as getLinkedDefects.
		return ExecutionRestServiceUtil.getLinkedDefects(true, linkTypeIds, targetItems, linkService, linkServiceLibrary);
	}


	/**
	 * Keeps a record when whether it has an open blocking defect equals isBlocking. With
	 * isBlocking true, only records with at least one open defect are kept; with false, only
	 * records with none. One open defect is enough, so the link loop stops at the first.
	 */
	private List<IItemHandle> filterEWIByIsBlocking(
			List<IItemHandle> itemHandles, boolean isBlocking) 
					throws TeamRepositoryException 
					{
		List<IItemHandle> results = new ArrayList<IItemHandle>();
		IRepositoryItemService repoSrv = (IRepositoryItemService) getService(IRepositoryItemService.class);
		
		// Only the state property is fetched for each work item, enough to read its state id.
		final String [] wiProps = {IWorkItem.STATE_PROPERTY}; 

		for (IItemHandle itemHandle : itemHandles) {

			Collection<ILink> blockingDefectLinks = findLinks(itemHandle, LinkEndpoints.TER_BLOCKING_DEFECT.getLinkType(), ITestArtifactCommon.EndpointType.TARGET);
			boolean includeUnresolvedDefect = false;
			for (ILink link : blockingDefectLinks){

				Object object = link.getSourceRef().resolve();

				IReference sourceRef = link.getSourceRef();
				if (object instanceof IWorkItemHandle){

					// skip defects in state 5 or 3
					final IWorkItemHandle wiHandle = (IWorkItemHandle) object;
					final IWorkItem workItem = (IWorkItem) repoSrv.fetchItem(wiHandle, wiProps);
					// Work items in the state ids "5" or "3" are passed over. Any other state id,
					// or no state, counts as open and ends the loop.
					final String defectIStateId = workItem.getState2() == null 
							? null 
									: workItem.getState2().getStringIdentifier();
					if ("5".equals(defectIStateId) || "3".equals(defectIStateId)) continue; 					 //$NON-NLS-1$ //$NON-NLS-2$

					includeUnresolvedDefect = true;
					break;

				}else{
					// external defect: use the state group stored in the link's extra info

					if (sourceRef != null && sourceRef.isURIReference()){

						final String WI_STATE_GROUP = "workItemStateGroup";			 //$NON-NLS-1$
						final String CLOSED = "closed";									 //$NON-NLS-1$
						
						final IURIReference defectRef = (IURIReference) sourceRef;
						String wiState = null;
						
						// A link to an external defect is judged by the state group stored in the
						// link's JSON extra info. Missing extra info leaves wiState null, which
						// does not equal "closed", so the defect counts as open.
						if (defectRef.getExtraInfo() != null) {
							final Map<String, String> defectProps = Util.readJsonString(defectRef.getExtraInfo());
							wiState = String.valueOf(defectProps.get(WI_STATE_GROUP));
						}						

						// skip defects whose state group is closed
						if (CLOSED.equals(wiState)) continue;

						includeUnresolvedDefect = true;
						break;						

					}
				}
			}
			
			// Links that resolve to neither a work item handle nor a URI reference are ignored. A
			// record with only such links counts as having no open defect.
			if (includeUnresolvedDefect == isBlocking) {
				results.add(itemHandle);
			}
		}
		return results;
	}
	
	void indexExecutionRecord(IExecutionRecord eRecord)
			throws TeamRepositoryException {
		// The assert is checked only when assertions are enabled. Without them, a wrong type fails
		// at the cast instead.
		assert eRecord instanceof ITestcaseExecutionRecord;
		ITestcaseExecutionRecord executionWorkItem = (ITestcaseExecutionRecord) eRecord;
		index(new ExecutionWorkItemArtifact(executionWorkItem, (IRepositoryItemService)getService(IRepositoryItemService.class), (IContentService)getService(IContentService.class)));
	}
	
	@Override
	public IExecutionRecord archive(IExecutionRecord workingCopy)
			throws TeamRepositoryException {
		// The base class archives the record. An archived event is then emitted for the returned
		// record and its process area.
		IExecutionRecord record = super.archive(workingCopy);
		((ITrsEventService)getService(ITrsEventService.class)).createItemArchivedEvent(record, record.getProcessArea());
		return record;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public RestoreHandler<ITestcaseExecutionRecord> getRestoreHandler() {
		// The raw cast adapts the restore handler to the generic type. The handler is given this
		// service.
		return (RestoreHandler) new TestCaseExecutionRecordRestoreHandler(this);
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public PurgeHandler<ITestcaseExecutionRecord> getPurgeHandler() {
		// Like the restore handler, it is cast raw and given this service.
		return (PurgeHandler) new TestCaseExecutionRecordPurgeHandler(this);
	}
	
	@Override
	public IExecutionRecord save(IExecutionRecord workingCopy) throws TeamRepositoryException {
		// The event type is decided from the working copy passed in: created for a new item,
		// modified otherwise.
		IExecutionRecord eRecord = super.save(workingCopy);
		if (workingCopy.isNewItem())
			((ITrsEventService)getService(ITrsEventService.class)).createItemCreatedEvent(eRecord, eRecord.getProcessArea());
		else
			((ITrsEventService)getService(ITrsEventService.class)).createItemModifiedEvent(eRecord, eRecord.getProcessArea());
		return eRecord;
	}
	
	@Override
	public IExecutionRecord unarchive(IExecutionRecord workingCopy)
			throws TeamRepositoryException {
		// Unarchiving emits a created event, not a modified one.
		IExecutionRecord eRecord = super.unarchive(workingCopy);
		((ITrsEventService)getService(ITrsEventService.class)).createItemCreatedEvent(eRecord, eRecord.getProcessArea());
		return eRecord;
	}
	
	public ItemScope getItemScope() {
		return ItemScope.TESTCASE_EXECUTIONRECORD_LITERAL;
	}

	public IDistributedOperationService getCacheService() {
		return (IDistributedOperationService) getService(IDistributedOperationService.class);
	}

	protected boolean doesAnotherArtifactExistWithThisName(
			IProjectAreaHandle projectAreaHandle, IItem item, String newName) throws TeamRepositoryException {
		IExecutionRecord itemresult = (IExecutionRecord) item;
		// Looks up non-archived records with exactly newName. If the item itself is among them the
		// answer is false straight away. Otherwise any match means a duplicate. For example,
		// renaming to a name held only by one other record returns true, and a name held by no
		// record returns false.
		IExecutionRecord[] executionRecords = findAllExecutionWorkItemsByName(newName, false, projectAreaHandle);
		//if the list isn't empty let's check all records
		boolean duplicatedFound = false;
		//loop execution records 
		for (IExecutionRecord executionRecord : executionRecords) {
			//let's compare uuids:
			if ( itemresult.getItemId().equals(executionRecord.getItemId()) ){
				return false;
			} else{
				//otherwise let's set the duplicated flag to true
				duplicatedFound = true;
			}
		}		
		return duplicatedFound;
	}

	public IColumnMappingService.ArtifactType getParentCategoryArtifactType() {
		// Parent categories are those of the test case, reached from the record model through
		// testCase().testCase().
		return IColumnMappingService.ArtifactType.TESTCASE;
	}

	public ISingleItemQueryModel getParentCateogryQueryModel() {
		return TestcaseExecutionRecordQueryModel.ROOT.testCase().testCase();
	}
	
}
