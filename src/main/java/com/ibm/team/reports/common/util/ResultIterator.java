/*
 * Walks the distinct results of an item query one handle at a time, fetching pages of up to 512
 * handles as each page runs out; hasNext and fetchNextPage call each other to move past exhausted
 * pages.
 */
package com.ibm.team.reports.common.util;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.Iterator;

public class ResultIterator {
	
	private final IQueryService queryService;
	private IItemQueryPage page;
	private Iterator<IItemHandle> iterator;
	
	public ResultIterator(IQueryService queryService, IItemQuery itemQuery, Object[] parameters) throws TeamRepositoryException {
		this.queryService = queryService;
		itemQuery.distinct();
		page = queryService.queryItems(itemQuery, parameters, 512);
		iterator = page.getItemHandles().iterator();

	}
	
	public boolean hasNext() throws TeamRepositoryException {
		if ((iterator != null && iterator.hasNext()) ||  fetchNextPage()) {
			return true;
		}
		
		return false;
	}
	
	public IItemHandle next() throws TeamRepositoryException {
		IItemHandle item = null;
		// Returns null rather than throwing once every page is exhausted.
		if (hasNext()) {
			item = iterator.next();
		}
		return item;
	}
	
	private boolean fetchNextPage() throws TeamRepositoryException {
		if (page == null)
			return false;

		if (page.hasNext()) {
			// Continues the same query from its token and next start position, keeping the page
			// size.
			page = (IItemQueryPage) queryService.fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
			iterator = page.getItemHandles().iterator();
		} else {
			iterator = null;
			// A null page makes later calls return false at once.
			page = null;
		}

		// Recursing skips pages that come back empty.
		return hasNext();
	}

}
