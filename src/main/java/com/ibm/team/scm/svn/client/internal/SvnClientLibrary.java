/*
 * Client-side access to the SVN repository records kept by the server. Server calls go through
 * ISvnService inside the context's cancelable service call. The local item manager is then brought
 * in line with the result, and a RepositoryEvent of type REPOSITORIES is queued that names the
 * change. The context given at construction is the only state; it supplies the service proxy, the
 * team repository and that repository's item manager. Lookups by URL search the repository list,
 * either cached or freshly fetched from the server, and compare URLs while ignoring a trailing
 * slash.
 */
package com.ibm.team.scm.svn.client.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.svn.client.ISvnClientLibrary;
import com.ibm.team.scm.svn.common.ISvnRepository;
import com.ibm.team.scm.svn.common.ISvnService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SvnClientLibrary extends EventSource implements ISvnClientLibrary {
    /**
     * Supplies the service proxy, the cancelable-call wrapper and the team repository whose item
     * manager caches repository items; it is set once, in the constructor.
     */
    private final IClientLibraryContext context;
    
    /**
     * Typically instances are only created by a client library factory.
     */
    public SvnClientLibrary(IClientLibraryContext context) {
        this.context = context;
    }
    
    /**
     * Looks up the service from the context on every call and turns a missing service into a
     * TeamRepositoryException carrying SvnClientLibrary_0, so callers never get null back.
     */
    private ISvnService getService() throws TeamRepositoryException {
        ISvnService service = (ISvnService)context.getServiceInterface(ISvnService.class);
        if (service == null) {
            throw new TeamRepositoryException(SVNClientMessages.SvnClientLibrary_0); 
        }
        return service;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.scm.svn.client.ISvnClientLibrary#createRepository(java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ISvnRepository createRepository(final String url, IProgressMonitor monitor) throws TeamRepositoryException {
        // The server call is wrapped in an IServiceRunnable so the context can run it with
        // cancellation support; url is final so the anonymous class can capture it.
        IClientLibraryContext.IServiceRunnable runnable = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                ISvnService.PostRepositoryParameters params = new ISvnService.PostRepositoryParameters();
                params.url = url;
                // Unlike updateRepositoryRevision, this request sets create and starts the
                // revision at 0.
                params.revision = 0;
                params.create = true;
                return getService().postRepository(params);
            }
        };
        // The caller's monitor is split into 100 units: 50 for the server call and 50 for fetching
        // the complete item into the item manager.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ISvnRepository result = (ISvnRepository) context.callCancelableService(runnable, progress.newChild(50));
        // now fetch the complete repository into the local item manager 
        result = (ISvnRepository) context.teamRepository().itemManager().fetchCompleteItem(result, 1,
                progress.newChild(50));
        // The ADDED event is queued only after both the server call and the fetch return; an
        // exception from either one means no event is queued.
        queueChangeEvent(result, RepositoryEvent.ADDED);
        return result;
    }

    /**
     * @param result
     */
    private void queueChangeEvent(ISvnRepository result, int changeType) {
        // Wraps the single repository in a RepositoryEvent along with the current team repository
        // and queues it through EventSource.
        queueEvent(new RepositoryEvent(this, REPOSITORIES, changeType, result, context.teamRepository()));
    }

    /**
     * @param repositories
     */
    private void queueChangeEvent(Collection<ISvnRepository> repositories, int changeType) {
        // Used by updateItemManager to report a whole batch under one change type; RepositoryEvent
        // copies the collection into its own list.
        queueEvent(new RepositoryEvent(this, REPOSITORIES, changeType, repositories, context.teamRepository()));
    }

    
    /* (non-Javadoc)
     * @see com.ibm.team.scm.svn.client.ISvnClientLibrary#getRepositories(boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ISvnRepository[] getRepositories(boolean fetchFromServer, IProgressMonitor monitor) throws TeamRepositoryException {
        // With fetchFromServer, the server list is taken as authoritative and the cache is
        // synchronized with it; otherwise no server call is made.
        if (fetchFromServer) {
            IClientLibraryContext.IServiceRunnable runnable = new IClientLibraryContext.IServiceRunnable() {
                public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                    return getService().getRepositories();
                }
            };
            SubMonitor progress = SubMonitor.convert(monitor, 100);
            ISvnRepository[] result = (ISvnRepository[]) context.callCancelableService(runnable, progress.newChild(50));
            // The second half of the progress covers fetching new items, refreshing known ones and
            // dropping stale ones; the array returned holds item manager copies, not the raw
            // server results.
            return updateItemManager(result, progress.newChild(50));
        } 
        IItemManager itemManager = context.teamRepository().itemManager();
        // Local path: returns the REPO_ITEM_TYPE items the item manager already holds, possibly an
        // empty array, and queues no events.
        List sharedItems = itemManager.getKnownSharedItems(ISvnService.REPO_ITEM_TYPE);
        return (ISvnRepository[]) sharedItems.toArray(new ISvnRepository[sharedItems.size()]);
    }
    /* (non-Javadoc)
     * @see com.ibm.team.scm.svn.client.ISvnClientLibrary#updateRepositoryRevision(com.ibm.team.scm.svn.common.ISvnRepository, long, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ISvnRepository updateRepositoryRevision(final ISvnRepository repository, final long revision, IProgressMonitor monitor)
            throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable runnable = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                ISvnService.PostRepositoryParameters params = new ISvnService.PostRepositoryParameters();
                params.url = repository.getUrl();
                // The posted revision never goes backwards: if repository.getRevision() is 120 and
                // revision is 100, 120 is sent; if revision is 150, 150 is sent.
                params.revision = Math.max(revision, repository.getRevision());
                return getService().postRepository(params);
            }

           
        };
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ISvnRepository result = (ISvnRepository) context.callCancelableService(runnable, progress.newChild(50));
        // now fetch the complete repository into the local item manager
        result = (ISvnRepository) context.teamRepository().itemManager().fetchCompleteItem(result, 1,
                progress.newChild(50));
        // CHANGED rather than ADDED, since this posts to an existing repository without setting
        // create.
        queueChangeEvent(result, RepositoryEvent.CHANGED);
        return result;
    }
    /* (non-Javadoc)
     * @see com.ibm.team.scm.svn.client.ISvnClientLibrary#deleteRepository(com.ibm.team.scm.svn.common.ISvnRepository, boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    public void deleteRepository(final ISvnRepository repository, final boolean deleteLinks, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable runnable = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                ISvnService.DeleteRepositoryParameters params = new ISvnService.DeleteRepositoryParameters();
                params.url = repository.getUrl();
                params.deleteLinks = deleteLinks;
                getService().postDeleteRepository(params);
                // The runnable must return an Object; deleteRepository ignores this value.
                return repository;
            }
        };
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        context.callCancelableService(runnable, progress.newChild(50));
        final IItemManager itemManager = context.teamRepository().itemManager();
        // The cached copy is removed only if the item manager knows it, but the REMOVED event is
        // queued either way and carries the argument rather than the cached item.
        IItem repo = itemManager.getSharedItemIfKnown(repository);
        if (repo != null) {
            List<ISvnRepository> list = new ArrayList<ISvnRepository>();
            list.add((ISvnRepository) repo);
            itemManager.applyItemDeletes(list);
        }
        queueChangeEvent(repository, RepositoryEvent.REMOVED);
    }

    /**
     * Update the Client's Item Manager to reflect the contents of the array of
     * repositories. Any that are not known in the item manager are fetched.
     * Any that have been deleted are removed.
     * 
     * @param fetchedRepositories
     * @param monitor
     * @return the fetched and refreshed repositories
     * @throws TeamRepositoryException
     */
    protected ISvnRepository[] updateItemManager(ISvnRepository[] fetchedRepositories, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Each server repository is sorted into toFetch (not cached) or toRefresh (cached);
        // afterwards every cached repository missing from toRefresh goes into toDelete.
        List<ISvnRepository> toFetch = new ArrayList<ISvnRepository>();
        List<ISvnRepository> toRefresh = new ArrayList<ISvnRepository>();
        List<ISvnRepository> toDelete = new ArrayList<ISvnRepository>();
        IItemManager itemManager = context.teamRepository().itemManager();
        IItem existingItem;
        for (int i = 0; i < fetchedRepositories.length; i++) {
            ISvnRepository fetchedRepo = fetchedRepositories[i];
            // Check to see whether the artifact is in the cache
            existingItem = itemManager.getSharedItemIfKnown(fetchedRepo);
            // getSharedItemIfKnown returns the cached instance, so toRefresh holds the item
            // manager's own objects, and the contains check below compares cached items with
            // cached items.
            if (existingItem == null) {
                // does not exists in the manager add it to the items to fetch
                toFetch.add(fetchedRepo);
            } else {
                // exists update list of items to refresh
                toRefresh.add((ISvnRepository) existingItem);
            }
        }
        // Known repositories that the server no longer returns are deleted
        List allRepositories = itemManager.getKnownSharedItems(ISvnService.REPO_ITEM_TYPE);
        // Example: the server returns A and B, and the cache holds B and C. A goes to toFetch, B
        // to toRefresh and C to toDelete. A is not yet cached, so it cannot be marked for
        // deletion.
        for (Iterator iterator = allRepositories.iterator(); iterator.hasNext();) {
            Object repo = iterator.next();
            if (!toRefresh.contains(repo)) {
                toDelete.add((ISvnRepository) repo);
            }
        }
        // Ten units for each repository fetched or refreshed, and none for deletes: with 3 new and
        // 2 known repositories the total is 50, and with both lists empty it is 0.
        SubMonitor progress = SubMonitor.convert(monitor, (toFetch.size() + toRefresh.size()) * 10);
        // now we have the lists perform the operations
        List<ISvnRepository> returnValue = new ArrayList<ISvnRepository>();
        // fetch the complete items
        if (!toFetch.isEmpty()) {
            // The fetch results, not the handles passed in, go into the return value, so callers
            // get complete items.
            List fetchedItems = itemManager.fetchCompleteItems(toFetch, 1, progress.newChild(10 * toFetch.size()));
            for (Iterator iter = fetchedItems.iterator(); iter.hasNext();) {
                ISvnRepository result = (ISvnRepository) iter.next();
                returnValue.add(result);
            }
        }
        if (!toRefresh.isEmpty()) {
            // refreshSharedItems updates the cached instances in place, which is why the toRefresh
            // entries themselves are added to the result afterwards.
            itemManager.refreshSharedItems(toRefresh, progress.newChild(10 * toRefresh.size()));
            for (Iterator iter = toRefresh.iterator(); iter.hasNext();) {
                ISvnRepository refreshed = (ISvnRepository) iter.next();
                returnValue.add(refreshed);
            }
        }
        // Deletes only touch the local cache and run after fetch and refresh, so a failure in
        // those steps leaves stale items cached.
        itemManager.applyItemDeletes(toDelete);
        // now queue the relevant events
        
        if (!toFetch.isEmpty()) {
            // One event is queued for each nonempty group, in the order ADDED, REMOVED, CHANGED;
            // the ADDED event carries the handles sent for fetching, not the fetched items.
            queueChangeEvent(toFetch, RepositoryEvent.ADDED);
        }
        if (!toDelete.isEmpty()) {
            queueChangeEvent(toDelete, RepositoryEvent.REMOVED);
        }
        if (!toRefresh.isEmpty()) {
            queueChangeEvent(toRefresh, RepositoryEvent.CHANGED);
        }
        // The array lists newly fetched repositories first and then refreshed ones, not in the
        // server's order.
        ISvnRepository[] itemArray = (ISvnRepository[]) returnValue.toArray(new ISvnRepository[returnValue.size()]);
        return itemArray;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.scm.svn.client.ISvnClientLibrary#requestRevisionScan(com.ibm.team.scm.svn.common.ISvnRepository, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ISvnRepository requestRevisionScan(final ISvnRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
        IClientLibraryContext.IServiceRunnable runnable = new IClientLibraryContext.IServiceRunnable() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                ISvnService.ScanRequestParameters params = new ISvnService.ScanRequestParameters();
                params.url = repository.getUrl();
                // The scan request's return value is treated as the repository, then fully fetched
                // and announced as CHANGED, the same way as in updateRepositoryRevision.
                return getService().postScanRequest(params);
            }
        };
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ISvnRepository result = (ISvnRepository) context.callCancelableService(runnable, progress.newChild(50));
        // now fetch the complete repository into the local item manager
        result = (ISvnRepository) context.teamRepository().itemManager().fetchCompleteItem(result, 1,
                progress.newChild(50));
        queueChangeEvent(result, RepositoryEvent.CHANGED);
        return result;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.scm.svn.client.ISvnClientLibrary#getRepository(java.lang.String, boolean, org.eclipse.core.runtime.IProgressMonitor)
     */
    public ISvnRepository getRepository(String repositoryUrl, boolean fetchFromServer,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Goes through getRepositories, so with fetchFromServer this synchronizes the whole cache
        // and queues its events before the search starts.
        ISvnRepository [] repositories = getRepositories(fetchFromServer, monitor);
        for (int i = 0; i < repositories.length; i++) {
            ISvnRepository repository = (ISvnRepository) repositories[i];
            // Returns the first match or null. Neither URL may be null, because urlsEqual calls
            // endsWith on both.
            if (urlsEqual(repository.getUrl(), repositoryUrl)) {
                return repository;
            }
        }
        return null;
    }

    /**
     * Compare two urls, ignoring a trailing slash.
     * @param url1
     * @param url2
     * @return true if both urls are equal
     */
    private boolean urlsEqual(String url1, String url2) {
        // A slash is added only when one is missing, so x/repo and x/repo/ both become x/repo/ and
        // match; otherwise the comparison is exact and case-sensitive, and x/repo// does not match
        // x/repo/.
        if (!url1.endsWith("/")) {//$NON-NLS-1$
            url1 = url1+"/";//$NON-NLS-1$
        }
        if (!url2.endsWith("/")) {//$NON-NLS-1$
            url2 = url2+"/";//$NON-NLS-1$
        }
        return url1.equals(url2);
    }
}
