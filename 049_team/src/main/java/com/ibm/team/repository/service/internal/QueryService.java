/*
 * Runs repository queries of three kinds and pages their results: item queries yield item handles,
 * data queries yield string-valued rows, and text queries parsed from XMI go to the first
 * registered text engine that accepts them. Item and data queries are validated and then executed
 * inside a transaction through the data mediator. Their rows may be interned against a shared row
 * pool, and the full result is stored in an LRU cache under a fresh UUID token whenever it exceeds
 * the first page. fetchPage later serves further pages from that cache by token, choosing the page
 * kind from the stored query. Per-family Counters record timings, sizes, cached bytes and fetch
 * progress; activate sets up the cache, counters and text registry these paths rely on.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.QueryExpiredException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.queryast.AggregateFunction;
import com.ibm.team.repository.common.internal.queryast.AggregateFunctionType;
import com.ibm.team.repository.common.internal.queryast.AstQuery;
import com.ibm.team.repository.common.internal.queryast.ElementType;
import com.ibm.team.repository.common.internal.queryast.FeaturePath;
import com.ibm.team.repository.common.internal.queryast.InputArg;
import com.ibm.team.repository.common.internal.queryast.Literal;
import com.ibm.team.repository.common.internal.queryast.NumericScalarFunction;
import com.ibm.team.repository.common.internal.queryast.PseudoVariable;
import com.ibm.team.repository.common.internal.queryast.ScalarFunction;
import com.ibm.team.repository.common.internal.queryast.SelectionElement;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.DataQueryPage;
import com.ibm.team.repository.common.model.ItemQueryPage;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.Scored;
import com.ibm.team.repository.common.model.TextQueryPage;
import com.ibm.team.repository.common.model.Type;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataQueryPage;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.IQueryPage;
import com.ibm.team.repository.common.query.IScored;
import com.ibm.team.repository.common.query.ITextQueryPage;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IIntegralRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.dataaccess.ItemTypesToDBIDs;
import com.ibm.team.repository.service.internal.dataaccess.ResultPool;
import com.ibm.team.repository.service.internal.rdb.ItemsModifiedByTxnAndQueried;
import com.ibm.team.repository.service.internal.textsearch.IInternalTextQueryEngineProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.common.util.Enumerator;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.xmi.XMIResource;
import org.eclipse.emf.ecore.xmi.impl.XMIResourceImpl;

/**
 * Lifecycle-managed service: activate creates the cache, pool, counters and registry, and
 * deactivate nulls them. Fields that may be cleared are volatile, and several readers copy them to
 * a local before a null check.
 */
public class QueryService extends AbstractService implements IQueryService {
    /**
     * Used both to turn the text pattern into bytes and as the XMI resource encoding, so parsing
     * decodes with the same charset that encoded the pattern.
     */
    private static final String ENCODING = "UTF-8";
	
	/**
	 * Receives query strings and parameter lists at debug level; callers test isDebugEnabled first
	 * so the strings are built only when they will be logged.
	 */
	protected static Logger ejbQlLogger = Logger.getLogger("ejbQlLogger");
	protected static Log logger = LogFactory.getLog(QueryService.class);
	

	static EClass SIMPLE_ITEM = RepositoryPackage.eINSTANCE.getSimpleItem();
	
	/**
	 * These messages are thrown as IllegalArgumentException by the entry points before any query
	 * work starts.
	 */
	private static final String QUERY_IS_NULL_ERROR = "Query parameter cannot be null.";
	private static final String PARAMETERS_ARE_NULL_ERROR = "Query parameters cannot be null.";
	private static final String UUID_IS_NULL_ERROR = "Query UUID token cannot be null.";
	private static final String PATTERN_IS_NULL_ERROR = "Text search pattern cannot be null.";

	/**
	 * Built in activate from the querycache.size property and set to null by deactivate; holds
	 * full results keyed by the string form of the page token.
	 */
	private volatile LRUCache cache = null;
        // null unless result sharing is enabled
        private volatile ResultPool resultPool = null;

	// counter groups
	private static final String SUMMARY_GROUP = "Query Summary"; //$NON-NLS-1$
	/**
	 * Counter group names, passed as the first argument when counters are created; SUMMARY_GROUP
	 * holds only the page-miss counter.
	 */
	private static final String PROCESSING_GROUP = "Query Processing"; //$NON-NLS-1$
	private static final String CACHING_GROUP = "Query Result Caching"; //$NON-NLS-1$
	private static final String FETCHING_GROUP = "Query Result Fetching"; //$NON-NLS-1$

	// counter group families
	private static final String TEXT_NAME = "Text Queries"; //$NON-NLS-1$
	/**
	 * Family names; activate builds one Counters set per family, so each query kind reports under
	 * its own name.
	 */
	private static final String ITEM_NAME = "Item Queries"; //$NON-NLS-1$
	private static final String DATA_NAME = "Data Queries"; //$NON-NLS-1$

	/**
	 * The three result-sharing counters use this string as both group and family and differ only
	 * by the label that follows.
	 */
	private static final String RESULT_SHARING_GROUP   = "Query Result Sharing"; //$NON-NLS-1$
	private static final String RESULT_SHARING_DUPLICATE = "Duplicate"; //$NON-NLS-1$
        private static final String RESULT_SHARING_UNIQUE = "Total Processed"; //$NON-NLS-1$
        private static final String RESULT_SHARING_TIME = "Time (in ms)"; //$NON-NLS-1$
	
	/**
	 * Null before activate and after deactivate, so each user copies the field to a local and
	 * skips recording when it is null.
	 */
	private volatile Counters textCounters;
	private volatile Counters itemCounters;
	private volatile Counters dataCounters;
	/**
	 * Incremented by doFetchPage when a token is not found in the cache.
	 */
	private volatile IScalarCounter pageMissCounter;
	private volatile IIntegralRangeCounter resultSharingTimeCounter;
        private volatile IScalarCounter resultSharingTotalCounter;
        private volatile IScalarCounter resultSharingDuplicateCounter;
	
	/**
	 * Also used by cacheQueryResult to update the result-sharing counters while result sharing is
	 * on.
	 */
	private ICounterService counterService;
	
	/**
	 * Supplies the text-engine provider descriptors that doTextSearch offers each parsed query to;
	 * started in activate and stopped in deactivate.
	 */
	private InternalTextQueryEngineProviderRegistry textQueryEngineRegistry;

    // Track largest result set logged thus far in order to minimally throttle the warnings
    private int largestResultSetLogged = 0;

    // configuration properties
    private static final String PROPERTY_SHARE_RESULTS = "querycache.resultSharing"; //$NON-NLS-1$
    /**
     * Integer threshold read on every cacheQueryResult call; when it is absent or negative, no
     * result-size warning is written.
     */
    private static final String PROPERTY_LOG_RESULT_SIZE = "querycache.logResultSize"; //$NON-NLS-1$
	/**
	 * Builds the cache from querycache.size, sets up result sharing, creates the three Counters
	 * families plus the summary and sharing counters, and starts the text-engine registry.
	 */
	@Override
	protected void activate() {
		Integer queryCacheSize = getIntegerConfigProperty("querycache.size"); //$NON-NLS-1$
		cache = new LRUCache(queryCacheSize);
		updateResultPool();
		counterService = super.getService(ICounterService.class); 
		textCounters = new Counters(counterService, TEXT_NAME);
		itemCounters = new Counters(counterService, ITEM_NAME);
		dataCounters = new Counters(counterService, DATA_NAME);
		pageMissCounter = 
			counterService.createScalarCounter(SUMMARY_GROUP, "Page", "Miss"); //$NON-NLS-1$ //$NON-NLS-2$


                // Each interning pass reports its elapsed milliseconds here, and the total and
                // duplicate counters below receive row counts from the same pass.
                resultSharingTimeCounter = 
                    counterService.createIntegralRangeCounter(
                        RESULT_SHARING_GROUP,
                        RESULT_SHARING_GROUP, 
                        RESULT_SHARING_TIME
                    );

                resultSharingTotalCounter =
                    counterService.createScalarCounter(
                        RESULT_SHARING_GROUP,
                        RESULT_SHARING_GROUP,
                        RESULT_SHARING_UNIQUE
                    );

                resultSharingDuplicateCounter =
                    counterService.createScalarCounter(
                        RESULT_SHARING_GROUP,
                        RESULT_SHARING_GROUP,
                        RESULT_SHARING_DUPLICATE
                    );
		
		textQueryEngineRegistry = new InternalTextQueryEngineProviderRegistry();
		textQueryEngineRegistry.start();
	}

