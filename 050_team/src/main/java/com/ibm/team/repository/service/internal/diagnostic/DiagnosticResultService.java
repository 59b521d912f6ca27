/*
 * Stores, looks up and deletes diagnostic test result items through the server query service and
 * the repository item service. A lookup is scoped by node only when the test's registry descriptor
 * says SCOPED_TO_NODE; the server counts as clustered when the MQTT broker is available. The node
 * id for a node-scoped result comes from a system property override or from the distributed
 * operation service. checkForSingleResult is shared by the single-result lookups: it either
 * returns the one match or, when there are several, builds a per-node summary and then warns or
 * throws. deleteAllDiagnosticsResults wipes every stored result once any test id repeats.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.jfs.app.distributed.IMqttService;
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
import com.ibm.team.repository.common.util.JazzLog;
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
import com.ibm.team.repository.service.diagnostic.diagnostictests.query.BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;

public class DiagnosticResultService extends AbstractService implements IDiagnosticResultService, IDiagnosticResultMigrationHelperService {
	/**
	 * Used only by deleteAllDiagnosticsResults; the other methods log through getLog().
	 */
	private JazzLog jlog = JazzLog.getLog(DiagnosticResultService.class);
	/**
	 * Name of a system property; when set, getNodeId returns its value for node-scoped tests
	 * instead of the real node id, so one server can store results under several node ids.
	 */
	private static final String TEST_OVERRIDE_NODE_ID =
	  DiagnosticResultService.class.getCanonicalName()+".nodeId.testing.only";
	/**
	 * Item type used by getResultEmptyWorkingCopy to create a new result item when none is stored.
	 */
	private static final IItemType DIAGNOSTIC_TEST_RESULT_ITEM_TYPE =
		IItemType.IRegistry.INSTANCE.getItemType(DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem().getName(), "com.ibm.team.diagnostictests"); //$NON-NLS-1$
	/**
	 * Plug-in id placed on the statuses returned by deleteAllDiagnosticsResults.
	 */
	private static final String COM_IBM_REPOSITORY_SERVICE = "com.ibm.repository.service";
	
	/**
	 * Matches on test id only, newest first, with allowMultiple false, so more than one stored
	 * result for the id throws a TeamRepositoryException; returns null when none is stored.
	 */
	public DiagnosticTestResultItem getResult(String testId) throws TeamRepositoryException {
		if (testId == null) {
			throw new IllegalArgumentException("testId must not be null"); //$NON-NLS-1$
		}
		DiagnosticTestResultItem item=getPersistedResult(testId,false);
		
		return item;
	}
	
	/**
	 * Unknown test ids count as not node-scoped, so in a cluster they take the first branch; its
	 * list always has one element, which is null when nothing is stored.
	 */
	public List<DiagnosticTestResultItem> getAllResultsForTest(String testId) throws TeamRepositoryException {
		
		//if we are being called under a cluster and this is a cluster scoped test
		//just return the cluster scoped result
		if (isInCluster() && !isNodeScopedTest(testId)){
			DiagnosticTestResultItem item=getClusterScopedPersistedResult(testId);
			List<DiagnosticTestResultItem> returnList=new ArrayList<DiagnosticTestResultItem>(1);
			returnList.add(item);
			return returnList;
		}else{
			//we need to return all node specific results for the test
			//that were run across all nodes
			return getNodeScopedPersistedResultForAllNodes(testId);
		}
	}
	
	/**
	 * The cluster-scoped path throws on duplicates, while the node-scoped path returns the newest
	 * and only logs a warning.
	 */
	public DiagnosticTestResultItem getResultForThisNode(String testId) throws TeamRepositoryException {
		if (isInCluster() && !isNodeScopedTest(testId)){
			return getClusterScopedPersistedResult(testId);
		}else{
			return getNodeScopedPersistedResultForThisNode(testId);
		}
	}
	/**
	 * Filters on test id and, when getNodeId yields one, on node id too; ordering by modified
	 * descending makes the first handle, which a tolerated duplicate returns, the most recent.
	 */
	private DiagnosticTestResultItem getNodeScopedPersistedResultForThisNode(String testId) throws TeamRepositoryException {
		
		DiagnosticTestResultItemQueryModel model = DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IStringInputArg testIdArg = query.newStringArg();
		IPredicate testIdPredicate = model.testId()._eq(testIdArg);
		IItemQueryResult result;
		String nodeId=getNodeId(testId);
		
		// nodeId is null when the test is not node-scoped, for example a cluster-scoped test on a
		// single server, which reaches this method because isInCluster is false.
		if (nodeId!=null){
			IStringInputArg nodeIdArg = query.newStringArg();
			IPredicate nodeIdPredicate = model.nodeId()._eq(nodeIdArg);
			query.filter(testIdPredicate._and(nodeIdPredicate)).orderByDsc(model.modified());
			result = getServerQueryService().queryItems(query, new Object[] { testId,nodeId });
		}else{
			query.filter(testIdPredicate).orderByDsc(model.modified());
			result = getServerQueryService().queryItems(query, new Object[] { testId });
		}
		
		
		// The item is fetched before the cursor is closed; the finally closes it even when
		// checkForSingleResult throws.
		try {
			return getSingleQueryResult(result,testId,true);
		} finally {
			result.close();
		}
	}
	

	/**
	 * No ordering is needed because allowMultiple is false: any second match throws instead of
	 * choosing one.
	 */
	private DiagnosticTestResultItem getClusterScopedPersistedResult(String testId) throws TeamRepositoryException {
		DiagnosticTestResultItemQueryModel model = DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IStringInputArg testIdArg = query.newStringArg();
		query.filter(model.testId()._eq(testIdArg));
		IItemQueryResult result = getServerQueryService().queryItems(query, new Object[] { testId });
		try {
			return getSingleQueryResult(result,testId,false);
		} finally {
			result.close();
		}
		
	}
	/**
	 * Returns null when the query matched nothing; otherwise loads the complete item for the
	 * handle chosen by checkForSingleResult.
	 */
	private DiagnosticTestResultItem getSingleQueryResult(IItemQueryResult result,String testId,boolean allowMultiple) throws TeamRepositoryException{
		DiagnosticTestResultItemHandle handle = checkForSingleResult(result,testId,allowMultiple);
		if (handle == null) {
			return null;
		}
		DiagnosticTestResultItem testResult = (DiagnosticTestResultItem) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		return testResult;
	}
	/**
	 * No node filter, so every node's result for the test is returned; an empty cursor gives an
	 * empty list.
	 */
	private List<DiagnosticTestResultItem> getNodeScopedPersistedResultForAllNodes(String testId) throws TeamRepositoryException {
		
		DiagnosticTestResultItemQueryModel model = DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IStringInputArg testIdArg = query.newStringArg();
		query.filter(model.testId()._eq(testIdArg));
		IItemQueryResult result = getServerQueryService().queryItems(query, new Object[] { testId });
		IItemHandle[] resultHandles;
		try{
			if (!result.hasNext()){
				return Collections.emptyList();
			}
			// Handles are copied out so the cursor can be closed before the item fetch.
			resultHandles=result.toHandleArray();
		}finally{
			result.close();
		}
		// One bulk fetch for all handles; each item is then cast to the result type in the same
		// order.
		IItem resultItems[]=getRepositoryItemService().fetchItems(resultHandles, IRepositoryItemService.COMPLETE);
		List<DiagnosticTestResultItem> resultList=new ArrayList<DiagnosticTestResultItem>(resultItems.length);
		for (IItem resultItem: resultItems){
			resultList.add((DiagnosticTestResultItem)resultItem);
		}
		return resultList;
	}

	/**
	 * No filter: every stored result of this type is fetched, one repository call per handle.
	 */
	public List<DiagnosticTestResultItem> getAllResults() throws TeamRepositoryException {
        List<DiagnosticTestResultItem> results = new ArrayList<DiagnosticTestResultItem>(10);
        DiagnosticTestResultItemQueryModel model = DiagnosticTestResultItemQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        IItemQueryResult queryResult = getServerQueryService().queryItems(query, IQueryService.EMPTY_PARAMETERS);
        try {
            while (queryResult.hasNext()) {
                DiagnosticTestResultItemHandle handle = (DiagnosticTestResultItemHandle) queryResult.nextHandle();
                DiagnosticTestResultItem testResult = (DiagnosticTestResultItem) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
                results.add(testResult);
            }
            return results;
        } finally {
            queryResult.close();
        }	    
	}

	/**
	 * Reuses this node's stored result as a working copy with status, descriptions and execution
	 * time cleared but test and node ids kept; with no stored result it builds a new item instead.
	 */
	public DiagnosticTestResultItem getResultEmptyWorkingCopy(String testId) throws TeamRepositoryException {
		if (testId == null) {
			throw new IllegalArgumentException("testId must not be null"); //$NON-NLS-1$
		}
		DiagnosticTestResultItem item = getResultForThisNode(testId);
		if (item == null) {
			// A new item carries the test id and the node id, which is null for tests that are not
			// node-scoped.
			item = (DiagnosticTestResultItem) DIAGNOSTIC_TEST_RESULT_ITEM_TYPE.createItem();
			item.setTestId(testId);
			String nodeId = getNodeId(testId);
			item.setNodeId(nodeId);
		} else {
			item = (DiagnosticTestResultItem) item.getWorkingCopy();
			item.setStatus(null);
			item.setShortStatusDescription(null);
			item.setLongStatusDescription(null);
			item.setExecutionTime(null);
		}
		return item;
	}

	/**
	 * Only DiagnosticTestResultItem copies get the "ignored" short description when it is null;
	 * any other implementation is saved as given.
	 */
	public IDiagnosticTestResult saveResult(IDiagnosticTestResult workingCopy) throws TeamRepositoryException {
		if (workingCopy == null) {
			throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$
		}
		if (workingCopy instanceof DiagnosticTestResultItem) {
			DiagnosticTestResultItem itemWorkingCopy = (DiagnosticTestResultItem) workingCopy;
			if (itemWorkingCopy.getShortStatusDescription() == null) {
				itemWorkingCopy.setShortStatusDescription("ignored"); //$NON-NLS-1$
			}
		}
		return getRepositoryItemService().saveItem(workingCopy);
	}

	
	public void deleteResult(IDiagnosticTestResultHandle handle) throws TeamRepositoryException {
		if (handle == null) {
			throw new IllegalArgumentException("Diagnostic test result handle must not be null"); //$NON-NLS-1$
		}
		getRepositoryItemService().deleteItem(handle);
	}
	/**
	 * Runs a count query and expects exactly one row; no row or a second row throws.
	 */
	public boolean doAnyResultsExist() throws TeamRepositoryException {
		DiagnosticTestResultItemQueryModel model = DiagnosticTestResultItemQueryModel.ROOT;
		IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
		query.select(query.count());

		IDataQueryResult countResult = getServerQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS);
		if (!countResult.hasNext()) {
			throw new TeamRepositoryException("Expected a result from query"); //$NON-NLS-1$
		}
		IDataRow row = countResult.nextDataRow();
		// Column 0 holds the count selected above.
		int numRecords = row.getInt(0);
		if (countResult.hasNext()) {
			throw new TeamRepositoryException("Did not expect multiple results from query"); //$NON-NLS-1$
		}
		if (numRecords > 0) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * An id with no registered descriptor is logged as a warning and treated as not node-scoped.
	 */
	private boolean isNodeScopedTest(String id){
		DiagnosticDescriptor descriptor = DiagnosticRegistry.INSTANCE.getDescriptionForId(id);
		if (descriptor==null){
			String s=Messages.getServerString("DiagnosticResultService.noTestDescriptor", id); //$NON-NLS-1$
			getLog().warn(s);
			return false;
		}
		if (descriptor.getClusterPolicy()==DiagnosticDescriptor.ClusterPolicy.SCOPED_TO_NODE){
			return true;
		}
		return false;
	}
	private String getNodeId(String id){
		//Returns the node the diagnostic was run on, or null if the test is not scoped to a node
		if (isNodeScopedTest(id)){
			//used for testing only to create multiple results in the database for the same diagnostic test
			String testOverrideNodeId=System.getProperty(TEST_OVERRIDE_NODE_ID);
			if (testOverrideNodeId!=null){
				return testOverrideNodeId;
			}
			return getDistributedOperationService().humanReadableNodeId();
		}
		return null;
	}
	/*
	 * if a cluster is being used this method will return true, false if single node
	 * @return boolean
	 */
	private boolean isInCluster(){
		// Cluster detection depends only on whether the MQTT broker is reachable.
		IMqttService mqtt=getService(IMqttService.class);
		return mqtt.isBrokerAvailable();
	}
	/**
	 * Unlike getSingleQueryResult, this closes the cursor before fetching the chosen item.
	 */
	private DiagnosticTestResultItem getPersistedResult(String id, boolean allowMultiple) throws TeamRepositoryException {
		DiagnosticTestResultItemQueryModel model = DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IStringInputArg arg = query.newStringArg();
		query.filter(model.testId()._eq(arg)).orderByDsc(model.modified());
		IItemQueryResult result = getServerQueryService().queryItems(query, new Object[] { id });
		DiagnosticTestResultItemHandle handle;
		try {
			handle = checkForSingleResult(result,id,allowMultiple);
			if (handle == null) {
				return null;
			}
		} finally {
			result.close();
		}
		DiagnosticTestResultItem testResult = (DiagnosticTestResultItem) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		return testResult;
	}

	private IDistributedOperationService getDistributedOperationService() {
		return getService(IDistributedOperationService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		return getService(IRepositoryItemService.class);
	}

	private IServerQueryService getServerQueryService() {
		return getService(IServerQueryService.class);
	}

	/**
	 * Returns null for no match and the handle for exactly one; with more, it builds a summary
	 * keyed by test and node id, then warns and returns the first handle if allowMultiple, else
	 * throws.
	 */
	private DiagnosticTestResultItemHandle checkForSingleResult(IItemQueryResult result, String id,boolean allowMultiple)
			throws TeamRepositoryException {
		if (!result.hasNext()) {
			return null;
		}
		DiagnosticTestResultItemHandle handle = (DiagnosticTestResultItemHandle) result.nextHandle();
		if (!result.hasNext()) {
			return handle;
		}
		/*
		  for error reporting only, we collect the test results per node so that
		  we know how many per node.
		 */
		Map<String,int[]> countsPerResultPerNode=new LinkedHashMap<String,int[]>();
		DiagnosticTestResultItemHandle h = handle;
		while (result.hasNext()) {
			// Each pass loads the current handle to read its node and test id, then advances h.
			DiagnosticTestResultItem tr = (DiagnosticTestResultItem) 
				getRepositoryItemService().fetchItem(h, IRepositoryItemService.COMPLETE);
			String nodeId=tr.getNodeId();
			String testId=tr.getTestId();
			String key=String.format("id=%s, node=%s",testId,nodeId);
			// An int[] serves as a mutable counter, so a repeat key is incremented in place
			// without another put.
			int[] count=countsPerResultPerNode.get(key);
			if(count==null){
				count=new int[]{1};
				countsPerResultPerNode.put(key,count);
			}else{
				count[0]++;
			}
			h = (DiagnosticTestResultItemHandle) result.nextHandle();
		}
		/*
		  log human readable output per test result per node
		 */
		int total=0;
		StringBuilder sb=new StringBuilder("[");
		for (Map.Entry<String,int[]> entry:countsPerResultPerNode.entrySet()){
			sb.append(entry.getKey());
			sb.append(", count=");
			sb.append(entry.getValue()[0]);
			// total counts entries already written, so "; " goes between entries but not after the
			// last, e.g. "[id=t, node=n1, count=2; id=t, node=n2, count=1]".
			total++;
			if (total<countsPerResultPerNode.size()){
				sb.append("; ");
			}
		}
		sb.append(']');
		String s=Messages.getServerString("DiagnosticResultService.multipleResults", id,sb.toString());
		TeamRepositoryException tre=new TeamRepositoryException(s); 
		// The same exception object is either logged as a warning or thrown, so both paths carry
		// the same message.
		if (allowMultiple){
			getLog().warn(tre);
			return handle;
		}
		throw tre;
	}

    /**
     * Returns an ERROR status if the results cannot be loaded; otherwise OK unless a deletion
     * failed.
     */
    public IStatus deleteAllDiagnosticsResults() {
        // delete all diagnostics when duplicates are found
        List<DiagnosticTestResultItem> allResults = null;
        try {
            allResults = getAllResults();
        } catch (TeamRepositoryException e) {
            jlog.error(Messages.getServerString("DiagnosticResultMigrationHelperService.getAllResultsFailed"), e);
            return new Status(IStatus.ERROR, COM_IBM_REPOSITORY_SERVICE, Messages.getServerString("DiagnosticResultMigrationHelperService.getAllResultsFailed"), e);
        }
        Map<String, Boolean> duplicatedResults = new HashMap<String, Boolean>();
        boolean foundDuplicate = false;
        jlog.debug("Fetched {0} diagnostic results to evaluate", allResults.size());
        // Keys are test ids only, so results of one node-scoped test on two nodes also count as a
        // duplicate; the scan stops at the first repeat.
        for (DiagnosticTestResultItem dtri : allResults) {
            String testId = dtri.getTestId();
            Boolean seen = duplicatedResults.get(testId);
            if (seen != null) {
                jlog.debug("Found at least one duplicate: {0}", testId);
                foundDuplicate = true;
                break;
            }
            duplicatedResults.put(testId, Boolean.TRUE);
        }
        ArrayList<IStatus> errors=new ArrayList<IStatus>();
        if (foundDuplicate) {
            // cleanup
            jlog.debug("Beginning deletions");
            // Every loaded result is deleted, not only the repeated ones; a failed delete is
            // recorded and the loop moves on to the next item.
            for (DiagnosticTestResultItem dtri : allResults) {
                try {
                    jlog.debug("Deleting {0}", dtri.toString());
                    getRepositoryItemService().deleteItem(dtri.getItemHandle());
                } catch (TeamRepositoryException e) {
                    jlog.error("Deletion failed: {0}", dtri.toString());
                    errors.add(new Status(IStatus.ERROR, COM_IBM_REPOSITORY_SERVICE, dtri.toString(), e));
                }
            }
            jlog.debug("Deletion complete");
            // verify
            try {
                allResults = getAllResults();
                jlog.debug("Verification complete, test results in DB: {0}", allResults.size());
            } catch (TeamRepositoryException e) {
                jlog.debug("Verification failed, error: {0}", e.getMessage(), e);
            }
        } 
        // Any failed deletion yields a MultiStatus with the cleanDuplicatesFailed message; no
        // failures yield OK_STATUS.
        return errors.isEmpty()?Status.OK_STATUS:new MultiStatus(COM_IBM_REPOSITORY_SERVICE, 0,Messages.getServerString("DiagnosticResultMigrationHelperService.cleanDuplicatesFailed"),null);
    }
}
