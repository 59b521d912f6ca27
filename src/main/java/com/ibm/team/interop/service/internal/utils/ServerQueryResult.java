/*
 * Wraps an IServerQueryService query as a lazy, cursor-style result: the query runs on the first
 * hasNext or next call, and the resulting IItemQueryResult is reused after that. hasNext and next
 * walk handles one by one, counting them and summing the time spent in each nextHandle call into a
 * total fetch time. The inherited timer covers only query execution. The list, array and
 * first-item methods drain the cursor through hasNext and next, then close it.
 */
package com.ibm.team.interop.service.internal.utils;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IServerQueryService;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class ServerQueryResult<E extends IItemHandle> extends AbstractQueryResult {

	public ServerQueryResult(IServerQueryService service) {
		queryService(service);
	}

	public ServerQueryResult(IServerQueryService service, IItemQuery aQuery) {
		queryService(service);
		query(aQuery);
	}

	public ServerQueryResult(IServerQueryService service, IItemQuery aQuery, Object[] args) {
		queryService(service);
		query(aQuery);
		parms(args);
	}

	private int initSize() {
		return fInitSize;
	}

	public void initSize(int n) {
		fInitSize = n;
	}
	
	public long fetchTime() {
		return fTotalFetchTime;
	}
	
	private void incrFetchTime(long time) {
		fTotalFetchTime += time;
	}
	
	private IServerQueryService queryService() {
		return fQueryService;
	}

	private void queryService(IServerQueryService service) {
		fQueryService = service;
	}

	/**
	 * Executes the query only when no result is cached, so later calls share the same cursor.
	 */
	private IItemQueryResult result() throws TeamRepositoryException {
		if (fResult == null)
			fResult = executeQuery();
		return fResult;
	}

	public int count() {
		return fCount;
	}
	
    private Timer fetchTimer() {
		return fFetchTimer;
	}

	private IItemQueryResult executeQuery() throws TeamRepositoryException {
		timer().start();
		IItemQueryResult queryResult = queryService().queryItems(query(), parms());
		timer().stop();
		return queryResult;
	}
	
	@SuppressWarnings("unchecked")
	public List<E> toList() throws TeamRepositoryException {
		// initSize sets only the starting capacity, which is 20 unless changed; the list still
		// grows to hold every handle.
		List<E> aList = new ArrayList<E>(initSize());
		while (hasNext()) {
			E aHandle = (E)next();
			aList.add(aHandle);
		}
		close();
		return aList;
	}

	@SuppressWarnings("unchecked")
	public E[] toArray(Class<E> elementType) throws TeamRepositoryException {
		List<E> aList = toList();
		E[] array = (E[])Array.newInstance(elementType, aList.size()); 
		int i = 0;
		for (E each : (Iterable<E>)aList) {
			array[i++] = each;
		}
		return array;
	}

	@SuppressWarnings("unchecked")
	public List<E> toLinkedList() throws TeamRepositoryException {
		List<E> aList = new LinkedList<E>();
		while (hasNext()) {
			E aHandle = (E)next();
			aList.add(aHandle);
		}
		close();
		return aList;
	}

	@SuppressWarnings("unchecked")
	public E first() throws TeamRepositoryException {
		E aHandle = null;
		if (hasNext()) {
			aHandle = (E)next();
		}
		close();
		return aHandle;
	}
	
	public boolean hasNext() throws TeamRepositoryException {
		if (result() == null) return false;
		boolean hasMore = result().hasNext();
		// Closes the cursor as soon as it reports exhaustion, so a loop ending on hasNext releases
		// it without an explicit close.
		if (!hasMore) {
			result().close();
		}
		return hasMore;
	}

	public E next() throws TeamRepositoryException {
		if (result() == null) throw new TeamRepositoryException("No result set from a query available!. hasNext() should be called first before next()."); //$NON-NLS-1$
		// count is incremented before the fetch, so it counts attempted fetches even when
		// nextHandle throws.
		fCount++;
		fetchTimer().start();
		@SuppressWarnings("unchecked")
		E aHandle = (E)result().nextHandle();
		fetchTimer().stop();
		// The fetch timer is restarted for each handle, so its own elapsed value covers only the
		// last fetch. The running total is kept in fTotalFetchTime, so fetches of 3, 5 and 2 ms
		// give 10.
		incrFetchTime(fetchTimer().getElapsedTime());
		return aHandle;
	}
	
	public void close() throws TeamRepositoryException {
		if (fResult != null) {
			fResult.close();
		}
	}
	
	public String fetchTimeString() {
		return Timer.toTimeString(fetchTime());
	}
	
	private IServerQueryService fQueryService; 
	private long fTotalFetchTime = 0L;
	private Timer fFetchTimer = new Timer();
	private int fInitSize = 20;
	private IItemQueryResult fResult;
	private int fCount = 0;
}