        /**
         * Runs after a configuration change, so turning querycache.resultSharing on or off takes
         * effect without reactivating; the query cache keeps its existing size.
         */
        @Override
        protected void configurationChanged()
        {
            super.configurationChanged();
            updateResultPool();
        }

        private void updateResultPool()
        {
            // Locks the same monitor as cacheQueryResult, so the pool cannot be swapped or dropped
            // while rows are being interned against it.
            synchronized(this)
            {
                // Turning sharing off drops the pool and everything interned in it. Turning it on
                // again starts an empty pool, while a pool that stays enabled is kept with its
                // contents.
                if ( !getBooleanConfigProperty(PROPERTY_SHARE_RESULTS) ) {
                    resultPool = null;
                } else if ( resultPool == null ) {
                    resultPool = new ResultPool();
                }
            }
        }

    /**
     * Readers that copy a field to a local and null-check it skip their work after this runs; the
     * text registry is stopped before its reference is dropped.
     */
    @Override
    protected void deactivate() {
		textCounters = null;
		itemCounters = null;
		dataCounters = null;
		pageMissCounter = null;
		cache = null;
		textQueryEngineRegistry.stop();
		textQueryEngineRegistry = null;
		counterService = null;
        resultPool = null;
	}

	// Upper bound on the page size a client may request.
	private static final int MAX_FETCH_BATCH_SIZE = 512;

	/**
	 * Converts parameters, logs the query and its one-based parameter list at debug level, and
	 * rejects a null query or parameters. It then runs doExecuteItemQuery through runInTransaction
	 * with retryIfReadOnly set and the page size clamped to MAX_FETCH_BATCH_SIZE.
	 */
	private IItemQueryPage executeItemQuery(
		final IItemQuery query, Object [] parms, final int pageSize)		   		 
			throws TeamRepositoryException {

		final Object[] parameters= convertParms(parms);
    	
        if (ejbQlLogger.isDebugEnabled()){
        	ejbQlLogger.debug(((AstQuery)query).getQueryString());
        	// Example: two parameters "a" and 5 produce "parm 1: a, parm 2: 5"; the separator is
        	// omitted after the last one.
        	if (parameters.length > 0 ) {
        		StringBuffer buffer = new StringBuffer();
        		for (int i = 0; i < parameters.length; i++) {
        			String pattern = "parm {0}: {1}"; //$NON-NLS-1$
        			buffer.append(NLS.bind(pattern, new Object[] { Integer.valueOf(i+1), parameters[i] }));
        			if (i < parameters.length -1) buffer.append(", "); //$NON-NLS-1$
        		}
        		ejbQlLogger.debug(buffer);
        	}
        }
    	
		if (query == null) {
			throw new IllegalArgumentException(QUERY_IS_NULL_ERROR);
		}
		
		if (parameters == null) {
			throw new IllegalArgumentException(PARAMETERS_ARE_NULL_ERROR);
		}
    	final boolean retryIfReadOnly = true;
   		IItemQueryPage finalResult = getInternalTransactionService().runInTransaction(
    				retryIfReadOnly, new IRepositoryRunnable<IItemQueryPage>() {
	    	    		public IItemQueryPage run(IRepositoryDataMediator txMediator)
	    					throws TeamRepositoryException {    		
	    	    				// Requests above 512 are cut to 512, so 1000 becomes 512; smaller
	    	    				// values, including zero or negatives, pass through unchanged.
	    	    				int checkedPageSize = pageSize;	
	    	    				if(pageSize > MAX_FETCH_BATCH_SIZE) {
	    	    					checkedPageSize = MAX_FETCH_BATCH_SIZE;
	    	    				}
	    	    				IItemQueryPage result = doExecuteItemQuery(query, parameters,checkedPageSize, txMediator);
	    	    				return result;
	    	    		}
    	    	});	
		return finalResult;
    }
    
	/**
	 * Returns a later page of a result cached by an earlier query call, identified by the token on
	 * that call's first page. It throws QueryExpiredException when the result is no longer cached,
	 * including when it was never cached because it fit in the first page.
	 */
	public IQueryPage fetchPage(UUID token, int startIndex, int pageSize)
			throws TeamRepositoryException {
		
		if (token == null) {
			throw new IllegalArgumentException(UUID_IS_NULL_ERROR);
		}
		
		// Uses the same clamp as the query entry points, so later pages never exceed 512 rows.
		int checkedPageSize = pageSize;
		if (pageSize > MAX_FETCH_BATCH_SIZE) {
			checkedPageSize = MAX_FETCH_BATCH_SIZE;
		}
		
		// Pages are served from the result cache without starting a transaction.
		IQueryPage page = doFetchPage(token, startIndex, checkedPageSize);

		return page;
	}
	
	/**
	 * Rejects a null pattern, then runs doTextSearch in a transaction with the same 512-row page
	 * clamp as the item and data entry points.
	 */
	public ITextQueryPage executeTextQuery(final String pattern, final int pageSize)
			throws TeamRepositoryException {
		if (pattern == null) {
			throw new IllegalArgumentException(PATTERN_IS_NULL_ERROR);
		}
		
		
        final boolean retryIfReadOnly = true;
		ITextQueryPage finalResult = getInternalTransactionService().runInTransaction(
				retryIfReadOnly, new IRepositoryRunnable<ITextQueryPage>() {
    	    		public ITextQueryPage run(IRepositoryDataMediator txMediator)
    					throws TeamRepositoryException {    		
    	    				int checkedPageSize = pageSize;	
    	    				if(pageSize > MAX_FETCH_BATCH_SIZE) {
    	    					checkedPageSize = MAX_FETCH_BATCH_SIZE;
    	    				}
    	    				ITextQueryPage result = doTextSearch(pattern,  checkedPageSize, txMediator);
    	                	return result;
    	    		}
    	    	});	    		    	
		return finalResult;
	}
	
