/*
 * Stores and looks up diagnostic test result items in the repository, one per test per cluster
 * node. Lookups run an item query on test id and this node's id, newest first, and fetch the full
 * item for the first match. getResultEmptyWorkingCopy prepares an item for a new run, either a
 * cleared working copy of the stored one or a new item, and saveResult and deleteResult pass items
 * to the repository item service. doAnyResultsExist counts stored results of every test on every
 * node.
 */
package com.ibm.team.repository.service.internal.diagnostic;

import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IStringInputArg;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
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

import java.util.ArrayList;
import java.util.List;

public class DiagnosticResultService extends AbstractService implements IDiagnosticResultService {
    
	/**
	 * The item type is resolved from the result class name in the "com.ibm.team.diagnostictests"
	 * namespace and used to create new result items.
	 */
	private static final IItemType DIAGNOSTIC_TEST_RESULT_ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType(
			DiagnostictestsPackage.eINSTANCE.getDiagnosticTestResultItem().getName(), "com.ibm.team.diagnostictests"); //$NON-NLS-1$
	
	public DiagnosticTestResultItem getResult(String testId) throws TeamRepositoryException {
		if (testId == null) {
			throw new IllegalArgumentException("testId must not be null"); //$NON-NLS-1$
		}
		DiagnosticTestResultItem item = getPersistedResult(testId);
		return item;
	}
	
    /**
     * Always returns a one-element list, and that element is null when nothing is stored, so
     * callers must handle a null entry.
     */
    public List<DiagnosticTestResultItem> getAllResultsForTest(String testId) throws TeamRepositoryException {
    	DiagnosticTestResultItem item = getPersistedResult(testId);
        List<DiagnosticTestResultItem> returnList = new ArrayList<DiagnosticTestResultItem>(1);
        returnList.add(item);
        return returnList;
    }

	public DiagnosticTestResultItem getResultForThisNode(String testId) throws TeamRepositoryException {
		return getResult(testId);
	}
	
	/**
	 * Only results written by this node match, because the node id filter uses the local node's
	 * readable id.
	 */
	private DiagnosticTestResultItem getPersistedResult(String testId)
			throws TeamRepositoryException {
		String nodeId = getDistributedOperationService().humanReadableNodeId();
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
		IStringInputArg testIdArg = query.newStringArg();
		IPredicate testIdPredicate = model.testId()._eq(testIdArg);
		IStringInputArg nodeIdArg = query.newStringArg();
		IPredicate nodeIdPredicate = model.nodeId()._eq(nodeIdArg);
		// Sorting by modified time descending puts the latest result first, and
		// getSingleQueryResult reads only that first row.
		query.filter(testIdPredicate._and(nodeIdPredicate)).orderByDsc(model.modified());
		
		IItemQueryResult result = getServerQueryService().queryItems(query, new Object[] {testId, nodeId});
		try {
			return getSingleQueryResult(result);
		} finally {
			result.close();
		}
	}

    public List<DiagnosticTestResultItem> getAllResults() throws TeamRepositoryException {
        try {
            // Tests with no stored result on this node are left out, so the list can be shorter
            // than the number of descriptors.
            DiagnosticDescriptor[] descriptions = DiagnosticRegistry.INSTANCE.getAllDiagnosticDescriptions();
            List<DiagnosticTestResultItem> results = new ArrayList<DiagnosticTestResultItem>(descriptions.length);
            for (DiagnosticDescriptor description : descriptions) {
                
                String id = description.getId();
                
                DiagnosticTestResultItem item = getPersistedResult(id);
                
                if (item != null) {
                    results.add(item);
                }
            }
            
            return results;
        } catch (TeamServiceRegistryException e) {
            throw new TeamRepositoryException(e);
        }
    }

	public DiagnosticTestResultItem getResultEmptyWorkingCopy(
			String testId) throws TeamRepositoryException {
		if (testId == null) {
			throw new IllegalArgumentException("testId must not be null"); //$NON-NLS-1$
		}
		DiagnosticTestResultItem item = getResultForThisNode(testId);
		// With no stored item a new one is created for this test id; otherwise a working copy of
		// the stored item is used so saving updates that item, with its status, descriptions and
		// execution time cleared for the new run.
		if (item==null) {
			item = (DiagnosticTestResultItem) DIAGNOSTIC_TEST_RESULT_ITEM_TYPE.createItem();
            item.setTestId(testId);			
		} else {
			item = (DiagnosticTestResultItem)item.getWorkingCopy();
			item.setStatus(null);
			item.setShortStatusDescription(null);
			item.setLongStatusDescription(null);
			item.setExecutionTime(null);
		}
		// The node id is set in both branches so the saved item is found later by this node's
		// lookups.
		item.setNodeId(getDistributedOperationService().humanReadableNodeId());
		return item;
	}

    public IDiagnosticTestResult saveResult(IDiagnosticTestResult workingCopy) throws TeamRepositoryException {
        if (workingCopy == null) {
            throw new IllegalArgumentException("workingCopy must not be null"); //$NON-NLS-1$
        }
        if (workingCopy instanceof DiagnosticTestResultItem) {
        	DiagnosticTestResultItem itemWorkingCopy = (DiagnosticTestResultItem)workingCopy;
        	// A missing short status description is filled with "ignored" before saving; other
        	// result types are saved unchanged.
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
	
    public boolean doAnyResultsExist() throws TeamRepositoryException {
		BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel model = BaseDiagnosticTestResultItemQueryModel.DiagnosticTestResultItemQueryModel.ROOT;
    	IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(model);
    	// Count query with no filter, so it counts results of all tests on all nodes.
    	query.select(query.count());
    	IDataQueryResult countResult = getServerQueryService().queryData(query, IQueryService.EMPTY_PARAMETERS);
    	// Exactly one row is expected; none or more than one throws TeamRepositoryException.
    	if (!countResult.hasNext()) {
			throw new TeamRepositoryException("Expected a result from query"); //$NON-NLS-1$
    	}
		IDataRow row = countResult.nextDataRow();
		int numRecords = row.getInt(0);
    	if (countResult.hasNext()) {
			throw new TeamRepositoryException("Did not expect multiple results from query"); //$NON-NLS-1$
    	}
    	if (numRecords>0) return true;
    	return false;
    }

	private IDistributedOperationService getDistributedOperationService() {
		return (IDistributedOperationService) getService(IDistributedOperationService.class);
	}

	private IRepositoryItemService getRepositoryItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	private IServerQueryService getServerQueryService() {
		return getService(IServerQueryService.class);
	}
	
	/**
	 * Returns null on no match; otherwise fetches the complete item for the first handle and
	 * ignores the rest.
	 */
	private DiagnosticTestResultItem getSingleQueryResult(IItemQueryResult result) throws TeamRepositoryException {
		if (!result.hasNext()) return null;

		DiagnosticTestResultItemHandle handle = (DiagnosticTestResultItemHandle)result.nextHandle();
		DiagnosticTestResultItem testResult = (DiagnosticTestResultItem)getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
		return testResult;
	}
}
