/*
 * Works on SCM workspaces inside an ScmTransactionContext: it finds the component entries that
 * link a workspace to each of its components, adds, drops and replaces those entries, builds
 * refresh results for clients and deletes whole workspaces. Entry lookup merges three sources in a
 * fixed order: remote entries held by the context, entries modified in the current transaction,
 * and the transactional RDB caches keyed by workspace or by workspace/component pair. The mutating
 * operations fetch the latest workspace, take a working copy, record the old entry state as a
 * HistoricBasis and then create or update a ComponentEntry with an incremented index. Handle lists
 * are fetched in batches of at most 2048. Callers get UpdateReport or WorkspaceRefreshResult DTOs
 * filled from the entries' state counters.
 */
package com.ibm.team.scm.service.internal.utils;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.IFutureValue;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalTransactionService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.RdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.rdb.ITransactionalCache;
import com.ibm.team.repository.service.internal.rdb.TransactionalCollection;
import com.ibm.team.repository.service.internal.util.ItemEmfUtils;
import com.ibm.team.scm.common.ActiveChangeSetsException;
import com.ibm.team.scm.common.ConflictsProhibitOperationException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.ItemLockedInStreamException;
import com.ibm.team.scm.common.dto.IComponentDeltaReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ComponentFlow;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.ConfigurationHandle;
import com.ibm.team.scm.common.internal.Conflict;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.HistoricBasis;
import com.ibm.team.scm.common.internal.HistoricBasisHandle;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ComponentStateSummary;
import com.ibm.team.scm.common.internal.dto.ComponentsInWorkspace;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.query.BaseHistoricBasisQueryModel;
import com.ibm.team.scm.common.process.IScmDeltaSource;
import com.ibm.team.scm.common.process.RepositoryRunnable;
import com.ibm.team.scm.service.internal.DeltaHelper;
import com.ibm.team.scm.service.internal.IFinalizedStateSelections;
import com.ibm.team.scm.service.internal.Messages;
import com.ibm.team.scm.service.internal.ScmAtomicityException;
import com.ibm.team.scm.service.internal.ScmServiceInternal;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.compare.ChangeHistoryComparisonResult;
import com.ibm.team.scm.service.internal.db.metadata.CacheQueryContext;
import com.ibm.team.scm.service.internal.db.metadata.ScmVerticalMetadataProvider2;
import com.ibm.team.scm.service.internal.db.metadata.WorkspaceComponentPair;
import com.ibm.team.scm.service.internal.db.metadata.patch.AcceptQueueHelper;
import com.ibm.team.scm.service.internal.db.metadata.patch.CurrentPatchHelper;
import com.ibm.team.scm.service.internal.operations.CloseChangeSetsOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.process.LazyReplacementComparisonSource;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.ecore.EObject;

/**
 * Utilities to operate on workspaces within a {@link ScmTransactionContext}.
 */
public class WorkspaceUtils {
    
    /**
     * Builds a ConflictsProhibitOperationException from a message. baselineForReplace throws it
     * when an entry has conflicts and force is false, and getConflictExceptionFactory hands it to
     * other callers.
     */
    private static final IExceptionFactory CONFLICTS_PROHIBIT = new IExceptionFactory.AbstractExceptionFactory() {
        public TeamRepositoryException createException(String message) {
            return new ConflictsProhibitOperationException(message);
        }
    };
    
    /**
     * Builds an ActiveChangeSetsException. baselineForReplace throws it when an era between the
     * current change history and the basis history still has active change sets and force is
     * false.
     */
    private static final IExceptionFactory ACTIVE_CHANGESETS_PROHIBIT = new IExceptionFactory.AbstractExceptionFactory() {
        public TeamRepositoryException createException(String message) {
            return new ActiveChangeSetsException(message);
        }
    }; 

    /**
     * Callback for forEachWorkspaceComponentEntry. The component argument is null unless component
     * fetching was requested, and the change history is null unless history fetching was requested
     * or when the history is gone in a writable context.
     */
    public static interface IVisitComponentEntry
    {
        /**
         * @return true to continue visiting entries, false to stop visiting more entries
         */
        boolean visit(ComponentEntry wce, Component component, ChangeHistory changeHistory) throws TeamRepositoryException;
    }
    
    /**
     * Pairs one workspace handle, the one the caller passed in, with its component entry handles.
     * Entries that came from the transaction or from the remote map are full ComponentEntry
     * objects in the list; entries from the cache are bare handles carrying only an item id.
     */
    public static class WorkspaceComponentEntries
    {
        public final Collection<ComponentEntryHandle> ce;
        public final IWorkspaceHandle ws;
        public WorkspaceComponentEntries(Collection<ComponentEntryHandle> ce, IWorkspaceHandle ws)
        {
            super();
            this.ce = ce;
            this.ws = ws;
        }
    }
    
    /**
     * Wraps the multi-workspace lookup for one workspace. For a non-empty input the plural form
     * returns at least one element, because workspaces without entries still get an empty
     * collection, so next() always finds a result.
     */
    public static  Collection<ComponentEntryHandle> findComponentEntriesForWorkspace(IWorkspaceHandle ws, ScmTransactionContext rtc)
    throws TeamRepositoryException {
        return findComponentEntriesForWorkspaces(java.util.Collections.singleton(ws), rtc).iterator().next().ce;
    }
    
    /**
     * Item type of ComponentEntry. It is used to ask the context for the component entries that
     * were modified in the current transaction.
     */
    private static final IItemType cmpEntryType = ItemUtil.itemTypeFor(ScmPackage.eINSTANCE.getComponentEntry());
    
    /**
     * Wraps the message in an UnsupportedOperationException inside a TeamRepositoryException. It
     * is raised when a component is added to or replaced in a stream from a source entry that
     * still has conflicts.
     */
    private static final IExceptionFactory UNSUPPORTED = new IExceptionFactory.AbstractExceptionFactory() {
        public TeamRepositoryException createException(String message)
        {
            return new TeamRepositoryException(new UnsupportedOperationException(message));
        }
    };

    
    /**
     * Finds the component entry handles of each of the given workspaces, taking
     * entries modified in the transaction and remote entries into account.
     * @param ws the workspaces to look up component entries for
     * @param rtc the context to perform the search in
     * @return one result per workspace; workspaces without entries get an empty collection
     * @throws TeamRepositoryException
     */
    public static  Collection<WorkspaceComponentEntries> findComponentEntriesForWorkspaces(Collection<? extends IWorkspaceHandle> ws, ScmTransactionContext rtc)
    throws TeamRepositoryException {
        
        // Capacities of size*4/3 keep the maps under the default 0.75 load factor without
        // rehashing; for 3 workspaces the capacity is 4. wsHandles maps each id back to the
        // caller's own handle for the result objects.
        HashMap<UUID, IWorkspaceHandle> wsHandles = new HashMap<UUID, IWorkspaceHandle> ( ws.size() *4/3);
        
        HashMap<UUID, ArrayList<ComponentEntryHandle>> result = 
            new HashMap<UUID, ArrayList<ComponentEntryHandle>> ( ws.size() *4/3);
        
        // wsIds holds the workspaces whose entries are not yet resolved; each later source only
        // looks at what is still in it.
        Set<UUID> wsIds = new HashSet<UUID>(ws.size() *4/3);
        for  (IWorkspaceHandle wsh : ws)
        {
            UUID id = wsh.getItemId();
            wsIds.add( id);
            wsHandles.put(id, wsh);
        }
        
        // Remote entries come first. Each one whose workspace is requested is added to that
        // workspace's list.
        Map<UUID, ComponentEntry> remoteWorkspaceEntries = rtc.getRemoteEntries();
        for  (ComponentEntry ce : remoteWorkspaceEntries.values())
        {
            if (wsIds.contains(ce.getWorkspace().getItemId()))  {
                ArrayList<ComponentEntryHandle> cehs =result.get(ce.getWorkspace().getItemId()); 
                if (cehs == null) {
                    cehs = new ArrayList<ComponentEntryHandle>();
                    result.put(ce.getWorkspace().getItemId(), cehs);
                }
                cehs.add( ce );
            }
        }              
        
        // A workspace with at least one remote entry counts as fully answered by the remote map,
        // so it is skipped by the transaction and cache lookups below.
        wsIds.removeAll(result.keySet());
        
        // Entries modified in this transaction are added next. Null values in the map are skipped
        // and add nothing, but their keys still count in the containsKey filter below, so the
        // cached id for such an entry is dropped as well.
        Map<UUID, ? extends IItemHandle>  modified = rtc.getModifiedItems(cmpEntryType);
        for (Object o : modified.values())
        {
            if (o == null) continue;
            ComponentEntry ce = (ComponentEntry) o;
            if (wsIds.contains(ce.getWorkspace().getItemId()))  {
                ArrayList<ComponentEntryHandle> cehs =result.get(ce.getWorkspace().getItemId()); 
                if (cehs == null) {
                    cehs = new ArrayList<ComponentEntryHandle>();
                    result.put(ce.getWorkspace().getItemId(), cehs);
                }
                cehs.add( ce );
            }
        }
        
        final ScmFactory factory = ScmFactory.eINSTANCE;
        // The SCM metadata provider owns the transactional caches; the workspace-to-entries cache
        // maps a workspace id to the ids of all its component entries.
        ScmVerticalMetadataProvider2 scmProvider = (ScmVerticalMetadataProvider2)
        ((IComponentMetadataProviderManagerService)rtc.service(IComponentMetadataProviderManagerService.class))
            .getProviderForPackage("com.ibm.team.scm");

        ITransactionalCache<UUID, TransactionalCollection<UUID>, CacheQueryContext> workspaceToComponentEntriesCache =
            scmProvider.getWorkspaceToComponentEntriesCache();
        IServerQueryService qSvc = (IServerQueryService) rtc.service(IServerQueryService.class);
        ITransactionService txnSvc = (ITransactionService)rtc.service(ITransactionService.class);
        ITransactionStatus txnStatus = ((IInternalTransactionService)rtc.service(IInternalTransactionService.class))
                .getCurrentTransactionStatus();
        // Loops until every remaining workspace has a resolved future. An id leaves wsIds only
        // after its future returns, so a workspace whose future was cancelled is requested again
        // on the next pass.
        while (! wsIds.isEmpty() ) {
            // The loop pairs each future with the next id from wsIds, so it relies on the cache
            // returning futures in the iteration order of the set it was given.
            List<Future<TransactionalCollection<UUID>>> cmps = workspaceToComponentEntriesCache.get(wsIds, new CacheQueryContext( qSvc, txnSvc), txnStatus);
            Iterator<UUID> it = wsIds.iterator();
            for (Future<TransactionalCollection<UUID>> f : cmps) {
                UUID wsId = it.next();
                try
                {
                    TransactionalCollection<UUID> c = f.get();
                    // The id is removed only after get() succeeds, which keeps cancelled ids in
                    // the set for the retry pass.
                    it.remove();
                    for (UUID ceId : c.elements()) {
                        // Ids already in the transaction's modified map are skipped so an entry
                        // added above as a modified object is not added again as a stale handle.
                        if (!modified.containsKey(ceId)) {
                            ArrayList<ComponentEntryHandle> cehs =result.get(wsId); 
                            if (cehs == null) {
                                cehs = new ArrayList<ComponentEntryHandle>();
                                result.put(wsId, cehs);
                            }
                            ComponentEntryHandle ceh = factory.createComponentEntryHandle();
                            ceh.setItemId(ceId);
                            cehs.add(ceh);
                        }
                    }
                }catch (CancellationException e)
                {
                    // A cancelled future leaves its workspace in wsIds, and the outer while loop
                    // asks the cache again.
                    continue;
                }
                catch (InterruptedException e) {
                    throw new TeamRepositoryException(e);
                } catch (ExecutionException e) {
                    // Rethrows the cause of the failed future with its own type when it is a
                    // TeamRepositoryException, RuntimeException or Error; any other checked cause
                    // is wrapped in UndeclaredThrowableException.
                    Throwable cause = e.getCause();
                    try {
                        throw cause;
                    }catch (TeamRepositoryException ex)
                    {
                        throw ex;
                    }catch (RuntimeException ex)
                    {
                        throw ex;
                    }catch (Error ex)
                    {
                        throw ex;
                    }catch (Throwable ex)
                    {
                        throw new UndeclaredThrowableException(ex);
                    }
                }
            }
        }

        // One result per workspace that got entries, using the caller's handle from wsHandles.
        // Iteration is over a HashMap, so the order does not follow the input collection.
        ArrayList<WorkspaceComponentEntries> finalResult = new ArrayList<WorkspaceComponentEntries> ( result.size());
        for (Map.Entry<UUID, ArrayList<ComponentEntryHandle>> e : result.entrySet())
        {
            UUID wsId = e.getKey();
            IWorkspaceHandle wh = wsHandles.get(wsId);
            finalResult.add(new WorkspaceComponentEntries(e.getValue(), wh));
        }
        // Workspaces with no entries from any source are appended with an empty list. For example,
        // 3 requested workspaces where only 2 have entries give a size of 2, so the third one is
        // added with an empty list.
        if (finalResult.size() != ws.size()) {
            for (IWorkspaceHandle wh : ws)
            {
                if (!result.containsKey(wh.getItemId()))
                {
                    finalResult.add(new WorkspaceComponentEntries(Collections.<ComponentEntryHandle>emptyList(), wh));
                }
            }
            return finalResult;
        }
        return finalResult;
    }
    

