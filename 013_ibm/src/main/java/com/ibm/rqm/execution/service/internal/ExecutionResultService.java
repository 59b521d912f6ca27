/*
 * Serves execution results (test case results): it creates and saves them, changes their execution
 * and workflow states, links and unlinks defects, runs finder queries, and builds search
 * predicates and field maps for the shared test-artifact framework it extends. Most finders share
 * one pattern: take a prepared query from the query factory that activate builds, bind parameters
 * in a fixed order, and turn the returned page into items or handles. Each write goes through
 * save, which assigns ids to new items, keeps the web-id variable in step, indexes non-clones and
 * emits a TRS event. The search-predicate builders add one AND clause per given filter and push
 * each bound value onto a shared parameter list in the order its placeholder was made. Its
 * approval-service methods and invokeTriggers route workflow changes through the process advisor,
 * applying the auto-lock rules before saving.
 */
package com.ibm.rqm.execution.service.internal;

import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rational.test.lm.common.model.query.BaseLabResourceQueryModel;
import com.ibm.rqm.common.service.IApprovalItem;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.ItemsVisitor;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.execution.common.IExecutionElementResult;
import com.ibm.rqm.execution.common.IExecutionElementResultHandle;
import com.ibm.rqm.execution.common.IExecutionResult;
import com.ibm.rqm.execution.common.IExecutionResultGroup;
import com.ibm.rqm.execution.common.IExecutionResultHandle;
import com.ibm.rqm.execution.common.IExecutionResultState;
import com.ibm.rqm.execution.common.IExecutionResultStateHandle;
import com.ibm.rqm.execution.common.IExecutionTaskResult;
import com.ibm.rqm.execution.common.ITestcaseExecutionRecordHandle;
import com.ibm.rqm.execution.common.IVariableName;
import com.ibm.rqm.execution.common.links.LinkEndpoints;
import com.ibm.rqm.execution.common.model.ExecutionPackage;
import com.ibm.rqm.execution.common.model.ExecutionResult;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultGroupQueryModel.ExecutionResultGroupQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseExecutionResultQueryModel.ExecutionResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseExecutionTaskResultQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseTestcaseExecutionRecordQueryModel.TestcaseExecutionRecordQueryModel;
import com.ibm.rqm.execution.common.model.query.BaseVariableNameQueryModel;
import com.ibm.rqm.execution.common.service.IExecutionResultService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService;
import com.ibm.rqm.execution.common.service.IExecutionResultStateService.DefaultExecutionState;
import com.ibm.rqm.execution.service.ExecutionFrameworkConstants;
import com.ibm.rqm.execution.service.ExecutionRestServiceUtil;
import com.ibm.rqm.execution.service.internal.query.ExecutionResultArtifact;
import com.ibm.rqm.execution.service.util.ExecutionResultPurgeHandler;
import com.ibm.rqm.execution.service.util.ExecutionResultRestoreHandler;
import com.ibm.rqm.execution.service.util.ExecutionResultUtil;
import com.ibm.rqm.history.common.service.IAuditEventService;
import com.ibm.rqm.history.common.service.ITrsEventService;
import com.ibm.rqm.planning.common.IExecutionScript;
import com.ibm.rqm.planning.common.IVariableValue;
import com.ibm.rqm.planning.common.IVersionedExecutionScript;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.model.CustomAttributeType;
import com.ibm.rqm.planning.common.model.ItemScope;
import com.ibm.rqm.planning.common.service.ICategorizedService;
import com.ibm.rqm.planning.common.service.IColumnMappingService.ArtifactType;
import com.ibm.rqm.planning.common.service.ICustomAttributeService;
import com.ibm.rqm.planning.common.service.IExecutionScriptService;
import com.ibm.rqm.planning.common.service.ITestArtifactCommon.EndpointType;
import com.ibm.rqm.planning.common.service.IWorkflowService;
import com.ibm.rqm.planning.common.service.IWorkflowService.WorkflowType;
import com.ibm.rqm.planning.common.service.SaveOperationParameters;
import com.ibm.rqm.planning.common.service.rest.ParamsCustomAttributes;
import com.ibm.rqm.planning.common.service.rest.RestUtils;
import com.ibm.rqm.planning.common.web.workflow.dto.StateInfo;
import com.ibm.rqm.planning.service.internal.IIdGeneratorService;
import com.ibm.rqm.planning.service.internal.Messages;
import com.ibm.rqm.planning.service.internal.TestArtifactCommon;
import com.ibm.rqm.planning.service.internal.TestArtifactCommon.NumericComparator;
import com.ibm.rqm.planning.service.internal.utils.AutoLockUtil;
import com.ibm.rqm.planning.service.internal.utils.AutoLockUtil.AutoLockAction;
import com.ibm.rqm.process.service.util.TestPhaseUtil;
import com.ibm.rqm.service.util.PurgeHandler;
import com.ibm.rqm.service.util.RestoreHandler;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IBehaviorConfiguration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.advice.AdvisableOperation;
import com.ibm.team.process.common.advice.IOperationReport;
import com.ibm.team.process.common.advice.TeamOperationCanceledException;
import com.ibm.team.process.internal.common.ProcessPackage;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.LogFactory;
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
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * The implementation of the Execution Result service.
 * 
 */
