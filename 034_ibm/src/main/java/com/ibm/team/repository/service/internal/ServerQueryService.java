/*
 * Runs item and data queries on the server. Each entry point converts the parameters, logs and
 * validates the query, then hands a callback to the primitive transaction service, which runs it
 * either as a read transaction or as a read-uncommitted one. Inside the callback, a
 * transaction-type flag captured earlier chooses between serverPerformQuery, which fetches rows
 * through the mediator, and the inherited performQuery, which returns a row array; either result
 * is wrapped as an item or data result. Each run then records its duration and parameter count in
 * range counters, which exist only between activate and deactivate.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IPrimitiveTransactionService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.dataaccess.QueryFetchRows;

import java.util.List;

/**
 * NOT API. This class is the implementation of IServerQueryService that runs on the server.
 */
public class ServerQueryService extends AbstractQueryService implements IServerQueryService {

    /**
     * Message for the IllegalArgumentException that executeItemQuery and doQueryData throw when
     * the query is null.
     */
    private final static String QUERY_IS_NULL_ERROR = "Query parameter cannot be null.";

    private final static String PARAMETERS_ARE_NULL_ERROR = "Query parameters cannot be null.";
    
    /**
     * Group and kind names passed to createIntegralRangeCounter, so item and data statistics go to
     * separate counter sets.
     */
    private static final String PROCESSING_GROUP = "Query Processing";
    private static final String ITEM_NAME = "Item Queries";
    private static final String DATA_NAME = "Data Queries";

	/**
	 * Non-null only between activate and deactivate.
	 */
	private Counters itemCounters;

	private Counters dataCounters;

	private ReadAccessHelper readAccessHelper = new ReadAccessHelper();
    
    /**
     * Default constructor
     */
    public ServerQueryService() {
    	// no-op
    }

    @Override
    public IDataQueryResult queryData(
            final IDataQuery query, final Object[] parms) throws TeamRepositoryException {
    	
    	// The optimized path stays on unless this system property is set to something other than
    	// the exact string "true"; equals is case-sensitive, so "TRUE" turns it off.
    	String optimizeUsingNewQueryAPI = System.getProperty("com.ibm.team.repository.optimizeQueryPerfUsingNewAPI", Boolean.TRUE.toString());
    	if (optimizeUsingNewQueryAPI.equals(Boolean.TRUE.toString())
    			&& readAccessHelper.isReadAccessControlled(query)) {
    		UUID[] userContexts = getUserAndPublicContexts();
    		// With at most three contexts the query runs restricted to them; with four or more, or
    		// when the query is not read-access controlled, it falls through to doQueryData with
    		// null context ids.
    		if (userContexts.length <= 3) {
    			return queryDataInContext(query, parms, userContexts);
    		}
    	}
    	// fall back to using the old query API
    	return doQueryData(query, parms, null);
    }

    @Override
    public IDataQueryResult queryDataInContext(IDataQuery dataQuery, final Object[] parms, UUID[] contextIds) throws TeamRepositoryException {
       	// Caller contexts pass through constructContextIdArray first, whereas queryData's fallback
       	// hands null to doQueryData directly.
       	final UUID[] newContextIds =constructContextIdArray(contextIds);
    	return doQueryData(dataQuery, parms, newContextIds);
    }
    
	@Override
	public IItemQueryResult queryItems(
			final IItemQuery query, final Object[] parms) throws TeamRepositoryException {
    	
    	//Check the new query API.
    	String optimizeUsingNewQueryAPI = System.getProperty("com.ibm.team.repository.optimizeQueryPerfUsingNewAPI", Boolean.TRUE.toString());
    	// Same property and read-access test as queryData, with the same limit of three contexts
    	// below.
    	if (optimizeUsingNewQueryAPI.equals(Boolean.TRUE.toString())
    			&& readAccessHelper.isReadAccessControlled(query)) {
	    	UUID[] userAndPublicContexts = getUserAndPublicContexts();
	    	//
	    	//Allow the new query API if the user context and 
	    	//the public context are the only contexts in play.
	    	//
	    	if (userAndPublicContexts.length <= 3) {
	    		return queryItemsInContext(query, parms, userAndPublicContexts);
	    	}
    	}
    	
    	//Fall back to using the old query API.
		return executeItemQuery(query, parms, null, null);
	}
	