	/**
	 * With no provider registered, returns an empty page with a fresh, uncached token, so fetching
	 * by that token would throw QueryExpiredException. Otherwise it parses the pattern as XMI and
	 * hands each parsed object to the providers in registry order until one accepts it. The
	 * accepted result is cached when larger than a page, and its first page is returned.
	 */
	private ITextQueryPage doTextSearch(String pattern, int pageSize, IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
		
		List<IInternalTextQueryEngineProviderDescriptor> internalTextQueryEngineProviderDescriptors = textQueryEngineRegistry.getInternalTextQueryEngineProviderDescriptors();
		boolean empty = internalTextQueryEngineProviderDescriptors.isEmpty();
		if (empty) {
			IScored [] scoredResults = new IScored[0];			
			TextQueryPage page = createTextQueryPage(scoredResults, 0, 0, UUID.generate());
			return page;
		}
		
		// the text query pattern is an XMI document
		List content = null;
        XMIResource res = null;
		try {			
			ByteArrayInputStream in = null;
			in = new ByteArrayInputStream(pattern.getBytes(ENCODING));
			res = new XMIResourceImpl();
			res.setEncoding(ENCODING);
			// do not resolve external entities or DTDs in client-supplied XML
			Map<String, Boolean> parserFeatures = new HashMap<String, Boolean>();
			parserFeatures.put("http://xml.org/sax/features/external-general-entities", Boolean.FALSE); //$NON-NLS-1$
			parserFeatures.put("http://xml.org/sax/features/external-parameter-entities", Boolean.FALSE); //$NON-NLS-1$
			parserFeatures.put("http://apache.org/xml/features/nonvalidating/load-external-dtd", Boolean.FALSE); //$NON-NLS-1$
			Map<Object, Object> loadOptions = new HashMap<Object, Object>();
			loadOptions.put(XMIResource.OPTION_PARSER_FEATURES, parserFeatures);
            // A malformed pattern makes load throw IOException, which surfaces as
            // TeamRepositoryException; content is then the list of root objects of the parsed
            // document.
            res.load(in, loadOptions); 
            content = res.getContents();
		} catch (UnsupportedEncodingException x) {
			throw new TeamRepositoryException(x);
		} catch (IOException x) {
			throw new TeamRepositoryException(x);
		}
		
		// Each parsed query object is offered to the registered engines; the first one that accepts it runs it.

		if (content != null) {
			// The first provider that accepts an object returns from the method, so the remaining
			// parsed objects are never looked at. If no provider accepts any object, the loops end
			// and the error below is thrown.
			Iterator iterator = content.iterator();		
			while (iterator.hasNext()) {
				Object next = iterator.next();
				Iterator<IInternalTextQueryEngineProviderDescriptor> iterator2 = internalTextQueryEngineProviderDescriptors.iterator();
				while (iterator2.hasNext()) {					
					IInternalTextQueryEngineProviderDescriptor internalTextQueryEngineProviderDescriptor = iterator2.next();
					IExtensionServiceElementDescriptor<IInternalTextQueryEngineProvider> extensionServiceElementDescriptor = internalTextQueryEngineProviderDescriptor.getExtensionServiceElementDescriptor();
					IInternalTextQueryEngineProvider internalTextQueryEngineProvider = null;
					try {
						// A provider whose implementation cannot be obtained is logged and
						// skipped, and the search continues with the next provider.
						internalTextQueryEngineProvider = extensionServiceElementDescriptor.getImplementation();
					} catch (TeamServiceRegistryException exception) {
						String message = exception.getMessage();
						logger.error(message, exception);						
					}
					if (internalTextQueryEngineProvider != null && internalTextQueryEngineProvider.canExecuteQuery(next)) {
						long startTime = System.currentTimeMillis();
						
						Scored [] scoredResults = internalTextQueryEngineProvider.executeScoredQuery(next); // delegate to first matching query engine provider
						
	                    UUID token = UUID.generate();
	
	                    // A null query marks this entry as a text result; doFetchPage and the
	                    // eviction accounting in cacheResult test getQuery() for null to choose
	                    // text handling.
	                    CachedQueryResult cacheable =
	                        new CachedQueryResult(null, scoredResults);
	                    // Zero when the whole result fits in pageSize or caching is off; that zero
	                    // also keeps the cached-now and not-yet-fetched totals unchanged in
	                    // recordQueryCounters.
	                    long bytesCached = cacheResult(token, cacheable, pageSize);
						Object[] actuals = cacheable.getSubset(0, pageSize);
						
						// getSubset returns Object[], so each element is cast back to IScored for
						// the page.
						IScored[] convertedResults = new IScored[actuals.length];
						for (int i = 0; i < actuals.length; i++) {
							convertedResults[i] = (IScored) actuals[i];
						}
						// resultSize is the full hit count and size is the page length: 1200 hits
						// with pageSize 512 give a first page of 512 entries at start 0 with
						// result size 1200.
						TextQueryPage firstPage = createTextQueryPage(convertedResults, scoredResults.length, 0, token);
						
						long endTime = System.currentTimeMillis();
						long durationMs = endTime - startTime;
						
						Counters counters = textCounters;
						if (counters != null) {
							counters.recordQueryCounters(durationMs, 0, cacheable.getFullResultLength(), firstPage.getSize(), bytesCached);
						}
			
						return firstPage;
					}					
				}
			}
		}
		
		// no registered query engine provider accepted the query
		throw new TeamRepositoryException("No matching query engine found.");	 //$NON-NLS-1$
	}
	
	/**
	 * Runs the data query, interns and caches the rows, and builds the first page; names supplies
	 * one column name per declared return type. The recorded duration covers the query, caching
	 * and page building.
	 */
	private IDataQueryPage doExecuteDataQuery(IDataQuery query, List names, Object[] parameters, int pageSize,
			IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		
		long startTime = System.currentTimeMillis();
		
    	Object [][] result = performQuery(query, parameters, txMediator);
    	

    	// May replace rows in result with pooled instances and may log a warning for a large
    	// result before wrapping it.
    	CachedQueryResult cacheable = cacheQueryResult(query, result);

    	UUID token = UUID.generate();

    	// A token is generated even when the result is not cached; it is returned on the page
    	// either way.
    	long bytesCached = cacheResult( token, cacheable, pageSize );

    	Object [] actuals = cacheable.getSubset(0, pageSize);
    	DataQueryPage firstPage = createDataQueryPage(actuals, query, names, 
    			result.length, 0, token);    	   		    	       	

		long endTime = System.currentTimeMillis();
		long durationMs = endTime - startTime;
		
		Counters counters = dataCounters;
		if (counters != null) {
			counters.recordQueryCounters(durationMs, parameters.length, result.length, firstPage.getSize(), bytesCached);
		}
    	
    	return firstPage;
	}
	
	/**
	 * Same flow as doExecuteDataQuery, except that the first page's rows are turned into item
	 * handles using the query's return type.
	 */
	private IItemQueryPage doExecuteItemQuery(IItemQuery query, Object[] parameters, int pageSize,
			IRepositoryDataMediator txMediator)	throws TeamRepositoryException {
		
		long startTime = System.currentTimeMillis();
		
		Object [][] result = performQuery(query, parameters, txMediator);

    	CachedQueryResult cacheable = cacheQueryResult(query, result);
    	
    	UUID token = UUID.generate(); 
    	
    	long bytesCached = cacheResult( token, cacheable, pageSize );
    	
    	Object [] actuals = cacheable.getSubset(0, pageSize);
    	// Rows hold UUID strings plus an optional type id, which fetchHandles turns into handles.
    	IItemHandle [] firstPage = fetchHandles(actuals, ((AstQuery)query).getReturnType());
    	IItemQueryPage firstPage2 = createItemQueryPage( firstPage, result.length, 0, token);
    		
		long endTime = System.currentTimeMillis();
		long durationMs = endTime - startTime;
		
		Counters counters = itemCounters;
		if (counters != null) {
			counters.recordQueryCounters(durationMs, parameters.length, result.length, firstPage2.getSize(), bytesCached);
		}

		return firstPage2;
	}

