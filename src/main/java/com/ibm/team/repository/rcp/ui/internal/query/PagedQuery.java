package com.ibm.team.repository.rcp.ui.internal.query;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.databinding.observable.value.IObservableValue;
import org.eclipse.core.databinding.observable.value.WritableValue;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Special query which obtains its result in a paginated fashion. The UI that is bound to
 * this query can call the {@link #goMore()} method to indicate to the query that it
 * should pull down more results. {@link #setPageSize(int)} changes the size of the page
 * that is fetched and updates the query.
 */
public abstract class PagedQuery<T> extends RepositoryQuery<T> implements IPageable {

    /**
     * One fetched page: its items, the total size reported for the whole result, and whether more
     * items remain.
     */
    protected static final class QueryResult<T> {

        private List<T> result;
        private boolean hasMore;
        private long resultSize;

        public QueryResult(List<T> result, long resultSize, boolean hasMore) {
            this.result = result;
            this.resultSize = resultSize;
            this.hasMore = hasMore;
        }

        public List<T> getResult() {
            return result;
        }

        public boolean hasMore() {
            return hasMore;
        }

        public long resultSize() {
            return this.resultSize;
        }

        public static <T> QueryResult<T> emptyResult() {
            return new QueryResult<T>(Collections.<T> emptyList(), 0, false);
        }

        @SuppressWarnings("unchecked")
        private void merge(QueryResult otherResult) {
            this.hasMore = otherResult.hasMore();
            this.resultSize += otherResult.resultSize();
            List<T> newResult = new ArrayList<T>((int)this.resultSize);
            newResult.addAll((Collection) otherResult.getResult());
            newResult.addAll(result);
            result = newResult;
        }
    }

    /**
     * Initial page size, and also the step by which goMore enlarges it.
     */
    private static final int PAGE_SIZE = 20;

    private int pageSize = PAGE_SIZE;

    private boolean nextPageRequested;

    private int pagesFetched = 0;

    private IObservableValue hasMore;

    private IObservableValue fetchedSize;

    private IObservableValue totalSize;

    private QueryResult<T> result;

    public PagedQuery(ITeamRepository repository, IOperationRunner runner) {
        this(Realm.getDefault(), repository, runner);
    }

    public PagedQuery(Realm realm, ITeamRepository repository, IOperationRunner runner) {
        super(realm, repository, runner);
        this.hasMore = new WritableValue(realm);
        hasMore.setValue(false);
        this.fetchedSize = new WritableValue(realm);
        fetchedSize.setValue(new Long(0));
        this.totalSize = new WritableValue(realm);
        totalSize.setValue(new Long(0));
    }

    protected final List<T> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // set up local variables for later use
        int pageSizeCopy;
        boolean fetchNextPageCopy;
        // Snapshot the shared fields under the lock because goMore and setPageSize can run on
        // other threads. Clearing the flag makes one request cause at most one fetch.
        synchronized (this) {
            pageSizeCopy = pageSize;
            fetchNextPageCopy = nextPageRequested;
            nextPageRequested = false;
        }

        // we may need to load the first page
        if (fetchNextPageCopy || needsRefresh || result == null) {
            // The cached result is replaced, not merged, so the returned list is exactly what this
            // fetchNextPage call produced.
            result = fetchNextPage(pageSizeCopy, monitor);
            synchronized (this) {
                pagesFetched++;
            }
            // The observables belong to the query's realm, so they are set there asynchronously.
            // Listeners see the new values after this method has returned.
            getRealm().asyncExec(new Runnable() {
                public void run() {
                    // set back observer info in the query's realm
                    totalSize.setValue(result.resultSize());
                    hasMore.setValue(result.hasMore());
                    fetchedSize.setValue(result.getResult().size());
                }
            });
        }

        return result.getResult();
    }

    /**
     * Implement the actual fetching of the data based upon the hint passed in as to the size of the
     * page you should fetch in this particular instance.
     */
    protected abstract QueryResult<T> fetchNextPage(int size, IProgressMonitor monitor)
            throws TeamRepositoryException;

    protected final boolean internalHasMore() {
        // The cast is valid because the constructor initialises hasMore to false.
        return ((Boolean)hasMore().getValue()).booleanValue();
    }

    /**
     * Does nothing when no more results are reported. Page size grows by 20 when 1, 4 or 9 pages
     * have been fetched: 20, then 40, 60 and 80. setPageSize triggers its own update; every other
     * count updates at the current size.
     */
    public final void goMore() {
        if (!internalHasMore()) {
            return;
        }
        int pagesFetched;
        synchronized (this) {
            nextPageRequested = true;
            pagesFetched = this.pagesFetched;
        }
        if (pagesFetched == 1) {
            setPageSize(pageSize + PAGE_SIZE);
        } else if (pagesFetched == 4) {
            setPageSize(pageSize + PAGE_SIZE);
        } else if (pagesFetched == 9) {
            setPageSize(pageSize + PAGE_SIZE);
        } else {
            update();
        }
    }

    /**
     * {@inheritDoc}
     */
    protected void doFlushCache(IProgressMonitor monitor) throws TeamRepositoryException {
        // Resetting the count restarts the growth schedule in goMore. The enlarged page size is
        // kept.
        super.doFlushCache(monitor);
        synchronized (this) {
            pagesFetched = 0;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.rcp.ui.internal.query.IPageable#fetchedSize()
     */
    public IObservableValue fetchedSize() {
        return fetchedSize;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.rcp.ui.internal.query.IPageable#totalSize()
     */
    public IObservableValue totalSize() {
        return totalSize;
    }

    /**
     * Set the page size for the {@link #fetchResult(boolean, IProgressMonitor)} query to the desired
     * amount. Calling this method will actually cause the query to update with the new page size.
     * 
     * @param pageSize - the desired page size.
     */
    public void setPageSize(int pageSize) {
        synchronized (this) {
            // An unchanged size returns early without triggering an update or refetch.
            if (pageSize == this.pageSize) {
                return;
            }
            this.pageSize = pageSize;
        }
        update();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.rcp.ui.internal.query.IPageable#hasMore()
     */
    public IObservableValue hasMore() {
        return hasMore;
    }

}
