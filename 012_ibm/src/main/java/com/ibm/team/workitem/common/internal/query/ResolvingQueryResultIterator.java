package com.ibm.team.workitem.common.internal.query;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.query.IQueryResult;
import com.ibm.team.workitem.common.query.IResolvedResult;
import com.ibm.team.workitem.common.query.IResult;
import com.ibm.team.workitem.common.query.ResultSize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Special iterator which returns resolved results. The iterator works as follows:
 * an internal iterator is used to iterate over the results of the delegate query.
 * Pages of results are retrieved from the delegate and resolved only once the
 * caller actually asks for them.
 */
public class ResolvingQueryResultIterator<T extends IAuditable> implements IQueryResult<IResolvedResult<T>> {

	private final ItemProfile<T> fProfile;
	private final QueryCommon fQueryCommon;
	private final IQueryResult<IResult> fDelegate;
	/**
	 * Holds the current resolved page. It is null until the first call to update.
	 */
	private Iterator<IResolvedResult<T>> fIterator;

	/**
	 * Immutable pair of a resolved item and the score of the query result it came from.
	 */
	private static class ResolvedResult<T> implements IResolvedResult<T>   {

		private final T fItem;
		
		private final double fScore;
		
		public ResolvedResult(T item, double score) {
			fItem = item;
			fScore = score;
		}
	
		@Override
		public T getItem() {
			return fItem;
		}

		@Override
		public double getScore() {
			return fScore;
		}
	}
	
	/**
	 * Create a new iterator. The iterator works based on the IResult elements of a query;
	 * For a list of results , this is passed in via the resultIterator and the results are
	 * resolved with the given profile.
	 * 
	 * @param queryCommon queryCommon instance used for resolving results
	 * @param resultIterator list of results
	 * @param profile profile to use for resolving the results
	 */
	public ResolvingQueryResultIterator(QueryCommon queryCommon, IQueryResult<IResult> resultIterator,
			ItemProfile<T> profile) {
		fDelegate = resultIterator;
		fProfile = profile;
		fQueryCommon = queryCommon;
		
	}

	/**
	 * Paging settings go straight to the delegate. They only affect pages fetched later, not the
	 * page already resolved in fIterator.
	 */
	@Override
	public void setStartIndex(int startIndex) {
		fDelegate.setStartIndex(startIndex);
	}

	@Override
	public int getStartIndex() {
		return fDelegate.getStartIndex();
	}

	@Override
	public void setPageSize(int size) {
		fDelegate.setPageSize(size);
	}

	@Override
	public void setPageSizeIncrement(int increment) {
		fDelegate.setPageSizeIncrement(increment);
	}

	@Override
	public void setLimit(int i) {
		fDelegate.setLimit(i);
	}

	@Override
	public int getLimit() {
		return fDelegate.getLimit();
	}

	@Override
	public boolean hasNext(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Fetching may happen here. A call on an exhausted page pulls and resolves the next page
		// before answering.
		update(monitor);
		return fIterator.hasNext();
	}

	@Override
	public IResolvedResult<T> next(IProgressMonitor monitor)
			throws TeamRepositoryException {
		update(monitor);
		return fIterator.next();
	}

	@Override
	public List<IResolvedResult<T>> nextPage(IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Returns the rest of the current page if it was partly consumed. Only when the page is
		// exhausted is a new one fetched.
		update(monitor);
		ArrayList<IResolvedResult<T>> list = new ArrayList<IResolvedResult<T>>();
		while (fIterator.hasNext()) {
			list.add(fIterator.next());
		}
		return list;
	}

	@Override
	public ResultSize getResultSize(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return fDelegate.getResultSize(monitor);
	}

	@Override
	public int getTotalSize(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return fDelegate.getTotalSize(monitor);
	}

	@Override
	public UUID getToken(IProgressMonitor monitor)
			throws TeamRepositoryException {
		return fDelegate.getToken(monitor);
	}

	/**
	 * Replaces the iterator only when it is missing or exhausted, so each delegate page is
	 * resolved once.
	 */
	private void update(IProgressMonitor monitor) throws TeamRepositoryException {
		if (fIterator == null || !fIterator.hasNext()) {
			List<IResult> page = fDelegate.nextPage(monitor);
			fIterator = createIterator(page, monitor);
		}
	}
	
	/**
	 * Create a new iterator for the given result page. This method creates
	 * a map of item id --> IResult and then resolves the list of
	 * handles. When finished, we match the resolved results with the associated
	 * IResult in order to obtain the score.
	 * 
	 * @param results list of results to resolve
	 * @param monitor
	 * @return new iterator for the results
	 * @throws TeamRepositoryException
	 */
	protected Iterator<IResolvedResult<T>> createIterator(List<IResult> results, IProgressMonitor monitor) throws TeamRepositoryException {
		// Results whose item is not an IAuditableHandle are dropped here and never appear in the
		// output. The map is keyed by item id, so a repeated id keeps the score of its last
		// result.
		List<IAuditableHandle> handles = new ArrayList<IAuditableHandle>(results.size());
		HashMap<UUID, IResult> map = new HashMap<UUID, IResult>();
		for (IResult r : results) {
			IItemHandle item = r.getItem();
			if (item instanceof IAuditableHandle) {
				handles.add((IAuditableHandle) item);
				map.put(item.getItemId(), r);
			}
		}
		List<T> items = fQueryCommon.resolveAuditables(handles, fProfile, monitor);
		List<IResolvedResult<T>> resolved = new ArrayList<IResolvedResult<T>>(items.size());
		for (T item : items) {
			// Scores are matched by item id rather than by position, so the order of the resolved
			// list does not matter. Every resolved item's id must be in the map.
			IResult associatedResult = map.get(item.getItemId());
			double score = associatedResult.getScore();
			resolved.add(new ResolvedResult<T>(item, score));
		}
		return resolved.iterator();
	}
}
