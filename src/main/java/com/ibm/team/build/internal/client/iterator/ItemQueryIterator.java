/*
 * Runs an item query through the build client on first use and then pages through its results. It
 * depends on base-class state: fQuery, fQueryParams and fHandleIterator, along with
 * hasQueryExecuted and isCommitted. The query page is swapped in step with the handle iterator.
 */
package com.ibm.team.build.internal.client.iterator;

import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.iterator.AbstractItemQueryIterator;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;

import org.eclipse.core.runtime.IProgressMonitor;

public final class ItemQueryIterator<T extends IItemHandle> extends AbstractItemQueryIterator<T> {

    /**
     * Default page size used by the three-argument constructor.
     */
    public static int MAX_PAGE_SIZE = 512;

	private ITeamBuildClient fBuildClient;

	private IItemQueryPage fQueryPage;

	private int fQueryPageSize;

	/**
	 * Starts with the empty result page and no build client or query.
	 */
	public ItemQueryIterator() {
		super();
		fQueryPage = IItemQueryPage.EMPTY_RESULT;
	}

	public ItemQueryIterator(ITeamBuildClient buildClient, IItemQuery query, Object[] queryParams)
			throws IllegalArgumentException {
		this(buildClient, query, queryParams, MAX_PAGE_SIZE);
	}

	public ItemQueryIterator(ITeamBuildClient buildClient, IItemQuery query, Object[] queryParams, int queryPageSize)
			throws IllegalArgumentException {
		super(query, queryParams);
		ValidationHelper.validateNotNull("buildClient", buildClient); //$NON-NLS-1$
		// The page size is stored as given, without any range check.
		this.fQueryPageSize = queryPageSize;
		this.fBuildClient = buildClient;
	}

	/**
	 * May execute the query or fetch pages before reading the result size of the current page.
	 */
	public int size(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		updatePosition(progressMonitor);
		return fQueryPage.getResultSize();
	}

	protected synchronized void updatePosition(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// The first call runs the query, choosing the committed or uncommitted variant by
		// isCommitted.
		if (!hasQueryExecuted()) {
			if (isCommitted()) {
				this.fQueryPage = queryItems(fQuery, fQueryParams, fQueryPageSize, progressMonitor);
			} else {
				this.fQueryPage = uncommittedQueryItems(fQuery, fQueryParams, fQueryPageSize, progressMonitor);
			}
			this.fHandleIterator = this.fQueryPage.getItemHandles().iterator();
		}
		// Keeps fetching while the current page is empty but more pages remain.
		while (!this.fHandleIterator.hasNext() && this.fQueryPage.hasNext()) {
			this.fQueryPage = fetchPage(fQueryPage, fQueryPageSize, progressMonitor);
			this.fHandleIterator = this.fQueryPage.getItemHandles().iterator();
		}
	}

	private IItemQueryPage fetchPage(final IItemQueryPage queryPage, final int queryPageSize, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return (IItemQueryPage) fBuildClient.fetchPage(queryPage.getToken(), queryPage.getNextStartPosition(),
						queryPageSize, monitor);
	}

	private IItemQueryPage queryItems(final IItemQuery itemQuery, final Object[] queryParams, final int queryPageSize,
			final IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return fBuildClient.queryItems(itemQuery, queryParams, queryPageSize, progressMonitor);
	}

	private IItemQueryPage uncommittedQueryItems(final IItemQuery itemQuery, final Object[] queryParams,
			final int queryPageSize, final IProgressMonitor progressMonitor) throws TeamRepositoryException {
		return fBuildClient.uncommittedQueryItems(itemQuery, queryParams, queryPageSize, progressMonitor);
	}

}
