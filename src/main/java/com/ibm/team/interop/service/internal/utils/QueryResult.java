/*
 * Runs an item query through IQueryService and collects every handle across all result pages into
 * a list or array. Each retrieval method times only the initial queryItems call and sizes a fresh
 * result list from the first page's reported total. It then follows page tokens until no page
 * remains. The collected list is kept in fResult and backs size, isEmpty and first, so size and
 * isEmpty need a retrieval call beforehand.
 */
package com.ibm.team.interop.service.internal.utils;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.service.IQueryService;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QueryResult<E extends IItemHandle> extends AbstractQueryResult {

	public QueryResult(IQueryService service) {
		queryService(service);
		pageSize(512);
	}

	public QueryResult(IQueryService service, int pageSize) {
		queryService(service);
		pageSize(pageSize);
	}

	private void pageSize(int pageSize) {
		fPageSize = pageSize;
	}

	private int pageSize() {
		return fPageSize;
	}
	
	public long time() {
		return timer().getElapsedTime();
	}

	public int size() {
		return result().size();
	}
	
	private IQueryService queryService() {
		return fQueryService;
	}

	private void queryService(IQueryService service) {
		fQueryService = service;
	}
	
	public boolean isEmpty() {
		if (result().size() == 0) 
			return true;
		return false;
	}
	
	public List<E> result() {
		return fResult;
	}

	public void result(List<E> aList) {
		fResult = aList;
	}

	private void allHandles(IItemQueryPage page) throws TeamRepositoryException {
		// A null or empty first page leaves the freshly created result list empty.
		if (page == null || page.getResultSize() == 0) return;
		while (page != null) {
			result().addAll(page.getItemHandles());
			if (!page.hasNext()) break;
			// Each further page is fetched with the previous page's token and next start position,
			// keeping its page size, until hasNext reports no more.
			page = (IItemQueryPage)queryService().fetchPage(page.getToken(), page.getNextStartPosition(), page.getSize());
		}		
	}

	private int initSize(IItemQueryPage p) {
		return (p == null) ? 0 : p.getResultSize();
	}

	@SuppressWarnings("unchecked")
	public List<E> toList() throws TeamRepositoryException {
		timer().start();
		IItemQueryPage page = queryService().queryItems(query(), parms(), pageSize());
		timer().stop();
		// Capacity comes from the total result size of the first page, so 1200 hits allocate 1200
		// slots before pages of 512 are added.
		result(new ArrayList<E>(initSize(page)));
		allHandles(page);
		return result();
	}

	@SuppressWarnings("unchecked")
	public E[] toArray(Class<E> elementType) throws TeamRepositoryException {
		timer().start();
		IItemQueryPage page = queryService().queryItems(query(), parms(), pageSize());
		timer().stop();
		result(new ArrayList<E>(initSize(page)));
		allHandles(page);
		E[] array = (E[])Array.newInstance(elementType, result().size()); 
		int i = 0;
		for (E each : (Iterable<E>)result()) {
			array[i++] = each;
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	public List<E> toLinkedList() throws TeamRepositoryException {
		timer().start();
		IItemQueryPage page = queryService().queryItems(query(), parms(), pageSize());
		timer().stop();
		result(new LinkedList<E>());
		allHandles(page);
		return result();
	}

	@SuppressWarnings("unchecked")
	public E first() throws TeamRepositoryException {
		toList();
		// Runs the full query and collects every page just to return the first handle, or null
		// when nothing matched.
		if (size() == 0) return null;
		return (E)result().get(0);
	}

	private IQueryService fQueryService; 
	private List<E> fResult;
	private int fPageSize;
}
