package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult;
import com.ibm.team.repository.service.diagnostic.IDiagnosticTestResultHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItem;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnosticTestResultItemHandle;
import com.ibm.team.repository.service.diagnostic.diagnostictests.DiagnostictestsPackage;
import com.ibm.team.repository.service.diagnostic.diagnostictests.query.BaseDiagnosticTestResultItemQueryModel;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Service used to interact with persisted diagnostic test results.
 */
public class DiagnosticResultService extends AbstractService implements IDiagnosticResultService {

	/**
	 * System property key. When set, its value replaces the current node id for node-scoped tests,
	 * both in lookups and in newly created items.
	 */
	private static final String TEST_OVERRIDE_NODE_ID = "com.ibm.team.repository.service.internal.diagnostic.DiagnosticResultService.nodeId.testing.only"; //$NON-NLS-1$

	/**
	 * Resolved once at class load from the generated class name and its namespace, then used to
	 * create new result items.
	 */
	private static final IItemType DIAGNOSTIC_TEST_RESULT_ITEM_TYPE =
		IItemType.IRegistry.INSTANCE.getItemType(DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem().getName(), "com.ibm.team.diagnostictests"); //$NON-NLS-1$

	/* Public methods */
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService#getResult(java.lang.String)
	 */
	@Override
	public DiagnosticTestResultItem getResult(String testId) throws TeamRepositoryException {
		if (testId == null) {
			throw new IllegalArgumentException("testId must not be null"); //$NON-NLS-1$
		}
		
		// Looks up by test id alone across all nodes. Multiple hits are allowed: a warning is
		// logged and the most recently modified hit is returned.
		DiagnosticTestResultItem item = this.getPersistedResult(testId, false);
		return item;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService#getAllResultsForTest(java.lang.String)
	 */
	@Override
	public List<DiagnosticTestResultItem> getAllResultsForTest(String testId) throws TeamRepositoryException {
		// An id with no registered descriptor is treated as cluster-scoped, after a warning.
		if (this.isNodeScopedTest(testId)) {
			return this.getNodeScopedPersistedResultForAllNodes(testId);
		}
		else {
			// A cluster-scoped test has at most one result, so the list holds exactly one element.
			DiagnosticTestResultItem item = this.getClusterScopedPersistedResult(testId);
			List<DiagnosticTestResultItem> returnList = new ArrayList<DiagnosticTestResultItem>(1);
			returnList.add(item);
			return returnList;
		}
	}
	
	/**
	 * Returns the diagnostic test result for the current node
	 * @param testId id of the test
	 * @return The test result as an {@link DiagnosticTestResultItem} object, or null if none is found
	 * @throws TeamRepositoryException When multiple matches are found for a cluster-scoped test
	 */
	@Override
	public DiagnosticTestResultItem getResultForThisNode(String testId) throws TeamRepositoryException {
		if (this.isNodeScopedTest(testId)) {
			return this.getNodeScopedPersistedResultForThisNode(testId);
		}
		else {
			return this.getClusterScopedPersistedResult(testId);
		}
	}
	
	/**
	 * Fetches a node-scoped diagnostic test result for this node 
	 * @param testId
	 * @return The diagnostic test result or null
	 * @throws TeamRepositoryException
	 */
	private DiagnosticTestResultItem getNodeScopedPersistedResultForThisNode(String testId) throws TeamRepositoryException {
		// getNodeId checks the scope again. Since the test is node-scoped here, the id comes from
		// the override property or the current node.
		String nodeId = this.getNodeId(testId);
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);

		IStringInputArg testIdArg = query.newStringArg();
		IPredicate testIdPredicate = model.testId()._eq(testIdArg);
		
		IStringInputArg nodeIdArg = query.newStringArg();
		IPredicate nodeIdPredicate = model.nodeId()._eq(nodeIdArg);
		
		// Newest first, so if one node has several results, the handle returned is the most
		// recently modified one.
		query
		.filter(testIdPredicate._and(nodeIdPredicate))
		.orderByDsc(model.modified());
		
		IItemQueryResult result = this.getServerQueryService().queryItems(query, new Object[] { testId, nodeId });
		try {
			return this.getSingleQueryResult(result, testId, true /*allow multiple*/);
		} finally {
			// Closed even when the single-result check throws.
			result.close();
		}
	}
	
