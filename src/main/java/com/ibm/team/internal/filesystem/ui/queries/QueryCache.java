/*
 * Shared cache of query results keyed by query equality. compute finds or creates a CacheEntry
 * under the map lock, then leaves the lock and lets the entry compute. Different queries can
 * therefore run in parallel, while concurrent callers of one query wait for a single computation.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class QueryCache implements IQueryCache {

	/**
	 * Holds one query's result, and its lock makes later callers wait for the first. If compute
	 * throws, result stays null and the next caller retries. A null result is likewise recomputed
	 * on every call.
	 */
	private static final class CacheEntry {
		
		private List result;
		
		public synchronized List getResult(IQuery query, IProgressMonitor mon) throws TeamRepositoryException {
			if (result != null) {
				return result;
			}
			result = query.compute(mon);
			return result;
		}
	}
	
	/**
	 * The shared instance behind execute, which FilteredQuery and QueryPage use for their inner
	 * queries.
	 */
	private static QueryCache queryCache = new QueryCache();
	
	public static List execute(IQuery query, IProgressMonitor mon) throws TeamRepositoryException {
		return getDefault().compute(query, mon);
	}

	public static QueryCache getDefault() {
		return queryCache;
	}
	
	private MruCache cache;

	public QueryCache() {
		this.cache = new MruCache();
	}
	

	public List compute(IQuery query, IProgressMonitor mon) throws TeamRepositoryException {
		CacheEntry result;
		synchronized (cache) {
			result = (CacheEntry) cache.get(query);
			if (result == null) {
				result = new CacheEntry();
				cache.put(query, result);
			}
		}
		// Runs outside the map lock so a slow query does not block lookups of other queries.
		return result.getResult(query, mon);
	}

	/**
	 * A caller that already holds the removed entry still gets its result. Later calls create a
	 * fresh entry and compute again.
	 */
	public void flush(IQuery toFlush) {
		synchronized(cache) {
			cache.remove(toFlush);
		}
	}

	public void flushAll() {
		synchronized(cache) {
			cache.clear();
		}
	}

}
