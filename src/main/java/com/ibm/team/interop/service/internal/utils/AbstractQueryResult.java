/*
 * Base for typed item-query wrappers: it holds the query, its parameters and a timer that
 * subclasses start and stop around query execution, leaving list, linked-list and first-item
 * retrieval to subclasses.
 */
package com.ibm.team.interop.service.internal.utils;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.service.IQueryService;

import java.util.List;

public abstract class AbstractQueryResult<E extends IItemHandle> {

	public void query(IItemQuery itemQuery) {
		fQuery = itemQuery;
	}
	
	protected IItemQuery query() {
		return fQuery;
	}

	protected Timer timer() {
		return fTimer;
	}
	
	public Object[] parms() {
		if (fParms == null)
			fParms = IQueryService.EMPTY_PARAMETERS;
		return fParms;
	}

	public void parms(Object[] args) {
		fParms = args;
	}
	
	/**
	 * Reads 0 until a subclass has stopped the timer.
	 */
	public long queryTime() {
		return timer().getElapsedTime();
	}

	public String queryTimeString() {
		return timer().toTimeString();
	}
	
	public abstract List<E> toList() throws TeamRepositoryException;
	public abstract List<E> toLinkedList() throws TeamRepositoryException;
	public abstract E first() throws TeamRepositoryException;
	
	private IItemQuery fQuery;
	private Object[] fParms;
	private Timer fTimer = new Timer();
}
