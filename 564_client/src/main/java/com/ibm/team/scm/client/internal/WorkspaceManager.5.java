package com.ibm.team.scm.client.internal;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.dto.BaselineSearchCriteria;
import com.ibm.team.scm.common.internal.dto.CreateLinksResult;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Client-side workspace manager. It runs SCM queries, creates streams and links, and keeps one
 * live WorkspaceConnection per workspace id so callers share connections.
 */
public class WorkspaceManager extends EventSource implements IWorkspaceManager {

    private static final Log log = LogFactory.getLog(WorkspaceManager.class);
    private final IClientLibraryContext context;

    protected final Object lock = new Object();

    protected final Object insertionLock = new Object();

    /*
     * Keys: uuid of the workspace item Elements: WeakReferences to WorkspaceConnection
     * objects.
     */
    protected final Map<UUID, WeakReference<WorkspaceConnection>> knownWorkspaceConnections = new WeakHashMap();

    public IWorkspaceConnection createStream(IProcessAreaHandle scopeHandle, String streamName, String description,
            ISynchronizationInfo syncInfo, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            ensureInitialized(monitor);
            // Arguments are checked after ensureInitialized, so an uninitialized manager fails
            // first even with bad arguments.
            if (scopeHandle == null)
                throw new IllegalArgumentException();
            // A null or empty stream name is rejected.
            if (streamName == null || streamName.equals(""))
                throw new IllegalArgumentException();

            IScmService service = getServerConfigurationService();
            WorkspaceRefreshResult result = service.createStream(scopeHandle, streamName, description,
                    Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
            // 90 of 100 ticks are marked done after the server call. Connection setup uses the
            // remaining share.
            monitor.worked(90);

            // The single refresh result always gives exactly one connection. An existing live
            // connection for the same id is reused.
            IWorkspaceConnection conn = getWorkspaceConnections(new WorkspaceRefreshResult[] { result }, monitor).get(0);
            return conn;
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    @SuppressWarnings("rawtypes")
    @Deprecated
    public List findWorkspaceDeliverRelationships(IWorkspaceHandle workspaceHandle, IAuditableHandle ownerFilter,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try
        {
            ensureInitialized(monitor);
            if (workspaceHandle == null)
                throw new IllegalArgumentException();

            IScmQueryService service = getScmQueryService();
            IWorkspaceHandle[] wsHandles = service.findWorkspaceDeliverFlows(workspaceHandle,
                    SCMClientUtil.monitorFor(monitor));
            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(50);

            // Progress is split evenly: 50 ticks for the flow query and 50 for fetching full
            // items.
            List workspaces = this.teamRepository().itemManager().fetchCompleteItems(Arrays.asList(wsHandles),
                    0, new SubProgressMonitor(monitor, 50));

            List matching = new ArrayList();

            for (Iterator i = workspaces.iterator(); i.hasNext();)
            {
                IWorkspace workspace = (IWorkspace) i.next();
                // Null items returned by the fetch are skipped. A null ownerFilter keeps every
                // workspace.
                if (workspace != null && (ownerFilter == null || ownerFilter.sameItemId(workspace.getOwner())))
                {
                    matching.add(workspace);
                }
            }

            // The returned list is read-only.
            return Collections.unmodifiableList(matching);
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    @Deprecated
    public IItemQueryPage findWorkspacesByName(String namePattern, boolean matchWorkspaces, boolean matchStreams,
            boolean matchOwners, int pageSize, IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);

        try
        {
            ensureInitialized(monitor);
            if (namePattern == null)
                throw new IllegalArgumentException("namePattern must not be null");
            // At least one of workspaces or streams must be requested. matchOwners is passed
            // through unchecked.
            if (!matchWorkspaces && !matchStreams)
                throw new IllegalArgumentException("either matchWorkspaces or matchStreams must be true (or both)");
            if (pageSize <= 0)
                throw new IllegalArgumentException("pageSize must be positive");

            IScmQueryService service = getScmQueryService();

            IItemQueryPage page = service.findWorkspacesByName(namePattern, matchWorkspaces, matchStreams, matchOwners,
                    pageSize, SCMClientUtil.monitorFor(monitor));

            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(100);

            return page;
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    public List<IComponentHandle> findComponents(IComponentSearchCriteria criteria, int maximumExpectedResults,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor);

        try
        {
            // check arguments
            if (criteria == null)
                throw new IllegalArgumentException();
            if (maximumExpectedResults <= 0)
                throw new IllegalArgumentException();

            // rather than making the caller deal with paging, do it here.

            IScmQueryService query = getScmQueryService();

            // kick off the first query
            ItemQueryResult r = query.findComponents(criteria, maximumExpectedResults, getRepoMonitor(monitor));

            List<IComponentHandle> result = new ArrayList();

            // addToList adds at most the remaining quota and returns how many it added. For
            // example, with a maximum of 50 and a first page of 20, 30 remain and the next query
            // asks for 30.
            maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);

            // The loop stops once the quota is used up or the server gives no last timestamp,
            // meaning no further page.
            while (maximumExpectedResults != 0 && r.getLastTimestamp() != null)
            {

                // The caller's criteria object is copied, not changed. Each copy is limited to
                // items modified before the last timestamp seen, so the next query continues past
                // the previous page.
                IComponentSearchCriteria clone = (IComponentSearchCriteria) EcoreUtil.copy((EObject) criteria);
                clone.setModifiedBeforeOptional(r.getLastTimestamp());
                r = query.findComponents(clone, maximumExpectedResults, getRepoMonitor(monitor));

                maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);
            }

            return result;
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    public List<IWorkspaceHandle> findWorkspaces(IWorkspaceSearchCriteria criteria, int maximumExpectedResults,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor);

        try
        {
            // check arguments
            if (criteria == null)
                throw new IllegalArgumentException();
            if (maximumExpectedResults <= 0)
                throw new IllegalArgumentException();

            // rather than making the caller deal with paging, do it here.

            IScmQueryService query = getScmQueryService();

            // kick off the first query
            ItemQueryResult r = query.findWorkspaces(criteria, maximumExpectedResults, getRepoMonitor(monitor));

            List<IWorkspaceHandle> result = new ArrayList();

            // Same quota bookkeeping as findComponents: the remaining count shrinks by what each
            // page actually added.
            maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);

            // The loop ends when the quota hits zero or the server reports no last timestamp.
            while (maximumExpectedResults != 0 && r.getLastTimestamp() != null)
            {

                // The copy keeps the caller's criteria unchanged while the modified-before bound
                // moves back page by page.
                IWorkspaceSearchCriteria clone = (IWorkspaceSearchCriteria) EcoreUtil.copy((EObject) criteria);
                clone.setModifiedBeforeOptional(r.getLastTimestamp());
                r = query.findWorkspaces(clone, maximumExpectedResults, getRepoMonitor(monitor));

                maximumExpectedResults -= addToList(result, r.getItemHandles(), maximumExpectedResults);
            }

            return result;
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    public IItemQueryPage fetchNextPage(final IItemQueryPage page, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        // With no next page, this returns null and makes no server call.
        if (!page.hasNext())
            return null;

        // The fetch runs through callCancelableService, so the supplied monitor can cancel it.
        return context.callCancelableService(new IClientLibraryContext.IServiceRunnable<IItemQueryPage>()
        {
            public IItemQueryPage run(IProgressMonitor monitor) throws TeamRepositoryException
            {
                monitor = SCMClientUtil.getMonitor(monitor, 100);
                try
                {
                    IItemQueryPage result = (IItemQueryPage) getQueryService().fetchPage(page.getToken(),
                            page.getNextStartPosition(), page.getSize());

                    SCMClientUtil.checkMonitor(monitor);
                    monitor.worked(100);

                    return result;
                }
                finally
                {
                    monitor.done();
                }
            }
        }, monitor);
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    @Override
    public List findAllWorkspaces(IAuditableHandle scope, String namePattern, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        ensureInitialized(monitor);
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            if (scope == null)
                throw new IllegalArgumentException();
            // Only process areas and contributors are accepted as the owner scope.
            if (!(scope instanceof IProcessAreaHandle) && !(scope instanceof IContributorHandle))
                throw new IllegalArgumentException();
            if (namePattern == null)
                throw new IllegalArgumentException();

            IWorkspaceSearchCriteria criteria = IWorkspaceSearchCriteria.FACTORY.newInstance().setKind(3);

            criteria.getFilterByOwnerOptional().add(scope);

            // An empty pattern sets no name filter, so all workspaces of the scope match.
            if (!namePattern.equals(""))
            {
                criteria.setPartialName(namePattern);
            }

            IScmQueryService service = getScmQueryService();

            // All matches are requested in a single call with no paging loop.
            WorkspaceRefreshResult[] results = service.findWorkspacesRefreshResults(criteria, Integer.MAX_VALUE,
                    SCMClientUtil.monitorFor(monitor));

            SCMClientUtil.checkMonitor(monitor);
            // 33 ticks cover the query. The rest is left for building connections.
            monitor.worked(33);

            List<IWorkspaceConnection> wsConnections = getWorkspaceConnections(results, monitor);

            return Collections.unmodifiableList(wsConnections);
        }
        finally
        {
            monitor.done();
        }
    }

    private List<IWorkspaceConnection> getWorkspaceConnections(WorkspaceRefreshResult[] results,
            IProgressMonitor progress) throws TeamRepositoryException
    {
        log("WorkspaceManager.getWorkspaceConnections() -- " + results.length + " results");
        List<IWorkspaceConnection> response = new ArrayList<IWorkspaceConnection>(results.length);
        List<IWorkspace> added = new ArrayList<IWorkspace>(results.length);

        // Holding insertionLock for the whole loop lets only one caller at a time create
        // connections. That keeps the lookup and the later put from racing another call here. The
        // lock order is insertionLock first, then lock.
        synchronized (insertionLock)
        {
            for (int i = 0; i < results.length; i++)
            {
                WorkspaceRefreshResult refreshed = results[i];
                UUID workspaceId = refreshed.getWorkspaceItemId();
                WorkspaceConnection conn = null;
                synchronized (lock)
                {
                    WeakReference<WorkspaceConnection> ref = this.knownWorkspaceConnections.get(workspaceId);
                    if (ref != null)
                    {
                        conn = ref.get();
                        if (conn == null)
                        {
                            // This should not happen often.
                            // When the client closes a connection it will
                            // remove it from the map, so
                            // the ref.get() probably will not be null, unless
                            // due to timing. The object
                            // may be being garbage collected during the
                            // ref.get()
                            log("WorkspaceManager.getWorkspaceConnections - "
                                    + "Removing workspace from knownWorkspaceConnections (conn is null) - "
                                    + workspaceId.getUuidValue());
                            // A cleared weak reference is dropped so the new connection created
                            // below can take its slot.
                            this.knownWorkspaceConnections.remove(workspaceId);
                        }
                    }
                }

                if (conn == null)
                {
                    // The connection is built outside the inner lock. Readers that only take lock
                    // are not held up while it loads, but insertionLock still keeps other creators
                    // out.
                    conn = new WorkspaceConnection(this, refreshed, progress);
                    synchronized (lock)
                    {
                        WeakReference ref = this.knownWorkspaceConnections.get(workspaceId);
                        if (ref != null)
                        {
                            // Only another call here could have put this id in the map, and
                            // insertionLock stops that. An entry here means the map was changed
                            // outside this method.
                            Assert.isTrue(false, "WorkspaceConnection obtained concurrently.  " + "This should not happen.");
                        }
                        log("Adding to knownWorkspaceConnections  - " + conn.getName());
                        this.knownWorkspaceConnections.put(getWorkspaceId(conn), new WeakReference(conn));
                    }
                    added.add(conn.getResolvedWorkspace());
                }
                // If the same workspace appears twice in results, the second pass finds the
                // connection made by the first, because response still holds it. Both slots then
                // get the same object and only one event is sent.
                response.add(conn);
            }
        }
        // Events are fired after insertionLock is released and only for newly created connections.
        // Reused connections send nothing.
        acquire();
        try
        {
            // now fire the property change events
            for (IWorkspace w : added)
            {
                sendPropertyChangeEvent("com.ibm.team.repository.PropertyAdd", "workspaces", null, w);
            }

            return response;
        }
        finally
        {
            release();
        }
    }

    @SuppressWarnings("rawtypes")
    @Override
    public List findBaselines(IBaselineSearchCriteria criteria, int maxResults, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            if (criteria == null)
                throw new IllegalArgumentException();
            if (maxResults <= 0)
                throw new IllegalArgumentException();
            if (criteria.getRequiredComponent() == null)
                throw new IllegalArgumentException();

            // rather than making the caller deal with paging, do it here.

            ItemQueryResult result = getScmQueryService().findBaselines(criteria, maxResults, getRepoMonitor(monitor));

            List<IBaselineHandle> baselines = new ArrayList();

            // Same paged quota scheme as findComponents, applied to baselines of the required
            // component.
            maxResults -= addToList(baselines, result.getItemHandles(), maxResults);

            while (maxResults != 0 && result.getLastTimestamp() != null)
            {
                // The copy is cast to the concrete BaselineSearchCriteria type before the
                // timestamp bound is set on it.
                BaselineSearchCriteria crit = (BaselineSearchCriteria) EcoreUtil.copy((EObject) criteria);
                crit.setModifiedBeforeOptional(result.getLastTimestamp());
                result = getScmQueryService().findBaselines(crit, maxResults, getRepoMonitor(monitor));

                maxResults -= addToList(baselines, result.getItemHandles(), maxResults);
            }

            return Collections.unmodifiableList(baselines);
        }
        finally
        {
            monitor.done();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public List findAllBaselines(IComponentHandle component, String commentPattern, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            if (component == null)
                throw new IllegalArgumentException();
            if (commentPattern == null)
                throw new IllegalArgumentException();

            IBaselineSearchCriteria criteria = IBaselineSearchCriteria.FACTORY.newInstance();
            criteria.setComponentRequired(component);

            // Only null is rejected, so an empty pattern is still set as the partial name.
            if (commentPattern != null)
            {
                criteria.setPartialName(commentPattern);
            }

            // Everything is requested at once with Integer.MAX_VALUE, and findBaselines pages
            // internally. Each of the two steps gets 30 of the 100 ticks.
            List findBaselines = findBaselines(criteria, Integer.MAX_VALUE, new SubProgressMonitor(monitor, 30));
            SCMClientUtil.checkMonitor(monitor);

            List<IBaseline> baselines = teamRepository().itemManager().fetchCompleteItems(findBaselines,
                    Integer.MAX_VALUE, new SubProgressMonitor(monitor, 30));
            SCMClientUtil.checkMonitor(monitor);

            return Collections.unmodifiableList(baselines);
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    public List<IChangeSetLinkSummary> getChangeSetLinkSummary(Collection<? extends IChangeSetHandle> changeSets,
            IProgressMonitor monitor) throws TeamRepositoryException
    {
        // A null syncInfo is passed through to the three-argument overload.
        return getChangeSetLinkSummary(changeSets, null, monitor);
    }

    public List<IChangeSetLinkSummary> getChangeSetLinkSummary(Collection<? extends IChangeSetHandle> changeSets,
            ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException
    {
        log(String.format("WorkspaceManager.getChangeSetLinkSummary() -- %d change sets%n", changeSets.size()));
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            ensureInitialized(monitor);
            // Null or empty input is rejected before any server call.
            if (changeSets == null || changeSets.isEmpty())
                throw new IllegalArgumentException();

            IScmService service = getServerConfigurationService();
            monitor.worked(5);

            // Copied into a List because a Collection has no subList. Iteration order decides
            // batch contents, and results come back in that order.
            List<? extends IChangeSetHandle> csets = new ArrayList(changeSets);
            List result = new ArrayList();
            int left = changeSets.size();
            int from = 0;

            while (left != 0)
            {
                // fetch the summaries in batches of at most 1024 change sets
                int toFetch = Math.min(1024, left);

                IChangeSetHandle[] handles = csets.subList(from, from + toFetch).toArray(
                        new IChangeSetHandle[toFetch]);

                log(String.format(
                        "WorkspaceManager:getChangeSetLinkSummary(): SERVER CALL:getChangeSetLinkSummaries() -- %d change sets.%n",
                        handles.length));

                IChangeSetLinkSummary[] summaries = service.getChangeSetLinkSummaries(handles,
                        Connection.getSyncTimes(syncInfo), SCMClientUtil.monitorFor(monitor));
                SCMClientUtil.checkMonitor(monitor);
                monitor.worked(20);

                result.addAll(Arrays.asList(summaries));
                left -= toFetch;
                from += toFetch;
            }

            return result;
        }
        finally
        {
            monitor.done();
            log("return from WorkspaceManager.getChangeSetLinkSummary()");
        }
    }

    @Override
    public CreateLinksResult createLinks(String linkTypeId, IWorkspaceHandle workspace, IChangeSetHandle changeSet,
            List<URI> resourceUris, List<String> comments, List<String> extraInfos, List<String> contentTypes,
            boolean doBacklink, boolean force, IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            // Ensure auth'd
            ensureInitialized(monitor);

            // Validate the arguments

            if (changeSet == null)
                throw new IllegalArgumentException();
            // At least one URI is required. Any supplied comments, extraInfos or contentTypes list
            // must match it in size, because they are parallel by index. Null lists are sent as
            // null.
            if (resourceUris == null || resourceUris.isEmpty())
                throw new IllegalArgumentException();
            if (comments != null && comments.size() != resourceUris.size())
            {
                throw new IllegalArgumentException();
            }
            if (extraInfos != null && extraInfos.size() != resourceUris.size())
            {
                throw new IllegalArgumentException();
            }
            if (contentTypes != null && contentTypes.size() != resourceUris.size())
            {
                throw new IllegalArgumentException();
            }

            // URIs go to the server as strings, in the list's iteration order, which must match
            // the parallel lists.
            String[] uris = new String[resourceUris.size()];
            {
                int i = 0;
                for (URI uri : resourceUris)
                {
                    uris[i] = uri.toString();
                    i++;
                }
            }

            // Wait until we get past the validation before calling the server.

            IScmService service = getServerConfigurationService();
            monitor.worked(10);

            CreateLinksResult result = service.createLinks(linkTypeId, workspace, changeSet, uris,
                    comments != null ? comments.toArray(new String[comments.size()]) : null,
                    extraInfos != null ? extraInfos.toArray(new String[extraInfos.size()]) : null,
                    contentTypes != null ? contentTypes.toArray(new String[contentTypes.size()]) : null, doBacklink,
                    force, SCMClientUtil.monitorFor(monitor));

            {
                // fixup the repository state with the new or changed Links
                // items.
                ITeamRepository repo = this.teamRepository();

                // The returned links are applied to the item manager first, then to the link
                // manager's cache. This keeps client caches in step without refetching.
                repo.itemManager().applyItemUpdates(result.getLinksAdded());

                // Update the links client item cache.
                ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
                linkManager.applySavedLinks(result.getLinksAdded());
            }

            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(90);

            return result;
        }
        finally
        {
            monitor.done();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void deleteLinks(List<ILink> links, IProgressMonitor monitor) throws TeamRepositoryException
    {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try
        {
            // Ensure auth'd
            ensureInitialized(monitor);

            // Validate the arguments

            if (links == null || links.isEmpty())
                throw new IllegalArgumentException();

            ILink[] arg = links.toArray(new ILink[links.size()]);

            IScmService service = getServerConfigurationService();
            monitor.worked(10);

            service.deleteLinks(arg, SCMClientUtil.monitorFor(monitor));

            {
                // Update the links client item cache.
                ITeamRepository repo = this.teamRepository();
                ILinkManager linkManager = (ILinkManager) repo.getClientLibrary(ILinkManager.class);
                // The link manager's cache is given the same links that were sent for deletion,
                // after the server call returns.
                linkManager.applySavedLinks(links);
            }

            SCMClientUtil.checkMonitor(monitor);
            monitor.worked(90);
        }
        finally
        {
            monitor.done();
        }
    }

    @Override
    public void renameComponent(IComponentHandle component, String newName, IProgressMonitor monitor)
            throws TeamRepositoryException
    {
        // A null third argument is passed through to the four-argument overload.
        renameComponent(component, newName, null, monitor);
    }

}
