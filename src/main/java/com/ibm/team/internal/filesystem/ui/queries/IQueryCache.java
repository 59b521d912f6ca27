/*
 * Contract for a result cache keyed by query: compute returns a stored result or produces it,
 * flush drops one query's entry, and flushAll empties the cache.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IQueryCache {
	
	public List compute(IQuery toExecute, IProgressMonitor mon) throws TeamRepositoryException;
	
	public void flush(IQuery toFlush);
	
	public void flushAll();

}
