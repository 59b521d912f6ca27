package com.ibm.team.apt.internal.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

/**
 * The handles that an item query finds, read page by page: the query runs when the first handle
 * is asked for, and each further page is fetched when the handles of the one before are used up.
 */
public class ItemQueryResults<T extends IItemHandle> {

	private static final int PAGE_SIZE = 512;

	private final IQueryService fQueryService;

	private final IItemQuery fQuery;

	private final Object[] fParameters;

	private IItemQueryPage fPage;

	private List<?> fHandles;

	private int fIndex;

	public ItemQueryResults(IQueryService queryService, IItemQuery query, Object[] parameters) {
		fQueryService = queryService;
		fQuery = query;
		fParameters = parameters;
	}

	/**
	 * @return whether another handle follows
	 */
	public boolean hasNext() throws TeamRepositoryException {
		if (fPage == null) {
			fPage = fQueryService.queryItems(fQuery, fParameters, PAGE_SIZE);
			fHandles = fPage.getItemHandles();
			fIndex = 0;
		}
		while (fIndex >= fHandles.size() && fPage.hasNext()) {
			fPage = (IItemQueryPage) fQueryService.fetchNextPage(fPage);
			fHandles = fPage.getItemHandles();
			fIndex = 0;
		}
		return fIndex < fHandles.size();
	}

	/**
	 * @return the next handle
	 * @throws NoSuchElementException if no handle follows
	 */
	@SuppressWarnings("unchecked")
	public T next() throws TeamRepositoryException {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		return (T) fHandles.get(fIndex++);
	}

	/**
	 * @return the handles that have not been read yet, all of them if none has
	 */
	public List<T> getAllItems() throws TeamRepositoryException {
		List<T> result = new ArrayList<T>();
		while (hasNext()) {
			result.add(next());
		}
		return result;
	}
}
