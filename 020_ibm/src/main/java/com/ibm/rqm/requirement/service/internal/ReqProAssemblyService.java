/*
 * Manages the items that link a versioned test plan to one requirement assembly: get-or-create per
 * test plan, lookup, project-wide listing, save and delete. activate must run before the finders,
 * because it installs the static tracer and builds the shared test-plan query. deactivate drops
 * the tracer, after which the guarded trace calls do nothing. createAssembly serializes creation
 * per test plan through a bucket lock. It relies on findAssemblyForTestPlan, which looks at items
 * saved in the current transaction before querying.
 */
package com.ibm.rqm.requirement.service.internal;

import com.ibm.rational.test.lm.logging.ITracer;
import com.ibm.rational.test.lm.logging.RlmTracer;
import com.ibm.rqm.common.service.BucketLockCollisionException;
import com.ibm.rqm.common.service.IBucketLockService;
import com.ibm.rqm.common.service.util.CommonUtils;
import com.ibm.rqm.common.service.util.TransactionUtils;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.planning.common.service.ITestPlanService;
import com.ibm.rqm.planning.service.internal.TestArtifactCommon;
import com.ibm.rqm.requirement.common.IReqProAssembly;
import com.ibm.rqm.requirement.common.IReqProAssemblyHandle;
import com.ibm.rqm.requirement.common.model.ReqProSyncStatus;
import com.ibm.rqm.requirement.common.model.query.BaseReqProAssemblyQueryModel;
import com.ibm.rqm.requirement.common.service.IReqProAssemblyService;
import com.ibm.rqm.requirement.service.internal.rest.Util;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.ITransactionService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReqProAssemblyService extends TestArtifactCommon implements IReqProAssemblyService {

	/**
	 * Static and set only in activate; every trace call checks it for null first.
	 */
	private static ITracer logger;

	private static final Class<ReqProAssemblyService> CLAZZ = ReqProAssemblyService.class;
	/**
	 * Built once in activate. It takes one test plan handle argument and matches only non-archived
	 * assemblies.
	 */
	private static IItemQuery ASSEMBLY_BY_TESTPLAN_QUERY;
	private static IItemQuery createAssemblyByTestPlanQuery() {
		BaseReqProAssemblyQueryModel.ReqProAssemblyQueryModel queryModel = BaseReqProAssemblyQueryModel.ReqProAssemblyQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		IPredicate predicate = queryModel.testPlan()._eq(query.newItemHandleArg());
		predicate = predicate._and(queryModel.archived()._isFalse());
		query.filter(predicate);
		return query;
	}

	protected void activate() {
		super.activate();

		logger = RlmTracer.getTracer("com.ibm.rqm.requirement.service");
		ASSEMBLY_BY_TESTPLAN_QUERY = createAssemblyByTestPlanQuery();
	}

	protected void deactivate() {
		if (logger != null) {
			logger = null;
		}

		super.deactivate();
	}

	public IReqProAssembly createAssembly(IVersionedTestPlanHandle testplan) throws TeamRepositoryException {
	    if (logger != null) logger.trace(CLAZZ, "createAssembly", Util.paramsToString(new Object[] {testplan}));

	    final IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
	    IBucketLockService bucketLockService = (IBucketLockService) getService(IBucketLockService.class);

	    StringBuffer bucketLockString = new StringBuffer();
	    if (testplan != null) {
	    	bucketLockString.append(testplan.getItemId().getUuidValue());
	    }

	    final IVersionedTestPlanHandle theTestPlan = testplan;
	    IReqProAssembly assembly = null;
	    // Attempt counter: at most ten tries, numbered 0 to 9.
	    int x = 0;
	    while(x < 10) {
	    	try {

	    	    // The lock key is the test plan's UUID, so concurrent creations for the same plan
	    	    // collide on the same bucket. A null plan gives an empty key.
	    	    assembly = (IReqProAssembly) bucketLockService.runInTransactionS(new ITransactionRunnable<Object>() {
	    	    	public Object run() throws TeamRepositoryException {
	    	    	    IReqProAssemblyHandle assemblyHandle = findAssemblyForTestPlan(theTestPlan);
	    	    	    // Inside the lock, the runnable checks again for an existing assembly and
	    	    	    // creates one only if none is found. A new assembly starts with UNKNOWN
	    	    	    // sync status and a sync time at the epoch.
	    	    	    if (assemblyHandle == null) {
	    	    	    	IReqProAssembly item = (IReqProAssembly) IReqProAssembly.ITEM_TYPE.createItem();
	    	    	    	item.setTestPlan(theTestPlan);
	    	    	    	item.setLastSyncStatus(ReqProSyncStatus.UNKNOWN_LITERAL);
	    	    	    	item.setLastSyncTime(new Timestamp(0));

	    	    	    	return save(item);
	    	    	    } else {
	    	    	    	return itemSvc.fetchItem(assemblyHandle, IRepositoryItemService.COMPLETE);
	    	    	    }
	    	    	}
	    	    }, null, "com.ibm.rqm.requirement.common.IReqProAssembly", bucketLockString.toString());
	    	    break;
	    	} catch (BucketLockCollisionException e) {
	    		// On a collision, another caller may have created the assembly. If it now exists,
	    		// it is fetched and returned; otherwise the loop retries. On the tenth attempt (x
	    		// == 9), a missing assembly raises an exception, so the loop always ends with an
	    		// assembly or an exception.
	    		IReqProAssemblyHandle assemblyHandle = findAssemblyForTestPlan(theTestPlan);
	    		if (assemblyHandle == null) {
	    			if (9 == x) {
	    				throw new TeamRepositoryException("Exceeded BucketLockService retry threshold", e);
	    			}
	    		} else {
	    			assembly = (IReqProAssembly) itemSvc.fetchItem(assemblyHandle, IRepositoryItemService.COMPLETE);
	    			break;
	    		}
	    	}
	    	x++;
	    }

	    if (logger != null) logger.trace(CLAZZ, "createAssembly", Util.paramsToString(new Object[] {testplan}));

	    return assembly;
	}

	public void delete(IReqProAssemblyHandle handle) throws TeamRepositoryException {

		if (logger != null) logger.trace(CLAZZ, "delete", Util.paramsToString(new Object[] {handle}));

		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		itemSvc.deleteItem(handle);

		if (logger != null) logger.trace(CLAZZ, "delete", Util.paramsToString(new Object[] {handle}));

	}

	public IReqProAssemblyHandle findAssemblyForTestPlan(IVersionedTestPlanHandle vtpHandle) throws TeamRepositoryException {
		if (logger != null) logger.trace(CLAZZ, "findAssemblyForTestPlan", Util.paramsToString(new Object[] {vtpHandle}));

		IReqProAssemblyHandle assembly = null;

		// first look for the assembly in the txn
		IRepositoryItemService itemSvc = (IRepositoryItemService) getService(IRepositoryItemService.class);
		int txnType =  ((ITransactionService) getService(ITransactionService.class)).currentTransactionType();
		// Items saved in the current transaction are checked only for transaction types 2 and 4.
		// Each saved assembly is fetched with just its test plan and matched by item ID.
		if (txnType == 2 || txnType == 4) {
			List<IItemHandle> list = itemSvc.statesSavedInTxn();
			for (IItemHandle handle : list) {
				if (handle.getItemType() == IReqProAssembly.ITEM_TYPE) {
					IReqProAssembly item = (IReqProAssembly) itemSvc.fetchItem(handle, new String[] {"testPlan"});
					if (item.getTestPlan().getItemId().equals(vtpHandle.getItemId())) {
						assembly = (IReqProAssemblyHandle) handle;
						break;
					}
				}
			}
		}

		if (assembly == null) {
			Object[] parmValues = new Object[] {vtpHandle};
			// Falls back to the query for non-archived assemblies of the plan, reading pages of
			// 1000 and collecting all pages. Two or more matches throw, and no match leaves the
			// result null.
			IItemQueryPage page = getQueryService().queryItems(ASSEMBLY_BY_TESTPLAN_QUERY, parmValues, 1000);
			List<IItem> results = this.getAllItemsForPages(page);
			if (results.size() > 1) {
				throw new TeamRepositoryException("more than one assembly was found for test plan " + vtpHandle.getItemId().getUuidValue());
			} else if (results.size() == 1) {
				assembly = (IReqProAssemblyHandle) results.get(0);
			}
		}

		if (logger != null) logger.trace(CLAZZ, "findAssemblyForTestPlan", Util.paramsToString(new Object[] {vtpHandle}));

		return assembly;
	}

	public IReqProAssemblyHandle[] findActiveAssemblyByProjectArea(IProjectAreaHandle projectArea) throws TeamRepositoryException{

		final ITestPlanService tpsrv = (ITestPlanService) this.getService(ITestPlanService.class);
		// With no test plans in the project area, an empty array is returned without querying.
		IVersionedTestPlanHandle[] vtpHandles = tpsrv.findAllTestPlanHandlesAsVersionableSortDesc(projectArea, false);					
		if(vtpHandles == null || vtpHandles.length < 1)
			return new IReqProAssemblyHandle[]{};

		BaseReqProAssemblyQueryModel.ReqProAssemblyQueryModel queryModel = BaseReqProAssemblyQueryModel.ReqProAssemblyQueryModel.ROOT;

		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel);
		List<Object> parameters = new ArrayList<Object>();
		
		// The helper builds an IN-list predicate on the test plan item ID and appends the bound
		// values to parameters. Those values are then passed to the query in that order.
		IPredicate searchInTestPlansPredicate = CommonUtils.getBoundInListUUIDPredicate(queryModel.testPlan().itemId(), 
				Arrays.asList(vtpHandles), parameters, query);
		query.filter(searchInTestPlansPredicate);
		query.distinct();


		// Results are made distinct and fetched with the largest page size, then all pages are
		// merged into one handle list.
		final IItemQueryPage page = getQueryService().queryItems(query, parameters.toArray(new Object[parameters.size()]), Integer.MAX_VALUE);		
		List<IItemHandle> resultList = this.getAllItemHandlesForPages(page);

		return resultList.toArray(new IReqProAssemblyHandle[resultList.size()]);	
	}


	/**
	 * Package-private persistence step; save calls it after checking the working copy.
	 */
	IReqProAssembly saveItem(IReqProAssembly reqProAssembly) throws TeamRepositoryException {
	      return (IReqProAssembly)TransactionUtils.saveItem(
	    		  (IRepositoryItemService)this.getService(IRepositoryItemService.class), reqProAssembly);
	   }

	public IReqProAssembly save(IReqProAssembly workingCopy) throws TeamRepositoryException {
		if (logger != null) logger.trace(CLAZZ, "save", Util.paramsToString(new Object[] {workingCopy}));

		// Rejects a working copy without a test plan, since assemblies are looked up by their test
		// plan.
		if (workingCopy.getTestPlan() == null) {
			throw new TeamRepositoryException("testplan cannot be null");
		}

		IReqProAssembly item = saveItem(workingCopy);

		if (logger != null) logger.trace(CLAZZ, "save", Util.paramsToString(new Object[] {workingCopy}));

		return item;
	}

	/**
	 * Returns null, so no max-ID query is provided for this item type.
	 */
	protected IDataQuery getMaxIdQuery() {
		return null;
	}
}