    /**
     * Single-workspace form of findComponentsInWorkspaces. Every requested workspace gets a
     * ComponentsInWorkspace, even an empty one, so next() always returns one.
     */
    public static Collection<IComponentHandle> findComponentsInWorkspace(IWorkspaceHandle ws, ScmTransactionContext rtc)
        throws TeamRepositoryException  {
        return findComponentsInWorkspaces(Collections.singleton(ws), rtc).iterator().next().getComponents();
    }
    /**
     * Collects every entry handle of all the workspaces, fetches the latest entries in batches and
     * groups their component handles by each entry's own workspace.
     */
    private static Collection<ComponentsInWorkspace> findComponentsInWorkspaces(Collection<? extends IWorkspaceHandle> ws, ScmTransactionContext rtc)
    throws TeamRepositoryException {
        Collection<WorkspaceComponentEntries> wce = findComponentEntriesForWorkspaces(ws, rtc);
        ArrayList<ComponentEntryHandle> toFetch = new ArrayList<ComponentEntryHandle>(); 
        for (WorkspaceComponentEntries w : wce)
        {
            toFetch.addAll(w.ce);
        }
        Map<UUID, ComponentsInWorkspace> result = 
            new HashMap<UUID, ComponentsInWorkspace> ( ws.size() *4/3);
        ScmDtoFactory factory = ScmDtoFactory.eINSTANCE;
        
        // Can have max 2048 entries in a batch
        int left = toFetch.size();
        int start = 0;
        while (left  != 0) {
            int size = Math.min(2048, left);
            // Each pass fetches at most 2048 handles. For example, 5000 handles are fetched as
            // 2048, 2048 and then 904, with start moving 0, 2048, 4096 and left going 5000, 2952,
            // 904, 0.
            List<ComponentEntry> fetched = rtc.fetchLatest(toFetch.subList(start, start+size));
            left -= size;
            start = start + size;
            for (ComponentEntry e : fetched)
            {
                // Groups by the workspace stored in the fetched entry. The group's workspace
                // handle is therefore the entry's reference, not the caller's handle.
                ComponentsInWorkspace ciw = result.get(e.getWorkspace().getItemId());
                if (ciw == null) {
                    ciw = factory.createComponentsInWorkspace();
                    ciw.setWorkspace(e.getWorkspace());
                    result.put(e.getWorkspace().getItemId(), ciw);
                }
                ciw.getComponents().add(e.getComponent());
            }
        }
        // Workspaces that got no entries still receive an empty ComponentsInWorkspace holding the
        // caller's handle.
        if (result.size() != ws.size()) {
            for (IWorkspaceHandle wh : ws)
            {
                if (!result.containsKey(wh.getItemId()))
                {
                    ComponentsInWorkspace ciw = factory.createComponentsInWorkspace();
                    ciw.setWorkspace(wh);
                    result.put(wh.getItemId(), ciw);
                }
            }
        }
        // The map's values are returned in hash order, not input order.
        return result.values();
    }

   /**
    * Returns the first entry found for the component in the workspace, or null when the component
    * is not in the workspace.
    */
   public static ComponentEntry  findComponentEntryForComponentInWorkspace
   (IWorkspaceHandle ws, IComponentHandle c, ScmTransactionContext rtc) throws TeamRepositoryException  {
        Collection<ComponentEntry> entries = findComponentEntriesForComponentsInWorkspace(ws, Collections.singleton( c), rtc);
        if (entries.isEmpty())
        { 
            return null; 
        }
        return entries.iterator().next();
    }
   
   /** performs a lookup of an component entry handle id using the RDB cache.  It has not been fetched.
    * @param wsId
    * @param cmpId
    * @return the component entry handle, or null if not found.
    * 
    */
   static UUID lookupComponentEntryHandle(UUID wsId, UUID cmpId,
            ITransactionalCache<UUID, TransactionalCollection<UUID>, CacheQueryContext> workspaceToComponentEntriesCache,
            ITransactionalCache<WorkspaceComponentPair, UUID, CacheQueryContext> workspaceComponentToComponentEntryCache,
            ITransactionStatus txnStatus,
            RdbRepositoryDataMediator rdbMediator)
            throws TeamRepositoryException
    {
        // Answers only from what is already cached and never queries the database. It first tries
        // the workspace/component pair cache; if the pair is not cached, it scans the workspace's
        // cached entry id list; if neither is cached, it returns null and the caller falls back to
        // a query.
        while (true)
        {
            IFutureValue<UUID> f = workspaceComponentToComponentEntryCache.getIfPresent(new WorkspaceComponentPair(
                    wsId, cmpId), txnStatus);
            // The pair is not cached, so the code scans the workspace's full cached entry list
            // instead.
            if (f == null) {                                
            // try for all component entries
                while (true)
                {
                    IFutureValue<TransactionalCollection<UUID>> f1 = workspaceToComponentEntriesCache.getIfPresent(wsId, txnStatus);
                    // No cached entry list for the workspace, so the cache cannot answer and null
                    // is returned.
                    if (f1 == null) {
                        return  null;
                    }
                    try {
                        UUID result = null;
                        TransactionalCollection<UUID> entries = f1.get();
                        final ScmFactory factory = ScmFactory.eINSTANCE;
                        for (UUID ceId : entries.elements())
                        {                            
                            ComponentEntryHandle ceh = factory.createComponentEntryHandle();
                            ceh.setItemId(ceId);
                            // fetchItemIfCached reads only entries already held by the mediator.
                            // Entries that are not held are skipped, so the result can be null
                            // even when the workspace does contain the component.
                            ComponentEntry e = (ComponentEntry) rdbMediator.fetchItemIfCached(ceh);
                            if (e != null) {
                                // Every entry in the workspace's list must belong to that
                                // workspace; anything else is an IllegalStateException.
                                if (! e.getWorkspace().getItemId().equals(wsId))
                                    throw new IllegalStateException();
                                UUID componentIdToConsider = e.getComponent().getItemId();
                                // Every cached entry seen is written into the pair cache for this
                                // transaction, not only the requested one, so later lookups for
                                // the workspace's other components hit the pair cache directly.
                                workspaceComponentToComponentEntryCache.replaceInTxn(new WorkspaceComponentPair(wsId, componentIdToConsider), e.getItemId(), txnStatus);
                                if (componentIdToConsider.equals(cmpId))
                                {
                                   result = e.getItemId();
                                 // fall out the loop to record all
                                }
                            }                            
                        }
                        // Returns the id of the matching entry, or null when no cached entry
                        // matched the component.
                        return result;
                    } catch (CancellationException ex) {
                        // A cancelled cache value is retried by reading the workspace cache again.
                        continue;
                    } catch (InterruptedException ex) {
                        throw new InternalRepositoryException(ex);
                    }
                }
            }
            // The pair was cached, so its value is the answer.
            try {
                    return f.get();
            } catch (CancellationException ex) {
                // A cancelled pair value sends the code back to the top of the outer loop to look
                // up the pair again.
                continue;
            } catch (InterruptedException e) {
                throw new InternalRepositoryException(e);
            }
        }
       
    }

   /**
    * Resolves entry handles for several components using only the workspace/component pair cache,
    * inside its own runInTransaction call. Unlike the context-based overload, it neither looks at
    * transaction-modified or remote entries nor fetches the entries; it returns bare handles.
    */
   public static java.util.List<ComponentEntryHandle> findComponentEntriesForComponentsInWorkspace
   (final IWorkspaceHandle ws, final Collection<? extends IComponentHandle> components, final IInternalTransactionService internalTxSvc, final IServerQueryService svc, 
           final ITransactionService txnSvc,
           final IComponentMetadataProviderManagerService cmpms)
   throws TeamRepositoryException    {
       
       // The result of runInTransaction is cast through Object to the list type before it is
       // returned.
       return (List<ComponentEntryHandle>)(Object)internalTxSvc.runInTransaction(true, new RepositoryRunnable<List<ComponentEntryHandle>>() {

        public List<ComponentEntryHandle> run(IProgressMonitor monitor)
                throws TeamRepositoryException
        {
            ScmVerticalMetadataProvider2 scmProvider = (ScmVerticalMetadataProvider2) cmpms.getProviderForPackage("com.ibm.team.scm");
            ITransactionalCache<WorkspaceComponentPair, UUID, CacheQueryContext> workspaceComponentToComponentEntryCache =
                scmProvider.getWorkspaceComponentToComponentEntryCache();
            ITransactionStatus txnStatus = internalTxSvc.getCurrentTransactionStatus();
            UUID wsId = ws.getItemId();
            // One pair per component. Duplicate components collapse into one pair, so each entry
            // handle appears at most once.
            HashSet<WorkspaceComponentPair> pairs = new HashSet<WorkspaceComponentPair>(components.size() * 4/3);
            for (IComponentHandle c : components)
            {
                pairs.add(new WorkspaceComponentPair(wsId, c.getItemId()));
            }
            List<ComponentEntryHandle> result = new ArrayList<ComponentEntryHandle>(pairs.size());
            // A cache miss makes the cache run its query through the CacheQueryContext built from
            // the query and transaction services.
            List<Future<UUID>> ids = workspaceComponentToComponentEntryCache.get(pairs, new CacheQueryContext(svc, txnSvc), txnStatus);
            for (Future<UUID> f : ids)
            {
                UUID id;
                try {
                    id = f.get();
                } catch (InterruptedException e) {
                    throw new TeamRepositoryException(e);
                } catch (ExecutionException e) {
                    // The cause of a failed future is wrapped in a TeamRepositoryException.
                    throw new TeamRepositoryException(e.getCause());
                }
                // A null id means the component is not in the workspace, and nothing is added for
                // it.
                if (id != null) {
                    ComponentEntryHandle ceh = ScmFactory.eINSTANCE.createComponentEntryHandle();
                    ceh.setItemId(id);
                    result.add(ceh);
                }
            }
            return result;
        }});

   }
   /**
    * 
    * @param ws the workspace to scan
    * @param components the components to look for
    * @param rtc the context to use
    * @return the existing component entries that are contained in the workspace.  Components that are specified but not present in the workspace are not included.
    * @throws TeamRepositoryException
    */
   public static Collection<ComponentEntry>  findComponentEntriesForComponentsInWorkspace
   (IWorkspaceHandle ws, final Collection<? extends IComponentHandle> components, ScmTransactionContext rtc)
       throws TeamRepositoryException
    {
        // result mixes full ComponentEntry objects from the transaction and remote map with bare
        // handles from the caches. All of them are fetched at the end, so callers always get
        // latest items.
        ArrayList<ComponentEntryHandle> result = new ArrayList<ComponentEntryHandle>(components.size());
        Map<UUID, ? extends IItemHandle>  ent = rtc.getModifiedItems(cmpEntryType);
        // compIds holds the components still unresolved. Each source removes the components it
        // finds, so later sources never add a second entry for the same component, and duplicate
        // inputs collapse.
        HashSet<UUID> compIds = new HashSet<UUID>(components.size() * 4/3);
        for (IComponentHandle ch : components)
        {
            compIds.add(ch.getItemId());
        }
        // Entries modified in this transaction take priority. Null values are skipped, and a
        // component found here is removed from compIds.
        for (Object o : ent.values())
        {
            if (o == null) continue;
            ComponentEntry ce = (ComponentEntry) o;
            if (ce.getWorkspace().sameItemId(ws))
            {
                if (compIds.remove(ce.getComponent().getItemId())) {
                   result.add(ce); 
                }
            }
        }
        // Remote entries of this workspace are checked next for the components still unresolved.
        Map<UUID, ComponentEntry> remoteWorkspaceEntries = rtc.getRemoteEntries();
        for  (ComponentEntry ce : remoteWorkspaceEntries.values())
        {
            if (ws.sameItemId(ce.getWorkspace()))  {
                if (compIds.remove(ce.getComponent().getItemId())) {
                    result.add(ce); 
                 }
            }
        }       
        
        ScmVerticalMetadataProvider2 scmProvider = (ScmVerticalMetadataProvider2)
            ((IComponentMetadataProviderManagerService)rtc.service(IComponentMetadataProviderManagerService.class))
                .getProviderForPackage("com.ibm.team.scm");

        ITransactionalCache<UUID, TransactionalCollection<UUID>, CacheQueryContext> workspaceToComponentEntriesCache =
            scmProvider.getWorkspaceToComponentEntriesCache();
        ITransactionalCache<WorkspaceComponentPair, UUID, CacheQueryContext> workspaceComponentToComponentEntryCache =
            scmProvider.getWorkspaceComponentToComponentEntryCache();
        
        UUID wsId = ws.getItemId();       
        
        RdbRepositoryDataMediator rdb = (RdbRepositoryDataMediator) rtc.getMediator();

        final ScmFactory factory = ScmFactory.eINSTANCE;
        
        ITransactionStatus txnStatus = ((IInternalTransactionService)rtc.service(IInternalTransactionService.class))
                .getCurrentTransactionStatus();

            
        // Cache-only lookup for each component still open. A hit is removed from compIds, so only
        // misses reach the querying loop below.
        for (Iterator<UUID> it = compIds.iterator(); it.hasNext(); ) {
            UUID cmpId = it.next();
            UUID componentEntryHandleId = lookupComponentEntryHandle(wsId, cmpId, workspaceToComponentEntriesCache, workspaceComponentToComponentEntryCache, txnStatus, rdb);
            if (componentEntryHandleId != null) {
                it.remove();
                // An id that is a key in the transaction's modified map is not added as a handle:
                // if it belonged to this workspace and component it was already added above as the
                // modified object, and a null-valued key contributes nothing.
                if (!ent.containsKey(componentEntryHandleId)) {
                    ComponentEntryHandle ceh = factory.createComponentEntryHandle();
                    ceh.setItemId(componentEntryHandleId);
                    result.add(ceh);
                }
            }
        }
        
        // Components the caches could not answer are looked up through the pair cache with a query
        // context, which can query the database.
        HashSet<WorkspaceComponentPair> missing = new HashSet<WorkspaceComponentPair>(compIds.size() * 4/3);
        for (UUID cmpId : compIds) 
        {
            missing.add(new WorkspaceComponentPair(wsId, cmpId));
        }
        
        IServerQueryService qSvc = (IServerQueryService) rtc.service(IServerQueryService.class);
        
        ITransactionService txnSvc = (ITransactionService)rtc.service(ITransactionService.class);

        // Same retry scheme as the workspace loop: a pair leaves missing only when its future
        // resolves, so cancelled pairs are queried again.
        while (! missing.isEmpty() ) {
            List<Future<UUID>> cmps = workspaceComponentToComponentEntryCache.get(missing, new CacheQueryContext( qSvc, txnSvc), txnStatus);
            Iterator<WorkspaceComponentPair> it = missing.iterator();
            for (Future<UUID> f : cmps) {
                // Futures are matched to pairs by position, so this relies on the cache returning
                // them in the iteration order of missing.
                it.next();
                try
                {
                    UUID id = f.get();
                    it.remove();
                    // A null id means the component has no entry in this workspace. The pair has
                    // already been removed, so it is not retried.
                    if (id != null) {
                        if (!ent.containsKey(id)) {
                            ComponentEntryHandle ceh = factory.createComponentEntryHandle();
                            ceh.setItemId(id);
                            result.add(ceh);
                        }
                    }
                } catch (CancellationException e)
                {
                    continue;
                }
                catch (InterruptedException e) {
                    throw new TeamRepositoryException(e);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    try {
                        throw cause;
                    }catch (TeamRepositoryException ex)
                    {
                        throw ex;
                    }catch (RuntimeException ex)
                    {
                        throw ex;
                    }catch (Error ex)
                    {
                        throw ex;
                    }catch (Throwable ex)
                    {
                        throw new UndeclaredThrowableException(ex);
                    }
                }
            }
        }
        // Fetches the latest version of every collected entry, 2048 at a time. For example, 3000
        // handles are fetched as 2048 and then 952, and the order of result is kept.
        int left = result.size();
        ArrayList<ComponentEntry> finalResult = new ArrayList<ComponentEntry>(left);
        // can have max 2048 entries in a batch
        int start = 0;
        while (left != 0)
        {
            int size = Math.min(2048, left);
            finalResult.addAll(rtc.fetchLatest(result.subList(start, start
                    + size)));
            left -= size;
            start = start + size;
        }
       return finalResult;
    }
    