    /**
     * With a pool present, each row is looked up under the service lock. When the pool hands back
     * a different array, the row counts as a duplicate and is replaced in place, so the caller's
     * result array then shares pooled rows. Example: 3 rows of which 2 match pooled rows add 3 to
     * the total and 2 to the duplicates.
     */
    private CachedQueryResult cacheQueryResult(IQuery query, Object[][] result) {
        // interns query result
        synchronized(this)
        {
            if ( resultPool != null ) {
                int duplicates = 0;
                long startTime = System.currentTimeMillis();
                for ( int i = 0; i < result.length; i++ ) {
                    Object[] result2 = resultPool.get(result[i]);
                    if ( result2 != result[i] ) {
                        duplicates++;
                        result[i] = result2;
                    }
                }
                long endTime = System.currentTimeMillis();
                counterService.incrementCounter(resultSharingTotalCounter, result.length);
                counterService.incrementCounter(resultSharingDuplicateCounter, duplicates);
                counterService.updateIntegralRangeCounter(resultSharingTimeCounter, endTime - startTime);
            }
        }

        // log size of result set
        Integer resultLogSize = getIntegerConfigProperty(PROPERTY_LOG_RESULT_SIZE);
        // Warns only for results at or above the threshold and larger than any result this
        // instance has already warned about. Example with threshold 1000: 1500 rows warn, then
        // 1200 rows do not, then 2000 rows do.
        if ( resultLogSize != null ) {
            int resultLogThreshold = resultLogSize.intValue();
            if ( resultLogThreshold > -1
                && result.length >= resultLogSize.intValue()
                && result.length > largestResultSetLogged ) {
                largestResultSetLogged = result.length;
                String astQuery = ((AstQuery)query).toJavaString();

                String message = NLS.bind("A result set of {0} entries was seen.  The AstQuery is:\n{1}", new Object[] { result.length, astQuery }); //$NON-NLS-1$
                // Never thrown; it only carries the current stack trace into the log, so the
                // warning shows which call path produced the result.
                Throwable t = new Throwable("A huge result set was found here"); //$NON-NLS-1$
                t.fillInStackTrace();
                logger.warn(message, t);
            }
        }            

        CachedQueryResult cacheable =new CachedQueryResult(query, result);
        return cacheable;
    }

    /**
     * @return size of cached object if object stored in cache, else zero.
     */
    private long cacheResult(UUID token, CachedQueryResult result,
        int pageSize)
    {
        // Results no larger than a page are never cached: 40 rows, or exactly 50, with pageSize 50
        // return 0 and leave no entry behind the token.
        if ( result.getFullResultLength() <= pageSize ) {
            // the whole result fits in the first page
            return 0;
        }

        // Local copy of the volatile field, so a concurrent deactivate cannot null it between the
        // check and the use.
        LRUCache localCache = cache;
        if ( localCache == null || localCache.isCacheDisabled() ) {
            return 0;
        }

        String key = token.getUuidValue();
        // The returned entry, if any, is the one the LRU cache pushed out. Its counters are
        // charged to its own family, not to the new result's: text when its query is null, item
        // when the select list is empty, otherwise data.
        CachedQueryResult evictedResult = localCache.cacheResult(key, result);
        if ( evictedResult != null ) {
            IQuery evictedQuery = evictedResult.getQuery();
            Counters counters = null;
            if (evictedQuery == null) {
                counters = textCounters;
            } else if (isItemQuery(evictedQuery)) {
                counters = itemCounters;
            } else {
                counters = dataCounters;
            }
            if (counters != null) {
                counters.recordEviction(evictedResult);
            }
        }

        // Feeds the bytes-cached counters in recordQueryCounters and is later subtracted by
        // recordEviction.
        return result.getObjectSize();
    }

	// Column count of the first row; all rows are assumed to have the same width.
	private int getDimension( Object[] objs )
	{
		// An empty page yields 0, so fetchHandles treats it as not polymorphic; otherwise objs[0]
		// must be an Object[] row.
		if(objs.length==0) return 0;
		
		Object [] onerow=(Object [])objs[0];
		return onerow.length;
	}

	/**
	 * Translate an item query result into an array of IItemHandles.
	 * @param results a two-dimensional array of Objects. Each element
	 * contains an item-handle-friendly sequence of Objects (at present, two
	 * Strings denoting UUIDs, plus optionally an item-type-id Integer).
	 */
	private IItemHandle[] fetchHandles(Object[] results, IItemType returnType)
			throws TeamRepositoryException {
		// column 1: String
		String[] uuids = unwrap(results, 0);
		// column 2: String
		String[] stateIds = unwrap(results, 1);
                // column 3: Integer
                int[] instanceTypeIds = null;

		// The subclass discriminator is present if the width of each row is three.
		final boolean isPolymorphic = getDimension(results) > 2;
		if (isPolymorphic) {
                    instanceTypeIds = unwrapInt(results, 2);
                }

		// One handle per row; uuids.length equals the number of rows.
		IItemHandle[] result = new IItemHandle[uuids.length];

		// Without the third column every row uses returnType; with it, the type is looked up per
		// row.
		int instanceTypeId = -1;
                IItemType instanceType = returnType;

		// now fill the array in
        for (int i = 0; i < result.length; i++) {
        	// A null id is logged but not rejected, and the row still goes on to createItemHandle.
        	UUID itemId = UUID.valueOf(uuids[i]);
        	if(itemId == null) {
        		getLog().warn("Returned itemId is null"); //$NON-NLS-1$
        	}	
        	UUID stateId = UUID.valueOf(stateIds[i]);

        	if (isPolymorphic) {
				instanceTypeId = instanceTypeIds[i];
				// Reverse of the getDBID lookup that validateParameterTypes uses for ItemType
				// parameters.
				instanceType = ItemTypesToDBIDs.INSTANCE.getType(instanceTypeId);

				// A single row of an incompatible type fails the whole page with
				// TeamRepositoryException.
				if (!isSubclass(instanceType, returnType)) {
					String pattern = "{0} is not an instance of return type: {1}"; //$NON-NLS-1$
					String message = NLS.bind(pattern,new Object[]{instanceType.getName(), returnType.getName()});
					throw new TeamRepositoryException(message);
				}
			}

			result[i] = instanceType.createItemHandle(itemId, stateId);
		}
		
		return result;
	}

	// The user supplied item query could have retrieved a different but
	// compatible ItemType from the database.
	private boolean isSubclass(IItemType instanceType, IItemType returnType) {
		// EClass.isSuperTypeOf also holds when both classes are the same, so rows of exactly
		// returnType pass.
		EClass supertype = ItemUtil.getTypeEClass((Type)returnType);
		EClass subtype = ItemUtil.getTypeEClass((Type)instanceType);

		return supertype.isSuperTypeOf(subtype);
	}

	/**
	 * Validation comes first because it rewrites ItemType parameters to database ids in place
	 * before queryData sees them. The deferred-write check only logs and never changes the query,
	 * and rows keep the order queryData listed them in.
	 */
	private Object [][] performQuery(IQuery query, Object[] parameters, IRepositoryDataMediator txMediator) throws TeamRepositoryException {
		parameters = validateParameterTypes(((AstQuery)query).getParameterTypes(), parameters);
		
		logQueryWithDeferredWrites(query, txMediator);
		
    	List<Object[]> result = 
    		txMediator.queryData(getComponentMetadataProviderManagerService(), getMappingService(), (AstQuery)query, parameters);
    	Object [][] objects= (Object[][])result.toArray(new Object[result.size()][]);
    	
    	return objects;
	}
	
	
	
	/**
	 * Looked up on every call rather than kept in a field.
	 */
	private IComponentMetadataProviderManagerService getComponentMetadataProviderManagerService() {
		return getService(IComponentMetadataProviderManagerService.class);
    }
	
    private IMappingService getMappingService() {
		return getService(IMappingService.class);
    }
   	
