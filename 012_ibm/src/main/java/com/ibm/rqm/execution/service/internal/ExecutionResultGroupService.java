/*
 * Provides repository lookups, search predicates and save/archive operations for execution result
 * groups, built on the shared TestArtifactCommon base. Each find method takes a query from the
 * queryFactory created in activate, binds positional arguments through the query service, collects
 * the pages and returns an array, a single item or null. Search requests start from the execution
 * result service's common predicate and add group-specific clauses, appending bound values to the
 * caller's parameter list in the same order the query arguments are created. Saving assigns an id
 * to new items, checks name uniqueness inside a locked transaction when the name is new or
 * changed, and then re-indexes the saved item; archive and unarchive pass through the lock check,
 * index and audit services.
 */
package com.ibm.rqm.execution.service.internal;

import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultGroupHandle;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.ITestSuiteExecutionRecordHandle;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.model.ExecutionPackage;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultGroupQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseExecutionTaskResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestSuiteExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.service.IExecutionResultGroupService;
import com.ibm.rqm.execution.common.service.IExecutionResultService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.execution.service.ExecutionConstants;
import com.ibm.rqm.execution.service.internal.query.ExecutionResultGroupArtifact;
import com.ibm.rqm.execution.service.internal.rest.Messages;
import com.ibm.rqm.execution.service.util.ExecutionResultGroupPurgeHandler;
import com.ibm.rqm.execution.service.util.ExecutionResultGroupRestoreHandler;
import com.ibm.rqm.execution.service.util.ExecutionResultUtil;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.model.PlanningPackage;
import com.ibm.rqm.planning.common.service.ICategorizedService;
import com.ibm.rqm.planning.common.service.IColumnMappingService;
import com.ibm.rqm.planning.common.service.ICustomAttributeService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.planning.service.internal.IIdGeneratorService;
import com.ibm.rqm.planning.service.internal.TestArtifactCommon;
import com.ibm.rqm.planning.service.internal.utils.AutoLockUtil;
import com.ibm.rqm.process.service.util.TestPhaseUtil;
import com.ibm.rqm.service.util.PurgeHandler;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IDataQuery;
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
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Service implementation that also supplies the category, custom-attribute and id-generator hooks,
 * so the generic base-class code can work against the execution result group query model.
 */
