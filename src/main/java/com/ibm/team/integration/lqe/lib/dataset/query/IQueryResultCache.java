package com.ibm.team.integration.lqe.lib.dataset.query;

import java.util.Set;

/**
 * A cache of query results, looked up by the query, its partition resource groups, whether it is a
 * full-text query and its global configuration scope.
 */
public interface IQueryResultCache {

	/**
	 * Stores a result, replacing one stored for the same query.
	 */
	public void updateCachedQueryResult(IQueryResultCacheEntry result) throws QueryResultCacheException;

	/**
	 * @return the stored result, or <code>null</code> if none is stored
	 */
	public IQueryResultCacheEntry getCachedQueryResult(String query, Set<String> prg, boolean isFTS, String gcScope,
			boolean allowCached) throws QueryResultCacheException;

	/**
	 * Removes the stored result, if any.
	 */
	public void deleteCachedQueryResult(String query, Set<String> prg, boolean isFTS, String gcScope)
			throws QueryResultCacheException;
}
