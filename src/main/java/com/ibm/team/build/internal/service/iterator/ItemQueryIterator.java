/*
 * Runs an item query on the server query service the first time a position or size is needed, then
 * walks the returned handles. updatePosition picks a committed or uncommitted query from the
 * inherited isCommitted flag, turns the result into a list, records its size and sets the
 * inherited handle iterator. The progress monitor is passed along but never reaches the query
 * service. Only one query result is held, so callers that set a result limit, such as 1000 in the
 * migration handler, rebuild the iterator until size returns 0.
 */
package com.ibm.team.build.internal.service.iterator;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.iterator.AbstractItemQueryIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public final class ItemQueryIterator<T extends IItemHandle> extends AbstractItemQueryIterator<T> {

	private IServerQueryService fServerQueryService;
	private IItemQueryResult fQueryResult;
	private int fResultSize;
	
	public ItemQueryIterator() {
		super();
	}
	
	public ItemQueryIterator(IServerQueryService queryService, IItemQuery query) throws IllegalArgumentException {
		// No query parameters are bound.
		this(queryService, query, IServerQueryService.EMPTY_PARAMETERS);
	}
	
	public ItemQueryIterator(IServerQueryService queryService, IItemQuery query, Object[] queryParams) throws IllegalArgumentException{
		super(query, queryParams);
		// A null service is rejected at construction rather than at the first query.
		ValidationHelper.validateNotNull("queryService", queryService); //$NON-NLS-1$
		fServerQueryService = queryService;
	}
	
	/**
	 * Synchronized so two threads on one iterator cannot interleave the executed check with
	 * setting the result fields.
	 */
	protected synchronized void updatePosition(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		if (!hasQueryExecuted()) {
			if (isCommitted()) fQueryResult = queryItems(fQuery, fQueryParams, progressMonitor);
			else fQueryResult = uncommittedQueryItems(fQuery, fQueryParams, progressMonitor);
			
			List list = fQueryResult.toList();
			fResultSize = list.size();
			fHandleIterator = list.iterator();
		}
	}
	
    public int size(IProgressMonitor progressMonitor) throws TeamRepositoryException {
    	// Forces the query to run, so the count is known before any next call.
    	updatePosition(progressMonitor);   	
    	return fResultSize;
    }
	
	private IItemQueryResult queryItems(IItemQuery itemQuery, Object[] queryParams, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return fServerQueryService.queryItems(itemQuery, queryParams);
	}
	private IItemQueryResult uncommittedQueryItems(IItemQuery itemQuery, Object[] queryParams, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return fServerQueryService.uncommittedQueryItems(itemQuery, queryParams);
	}
	
}