    /**
     * Fetches every entry of the workspace in batches first, then visits the entries in order,
     * optionally fetching each component and live change history. Visiting stops as soon as the
     * visitor returns false.
     */
    public static void  forEachWorkspaceComponentEntry( IWorkspaceHandle workspace, boolean fetchComponent, boolean fetchChangeHistory, ScmTransactionContext rtc, IVisitComponentEntry visitor )
    throws TeamRepositoryException 
    {
        boolean keepGoing = true;
        // The lookup result is copied into a list so subList can slice it into batches.
        List<ComponentEntryHandle> ce = new  ArrayList<ComponentEntryHandle>(findComponentEntriesForWorkspace(workspace, rtc));
        List<ComponentEntry> ceL = new ArrayList<ComponentEntry>(ce.size());
        int left = ce.size();
        // i counts batches and from = i*2048. For 4100 entries the batches start at 0, 2048 and
        // 4096 with sizes 2048, 2048 and 4.
        for (int i = 0; left > 0; i++)
        {
            int from = i*2048;
            int size = Math.min(2048, left);
            ceL.addAll(rtc.fetchLatest(ce.subList(from, from + size)));
            left -= size;
        }
        for (Iterator<ComponentEntry> iter = ceL.iterator(); keepGoing && iter.hasNext(); )
        {
            ComponentEntry wce = iter.next();
            // A missing entry inside a read-only context means it was deleted between lookup and
            // fetch, which is reported as an atomicity failure.
            if (wce == null && rtc.isReadOnly()) {
                throw new ScmAtomicityException("Unexpected that entry has been deleted");
            }
            Component component = null;
            if (fetchComponent) {
                component = rtc.fetchLatest(wce.getComponent());
            }
            ChangeHistory changeHistory = null;
            if (fetchChangeHistory) {
                // A change history that cannot be found is an atomicity failure only in a
                // read-only context. In a writable context the visitor receives null for it.
                try {
                    changeHistory = rtc.fetchLatest(wce.getChangehistory());
                } catch (ItemNotFoundException ex) {
                    if (rtc.isReadOnly())
                    {
                        throw new ScmAtomicityException("Unexpected that live era has been deleted");
                    }
                }
            }

            keepGoing = visitor.visit(wce, component, changeHistory);
        }
    }

    /**
     * Fetches the latest workspace. The cast expects the handle to refer to a Workspace item.
     */
    public static Workspace retrieve( IWorkspaceHandle workspaceHandle, ScmTransactionContext rtc ) throws TeamRepositoryException
    {
        Workspace workspace = (Workspace) rtc.fetchLatest(workspaceHandle);
        
        return workspace;
    }

    /**
     * Creates and registers a new entry linking the workspace to the component with the given
     * change history and basis, and adds an empty flow record for it. The workspace's flow list is
     * modified directly, so callers pass a working copy.
     */
    public static ComponentEntry addComponentEntry(Workspace workspace, IComponentHandle componentHandle, ChangeHistoryHandle changeHistoryHandle, IBaselineHandle basis, CurrentFlows flows, ScmTransactionContext rtc) 
    throws TeamRepositoryException {
        if (componentHandle == null) { throw new TeamRepositoryException(new IllegalArgumentException("component must not be null")); }
        // The newest historic basis record for this workspace and component is read before the new
        // entry exists. It decides the new entry's index and gets its removed flag cleared.
        HistoricBasis hb  = getDeletedBasis(workspace, componentHandle, rtc);
        
        ComponentEntry componentEntry = ScmFactory.eINSTANCE.createComponentEntry();
        // The entry is registered with the transaction before its fields are set.
        rtc.initAndAddNewItem(componentEntry);
        componentEntry.setComponent( componentHandle );
        componentEntry.setWorkspace((IWorkspaceHandle)workspace.getItemHandle());
        componentEntry.setChangehistory(changeHistoryHandle);
        componentEntry.setBasis(basis);
        // the same non-zero random value initializes both states
        Random r = new Random();
        long syncTime;
        do {
            syncTime = r.nextLong();
        } while (syncTime == 0);
        componentEntry.setConfigurationState(syncTime);
        componentEntry.setChangeHistoryState(syncTime);
                
        // Delivery info records the logged-in contributor and the transaction time.
        componentEntry.setDeliveredBy(rtc.getLoggedInContributorHandle());
        componentEntry.setDeliveryDate(rtc.getTransactionTime());
        
        // Index numbering continues from the workspace/component history. With no record the index
        // is 0; if the newest record has index 4, the new entry gets index 5.
        if (hb == null) {
            componentEntry.setIndex(0);
        }
        else {
            componentEntry.setIndex(hb.getIndex() + 1);
            // The record is turned into a working copy of the fetched item so that the change
            // below is written in this transaction.
            hb = (HistoricBasis) rtc.getWorkingCopy(hb);
            // mark the historic basis record as restored
            hb.setLatestRemoved(false);
        }
        
        // A flow record for the component is added to the workspace, carrying the given flows.
        ComponentFlow cf = ScmFactory.eINSTANCE.createComponentFlow();
        cf.setComponent(componentHandle);
        cf.setCurrentFlows(flows);
        workspace.getCurrentComponentFlows().add(cf);
        return componentEntry;
    }
    
    /**
     * Queries HistoricBasis records for the workspace and component, ordered by index descending,
     * so the record with the highest index comes first for QueryUtils.querySingleHandle. It
     * returns that record whether or not it is marked removed, and null when none exists.
     */
    public static HistoricBasis getDeletedBasis(WorkspaceHandle w, IComponentHandle c, ScmTransactionContext stc)
        throws TeamRepositoryException 
    {
        BaseHistoricBasisQueryModel.HistoricBasisQueryModel h = BaseHistoricBasisQueryModel.HistoricBasisQueryModel.ROOT;
        IItemQuery q = (IItemQuery)IItemQuery.FACTORY.newInstance(h);
        q.filter(h.workspace().itemId()._eq(q.newUUIDArg())._and(h.component().itemId()._eq(q.newUUIDArg())))
            .orderByDsc(h.index());

        HistoricBasisHandle bh = (HistoricBasisHandle) QueryUtils.querySingleHandle(stc, q, new Object[] {
            w.getItemId(), 
            c.getItemId()
        });

        if (bh == null)
            return null;
        
        return (HistoricBasis) stc.fetchLatest(bh);
    }
    
    /**
     * Returns the object itself when it is already a working copy, so repeated calls within an
     * operation keep editing one copy.
     */
    public static Workspace getWorkingCopy( Workspace workspace, ScmTransactionContext rtc) throws TeamRepositoryException
    {
        if( workspace.isWorkingCopy() )
        {
            return workspace;
        }
        
        Workspace workingCopy = (Workspace) rtc.getWorkingCopy(workspace);
        return workingCopy;
    }

    /**
     * Fetches the latest workspace first, then applies the working-copy rule above.
     */
    public static Workspace getWorkingCopy( WorkspaceHandle workspaceHandle, ScmTransactionContext rtc) throws TeamRepositoryException
    {
        Workspace current = rtc.fetchLatest(workspaceHandle);
        Workspace working = getWorkingCopy(current, rtc);

        return working;
    }

    /**
     * Returns the change history of the workspace's entry for the component and registers a time
     * dependency on that entry's history state. With no entry it calls
     * throwNotInWorkspaceException; the final return is reached only if that call returns.
     */
    public static ChangeHistoryHandle getHistory(IWorkspaceHandle workspace,
            IComponentHandle componentHandle, ScmTransactionContext rtc) throws TeamRepositoryException
    {
        Collection<ComponentEntry> ce = findComponentEntriesForComponentsInWorkspace(workspace, Collections.singleton( componentHandle), rtc );
        for (Iterator<ComponentEntry> iter = ce.iterator(); iter.hasNext(); )
        {
            ComponentEntry entry = iter.next();
            rtc.addChangeHistoryTimeDependency(entry);
            return entry.getChangehistory();
        }
        ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
        return null;
    }

    public static ChangeHistory fetchChangeHistory(IWorkspaceHandle workspace,
            IComponentHandle componentHandle, ScmTransactionContext rtc) throws TeamRepositoryException
    {
    	// Null workspace or component handles are rejected before any lookup.
    	if (workspace == null) { throw new IllegalArgumentException(); }
    	if (componentHandle == null) { throw new IllegalArgumentException(); }
    	
        ChangeHistoryHandle chh = getHistory(workspace, componentHandle, rtc);
        ChangeHistory history = (ChangeHistory)rtc.fetchLatest(chh);
        // The fetched history must belong to the requested component. Otherwise a
        // TeamRepositoryException is thrown that carries the fetched component as data.
        if (!ItemUtil.equivItemRef(history.getComponent(), componentHandle)) {
            Component component = (Component)rtc.fetchLatest(componentHandle);
            TeamRepositoryException tre = new TeamRepositoryException("fetchChangeHistory", 
                new IllegalStateException("Incorrect " + ComponentUtils.nameTag(component, rtc)));
            tre.setData(component);
            throw tre;
        }
        return history;
    }


    /**
     * Adds a component, starting from its initial baseline.
     * @param workspaceHandle
     * @param componentHandle
     * @param requiresDetails
     * @param rtc
     * @return
     * @throws TeamRepositoryException
     */
    public static UpdateReport addComponent(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, boolean requiresDetails, ScmTransactionContext rtc)
    throws TeamRepositoryException {
        // Adds a component to a workspace, seeding it from the component's initial baseline.
        Workspace workspace = retrieve(workspaceHandle, rtc);
        // The workspace time is read before any change so the report can tell the client which
        // state it started from.
        long stateBefore = workspace.getTime();
        ComponentEntry entry = findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
        // A component that already has an entry in the workspace cannot be added again.
        if (entry != null) {
                throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
                    NLS.bind(Messages.getString("WorkspaceUtils.0"),
                        ComponentUtils.nameTag(componentHandle, rtc)), componentHandle); 
        }
        