	@Override
	public IItemQueryResult queryItemsInContext(
			IItemQuery itemQuery, Object[] parameters, UUID[] contextIds)
			throws TeamRepositoryException {
		UUID[] newContextIds = constructContextIdArray(contextIds);
		return executeItemQuery(itemQuery, parameters, newContextIds, null);
	}
	
	@Override
	public IItemQueryResult queryItemsPermissionsUnAware(
			IItemQuery itemQuery, Object[] parameters)
			throws TeamRepositoryException {
		// Boolean.FALSE goes in as overrideReadAccessControl, whereas queryItems and
		// queryItemsInContext pass null; no context ids are given.
		return executeItemQuery(itemQuery, parameters, null, Boolean.FALSE);
	}
    
	@Override
	public IItemQueryResult uncommittedQueryItems(final IItemQuery query, final Object[] parms) throws TeamRepositoryException {
		// Uses the same type code 1 that isInTransaction compares against.
		getService (IPrimitiveTransactionService.class).checkValidTransaction(1);
	    final Object[] parameters = convertParms (parms);
	    final AstQuery astQuery = (AstQuery) query;
		logQuery(astQuery, parameters);		
	    // Validation runs before runReadUncommittedTransaction, outside the callback.
	    computeAndValidateInputArgs(astQuery);
		validateQueryElementsOfSameRoot(astQuery);
		// Evaluated before the block runs, so it reflects the caller's transaction type rather
		// than the one the block executes in.
		final boolean inTransaction = isInTransaction();
	    IRepositoryRunnable<IItemQueryResult> block= new IRepositoryRunnable<IItemQueryResult>() {
	    	@Override
	    	public IItemQueryResult run(IRepositoryDataMediator txMediator)
	    			throws TeamRepositoryException {
	    		IItemQueryResult result = doExecuteItemQuery(astQuery, parameters, null, null, txMediator, inTransaction);
	    		return result;
	    	}};
	    	// Unlike queryItems, the block runs read-uncommitted instead of through
	    	// runInTransaction.
	    	IItemQueryResult finalResult = getInternalPrimitiveTransactionService().runReadUncommittedTransaction(block);
    	return finalResult;
	}
	