public class ExecutionResultGroupService extends TestArtifactCommon 
                                          implements IExecutionResultGroupService, ICategorizedService, ICustomAttributeService,
                                                     IIdGeneratorService, ExecutionConstants {
    /**
     * MessageFormat pattern whose {0} receives the number of matches; it is logged only when a
     * snapshot clone lookup finds more than one group.
     */
    private static final String MULTIERGFOUND_WARNING = "Error searching Test suite log. Expected one but {0} Testsuite results found"; //$NON-NLS-1$

    /**
     * Set in activate and cleared in deactivate, so any method that dereferences it throws
     * NullPointerException if called while the service is inactive.
     */
    private ExecutionResultGroupQueryFactory queryFactory;

    @Override
    public void activate() {
        // The base class is activated first, then the factory is built around the group query
        // model root and the item and data query factories.
        super.activate();
        // Every query this factory produces is rooted at the execution result group model, so the
        // positional arguments passed below must match the slots each factory method declares.
        this.queryFactory = new ExecutionResultGroupQueryFactory(BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT, IItemQuery.FACTORY,
                                                                 IDataQuery.FACTORY);
    }

    @Override
    public void deactivate() {
        // Released before the base is deactivated, the reverse of the order used in activate.
        this.queryFactory = null;
        super.deactivate();
    }

    /**
     * Runs the factory query with a page size of one and returns the first handle on that page, or
     * null when nothing matches; whichever group the query orders first is the one returned.
     */
    public IExecutionResultGroupHandle findLastExecutionResultGroupInTSERWithStateId(
                                                                                  ITestSuiteExecutionRecordHandle testSuiteExecutionRecordHandle, boolean includeArchived,
                                                                                  boolean includeCloneForSnapshot, IProjectAreaHandle projectAreaHandle, String stateId)
                                                                                                                                                                        throws TeamRepositoryException {
        IItemQuery itemQuery = queryFactory.createLastExecutionResultGroupInTSERWithStateId(includeArchived, includeCloneForSnapshot);
        // Argument order is project area, record handle, state id and must match the argument
        // slots of the query built on the previous line.
        IItemQueryPage itemQueryPage = ((IQueryService) this.getService(IQueryService.class)).queryItems(itemQuery, new Object[] {
                projectAreaHandle, testSuiteExecutionRecordHandle, stateId }, 1);
        List<IItemHandle> itemHandles = itemQueryPage.getItemHandles();
        // An empty page yields null rather than an empty handle.
        if (!itemHandles.isEmpty()) {
            return (IExecutionResultGroupHandle) itemHandles.get(0);
        }
        return null;
    }

    @Override
    public IExecutionResultGroupHandle[] findExecutionResultGroupWithTestSuiteExecutionRecord(
                                                                                              ITestSuiteExecutionRecordHandle tserHandle, boolean includeArchived,
                                                                                              IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // A null record handle returns null instead of an empty array, so callers must check for
        // null before reading the length.
        if (tserHandle != null) {
            // Page size 1000 sets only the first page; getAllItemHandlesForPages then gathers the
            // handles for the whole result.
            IItemQueryPage page = this.getQueryService().queryItems(
                                                                    this.queryFactory.createAllExecResultGroupQueryByTestSuiteExecutionRecord(includeArchived),
                                                                    new Object[] { projectArea, tserHandle }, 1000);
            List<IItemHandle> results = this.getAllItemHandlesForPages(page);

            // The typed array is sized to the list, so toArray fills it directly without
            // allocating a second array.
            return results.toArray(new IExecutionResultGroupHandle[results.size()]);
        } else {
            return null;
        }
    }
    
    /**
     * Restore variant takes no archive flag and binds a third argument, the modified timestamp,
     * after the project area and record handle; a null record handle again yields null.
     */
    public IExecutionResultGroupHandle[] findExecutionResultGroupWithTestSuiteExecutionRecordRestore(
            ITestSuiteExecutionRecordHandle tserHandle, IProjectAreaHandle projectArea, Timestamp modified) throws TeamRepositoryException {
            if (tserHandle != null) {
                IItemQueryPage page = this.getQueryService().queryItems(
                                        this.queryFactory.createAllExecResultGroupQueryByTestSuiteExecutionRecordAndRestore(),
                                        new Object[] { projectArea, tserHandle, modified }, 1000);
                List<IItemHandle> results = this.getAllItemHandlesForPages(page);

                return results.toArray(new IExecutionResultGroupHandle[results.size()]);
            } else {
                return null;
            }
    }

    @Override
    public IExecutionResultGroup[] findExecutionResultGroupByTestcaseResult(
                                                                            IProjectAreaHandle projectArea, boolean includeArchived,
                                                                            IExecutionResultHandle testcaseResultH) throws TeamRepositoryException {

        // A null result handle returns an empty array, unlike the record-based lookups above,
        // which return null.
        if (testcaseResultH == null) {
            return new IExecutionResultGroup[] {};
        }

        IItemQuery query = queryFactory.createFindExecutionResultGroupByTestcaseResult(includeArchived);

        // Fetches full items, not handles, in pages of 512, binding the project area and the
        // result handle in that order.
        IItemQueryPage page = getQueryService().queryItems(query, new Object[] { projectArea, testcaseResultH }, 512);

        List<IItem> results = getAllItemsForPages(page);

        return results.toArray(new IExecutionResultGroup[results.size()]);
    }

    /**
     * Exposes the factory's maximum-id data query to the class hierarchy; it needs an active
     * service because it reads queryFactory.
     */
    protected IDataQuery getMaxIdQuery() {
        return queryFactory.createMaxIdQuery();
    }

    /**
     * Filled once when the class is loaded and shared by every instance; keys are lower-cased
     * column names, so lookups must lower-case their key too.
     */
    private static final HashMap<String, IField> QUERY_FIELD_MAP = initQueryFieldMap();

    /**
     * Returned by getCategoryQueryFieldMap; this class puts no entries in it.
     */
    private static final HashMap<String, IField> CATEGORY_QUERY_FIELD_MAP = new HashMap<String, IField>();

    /**
     * Some keys come from the EMF feature names in ExecutionPackage and PlanningPackage and others
     * are literals; all are lower-cased so that, for example, "ownerUUIDs" is stored as
     * "owneruuids".
     */
    private static HashMap<String, IField> initQueryFieldMap() {
        HashMap<String, IField> queryFields = new HashMap<String, IField>();
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_Id().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.id());
        queryFields.put(PlanningPackage.eINSTANCE.getTestPlan_TeamArea().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.processArea().name());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_Name().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.name());
        // "documentStateIds" points at the workflow state, while "stateIds" below points at the
        // result state, so the two filters act on different fields.
        queryFields.put("documentStateIds".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.workflowState());
        // Owner and several other user or area keys map to the referenced item's name field rather
        // than to the handle.
        queryFields.put("ownerUUIDs".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.owner().name());
        // Follows the execution record to the suite execution record model and then to its
        // versioned suite's test suite name, so this column filters on a joined name.
        queryFields.put("testSuiteName".toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.executionRecord()._target(
                                              BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT).vSuite().testSuite().name());

        // The branch is taken once, at class load, so a later change to isNewIterationsEnabled
        // does not change which phase field this map holds.
        queryFields.put("testPhases".toLowerCase(), TestPhaseUtil.isNewIterationsEnabled() ? BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.phase().iteration().name()
                                                                                                      : BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.phase().name());
        // Literal key already lower case, so no toLowerCase call is needed.
        queryFields.put("testplan", BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.vTestPlan().testPlan().name());

        // For execution results group
        queryFields.put("completed", BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.endTime());

        // Maps the result state field, which the search builder filters with a bound in-list.
        queryFields.put("stateIds".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.state());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_Id().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.id());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_Weight().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.weight());
        queryFields.put("buildRecordName".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.buildRecord().name());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_PointsAttempted().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.pointsAttempted());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_PointsBlocked().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.pointsBlocked());
        // Literal keys such as "pointsfail" and "pointspass" are used here rather than the feature
        // names used for the other point counters.
        queryFields.put("pointsfail".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.pointsFailed());
        queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_PointsInconclusive().getName().toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.pointsInconclusive());
        queryFields.put("pointspass".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.pointsPassed());
        queryFields.put("permFailedPoints".toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.pointsPermFailed());
        queryFields.put("deferredPoints".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.pointsDeferred());
        queryFields.put("modified".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.modified());
        queryFields.put("modifiedBy".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.modifiedBy().name());
        // The two execution-time keys read the workflow state of the historical test suite and
        // test plan that are recorded with the group.
        queryFields.put("testSuiteAtExecutionDocumentStateIds".toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.historicalTestSuite().workflowStateId());
        queryFields.put("testPlanAtExecutionDocumentStateIds".toLowerCase(),
                        BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.historicalTestPlan().workflowStateId());
        queryFields.put("originator".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.originator().name());
        queryFields.put("locked".toLowerCase(), BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.locked());
        // Returns the freshly built map, which the static field then holds for the life of the
        // class.
        return queryFields;
    }
    
    /**
     * Hands out the shared static map itself, so a caller that modifies it changes the map for
     * every instance.
     */
    public HashMap<String, IField> getQueryFieldMap(){
    	return QUERY_FIELD_MAP;
    }
    
    public HashMap<String, IField> getCategoryQueryFieldMap(){
    	return CATEGORY_QUERY_FIELD_MAP;
    }
    
    /**
     * Category lookups use the same group root as the general query model.
     */
    public ISingleItemQueryModel getCateogryQueryModel(){
    	return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT;
    }
    
    public IColumnMappingService.ArtifactType getCategoryArtifactType(){
    	return IColumnMappingService.ArtifactType.EXECUTIONRESULTGROUP;
    }
    
    @Override
    public IItemQueryModel getQueryModel(){
    	return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT;
    }
    
    protected IStringField getQueryModelNameField(){
    	return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.name();
    }
    
    protected ISingleItemQueryModel getProjectAreaQueryModel(){
    	return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.processArea().projectArea();
    }
    
    /**
     * Returns the execution task result root, not the group root that the other model getters
     * return.
     */
    public ISingleItemQueryModel getISingleItemQueryModel(){
    	return BaseExecutionTaskResultQueryModel.ExecutionTaskResultQueryModel.ROOT;
    }
    
    /**
     * Looked up on each call rather than cached in a field.
     */
    public IDistributedOperationService getCacheService(){
    	return (IDistributedOperationService) getService(IDistributedOperationService.class);
    }
    
    /**
     * Custom attributes for this service are scoped with TESTSUITE_RESULT_LITERAL.
     */
    public ItemScope getItemScope(){
    	return ItemScope.TESTSUITE_RESULT_LITERAL;
    }

	/**
	 * Chooses the extension collection from the type's numeric value: 0 string, 1 medium string, 2
	 * int, 3 timestamp; for example a type with value 2 yields intExtensions.
	 */
	public IStateExtensions getStateExtensionsQueryModel(CustomAttributeType type) {

        switch(type.getValue()) {
		case 0:
			return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.stringExtensions();
        case 1:
            return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.mediumStringExtensions();
		case 2:
			return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.intExtensions();			
		case 3:
			return BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT.timestampExtensions();
		}
		// Any value outside 0 to 3 falls through the switch and returns null, so callers must
		// handle a missing extension model.
		return null;
	}
	
    /**
     * Resolves the one free-text filter against several vocabularies before building a single
     * predicate: workflow state keys for three workflow types and result states looked up by
     * display name.
     */
    public IPredicate createTextPredicate(
                                                       IProjectAreaHandle projectArea, IStringInputArg textArg,
                                                      String textFilter, Integer intVal, Float floatVal, Boolean boolVal) throws TeamRepositoryException {
        IWorkflowService wSvc = (IWorkflowService) this.getService(IWorkflowService.class);
        // The same text is tried as a test case result, test plan and test suite workflow state,
        // giving up to three state keys for the factory to combine.
        String stateId = this.getStateKeyByLocalizedValuePart(projectArea, wSvc,
                                                              IWorkflowService.WorkflowType.TESTCASERESULT, textFilter);
        
        String testPlanStateId = this.getStateKeyByLocalizedValuePart(projectArea, wSvc,
        		IWorkflowService.WorkflowType.TESTPLAN, textFilter);
        
        String testSuiteStateId = this.getStateKeyByLocalizedValuePart(projectArea, wSvc,
        		IWorkflowService.WorkflowType.TESTSUITE, textFilter);
        
        List<IExecutionResultState> rStateList = null;
        // Looks up result states whose display name matches the filter text within the project
        // area.
        try {
            rStateList = ExecutionResultUtil.getResultStatesByDisplayName(textFilter,
           		(IExecutionResultStateService) this.getService(IExecutionResultStateService.class),
                projectArea);
        } catch (TeamRepositoryException e) {
            // A lookup failure is absorbed and passed on as a null list, so the text search still
            // goes ahead instead of throwing.
            rStateList = null;
        }

        // Combines the text argument, the integer value and every resolved state into one
        // predicate built by the factory.
        IPredicate textPredicate = queryFactory.createTextSearchPredicate(textArg, intVal, stateId, rStateList, 
        		                                                         testPlanStateId, testSuiteStateId);
        // Custom attribute clauses are appended last, using the same text, integer, float and
        // boolean values.
        textPredicate = appendCustomAttributeTextPredicate(projectArea, textPredicate, textArg, textFilter, intVal, floatVal, boolVal);

        return textPredicate;
    } 

    /**
     * Public entry point that passes every argument straight to the private builder; searchQuery
     * and queryParamList act as outputs, receiving the bound arguments and their values in
     * matching order.
     */
    @Override
    public IPredicate getExecutionResultGroupFilterPredicate(IQuery searchQuery, ArrayList<Object> queryParamList, 
                                               IProjectAreaHandle projectAreaHandle, IProcessAreaHandle[] teamAreas, boolean includeArchived,
                                                             boolean isArchived, boolean isPurged, int id, String name, UUID[] owners,
                                                             UUID[] originators, String[] categories, String[] stateIds,
                                                             String testSuiteName, UUID[] vTestSuiteUUIDs, String testPlanName, 
                                                             UUID[] vTestPlanUUIDs, boolean includeUnassignedTestPlan, 
                                                             String[] testPhases, String buildRecordName, Long startFrom,
                                                             Long startTo, String isCurrent, Boolean isCompleted, Long completedFrom, Long completedTo,
                                                             Long modifiedFrom, Long modifiedTo, String modifiedBy, String[] documentStateIds, 
                                                             String weightComparator, int weightValue,
                                                             ParamsCustomAttributes customAttrParams,
                                                             String[] channelIds, 
                                                             String[] testSuiteAtExecutionDocumentStateIds,
                                                             String[] testPlanAtExecutionDocumentStateIds,
                                                             UUID tserItemId,
                                                             String approval,
                                                             String locked,
                                                             String defects) throws TeamRepositoryException{
        IPredicate searchPredicate = getExecutionResultGroupSearchPredicate(searchQuery, queryParamList, 
                                                                projectAreaHandle, teamAreas, includeArchived,
                                                                isArchived, isPurged, id, name, owners, originators,
                                                                categories, stateIds, testSuiteName, 
                                                                vTestSuiteUUIDs, testPlanName, vTestPlanUUIDs, 
                                                                includeUnassignedTestPlan, testPhases, buildRecordName, 
                                                                startFrom, startTo, isCurrent, isCompleted, 
                                                                completedFrom, completedTo,
                                                                modifiedFrom, modifiedTo, modifiedBy,
                                                                documentStateIds, weightComparator, weightValue,
                                                                customAttrParams, channelIds, 
                                                                testSuiteAtExecutionDocumentStateIds,
                                                                testPlanAtExecutionDocumentStateIds,
                                                                tserItemId, approval, locked, defects);
		return searchPredicate;
	}
    
    /**
     * Each filter is applied only when its argument is non-null (or non-empty for most arrays),
     * and each applied filter is ANDed onto the predicate built so far.
     */
    private IPredicate getExecutionResultGroupSearchPredicate(
                            IQuery searchQuery, ArrayList<Object> queryParamList, 
                            IProjectAreaHandle projectAreaHandle,
                            IProcessAreaHandle[] teamAreas, boolean includeArchived, boolean isArchived,
                            boolean isPurged, int id, String name, UUID[] owners,
                            UUID[] originators, String[] categories, String[] stateIds,
                            String testSuiteName, UUID[] vTestSuiteUUIDs, String testPlanName, 
                            UUID[] vTestPlanUUIDs, boolean includeUnassignedTestPlan,
                            String[] testPhases, String buildRecordName, 
                            Long startFrom, Long startTo, String isCurrent, Boolean isCompleted,
                            Long completedFrom, Long completedTo,
                            Long modifiedFrom, Long modifiedTo, String modifiedBy,
                            String[] documentStateIds, String weightComparator, int weightValue,
                            ParamsCustomAttributes customAttrParams,
                            String[] channelIds,
                            String[] testSuiteAtExecutionDocumentStateIds,
                            String[] testPlanAtExecutionDocumentStateIds,
                            UUID tserItemId, String approval, String locked, String defects)
    throws TeamRepositoryException {
    	// Every clause below is built from the group root model, so fields resolve against
    	// execution result groups.
    	BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel queryModel = 
    				BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel.ROOT;
    	// Filters shared with execution results, such as id, name, owners, dates, build and
    	// weight, come from the execution result service; the group-only filters are added here.
    	IPredicate searchPredicate = getExecutionResultService().getExecutionResultCommonPredicate(
    			searchQuery, queryParamList, queryModel, projectAreaHandle, teamAreas,
    			includeArchived, isArchived, isPurged, id, name, owners, originators,
    			testPlanName, vTestPlanUUIDs, includeUnassignedTestPlan, testPhases,
    			buildRecordName, startFrom, startTo, isCompleted,
    			completedFrom, completedTo, modifiedFrom, modifiedTo, modifiedBy,
    			weightComparator, weightValue, 
    			customAttrParams, channelIds);
        // Categories are matched through the group's collections, passing the EXECUTIONRESULT
        // artifact type to the category helper.
        if (categories != null){
            searchPredicate = appendCategoryPredicate(projectAreaHandle, searchPredicate, searchQuery, queryParamList,
                    queryModel, queryModel.collections(), IColumnMappingService.ArtifactType.EXECUTIONRESULT, categories);
        }

        // For the document state search
        if (documentStateIds != null && documentStateIds.length > 0){
            // The first id is compared as a literal and each further id as a bound string
            // argument; for example ids {"a","b","c"} give state = "a" OR state = ?arg OR state =
            // ?arg, with "b" and "c" appended to queryParamList.
            IPredicate documentStatePredicate = queryModel.workflowState()._eq(documentStateIds[0]);
            // Each newStringArg call is paired with one add to queryParamList, keeping argument
            // slots and values aligned.
            for (int i = 1; i < documentStateIds.length; i++){
                documentStatePredicate = documentStatePredicate._or(queryModel.workflowState()._eq(searchQuery.newStringArg()));
                queryParamList.add(documentStateIds[i]);
            }
            // The OR group is ANDed as a single clause, so it narrows rather than widens the
            // earlier filters.
            searchPredicate = searchPredicate._and(documentStatePredicate);
        }
        // For the state search
        if (stateIds != null){
            // Unlike the other array filters, an empty stateIds array is still passed to the
            // in-list helper because only null is checked.
            IPredicate inListPredicate = CommonUtils.getBoundInListStringPredicate(queryModel.state(), 
                       stateIds, queryParamList, searchQuery);                    
            searchPredicate = searchPredicate._and(inListPredicate);
        }
        
        //For the testSuiteName like search
        if (testSuiteName != null) {
        	 // test suite name contains text.
            searchPredicate = searchPredicate._and(queryModel.
            		executionRecord()._target(BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT)
            		                 .vSuite().testSuite().name()._ignoreCaseLike(searchQuery.newStringArg(), '!'));
            // The filter is escaped with '!' and wrapped in percent signs for a case-insensitive
            // contains match; for example "smoke" is bound as "%smoke%".
            queryParamList.add(new StringBuilder("%").append(CommonUtils.escapeSearchText(testSuiteName, '!')).append("%").toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        }
        
        //for the Test Suite UUID values search
        if (vTestSuiteUUIDs != null && vTestSuiteUUIDs.length > 0){
            // Suite UUIDs are matched against the versioned suite's item id on the joined suite
            // execution record.
            IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.executionRecord()._target(
          			BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT).vSuite().itemId(), 
                       vTestSuiteUUIDs, queryParamList, searchQuery);
            searchPredicate = searchPredicate._and(inListPredicate);
        }

        //test suite at execution document state Ids
        if (testSuiteAtExecutionDocumentStateIds != null && testSuiteAtExecutionDocumentStateIds.length > 0){
            // Filters on the workflow state the test suite had when the group was recorded, not on
            // its current state.
            IPredicate statePredicate = CommonUtils.getBoundInListStringPredicate(queryModel.historicalTestSuite().workflowStateId(), 
                       testSuiteAtExecutionDocumentStateIds, queryParamList, searchQuery);                    
            searchPredicate = searchPredicate._and(statePredicate);
        }
        
        //test plan at execution document state Ids
        if (testPlanAtExecutionDocumentStateIds != null && testPlanAtExecutionDocumentStateIds.length > 0){
            // Same bound in-list filter, applied to the historical test plan's workflow state.
            IPredicate statePredicate = CommonUtils.getBoundInListStringPredicate(queryModel.historicalTestPlan().workflowStateId(), 
                       testPlanAtExecutionDocumentStateIds, queryParamList, searchQuery);                    
            searchPredicate = searchPredicate._and(statePredicate);
        }
        
        
        // The record item id is compared as a literal in the predicate and adds nothing to
        // queryParamList.
        if(tserItemId != null)
        	searchPredicate = searchPredicate._and(queryModel.executionRecord().itemId()._eq(tserItemId));
        
        // Only the value "mypendings" (any case) triggers approval filtering; any other approval
        // value is ignored.
        if(approval != null && approval.equalsIgnoreCase("mypendings")) {
        	// Collects the UUIDs of items tied to the caller's pending approvals through the suite
        	// result approval link type.
        	UUID[] referencedPlans = getMyPendingApprovalLinkedItems("com.ibm.rqm.process.linktype.suiteResultApproval", projectAreaHandle);
        	if(referencedPlans != null && referencedPlans.length > 0) {
          	  	IPredicate myPendings = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(),
          	  			referencedPlans, queryParamList, searchQuery);  
                searchPredicate = searchPredicate._and(myPendings);
             } else {
               	// With no pending approvals, the method returns only itemId is null, dropping
               	// every clause built so far and skipping the locked, isCurrent and defects filters
               	// below.
               	return queryModel.itemId()._isNull();
             }
        }
        
        if(locked != null) {
         	IBooleanField lockedField = queryModel.locked();
         	// "locked" in any case selects locked groups; any other non-null value, for example
         	// "unlocked", selects unlocked ones.
         	IPredicate lockedPredicate = locked.equalsIgnoreCase("locked") ? lockedField._isTrue() : lockedField._isFalse();
         	searchPredicate = searchPredicate._and(lockedPredicate);
        }
  
        // A group is current when its execution record's currentResult points back to the group's
        // own item id.
        if (isCurrent != null) {
            IPredicate currentPredicate = queryModel.executionRecord()._target(
                                                       BaseTestSuiteExecutionRecordQueryModel.TestSuiteExecutionRecordQueryModel.ROOT).currentResult().itemId()._eq(queryModel.itemId());
            // The comparison is case sensitive here, unlike the approval and locked values, so
            // "notcurrent" falls through to the exception.
            if (isCurrent.equals("NotCurrent")) {
                currentPredicate = currentPredicate._not();
            } else if (!isCurrent.equals("Current")) {
                // Any value other than "Current" or "NotCurrent" is rejected with
                // IllegalArgumentException rather than ignored.
                throw new IllegalArgumentException("value for isCurrent must be Current or NotCurrent");
            }

            searchPredicate = searchPredicate._and(currentPredicate);
        }
        
        // Defect filtering goes through the base class OSLC link helper, using the
        // related-to-defect link type with the group elements' task result as both models and the
        // group at the target end.
        if (defects != null) {
         	searchPredicate = createOSLCLinkPredicate(defects,
        		 queryModel.elements().taskResult(),	
	             queryModel.elements().taskResult(), searchPredicate, "com.ibm.rqm.execution.linktype.eresultrelatedtodefect", ITestArtifactCommon.EndpointType.TARGET);
        }
    	return searchPredicate;
    }
    
	private IExecutionResultService getExecutionResultService(){
		return (IExecutionResultService) this.getService(IExecutionResultService.class);
	}

    /**
     * Builds the snapshot external id from the origin id and item, then looks for cloned groups
     * carrying that id across every page.
     */
    public IExecutionResultGroup findExecutionResultGroupCloneByOriginState(String originExternalId, IItem item)
                                                                                                                throws TeamRepositoryException {
        IRepositoryItemService rSvc = (IRepositoryItemService) this.getService(IRepositoryItemService.class);
        String externalId = SnapshotUtil.createSnapshotExternalId(originExternalId, item, rSvc);
    
        // Integer.MAX_VALUE as page size asks for every match in one page.
        IItemQueryPage page = this.getQueryService().queryItems(this.queryFactory.createClonedResultGroupQueryByOriginState(), new Object[] {
                externalId }, Integer.MAX_VALUE);
        List<IItem> results = this.getAllItemsForPages(page);
    
        // More than one clone is logged as a warning with the count, and the first result is still
        // returned.
        if (results.size() > 1) {
            this.getLog().warn(MessageFormat.format(MULTIERGFOUND_WARNING, results.size()));
        }
        if (results.size() > 0) {
            return (IExecutionResultGroup) results.get(0);
        }
        return null;
    }
    
    /**
     * Each call creates a new handler bound to this service; the raw cast adapts it to the generic
     * return type.
     */
    public RestoreHandler<IExecutionResultGroup> getRestoreHandler(){
        return (RestoreHandler) new ExecutionResultGroupRestoreHandler(this);
    }
    
    /**
     * As with the restore handler, a new purge handler is built for each call and cast to the
     * generic type.
     */
    public PurgeHandler<IExecutionResultGroup> getPurgeHandler(){
        return (PurgeHandler) new ExecutionResultGroupPurgeHandler(this);
    }
    
    /**
     * New items and renamed items go through a locked transaction with a name uniqueness check,
     * while existing items that keep their name are saved directly; either way the result is
     * re-indexed.
     */
    @Override
    public IExecutionResultGroup save(IExecutionResultGroup workingCopy)
    throws TeamRepositoryException {
       // Only new items get an id from computeId; existing items keep theirs.
       if (workingCopy.isNewItem()){
          // set the id
          int id = computeId();
          workingCopy.setId(id);
       }
       IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
       // The process area is fetched with just its projectArea property, because the project area
       // is needed for the lock call and the uniqueness check.
       IProcessArea processArea = (IProcessArea) rSvc.fetchItem(
              workingCopy.getProcessArea(), new String[] { "projectArea" });
       final IProjectAreaHandle projectAreaHandle = processArea.getProjectArea();
       
       // Stays false for new items, so every new item takes the locked path.
       boolean nameIsSameAsBefore = false;
       // For an existing item, only the stored name is fetched, to compare it with the working
       // copy's name.
       if (!workingCopy.isNewItem()) {
           IExecutionResultGroupHandle handle = (IExecutionResultGroupHandle) IExecutionResultGroup.ITEM_TYPE.createItemHandle(
                 workingCopy.getItemId(), null);
           IExecutionResultGroup itemBeforeSave = (IExecutionResultGroup) rSvc.fetchItem(handle, new String[] { IExecutionResultGroup.NAME_PROPERTY });
           nameIsSameAsBefore = itemBeforeSave.getName().equals(workingCopy.getName());
       }
       
       IExecutionResultGroup savedErg;
       
       // Unchanged names skip both the uniqueness check and the lock.
       if (nameIsSameAsBefore) {
           savedErg = (IExecutionResultGroup) TransactionUtils.saveItem(rSvc, workingCopy);
       } else {
           // The project area, item type name and new name are handed to runInTransactionS
           // together with the runnable that checks and saves.
           savedErg = (IExecutionResultGroup) ((IBucketLockService)getService(IBucketLockService.class)).runInTransactionS(new ITransactionRunnable<IExecutionResultGroup>() {
              public IExecutionResultGroup run() throws TeamRepositoryException {
                 // Items cloned for a snapshot are saved without the uniqueness check, so a clone
                 // may share its source's name.
                 if (!workingCopy.isClonedForSnapshot()) {
                    nameUniquenessConstraint(projectAreaHandle, workingCopy, workingCopy.getName(),
                          false);
                 }
                 return (IExecutionResultGroup) TransactionUtils.saveItem(rSvc, workingCopy);
              }
           }, projectAreaHandle, IExecutionResultGroup.ITEM_TYPE.getName(), workingCopy.getName());
       }
       
       // The saved copy returned by the repository is indexed, not the working copy passed in.
       IContentService contentSvc = (IContentService) getService(IContentService.class);
       index(new ExecutionResultGroupArtifact(rSvc, contentSvc, savedErg));
          
       return savedErg;
    }
    
    /**
     * The project area is fixed when the query is built, so only the record handle is bound; a
     * page size of one returns the first match or null.
     */
    public IExecutionResultGroupHandle findLatestCompletedSuiteLogInTSER(
            ITestSuiteExecutionRecordHandle tserHandle, boolean includeArchived,
            IProjectAreaHandle projectArea) throws TeamRepositoryException {
        IItemQuery query = queryFactory.createFindLatestCompletedSuiteLogInTSER(includeArchived, projectArea);

        IItemQueryPage page = ((IQueryService) this.getService(IQueryService.class)).queryItems(query, 
                new Object[] { tserHandle }, 1);
        List<IItemHandle> results = this.getAllItemHandlesForPages(page);
        if (results != null && results.size() > 0) {
            return (IExecutionResultGroupHandle) results.get(0);
        }
       return null;
    }
    
    /**
     * Binds record, excluded group and project area in that order to the no-argument factory
     * overload, returning the first remaining match or null.
     */
    public IExecutionResultGroupHandle findNextLatestCompletedSuiteLogInTSER(
            ITestSuiteExecutionRecordHandle executionRecordHandle,
            IExecutionResultGroupHandle resultHandleToExclude,
            IProjectAreaHandle projectAreaHandle
            ) throws TeamRepositoryException {
        IItemQuery query = queryFactory.createFindLatestCompletedSuiteLogInTSER();

        IItemQueryPage page = ((IQueryService) this.getService(IQueryService.class)).queryItems(query, 
                new Object[] { executionRecordHandle, resultHandleToExclude, projectAreaHandle }, 1);
        List<IItemHandle> results = this.getAllItemHandlesForPages(page);
        if (results != null && results.size() > 0) {
            return (IExecutionResultGroupHandle) results.get(0);
        }
       return null;
    }

    
   
    
    /**
     * Refuses locked items first, resolves the approval review, then flags, de-indexes, saves and
     * audits the item, in that order.
     */
    @Override
    public IExecutionResultGroup archive(IExecutionResultGroup workingCopy)
            throws TeamRepositoryException {
        
        // Runs before any change, so a locked item leaves the working copy untouched.
        AutoLockUtil.assertItemNotLocked(workingCopy, (IRepositoryItemService) getService(IRepositoryItemService.class)); 
        // Resolves the review work item tied to the group through the suite result approval link
        // type.
        resolveReviewWorkItem(this, workingCopy, "com.ibm.rqm.process.linktype.suiteResultApproval");
        
        workingCopy.setArchived(true);
        // The item leaves the search index before the archived copy is saved.
        removeFromIndex(workingCopy);
        IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        // The saved copy, not the working copy, is used for the audit event and returned.
        IExecutionResultGroup current = (IExecutionResultGroup) TransactionUtils.saveItem(rSvc, workingCopy);
        IAuditEventService auditSvc = (IAuditEventService) this
                .getService(IAuditEventService.class);
        
        auditSvc.createItemArchivedEvent(current, getAuditDisplayName(current));
        return current;
    }
    
    /**
     * Produces a localized label, the id and the name in parentheses; for example id 42 named
     * "Nightly" gives the label followed by " 42 (Nightly)".
     */
    private static String getAuditDisplayName(IExecutionResultGroup erg)
            throws TeamRepositoryException {
        StringBuilder buffer = new StringBuilder();
        buffer.append(Messages.getClientString("History_ExecutionResultGroup")); //$NON-NLS-1$
        buffer.append(" ");
        buffer.append(erg.getId());

        buffer.append(" (");
        buffer.append(erg.getName());
        buffer.append(")");

        return buffer.toString();

    }
    
    /**
     * Clears the flag and reuses save, which re-indexes the item that archive removed from the
     * index; no lock check or audit event happens here.
     */
    @Override
    public IExecutionResultGroup unarchive(IExecutionResultGroup workingCopy)
            throws TeamRepositoryException { 
        
        workingCopy.setArchived(false);
        return save(workingCopy);
    }

    

    @Override
    public IExecutionResultGroup[] findAllExecutionResultGroupModifiedSince(boolean includeArchived,
                                                                                Date modifiedSince, IProjectAreaHandle projectArea)
                                                                                                                          throws TeamRepositoryException {
       // The Date is converted to a SQL Timestamp for binding, so a null modifiedSince throws
       // NullPointerException.
       IItemQueryPage page = this.getQueryService().queryItems(
             this.queryFactory.createAllExecResultGroupQueryModifiedSince(includeArchived, projectArea),
             new Object[] { new Timestamp(modifiedSince.getTime()) }, Integer.MAX_VALUE);

       List<IItem> results = this.getAllItemsForPages(page);

       return results.toArray(new IExecutionResultGroup[results.size()]);
    }
    
    /**
     * Binds startTime and endTime as the two arguments of the factory's in-period query; the page
     * size of 1000 applies only to the first page.
     */
    @Override
    public IExecutionResultGroup[] findAllExecutionResultGroupByInTimePeriod(
            long startTime, long endTime, boolean includeArchived, IProjectAreaHandle projectArea) 
            throws TeamRepositoryException {
        IItemQueryPage page = this.getQueryService().queryItems(
                this.queryFactory.createAllExecResultGroupQueryByInTimePeriod(includeArchived, projectArea),
                new Object[] { startTime, endTime }, 1000);

        List<IItem> results = this.getAllItemsForPages(page);
        return results.toArray(new IExecutionResultGroup[results.size()]);
    }
    
    /**
     * Same argument binding as the in-period lookup, using the factory's out-of-period query.
     */
    @Override
    public IExecutionResultGroup[] findAllExecutionResultGroupByOutOfTimePeriod(
            long startTime, long endTime, boolean includeArchived, IProjectAreaHandle projectArea) 
            throws TeamRepositoryException {
        IItemQueryPage page = this.getQueryService().queryItems(
                this.queryFactory.createAllExecResultGroupQueryByOutOfTimePeriod(includeArchived, projectArea),
                new Object[] { startTime, endTime }, 1000);

        List<IItem> results = this.getAllItemsForPages(page);
        return results.toArray(new IExecutionResultGroup[results.size()]);
    }
    
    @Override
    public IExecutionResultGroup[] findAllExecutionResultGroupByOwner(IContributorHandle owner, boolean includeArchived,
            						IProjectAreaHandle projectArea) 
            						throws TeamRepositoryException{
        // A null owner is rejected with IllegalArgumentException instead of returning null or an
        // empty array.
        if (owner != null) {

			IItemQueryPage page = this.getQueryService().queryItems(
					this.queryFactory.createAllExecResultGroupQueryByOwner(includeArchived, projectArea),
					new Object[] { owner }, 1000);
			
				List<IItem> results = this.getAllItemsForPages(page);
				
				return results.toArray(new IExecutionResultGroup[results.size()]);
	
			} else {
				throw new IllegalArgumentException("Owner must not be null"); //$NON-NLS-1$
			}

	}
    
    /**
     * Lookup by the given record handle; a null argument throws IllegalArgumentException.
     */
    @Override
    public IExecutionResultGroup[] findAllExecutionResultGroupByEwi(ITestcaseExecutionRecordHandle ewi,
                                                                                    boolean includeArchived,
                                                                                    IProjectAreaHandle projectArea)
                                                                                                                  throws TeamRepositoryException {
	   if (ewi != null) {
	       
             IItemQueryPage page = this.getQueryService().queryItems(
                   this.queryFactory.createAllExecResultGroupQueryByEwi(includeArchived, projectArea),
                   new Object[] { ewi }, 1000);
             
             List<IItem> results = this.getAllItemsForPages(page);
             
             return results.toArray(new IExecutionResultGroup[results.size()]);

          } else {
              throw new IllegalArgumentException("EWI must not be null"); //$NON-NLS-1$
          }
	      
	}
    
    @Override
    public IExecutionResultGroup[] findAllExecutionResultGroupByName(String name, 
    													boolean includeArchived,
    													IProjectAreaHandle projectArea) 
                                                                         throws TeamRepositoryException {
       // The name is bound as given, and non-null is the only check;
       // doesAnotherArtifactExistWithThisName relies on this lookup.
       if (name != null) {

          IItemQueryPage page = this.getQueryService().queryItems(
       		  this.queryFactory.createAllExecResultGroupQueryByName(includeArchived, projectArea),
                new Object[] { name }, 1000);

          List<IItem> results = this.getAllItemsForPages(page);

          return results.toArray(new IExecutionResultGroup[results.size()]);

       } else {
          throw new IllegalArgumentException("Name must not be null"); //$NON-NLS-1$
       }
    }
    
    /**
     * Page size 10 and the first match is returned; unlike the clone lookup, extra matches are not
     * logged.
     */
    @Override
    public IExecutionResultGroup findExecutionResultGroupByExternalId(String externalId, boolean includeArchived,
            																boolean includeCloneForSnapshot,
            																IProjectAreaHandle projectArea) throws TeamRepositoryException {
    	Object[] parmValues = new Object[] { externalId };
    	IItemQueryPage page = this.getQueryService().queryItems(this.queryFactory.createTestExecSuiteQueryByExternalId(includeArchived,
                                                                                                                       includeCloneForSnapshot, projectArea), parmValues, 10);
    	List<IItem> results = this.getAllItemsForPages(page);
    	if (results.size() > 0) {
    		return (IExecutionResultGroup) results.get(0);
    	}
    	return null;
    }
    
    /**
     * Lookup by numeric id that treats more than one match as an error.
     */
    @Override
    public IExecutionResultGroup findExecutionResultGroupById(int id, 
                                                                    boolean includeArchived,
                                                                    IProjectAreaHandle projectArea)
                                                                                           throws TeamRepositoryException {
         final Object[] parmValues = new Object[] { id };
         final IItemQueryPage page = getQueryService()
                 .queryItems(queryFactory.createTestExecSuiteQueryById(includeArchived, projectArea), parmValues, 10);
         final List<IItem> results = getAllItemsForPages(page);
         // Two or more matches throw a TeamRepositoryException whose localized message carries the
         // id; one match is returned and none yields null.
         if(results.size() > 1) { 
             throw new TeamRepositoryException(Messages.getClientString("Execution_ExecutionResultGroupRestService_2", new Object[] { id }));
         }
            else if (results.size() == 1) {
            return (IExecutionResultGroup) results.get(0);            
         }
         return null;
    }
    
    /**
     * Searches only non-archived groups with the new name and reports a conflict only if none of
     * them is this item.
     */
    protected boolean doesAnotherArtifactExistWithThisName(IProjectAreaHandle projectAreaHandle,
                                                             IItem item, String newName) throws TeamRepositoryException {
       IExecutionResultGroup itemResult = (IExecutionResultGroup)item;
       IExecutionResultGroup[] executionResults = findAllExecutionResultGroupByName(newName, false, projectAreaHandle);
       boolean duplicatedFound = false;
       // For example, with matches [A, B] and item B, A sets duplicatedFound, then B returns
       // false; a match on the item itself ends the loop at once, even if another group already
       // has the name.
       for(IExecutionResultGroup executionResultGroup : executionResults) {
          if(itemResult.getItemId().equals(executionResultGroup.getItemId())) {
             return false;
          }
          else {
             duplicatedFound = true;
          }
       }
       // True only when matches exist and none of them is the item being saved; no matches gives
       // false.
       return duplicatedFound;
    }
}