public class ExecutionResultService extends TestArtifactCommon implements IExecutionResultService,
		ICategorizedService, ICustomAttributeService, IIdGeneratorService, ExecutionFrameworkConstants {

	/**
	 * Builds the canned execution-result queries that the finders use; activate creates it and
	 * deactivate clears it, so any finder that uses it fails with a NullPointerException if called
	 * while the service is inactive.
	 */
	private ExecutionResultQueryFactory queryFactory;

	/**
	 * Builds queries over execution result groups, used by
	 * findAllExecutionResultGroupByExecutionRecord and, through it, by isLocked and isUnlockable;
	 * its lifetime is the same as queryFactory's.
	 */
	private ExecutionResultGroupQueryFactory ergQueryFactory;
	
	/**
	 * Shared, prebuilt query for snapshot clones, made once when the class loads; it takes a
	 * single string argument, the snapshot external id, bound in
	 * findExecutionResultCloneByOriginState.
	 */
	private static IItemQuery CLONED_RESULT_QUERY_BY_ORIGIN_STATE = createClonedResultQueryByOriginState();

	/**
	 * @see com.ibm.team.repository.common.service.AbstractService#activate()
	 */
	public void activate() {
		// The parent's activation runs before the factories are created, so any setup the parent
		// does is in place before this service builds its queries.
		super.activate();
		// Item queries over the execution-result model come from here; the group factory also gets
		// a data-query factory because it builds data queries as well as item queries.
		queryFactory = new ExecutionResultQueryFactory(
                ExecutionResultQueryModel.ROOT, IItemQuery.FACTORY);
		ergQueryFactory = new ExecutionResultGroupQueryFactory(
				ExecutionResultGroupQueryModel.ROOT,
				IItemQuery.FACTORY,
				IDataQuery.FACTORY);
	}

	/**
	 * @see com.ibm.team.repository.common.service.AbstractService#deactivate()
	 */
	public void deactivate() {
		// Clearing both factories before the parent deactivates means any later finder call on
		// this instance throws a NullPointerException and does not run a stale query.
		queryFactory = null;
		ergQueryFactory = null;
		super.deactivate();
	}
	
	/**
	 * Builds the static query behind CLONED_RESULT_QUERY_BY_ORIGIN_STATE; it matches only results
	 * flagged as cloned for a snapshot whose external id equals the one string argument.
	 */
	private static IItemQuery createClonedResultQueryByOriginState() {
		ExecutionResultQueryModel queryModel = ExecutionResultQueryModel.ROOT;
		IItemQuery query = IItemQuery.FACTORY.newInstance(queryModel);
		
		// The flag is a literal in the filter, while the external id is a placeholder, so the same
		// query object can be reused for every lookup with just one bound value.
		query.filter(queryModel.clonedForSnapshot()._eq(true)._and(queryModel.externalId()._eq(query.newStringArg())));
		
		return query;
	}

    /**
     * Finds the latest ExecutionResult in this TER.
     * 
     * @param tcerH
     * @return
     * @throws TeamRepositoryException
     */
	public IExecutionResult findLatestCompletedExecResultInTER(ITestcaseExecutionRecordHandle tcerH, boolean includeArchived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		
		// The includeArchived flag is passed into the factory, so it shapes the query itself and
		// is not bound as a parameter.
		IItemQuery query = queryFactory.createLatestCompletedExecResultInTER(includeArchived);

		// Parameter order, project area then record handle, must match the argument order the
		// factory's query declares; the page size of 1 asks for a single row, and the first item
		// in the result is returned as the latest one.
		IItemQueryPage page = ((IQueryService)getService(IQueryService.class)).queryItems(query, new Object[] {projectArea, tcerH}, 1);
		List<IItem> results = getAllItemsForPages(page);
		// An empty result list, or a null one, yields null, so callers must handle a record that
		// has no completed result.
		if (results != null && results.size() > 0)
			return (IExecutionResult) results.get(0);
		else
			return null;
    }
	
	/**
	 * @see IExecutionResultService#findLastExecutionResultInTCERWithStateId(ITestcaseExecutionRecordHandle, boolean, IProjectAreaHandle, String)
	 */
	public IExecutionResultHandle findLastExecutionResultInTCERWithStateId(ITestcaseExecutionRecordHandle testcaseExecutionRecordHandle,
																		   boolean includeArchived,
																		   IProjectAreaHandle projectAreaHandle,
																		   String stateId) throws TeamRepositoryException {
		// Binds three values in order (project area, record, state id) and asks for one row; only
		// the handle is returned, so no item state is fetched.
		final IItemQuery itemQuery = queryFactory.createLastExecutionResultInTCERWithStateId(includeArchived);
		final IItemQueryPage itemQueryPage = ((IQueryService)getService(IQueryService.class)).queryItems(itemQuery, new Object[] {projectAreaHandle, testcaseExecutionRecordHandle, stateId}, 1);
		
		// Only this first page is read; with a page size of 1 it holds at most one handle.
		List<IItemHandle> itemHandles = itemQueryPage.getItemHandles();
		
		// An empty page means no result in that record has the given state id, and the method
		// returns null.
		if (!itemHandles.isEmpty()) {
			return (IExecutionResultHandle) itemHandles.get(0);
		}
		
		return null;
	}

	/**
     * Finds the latest ExecutionResult in this TER, excluding the specified ExecutionResult.
     * 
     * @param executionRecordHandle
     * @param resultHandleToExclude
     * @return next latest ExecutionResult in this TER
     * @throws TeamRepositoryException
     */
	public IExecutionResult findNextLatestResultInTER(ITestcaseExecutionRecordHandle executionRecordHandle, IExecutionResultHandle resultHandleToExclude, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		
		// The excluded result handle is bound as the third parameter after the project area and
		// record, so the query returns the newest other result, for instance the result that
		// should become current once the excluded one is removed.
		IItemQuery query = queryFactory.findNextLatestResultInTER();

		// The page size of 1 keeps the lookup to a single row; null comes back when the record has
		// no other result.
		IItemQueryPage page = ((IQueryService)getService(IQueryService.class)).queryItems(query, new Object[] {projectArea, executionRecordHandle, resultHandleToExclude}, 1);
		List<IItem> results = getAllItemsForPages(page);
		if (results != null && results.size() > 0)
			return (IExecutionResult) results.get(0);
		else
			return null;
    }
	
	/**
	 * Creates and saves a new Execution Result
	 * 
	 * @param vScriptHandle
	 * @param terHandle
	 * @param name
	 * @param projectArea
	 * @return
	 * @throws TeamRepositoryException
	 */
	public IExecutionResult createExecutionResult(IVersionedExecutionScriptHandle vScriptHandle, ITestcaseExecutionRecordHandle terHandle, String name, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Makes a fresh, unsaved item; save sees it as new and gives it an id before storing it.
		IExecutionResult result = (IExecutionResult) IExecutionResult.ITEM_TYPE.createItem();
		
		// New results start out IN_PROGRESS, looked up by that state's id in the given project
		// area, and are owned by the caller who is signed in.
		setCreationDate(result);
		result.setState(getExecutionState(IExecutionResultStateService.DefaultExecutionState.IN_PROGRESS, projectArea));
		result.setVScript(vScriptHandle);
		result.setProcessArea(projectArea);
		result.setExecutionRecord(terHandle);
		// The script's state is copied only when a script handle is given; a result created
		// without a script keeps the default script state.
		if (vScriptHandle != null){
		    IExecutionScript script = ((IExecutionScriptService)getService(IExecutionScriptService.class)).getExecutionScriptByHandle(vScriptHandle);
		    IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
		    result.setScriptState(CommonUtils.resolveStateIdValue(script, rSvc));
		}
		result.setName(name);
		result.setOwner(getAuthenticatedContributor());
		
		// Goes through save, so the new result gets its id, web-id variable update, index entry
		// and created event just as any other new result does.
		return save(result);
	}

    /**
     * @see IExecutionResultService#createExecutionResult2(IVersionedExecutionScriptHandle, ITestcaseExecutionRecordHandle, IProjectAreaHandle)
     */
	public IExecutionResult createExecutionResult2(IVersionedExecutionScriptHandle script, ITestcaseExecutionRecordHandle terHandle, IProjectAreaHandle projectArea)
			throws TeamRepositoryException {
		// Fetches the versioned script to use its name as the result name; without a script the
		// name stays null and createExecutionResult stores a nameless result.
		String name = null;
		if (script != null) {
			IVersionedExecutionScript scriptItem = (IVersionedExecutionScript)fetchItem(script);
			name = scriptItem.getName();
		}
		
		return createExecutionResult(script, terHandle, name, projectArea);
	}

	/**
	 * @see ICategorizedService#getRestoreHandler()
	 */
	public RestoreHandler<IExecutionResult> getRestoreHandler() {
		// The handler's generic type differs from the declared return type, so the raw cast is
		// needed; the handler gets this service so it can call back into it.
		return (RestoreHandler) new ExecutionResultRestoreHandler(this);
	}

	/**
	 * @see ICategorizedService#getPurgeHandler()
	 */
	public PurgeHandler<IExecutionResult> getPurgeHandler() {
		// Raw cast for the same reason as in getRestoreHandler; each call makes a new handler
		// bound to this service.
		return (PurgeHandler) new ExecutionResultPurgeHandler(this);
	}
	
    
    /**
     * A persistence service API to create or save the workingCopy. Also updates
     * the documents tied to the execution result.
     * 
     * @param workingCopy
     */
    public IExecutionResult save(IExecutionResult workingCopy) throws TeamRepositoryException {
		// Writes a result and handles its side effects. For a new item it first assigns the next
		// id, rewrites the RQM_TESTCASE_RESULT_WEBID variable if present, then saves inside the
		// transaction helper, indexes the saved copy unless it is a snapshot clone, and emits a
		// TRS created or modified event.
		IRepositoryItemService itemRepSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);

    	// Only new items get an id; an existing result keeps the id it already has, and ids are
    	// never reassigned.
    	if (workingCopy.isNewItem()) {
    		// The id comes from the inherited id generator; it must be set before the web-id
    		// variable below, which copies it.
    		int id = computeId();
    		workingCopy.setId(id);
            
            // update testcase result webID
            Map<String, IVariableValue> variableMap = ExecutionRestServiceUtil.getExecutionVariablesFromResult(workingCopy, itemRepSvc);
            // The variable is overwritten only if the result already carries it; a result without
            // the variable does not get one. For example, with an id of 42, the variable's value
            // becomes the string "42".
            if (variableMap.containsKey("RQM_TESTCASE_RESULT_WEBID")) {
                Map<String, IVariableValue> updatedVariableMap = new HashMap<String,IVariableValue>();
                updatedVariableMap.put("RQM_TESTCASE_RESULT_WEBID", ExecutionRestServiceUtil.newVarValue(String.valueOf(id)));
                ExecutionRestServiceUtil.updateVariablesInResult(workingCopy, false, updatedVariableMap, this, itemRepSvc);
            }

        } else{
            // Existing snapshot clones cannot be saved through this path; the method throws before
            // any write or event, so a clone stays as it was captured.
            if (((ExecutionResult)workingCopy).isClonedForSnapshot()){
                throw new TeamRepositoryException(Messages.getClientString("Planning_GeneralMessage_1"));
            }
        }
        
		// Everything below uses the saved copy that this returns, not the working copy that was
		// passed in.
		IExecutionResult executionResult = (IExecutionResult) TransactionUtils.saveItem(itemRepSvc, workingCopy);
        
		// Snapshot clones are kept out of the text index, so searches show only live results; the
		// artifact is indexed asynchronously after the save.
		if (!workingCopy.isClonedForSnapshot()){
	         ExecutionResultArtifact artifact = new ExecutionResultArtifact(executionResult, itemRepSvc, (IContentService) getService(IContentService.class), false);
	         indexAsync(artifact);
		}
		
		// The choice of a created or modified event is read from the working copy's new-item flag,
		// and the event names the saved result and its process area.
		if(workingCopy.isNewItem()) {
			((ITrsEventService) getService(ITrsEventService.class)).createItemCreatedEvent(executionResult, executionResult.getProcessArea());
		} else {
			((ITrsEventService) getService(ITrsEventService.class)).createItemModifiedEvent(executionResult, executionResult.getProcessArea());
		}
        
        return executionResult;
    }

    /**
     * Turns the origin external id and item into the snapshot's external id, then runs the static
     * clone query with it; the first match is returned, or null when none is found.
     */
    public IExecutionResult findExecutionResultCloneByOriginState(String originExternalId, IItem item) throws TeamRepositoryException {
		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
    	
    	String externalId = SnapshotUtil.createSnapshotExternalId(originExternalId, item, rSvc);
    	// Integer.MAX_VALUE as the page size asks for every match, but only the first is used.
    	IItemQueryPage page = getQueryService().queryItems(CLONED_RESULT_QUERY_BY_ORIGIN_STATE, new Object[]{externalId}, Integer.MAX_VALUE);
    	List<IItem> results = getAllItemsForPages(page);
    	if(results.size()>0){
    		return (IExecutionResult) results.get(0);
    	}
    	return null;
    }

	/**
     * Returns the execution result state based on the given enumeration
     * @param execResultType
     * @param projectArea
     * @return
     * @throws TeamRepositoryException
     */
	private IExecutionResultState getExecutionState(IExecutionResultStateService.DefaultExecutionState execResultType, IProjectAreaHandle projectArea) throws TeamRepositoryException
	{
		// Looks up a state by its default enum id within the project area; the lookup service
		// decides what happens when the project has no such state.
		IExecutionResultStateService resultStateSvc = (IExecutionResultStateService)getService(IExecutionResultStateService.class);
		return resultStateSvc.findStateById(execResultType.getId(), projectArea);
	}
	
	/**
	 * Fetches the full item with no property filter, as the null argument asks for.
	 */
	private IItem fetchItem(IItemHandle handle) throws TeamRepositoryException {
        IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
        
        IItem item = rSvc.fetchItem(handle, null);
        return item;
	}

	/**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#findExecutionElementResultsForState(com.ibm.rqm.execution.common.IExecutionResult, java.lang.String)
     */
    public IExecutionElementResult[] findExecutionElementResultsForState(
            IExecutionResult result, final String stateId) throws TeamRepositoryException {
    	// Collects the step results whose result value equals the id of the given default
    	// execution state. Step handles are fetched in batches by the items visitor; a result with
    	// no steps, or a state id that maps to no default state, gives an empty array.
    	final List<IExecutionElementResultHandle> resultElements = result.getStepResults();
    	final List<IExecutionElementResult> matchElements = new ArrayList<IExecutionElementResult>();
    	IRepositoryItemService rSvc = (IRepositoryItemService)getService(IRepositoryItemService.class);
    	
    	// we only want to check steps if specified
    	if (resultElements == null || resultElements.isEmpty())
    		// leave empty
    		;
    	else {
    		// fetch the execution state
    		final DefaultExecutionState resolvedState = DefaultExecutionState.getStateById(stateId);
    		// Written to matchElements, a final list shared with the enclosing method, because the
    		// anonymous class can only reach effectively final locals.
    		ItemsVisitor iv = new ItemsVisitor() {
				@Override
				public void processItems(IItem[] items)
						throws TeamRepositoryException {
					for (IItem step: items) {
						IExecutionElementResult element = (IExecutionElementResult)step;
						// match the state
						if (element.getResult().equals(resolvedState.getId())) {
							matchElements.add(element);
						}
					}
				}
    		};
    		
    		// if we didn't find anything, skip this
    		if (resolvedState != null)
    		// visit all elements
    			iv.fetchAndProcess(resultElements.toArray(new IExecutionElementResultHandle[resultElements.size()]), rSvc);
    	}
    	
    	// The array keeps the order in which the visitor handed over the steps.
    	return matchElements.toArray(new IExecutionElementResult[matchElements.size()]);
    }

    /**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#pauseExecution(com.ibm.rqm.execution.common.IExecutionResult)
     */
	public IExecutionResult pauseExecution(IExecutionResult executionResult) throws TeamRepositoryException {
		// Moves the result to the default PAUSED state and saves it; no check is made on the state
		// it is leaving.
		return setState(executionResult, DefaultExecutionState.PAUSED.getId());
	}

	/**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#resumeExecution(com.ibm.rqm.execution.common.IExecutionResult)
     */
	public IExecutionResult resumeExecution(IExecutionResult executionResult) throws TeamRepositoryException {
		// Moves the result back to IN_PROGRESS using the same save path as pauseExecution.
		return setState(executionResult, DefaultExecutionState.IN_PROGRESS.getId());
	}
	
	/**
	 * Resolves the project area from the result's process area, finds the state with the given id
	 * in that project, and saves a working copy that carries it. The result passed in is not
	 * changed; the returned item is the saved one.
	 */
	private IExecutionResult setState(IExecutionResult executionResult, String execResultTypeId) throws TeamRepositoryException  {
    	IExecutionResultStateService resultStateSvc = (IExecutionResultStateService) getService(IExecutionResultStateService.class);
    	IRepositoryItemService rSvc = ((IRepositoryItemService)getService(IRepositoryItemService.class));

    	// Only the project-area property of the process area is fetched, because nothing more is
    	// needed to scope the state lookup.
    	IProcessArea processArea = (IProcessArea) rSvc.fetchItem(executionResult.getProcessArea(), new String[] {ProcessPackage.eINSTANCE.getProcessArea_ProjectArea().getName()});
    	IProjectAreaHandle projectArea = processArea.getProjectArea();

    	// If the project has no state with this id, a null handle is what gets set; nothing here
    	// checks for it.
    	IExecutionResultStateHandle resultStateHandle = resultStateSvc.findStateById(execResultTypeId, projectArea);
		// A working copy is required because the repository items handed in are immutable.
		IExecutionResult result = (IExecutionResult) executionResult.getWorkingCopy();
		result.setState(resultStateHandle);
		return save(result);
	}

	@Override
	protected IDataQuery getMaxIdQuery() {
		// Overrides the parent's hook with a data query selecting the highest id over every
		// execution result, across all project areas, since the query has no filter.
		ExecutionResultQueryModel model = ExecutionResultQueryModel.ROOT;
		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		query.select(query.max(model.id()));
		return query;
	}

	/**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#linkDefect(com.ibm.rqm.execution.common.IExecutionResultHandle, int)
     */
	public void linkDefect(IExecutionResultHandle handle, int defectId) throws TeamRepositoryException {
		// The result is fetched in full because createLink and the audit event below need the
		// complete item.
		IExecutionResult execResult = (IExecutionResult) ((IRepositoryItemService)getService(IRepositoryItemService.class)).fetchItem(handle, IRepositoryItemService.COMPLETE);
		
		IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
		// The defect is looked up by its numeric work-item id with the small profile, since only
		// its item id and id are read here.
		IWorkItem wi = workItemServer.findWorkItemById(defectId, IWorkItem.SMALL_PROFILE, new org.eclipse.core.runtime.NullProgressMonitor());
		
		// Scans existing related-to-defect links at the result end; if a link's other end resolves
		// to the same work item, the method returns, so linking the same defect twice creates
		// neither a duplicate link nor a second audit event.
		Collection<ILink> links = findLinks(handle, LinkEndpoints.RESULT_RELATEDTO_DEFECT.getLinkType(), EndpointType.TARGET);
		for (Iterator<ILink> iterator = links.iterator(); iterator.hasNext();) {
			ILink link = iterator.next();
			Object resolved = link.getSourceRef().resolve();
			if (resolved instanceof IItemHandle) {
				IItemHandle itemHandle = (IItemHandle) resolved;
				if (itemHandle.getItemId().equals(wi.getItemId())) return;
			}
		}
		// The link type id here is a literal string, while the duplicate check uses the enum's
		// link type; both must name the same type for the check to work.
		createLink("com.ibm.rqm.execution.linktype.eresultrelatedtodefect", execResult, wi, com.ibm.rqm.execution.service.internal.rest.Messages.getClientString("Execution_Execution_Result")); //$NON-NLS-1$ //$NON-NLS-2$
		((IAuditEventService) getService(IAuditEventService.class)).createEvent(execResult, "Defect " + wi.getId() +" added."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * @see com.ibm.rqm.execution.common.service.IExecutionResultService#removeDefect(com.ibm.rqm.execution.common.IExecutionResultHandle, int)
	 */
	public void removeDefect(IExecutionResultHandle handle, int defectId) throws TeamRepositoryException {
		IWorkItemServer workItemServer = (IWorkItemServer) getService(IWorkItemServer.class);
		// Looks up links from the defect's side, then picks the first whose other end is this
		// result by comparing UUID values.
		IWorkItem wi = workItemServer.findWorkItemById(defectId, IWorkItem.SMALL_PROFILE, new org.eclipse.core.runtime.NullProgressMonitor());
		
		Collection<ILink> links = findLinks(wi.getItemHandle(), LinkEndpoints.RESULT_RELATEDTO_DEFECT.getLinkType(), EndpointType.SOURCE);
		for (Iterator<ILink> iterator = links.iterator(); iterator.hasNext();) {
			ILink link = iterator.next();
			Object item = link.getTargetRef().resolve();
			if (item instanceof IExecutionResultHandle) {
				IExecutionResultHandle result = (IExecutionResultHandle) item;
				// Item ids are compared by UUID value, so handles from different sources still
				// match.
				if (result.getItemId().getUuidValue().equals(handle.getItemId().getUuidValue())) {		
					((ILinkService) getService(ILinkService.class)).deleteAuditableLink(link);
					((IAuditEventService) getService(IAuditEventService.class)).createEvent(result, "Defect " + wi.getId() + " removed."); //$NON-NLS-1$ //$NON-NLS-2$
					// Only the first matching link is deleted and audited; if no link matches, the
					// method returns quietly without an error.
					return;
				}
			}
		}
	}
	
	/**
	 * Find all the execution results
	 * 
	 * @return ExecutionResults
	 * @throws TeamRepositoryException
	 */
	public IExecutionResult[] findAllExecutionResults(boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException {

		// Binds only the project area; the archived flag shapes the query, and Integer.MAX_VALUE
		// asks for every match on one page.
		IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQuery(archived), new Object[] {projectArea}, Integer.MAX_VALUE);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IExecutionResult[results.size()]);
	}
	
	public IExecutionResultHandle[] findAllExecutionResultHandlesSortDesc(boolean shouldIncludeArchived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		
		ExecutionResultQueryModel model = ExecutionResultQueryModel.ROOT;

		// This query is built inline rather than from the factory: it filters on the project area
		// and, optionally, the archived flag, and sorts by modification time, newest first.
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IPredicate predicate = model.processArea().projectArea()._eq(query.newItemHandleArg());
		// When archived results are wanted, no archived clause is added at all, so both archived
		// and live results come back.
		if(!shouldIncludeArchived) {
			predicate = predicate._and(model.archived()._eq(false));
		}
		// order by descending order of date modified
		query.orderByDsc(model.modified());
		// The filter is set after the ordering; both are on the query before it runs, so their
		// order here does not matter.
		query.filter(predicate);
		
		// A page size of 512 is used here; the handles from the returned page are gathered by
		// getAllItemHandlesForPages.
		IItemQueryPage queryPage = getQueryService().queryItems(query, new Object[] { projectArea }, 512);
		List<IItemHandle> handleList = getAllItemHandlesForPages(queryPage);

		IExecutionResultHandle[] results = handleList.toArray(new IExecutionResultHandle[handleList.size()]);
		return results;
	}
	
	/**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#findAllExecutionResultsSortDesc(boolean, IProjectAreaHandle)
	 * @throws TeamRepositoryException 
     */
    public IExecutionResult[] findAllExecutionResultsSortDesc(boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException  {
		IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQuerySortDesc(archived), new Object[] {projectArea}, Integer.MAX_VALUE);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IExecutionResult[results.size()]);
    }


	/**
	 * Find all the execution results with specified name
	 * 
	 * @return ExecutionResults
	 * @throws TeamRepositoryException
	 */
	public IExecutionResult[] findAllExecutionResultsByName(String name, boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException {

		if (name != null) {

			// A null name throws IllegalArgumentException; a non-null name is bound after the
			// project area with a page size of 1000.
			IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQueryByName(archived), new Object[] {projectArea, name}, 1000);
			List<IItem> results = getAllItemsForPages(page);
			return results.toArray(new IExecutionResult[results.size()]);
		} else {
			// The null check comes first, so no query runs for an invalid call.
			throw new IllegalArgumentException("Name must not be null"); //$NON-NLS-1$
		}
	}

	/**
	 * Find all the execution results
	 * 
	 * @return ExecutionResults
	 * @throws TeamRepositoryException
	 */
    public IExecutionResultHandle[] findAllExecutionResultHandlesByMachine(LabResourceHandle adapterHandle, boolean archived, IProjectAreaHandle projectArea)
            throws TeamRepositoryException {

        // A null adapter handle throws TeamRepositoryException here, unlike the
        // IllegalArgumentException the other finders throw for null input.
        if (adapterHandle != null) {

            IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQueryByMachine(archived), new Object[] { projectArea, adapterHandle },
                    1000);
            List<IItemHandle> results = getAllItemHandlesForPages(page);
            return results.toArray(new IExecutionResultHandle[results.size()]);
        } else {
            // The message says the query failed even though no query runs; the exception is thrown
            // only because the adapter handle was null.
            throw new TeamRepositoryException("query for all results on specific adapter has failed"); //$NON-NLS-1$
        }
    }

	/**
	 * Find all the execution results
     * 
     * @param owner
     * @return
	 */
	public IExecutionResult[] findAllExecutionResultsByOwner(IContributorHandle owner, boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Binds the project area and owner in that order; a null owner throws
		// IllegalArgumentException before any query runs.
		if (owner != null) {
			Object[] parmValues = {projectArea, owner};
			IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQueryByOwner(archived), parmValues, 1000);
			List<IItem> results = getAllItemsForPages(page);
			return results.toArray(new IExecutionResult[results.size()]);
		} else {
			throw new IllegalArgumentException("Owner must not be null"); //$NON-NLS-1$
		}
	}

	/**
	 * Find all the execution results by state
     * 
     * @param state
     */
	public IExecutionResult[] findAllExecutionResultsByState(String state, boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// The state string is bound after the project area; a null state throws
		// IllegalArgumentException.
		if (state != null) {
			IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQueryByState(archived),new Object[] {projectArea, state}, 1000);
			List<IItem> results = getAllItemsForPages(page);
			return results.toArray(new IExecutionResult[results.size()]);
		} else {
			throw new IllegalArgumentException("State must not be null"); //$NON-NLS-1$
		}
	}

	/**
	 * Find all the execution results by time
     * 
     * @param startTime
     * @param endTime
	 * @throws TeamRepositoryException
     */
	public IExecutionResult[] findAllExecutionResultsByTime(long startTime, long endTime, boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// Rejects a reversed range before querying; equal start and end times are allowed, for
		// example 1000 and 1000.
		if (startTime > endTime) {
			throw new TeamRepositoryException(
					"Start time should not be greater than the end time for the query to find Test Results in a given time period"); //$NON-NLS-1$
		}
		// Both times are bound as longs after the project area; what sort of range they form is
		// decided by the factory's query.
		IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQueryByTime(archived), new Object[] { projectArea ,startTime, endTime },
				1000);
		List<IItem> results = getAllItemsForPages(page);
		return results.toArray(new IExecutionResult[results.size()]);
	}

	/**
	 * Find all the execution results with the specified external Id
	 * 
	 * @return ExecutionResults
	 * @throws TeamRepositoryException
	 */
	public IExecutionResult findExecutionResultWithExternalId(String externalId, boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// A null external id returns null without a query; otherwise the first match is returned,
		// or null when none is found.
		if (externalId != null) {
			IItemQueryPage page = getQueryService().queryItems(queryFactory.createExecResultByExternalIdQuery(archived), new Object[] {projectArea, externalId},
					1000);
			List<IItem> results = getAllItemsForPages(page);
			if (results.size() > 0)
				return (IExecutionResult) results.get(0);
			else
				return null;
		} else
			return null;
	}

	/**
	 * Find all the execution results with the specified ID
	 * 
	 * @return ExecutionResults
	 * @throws TeamRepositoryException
	 */
	public IExecutionResult findExecutionResultWithId(int id, boolean archived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// An id of 0 is treated as no id and returns null without a query; any other value,
		// negatives included, is queried.
		if (id != 0) {
			IItemQueryPage page = getQueryService().queryItems(queryFactory.createExecResultByIdQuesry(archived), new Object[] {projectArea, id}, 1000);
			List<IItem> results = getAllItemsForPages(page);
			if (results.size() > 0)
				return (IExecutionResult) results.get(0);
			else
				return null;
		} else
			return null;
	}

	/**
     * get a list of result handles for a given execution record
     * 
     * @param terHandle
     * @param includeArchived true if we are to include archived items
     * @throws TeamRepositoryException
     */
	public IExecutionResultHandle[] findExecutionResultWithTestcaseExecutionRecord(ITestcaseExecutionRecordHandle terHandle, boolean includeArchived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		// A null record handle returns null rather than an empty array, so callers must check for
		// null.
		if (terHandle != null) {

			IItemQueryPage page = getQueryService().queryItems(queryFactory.createAllExecResultQueryByTestcaseExecutionRecord(includeArchived), new Object[] { projectArea, terHandle },
					1000);
			List<IItemHandle> results = getAllItemHandlesForPages(page);
			return results.toArray(new IExecutionResultHandle[results.size()]);
		} else {
			// A null return here differs from the empty array a non-null record with no results
			// would give.
			return null;
		}
	}
	
	/**
     * Finds the execution results of the given execution record for restore,
     * using the given last modified marker.
     * 
     * @param terHandle
     */
	public IExecutionResultHandle[] findExecutionResultsWithExecutionRecordRestore(ITestcaseExecutionRecordHandle terHandle, IProjectAreaHandle projectArea, Timestamp lastModifiedAfterMarker)
			throws TeamRepositoryException {
		// Binds the project area, record and the last-modified marker in that order; the factory's
		// restore query decides how the marker filters results, and the archived state is not
		// passed in.
		if (terHandle != null) {
			IItemQueryPage page = getQueryService()
					.queryItems(queryFactory.createAllExecResultQueryByTestcaseExecutionRecordRestore(), new Object[] { projectArea, terHandle, lastModifiedAfterMarker },
							1000);
			List<IItemHandle> results = getAllItemHandlesForPages(page);
			return results.toArray(new IExecutionResultHandle[results.size()]);
		} else {
			return null;
		}
	}
	
	/**
     * @see IExecutionResultService#findVariableName(String)
     */
	public IVariableName findVariableName(String name) throws TeamRepositoryException {
		// Looks a variable name up by exact name in the committed store, and if that fails,
		// searches the items saved in the current transaction for one with the same name.
		BaseVariableNameQueryModel.VariableNameQueryModel evQueryModel = BaseVariableNameQueryModel.VariableNameQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(evQueryModel);
        IPredicate predicate = evQueryModel.name()._eq(query.newStringArg());
        query.filter(predicate);
		// The page size of 1 asks for one row; an exact _eq match means names are compared
		// case-sensitively.
		IItemQueryPage page = ((IQueryService) getService(IQueryService.class)).queryItems(query, new Object[] { name }, 1); // Use _eq() instead of _ignoreCaseLike()				
		List<IItem> results = getAllItemsForPages(page);
		// The fallback runs only when the query found nothing, so a committed match always wins
		// over one saved in the current transaction.
		if(results == null || results.size() <= 0 || results.size() <= 0 ) {
			// The variable is possibly created in the current transaction (eventually). So the query above does not find it.
			// We need to search within the current transaction for the variable with name.
			ITransactionService transactionService = ((ITransactionService) getService(ITransactionService.class));
			IRepositoryItemService repositoryItemService = ((IRepositoryItemService)getService(IRepositoryItemService.class));
			// The scan runs only for transaction types 2 and 4; any other type goes straight to
			// returning null.
			int currentTransactionType = transactionService.currentTransactionType();
			switch(currentTransactionType) {
				// Case 2 has no body and falls through to case 4, so both share the scan.
				case 2 :
				case 4 :
					List<IItemHandle> savedItemHandles = new ArrayList<IItemHandle>();
					List<IItemHandle> deletedItemHandles = new ArrayList<IItemHandle>();
					// Fills the two lists with handles of IVariableName items saved or deleted in
					// this transaction; only the saved list is read.
					repositoryItemService.itemsModifiedInTxn(IVariableName.ITEM_TYPE, savedItemHandles, deletedItemHandles);
					Iterator iterator = savedItemHandles.iterator();
					while (iterator.hasNext()) {
						IItemHandle savedItemHandle = (IItemHandle) iterator.next();
						IVariableName newVariableName = (IVariableName) repositoryItemService.fetchItem(savedItemHandle, IRepositoryItemService.COMPLETE);
						// Each saved item is fetched in full and compared by exact name; the first
						// match returns at once.
						if (newVariableName.getName().equals(name)) {							
							return newVariableName;
						}
					}
				// When the scan finds nothing, case 4 falls through into default and on to the
				// null return.
				default :
					break;
			}
			return null;
		}
		return  (IVariableName) results.get(0);
	}
	
	/**
	 * Maps lowercase filter keys to query-model fields; it is built once when the class loads and
	 * shared across all instances through getQueryFieldMap.
	 */
	private static final HashMap<String, IField> QUERY_FIELD_MAP = initQueryFieldMap();

	/**
	 * Always empty here; no code in this class adds entries.
	 */
	private static final HashMap<String, IField> CATEGORY_QUERY_FIELD_MAP = new HashMap<String, IField>();

	private static HashMap<String, IField> initQueryFieldMap() {
		// Keys are lowercased as they go in, so lookups must use lowercase keys; some keys come
		// from the model's feature names, others are literals.
		HashMap<String, IField> queryFields = new HashMap<String, IField>();
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_Name().getName().toLowerCase(), 	ExecutionResultQueryModel.ROOT.name());
		// The field for test phases is picked once, when the class loads: the iteration name if
		// the new-iterations setting is on, otherwise the phase name; a later change of that
		// setting does not change the map.
		queryFields.put("testPhases".toLowerCase(),
			    TestPhaseUtil.isNewIterationsEnabled() ? ExecutionResultQueryModel.ROOT.phase().iteration().name() : 
				                                         ExecutionResultQueryModel.ROOT.phase().name());
		queryFields.put("testplan", 	ExecutionResultQueryModel.ROOT.vTestPlan().testPlan().name());
		queryFields.put("completed", 	ExecutionResultQueryModel.ROOT.endTime());
		queryFields.put("testcase", 	ExecutionResultQueryModel.ROOT.testCase().testCase().name());
		queryFields.put("testscript", 	ExecutionResultQueryModel.ROOT.vScript().executionScript().name());
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_Id().getName().toLowerCase(), 		ExecutionResultQueryModel.ROOT.id());
		queryFields.put("stateids", 	ExecutionResultQueryModel.ROOT.state().id());
		queryFields.put("buildRecordName".toLowerCase(), 	ExecutionResultQueryModel.ROOT.buildRecord().name());
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_PointsAttempted().getName().toLowerCase(), 	ExecutionResultQueryModel.ROOT.pointsAttempted());
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_PointsBlocked().getName().toLowerCase(), 	ExecutionResultQueryModel.ROOT.pointsBlocked());
		queryFields.put("pointsfail".toLowerCase(), 	ExecutionResultQueryModel.ROOT.pointsFailed());
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_PointsInconclusive().getName().toLowerCase(), 	ExecutionResultQueryModel.ROOT.pointsInconclusive());
		queryFields.put("pointspass".toLowerCase(),	    ExecutionResultQueryModel.ROOT.pointsPassed());
		queryFields.put("permFailedPoints".toLowerCase(), 	ExecutionResultQueryModel.ROOT.pointsPermFailed());
		queryFields.put("deferredPoints".toLowerCase(), 	ExecutionResultQueryModel.ROOT.pointsDeferred());
		queryFields.put("documentStateIds".toLowerCase(), 	ExecutionResultQueryModel.ROOT.workflowState());
		queryFields.put("ownerUUIDs".toLowerCase(), 	ExecutionResultQueryModel.ROOT.owner().name());
		queryFields.put("TER".toLowerCase(), 	ExecutionResultQueryModel.ROOT.executionRecord().name());
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionRecord_Configuration().getName().toLowerCase(), 	ExecutionResultQueryModel.ROOT.executionRecord().configuration().name());
		queryFields.put(ExecutionPackage.eINSTANCE.getExecutionTaskResult_Weight().getName().toLowerCase(), 	ExecutionResultQueryModel.ROOT.executionRecord().weight());
		queryFields.put("modified".toLowerCase(), 	ExecutionResultQueryModel.ROOT.modified());
		queryFields.put("modifiedBy".toLowerCase(), 	ExecutionResultQueryModel.ROOT.modifiedBy().name());
		queryFields.put("teamArea".toLowerCase(), 	ExecutionResultQueryModel.ROOT.processArea().name());
		queryFields.put("testCaseAtExecutionDocumentStateIds".toLowerCase(), 	ExecutionResultQueryModel.ROOT.historicalTestCase().workflowStateId());
		queryFields.put("testPlanAtExecutionDocumentStateIds".toLowerCase(), 	ExecutionResultQueryModel.ROOT.historicalTestPlan().workflowStateId());
		queryFields.put("testScriptAtExecutionDocumentStateIds".toLowerCase(), 	ExecutionResultQueryModel.ROOT.historicalTestScript().workflowStateId());
		queryFields.put("originator".toLowerCase(), 	ExecutionResultQueryModel.ROOT.originator().name());
		queryFields.put("locked".toLowerCase(), 	ExecutionResultQueryModel.ROOT.locked());
		return queryFields;
	}
	
	@Override
	public HashMap<String, IField> getQueryFieldMap() {
		// Returns the shared static map itself, not a copy, so a caller that changes it changes it
		// for all users.
		return QUERY_FIELD_MAP;
	}
	
	@Override
	public HashMap<String, IField> getCategoryQueryFieldMap() {
		// Returns the shared map, which is empty.
		return CATEGORY_QUERY_FIELD_MAP;
	}
	
	@Override
	public ISingleItemQueryModel getCateogryQueryModel() {
		return ExecutionResultQueryModel.ROOT;
	}

	
	public ArtifactType getCategoryArtifactType() {
		return ArtifactType.EXECUTIONRESULT;
	}


	/* (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.ICategorizableService#getQueryModel()
	 */
	public IItemQueryModel getQueryModel() {
		return ExecutionResultQueryModel.ROOT;
	}
	
	public ISingleItemQueryModel getISingleItemQueryModel() {
		return BaseExecutionTaskResultQueryModel.ExecutionTaskResultQueryModel.ROOT;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.ICategorizableService#getCacheService()
	 */
	public IDistributedOperationService getCacheService() {
		return (IDistributedOperationService) getService(IDistributedOperationService.class);
	}
	
	/**
	 * @see com.ibm.rqm.planning.common.service.ICustomAttributeService#getItemScope()
	 */
	@Override
	public ItemScope getItemScope() {
		return ItemScope.TESTCASE_RESULT_LITERAL;
	}
	
	/**
	 * @see com.ibm.rqm.planning.common.service.ICustomAttributeService#getStateExtensionsQueryModel(CustomAttributeType)
	 */
	public IStateExtensions getStateExtensionsQueryModel(CustomAttributeType type) {
		// Custom-attribute types 0 to 3 map to string, medium-string, integer and timestamp
		// extensions.
		switch(type.getValue()) {
			case 0:
				return ExecutionResultQueryModel.ROOT.stringExtensions();
			case 1:
				return ExecutionResultQueryModel.ROOT.mediumStringExtensions();
			case 2:
				return ExecutionResultQueryModel.ROOT.intExtensions();
			case 3:
				return ExecutionResultQueryModel.ROOT.timestampExtensions();
		}
		// Any other type value gives null, so callers must handle an attribute type with no
		// extension model.
		return null;
	}
	
	@Override
	public IPredicate createTextPredicate(IProjectAreaHandle projectArea, IStringInputArg textArg, String textFilter, Integer intVal, Float floatVal, Boolean boolVal) throws TeamRepositoryException {
		// Builds one OR predicate that matches the text filter against the result's own string
		// fields, its owner and last modifier, execution and workflow states found by localized
		// name, the names of related artifacts that are not archived, and, when an integer is
		// given, the id and weight. Custom attributes are appended at the end.
		ExecutionResultQueryModel queryModel = ExecutionResultQueryModel.ROOT;
		// IgnoreCaseLike predicates for all the String fields
		IPredicate textPredicate = queryModel.name()._ignoreCaseLike(textArg,'!');
		if (TestPhaseUtil.isNewIterationsEnabled()) {
			textPredicate = textPredicate._or(queryModel.phase().iteration().name()._ignoreCaseLike(textArg,'!'));
		} else {
			textPredicate = textPredicate._or(queryModel.phase().name()._ignoreCaseLike(textArg,'!'));
		}
		
		textPredicate = textPredicate._or(queryModel.owner().name()._ignoreCaseLike(textArg,'!'));
		textPredicate = textPredicate._or(queryModel.owner().userId()._ignoreCaseLike(textArg,'!'));
		textPredicate = textPredicate._or(queryModel.modifiedBy().name()._ignoreCaseLike(textArg,'!'));
		textPredicate = textPredicate._or(queryModel.modifiedBy().userId()._ignoreCaseLike(textArg,'!'));
		
		// Each execution state whose display name matches the filter adds an id-equality clause;
		// with no match the list is empty and nothing is added.
		try {
			List<IExecutionResultState> rStateList = ExecutionResultUtil.getResultStatesByDisplayName(textFilter,
					(IExecutionResultStateService) getService(IExecutionResultStateService.class), projectArea);
			for(IExecutionResultState rState:rStateList) {
				IPredicate statePredicate = queryModel.state().id()._eq(rState.getId());
				textPredicate = textPredicate._or(statePredicate);
			}
		} catch(TeamRepositoryException tre) {
			// a failed state lookup by display name is ignored
		}
		
		// Looks up the workflow state key whose localized name contains the filter; a null key
		// means no match, and no clause is added.
		IWorkflowService wSvc = (IWorkflowService) getService(IWorkflowService.class);
		String stateId = getStateKeyByLocalizedValuePart(projectArea, wSvc,
				IWorkflowService.WorkflowType.TESTCASERESULT, textFilter);
		if (stateId != null) {
			IPredicate workflowStatePredicate = queryModel.workflowState()._eq(stateId);
			textPredicate = textPredicate._or(workflowStatePredicate);
		}
		
		String testPlanStateId = getStateKeyByLocalizedValuePart(projectArea, wSvc,
				IWorkflowService.WorkflowType.TESTPLAN, textFilter);
		if (testPlanStateId != null) {
			textPredicate= textPredicate._or(queryModel.historicalTestPlan().workflowStateId()._eq(testPlanStateId));
		}
		
		String testCaseStateId = getStateKeyByLocalizedValuePart(projectArea, wSvc,
				IWorkflowService.WorkflowType.TESTCASE, textFilter);
		if (testCaseStateId != null) {
			textPredicate= textPredicate._or(queryModel.historicalTestCase().workflowStateId()._eq(testCaseStateId));
		}
		
		String testScriptStateId = getStateKeyByLocalizedValuePart(projectArea, wSvc,
				IWorkflowService.WorkflowType.TESTSCRIPT, textFilter);
		if (testScriptStateId != null) {
			textPredicate= textPredicate._or(queryModel.historicalTestScript().workflowStateId()._eq(testScriptStateId));
		}
		
		// The test case name is matched only when the test case is not archived, so an archived
		// test case's name does not pull in its results.
		IPredicate testCasePredicate =  queryModel.testCase().testCase().name()._ignoreCaseLike(textArg,'!');
		testCasePredicate = testCasePredicate._and(queryModel.testCase().archived()._isFalse());
		textPredicate = textPredicate._or(testCasePredicate);
		
		IPredicate testScriptPredicate = queryModel.vScript().executionScript().name()._ignoreCaseLike(textArg,'!');
		testScriptPredicate = testScriptPredicate._and(queryModel.vScript().executionScript().archived()._isFalse());
		textPredicate = textPredicate._or(testScriptPredicate);
		
		IPredicate testPlanPredicate = queryModel.vTestPlan().testPlan().name()._ignoreCaseLike(textArg,'!');
		testPlanPredicate = testPlanPredicate._and(queryModel.vTestPlan().archived()._isFalse());
		textPredicate = textPredicate._or(testPlanPredicate);
		
		IPredicate buildRecPredicate = queryModel.buildRecord().name()._ignoreCaseLike(textArg,'!');
		buildRecPredicate = buildRecPredicate._and(queryModel.buildRecord().archived()._isFalse());
		textPredicate = textPredicate._or(buildRecPredicate);

		IPredicate channelPredicate = queryModel.channels().name()._ignoreCaseLike(textArg,'!');
		channelPredicate = channelPredicate._and(queryModel.channels().deleted()._isFalse());
		textPredicate = textPredicate._or(channelPredicate);
		
		IPredicate configurationPredicate = queryModel.executionRecord().configuration().name()._ignoreCaseLike(textArg, '!');
		textPredicate = textPredicate._or(configurationPredicate);
		
		IPredicate categoryPredicate =queryModel.collections().name()._ignoreCaseLike(textArg,'!');
		categoryPredicate = categoryPredicate._and(queryModel.collections().archived()._isFalse());
		categoryPredicate = categoryPredicate._and(queryModel.collections().categoryType().archived()._isFalse());
		textPredicate = textPredicate._or(categoryPredicate);
		
		// _eq() for the Integer fields
		if (intVal != null) {
			// The same integer is tried against both the id and the weight, so a filter of "5"
			// matches result id 5 and any result with weight 5.
			textPredicate = textPredicate._or(queryModel.id()._eq(intVal));
			textPredicate = textPredicate._or(queryModel.weight()._eq(intVal));
		}
		
		// Custom attributes are added last, so they widen the same OR chain built above.
		textPredicate = appendCustomAttributeTextPredicate(projectArea, textPredicate, textArg, textFilter, intVal, floatVal, boolVal);

		return textPredicate;
	}


	public IPredicate getExecutionResultFilterPredicate(IQuery searchQuery, 
			ArrayList<Object> queryParamList,
			IProjectAreaHandle projectAreaHandle, 
			IProcessAreaHandle[] teamAreas,
			boolean includeArchived, 
			boolean isArchived, 
			boolean isPurged, 
			int id, 
			String name, 
			UUID[] owners, 
			UUID[] originators, 
			String[] testedBy,
			String[] categories, 
			String[] stateIds, 
			String testCaseName, 
			UUID[] vTestCaseUUIDs, 
			String testScriptName,
			boolean isForNoneScript,
			UUID[] vScriptUUIDs, 
			boolean includeNoneScriptUUID,
			String testPlanName, 
			UUID[] vTestPlanUUIDs, 
			boolean includeUnassignedTestPlan,
			String[] testPhases,
			String buildRecordName,
			String configuration,
			Long startFrom, 
			Long startTo,  
			String isCurrent,
			Boolean isCompleted,
			Long completedFrom,
			Long completedTo,
			Long modifiedFrom,
			Long modifiedTo,
			String modifiedBy,
			String[] documentStateIds,
			String weightComparator,
			int weightValue,
			ParamsCustomAttributes customAttrParams,
			String[] channelIds, 
			UUID terItemId,
			String[] testCaseAtExecutionDocStateIds, 
			String[] testPlanAtExecutionDocStateIds,
			String[] testScriptAtExecutionDocStateIds,
			String approval,
			String locked,
			String defects
			) throws TeamRepositoryException {
		
		// Public entry point that forwards every argument unchanged to the private builder; the
		// queryParamList it is given is filled in place and must then be passed, in order, as the
		// query's parameters.
		IPredicate searchPredicate = getExecutionResultSearchPredicate(searchQuery, queryParamList, projectAreaHandle,
				teamAreas, includeArchived, isArchived, isPurged, id, name, owners, originators, testedBy, categories,
				stateIds, testCaseName, vTestCaseUUIDs, testScriptName, isForNoneScript, vScriptUUIDs, 
				includeNoneScriptUUID, testPlanName,  vTestPlanUUIDs, includeUnassignedTestPlan, testPhases, buildRecordName, 
				configuration, startFrom, startTo, isCurrent, isCompleted, completedFrom, completedTo, modifiedFrom, modifiedTo, 
				modifiedBy, documentStateIds, weightComparator, weightValue, customAttrParams, channelIds, terItemId,
				testCaseAtExecutionDocStateIds, testPlanAtExecutionDocStateIds, testScriptAtExecutionDocStateIds, approval, locked, defects);
		return searchPredicate;
	}
	
	private IPredicate getExecutionResultSearchPredicate(IQuery searchQuery, 
			ArrayList<Object> queryParamList,
			IProjectAreaHandle projectAreaHandle, 
			IProcessAreaHandle[] teamAreas,
			boolean includeArchived, 
			boolean isArchived, 
			boolean isPurged, 
			int id, 
			String name, 
			UUID[] owners, 
			UUID[] originator, 
			String[] testedBy,
			String[] categories, 
			String[] stateIds, 
			String testCaseName, 
			UUID[] vTestCaseUUIDs, 
			String testScriptName,
			boolean isForNoneScript,
			UUID[] vScriptUUIDs, 
			boolean includeNoneScriptUUID,
			String testPlanName, 
			UUID[] vTestPlanUUIDs, 
			boolean includeUnassignedTestPlan,
			String[] testPhases,
			String buildRecordName,
			String configuration,
			Long startFrom, 
			Long startTo,  
			String isCurrent,
			Boolean isCompleted,
			Long completedFrom,
			Long completedTo,
			Long modifiedFrom,
			Long modifiedTo,
			String modifiedBy,
			String[] documentStateIds,
			String weightComparator,
			int weightValue,
			ParamsCustomAttributes customAttrParams,
			String[] channelIds, 
			UUID terItemId,
			String[] testCaseAtExecutionDocStateIds, 
			String[] testPlanAtExecutionDocStateIds,
			String[] testScriptAtExecutionDocStateIds,
			String approval,
			String locked,
			String defects
			)  throws TeamRepositoryException {
		
		// Starts from the filters shared with other task-result searches, then ANDs on the
		// result-only filters. Each placeholder made from searchQuery has its value appended to
		// queryParamList in the same order, which keeps parameter binding positional; adding a
		// clause means keeping that pairing.
		ExecutionResultQueryModel queryModel = ExecutionResultQueryModel.ROOT;
		// The shared predicate already binds the project area first, so the list starts with that
		// handle.
		IPredicate searchPredicate = getExecutionResultCommonPredicate(searchQuery, queryParamList, queryModel, 
												projectAreaHandle, teamAreas, includeArchived, isArchived, isPurged, 
												id, name, owners, originator, testPlanName, vTestPlanUUIDs, includeUnassignedTestPlan, 
												testPhases, 
												buildRecordName, startFrom, startTo,  isCompleted, completedFrom, completedTo, modifiedFrom, modifiedTo, 
												modifiedBy, weightComparator, weightValue, customAttrParams, channelIds);
		// Values meaning unassigned add a "no testers" clause, and the rest become UUIDs in a
		// single in-list clause; the two are ORed, so ["unassigned", uuidA] matches results with
		// no tester or with tester A.
		if (testedBy != null) {
			IPredicate appendTestedByPred = null;
			List<UUID> testedByIdList = new ArrayList<UUID>();
			for (String testerByUuid: testedBy) {
				// The second argument to isUnassignedValue is true here but false for the build
				// record below; what that flag changes is decided in RestUtils.
				if (RestUtils.isUnassignedValue(testerByUuid, true)) {
					IPredicate emptyPredicate = queryModel.testedBy()._isEmpty();
					appendTestedByPred = (appendTestedByPred == null) ? emptyPredicate : appendTestedByPred._or(emptyPredicate);
				} else {
					// special value for the current user
					if (testerByUuid.equalsIgnoreCase("_vjrTcMKqEeCaV-WrJug03Q")) { //$NON-NLS-1$
						testedByIdList.add(this.getAuthenticatedContributor().getItemId());
					} else {
						testedByIdList.add(UUID.valueOf(testerByUuid));
					}
				}
			}
			// The in-list helper binds its UUIDs through queryParamList and searchQuery itself,
			// keeping placeholders and values in step.
			if (testedByIdList.size() > 0) {
				IPredicate testedByPred = CommonUtils.getBoundInListUUIDPredicate(queryModel.testedBy().itemId(), testedByIdList.toArray(
						new UUID[testedByIdList.size()]), queryParamList, searchQuery);
				appendTestedByPred = (appendTestedByPred == null) ? testedByPred : appendTestedByPred._or(testedByPred);
			}
			// If testedBy is a non-null empty array, both parts stay null and no tester clause is
			// added.
			if(appendTestedByPred != null) {
				searchPredicate = searchPredicate._and(appendTestedByPred);
			}
		}
		
		// Category filters are added by the inherited helper against the result's collections,
		// scoped to execution-result categories.
		if (categories != null) {
			searchPredicate = appendCategoryPredicate( projectAreaHandle, searchPredicate, searchQuery, queryParamList, 
					queryModel, queryModel.collections(), ArtifactType.EXECUTIONRESULT, categories);
		}

		// stateIds is Execution State (Not-run, In progress, etc.)
		if (stateIds != null) {
			// Execution state ids are bound as an in-list through the shared helper.
			IPredicate inListPredicate = CommonUtils.getBoundInListStringPredicate(queryModel.state().id(), stateIds, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}
	
		// documentStateIds is workflow state (Draft, Ready, etc.)
		if (documentStateIds != null && documentStateIds.length > 0) {
			// The first workflow state id goes into the predicate as a literal, while each later
			// id gets a placeholder and a value in queryParamList; for ["a","b","c"] only "b" and
			// "c" go onto the list.
			IPredicate documentStatePredicate = queryModel.workflowState()._eq(documentStateIds[0]);
			for(int i = 1; i < documentStateIds.length; i++) {
				// Each placeholder made in the loop is followed by exactly one add, which keeps
				// the positional order intact.
				documentStatePredicate = documentStatePredicate._or(queryModel.workflowState()._eq(searchQuery.newStringArg()));
				queryParamList.add(documentStateIds[i]);
			}
			searchPredicate = searchPredicate._and(documentStatePredicate);
		}

		if (locked != null)
		{
			IBooleanField lockedField = queryModel.locked();
			// The word "locked", in any case, selects locked results; any other non-null value
			// selects unlocked ones.
			IPredicate lockedPredicate = (locked.equalsIgnoreCase("locked")) ?  lockedField._isTrue() : lockedField._isFalse() ; //$NON-NLS-1$
			searchPredicate = searchPredicate._and(lockedPredicate);
		}
		
		if (testCaseName != null) {
			searchPredicate = searchPredicate._and(queryModel.testCase().testCase().name()._ignoreCaseLike(searchQuery.newStringArg()));
			// The name is wrapped in % wildcards for a contains match, ignoring case; "login"
			// becomes "%login%".
			queryParamList.add( "%" + testCaseName + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	
		if (vTestCaseUUIDs != null && vTestCaseUUIDs.length > 0) {
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.testCase().itemId(), vTestCaseUUIDs, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}

		// Asking for results without a script takes priority; when it is set, any test script name
		// given is ignored.
		if (isForNoneScript) {
			searchPredicate = searchPredicate._and(queryModel.vScript()._isNull());
		} else if (testScriptName != null && testScriptName.trim().length() > 0) {
			searchPredicate = searchPredicate._and(queryModel.vScript().executionScript().name()._ignoreCaseLike(searchQuery.newStringArg()));
			queryParamList.add( "%" + testScriptName + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		/* special handling of script uuids */
		IPredicate scriptUUIDPred = null;
		// Script UUIDs and the include-no-script flag are ORed together, so both results on the
		// listed scripts and results with no script match.
		if (vScriptUUIDs != null && vScriptUUIDs.length > 0) {
			scriptUUIDPred = CommonUtils.getBoundInListUUIDPredicate(queryModel.vScript().itemId(), vScriptUUIDs, queryParamList, searchQuery);
		}
		if (includeNoneScriptUUID) {
			IPredicate p = queryModel.vScript()._isNull();
			scriptUUIDPred = scriptUUIDPred != null ? scriptUUIDPred._or(p) : p;
		}
		if (scriptUUIDPred != null) {
			searchPredicate = searchPredicate._and(scriptUUIDPred);
		}
		
		if (configuration != null) {
			searchPredicate = searchPredicate._and(queryModel.executionRecord().configuration().name()._ignoreCaseLike(searchQuery.newStringArg()));
			queryParamList.add("%" + configuration + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// find only results run on given TER
		if (terItemId != null) {
			// The record id is compared as a literal, with no placeholder, so nothing is added to
			// queryParamList.
			searchPredicate = searchPredicate._and(queryModel.executionRecord().itemId()._eq(terItemId));
		}
	
		// testcase's document status (Draft, Ready, etc.)
		if (testCaseAtExecutionDocStateIds != null && testCaseAtExecutionDocStateIds.length > 0) {
			IPredicate statePredicate = CommonUtils.getBoundInListStringPredicate(
					queryModel.historicalTestCase().workflowStateId(), testCaseAtExecutionDocStateIds, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(statePredicate);
		}
		
		// testplan's document status (Draft, Ready, etc.)
		if (testPlanAtExecutionDocStateIds != null && testPlanAtExecutionDocStateIds.length > 0) {
			IPredicate statePredicate = CommonUtils.getBoundInListStringPredicate(
					queryModel.historicalTestPlan().workflowStateId(), testPlanAtExecutionDocStateIds, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(statePredicate);
		}

		// testscript's document status (Draft, Ready, etc.)
		if (testScriptAtExecutionDocStateIds != null && testScriptAtExecutionDocStateIds.length > 0) {
			IPredicate statePredicate = CommonUtils.getBoundInListStringPredicate(
					queryModel.historicalTestScript().workflowStateId(), testScriptAtExecutionDocStateIds, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(statePredicate);
		}
				
		
		if (approval != null &&  approval.equalsIgnoreCase("mypendings")) //$NON-NLS-1$
		{
			UUID[] referencedPlans = getMyPendingApprovalLinkedItems("com.ibm.rqm.process.linktype.testcaseResultApproval", projectAreaHandle); //$NON-NLS-1$
			if (referencedPlans == null || referencedPlans.length <= 0) {
				// When the caller has no pending approvals, the whole search is replaced by an
				// item-id-is-null predicate, which no stored result meets, so the search comes
				// back empty.
				return queryModel.itemId()._isNull();
			}
			IPredicate myPendings = CommonUtils.getBoundInListUUIDPredicate(queryModel.itemId(), referencedPlans, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(myPendings);
		}
		
		if (isCurrent!=null){
			// Compares the record's current-result id with this result's own id, so "Current"
			// keeps only the result each record marks as current.
			IPredicate currentPredicate = ((TestcaseExecutionRecordQueryModel)queryModel.executionRecord()._target(TestcaseExecutionRecordQueryModel.ROOT)).currentResult().itemId()._eq(queryModel.itemId());
			if (isCurrent.equals("NotCurrent")){ //$NON-NLS-1$
				currentPredicate = currentPredicate._not();
			}else if (!isCurrent.equals("Current")){ //$NON-NLS-1$
				// Only "Current" and "NotCurrent" are accepted, and they are case-sensitive;
				// anything else throws IllegalArgumentException after the earlier clauses have
				// been built.
				throw new IllegalArgumentException("value for isCurrent must be Current or NotCurrent"); //$NON-NLS-1$
			}
			searchPredicate = searchPredicate._and(currentPredicate);
		}
		
		if (defects != null) {
			// Defect filtering is left to the inherited OSLC link helper, using the
			// result-related-to-defect link type with the result at the target end.
			searchPredicate = createOSLCLinkPredicate(defects, queryModel, queryModel, searchPredicate, "com.ibm.rqm.execution.linktype.eresultrelatedtodefect", EndpointType.TARGET); //$NON-NLS-1$
		}
		
		return searchPredicate;
	}
	
	
	public IPredicate getExecutionResultCommonPredicate(IQuery searchQuery, 
			ArrayList<Object> queryParamList, 	
			BaseExecutionTaskResultQueryModel queryModel, 
			IProjectAreaHandle projectAreaHandle, 
			IProcessAreaHandle[] teamAreas,
			boolean includeArchived, 
			boolean isArchived, 
			boolean isPurged, 
			int id, 
			String name, 
			UUID[] owners, 
			UUID[] originators, 
			String testPlanName, 
			UUID[] vTestPlanUUIDs, 
			boolean includeUnassignedTestPlan,
			String[] testPhases,
			String buildRecordName,
			Long startFrom, 
			Long startTo,  
			Boolean isCompleted,
			Long completedFrom,
			Long completedTo,
			Long modifiedFrom,
			Long modifiedTo,
			String modifiedBy,
			String weightComparator,
			int weightValue,
			ParamsCustomAttributes customAttrParams,
			String[] channelIds)
			throws TeamRepositoryException {

		// Builds the filters shared by all execution task results and is public so other services
		// can reuse it with their own query model. It always starts with the project-area clause
		// and adds one AND clause per filter given, appending each bound value to queryParamList
		// in placeholder order.
		IPredicate searchPredicate = queryModel.processArea().projectArea()
				._eq(searchQuery.newItemHandleArg());
		// The project area is always the first bound value, so every caller's parameter list
		// begins with it.
		queryParamList.add(projectAreaHandle);

		// TEAM AREAS
		if (teamAreas != null) {
			IPredicate teamAreasPredicate = getTeamAreasPredicate(
					queryModel.processArea(), searchQuery, teamAreas,
					queryParamList);
			if (teamAreasPredicate != null) {
				searchPredicate = searchPredicate._and(teamAreasPredicate);
			}

		}

		// Purged takes priority over archived, which takes priority over includeArchived: purged
		// alone gives purged items, archived gives archived but not purged, and otherwise live
		// results only unless archived ones are included.
		if (isPurged) {
			searchPredicate = searchPredicate._and(queryModel.purged()._isTrue());
		} else if (isArchived) {
			searchPredicate = searchPredicate._and(queryModel.archived()._isTrue())
					._and(queryModel.purged()._isFalse());
		} else if (!includeArchived) {
			searchPredicate = searchPredicate._and(queryModel.archived()
					._isFalse());
		}

		// Only positive ids filter; 0 or a negative id adds no clause.
		if (id > 0) {
			searchPredicate = searchPredicate._and(queryModel.id()._eq(searchQuery
					.newIntegerArg()));
			queryParamList.add(id);
		}

		if (name != null) {
			searchPredicate = searchPredicate._and(queryModel.name()._ignoreCaseLike(searchQuery.newStringArg()));
			// Name, test plan, build record and modified-by filters all use a contains match that
			// ignores case, by wrapping the value in % on each side.
			queryParamList.add("%" + name + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}


		if (owners != null && owners.length > 0) {
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.owner().itemId(), owners, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}
		
		if (originators != null && originators.length > 0) {
			IPredicate inListPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.originator().itemId(), originators, queryParamList, searchQuery);
			searchPredicate = searchPredicate._and(inListPredicate);
		}
		
		// special handling of plan uuids
		/**
		 * Unassigned is equivalent to null
		 */
		IPredicate testPlanPredicate = null;
		if (testPlanName != null) {
			testPlanPredicate = queryModel.vTestPlan().testPlan().name()._ignoreCaseLike(searchQuery.newStringArg());
			queryParamList.add("%" + testPlanName + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// The test plan in-list is bound through the helper; the unassigned option below ORs in
		// results with no test plan.
		if (vTestPlanUUIDs != null && vTestPlanUUIDs.length > 0) {
			testPlanPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel
					.vTestPlan().itemId(), vTestPlanUUIDs, queryParamList,
					searchQuery);
		}
		if (includeUnassignedTestPlan) {
			IPredicate p = queryModel.vTestPlan()._isNull();
			testPlanPredicate = testPlanPredicate != null ? testPlanPredicate._or(p) : p;
		}
		if (testPlanPredicate != null) {
			searchPredicate = searchPredicate._and(testPlanPredicate);
		}
		
		// test phases
		if (testPhases != null && testPhases.length > 0) {
			// The project area is fetched only when phases are given, because the
			// current-iteration case needs it to find the current iterations.
			int length = testPhases.length;
			ArrayList<UUID> testPhasesList = new ArrayList<UUID>();
			IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
			IProjectArea projectArea = (IProjectArea) rSvc.fetchItem(
					projectAreaHandle, null);
			IPredicate testPhaseNullPred = null;
			for (int i = 0; i < length; i++) {
				String testPhase = testPhases[i];
				// "Unassigned" and "currentIteration" are matched ignoring case; every other entry
				// must be a UUID string.
				if (testPhase
						.equalsIgnoreCase("Unassigned")) { //$NON-NLS-1$
					testPhaseNullPred = queryModel
							.phase().iteration()._isNull();
				} 
				  else if (testPhase
						.equalsIgnoreCase("currentIteration")) { //$NON-NLS-1$
						// "currentIteration" expands to the current iteration of every timeline in
						// the project, so one keyword can add several ids.
						java.util.List<UUID> currentIterationIds = getAllTimeLinesCurrentIterationIds(
								projectArea, rSvc);
						testPhasesList.addAll(currentIterationIds);
				} else {
					testPhasesList.add(UUID.valueOf(testPhases[i]));
				}
			}
			IPredicate testPhasePred = null;
			if (testPhasesList.size() > 0) {
				testPhasePred = CommonUtils.getBoundInListUUIDPredicate(queryModel
						.phase().iteration().itemId(),
						testPhasesList.toArray(new UUID[testPhasesList.size()]),
						queryParamList, searchQuery);				
			}
			// The id list and the no-iteration case are ORed; if only "Unassigned" was given, the
			// null clause is used alone.
			if(testPhaseNullPred != null && testPhasePred != null) {
				testPhasePred = testPhasePred._or(testPhaseNullPred);
			}else if (testPhasePred == null) {				
				testPhasePred = testPhaseNullPred;
			} 
			if (testPhasePred != null) {
				searchPredicate = searchPredicate._and(testPhasePred);
			} 
		}

		if (channelIds != null && channelIds.length > 0) {
			ArrayList<UUID> channelIdList = new ArrayList<UUID>();
			boolean includeNoUnassignedChannel = false;
			for (String channelId: channelIds) {
				// The entry "-1" stands for results with no channel, and it is ORed with the
				// in-list of the other ids.
				if (channelId.equals("-1")) { //$NON-NLS-1$
					includeNoUnassignedChannel = true;
				} else {
					channelIdList.add(UUID.valueOf(channelId));
				}
			}

			IPredicate channelPred = CommonUtils.getBoundInListUUIDPredicate(queryModel.channels().itemId(), channelIdList.toArray(
					new UUID[channelIdList.size()]), queryParamList, searchQuery);
			if (includeNoUnassignedChannel) {
				channelPred = channelPred._or(queryModel.channels()._isEmpty());
			}
			searchPredicate = searchPredicate._and(channelPred);
		}
		
		if (buildRecordName != null) {
			IPredicate buildRecordPred = queryModel.buildRecord().name()._ignoreCaseLike(searchQuery
					.newStringArg());
			queryParamList.add("%" //$NON-NLS-1$
					+ buildRecordName + "%"); //$NON-NLS-1$
			// When the build record name is the unassigned value, results with no build record
			// also match, alongside the contains match on the name.
			if (RestUtils.isUnassignedValue(buildRecordName, false)) {
				buildRecordPred = buildRecordPred._or(queryModel.buildRecord()._isNull());
			}
			searchPredicate = searchPredicate._and(buildRecordPred);
		}
		
		// The start time range is half-open: the start is inclusive and the end exclusive, so
		// startFrom=100 and startTo=200 keep start times from 100 to 199.
		if (startFrom != null) {
			searchPredicate = searchPredicate._and(queryModel.startTime()._gtOrEq(searchQuery.newLongArg()));
			queryParamList.add(startFrom);
		}
		
		if (startTo != null) {
			searchPredicate = searchPredicate._and(queryModel.startTime()._lt(searchQuery.newLongArg()));
			queryParamList.add(startTo);
		}
		
		if (isCompleted != null){
			// An end time of 0 marks an unfinished result: completed means end time > 0, and not
			// completed means end time = 0, and the completed range applies only in the completed
			// case.
			if(isCompleted){
				searchPredicate = searchPredicate._and(queryModel.endTime()._gt(searchQuery.newLongArg()));
				queryParamList.add(0L);
				if (completedFrom != null) {
					searchPredicate = searchPredicate._and(queryModel.endTime()._gtOrEq(searchQuery.newLongArg()));
					queryParamList.add(completedFrom);
				}
				if (completedTo != null) {
					searchPredicate = searchPredicate._and(queryModel.endTime()._lt(searchQuery.newLongArg()));
					queryParamList.add(completedTo);
				}
			}else{
				// When isCompleted is false, any completedFrom and completedTo values are ignored.
				searchPredicate = searchPredicate._and(queryModel.endTime()._eq(searchQuery.newLongArg()));
				queryParamList.add(0L);
			}
		}else{
			// With no completion flag, completedFrom alone adds only the lower bound.
			if (completedFrom != null) {
				searchPredicate = searchPredicate._and(queryModel.endTime()._gtOrEq(searchQuery.newLongArg()));
				queryParamList.add(completedFrom);
			}
			if (completedTo != null) {
				searchPredicate = searchPredicate._and(queryModel.endTime()._lt(searchQuery.newLongArg()));
				queryParamList.add(completedTo);
				// An upper bound also excludes unfinished results: with completedTo=1000, a result
				// whose end time is 0 is dropped even though 0 < 1000.
				searchPredicate = searchPredicate._and(queryModel.endTime()._gt(searchQuery.newLongArg()));
				queryParamList.add(0L);
			}
		}
		
		if (modifiedFrom != null) {
			searchPredicate = searchPredicate._and(queryModel
					.modified()._gtOrEq(searchQuery.newDateTimeArg()));
			// Modification bounds are bound as Timestamps made from the millisecond values; from
			// is inclusive and to is exclusive.
			queryParamList.add(new Timestamp(modifiedFrom));
		}
		if (modifiedTo != null) {
			searchPredicate = searchPredicate._and(queryModel
					.modified()._lt(searchQuery.newDateTimeArg()));
			queryParamList.add(new Timestamp(modifiedTo));
		}

		if (modifiedBy != null) {
			searchPredicate = searchPredicate._and(queryModel
					.modifiedBy().name()._ignoreCaseLike(searchQuery
					.newStringArg()));
			queryParamList.add("%" + modifiedBy + "%"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		// A weight of 0 is a valid filter value; only a negative weight, or a null comparator,
		// turns the weight filter off.
		if (weightComparator != null && weightValue > -1) {

			// The operator string is mapped to a comparator, and each case adds one integer
			// placeholder followed by the weight value.
			switch (NumericComparator.fromOperator(weightComparator)) {
			case LESS_THAN:
				searchPredicate = searchPredicate._and(queryModel.weight()._lt(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case LESS_THAN_OR_EQUAL_TO:
				searchPredicate = searchPredicate._and(queryModel.weight()._ltOrEq(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case EQUAL:
				searchPredicate = searchPredicate._and(queryModel.weight()._eq(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case GREATER_THAN_OR_EQUAL_TO:
				searchPredicate = searchPredicate._and(queryModel.weight()._gtOrEq(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			case GREATER_THAN:
				searchPredicate = searchPredicate._and(queryModel.weight()._gt(searchQuery.newIntegerArg()));
				queryParamList.add(weightValue);
				break;
			// An unrecognized comparator throws with a localized message naming the bad value and
			// the parameter.
			default:
				throw new TeamRepositoryException(com.ibm.rqm.planning.service.internal.rest.Messages.getClientString("Planning_InvalidNumericComparator", //$NON-NLS-1$
						new Object[] { weightComparator, "weightComparator" })); //$NON-NLS-1$
			}
		}

		if (customAttrParams != null){
			// The extension models must be set on the parameters before the inherited helper
			// builds the custom-attribute clauses from them.
			customAttrParams.setExtensionQueryModels(queryModel.intExtensions(), queryModel.mediumStringExtensions(), queryModel.stringExtensions(), queryModel.timestampExtensions());
			searchPredicate = appendCustomAttributePredicate(projectAreaHandle, searchPredicate, customAttrParams);
		}
		return searchPredicate;
	}

	/**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#findAllExecutionResultGroupByExecutionRecord(com.ibm.rqm.execution.common.IExecutionResult, boolean, IProjectAreaHandle)
	 * @throws TeamRepositoryException 
     */
	public IExecutionResultGroup[] findAllExecutionResultGroupByExecutionRecord(
			IExecutionResult er, boolean includeArchived, IProjectAreaHandle projectArea) throws TeamRepositoryException {
		if (er != null) {
			// Group scope (archived flag and project area) goes into the query itself; only the
			// result is bound, with a page size of 1000.
			IItemQueryPage page = ((IQueryService) getService(IQueryService.class)).queryItems(ergQueryFactory.createAllExecResultGroupQueryByExecutionRecord(includeArchived, projectArea), new Object[] {er}, 1000);
			List<IItem> results = getAllItemsForPages(page);
			return results.toArray(new IExecutionResultGroup[results.size()]);
		} else {
			throw new IllegalArgumentException("Execution Result must not be null"); //$NON-NLS-1$
		}
	}

    /**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#isLocked(com.ibm.rqm.execution.common.IExecutionResult, IProjectAreaHandle)
     */
    public boolean isLocked(IExecutionResult er, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // A result that is locked itself needs no group lookup; otherwise it counts as locked if
        // any group it belongs to is locked, archived groups included.
        if (er.isLocked()) {
            return true;
        }

        // if it's not locked, check the group
        IExecutionResultGroup[] parent = findAllExecutionResultGroupByExecutionRecord(er, true, projectArea);
        // Zero groups means not locked, and one group decides on its own; more than one logs a
        // warning and then returns true if any of them is locked.
        if (parent.length==0) {
            return false;
        } else if (parent.length==1) {
            return parent[0].isLocked();
        } else {
            // The warning is logged on every call that finds several groups, before they are
            // scanned.
            LogFactory.getLog("com.ibm.rqm.execution").warn(com.ibm.rqm.execution.service.internal.rest.Messages.getClientString("ExecutionResultRestService.40")); //$NON-NLS-1$ //$NON-NLS-2$
            for(IExecutionResultGroup erg: parent) {
                if (erg.isLocked()) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * @see com.ibm.rqm.execution.common.service.IExecutionResultService#isUnlockable(com.ibm.rqm.execution.common.IExecutionResult, IProjectAreaHandle)
     */
    public boolean isUnlockable(IExecutionResult er, IProjectAreaHandle projectArea) throws TeamRepositoryException {
        // Unlike isLocked, the result's own lock flag is not read here: it can be unlocked unless
        // a group it belongs to is locked.
        IExecutionResultGroup[] parent = findAllExecutionResultGroupByExecutionRecord(er, true, projectArea);
        if (parent.length==0) {
            return true;
        } else if (parent.length==1) {
            return !parent[0].isLocked();
        } else {
            // With several groups, one locked group is enough to return false; the warning matches
            // the one in isLocked.
            LogFactory.getLog("com.ibm.rqm.execution").warn(com.ibm.rqm.execution.service.internal.rest.Messages.getClientString("ExecutionResultRestService.40")); //$NON-NLS-1$ //$NON-NLS-2$
            for(IExecutionResultGroup erg: parent) {
                if (erg.isLocked()) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Converts legacy result-to-machine links and hostname values of results into
     * references to lab resources, and returns the number of results updated.
     * @throws TeamRepositoryException
     */
    @Deprecated
    public int internalRepairResultHostnameLink() throws TeamRepositoryException {
        // Runs in two passes. It first moves legacy result-to-machine links into the executed-on
        // reference and deletes the links, then maps leftover hostname strings to lab resources of
        // the same name in the result's project area; the count of results changed is returned.
        final IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
        ILinkServiceLibrary linkSvc = (ILinkServiceLibrary) ((ILinkService) getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
        // A one-element list acts as a counter that the anonymous visitor below can update, since
        // it can only reach final locals; the count is always read from index 0.
        final List<Integer> statisticsList = new ArrayList<Integer>(1);
        statisticsList.add(0);
        final String REPIAR_RESULTMACHINE_LINK = "com.ibm.rqm.execution.linktype.resultmachine"; //$NON-NLS-1$
        // Finds links of this type that are no longer registered; the number found is logged
        // before processing.
        ILinkCollection links = linkSvc.findUnregisteredLinks(REPIAR_RESULTMACHINE_LINK);
        getLog().info(links.size() + " Legacy links found from Result to machine"); //$NON-NLS-1$
        for (Iterator iterator = links.iterator(); iterator.hasNext();) {
            ILink link = (ILink) iterator.next();
            try {
                // Any failure in resolving or saving one link is logged and does not stop the
                // loop.
                IItemHandle erH = (IItemHandle) link.getSourceRef().resolve();
                final LabResourceHandle machineH = (LabResourceHandle) link.getTargetRef().resolve();
                // the linked machine still exists: reference it from the result and clear the hostname
                if (rSvc.itemExists(machineH)) {
                    //get result from result handle
                    IExecutionResult result = (IExecutionResult) rSvc.fetchItem(erH, null);
                    // clear the value in machine
                    result = (IExecutionResult) result.getWorkingCopy();
                    // Setting the executed-on reference and clearing the hostname together means
                    // the second pass will not handle this result again.
                    result.setExecutedOn(machineH);
                    result.setMachine(null);
                    rSvc.saveItemInTxn(result);
                    statisticsList.add(0, statisticsList.get(0) + 1);
                }
            }
            catch (Exception e) {
                getLog().warn(e.getMessage());
            }
            // Each link is deleted whether or not its machine still exists or the update failed,
            // so a rerun does not see it again.
            linkSvc.deleteLink(link);
        }
        links.clear();

        BaseLabResourceQueryModel.LabResourceQueryModel machineModel = BaseLabResourceQueryModel.LabResourceQueryModel.ROOT;
        // The machine query matches a lab resource by project area and name, ignoring case; the
        // hostname is passed without wildcards.
        final IItemQuery machineQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(machineModel);
        machineQuery.filter(machineModel.family().projectArea()._eq(machineQuery.newItemHandleArg())
                ._and(machineModel.name()._ignoreCaseLike(machineQuery.newStringArg())));
        IQueryService qSvc = (IQueryService) getService(IQueryService.class);

        BaseExecutionResultQueryModel.ExecutionResultQueryModel resultModel = BaseExecutionResultQueryModel.ExecutionResultQueryModel.ROOT;
        final IItemQuery resultQuery = (IItemQuery) IItemQuery.FACTORY.newInstance(resultModel);
        // Picks live results that still have a hostname; archived results are left as they are.
        resultQuery.filter(resultModel.machine()._isNull()._not()._and(resultModel.archived()._isFalse()));
        IItemQueryPage resultPage = qSvc.queryItems(resultQuery, new Object[0], 512);
        List<IItemHandle> results = resultPage.getItemHandles();

        // Caches hostname-to-lab-resource lookups so each hostname is queried once; hostnames with
        // no match are not cached, so they are queried again each time.
        final Map<String, LabResourceHandle> labResourceMap = new HashMap<String, LabResourceHandle>(100);
        ItemsVisitor resultsVisitor = new ItemsVisitor() {
            @Override
            public void processItems(IItem[] items) throws TeamRepositoryException {
                for (IItem item : items) {
                    IExecutionResult result = (IExecutionResult) item;
                    String hostname = result.getMachine();
                    // Blank hostnames are skipped and not counted.
                    if (hostname == null || hostname.trim().length() == 0) {
                        continue;
                    }
                    else {
                        hostname = hostname.trim();
                        // The hostname "localhost" is cleared without a lab-resource lookup and
                        // counts as one repair.
                        if (hostname.equals("localhost")){ //$NON-NLS-1$
                            result = (IExecutionResult)result.getWorkingCopy();
                            result.setMachine(null);
                            rSvc.saveItemInTxn(result);
                            statisticsList.add(0, statisticsList.get(0) + 1);
                            continue;
                        }
                        IProcessAreaHandle projectArea = null;
                        IProcessAreaHandle processAreaH = result.getProcessArea();
                        // The query needs a project area, so a team area is fetched only for its
                        // project-area property.
                        if (!(processAreaH instanceof IProjectAreaHandle)){
                            IProcessArea processArea = (IProcessArea) rSvc.fetchItem(processAreaH, new String[]{"projectArea"}); //$NON-NLS-1$
                            projectArea = processArea.getProjectArea();
                        }else{
                            projectArea = processAreaH;
                        }

                        LabResourceHandle machineH = labResourceMap.get(hostname);
                        if (machineH == null) {
                            // The first match is used; if no lab resource has that name, the
                            // result keeps its hostname and is not counted.
                            IItemQueryPage machinePage = qSvc.queryItems(machineQuery, new Object[] {projectArea, hostname}, 1);
                            List<IItemHandle> machines = machinePage.getItemHandles();
                            if (machines.size() > 0) {
                                machineH = (LabResourceHandle)machines.get(0);
                                labResourceMap.put(hostname, machineH);
                            }
                        }
                        if (machineH != null) {
                            result = (IExecutionResult)result.getWorkingCopy();
                            result.setExecutedOn(machineH);
                            result.setMachine(null);
                            rSvc.saveItemInTxn(result);
                            statisticsList.add(0, statisticsList.get(0) + 1);
                        }
                    }
                }
            }
        };

        // The cache is cleared right before the visitor runs, so it starts empty.
        labResourceMap.clear();
        resultsVisitor.fetchAndProcess(results.toArray(new IItemHandle[results.size()]), rSvc);
        // The total counts both passes; for example, 3 link repairs plus 2 hostname repairs return
        // 5.
        return statisticsList.get(0);
    }
    
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#getApprovalItem(com.ibm.team.repository.common.IItem)
	 */
    public IApprovalItem getApprovalItem(IItem item) throws TeamRepositoryException {
    	// Execution results are themselves approval items, so the item is returned cast and
    	// unchanged.
    	return (IApprovalItem) item;
    }

    /*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#getItem(com.ibm.team.repository.common.UUID)
	 */
	public IItem getItem(UUID itemId) throws TeamRepositoryException {
		IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
    	// Builds a handle from the bare id and fetches the full result; a missing item surfaces as
    	// whatever fetchItem throws.
    	IExecutionResultHandle erH = (IExecutionResultHandle) IExecutionResult.ITEM_TYPE.createItemHandle(itemId, null);
    	return (IExecutionResult) rSvc.fetchItem(erH, null);
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#getLinkTypeId()
	 */
	public String getLinkTypeId() {
		return "com.ibm.rqm.process.linktype.testcaseResultApproval"; //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#getWorkflowStateInfo(com.ibm.team.process.common.IProjectAreaHandle, com.ibm.rqm.planning.common.service.IApprovalItem)
	 */
	public StateInfo getWorkflowStateInfo(IProjectAreaHandle projectAreaHandle, IApprovalItem approvalItem)
			throws TeamRepositoryException {
		IWorkflowService service = (IWorkflowService) getService(IWorkflowService.class);
		String stateId = ((IExecutionTaskResult)approvalItem).getWorkflowState();
		// Looks up the result's workflow state under the test case result workflow type; a state
		// unknown to that workflow throws with a localized message that names the state id.
		StateInfo stateInfo = service.getStateInfo(projectAreaHandle, IWorkflowService.WorkflowType.TESTCASERESULT.name(), stateId);
		if (stateInfo == null) {
			String message = Messages.getClientString("Planning_WorkflowService_3", //$NON-NLS-1$
					new Object[] { stateId });
			throw new TeamRepositoryException(message);
		}
		return stateInfo;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#isArchived(com.ibm.team.repository.common.IItemHandle)
	 */
	public boolean isArchived(IItemHandle itemH) throws TeamRepositoryException {
		// Reuses the state already held by the handle when there is one; otherwise it fetches only
		// the archived property.
		IExecutionTaskResult taskResult = (IExecutionTaskResult) itemH.getFullState();
		if (taskResult == null) {
		  IRepositoryItemService rSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		  taskResult = (IExecutionTaskResult) rSvc.fetchItem(itemH, new String[]{IExecutionTaskResult.ARCHIVED_PROPERTY});
		}
		return taskResult.isArchived();
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#isVersionable()
	 */
	public boolean isVersionable() throws TeamRepositoryException {
		// Execution results are not versioned, so approvals never deal with versions of them.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#dummySave(com.ibm.team.repository.common.IItem)
	 */
	public IItem dummySave(IItem item) throws TeamRepositoryException {
		// The item is expected to be an unmodified, non-working copy of an execution result; the
		// asserts check this only when assertions are enabled.
		assert !item.isWorkingCopy();
		assert (item instanceof IExecutionResult);

		return save((IExecutionResult) item.getWorkingCopy());
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.rqm.planning.common.service.internal.IApprovalService#dummySaveWithSignatureRecord(com.ibm.team.repository.common.IItem, 
	 * java.lang.String, java.lang.String, java.lang.String)
	 */
	public IItem dummySaveWithSignatureRecord(IItem item, String esignAction, String esignComment, String esignInfo)
			throws TeamRepositoryException {
		assert !item.isWorkingCopy();
		assert (item instanceof IExecutionResult);

		IRepositoryItemService service = (IRepositoryItemService) getService(IRepositoryItemService.class);
		IExecutionResult executionResult = (IExecutionResult) getApprovalItem(item);
		executionResult = (IExecutionResult) executionResult.getWorkingCopy();
		// Adds the e-signature record to a working copy; the save then persists it with the usual
		// side effects, including a modified event.
		executionResult.addESignatureRecord(createESignatureRecord(esignAction, esignComment, esignInfo));
		return save(executionResult);
	}

	public String getWorkflowType() {
		return WorkflowType.TESTCASERESULT.name();
	}
	
	/**
	 * Invoke registered triggers for change to state
	 */
    public IItem invokeTriggers(IItem item, final String workflowAction, final String targetState) throws TeamRepositoryException {
		// Loads the result again by id rather than trusting the item passed in, then takes a
		// working copy that the advised operation will change.
		final IExecutionResult result = (IExecutionResult) getItem(item.getItemId()).getWorkingCopy();
		final String state = result.getWorkflowState();
    	// Asking for the state the result is already in does nothing and returns null.
    	if (state.equals(targetState)) {
    		return null;
    	}
    	
		// The parameters carry the old state, the action and the workflow type for process
		// advisors; the item is later swapped for the saved result, which is what this method
		// returns.
		final SaveOperationParameters<IExecutionResult> saveParams = new SaveOperationParameters<IExecutionResult>();
		saveParams.setItem(result);
		saveParams.addAttribute("state", state);
		saveParams.addAttribute("workflowAction", workflowAction);
		saveParams.addAttribute("workflowType", WorkflowType.TESTCASERESULT.name());
		saveParams.setOperationTrigger(true);
		IProcessServerService processServerService = (IProcessServerService) getService(IProcessServerService.class);
		// The full process area is needed both to get the server process and by AutoLockUtil
		// inside the operation.
		final IProcessArea processArea = (IProcessArea) ((IRepositoryItemService) getService(IRepositoryItemService.class)).fetchItem(result.getProcessArea(), IRepositoryItemService.COMPLETE);
		final IServerProcess serverProcess = processServerService.getServerProcess(processArea);
		try {
			// Advisors run before run(); if one of them stops the operation, run is skipped and no
			// state change is saved.
			serverProcess.adviseAndExecute(new AdvisableOperation("com.ibm.rqm.execution.result.save", saveParams, processArea) { //$NON-NLS-1$
				public IOperationReport run(IBehaviorConfiguration configuration, IProgressMonitor monitor)
						throws TeamRepositoryException {
					result.setWorkflowState(targetState);
					AutoLockUtil autoLockUtil = new AutoLockUtil(processArea, processServerService);
					// The process configuration can tie the target state to locking or unlocking
					// the result; any other action leaves the lock flag unchanged.
					AutoLockAction lockAction = autoLockUtil.getAutoLockAction(WorkflowType.TESTCASERESULT.name(), targetState);
					switch(lockAction) {
					case LOCK: 
						result.setLocked(true);
						break;
					case UNLOCK: 
						result.setLocked(false);
						break;
					default:
						break;
					}
					// The outer class's save is named explicitly; the saved item then replaces the
					// working copy in the parameters.
					IExecutionResult savedResult = ExecutionResultService.this.save(result);
					saveParams.setItem(savedResult);
					return null;
				}
			});
		} catch (TeamOperationCanceledException e) {
			// A canceled operation returns null, the same as a call that changes nothing; other
			// exceptions propagate to the caller.
			return null;
		}
		// Returns the saved result that run() placed into the parameters.
		return (IItem)saveParams.getItem();
	}

}