	/**
	 * Returns a persisted diagnostic test result for a cluster-scoped diagnostic test
	 * @param testId
	 * @return The diagnostic test result or null
	 * @throws TeamRepositoryException
	 */
	private DiagnosticTestResultItem getClusterScopedPersistedResult(String testId) throws TeamRepositoryException {
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);

		IStringInputArg arg = query.newStringArg();
		
		// No ordering is needed because more than one hit throws below.
		query.filter(model.testId()._eq(arg));
		
		IItemQueryResult result = this.getServerQueryService().queryItems(query, new Object[] { testId });
		try {
			// A second hit for a cluster-scoped test raises TeamRepositoryException instead of
			// picking one.
			return this.getSingleQueryResult(result, testId, false /*allow multiple*/);
		} finally {
			result.close();
		}
	}

	/**
	 * Fetches a single query result from a typed query result
	 * @param result The result to process
	 * @param testId
	 * @param allowMultiple If false, multiple hits throw an exception; otherwise a warning
	 * is logged and the first hit is returned
	 * @return The first-hit diagnostic test result item or null if no hit
	 * @throws TeamRepositoryException
	 */
	private DiagnosticTestResultItem getSingleQueryResult(IItemQueryResult result, String testId, boolean allowMultiple) throws TeamRepositoryException {
		DiagnosticTestResultItemHandle handle = this.checkForSingleResult(result, testId, allowMultiple);
		if (handle == null) {
			return null;
		}
		DiagnosticTestResultItem testResult = (DiagnosticTestResultItem)this.getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		return testResult;		
	}
	
	/**
	 * Returns the test results for a node-scoped diagnostic test
	 * @param testId
	 * @return The list of all persisted diagnostic test results for all nodes. May be empty.
	 */
	private List<DiagnosticTestResultItem> getNodeScopedPersistedResultForAllNodes(String testId) throws TeamRepositoryException {		
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);

		IStringInputArg arg = query.newStringArg();
		
		query.filter(model.testId()._eq(arg));
		
		IItemQueryResult result = this.getServerQueryService().queryItems(query, new Object[] { testId });
		IItemHandle[] resultHandles;
		try {
			// Returns an immutable empty list. The non-empty path returns a mutable ArrayList.
			if (!result.hasNext()) {
				return Collections.emptyList();
			}
			
			// Handles are copied out before the result is closed, so the items can be fetched
			// afterwards.
			resultHandles = result.toHandleArray();
		} finally {
			result.close();
		}
		
		// One batched fetch for all hits instead of one call per handle.
		IItem[] resultItems = this.getRepositoryItemService().fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		List<DiagnosticTestResultItem> resultList = new ArrayList<DiagnosticTestResultItem>(resultItems.length);
		for (IItem resultItem : resultItems) {
			resultList.add((DiagnosticTestResultItem)resultItem);			
		}
		return resultList;
	}
		
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService#getAllResults()
	 */
	@Override
	public List<DiagnosticTestResultItem> getAllResults() throws TeamRepositoryException {
		// 10 is only an initial capacity. Every persisted result is returned.
		List<DiagnosticTestResultItem> results = new ArrayList<DiagnosticTestResultItem>(10);
		
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);
		
		IItemQueryResult queryResult = this.getServerQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
		try {
			while (queryResult.hasNext()) {
				DiagnosticTestResultItemHandle handle = (DiagnosticTestResultItemHandle)queryResult.nextHandle();
				
				// Each item is fetched separately while the query result is still open.
				DiagnosticTestResultItem testResult = (DiagnosticTestResultItem)this.getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
				results.add(testResult);
			}
			return results;
		}
		finally {
			queryResult.close();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService#getResultEmptyWorkingCopy(java.lang.String)
	 */
	@Override
	public DiagnosticTestResultItem getResultEmptyWorkingCopy(String testId) throws TeamRepositoryException {
		if (testId == null) {
			throw new IllegalArgumentException("testId must not be null"); //$NON-NLS-1$
		}

		// An existing result for this node is reused so that saving overwrites it. Creating a
		// second one would make later lookups report multiple results.
		DiagnosticTestResultItem item = this.getResultForThisNode(testId);
		if (item == null) {
			item = (DiagnosticTestResultItem)DIAGNOSTIC_TEST_RESULT_ITEM_TYPE.createItem();
			item.setTestId(testId);

			// Null for cluster-scoped tests.
			String nodeId = this.getNodeId(testId); 
			item.setNodeId(nodeId);
		} else {
			// Edits go to a working copy, which keeps the item's identity. Only the outcome fields
			// are cleared; the test and node ids are kept.
			item = (DiagnosticTestResultItem)item.getWorkingCopy();
			item.setStatus(null);
			item.setShortStatusDescription(null);
			item.setLongStatusDescription(null);
			item.setExecutionTime(null);
		}
		
		return item;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService#saveResult(com.ibm.team.repository.service.diagnostic.IDiagnosticTestResult)
	 */
	@Override
	public IDiagnosticTestResult saveResult(IDiagnosticTestResult workingCopy) throws TeamRepositoryException {
		if (workingCopy == null) {
			throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$
		}
		
		/*
		 * Make sure the short status description is set.
		 */
		if (workingCopy instanceof DiagnosticTestResultItem) {
			DiagnosticTestResultItem itemWorkingCopy = (DiagnosticTestResultItem)workingCopy;
			if (itemWorkingCopy.getShortStatusDescription() == null) {
				itemWorkingCopy.setShortStatusDescription("ignored"); //$NON-NLS-1$
			}			
		}

		return this.getRepositoryItemService().saveItem(workingCopy);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService#deleteResult(com.ibm.team.repository.service.diagnostic.IDiagnosticTestResultHandle)
	 */
	@Override
	public void deleteResult(IDiagnosticTestResultHandle handle) throws TeamRepositoryException {
		if (handle == null) {
			throw new IllegalArgumentException("Diagnostic test result handle must not be null"); //$NON-NLS-1$
		}
		this.getRepositoryItemService().deleteItem(handle);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.diagnostic.IDiagnosticResultService#doAnyResultsExist()
	 */
	@Override
	public boolean doAnyResultsExist() throws TeamRepositoryException {
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
		IDataQuery query = (IDataQuery)IDataQuery.FACTORY.newInstance(model);
		
		// A count query must produce exactly one row. Zero rows or more than one row throws.
		query.select(query.count());
		IDataQueryResult countResult = this.getServerQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS);
		if (!countResult.hasNext()) {
			throw new TeamRepositoryException("Expected a result from query"); //$NON-NLS-1$
		}
		
		IDataRow row = countResult.nextDataRow();
		int numRecords = row.getInt(0);
		if (countResult.hasNext()) {
			throw new TeamRepositoryException("Did not expect multiple results from query"); //$NON-NLS-1$
		}
		// Any positive count means at least one result exists.
		if (numRecords > 0) {
			return true;
		}
		return false;
	}
	
	/* Internal methods */
	
	/**
	 * Queries whether a test with the given ID is node-scoped
	 * @param id The test ID
	 * @return True if this is a node-scoped test
	 */
	private boolean isNodeScopedTest(String id) {
		// An unknown id logs a warning on every call, including the repeated checks made through
		// getNodeId.
		DiagnosticDescriptor descriptor = DiagnosticRegistry.INSTANCE.getDescriptionForId(id);
		if (descriptor == null) {
			String s = Messages.getServerString("DiagnosticResultService.noTestDescriptor", id); //$NON-NLS-1$
			this.getLog().warn(s);
			return false;
		}
		if (descriptor.getClusterPolicy() == DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the node ID for a test: null for tests that are not node-scoped, otherwise the
	 * test override system property if set, or else the human-readable node ID of the current node
	 * @param id The test ID
	 * @return The node ID or null
	 */
	private String getNodeId(String id) {
		if (this.isNodeScopedTest(id)) {
			// The override applies only to node-scoped tests. Cluster-scoped tests always get a
			// null node id.
			String testOverrideNodeId = System.getProperty(TEST_OVERRIDE_NODE_ID);
			if (testOverrideNodeId != null) {
				return testOverrideNodeId;
			}
			return this.getDistributedOperationService().humanReadableNodeId();
		}
		return null;
	}
	
	/**
	 * Fetches a persisted diagnostic result from the repository
	 * @param id Id of the diagnostic test to query
	 * @param allowMultiple If true, multiple results are allowed
	 * @return The diagnostic test result or null
	 * @throws TeamRepositoryException
	 */
	private DiagnosticTestResultItem getPersistedResult(String id, boolean allowMultiple) throws TeamRepositoryException {
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(model);

		IStringInputArg arg = query.newStringArg();

		query
		.filter(model.testId()._eq(arg))
		.orderByDsc(model.modified());
		
		IItemQueryResult result = this.getServerQueryService().queryItems(query, new Object[] { id });		
		
		DiagnosticTestResultItemHandle handle;
		try {
			// The handle is taken before closing. The item itself is fetched after the query
			// result is closed.
			handle = this.checkForSingleResult(result, id, allowMultiple);
		} finally {
			result.close();
		}
		if (handle == null) {
			return null;
		}
		DiagnosticTestResultItem testResult = (DiagnosticTestResultItem)this.getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		return testResult;
	}
	
	/* Repository Service methods */	

	private IDistributedOperationService getDistributedOperationService() {
		return this.getService(IDistributedOperationService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		return this.getService(IRepositoryItemService.class);
	}
	
	private IServerQueryService getServerQueryService() {
		return this.getService(IServerQueryService.class);
	}

	/* Query methods */
	
	/**
	 * Checks that a diagnostic test query produced at most one hit
	 * @param result The results of a diagnostic test query
	 * @param id The ID of the diagnostic test
	 * @param allowMultiple If true, multiple results only log a warning instead of throwing
	 * @return The handle of the first hit or null if no matches found
	 * @throws TeamRepositoryException If multiple matches are found and allowMultiple is false
	 */
	private DiagnosticTestResultItemHandle checkForSingleResult(IItemQueryResult result, String id, boolean allowMultiple) throws TeamRepositoryException {
		if (!result.hasNext()) {
			return null;
		}
		
		// The first hit is kept and returned even when more follow. The caller's query ordering
		// decides which one that is.
		DiagnosticTestResultItemHandle handle = (DiagnosticTestResultItemHandle)result.nextHandle();

		if (!result.hasNext()) {
			return handle;
		}
				
		// Lists every hit for the message, for example "[id=t1, node=n1;id=t1, node=n2]". A null
		// node id is shown as "<null>".
		StringBuilder sb = new StringBuilder("["); //$NON-NLS-1$
		
		DiagnosticTestResultItemHandle current = handle;
		while (current != null) {
			// Each hit is fully fetched just to read its ids. This also consumes the rest of the
			// query result.
			DiagnosticTestResultItem tr = (DiagnosticTestResultItem)this.getRepositoryItemService().fetchItem(current, IRepositoryItemService.COMPLETE);
			String nodeId = tr.getNodeId();
			sb.append("id="); //$NON-NLS-1$
			sb.append(tr.getTestId());
			sb.append(", node="); //$NON-NLS-1$
			sb.append(nodeId == null ? "<null>" : nodeId); //$NON-NLS-1$
			if (result.hasNext()) {
				sb.append(';');
				current = (DiagnosticTestResultItemHandle)result.nextHandle();
			} else {
				current = null;
			}
		}
		sb.append(']');
		
		String s = Messages.getServerString("DiagnosticResultService.multipleResults", id, sb.toString()); //$NON-NLS-1$
		// Built in both cases, so the logged warning carries the same message as the thrown
		// exception.
		TeamRepositoryException tre = new TeamRepositoryException(s);
		if (!allowMultiple) {
			throw tre;
		}
		else {
			this.getLog().warn(tre);
		}
		return handle;
	}
}
