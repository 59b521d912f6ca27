package com.ibm.team.build.internal.common.iterator;

import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Iterates over the item handles an item query finds, one at a time or a number at a time. The
 * query is run on first use: a subclass runs it (on the client or in the server) in
 * {@link #updatePosition(IProgressMonitor)}, sets {@link #fHandleIterator} to the handles found,
 * and moves on to further result pages there when the handles at hand run out.
 * 
 * @param <T>
 *            the type of the item handles the query finds
 */
public abstract class AbstractItemQueryIterator<T extends IItemHandle> {

	/**
	 * The query to run.
	 */
	protected IItemQuery fQuery;

	/**
	 * The parameters of the query, in the order they appear in it.
	 */
	protected Object[] fQueryParams;

	/**
	 * The handles found and not yet returned; <code>null</code> until the query has run.
	 */
	protected Iterator fHandleIterator;

	/**
	 * Whether the query returns committed items only (the default) or the latest copy of each item.
	 */
	private final boolean fCommitted = true;

	/**
	 * An iterator over nothing: there is no query to run.
	 */
	protected AbstractItemQueryIterator() {
		fHandleIterator = Collections.emptyIterator();
	}

	/**
	 * @param query
	 *            the query to run
	 * @param queryParams
	 *            the parameters of the query
	 * @throws IllegalArgumentException
	 *             if the query is <code>null</code>
	 */
	protected AbstractItemQueryIterator(IItemQuery query, Object[] queryParams) throws IllegalArgumentException {
		ValidationHelper.validateNotNull("query", query); //$NON-NLS-1$
		fQuery = query;
		fQueryParams = queryParams;
	}

	/**
	 * Runs the query if it has not run yet, and makes {@link #fHandleIterator} hold handles if any
	 * are left.
	 */
	protected abstract void updatePosition(IProgressMonitor progressMonitor) throws TeamRepositoryException;

	/**
	 * @return whether the query has run
	 */
	protected boolean hasQueryExecuted() {
		return fHandleIterator != null;
	}

	/**
	 * @return <code>true</code> if the query returns committed items only, <code>false</code> if it
	 *         returns the latest copy of each item, committed or not
	 */
	public boolean isCommitted() {
		return fCommitted;
	}

	/**
	 * @return whether there is another item handle
	 */
	public boolean hasNext(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		updatePosition(progressMonitor);
		return fHandleIterator.hasNext();
	}

	/**
	 * @return the next item handle
	 * @throws java.util.NoSuchElementException
	 *             if there is none left
	 */
	@SuppressWarnings("unchecked")
	public T next(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		updatePosition(progressMonitor);
		return (T) fHandleIterator.next();
	}

	/**
	 * @param count
	 *            the most item handles to return
	 * @return the next item handles, at most <code>count</code> of them; fewer if no more are left
	 */
	public List<T> next(int count, IProgressMonitor progressMonitor) throws TeamRepositoryException {
		List<T> result = new ArrayList<T>();
		while (result.size() < count && hasNext(progressMonitor)) {
			result.add(next(progressMonitor));
		}
		return result;
	}
}