	/*
	 * Builds the requested page from a cached result set. Throws
	 * QueryExpiredException if the result set is no longer cached.
	 */
	private IQueryPage doFetchPage(UUID token, int startIndex, int pageSize) 
			throws TeamRepositoryException {
		// Null when the token's result was never cached, because it fit in one page or caching was
		// off, or when it has been evicted.
		CachedQueryResult results = cache.getResultsFromCache(token.getUuidValue());
		if (results == null) {
            // The counter service is looked up afresh and both it and the counter are
            // null-checked, so a miss after deactivate still throws QueryExpiredException without
            // counting.
            final ICounterService svc = super.getService(ICounterService.class);
			final IScalarCounter counter = pageMissCounter;
            if (svc != null && counter != null)
            	svc.incrementCounter(counter, 1);
            
			throw new QueryExpiredException(NLS.bind("Query {0} expired.", new Object[] { token.getUuidValue() })); //$NON-NLS-1$
		}
		
		// The unfetched counts before and after getSubset let recordFetch move the running
		// not-yet-fetched total by the rows this call took.
		int oldUnfetchedCount= results.getUnfetchedCount();
		
		Object [] subsetResult = results.getSubset(startIndex, pageSize);

		int newUnfetchedCount= results.getUnfetchedCount();

        IQueryPage page = null;
		Counters counters = null;
        // Same dispatch rule as in cacheResult: a null query means text, an empty select list
        // means item, anything else is data.
        if(results.getQuery() == null) { // text query
        	IScored convertedResults [] = new IScored[subsetResult.length];
            for(int i = 0; i < subsetResult.length; i++) {
            	convertedResults[i] = (IScored) subsetResult[i];
            }            
            
            page = createTextQueryPage(convertedResults, results.getFullResultLength(), startIndex, token);
        	
            counters = textCounters;
        } else if(!isItemQuery(results.getQuery())) {
    		IDataQuery dataQuery = (IDataQuery) results.getQuery();
        	// Column names come from the stored query's data field names.
        	List<String> names = ((AstQuery)dataQuery).getDataFieldNames();
        	page =  createDataQueryPage(subsetResult, dataQuery, names,
        			results.getFullResultLength(), startIndex, token);
	
     		counters = dataCounters;
    	} else {
            // item query
            final IItemType returnType = ((AstQuery)results.getQuery()).getReturnType();

            // Handles are built on each fetch; only the raw rows live in the cache.
            final IItemHandle[] itemHandles =
                fetchHandles(subsetResult, returnType);

            page = 
            	createItemQueryPage( itemHandles, results.getFullResultLength(), startIndex, token );

            counters = itemCounters;
        }
        
    	if (counters != null) {
    		counters.recordFetch(page, oldUnfetchedCount, newUnfetchedCount);
    	}

        return page;
	}
	
	/**
	 * Data queries carry a select list; an item query has none and returns whole items as handles.
	 */
	private boolean isItemQuery(IQuery q) {
		 return ((AstQuery)q).getSelectList().isEmpty();
		
	}
	
	
	/**
	 * Builds one DataField per declared return type, named from names at the same position, then
	 * flattens rows into rawData row by row as strings. Example: 2 columns and 3 rows give 6 raw
	 * entries. A null row adds nothing, and a null cell adds a null entry.
	 */
	private DataQueryPage createDataQueryPage(Object[] results, IDataQuery query, List<String> names,
			int resultSetSize,int startIndex, UUID token)
			throws InternalRepositoryException {
		DataQueryPage page= RepositoryFactory.eINSTANCE.createDataQueryPage();
    	page.setResultSize(resultSetSize);
    	page.setSize(results.length);
    	page.setStartPosition(startIndex);
    	page.setToken(token);
    	
    	int[] parsedReturnTypes = ((AstQuery)query).getReturnTypes();
    	for (int i = 0; i < parsedReturnTypes.length; i++) {
			DataField field = RepositoryFactory.eINSTANCE.createDataField(); 
			field.setFieldType(parsedReturnTypes[i]);
			// names needs at least as many entries as there are return types, or List.get throws
			// IndexOutOfBoundsException.
			field.setName((String)names.get(i));
		
			page.getDataFields().add(field);
		}
    	
    	// Only the first row's width is checked against the declared return types.
    	if ((results.length > 0) && results[0] != null) {
	    	if (((Object []) results[0]).length != parsedReturnTypes.length) { 
	    		throw new IllegalStateException("Mismatch between declared return types and data returned; check query"); //$NON-NLS-1$
	    	}
	    	for (int i = 0; i < results.length; i++) {
	            if (results[i]!= null) {
	            	Object[] currentRow = (Object[])results[i];
				
					for (int j = 0; j < currentRow.length; j++) {
						Object each = currentRow[j] ;
						if(each == null) {
							page.getRawData().add(null);
						} else  if(parsedReturnTypes[j] == 7) { // item type column
							Integer dbid;
							if(each instanceof BigDecimal) {
								dbid = ((BigDecimal)each).intValueExact();
							} else {
								 dbid = (Integer)each;
							}
							ItemType type = ItemTypesToDBIDs.INSTANCE.getType(dbid);
							page.getRawData().add(ItemUtil.itemType2String(type));
						} else {
							// Every other non-null value is sent as its toString text.
							page.getRawData().add(each.toString());
						}
					}
	            }
	    	}
    	}
		
		return page;
	}
		
    /**
     * size is set from the array length, while null entries are left out of the handle list.
     */
    private ItemQueryPage createItemQueryPage(IItemHandle[] results, 
    		int resultSetSize, int startIndex, UUID token) {
    	ItemQueryPage page= RepositoryFactory.eINSTANCE.createItemQueryPage();
    	page.setResultSize(resultSetSize);
    	page.setSize(results.length);
    	page.setStartPosition(startIndex);
    	page.setToken(token);
    	for (int i = 0; i < results.length; i++) {
            if (results[i]!= null)
            	page.getItemHandles().add(results[i]);
    	}
    	return page;	
    }
    
    /**
     * Same as createItemQueryPage, but for scored text hits.
     */
    private TextQueryPage createTextQueryPage(IScored[] results, 
    		int resultSetSize, int startIndex, UUID token) {
    	TextQueryPage page= RepositoryFactory.eINSTANCE.createTextQueryPage();
    	page.setResultSize(resultSetSize);
    	page.setSize(results.length);
    	page.setStartPosition(startIndex);
    	page.setToken(token);
    	for (int i = 0; i < results.length; i++) {
            if (results[i]!= null)
            	page.getScoredHandles().add(results[i]);
    	}
    	return page;	
    }

	// maps a data field type code to the Java class name expected for it
	private String getTypeName(int typeCode) {
		// Codes outside 0 to 7 return null, and isInstanceOf then matches no class name. Such a
		// parameter is therefore rejected unless it is null, an IItemHandle or an ItemType.
		switch(typeCode) {
		case 0:  return Integer.class.getName();
		case 1:  return Boolean.class.getName();
		case 2:  return String.class.getName();
		case 3:  return Timestamp.class.getName();
		case 4:  return UUID.class.getName();
		case 5:  return BigDecimal.class.getName();
		case 6:  return Long.class.getName();
		case 7:  return IItemType.class.getName();
		}		
		return null;
	}

