package com.ibm.team.workitem.common.query;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

/**
 * The results of a query, fetched page by page as they are iterated.
 *
 * @param <T> the kind of result
 */
public interface IQueryResult<T> {

	/** Sets the index of the first result to fetch. */
	void setStartIndex(int startIndex);

	int getStartIndex();

	/** Sets the number of results fetched in one page. */
	void setPageSize(int size);

	/** Sets the number by which the page size grows with each page fetched. */
	void setPageSizeIncrement(int increment);

	/** Sets the most results to fetch in all. */
	void setLimit(int limit);

	int getLimit();

	/** Whether there is a further result; may fetch the next page. */
	boolean hasNext(IProgressMonitor monitor) throws TeamRepositoryException;

	/** The next result; may fetch the next page. */
	T next(IProgressMonitor monitor) throws TeamRepositoryException;

	/** The rest of the current page, or the next page when the current one is used up. */
	List<T> nextPage(IProgressMonitor monitor) throws TeamRepositoryException;

	/** The number of results that the query found. */
	ResultSize getResultSize(IProgressMonitor monitor) throws TeamRepositoryException;

	/** The total number of results that the query found. */
	int getTotalSize(IProgressMonitor monitor) throws TeamRepositoryException;

	/** The token that names these results on the server for later paging requests. */
	UUID getToken(IProgressMonitor monitor) throws TeamRepositoryException;
}