        // From here on the workspace is a working copy, because addComponentEntry changes its flow
        // list.
        workspace = getWorkingCopy(workspace, rtc);
        
        Component component = (Component) rtc.fetchLatest(componentHandle);
        // The initial baseline's change history becomes the predecessor of the new era created by
        // addComponentFromChangeHistory.
        Baseline baseline = (Baseline) rtc.fetchLatest(component.getInitialBaseline());
        ChangeHistory changeHistory = (ChangeHistory) rtc.fetchLatest(baseline.getHistory());
        UpdateReport report = addComponentFromChangeHistory(workspace, changeHistory, requiresDetails, component.getInitialBaseline(), rtc );
        report.setStateBefore(stateBefore);
        return report;
    }
    

    /**
     * Same checks as fetchChangeHistory, but a component without an entry gives null instead of an
     * exception, and no time dependency is recorded.
     */
    public static ChangeHistory fetchOptionalChangeHistory(IWorkspaceHandle workspace,
            ComponentHandle componentHandle, ScmTransactionContext rtc) throws TeamRepositoryException
    {
    	if (workspace == null) { throw new IllegalArgumentException(); }
    	if (componentHandle == null) { throw new IllegalArgumentException(); }
    	
    	ComponentEntry wce = findComponentEntryForComponentInWorkspace(workspace, componentHandle, rtc );
    	if (wce == null) return null;
        ChangeHistoryHandle chHandle = wce.getChangehistory();
        
        ChangeHistory history = (ChangeHistory)rtc.fetchLatest(chHandle);
        
        // The entry's history must belong to the requested component; a mismatch is reported with
        // the component as exception data.
        if (!ItemUtil.equivItemRef(history.getComponent(), componentHandle)) {
            Component component = (Component)rtc.fetchLatest(componentHandle);
            TeamRepositoryException tre = new TeamRepositoryException("fetchOptionalChangeHistory", 
                new IllegalStateException("Incorrect " + ComponentUtils.nameTag(component, rtc)));
            tre.setData(component);
            throw tre;
        }
        
        return history;
    }
    /**
     * Adds a component to a target workspace, connecting to a parallel history.
     * 
     * @param workspaceHandle target workspace
     * @param componentHandle 
     * @param sourceWorkspaceHandle the workspace that contains the component to fork from
     * @param produceDetailedReport if true, generate a detailed report
     * @param distributed this is a peer to peer move
     * @param rtc 
     * @return
     * @throws TeamRepositoryException
     */
    public static UpdateReport addComponent(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle,
            IWorkspaceHandle sourceWorkspaceHandle, boolean produceDetailedReport, boolean distributed, 
            ScmTransactionContext rtc )
    throws TeamRepositoryException {
        // The component must exist in the source workspace, whose entry supplies the history,
        // basis and conflicts that are forked.
        ComponentEntry sourceEntry = findComponentEntryForComponentInWorkspace(sourceWorkspaceHandle, componentHandle, rtc);
        if (sourceEntry == null)
        {
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
            return null;
        }
        ChangeHistory sourceChangeHistory = (ChangeHistory) rtc.fetchLatest(sourceEntry.getChangehistory());
        // Conflicts are copied without their internal ids so the copies can be attached to the new
        // entry while the source entry keeps its own.
        List<Conflict> clonedConflicts = new ArrayList<Conflict>();
        if (!sourceEntry.getConflicts().isEmpty() ) {
            for (Conflict c : sourceEntry.getConflicts()) {
                clonedConflicts.add((Conflict)ItemEmfUtils.copyPersistentExceptInternalId(c));
            }
        }
        Workspace workspace = retrieve(workspaceHandle, rtc);
        // The target must not already contain the component.
        if (findComponentEntryForComponentInWorkspace(workspace, componentHandle, rtc) != null) {
            throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
                    NLS.bind(Messages.getString("WorkspaceUtils.1"), //$NON-NLS-1$
                        ComponentUtils.nameTag(componentHandle, rtc)), componentHandle); //$NON-NLS-1$
        }
        
        // The workspace time is captured before the working copy is taken and reported as the
        // state before the add.
        long workspaceState = workspace.getTime();
        workspace = getWorkingCopy(workspace, rtc);
        
        // A stream cannot receive a component whose source history has active change sets or whose
        // source entry has conflicts.
        if (workspace.isStream()) {
            throwExceptionOnActiveChangeSet(componentHandle, sourceChangeHistory, rtc);
            if (!clonedConflicts.isEmpty())
            throw UNSUPPORTED.createException(
                    NLS.bind(Messages.getString("WorkspaceUtils.11"), //$NON-NLS-1$
                        ComponentUtils.nameTag(componentHandle, rtc)), componentHandle); //$NON-NLS-1$
        }
        
        IBaselineHandle basis = sourceEntry.getBasis();
        // The new entry gets a parallel era of the source history rather than the source history
        // itself, so the two workspaces then evolve separately.
        ChangeHistory newHistory = ChangeHistoryUtils.createParallelEra(sourceChangeHistory, true, true, rtc, true, true);
        // The new entry keeps the source entry's basis and starts with empty flows.
        ComponentEntry newEntry = addComponentEntry(workspace, componentHandle, newHistory, basis, ScmFactory.eINSTANCE.createCurrentFlows(), rtc);
        if (!clonedConflicts.isEmpty() ) {
            newEntry.getConflicts().addAll(clonedConflicts);;
            // For a distributed add, the new configuration's state selections are aligned with the
            // state chosen in each copied conflict before they are committed.
            if (distributed) {
                ConfigurationHandle sourceConfig = rtc.getConfigForChangeHistory(newHistory);
                ArrayList<IVersionableHandle> items = new ArrayList<IVersionableHandle>(clonedConflicts.size());
                for (Conflict c : clonedConflicts) {
                    items.add(c.getVersionable());
                }
                Map<UUID, StateSelection> selections = rtc.retrieveStateSelections(sourceConfig, items, null, 2);
                final ArrayList<StateSelection> modifications = new ArrayList<StateSelection> ();
                final ArrayList<StateSelection> additions = new ArrayList<StateSelection>();
                final ArrayList<StateSelection> deletions = new ArrayList<StateSelection>();
                for (Conflict c : clonedConflicts) {
                    IVersionableHandle item = c.getVersionable();
                    StateSelection sel = selections.get(item.getItemId());
                    UUID selectedState = c.getSelectedContributorStateId();
                    // Each conflicted item falls into one case. No chosen state while the
                    // configuration has one gives a deletion; a chosen state while the
                    // configuration has none gives an addition; a different chosen state gives a
                    // modification. Equal states need no change.
                    if (selectedState == null) {
                        if (sel.getState() != null)
                        {
                            StateSelection newSel = ScmFactory.eINSTANCE.createStateSelection();
                            newSel.setItem(item);
                            deletions.add(newSel);
                            
                        }
                    } else if (sel.getState() == null) {
                        // The handle for the chosen state is built so the name and parent of that
                        // state can be fetched for the new selection.
                        IVersionableHandle stateHandle = (IVersionableHandle)item.getItemType().createItemHandle(item.getItemId(), selectedState);
                        IVersionablePropertyCache stateCache = StateUtils.createVersionableMapping();
                        StateUtils.fetchVersionableProperties(Collections.singleton(stateHandle), rtc, stateCache);
                        StateSelection newSel = ScmFactory.eINSTANCE.createStateSelection();
                        newSel.setItem(item);
                        newSel.setName(stateCache.getName(selectedState));
                        newSel.setParent(stateCache.getParent(selectedState));
                        newSel.setState(selectedState);
                        additions.add(newSel);
                    } else if (!sel.getState().equals(selectedState)) {
                        IVersionableHandle stateHandle = (IVersionableHandle)item.getItemType().createItemHandle(item.getItemId(), selectedState);
                        IVersionablePropertyCache stateCache = StateUtils.createVersionableMapping();
                        StateUtils.fetchVersionableProperties(Collections.singleton(stateHandle), rtc, stateCache);
                        StateSelection newSel = ScmFactory.eINSTANCE.createStateSelection();
                        newSel.setItem(item);
                        newSel.setName(stateCache.getName(selectedState));
                        newSel.setParent(stateCache.getParent(selectedState));
                        newSel.setState(selectedState);
                        modifications.add(newSel);
                    }
                }
                // All three selection lists are applied to the new configuration together.
                rtc.addConfigurationChanges(sourceConfig, new IFinalizedStateSelections() {

                    public Collection<StateSelection> getModifications() {
                        return modifications;
                    }

                    public Collection<StateSelection> getDeletions() {
                        return deletions;
                    }

                    public Collection<StateSelection> getAdditions() {
                        return additions;
                    }
                });
            }
        }
        UpdateReport report = null;
        
        // A detailed report lists the new configuration's contents; otherwise the report is empty
        // apart from the summary and delta added below.
        if (produceDetailedReport) {
            report = ConfigurationUtils.createUpdateReport(rtc.getConfigForChangeHistory(newHistory), componentHandle, false, rtc);
        } else {
            report = ScmDtoFactory.eINSTANCE.createUpdateReport();
        }
        ScmServiceInternal.internalSetAddedConfigurationStateSummaries(newEntry, report);
        report.setStateBefore(workspaceState );
        // The delta code 1 is the one every add path here records; dropComponent records 2.
        report.getComponentDeltas().add( IComponentDeltaReport.FACTORY.create(1, componentHandle));
        
        return report;
    }

    /**
     * If the history has active change sets, it throws an active-change-set exception carrying the
     * state handle of the change set in the last recent entry. It returns normally when the active
     * count is zero.
     */
    public static void throwExceptionOnActiveChangeSet(final IComponentHandle componentHandle,
            ChangeHistory sourceChangeHistory, ScmTransactionContext rtc) throws TeamRepositoryException
    {
        if ( sourceChangeHistory.getActiveCount() != 0 ) { 
        	List<ChangeHistoryEntry> recent = sourceChangeHistory.getRecentEntries();
            ChangeHistoryEntry entry = recent.get(recent.size()-1);
        	ChangeSet latest = (ChangeSet) rtc.fetchLatest(entry.getChangeSet());
        	throw ChangeSetUtils.ACTIVE_CHANGE_SETS.createException(NLS.bind(Messages.getString("WorkspaceUtils.2"), //$NON-NLS-1$
        			ComponentUtils.nameTag(componentHandle, rtc)), latest.getStateHandle());
        }
    }

    /**
     * Adds a component starting from the given baseline.
     *   
     * @param workspaceHandle
     * @param componentHandle
     * @param baselineHandle
     * @param requiresDetails
     * @param rtc
     * @return
     * @throws TeamRepositoryException
     */
    public static UpdateReport addComponent(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle,
            IBaselineHandle baselineHandle, boolean requiresDetails, ScmTransactionContext rtc)
    throws TeamRepositoryException {
        // Adds a component seeded from a given baseline after checking that the component is
        // absent and that the baseline belongs to it.
        Workspace workspace = retrieve(workspaceHandle, rtc);
        
        ComponentEntry entry = findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
        if (entry != null) {
                throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
                    NLS.bind(Messages.getString("WorkspaceUtils.3"),
                        ComponentUtils.nameTag(componentHandle, rtc)), componentHandle); 
        }
        
        Baseline baseline =  (Baseline)rtc.fetchLatest(baselineHandle);
        // A baseline of another component is rejected, and the message names that other component.
        if (!componentHandle.sameItemId(baseline.getComponent()) )
        {
            Component blComponent = (Component) rtc.fetchLatest(baseline.getComponent());
            throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(NLS.bind(Messages.getString("WorkspaceUtils.4"), ComponentUtils.nameTag(blComponent, rtc)), //$NON-NLS-1$
            blComponent);
        }

        // The state is read only after the checks pass, right before the working copy is taken.
        long stateBefore = workspace.getTime();
        workspace = getWorkingCopy(workspace, rtc);
        
        ChangeHistory changeHistory = (ChangeHistory)rtc.fetchLatest(baseline.getHistory());
        UpdateReport report = addComponentFromChangeHistory(workspace, changeHistory, requiresDetails, baselineHandle, rtc );
        report.setStateBefore(stateBefore);
        return report;
    }

    /**
     * @param workspace workspace working copy
     * @param changeHistory latest change history for the component
     * @param requiresDetails if true, generate a detailed report
     * @param basis the basis of the new component entry
     * @param rtc
     * @return the update report
     * @throws TeamRepositoryException
     */
    static UpdateReport addComponentFromChangeHistory(Workspace workspace, ChangeHistory changeHistory, boolean requiresDetails, IBaselineHandle basis,ScmTransactionContext rtc)
    throws TeamRepositoryException {
        // Starts a successor era of the given history, creates the entry for it and builds the
        // report. The workspace must already be a working copy.
        ComponentEntry newEntry;
        ChangeHistory newHistory = null;
        
        newHistory = (ChangeHistory) ChangeHistoryUtils.createSuccessorEra(changeHistory, rtc);
        newEntry = addComponentEntry(workspace, changeHistory.getComponent(), newHistory, basis, ScmFactory.eINSTANCE.createCurrentFlows(), rtc);
        
        ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(workspace, changeHistory.getComponent(), rtc);
        
        UpdateReport report = null;
        
        if( requiresDetails )
        {
            // The detailed report is built from the configuration of the new era.
            report = ConfigurationUtils.createUpdateReport(rtc.getConfigForChangeHistory(newHistory), changeHistory.getComponent(), false, rtc);
        }
        else
        {
            report = ScmDtoFactory.eINSTANCE.createUpdateReport();
        }
 
        // The report carries the new entry's state summary and an add delta for the component.
        report.getComponentStateSummaries().add(ScmServiceInternal.getComponentStateSummary(newEntry));
        report.getComponentDeltas().add( IComponentDeltaReport.FACTORY.create(1, changeHistory.getComponent()));
        return report;
    }



    /**
     * Removes a component from a workspace. The steps run in this order: clear pending and current
     * ports, optionally make a backup baseline, check stream locks, record two historic basis
     * records, delete the entry, history and configuration, and drop the flow record.
     */
    public static UpdateReport dropComponent(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, boolean requireDetailedUpdates, boolean createBackupBaseline, ScmTransactionContext rtc)
    throws TeamRepositoryException {
        Workspace workspace = retrieve(workspaceHandle, rtc);
        ComponentEntry wce = findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
        if (wce == null)
        {
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
            return null;
        }
        AcceptQueueHelper pendingPortHelper = new AcceptQueueHelper( rtc);
        // Pending ports queued for this workspace and component are deleted along with the
        // component.
        pendingPortHelper.deletePendingPorts(workspaceHandle.getItemId(), componentHandle.getItemId());
        
        CurrentPatchHelper  currentPortHelper = new CurrentPatchHelper( rtc);
        CurrentPatchHelper.CurrentPortData currentPort = currentPortHelper.fetchCurrentPort(workspaceHandle.getItemId(), wce.getComponent().getItemId());
        // A current port is deleted and its cached value cleared, so later reads in the
        // transaction do not see it.
        if (currentPort != null)
        {
            currentPortHelper.deleteCurrentPort(workspaceHandle.getItemId(), wce.getComponent().getItemId());
            rtc.cacheCurrentPort(workspaceHandle, wce.getComponent(), null);
        }

        if (createBackupBaseline) {
            // The backup runs with force set to true, so an entry with conflicts has its active
            // change sets closed instead of raising an exception.
            baselineForReplace(wce, true, false, rtc);
        }
        
        // The entry is fetched again because making the backup baseline can update it.
        wce = (ComponentEntry)rtc.fetchLatest(wce);
        ChangeHistoryHandle historyHandle = wce.getChangehistory();
        
        // The configuration handle is taken before the history is deleted; it is still needed for
        // the report and is deleted last.
        ConfigurationHandle cachedToDelete = rtc.getConfigForChangeHistory(historyHandle);
        
        if (workspace.isStream()) {
            // In a stream, any locked item blocks the drop. The locks are grouped per contributor
            // into a WorkspaceLocks object that travels as the exception data.
            Map<UUID, StateSelection> lockedItems = rtc.retrieveStateSelectionsForLockedItems(cachedToDelete);
            if (! lockedItems.isEmpty())
            {
                WorkspaceLocks streamLock = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
                streamLock.setWorkspace((IWorkspaceHandle)workspace.getItemHandle());
                ComponentLocks compLock = ScmDtoFactory.eINSTANCE.createComponentLocks();
                compLock.setComponent( componentHandle);
                streamLock.getComponentLocks().add(compLock);
                final Map<UUID, ContributorLocks> contributorLocks = new HashMap<UUID, ContributorLocks>();
                for (StateSelection ss : lockedItems.values())
                {
                    UUID lockedBy = ss.getLockedBy();
                    ContributorLocks clock = contributorLocks.get(lockedBy);
                    if (clock == null)
                    {
                        clock = ScmDtoFactory.eINSTANCE.createContributorLocks();
                        clock.setContributor((IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(lockedBy, null));
                        contributorLocks.put(lockedBy, clock);
                    }
                    clock.getVersionables().add(ss.getItem());
                }
                compLock.getContributorLocks().addAll(contributorLocks.values());                
                Object componentName = rtc.fetchLatest(componentHandle).getName();
                String message = NLS.bind(Messages.getString("FinalizeStateSelectionsOperation.1"), new Object[] { //$NON-NLS-1$
                        workspace.getName(), componentName }, new Object[] {});
                ItemLockedInStreamException exception = new ItemLockedInStreamException(message);
                exception.setData(streamLock);
                throw exception;
            }
        }
        
        long stateBefore = workspace.getTime();
        workspace = getWorkingCopy(workspace, rtc);
        
        // Two historic records are written. The first copies the current entry; the second has
        // index+1, no basis and is marked removed. For an entry with index 3 these are records 3
        // and 4, so a later addComponentEntry continues at 5.
        addHistoricBasis(wce, true, rtc);
        
        HistoricBasis hb = ScmFactory.eINSTANCE.createHistoricBasis();
        rtc.initAndAddNewItem(hb);
        hb.setWorkspace(workspace);
        hb.setComponent(componentHandle);
        hb.setBasis(null);
        hb.setReplace(false);
        hb.setDeliveredBy(rtc.getLoggedInContributor());
        hb.setDeliveryDate(rtc.getTransactionTime());
        hb.setIndex(wce.getIndex() + 1);
        //mark the historic basis record as deleted
        hb.setLatestRemoved(true);
        
        // The entry is deleted first, then its change history.
        rtc.delete(wce);

        rtc.delete(historyHandle);

        List<ComponentFlow> componentFlows = workspace.getCurrentComponentFlows();
        // Only the first flow record for the component is removed.
        for (Iterator<ComponentFlow> iter = componentFlows.iterator(); iter.hasNext(); )
        {
            ComponentFlow flow = iter.next();
            if (componentHandle.getItemId().equals(flow.getComponent().getItemId()) )
            {
                iter.remove();
                break;
            }
        }
        UpdateReport report = null;
        if (requireDetailedUpdates) {
            // The detailed report reads the configuration, so it is built before the configuration
            // is deleted.
            report = ConfigurationUtils.createUpdateReport(cachedToDelete, componentHandle, true, rtc);
        } else {
            report = ScmDtoFactory.eINSTANCE.createUpdateReport();
        }
        rtc.delete(cachedToDelete);
        
        // The state summary comes from the entry fetched before the delete and describes the
        // component as it was.
        report.getComponentStateSummariesBefore().add(ScmServiceInternal.getComponentStateSummary(wce));
        report.setStateBefore(stateBefore );
        
        report.getComponentDeltas().add( IComponentDeltaReport.FACTORY.create(2, componentHandle));
        
        return report;
    }
    
    /**
     * Writes a HistoricBasis record that copies the entry's basis, delivery info and index and is
     * not marked removed. isReplace tells whether the record was written for a replacement.
     */
    public static void addHistoricBasis(ComponentEntry oldEntry, boolean isReplace, ScmTransactionContext stc)
        throws TeamRepositoryException {
        HistoricBasis hb = ScmFactory.eINSTANCE.createHistoricBasis();
        stc.initAndAddNewItem(hb);
        hb.setWorkspace(oldEntry.getWorkspace());
        hb.setComponent(oldEntry.getComponent());
        hb.setBasis(oldEntry.getBasis());
        hb.setDeliveredBy(oldEntry.getDeliveredBy());
        hb.setDeliveryDate(oldEntry.getDeliveryDate());
        hb.setIndex(oldEntry.getIndex());
        hb.setReplace(isReplace);
        hb.setLatestRemoved(false);
    }

    /**
     * Common replacement routine.This always assigns a new change history
     * @param o the component entry to replace.
     * @param replacement the replacement change history.
     * @param basis the new basis
     * @param isReplace
     * @param stc
     * @throws TeamRepositoryException
     */
    public static void replaceComponentEntry  (final ComponentEntry o, final ChangeHistory replacement, final BaselineHandle basis, boolean isReplace, ScmTransactionContext stc) 
    throws TeamRepositoryException {
        
        // The replacement's cached predecessor list is rebuilt from its current chain before it is
        // attached.
        replacement.getCachedAllPrevious().clear();
        replacement.getCachedAllPrevious().addAll( ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(replacement, stc));
      // The old state is recorded first; then the working copy gets the new history, basis,
      // delivery info and an index one higher.
      addHistoricBasis(o, isReplace, stc);
      ComponentEntry ce = (ComponentEntry)stc.getWorkingCopy(o);
      ce.setChangehistory(replacement);
      ce.setBasis(basis);
      ce.setDeliveredBy(stc.getLoggedInContributorHandle());
      ce.setDeliveryDate(stc.getTransactionTime());
      ce.setIndex(ce.getIndex() + 1);
    }
    
    /**
     * Like replaceComponentEntry but keeps the current change history and only moves the basis.
     * The new index is the fetched entry's index plus one.
     */
    public static void replaceComponentBasis (final ComponentEntry wce, final IBaselineHandle target, boolean isReplace, ScmTransactionContext stc)
    throws TeamRepositoryException {
      addHistoricBasis(wce, isReplace, stc);
      ComponentEntry my = (ComponentEntry)stc.getWorkingCopy(wce);
      my.setBasis(target);
      my.setDeliveredBy(stc.getLoggedInContributorHandle());
      my.setDeliveryDate(stc.getTransactionTime());
      my.setIndex(wce.getIndex() + 1);
    }
    
    /**
     * Returns the configuration of the workspace's entry for the component.
     */
    public static ConfigurationHandle retrieveConfigHandle(IWorkspaceHandle workspaceHandle, IComponentHandle componentHandle, ScmTransactionContext rtc)
        throws TeamRepositoryException {
        ComponentEntry entry = findComponentEntryForComponentInWorkspace(workspaceHandle, componentHandle, rtc);
        if (entry == null)
        {
            // fails if the workspace does not exist
            retrieve(workspaceHandle, rtc );
            ComponentUtils.throwNotInWorkspaceException(componentHandle, rtc);
        }
        // Reached with an entry in the normal case; the entry's change history maps to its
        // configuration through the context.
        return rtc.getConfigForChangeHistory(entry.getChangehistory());
    }
    

    /**
     * Uses the name of a full Workspace object directly; otherwise the workspace is fetched, and
     * any failure while fetching falls back to the item id string. The name is then bound into the
     * WorkspaceUtils.5 message.
     */
    public static String nameTag(IWorkspaceHandle workspaceHandle, ScmTransactionContext rtc) {
        String binding = ""; //$NON-NLS-1$
        if(workspaceHandle instanceof Workspace)
            binding = ((Workspace)workspaceHandle).getName();    
        else {
            try {
                Workspace workspace = (Workspace)rtc.fetchLatest(workspaceHandle);
                binding = workspace.getName();
            } catch (Exception e) {
                // Safe to ignore and just use Id as name
                binding = workspaceHandle.getItemId().getUuidValue();
            }
        }
        return NLS.bind(Messages.getString("WorkspaceUtils.5"), binding); //$NON-NLS-1$
    }
    
    /**
     * Compares the workspace's change history for the component with the history of a baseline or
     * era and returns copies of the outgoing and incoming entries. The component must be in the
     * workspace.
     */
    public static LightWeightCompareReport compareToBaselineOrEraAsEntries(IWorkspaceHandle workspace, AcceptImpl.BaselineOrEra baselineOrEra, ScmTransactionContext rtc) throws TeamRepositoryException {
        IComponentHandle component = (IComponentHandle)baselineOrEra.getComponent(rtc);
        ComponentEntry wce = findComponentEntryForComponentInWorkspace(workspace, (ComponentHandle)component, rtc);
        if (wce == null) {
            throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(
                NLS.bind(Messages.getString("WorkspaceUtils.6"),
                    ComponentUtils.nameTag(component, rtc)), component);
        }
        ChangeHistoryHandle localHistory = wce.getChangehistory();
        ChangeHistoryHandle remoteHistory = baselineOrEra.getHistory(rtc);
        ChangeHistoryComparisonResult result = ChangeHistoryUtils.compareChangeHistories(localHistory, remoteHistory, rtc);
        return new LightWeightCompareReport(cloneLessParent(result.getOutgoingChanges()), cloneLessParent(result.getIncomingChanges()));
    }
    /**
     * Copies every entry except its internal id, so the report holds new objects rather than the
     * entries of the compared histories.
     */
    private static List<ChangeHistoryEntry> cloneLessParent(List<ChangeHistoryEntry> toBeCloned) {
        List<ChangeHistoryEntry> out = new ArrayList<ChangeHistoryEntry>(toBeCloned.size());
        for (ChangeHistoryEntry e : toBeCloned) {
            out.add((ChangeHistoryEntry)ItemEmfUtils.copyPersistentExceptInternalId(e));
        }
        return out;
    }

    
    /**
     * replace with another seed.
     * @param workspace
     * @param component
     * @param seed
     * @param requireDetails
     * @param force
     * @param createBackupBaseline
     * @param stc
     * @return
     * @throws TeamRepositoryException
     */
    public static UpdateReport replaceComponent(IWorkspaceHandle workspace, IComponentHandle component, BaselineHandle seed, boolean requireDetails, boolean force, boolean createBackupBaseline, ScmTransactionContext stc)
    throws TeamRepositoryException {
        // Replaces the component's history with a successor of the seed baseline's history. The
        // baseline must belong to the component and the component must be in the workspace; no
        // conflicts are carried over.
        Baseline b = (Baseline)stc.fetchLatest(seed);
        if (!component.sameItemId(b.getComponent()) )
        {
            Component blComponent = (Component) stc.fetchLatest(b.getComponent());
            throw IExceptionFactory.DEFAULT_EXCEPTION_FACTORY.createException(NLS.bind(Messages.getString("WorkspaceUtils.4"), ComponentUtils.nameTag(blComponent, stc)), //$NON-NLS-1$
            blComponent);
        }

        ChangeHistoryHandle chh = ((Baseline)stc.fetchLatest(seed)).getHistory();
        ComponentEntry wce = findComponentEntryForComponentInWorkspace(workspace, component, stc);
        if (wce == null) {
            ComponentUtils.throwNotInWorkspaceException(component, stc);
        }
        ChangeHistory ch = (ChangeHistory)stc.fetchLatest(chh);
        // The delta source is built from the seed baseline, and the replacement routine passes it
        // to the stream advisors.
        LazyReplacementComparisonSource deltaSrc = new LazyReplacementComparisonSource( seed, null, component, wce, ch, stc);
        Workspace target = (Workspace) stc.fetchLatest(workspace);
        // mayFormBasis is true, so the shared routine starts a new successor era of the baseline
        // history and sets the seed as the basis.
        return replaceComponent(target, component, wce, seed, ch,  requireDetails, true, createBackupBaseline, force, false, Collections.<Conflict>emptyList(), stc, deltaSrc);
    }

    
    public static UpdateReport replaceComponent(IWorkspaceHandle workspace, IComponentHandle component, WorkspaceHandle seed, boolean requireDetails, boolean force, boolean distributed, boolean createBackupBaseline, ScmTransactionContext stc)
    throws TeamRepositoryException  {            
        // Replaces the component with a parallel era of the seed workspace's history and copies
        // the seed entry's basis and conflicts.
        ComponentEntry seedCE = findComponentEntryForComponentInWorkspace(seed, component, stc );
        if (seedCE == null) 
        {
            ComponentUtils.throwNotInWorkspaceException(component, stc);
        }

        ChangeHistory sourceHistory = (ChangeHistory) stc.fetchLatest(seedCE.getChangehistory());
        List<Conflict> oldConflicts = seedCE.getConflicts();
        
        Workspace target = (Workspace) stc.fetchLatest(workspace);
        // A stream target cannot take a seed history with active change sets or a seed entry with
        // conflicts.
        if (target.isStream()) {
            throwExceptionOnActiveChangeSet(component, sourceHistory, stc);
            if ( !oldConflicts.isEmpty() ) {
                throw UNSUPPORTED.createException(
                        NLS.bind(Messages.getString("WorkspaceUtils.11"), //$NON-NLS-1$
                                ComponentUtils.nameTag(component, stc)), component); //$NON-NLS-1$
                }
        }
        // The parallel era is created before the target entry is looked up.
        ChangeHistory ch = ChangeHistoryUtils.createParallelEra(sourceHistory, true, true, stc, true, true);
        ComponentEntry wce = findComponentEntryForComponentInWorkspace(workspace, component, stc );
        if (wce == null) 
        {
            ComponentUtils.throwNotInWorkspaceException(component, stc);
        }
        LazyReplacementComparisonSource deltaSrc =  new LazyReplacementComparisonSource(null, seed, component, wce, sourceHistory, stc);
        List<Conflict> conflicts;
        // Conflicts are copied without internal ids so the target entry gets its own copies.
        if (!oldConflicts.isEmpty()) {
            conflicts = new ArrayList<Conflict>();
            for (Conflict c : oldConflicts) {
                conflicts.add((Conflict)ItemEmfUtils.copyPersistentExceptInternalId(c));
            }
        } else {
            conflicts = Collections.emptyList();
        }
        // mayFormBasis is false, so the parallel era itself becomes the entry's history, and the
        // seed entry's basis becomes the new basis.
        return replaceComponent(target, component, wce, (BaselineHandle) seedCE.getBasis(), ch, requireDetails, false, createBackupBaseline, force, distributed, conflicts, stc, deltaSrc);
    }

    
    /**
     * Shared replacement routine. It clears ports, prepares the seed configuration, aligns
     * conflict selections for distributed moves, optionally makes a backup baseline, checks stream
     * locks and then performs the swap, through the deliver advisors for streams or directly for
     * other workspaces.
     */
    private static UpdateReport replaceComponent(final Workspace workspace, final IComponentHandle component, final ComponentEntry componentEntry, final BaselineHandle baseline, final ChangeHistory seedCH, final boolean requireDetails, final boolean mayFormBasis, 
            final boolean createBackupBaseline, final boolean force, final boolean distributed, final List<Conflict> existingConflicts, final ScmTransactionContext rtc, LazyReplacementComparisonSource deltaSrc) throws TeamRepositoryException, InternalRepositoryException {
        
        final boolean[] shouldUpdateCurrentPortState = new boolean[1];
        final CurrentPatchHelper  currentPortHelper = new CurrentPatchHelper( rtc);
        // A current port on the component is deleted and its cached value cleared before the
        // history is swapped.
        if (currentPortHelper.hasCurrentPort(workspace, Collections.singletonList(component)))
        {
            currentPortHelper.deleteCurrentPort(workspace.getItemId(), component.getItemId());
            rtc.cacheCurrentPort(workspace, component, null);
            shouldUpdateCurrentPortState[0] = true;
        }
        final boolean[] shouldUpdatePendingPortState = new boolean[1];
        final AcceptQueueHelper pendingPortHelper = new AcceptQueueHelper( rtc);
        // Pending ports are deleted only when the fetch returns at least one source.
        if (!pendingPortHelper.fetchPendingPorts(workspace.getItemId(), component.getItemId(), 0, 1 ).getSources().isEmpty())
        {
            pendingPortHelper.deletePendingPorts(workspace.getItemId(), component.getItemId());
            shouldUpdatePendingPortState[0] = true;
        }
        
        // The seed history may not have a configuration yet, in which case one is built from it.
        ConfigurationHandle tmpSeedConfiguration = rtc.getConfigForChangeHistory(seedCH);
        
        if (tmpSeedConfiguration == null) {
            tmpSeedConfiguration = ChangeHistoryUtils.buildConfiguration(seedCH, false, rtc );            
        }
        final ConfigurationHandle seedConfiguration = tmpSeedConfiguration;
        
        // For a distributed replace with conflicts, the seed configuration is aligned with each
        // conflict's chosen state, using the same deletion, addition and modification rules as the
        // distributed add.
        if (distributed && !existingConflicts.isEmpty()) {
            ArrayList<IVersionableHandle> items = new ArrayList<IVersionableHandle>(existingConflicts.size());
            for (Conflict c : existingConflicts) {
                items.add(c.getVersionable());
            }
            Map<UUID, StateSelection> selections = rtc.retrieveStateSelections(seedConfiguration, items, null, 2);
            final ArrayList<StateSelection> modifications = new ArrayList<StateSelection> ();
            final ArrayList<StateSelection> additions = new ArrayList<StateSelection>();
            final ArrayList<StateSelection> deletions = new ArrayList<StateSelection>();
            for (Conflict c : existingConflicts) {
                IVersionableHandle item = c.getVersionable();
                StateSelection sel = selections.get(item.getItemId());
                UUID selectedState = c.getSelectedContributorStateId();
                if (selectedState == null) {
                    if (sel.getState() != null)
                    {
                        StateSelection newSel = ScmFactory.eINSTANCE.createStateSelection();
                        newSel.setItem(item);
                        deletions.add(newSel);
                        
                    }
                } else if (sel.getState() == null) {
                    IVersionableHandle stateHandle = (IVersionableHandle)item.getItemType().createItemHandle(item.getItemId(), selectedState);
                    IVersionablePropertyCache stateCache = StateUtils.createVersionableMapping();
                    StateUtils.fetchVersionableProperties(Collections.singleton(stateHandle), rtc, stateCache);
                    StateSelection newSel = ScmFactory.eINSTANCE.createStateSelection();
                    newSel.setItem(item);
                    newSel.setName(stateCache.getName(selectedState));
                    newSel.setParent(stateCache.getParent(selectedState));
                    newSel.setState(selectedState);
                    additions.add(newSel);
                } else if (!sel.getState().equals(selectedState)) {
                    IVersionableHandle stateHandle = (IVersionableHandle)item.getItemType().createItemHandle(item.getItemId(), selectedState);
                    IVersionablePropertyCache stateCache = StateUtils.createVersionableMapping();
                    StateUtils.fetchVersionableProperties(Collections.singleton(stateHandle), rtc, stateCache);
                    StateSelection newSel = ScmFactory.eINSTANCE.createStateSelection();
                    newSel.setItem(item);
                    newSel.setName(stateCache.getName(selectedState));
                    newSel.setParent(stateCache.getParent(selectedState));
                    newSel.setState(selectedState);
                    modifications.add(newSel);
                }
            }
            rtc.addConfigurationChanges(seedConfiguration, new IFinalizedStateSelections() {

                public Collection<StateSelection> getModifications() {
                    return modifications;
                }

                public Collection<StateSelection> getDeletions() {
                    return deletions;
                }

                public Collection<StateSelection> getAdditions() {
                    return additions;
                }
            });
        }

        // The before summary is taken from the entry passed in, before the backup baseline can
        // change it.
        final ComponentStateSummary beforeState = ScmServiceInternal.getComponentStateSummary(componentEntry);

        if( createBackupBaseline )
            baselineForReplace( componentEntry, force, true, rtc );

        // The entry is fetched again after the optional backup so the replacement works on its
        // latest state.
        final ComponentEntry wce = rtc.fetchLatest(componentEntry);

        final ChangeHistory oldCH = rtc.fetchLatest(wce.getChangehistory());
        
        final UpdateReport result = ScmDtoFactory.eINSTANCE.createUpdateReport();
        final List<StateSelection> deletions = new ArrayList<StateSelection>();
        final List<StateSelection> additions = new ArrayList<StateSelection>();
        final List<StateSelection> updates = new ArrayList<StateSelection>();
        // In a stream, locked items in the old configuration are matched against the seed
        // configuration. Locks on unchanged items or the logged-in user's locks are carried over
        // as selections; locks held by others on changed items block the replace.
        if (workspace.isStream()) {
            // ensure not locked
            ConfigurationHandle oldConfig = rtc.getConfigForChangeHistory(oldCH);
            Map<UUID, StateSelection> oldSelections = rtc.retrieveStateSelectionsForLockedItems(oldConfig);
            
            //go over locked items in stream and combine with potentially incoming changes
            List<IVersionableHandle> toCheck = new ArrayList<IVersionableHandle>(oldSelections.size());
            for (StateSelection ss : oldSelections.values()) {
                toCheck.add(ss.getItem());
            }
            // The seed's selections for the locked items become the base of the carried-over
            // selections.
            Map<UUID, StateSelection> newSelections = rtc.retrieveStateSelections(seedConfiguration, toCheck, null, 2);
            UUID loggedInId = rtc.getLoggedInContributor().getItemId();
            // NB: it is legitimate to have more than one locker
            Map<UUID, ContributorLocks> cl = new HashMap<UUID, ContributorLocks>();
            for (Map.Entry<UUID, StateSelection> e : oldSelections.entrySet()) {
                UUID itemId = e.getKey();
                StateSelection oldSS = e.getValue();
                UUID locker = oldSS.getLockedBy();
                StateSelection newSS = newSelections.get(itemId);
                // unchanged state: the lock is kept on the incoming selection
                if (oldSS.getState() == newSS.getState()) {
                    determineAddOrUpdate(additions, updates, locker, newSS);  
                    continue;
                }
                // a changed state locked by another contributor is a conflict
                if (oldSS.getState() != null && oldSS.getState().equals(newSS.getState())) {
                    determineAddOrUpdate(additions, updates, locker, newSS);  
                    continue;
                }
                // The logged-in contributor's own locks never block; they move onto the incoming
                // selection.
                if (loggedInId.equals(locker)) {
                    determineAddOrUpdate(additions, updates, locker, newSS);  
                    continue;
                }
                // Blocking locks are grouped per locker for the exception data.
                ContributorLocks locks = cl.get(locker);
                if (locks == null) {
                    locks = ScmDtoFactory.eINSTANCE.createContributorLocks();
                    locks.setContributor((IContributorHandle)IContributor.ITEM_TYPE.createItemHandle(locker, null));
                    cl.put(locker, locks);
                }
                locks.getVersionables().add(oldSS.getItem());
            }
            // Any blocking lock aborts the replace with ItemLockedInStreamException, whose data is
            // a WorkspaceLocks object listing the lockers' items.
            if (!cl.isEmpty()) {
                Object componentName = rtc.fetchLatest(component).getName();
                String message = NLS.bind(Messages.getString("FinalizeStateSelectionsOperation.1"), new Object[] { //$NON-NLS-1$
                        workspace.getName(), componentName }, new Object[] {});
                ItemLockedInStreamException exception = new ItemLockedInStreamException(message);
                ComponentLocks compl = ScmDtoFactory.eINSTANCE.createComponentLocks();
                compl.setComponent(component);
                compl.getContributorLocks().addAll(cl.values());
                WorkspaceLocks wl = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
                wl.getComponentLocks().add(compl);
                wl.setWorkspace(workspace);
                exception.setData(wl);
                throw exception;
            }
        }
        final ConfigurationHandle oldConfig = rtc.getConfigForChangeHistory(oldCH);
        // The actual swap. It optionally starts a successor era, replaces the entry's history and
        // basis, replaces the conflicts, reapplies carried-over lock selections and fills the
        // report.
        final RepositoryRunnable doReplace = new RepositoryRunnable<Object>() {
           
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                ChangeHistory replacement = mayFormBasis ? ChangeHistoryUtils.createSuccessorEra(seedCH, rtc) : seedCH;
                replaceComponentEntry(wce, replacement, baseline, true, rtc);
                ComponentEntry replaced = (ComponentEntry) rtc.getWorkingCopy(wce);
                // The entry's conflicts are replaced by the given list, which is empty for
                // baseline seeds.
                replaced.getConflicts().clear();
                replaced.getConflicts().addAll(existingConflicts);
                // Lock selections are written only when the stream check produced any.
                if (!additions.isEmpty() || !deletions.isEmpty() || !updates.isEmpty()) {
                    rtc.addConfigurationChanges(seedConfiguration, new IFinalizedStateSelections() {

                        public Collection<StateSelection> getModifications() {
                            return updates;
                        }

                        public Collection<StateSelection> getDeletions() {
                            return deletions;
                        }

                        public Collection<StateSelection> getAdditions() {
                            return additions;
                        }
                    });
                }
                // The state before comes from the fetched workspace passed in, read when the swap
                // runs.
                result.setStateBefore(workspace.getTime());
                result.getComponentStateSummariesBefore().add(beforeState);
                result.getComponentStateSummaries().add(ScmServiceInternal.getComponentStateSummary(replaced));
                return null;
            }
        };
        IScmDeltaSource[] operands = new IScmDeltaSource[1];
        RepositoryRunnable outerRunnable = new RepositoryRunnable<Object>() {
            public Object run(IProgressMonitor monitor) throws TeamRepositoryException {
                doReplace.run(monitor);
                return null;
            }   
        };
        // For a stream, the swap runs through the deliver advisors with a delta restricted to
        // component replacement; the advisor call runs outerRunnable. Other workspaces run it
        // directly.
        if (workspace.isStream()) {
            // needs to run advisor(s)
            operands[0] = DeltaHelper.getConditionalDeltaForReplace(workspace, component, deltaSrc, Collections.singleton("com.ibm.team.scm.server.modifyStream/modify/stream/components/replace"), rtc );
            ProcessUtils.runAdvisorsFor("com.ibm.team.scm.server.deliver", workspace , operands[0], outerRunnable, rtc);
        } else {
            outerRunnable.run(null);
        }
        // result is filled by doReplace.
        return result;
    }


    /**
     * Copies the incoming selection with the given locker. A selection without a state goes to
     * additions, any other to updates.
     */
    private static void determineAddOrUpdate(final List<StateSelection> additions, final List<StateSelection> updates, UUID locker, StateSelection newSS)
    {
        StateSelection ss = cloneSelection(newSS);
        ss.setLockedBy(locker);
        if (newSS.getState() == null) {
            additions.add(ss);
        } else {
            updates.add(ss);
        }
    }


    /**
     * Field copy of a selection marked as override, so that it replaces the existing selection for
     * the item when applied.
     */
    private static StateSelection cloneSelection(StateSelection ss)
    {
        StateSelection clone = ScmFactory.eINSTANCE.createStateSelection();
        clone.setItem(ss.getItem());
        clone.setLockedBy(ss.getLockedBy());
        clone.setName(ss.getName());
        clone.setParent(ss.getParent());
        clone.setState(ss.getState());
        clone.setOverride(true);
        return clone;
    }

    /**
     * Makes a backup before a replace or drop. With conflicts it needs force and then only closes
     * the current era's active change sets. Otherwise it walks eras from the current history back
     * to the basis history and baselines the first era that has recent entries.
     */
    private static void baselineForReplace(final ComponentEntry wce, final boolean force, final boolean replace, final ScmTransactionContext stc)
    throws TeamRepositoryException {
        if (!wce.getConflicts().isEmpty()) {
            if (!force) {
                throw CONFLICTS_PROHIBIT.createException(NLS.bind(Messages.getString("WorkspaceUtils.7"),
                        ComponentUtils.nameTag(wce.getComponent(), stc)), wce.getComponent()); //$NON-NLS-1$
            }
            ChangeHistoryHandle current = wce.getChangehistory();
            ChangeHistory ch = (ChangeHistory)stc.fetchLatest(current);
            // The last activeCount recent entries are the active ones. For 5 recent entries and
            // activeCount 2 the sublist is 3..5.
            int activeCount = ch.getActiveCount();
            if (activeCount != 0) {
                List<ChangeHistoryEntry> entries = ch.getRecentEntries();
                int total = entries.size();
                List<ChangeHistoryEntry> subList = entries.subList(total-activeCount, total);
                List<ChangeSetHandle> handles = ChangeHistoryUtils.extractChangeSetHandles(subList);
                List<ChangeSet> changeSets = stc.fetchLatest(handles);
                // The active change sets are closed in the entry's workspace.
                CloseChangeSetsOperation op = new CloseChangeSetsOperation(wce.getWorkspace(), changeSets, stc, true, true, false);
                op.run(null);
            }
            return;
        }
        ChangeHistoryHandle current = wce.getChangehistory();
        // The walk ends at the basis baseline's history; nothing newer than it means no backup is
        // needed.
        ChangeHistoryHandle basis = ((Baseline)stc.fetchLatest(wce.getBasis())).getHistory();
        
        while (! current.sameItemId(basis) ) {
            ChangeHistory ch = (ChangeHistory)stc.fetchLatest(current);
            int activeCount = ch.getActiveCount();
            // Active change sets in any era on the way block the backup unless force is set.
            if (activeCount != 0) {
                if (! force) {
                    throw ACTIVE_CHANGESETS_PROHIBIT.createException(NLS.bind(Messages.getString("WorkspaceUtils.8"), //$NON-NLS-1$
                            ComponentUtils.nameTag(wce.getComponent(), stc)), wce.getComponent()); //$NON-NLS-1$
                }
            }
            // The first era with recent entries gets a baseline, named by whether this is a
            // replace, and the walk ends.
            if (!ch.getRecentEntries().isEmpty()) {
                String baselineName = replace ? Messages.getString("WorkspaceUtils.9") : Messages.getString("WorkspaceUtils.10"); //$NON-NLS-1$ //$NON-NLS-2$
                BaselineUtils.createBaseline(wce, baselineName, "", true, false, false, new ArrayList(activeCount), stc ); //$NON-NLS-1$
                return;
            }
            // Steps to the previous era.
            current = ch.getPrevious();
        }
    }
    
    /**
     * Clears the entry's current change set when one is set, taking a working copy only when the
     * fetched entry is not one already.
     */
    public static void unsetCurrentChangeSets(Workspace workspace, IComponentHandle component , ScmTransactionContext rtc) 
    throws TeamRepositoryException {
        ComponentEntry e =  findComponentEntryForComponentInWorkspace(workspace, component, rtc);
        if (e != null && e.isSetCurrentChangeSet()) {
            if (!e.isWorkingCopy()) {
                e =(ComponentEntry) rtc.getWorkingCopy(e);
            }
            e.setCurrentChangeSet(null);
        }
    }
    
    /**
     * Sentinel for refreshes without an expected state, compared by identity in
     * updateRefreshDataForComponent. Nothing is ever put into it.
     */
    private static final Map<UUID, ComponentStateSummary> NONE = new HashMap<UUID, ComponentStateSummary>();


    /**
     * Builds a refresh result. It compares each entry's state counters with what the client last
     * saw, reports removed and newly unreadable components and computes the active change set
     * state. It returns null when the workspace no longer exists.
     */
    public static WorkspaceRefreshResult refresh(IWorkspaceHandle workspaceHandle, WorkspaceRefreshParameter expectedState, List<IComponentHandle> componentFilter, boolean calculateContributorState,
            ScmTransactionContext rtc) throws TeamRepositoryException {
        if (rtc == null) { throw new IllegalArgumentException(); }
        final WorkspaceRefreshResult  result = ScmDtoFactory.eINSTANCE.createWorkspaceRefreshResult();

        final Workspace workspace;
        try {
            workspace = (Workspace) rtc.fetchLatest(workspaceHandle);
        } catch (ItemNotFoundException e) {
            // The workspace has been deleted.
            return null;
        }
        // The workspace time dependency is registered before its entries are read.
        rtc.addWorkspaceTimeDependency(workspace);

        final List<ChangeSetHandle> activeToFetch = new ArrayList<ChangeSetHandle>();
        final List<IComponentHandle> deletedComponents = new ArrayList<IComponentHandle>();
        final List<IComponentHandle> unreadableComponents = new ArrayList<IComponentHandle>();
        final Set<UUID> componentsVisited = new HashSet<UUID>();
        final Map<UUID, ComponentStateSummary> currentStates;
        // Without an expected state every component is treated as new, through the NONE sentinel.
        if( expectedState == null ) {
            currentStates = NONE;
        }
        else
        {
            currentStates = new HashMap<UUID, ComponentStateSummary>();
        }
        final Set<UUID> componentsKnown = new HashSet<UUID>();
        // Item-id comparators make different handle objects for the same component count as one.
        final Set<IComponentHandle> unreadableKnown = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
        final Set<IComponentHandle> unreadableRemoved = new TreeSet<IComponentHandle>(ItemUtil.itemIdComparator);
        
        final IScmReadAccessValidator validator = (ReadAccessUtils.getFactory().getValidator(rtc));

        // Seeds the known components and the known unreadable components from the client's last
        // state.
        if (expectedState != null) {
            List<ComponentStateSummary> states = expectedState.getCurrentComponents();
            for (ComponentStateSummary state : states) {
                currentStates.put(state.getComponent().getItemId(), state);
                componentsKnown.add(state.getComponent().getItemId());
            }
            unreadableKnown.addAll(expectedState.getUnreachableComponents());
        }

        // Without a filter every entry is visited and fetched with its component and history;
        // known components left unvisited are reported removed.
        if (componentFilter == null) {
            IVisitComponentEntry visitor = new IVisitComponentEntry() {
                
                public boolean visit(ComponentEntry wce, Component component,
                        ChangeHistory changeHistory) throws TeamRepositoryException {
                    if (validator.validateManagedItem(component)) {
                        updateRefreshDataForComponent(rtc, result, activeToFetch, wce, currentStates, changeHistory, componentsVisited);
                        if (unreadableKnown.contains(component)) {
                            unreadableRemoved.add(component);
                        }
                    } else {
                        // An unreadable component is reported as newly unreadable only when the
                        // client did not already know it as unreadable.
                        if (!unreadableKnown.remove(component)) {
                            unreadableComponents.add(component);
                        }
                    }
                    return true;
                }
            };
            forEachWorkspaceComponentEntry(workspace, true, true, rtc, visitor);
            // Known components that were not visited are gone. If the client knew A, B and C and
            // only A and C were visited, B is reported removed.
            componentsKnown.removeAll(componentsVisited);            
            for (UUID left : componentsKnown) {
                deletedComponents.add((IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(left, null));
            }
        } else {
            // With a filter only the named components are read; filtered components without an
            // entry are reported removed.
            Collection<ComponentEntry> entries = findComponentEntriesForComponentsInWorkspace(workspace, componentFilter, rtc);
            Map<UUID, IComponentHandle> components = ConfigUtil.tableForItems(componentFilter);

            for (ComponentEntry e : entries) {
                IComponentHandle component = e.getComponent();
                
                if (!validator.validateManagedItem(rtc.fetchLatest(component))) {
                    if (!unreadableKnown.remove(component)) {
                        unreadableComponents.add(component);
                    }
                } else if (unreadableKnown.contains(component)) {
                    unreadableRemoved.add(component);
                }
                                    
                ChangeHistory ch = null;
                try
                {
                    // An entry without its change history is treated as an atomicity failure.
                    ch = (ChangeHistory) rtc.fetchLatest(e.getChangehistory());
                } catch (ItemNotFoundException e1) {
                    throw new ScmAtomicityException("Change History must exist for component entry");
                }                            
                
                updateRefreshDataForComponent(rtc, result, activeToFetch, e, currentStates, ch, componentsVisited);                                                               
                components.remove(component.getItemId());
            }
            deletedComponents.addAll(components.values());
        }
        // Removed components that the client knew as unreadable also leave the unreadable list.
        for (IComponentHandle deleted : deletedComponents) {
            if (unreadableKnown.contains(deleted)) {
                unreadableRemoved.add(deleted);
            }
        }
        // All active change sets collected from the visited histories are fetched and keyed by
        // item id.
        Map<UUID, IChangeSet> activeChangeSets = ConfigUtil.tableForItems(FetchUtil.fetchAllLatest(activeToFetch, rtc));
        
        result.setWorkspaceItemId(workspace.getItemId());
        result.setWorkspace(workspace);
        result.getRemovedComponents().addAll(deletedComponents);
        result.getNewUnreachableComponents().addAll(unreadableComponents);
        result.getUnreachableComponentsRemoved().addAll(unreadableRemoved);
        // The active state is derived from the active change sets and compared below with the
        // client's value.
        long activeState = ConfigUtil.calculateActiveState(activeChangeSets.values());
        result.setActiveState(activeState);

        // The per-invocation marker is compared by identity; it returns the full active set
        // instead of a delta.
        if (expectedState == IScmService.DELTA_PER_INVOCATION) {
            // Current clients get only state handles; clients older than the 4.0.3 compatibility
            // level receive full change sets.
            if (!CompatibilityUtil.isPreClientLevel(CompatibilityUtil.CLIENT_CONFIG_403)) {
                for (IChangeSet cs : activeChangeSets.values()) {
                    result.getActiveChangeSetHandles().add((IChangeSetHandle)cs.getStateHandle());
                }
            } else {
                // Always include the active change sets if simulating an old client
                result.getActiveChangeSets().addAll(activeChangeSets.values());
            }
            if (calculateContributorState) {
                result.setContributorState(ContributorUtils.getContributorState(expectedState, rtc));
            }
            return result;
        }
        
        
        // A delta against the client's active change sets is built when the client has no active
        // state yet (0) or its state differs from the computed one.
        if (expectedState.getActiveState() == 0 || expectedState.getActiveState() != activeState) {
            Map<UUID, IChangeSetHandle> expectedActiveChangeSets = ConfigUtil.tableForItems(expectedState.getActiveChangeSets());
            createDeltasForChangeSets(activeChangeSets, expectedActiveChangeSets, result.getActiveRemoved(), result.getActiveChangeSets(), result.getActiveChangeSetHandles());        
        }        

        if(calculateContributorState)
        {
            result.setContributorState(ContributorUtils.getContributorState(expectedState, rtc));
        }
        return result;
    }
    
    /**
     * Sorts active change sets into removed, full updates and handles. Expected sets that are now
     * missing are removed, unchanged states are skipped, and remaining or new sets go to updates
     * or handles.
     */
    private static void createDeltasForChangeSets(Map<UUID, IChangeSet> actualChangeSets,
            Map<UUID, IChangeSetHandle> expectedChangeSets, List<IChangeSetHandle> removed,
            List<IChangeSet> updates, List<IChangeSetHandle> activeHandles) {
        // Compatibility mode is for clients older than the 4.0.3 level, which always get full
        // change sets.
        boolean compatibilityMode = CompatibilityUtil.isPreClientLevel(CompatibilityUtil.CLIENT_CONFIG_403);
        for (Map.Entry<UUID, IChangeSetHandle> e : expectedChangeSets.entrySet()) {
            UUID changeSetId = e.getKey();
            IChangeSetHandle expected = e.getValue();
            IChangeSet actual = actualChangeSets.get(changeSetId);
            if (actual == null) {
                removed.add(expected);
                continue;
            }
            // An expected handle with the same state id as the actual set means the client is
            // current.
            if (expected.hasStateId() && expected.sameStateId(actual))
            {
                continue;
            }
            // Outside compatibility mode, a set with more than one change is sent as a handle and
            // a set with 0 or 1 changes is sent in full.
            if (!compatibilityMode  && actual.changes().size() > 1)
            {
                activeHandles.add((IChangeSetHandle)actual.getStateHandle());
            }
            else
            {
                updates.add(actual);                
            }
        }
        // Removes the expected ids from the actual map, which leaves only active sets the client
        // did not know about.
        actualChangeSets.keySet().removeAll(expectedChangeSets.keySet());
        if (!compatibilityMode)
        {
            for (IChangeSet cs : actualChangeSets.values())
            {
                if (cs.changes().size() <= 1 )
                {
                    updates.add(cs);            
                }
                else
                {
                    activeHandles.add((IChangeSetHandle)cs.getStateHandle());
                }
            }
        }
        else
        {
            updates.addAll(actualChangeSets.values());
        }
    }

 
   /**
    * Returns the workspace's flow record for the component, or null when none exists. Null
    * arguments are rejected.
    */
   public static ComponentFlow getComponentFlow(Workspace workspace, IComponentHandle component) {
        if (workspace == null) { throw new IllegalArgumentException(); }
        if (component == null) { throw new IllegalArgumentException(); }
       for (Iterator iterator = workspace.getCurrentComponentFlows().iterator(); iterator.hasNext();) {
           ComponentFlow f = (ComponentFlow) iterator.next();
           if (f.getComponent().sameItemId(component))
           {
               return f;
           }
       }
       return null;
    }
    
    /*
     *  collect data for this component
     */
    private static void updateRefreshDataForComponent(ScmTransactionContext rtc,
            WorkspaceRefreshResult result, List<ChangeSetHandle> activeToFetch,
            ComponentEntry wce, Map<UUID, ComponentStateSummary> expectedStateMapping, ChangeHistory changeHistory, Set<UUID> componentsVisited)
            throws TeamRepositoryException
    {
      // The component is marked visited and its active change set handles are queued for fetching
      // whether or not it changed.
      componentsVisited.add(wce.getComponent().getItemId());
      activeToFetch.addAll(ChangeHistoryUtils.activeChangeSetHandles(changeHistory));
      
      boolean updateCurrentPort = true;
      // The NONE sentinel means there is no expected state, so the component is always reported.
      if( expectedStateMapping != NONE )
      {
          ComponentStateSummary s = expectedStateMapping.get( wce.getComponent().getItemId() );
          // The component is unchanged only when all five counters match the client's summary:
          // change history, configuration, lock, current patch and accept queue state.
          if( s != null && wce.getChangeHistoryState() == s.getChangeHistoryState() 
               && wce.getConfigurationState() == s.getConfigurationState() 
               && wce.getLockState() == s.getLockState()
               && wce.getCurrentPatchState() == s.getCurrentPatchState() 
               && wce.getAcceptQueueState() == s.getAcceptQueueState() )
          {
              // unchanged component: only keep the time dependency
              rtc.addChangeHistoryTimeDependency(wce);
              return;
          }
          // A changed component resends its current port only when the client had no summary for
          // it or the patch state differs.
          updateCurrentPort = (s == null) || (wce.getCurrentPatchState() != s.getCurrentPatchState());
      }

      // Any component reaching this point is added to the result in full.
      addComponentInfoToRefreshResult(result, wce, rtc);

      if (updateCurrentPort) {
          ICurrentPatch currentPort = rtc.fetchCurrentPort(wce.getWorkspace(), wce.getComponent());
          if (currentPort != null) 
          {
              result.getCurrentPatches().add(currentPort);
          }
      }
    }
    
    
    private static void addComponentInfoToRefreshResult(WorkspaceRefreshResult result, ComponentEntry wce,
            ScmTransactionContext rtc) throws TeamRepositoryException
    {
        // Copies the entry's basis, history, state counters, delivery info, index and queue data
        // into the DTO sent to the client.
        ComponentInfo info = ScmDtoFactory.eINSTANCE.createComponentInfo();
        info.setBasis(   wce.getBasis() );
        info.setChangehistory(   wce.getChangehistory() );
        info.setChangeHistoryState(   wce.getChangeHistoryState() );
        info.setLockState(   wce.getLockState() );
        info.setComponent(   wce.getComponent() );
        info.setConfigurationState(   wce.getConfigurationState() );
        info.setDeliveredBy(   wce.getDeliveredBy() );
        info.setDeliveryDate(   wce.getDeliveryDate() );
        info.setIndex(   wce.getIndex() );
        info.setCurrentChangeSet(   wce.getCurrentChangeSet() );
        info.setCurrentPatchState(   wce.getCurrentPatchState() );
        info.setAcceptQueueState(   wce.getAcceptQueueState() );
        info.setAcceptQueueSize(   wce.getAcceptQueueSize() );
        
        // Conflicts are converted to item conflict reports for the entry's component.
        if (!wce.getConflicts().isEmpty())
        {
                Collection<IItemConflictReport> itemConflictReports = ConflictUtils.createItemConflictReports(wce.getConflicts(), wce.getComponent());
                info.getConflicts().addAll(itemConflictReports);
        }
        
        result.getComponents().add(info);
        // A time dependency on the entry's history state is recorded for each reported component.
        rtc.addChangeHistoryTimeDependency(wce);
    }
    
    /**
     * Deletes a workspace or stream. It checks read access first, then for each entry closes
     * active change sets and deletes the entry, its ports, change history and configuration, and
     * finally removes folder baseline map entries, notifies stream deletion and deletes the
     * workspace.
     */
    public static void deleteWorkspace(final IWorkspaceHandle workspaceHandle, final ScmTransactionContext rtc) 
    throws TeamRepositoryException, PermissionDeniedException 
    {
        final Workspace ws = ((Workspace) rtc.fetchLatest(workspaceHandle));
        final IScmReadAccessValidator validator = (ReadAccessUtils.getFactory().getValidator(rtc));
        // An unreadable workspace gives PermissionDeniedException naming the logged-in user and
        // the workspace, with a different message key for streams and non-streams.
        if (!validator.validateManagedItem(ws)){
            if(ws.isStream()){
                throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Workspace"),
                    new Object[] {
                        rtc.getLoggedInContributor().getName(),
                        ws.getName()
                    }));
            }
            throw new PermissionDeniedException(NLS.bind(Messages.getString("ScmServiceInternal.PermissionDenied_Stream"),
                new Object[] {
                    rtc.getLoggedInContributor().getName(),
                    ws.getName()
                }));
        }
            

        // Components are not fetched, but change histories are, because their active change sets
        // must be closed.
        forEachWorkspaceComponentEntry(ws, false, true, rtc, new IVisitComponentEntry() {
            
            public boolean visit(ComponentEntry wce, Component component,
                    ChangeHistory changeHistory) throws TeamRepositoryException {
                
                List<ChangeSetHandle> actives = ChangeHistoryUtils.activeChangeSetHandles(changeHistory);
                if (!actives.isEmpty()) {
                    List<ChangeSet> a;
                    int size = actives.size();
                    // More than 2048 active change sets are fetched in slices. For 5000, the loop
                    // fetches 0..2048 and 2048..4096, stops when toIndex reaches 6144, and the
                    // remainder fetches 4096..5000.
                    if (size > 2048) {
                        List<ChangeSet> allElements = new ArrayList<ChangeSet>(size);
                        int fromIndex = 0;
                        int toIndex = 2048;
                        for (;toIndex <= size; toIndex += 2048) {
                            a = rtc.fetchLatest(actives.subList(fromIndex, toIndex));                
                            allElements.addAll(a);
                            fromIndex = toIndex;
                        }
                        if (fromIndex < size) {
                            a = rtc.fetchLatest(actives.subList(fromIndex,size));
                            allElements.addAll(a);
                        }
                        new CloseChangeSetsOperation(workspaceHandle, allElements, rtc, true, true, false).run(null);
                    } else {
                        a = rtc.fetchLatest(actives);
                        CloseChangeSetsOperation op = new CloseChangeSetsOperation(workspaceHandle, a, rtc, true, true, false);
                        op.setCheckPorts(false);
                        op.run(null);
                    }
                }
                // The configuration handle is read before the history is deleted; it is deleted
                // last.
                ConfigurationHandle configHandle = rtc.getConfigForChangeHistory(changeHistory);
                rtc.delete(wce);
                
                // Pending ports and any current port for the component go with the entry.
                AcceptQueueHelper helper = new AcceptQueueHelper(rtc);
                helper.deletePendingPorts(workspaceHandle.getItemId(), wce.getComponent().getItemId());
                CurrentPatchHelper currentPortHelper = new CurrentPatchHelper(rtc);
                CurrentPatchHelper.CurrentPortData currentPort = currentPortHelper.fetchCurrentPort(workspaceHandle.getItemId(), wce.getComponent().getItemId());
                if (currentPort != null)
                {
                    currentPortHelper.deleteCurrentPort(workspaceHandle.getItemId(), wce.getComponent().getItemId());
                    rtc.cacheCurrentPort(workspaceHandle, wce.getComponent(), null);
                }

                rtc.delete(changeHistory);
                rtc.delete(configHandle);
                return true;
            }
        });
        
        // Folder baseline map entries for the workspace are removed before the workspace itself.
        FoldersBaselineMapUtility.deleteAllEntries(rtc, ws);
        if(ws.isStream()){
            ScmChangeEventUtils.notifyPostDeleteStream(rtc, ws);
        }
        rtc.delete(ws);
    }

	/**
	 * Gives other callers the factory for exceptions raised when conflicts block an operation.
	 */
	public static IExceptionFactory getConflictExceptionFactory() {
		return CONFLICTS_PROHIBIT;
	}
}