	/**
	 * @param contextIds if the caller passes null, concrete subclasses should interpret this as meaning
	 * the default root context(s). If they pass a zero-length array, this is interpreted as meaning
	 * no contexts, and a query executed with these parameters should restrict results to unprotected things only
	 * 
	 */
	private IItemQueryResult executeItemQuery(final IItemQuery query,
			final Object[] parms, final UUID[] contextIds, final Boolean overrideReadAccessControl) throws TeamRepositoryException {
		
		final Object[] parameters = convertParms(parms);
		final AstQuery astQuery = (AstQuery) query;
		logQuery((AstQuery)query, parms);
        // A null query or a null converted parameter array is rejected here, after conversion and
        // logging.
        if (query == null) {
            throw new IllegalArgumentException(QUERY_IS_NULL_ERROR);
        } else if (parameters == null) {
            throw new IllegalArgumentException(PARAMETERS_ARE_NULL_ERROR);
        }

		computeAndValidateInputArgs(astQuery);
		validateQueryElementsOfSameRoot(astQuery);
		final boolean inTransaction = isInTransaction();
		IRepositoryRunnable<IItemQueryResult> block = new IRepositoryRunnable<IItemQueryResult>() {
			@Override
			public IItemQueryResult run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				   		IItemQueryResult result = doExecuteItemQuery(astQuery, parameters, contextIds, overrideReadAccessControl, txMediator, inTransaction);
						return result;
				}};
				// Runs the block through runInTransaction with true as its first argument; the
				// uncommitted entry points use runReadUncommittedTransaction instead.
				IItemQueryResult finalResult = getInternalPrimitiveTransactionService().runInTransaction(true, block);
		return finalResult;
	}

	/**
	 * Times one query with now(). If inTransaction is true, serverPerformQuery returns
	 * QueryFetchRows; otherwise performQuery returns an Object[][]. ItemQueryResult is built from
	 * either, so the measured duration includes wrapping the result.
	 */
	private IItemQueryResult doExecuteItemQuery(final AstQuery query, final Object[] parameters, final UUID[] contextIds,
			final Boolean overrideReadAccessControl, IRepositoryDataMediator txMediator, boolean inTransaction) throws TeamRepositoryException {
		long start = now();
    	IItemQueryResult result;
    	if (inTransaction) {
    		QueryFetchRows data = serverPerformQuery(query, parameters, contextIds, overrideReadAccessControl, txMediator);
			result = new ItemQueryResult(data, query.getReturnType());
    	} else {
    		Object[][] data = performQuery(query, parameters, contextIds, overrideReadAccessControl, txMediator);
    		result = new ItemQueryResult(data, query.getReturnType());
    	}
        long duration = now() - start;
        // Records the parameter count of the converted array, not of the caller's original.
        recordItemCounters(duration, parameters);
		return result;
	}


	@Override
	public IDataQueryResult uncommittedQueryData(
			final IDataQuery query, final Object[] parms) throws TeamRepositoryException {
		getService (IPrimitiveTransactionService.class).checkValidTransaction(1);
		// Data queries go through evaluateRedaction; the item query paths never call it.
		evaluateRedaction(query);
		final Object[] parameters = convertParms (parms);
		final AstQuery astQuery = (AstQuery) query;
		logQuery (astQuery, parameters);
		// Names taken from the query travel with the rows into DataQueryResult.
		final List names = getNamesFrom (astQuery);
		computeAndValidateInputArgs(astQuery);
		validateQueryElementsOfSameRoot(astQuery);
		final boolean inTransaction = isInTransaction();
		IRepositoryRunnable<IDataQueryResult> block= new IRepositoryRunnable<IDataQueryResult>() {
			@Override
			public IDataQueryResult run(IRepositoryDataMediator txMediator)
					throws TeamRepositoryException {
				IDataQueryResult result = doExecuteDataQuery(astQuery, names, parameters, null, null, txMediator, inTransaction);
				return result;
		}};
		IDataQueryResult finalResult = getInternalPrimitiveTransactionService().runReadUncommittedTransaction(block);
	return finalResult;		
	}

	/**
	 * @param contextIds interpretation is the same as 
	 * {@link ServerQueryService#executeItemQuery(IItemQuery, Object[], UUID[], Boolean)}.
	 */
	private IDataQueryResult doQueryData (final IDataQuery query, final Object[] parms, final UUID[] contextIds) throws TeamRepositoryException {
	    // Here the null checks come before redaction, conversion and logging, unlike in
	    // executeItemQuery.
	    if (query == null) {
            throw new IllegalArgumentException (QUERY_IS_NULL_ERROR);
        } else if (parms == null) {
            throw new IllegalArgumentException (PARAMETERS_ARE_NULL_ERROR);
        }	    
		evaluateRedaction(query);
        final Object[] parameters = convertParms (parms);
        final AstQuery astQuery = (AstQuery) query;
        logQuery (astQuery, parms);
        
        final List names = getNamesFrom (astQuery);
        computeAndValidateInputArgs(astQuery);
        validateQueryElementsOfSameRoot(astQuery);
        
		final boolean inTransaction = isInTransaction();
		IRepositoryRunnable<IDataQueryResult > block= new IRepositoryRunnable<IDataQueryResult> () {
        	@Override
			public IDataQueryResult run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
				IDataQueryResult result = doExecuteDataQuery(query, names, parameters, contextIds, null, txMediator, inTransaction);
				return result;}};
		IDataQueryResult finalResult = getInternalPrimitiveTransactionService().runInTransaction(true, block);
		return finalResult;		
	}

	/**
	 * Mirrors doExecuteItemQuery: the inTransaction flag picks serverPerformQuery or performQuery,
	 * then DataQueryResult wraps the rows with the query and its names.
	 */
	private IDataQueryResult doExecuteDataQuery(final IDataQuery query,
			final List names, final Object[] parameters, final UUID[] contextIds,
			final Boolean overrideReadAccessControl, IRepositoryDataMediator txMediator, boolean inTransaction) throws TeamRepositoryException	{
		long start = now();
    	IDataQueryResult dataQueryResult;
    	if (inTransaction) {
    		QueryFetchRows result = serverPerformQuery(query, parameters, contextIds, overrideReadAccessControl, txMediator);
			dataQueryResult = new DataQueryResult(result, query, names);
		} else {
			Object[][] result = performQuery(query, parameters, contextIds, overrideReadAccessControl, txMediator);
			dataQueryResult = new DataQueryResult(result, query, names);
		}
        long duration = now()-start;
        recordDataCounters(duration, parameters);
		return dataQueryResult;
	}
     
    
    
	@Override
	protected void activate() {
		// Sets a static field, so every AbstractQueryResult shares this service's log.
		AbstractQueryResult.LOG = getLog();
		// Both counter sets come from one counter service and differ only by their query-kind
		// name.
		ICounterService counterService = super.getService(ICounterService.class);
		itemCounters = new Counters(counterService, ITEM_NAME);
		dataCounters = new Counters(counterService, DATA_NAME);
	}
    
    @Override
	protected void deactivate() {
		// After this, recording counters would dereference null, so queries must not run once
		// deactivated.
		itemCounters = null;
		dataCounters = null;
	}

	private void recordItemCounters(long durationMs, Object[] parameters) {
		// Total rows is recorded as 0. For example, a 12 ms item query with 3 parameters adds 12
		// to the duration counter, 3 to the parameter counter and 0 to the rows counter.
		itemCounters.recordQueryCounters(durationMs, parameters.length, 0);
	}

	private void recordDataCounters(long durationMs, Object[] parameters) {
		dataCounters.recordQueryCounters(durationMs, parameters.length, 0);
	}

	/**
	 * Holds three range counters, for duration, parameter count and total rows, created under
	 * PROCESSING_GROUP for one query kind.
	 */
	private static class Counters {
		final ICounterService svc;
		final IIntegralRangeCounter durationRange;
		final IIntegralRangeCounter numParametersRange;
		final IIntegralRangeCounter totalRowsRange;

		Counters(ICounterService svc, String queryType) {
			this.svc = svc;
			this.durationRange = svc
					.createIntegralRangeCounter(PROCESSING_GROUP,
							queryType, "Duration"); //$NLS-4$
			this.numParametersRange = svc
					.createIntegralRangeCounter(PROCESSING_GROUP,
							queryType, "Parameter Count"); //$NLS-4$
			this.totalRowsRange = svc.createIntegralRangeCounter(
					PROCESSING_GROUP, queryType, "Total Rows"); //$NLS-4$
		}

		/**
		 * Updates all three counters on every call, in a fixed order.
		 */
		void recordQueryCounters(long durationMs, int numParameters,
				int totalRows) {
			svc.updateIntegralRangeCounter(durationRange, durationMs);
			svc.updateIntegralRangeCounter(numParametersRange, numParameters);
			svc.updateIntegralRangeCounter(totalRowsRange, totalRows);
		}
	}

	/**
	 * Rechecks the parameters against the query's declared parameter types and replaces the array
	 * with the result. It logs the query with deferred writes on the mediator, then lets the
	 * mediator run the query with the metadata and mapping services.
	 */
	protected QueryFetchRows serverPerformQuery (IQuery query, Object[] parameters, UUID[] contextIds, Boolean overrideReadAccessControl, IRepositoryDataMediator mediator) throws TeamRepositoryException
	{
		parameters = validateParameterTypes(((AstQuery) query).getParameterTypes(), parameters);
		logQueryWithDeferredWrites(query, mediator);
		return mediator.serverQueryData(getComponentMetadataProviderManagerService(),
				getMappingService(), (AstQuery) query, parameters, overrideReadAccessControl, contextIds);
	}

	/**
	 * Any type code other than 1 counts as in-transaction and selects serverPerformQuery.
	 */
	private boolean isInTransaction() {
		int txType = getService(IPrimitiveTransactionService.class).currentTransactionType();
		// transaction type 1 is an uncommitted read
		if (txType != 1) {
				return true;
		}
		return false;
	}


}