	/**
	 * Checks if the submitted parameters match the required parameter types for the query.  
	 * It is required that the parameters are of an identical type, but coercion is not yet
	 * provided.
	 * @param parameterTypes
	 * @param parameters
	 * @return the supplied array, with ItemTypes replaced by their database ids.
	 * @throws TeamRepositoryException
	 */
	private Object[] validateParameterTypes(int[] parameterTypes, Object[] parameters) throws TeamRepositoryException {
		// Walks the declared types in order. Example with types [2, 0]: ["a"] fails as
		// insufficient when index 1 is reached, and ["a", 5, "x"] passes both checks but ends with
		// count 2 against 3 parameters and fails as excessive. Null values match any type, and
		// IItemHandle or ItemType values are accepted whatever type is declared.
		if (parameters == null) throw new TeamRepositoryException("Null parameters array submitted to query."); //$NON-NLS-1$
		if (parameterTypes == null) throw new TeamRepositoryException("Null parameter types provided to query."); //$NON-NLS-1$
		
		int count = 0;
		while (count < parameterTypes.length) {
			String typeName = getTypeName(parameterTypes[count]);
			if (count >= parameters.length) throw new TeamRepositoryException("Insufficient number of parameters provided to query."); //$NON-NLS-1$
			if (parameters[count] == null) {
				// null matches any parameter type
				count++;
				continue;
			}
			Class parameterClass = parameters[count].getClass();
			
			if (! (parameters[count] instanceof IItemHandle ||
					parameters[count] instanceof ItemType ||
					isInstanceOf(parameterClass, typeName))) {
				
				throw new TeamRepositoryException(NLS.bind("Incorrectly typed parameter submitted to query; Parameter {0} was {1} but {2} was expected", new Object[] { Integer.valueOf(count), parameterClass, typeName })); //$NON-NLS-1$
			}
			
			// ItemType values are rewritten in place, so the caller's array then holds the
			// database id; abstract types are refused first.
			if (parameters[count] instanceof ItemType) {
				ItemType aType = (ItemType) parameters[count];
				if (aType.isAbstract()) {
					throw new InternalRepositoryException(NLS.bind("The filter element type ''{0}'' cannot be used as the type element in a IsTypeOf predicate", new Object[] { aType.getClass() })); //$NON-NLS-1$
				}
				// item types are passed to the database as their ids
				int i = ItemTypesToDBIDs.INSTANCE.getDBID(aType);
				parameters[count] = new Integer(i);
			}
			count++;
		}
		if (count != parameters.length) throw new TeamRepositoryException("Excessive number of parameters provided to query."); //$NON-NLS-1$
		
		return parameters;
	}

	// Compares class names along the type hierarchy instead of loading the expected class.
	private boolean isInstanceOf(Class clazz, String expectedTypeName) {
		// Walks the superclass chain and every interface recursively, comparing names, so no class
		// needs loading. A subclass of Timestamp matches "java.sql.Timestamp" through its
		// superclass, and an implementation of IItemType matches through its interfaces.
		String className = clazz.getName();
		if (className.equals(expectedTypeName)) {
			return true;
		}

		Class superClass = clazz.getSuperclass();
		if (superClass != null) {
			if (isInstanceOf(superClass, expectedTypeName)) {
				return true;
			}
		}

		Class[] interfaces = clazz.getInterfaces();
		for (int i = 0; i < interfaces.length; i++) {
			if (isInstanceOf(interfaces[i], expectedTypeName)) return true;
		}

		return false;
	}

	// column is zero-based
	private int[] unwrapInt(Object[] obj, int column)
	{
		// Values must be BigDecimal or Integer, or the cast throws ClassCastException;
		// BigDecimal.intValue drops any fraction.
		int[] result= new int[obj.length];
		for (int i = 0; i < result.length; i++) {
        	Object[] row =(Object[]) obj[i];
            if (row[column] instanceof BigDecimal)
                result[i] = ((BigDecimal) row[column]).intValue();
            else
                result[i] = ((Integer) row[column]).intValue();
        }
		return result;
	}
	
	// column is zero-based
	private String[] unwrap(Object[] obj, int column)
	{
		// Each cell must be a String or null, or the cast throws ClassCastException.
		String[] result= new String[obj.length];
		
		for (int i = 0; i < result.length; i++) {
        	Object[] row =(Object[]) obj[i];
        	result[i] = (String) row[column];        	
        }
		return result;
	}

	private IInternalTransactionService getInternalTransactionService() {
		return getService(IInternalTransactionService.class);
	}

	
	/**
	 * Debug-logs the query, fills and checks the query's input-argument map, and requires every
	 * feature path to share the root type. It then executes through executeItemQuery, which adds
	 * the null checks, transaction and page clamp.
	 */
	public IItemQueryPage queryItems(final IItemQuery query, Object [] parms,
			final int pageSize) throws TeamRepositoryException {
		
		if (ejbQlLogger.isDebugEnabled()){
        	ejbQlLogger.debug(((AstQuery)query).toJavaString());
        }
		
		final Object[] parameters = convertParms(parms);
		final AstQuery astQuery = (AstQuery)query;
		computeAndValidateInputArgs(astQuery);
		validateQueryElementsOfSameRoot(astQuery);
		return executeItemQuery(query, parameters, pageSize);			
	}
	
	/**
	 * Registers every InputArg in the tree under its number, keeping the first one seen for each
	 * number, then requires keys "1" through n, where n is the map size. Example: arguments
	 * numbered 1 and 3 give size 2, "2" is missing, and an IllegalArgumentException is thrown. The
	 * gap check runs only when the tree contains an InputArg.
	 */
	private void computeAndValidateInputArgs(AstQuery astQuery){
		boolean inputArgPresent = false;
		for (TreeIterator iterator = astQuery.eAllContents(); iterator.hasNext();) {
			Object object = iterator.next();
			if(object instanceof InputArg){
				InputArg inputArg = (InputArg)object;
				InputArg inputArg2 = (InputArg)astQuery.getInputArgs().get(String.valueOf(inputArg.getNum()));
				if(inputArg2 == null) {
					astQuery.getInputArgs().put(String.valueOf(inputArg.getNum()), inputArg);
				} 
				inputArgPresent = true;
			}
		}
		if(inputArgPresent) {
			EMap inputArgs = astQuery.getInputArgs();
			int inputArgSize = inputArgs.size();
			for (int i = 0; i < inputArgSize; i++) {
				if(!inputArgs.containsKey(String.valueOf(i+1))) {
					throw new IllegalArgumentException("There are gaps in query input arguments. All the input arguments created are not used in the query."); //$NON-NLS-1$
				}
			}
		}
	}
	
	

	/**
	 * Any FeaturePath whose root item type differs by equals from the query's root item type makes
	 * the query fail with IllegalArgumentException. The message names the query's return item type
	 * and the path's root type.
	 */
	private void validateQueryElementsOfSameRoot(AstQuery astQuery){
		for (TreeIterator iterator = astQuery.eAllContents(); iterator.hasNext();) {
			Object object = iterator.next();
			if(object instanceof FeaturePath) {
				FeaturePath featurePath = (FeaturePath)object;
				if(!featurePath.getPathRootItemType().equals(astQuery.getRootItemType())){
					String pattern = "Query elements must belong to the same root item type - Query Root Item Type : ''{0}'', Field root item type : ''{1}''."; //$NON-NLS-1$
					String message = NLS.bind(pattern, new Object[] { getQualifiedItemTypeName(astQuery.getReturnItemType()), getQualifiedItemTypeName(featurePath.getPathRootItemType()) });
					throw new IllegalArgumentException (message);
				}
			}
		}
	}

	
	/**
	 * 
	 * @param query a query
	 * @return set of all Item Types queried
	 */
	public static Set<IItemType> queriedItemTypes(IQuery query) {
		// Collects the query's root type plus every item type along each feature path; the set
		// drops repeats, so a type reached by several paths appears once.
		AstQuery astQuery = (AstQuery)query;
		Set<IItemType> results = new HashSet<IItemType>();
		results.add(astQuery.getRootItemType());
		
		for (TreeIterator iterator = astQuery.eAllContents(); iterator.hasNext();) {
			Object object = iterator.next();
			if(object instanceof FeaturePath) {
				FeaturePath featurePath = (FeaturePath)object;
				List<IItemType> types = featurePath.getAllItemTypes();
				results.addAll(types);
			}
		}
		
		return results;
	}
	

	/**
	 * The format is namespace URI, '#', type name; a null namespace prints as "null" through
	 * String.valueOf.
	 */
	private String getQualifiedItemTypeName(IItemType itemType){
		StringBuilder builder = new StringBuilder(String.valueOf(itemType.getNamespaceURI()));
		builder.append('#').append(itemType.getName());
		return builder.toString();
	}
	

	/**
	 * Like queryItems, but the selection names are captured from the select list before the
	 * transaction, so the runnable can name the page's data fields.
	 */
	public IDataQueryPage queryData(final IDataQuery query, Object [] parms,
			final int pageSize) throws TeamRepositoryException {
		
		if (ejbQlLogger.isDebugEnabled()){
        	ejbQlLogger.debug(((AstQuery)query).toJavaString());
        }
		
		final Object[] parameters = convertParms(parms);
		final AstQuery astQuery = (AstQuery)query;
		final List names = getNamesFrom(astQuery);
		
		computeAndValidateInputArgs(astQuery);
		validateQueryElementsOfSameRoot(astQuery);
		if (query == null) {
			throw new IllegalArgumentException(QUERY_IS_NULL_ERROR);
		}
		if (parameters == null) {
			throw new IllegalArgumentException(PARAMETERS_ARE_NULL_ERROR);
		}
    	final boolean retryIfReadOnly = true;
   		IDataQueryPage finalResult = getInternalTransactionService().runInTransaction(
    				retryIfReadOnly, new IRepositoryRunnable<IDataQueryPage>() {
	    	    		public IDataQueryPage run(IRepositoryDataMediator txMediator)
	    					throws TeamRepositoryException {    		
	    	    				int checkedPageSize = pageSize;	
	    	    				if(pageSize > MAX_FETCH_BATCH_SIZE) {
	    	    					checkedPageSize = MAX_FETCH_BATCH_SIZE;
	    	    				}
	    	    				IDataQueryPage result = doExecuteDataQuery(query, names, parameters, checkedPageSize, txMediator);
	    	    				return result;
	    	    		}
    	    	});	    		    	
		return finalResult;
	}

	/**
	 * Returns a new array of the same length and leaves parms untouched; parms itself must be
	 * non-null. Example: [handle, enum literal, "x"] becomes [the handle's item id, the literal's
	 * int value, "x"].
	 */
	private Object[] convertParms(Object[] parms) {
		Object[] converted = new Object[parms.length];
		for (int i = 0; i < parms.length; i++) {
			if (parms[i] instanceof IItemHandle) {
				converted[i] = ((IItemHandle) parms[i]).getItemId();
			} else if (parms[i] instanceof Enumerator) {
				converted[i] = ((Enumerator) parms[i]).getValue();
			} else {
				converted[i] = parms[i];
			}
		}
		return converted;
	}
	
	
	/**
	 * One name per selection element, in select-list order.
	 */
	private List  getNamesFrom(AstQuery aQuery){
		Iterator it = aQuery.getSelectList().iterator();
		List aList = new ArrayList();
		while (it.hasNext()) {
			SelectionElement each = (SelectionElement) it.next();
			aList.add(each.toSelectionNameString());
		}
		return aList;
		
	}

	/**
	 * Maps a selection element to a data field type code by its kind. An element of any class
	 * other than the four tested is cast to AggregateFunction and throws ClassCastException.
	 */
	private int getQueryDataType(SelectionElement selectionElement) {
		if (selectionElement instanceof Literal) {
			Literal literal = (Literal) selectionElement;
			return getQueryDataType(literal.getKind());
			
		} else if (selectionElement instanceof FeaturePath) {
			FeaturePath astField = (FeaturePath) selectionElement;
			return getQueryDataType(astField.getKind());
			
		} else if (selectionElement instanceof ScalarFunction) {
			return getQueryDataType((ScalarFunction) selectionElement);

		} else if (selectionElement instanceof PseudoVariable) {	
			return getQueryDataType((PseudoVariable) selectionElement);
			
		} else {
			return getQueryDataType((AggregateFunction) selectionElement);					
		}
	}
	
	// maps an element kind to a data field type code
	private int getQueryDataType(ElementType elementType) {
		// Unlisted values fall back to 2, the same code as value 0; getTypeName maps 2 to String.
		switch (elementType.getValue()) {
			case 0: return 2;
			
			case 1: return 3;
			
			case 2: return 0;
			
			case 3: return 0;
			
			case 4: return 4;
			
			case 5: return 6;
			
			case 6: return 5;
			
			case 7: return 1;
			
			default: return 2;
 		}
	}
	
	/**
	 * Numeric functions give code 0, which getTypeName maps to Integer; all other scalar functions
	 * give 2, which it maps to String.
	 */
	private int getQueryDataType(ScalarFunction scalarFunction) {
		if (scalarFunction instanceof NumericScalarFunction) {
			return 0; 
		} else {	
			return 2;
		}
	}
	
	private int getQueryDataType(PseudoVariable aVariable) {
		return 0;
	}
	
	/**
	 * COUNT always gives 0; other aggregates take the code of the field they aggregate.
	 */
	private int getQueryDataType(AggregateFunction aggregateFunction) {
		if (aggregateFunction.getFunction().equals(AggregateFunctionType.COUNT_LITERAL)) {
			return 0;
		} else {
			return getQueryDataType(aggregateFunction.getField());
		}
	}
	
	/**
	 * Like queryItems, but it requires an already active transaction. It also runs
	 * doExecuteItemQuery through runReadUncommittedTransaction instead of going through
	 * executeItemQuery's runInTransaction.
	 */
	public IItemQueryPage uncommittedQueryItems(final IItemQuery query, Object[] parms,
		       final int pageSize) throws TeamRepositoryException {
		
		if (ejbQlLogger.isDebugEnabled()){
        	ejbQlLogger.debug(((AstQuery)query).toJavaString());
        }
		
		// ensure in an active transaction -- not required in queryItems
		getService(ITransactionService.class).checkValidTransaction(1);
		
		final Object[] parameters = convertParms(parms);
		final AstQuery astQuery = (AstQuery)query;
		computeAndValidateInputArgs(astQuery);
		validateQueryElementsOfSameRoot(astQuery);	
		
		// Uses the same 512-row clamp as the other entry points.
		IRepositoryRunnable<IItemQueryPage> block = new IRepositoryRunnable<IItemQueryPage>() {
	   		public IItemQueryPage run(IRepositoryDataMediator txMediator)
	   		throws TeamRepositoryException {		   		
	   			int checkedPageSize = pageSize;	
   				if(pageSize > MAX_FETCH_BATCH_SIZE) {
   					checkedPageSize = MAX_FETCH_BATCH_SIZE;
   				}
	   			IItemQueryPage result = doExecuteItemQuery(astQuery, parameters, checkedPageSize, txMediator);
	   			return result;
	   		}
	   	};
	   	IItemQueryPage finalResult = getInternalTransactionService().runReadUncommittedTransaction(block);
	   	return finalResult;
	}
	
	/**
	 * Data counterpart of uncommittedQueryItems: same active-transaction check and
	 * read-uncommitted run, with the selection names captured up front as in queryData.
	 */
	public IDataQueryPage uncommittedQueryData(final IDataQuery query, Object parms[],
			final int pageSize) throws TeamRepositoryException {
		
		if (ejbQlLogger.isDebugEnabled()){
        	ejbQlLogger.debug(((AstQuery)query).toJavaString());
        }
		
		// ensure in an active transaction - not required in queryData
		getService(ITransactionService.class).checkValidTransaction(1);
		
		final Object[] parameters = convertParms(parms);
		final AstQuery astQuery = (AstQuery)query;
		final List names = getNamesFrom(astQuery);
		
		computeAndValidateInputArgs(astQuery);
		validateQueryElementsOfSameRoot(astQuery);
		
		IRepositoryRunnable<IDataQueryPage> block = new IRepositoryRunnable<IDataQueryPage>() {
			public IDataQueryPage run(IRepositoryDataMediator txMediator)
			throws TeamRepositoryException {
				int checkedPageSize = pageSize;	
					if(pageSize > MAX_FETCH_BATCH_SIZE) {
						checkedPageSize = MAX_FETCH_BATCH_SIZE;
				}
			IDataQueryPage result = doExecuteDataQuery(astQuery, names, parameters, checkedPageSize, txMediator);
			return result;
			}
		};
		IDataQueryPage finalResult = getInternalTransactionService().runReadUncommittedTransaction(block);
		return finalResult;
	}
	
	/**
	 * Holds nine range counters per query family across the processing, caching and fetching
	 * groups. Bytes Cached Now and Rows Not Yet Fetched are kept as running totals by adding and
	 * subtracting values, while the rest receive one sample per event.
	 */
	private static class Counters {
		final ICounterService svc;
		final IIntegralRangeCounter durationRange;
		final IIntegralRangeCounter numParametersRange;
		final IIntegralRangeCounter totalRowsRange;
		final IIntegralRangeCounter initialRowsRange;
		final IIntegralRangeCounter bytesCachedEverRange;
		final IIntegralRangeCounter bytesCachedNowRange;
		final IIntegralRangeCounter rowsFetchedLaterRange;
		final IIntegralRangeCounter rowsNotYetFetchedRange;
		final IIntegralRangeCounter rowsNeverFetchedRange;
		Counters(ICounterService svc, String queryType) {
			this.svc = svc;

			durationRange = 
				svc.createIntegralRangeCounter(PROCESSING_GROUP, queryType, "Duration"); //$NON-NLS-1$
			numParametersRange = 
				svc.createIntegralRangeCounter(PROCESSING_GROUP, queryType, "Parameter Count"); //$NON-NLS-1$
			totalRowsRange = 
				svc.createIntegralRangeCounter(PROCESSING_GROUP, queryType, "Total Rows"); //$NON-NLS-1$
			bytesCachedEverRange = 
				svc.createIntegralRangeCounter(CACHING_GROUP, queryType, "Bytes Ever Cached"); //$NON-NLS-1$
			bytesCachedNowRange = 
				svc.createIntegralRangeCounter(CACHING_GROUP, queryType, "Bytes Cached Now"); //$NON-NLS-1$
			initialRowsRange = 
				svc.createIntegralRangeCounter(FETCHING_GROUP, queryType, "Rows In First Page"); //$NON-NLS-1$
			rowsFetchedLaterRange = 
				svc.createIntegralRangeCounter(FETCHING_GROUP, queryType, "Rows Fetched Later"); //$NON-NLS-1$
			rowsNotYetFetchedRange = 
				svc.createIntegralRangeCounter(FETCHING_GROUP, queryType, "Rows Not Yet Fetched"); //$NON-NLS-1$
			rowsNeverFetchedRange = 
				svc.createIntegralRangeCounter(FETCHING_GROUP, queryType, "Rows Never Fetched"); //$NON-NLS-1$
		}
		
		/**
		 * Records one executed query. Example: 1200 total rows, 512 in the first page and a cached
		 * result add 688 to the not-yet-fetched total. An uncached result leaves both running
		 * totals alone because nothing remains to fetch later.
		 */
		void recordQueryCounters(long durationMs, int numParameters,
				int totalRows, int initialRows, long bytesCached) {
			svc.updateIntegralRangeCounter(durationRange, durationMs);
			svc.updateIntegralRangeCounter(numParametersRange, numParameters);
			svc.updateIntegralRangeCounter(totalRowsRange, totalRows);
			svc.updateIntegralRangeCounter(initialRowsRange, initialRows);
			
			svc.updateIntegralRangeCounter(bytesCachedEverRange, bytesCached);
			
			if (bytesCached > 0) {
				svc.updateIntegralRangeCounter(bytesCachedNowRange, bytesCached); // used as a running total
				if (initialRows < totalRows) {
					final int unfetched = totalRows - initialRows;
					svc.updateIntegralRangeCounter(rowsNotYetFetchedRange, unfetched);
				}
			}
		}
		
		/**
		 * Example: a fetch that lowers the unfetched count from 688 to 176 subtracts 688 and adds
		 * 176, a net drop of 512. A fetch that does not lower it only records the page size as
		 * fetched later.
		 */
		public void recordFetch(IQueryPage page, int oldUnfetchedCount, int newUnfetchedCount) {
			svc.updateIntegralRangeCounter(rowsFetchedLaterRange, page.getSize());
			if (oldUnfetchedCount > newUnfetchedCount) {
				// the range counter is used as a running total: remove the old count, add the new one
				svc.updateIntegralRangeCounter(rowsNotYetFetchedRange, -oldUnfetchedCount);
				if (newUnfetchedCount > 0)
					svc.updateIntegralRangeCounter(rowsNotYetFetchedRange, newUnfetchedCount);
			}
		}
		
		/**
		 * Example: evicting a 40000-byte entry with 176 unfetched rows subtracts 40000 from bytes
		 * cached now and moves those 176 rows from not yet fetched to never fetched.
		 */
		public void recordEviction(CachedQueryResult evictedResult) {
			long bytesEvicted = evictedResult.getObjectSize();
			svc.updateIntegralRangeCounter(bytesCachedNowRange, -bytesEvicted); // used as a running total
			
			int unfetched = evictedResult.getUnfetchedCount();
			if (unfetched > 0) {
				// the range counter is used as a running total
				svc.updateIntegralRangeCounter(rowsNotYetFetchedRange, -unfetched);
				svc.updateIntegralRangeCounter(rowsNeverFetchedRange, unfetched);
			}
		}
	}
	
        /**
         * When the logQueryWithDeferredWrites property is true, visits the transaction's pending
         * changes with a visitor built from the query. If the visitor reports any saved or deleted
         * items, it warns with the indented query text and both counts; it never alters the query
         * or its results.
         */
        private void logQueryWithDeferredWrites(IQuery query, IRepositoryDataMediator txMediator) {
    		Boolean logQueryWithDeferredWrites = getBooleanConfigProperty("logQueryWithDeferredWrites"); //$NON-NLS-1$
    		if (Boolean.TRUE.equals(logQueryWithDeferredWrites)) {
        		ItemsModifiedByTxnAndQueried pcv = new ItemsModifiedByTxnAndQueried(query, null, null);
        		txMediator.visitPendingChanges(pcv);
        		
        		if (pcv.getItemsSaved().size() > 0 || pcv.getItemsDeleted().size() > 0) {
        			StringBuilder buf = new StringBuilder(512);
        			buf.append("Query applies to Item Type(s) that have pending (deferred) changes"); //$NON-NLS-1$
        			buf.append("\n    query=\n"); //$NON-NLS-1$
        			if (query instanceof AstQuery) {
        				AstQuery ast = (AstQuery) query;
        				String s = ast.toJavaString();
        				append(buf, s.trim(), "        "); //$NON-NLS-1$
        			} else {
        				buf.append(query.toString());
        			}
        			buf.append("\n    number of saved Items="); //$NON-NLS-1$
        			buf.append(pcv.getItemsSaved().size());
        			buf.append("\n    number of deleted Items="); //$NON-NLS-1$
        			buf.append(pcv.getItemsDeleted().size());
        			String msg = buf.toString();
					logger.warn(msg);
        		}
    		}
    	}

    	/**
    	 * Splits on LF or CRLF, drops blank lines and writes each remaining line on a new line
    	 * after lead. Example: "a\r\n\r\nb" with a four-space lead appends "\n    a\n    b".
    	 */
    	private static void append(StringBuilder buf, String lines, String lead) {
    		for (String line : lines.split("\\r?\\n")) { //$NON-NLS-1$
    			if (line != null && line.trim().length() != 0) {
    				buf.append('\n');
    				buf.append(lead);
    				buf.append(line);
    			}
    		}
    	}
        
}
