/*
 * Serves server-side SCM requests about workspace component history, baseline history, change set
 * links, baseline comparisons and workspace refreshes. Most public methods first validate the
 * client's synchronization times and check read access through the validator from ReadAccessUtils.
 * They then run item queries or delegate to utility classes, all through the shared transaction
 * context. History lookups return pages: the component history and baseline history methods cap
 * their page size at 512, and the merged history returns a position marker that the client sends
 * back to continue. The static lock helper fetches change sets in batches, collects their
 * components, takes every lock in one call and then drops the handles from the cache.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.StaleDataException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeSetLinkSummary;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.HistoricBasis;
import com.ibm.team.scm.common.internal.dto.BaselinesInHistoryResult;
import com.ibm.team.scm.common.internal.dto.CreateLinksResult;
import com.ibm.team.scm.common.internal.dto.HistoryProvider;
import com.ibm.team.scm.common.internal.dto.MergedBaselinePositionMarker;
import com.ibm.team.scm.common.internal.dto.MergedBaselineResult;
import com.ibm.team.scm.common.internal.dto.PastComponent;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.query.BaseHistoricBasisQueryModel;
import com.ibm.team.scm.service.internal.operations.CompareBaselineConfigsOperation;
import com.ibm.team.scm.service.internal.operations.ScmServiceOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ChangeSetLinkUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.Merger;
import com.ibm.team.scm.service.internal.utils.QueryUtils;
import com.ibm.team.scm.service.internal.utils.SuspendUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class ScmServiceInternal implements IScmService, IScmFsService {

    /**
     * Transaction context shared by every instance method; all queries, fetches, read-access
     * checks, cancellation checks and locks go through it.
     */
    private final ScmTransactionContext rtc;

    /**
     * Lists components that have been removed from the workspace, each with its count of historic
     * bases, and drops any component the caller may not read.
     */
    public PastComponent[] getPastComponents(IWorkspaceHandle workspaceHandle,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException
    {
       validateSyncTimes(syncTimes);
       BaseHistoricBasisQueryModel.HistoricBasisQueryModel h = BaseHistoricBasisQueryModel.HistoricBasisQueryModel.ROOT;
       IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(h);
       // Matches historic basis items of this workspace whose latestRemoved flag is true; the
       // single UUID argument is bound to the workspace id in the next statement.
       q.filter(h.workspace().itemId()._eq(q.newUUIDArg())._and(
               h.latestRemoved()._eq(Boolean.TRUE)));
       Item[] items = QueryUtils.queryItems(this.rtc, q, new Object[] {workspaceHandle.getItemId()}, null);
       // Only an empty result triggers the extra retrieve, so a call that finds removed components
       // does no additional fetch.
       if (items.length == 0) {
           // now, check if this was invoked with a stale workspaceHandle
           WorkspaceUtils.retrieve(workspaceHandle, this.rtc);
       }
       List<IComponentHandle> components = new ArrayList<IComponentHandle>();
       for (int i = 0; i < items.length; i++) {
           HistoricBasis hb = (HistoricBasis) items[i];
           components.add(hb.getComponent());
       }

       // Workspace-level check with an empty component array, done before any component item is
       // fetched.
       ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(workspaceHandle, new IComponentHandle[0]);
       Map<UUID, Boolean> readAccess = new HashMap<UUID, Boolean>();

       // The reads array is paired with comps by position, so the map below relies on the
       // validator returning one flag per fetched component in the same order.
       @SuppressWarnings("unchecked")
       Component[] comps = this.rtc.fetchLatest(components).toArray(new Component[components.size()]);
       IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(this.rtc);
       boolean[] reads = validator.validateManagedItems(comps);
       for (int i = 0; i < reads.length; i++) {
           // Keyed by component item id, so several historic bases of the same component share one
           // flag.
           readAccess.put(comps[i].getItemId(), reads[i]);
       }

       List<PastComponent> result = new ArrayList<PastComponent>(items.length);
       for (int i = 0; i < items.length; i++) {
           HistoricBasis hb = (HistoricBasis) items[i];
           // Results keep query order and can be shorter than items when some components are
           // unreadable.
           if (readAccess.get(hb.getComponent().getItemId()).booleanValue()) { // don't show to clients if it lacks read access
               PastComponent pc = ScmDtoFactory.eINSTANCE.createPastComponent();
               pc.setComponent(hb.getComponent());
               // The stored index plus one; for example, an entry with index 4 reports 5 bases.
               pc.setNumBasesInHistory(hb.getIndex()+1);
               result.add(pc);
           }
       }
       return result.toArray(new PastComponent[result.size()]);
    }

    /**
     * Returns one page of a component's basis history in the workspace, covering indices start to
     * start+max-1 inclusive in ascending order.
     */
    public HistoricBasis[] getComponentHistory(IWorkspaceHandle workspaceHandle,
            IComponentHandle componentHandle, long start, long max,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException
    {

        validateSyncTimes(syncTimes);

        ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] {componentHandle});

        // The cap is applied before the upper bound is computed, so start 0 with max 1000 queries
        // indices 0 through 511.
        if (max > 512) { // don't permit unbounded queries on the server
            max = 512;
        }
        BaseHistoricBasisQueryModel.HistoricBasisQueryModel h = BaseHistoricBasisQueryModel.HistoricBasisQueryModel.ROOT;
        IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(h);
        // Four arguments are created in this order (workspace id, component id, lower index, upper
        // index), and the argument array below must follow the same order.
        q.filter(h.workspace().itemId()._eq(q.newUUIDArg())._and(
                h.component().itemId()._eq(q.newUUIDArg()))._and(
                h.index()._gtOrEq(q.newLongArg()))._and(
                h.index()._ltOrEq(q.newLongArg()))).orderByAsc(h.index());
        Item[] items = QueryUtils.queryItems(this.rtc, q, new Object[] {
                workspaceHandle.getItemId(), componentHandle.getItemId(),
                start, start+max-1 }, null);

        // An empty page can also mean start lies past the end of the history; the retrieve only
        // checks the workspace handle.
        if (items.length == 0) {
            // now, check if this was invoked with a stale workspaceHandle
            WorkspaceUtils.retrieve(workspaceHandle, this.rtc);
        }

        // Copies the generic Item array into a typed array of the same length.
        HistoricBasis[] result = new HistoricBasis[items.length];
        for (int i = 0; i < items.length; i++) {
            result[i] = (HistoricBasis)items[i];
        }
        return result;
    }

    /**
     * Looks up the single historic basis entry of a component in a workspace at an exact index.
     */
    public HistoricBasis getComponentHistory(IWorkspaceHandle workspaceHandle,
            IComponentHandle componentHandle, long index,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException
    {
        validateSyncTimes(syncTimes);

        ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(workspaceHandle, new IComponentHandle[] {componentHandle});

        BaseHistoricBasisQueryModel.HistoricBasisQueryModel h = BaseHistoricBasisQueryModel.HistoricBasisQueryModel.ROOT;
        IItemQuery q = (IItemQuery) IItemQuery.FACTORY.newInstance(h);
        q.filter(h.workspace().itemId()._eq(q.newUUIDArg())._and(
                h.component().itemId()._eq(q.newUUIDArg()))._and(
                h.index()._eq(q.newLongArg())));
        // Arguments are bound as workspace id, component id, index, matching the order in which
        // the filter created them.
        Item[] items = QueryUtils.queryItems(this.rtc, q,
                new Object[] { workspaceHandle.getItemId(),
                        componentHandle.getItemId(), index }, null);
        return (HistoricBasis)items[0];
    }


    /**
     * Collects the baselines found in the eras of a history and all its predecessors, returning at
     * most max of them and reporting whether the list is complete.
     */
    public BaselinesInHistoryResult getBaselinesInHistory(ServiceHistoryProvider historyProvider, int max, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {

        validateSyncTimes(syncTimes);

        // The list starts with the provider's own history, followed by its predecessors.
        List<ChangeHistoryHandle> eraHandles = ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(getHistoryHandle(historyProvider), this.rtc);
        // skip the first era when the provider is a baseline
        if (((HistoryProvider)historyProvider).getBaseline() != null) {
            // Drops the first element through a subList view rather than a copy.
            eraHandles = eraHandles.subList(1, eraHandles.size());
        }
        if (max > 512) { // don't permit unbounded queries on the server
            max = 512;
        }

        BaselinesInHistoryResult result = ScmDtoFactory.eINSTANCE.createBaselinesInHistoryResult();
        // Finished starts true and only becomes false when a batch pushes the count past max. An
        // empty era list returns no baselines marked finished.
        result.setFinished(true);
        List<BaselineHandle> baselinesOfEras = result.getBaselines(); // found baselines are added straight to the result
        final int BATCH_SIZE = 512;
        // Eras are searched in blocks of 512, so 1300 eras give blocks of 512, 512 and 276, and
        // later blocks are skipped once enough baselines are found.
        for (int i = 0; i < eraHandles.size(); i+= BATCH_SIZE) {
            int next = Math.min( i+BATCH_SIZE, eraHandles.size());
            List<ChangeHistoryHandle> block = eraHandles.subList(i, next);
            ChangeHistoryUtils.findBaselinesOfEras(block, baselinesOfEras,       null, null,         this.rtc);
            // Checked after each block. For example, with max 100 and 130 baselines found, the
            // list is cut to the first 100 and the result is marked unfinished.
            if (baselinesOfEras.size() > max) {
                // we have more baselines than requested
                baselinesOfEras.subList(max, baselinesOfEras.size()).clear(); // trim to max
                result.setFinished(false);
                break;
            }
        }
        return result;
    }




    /**
     * Merges two streams into one page of at most max baselines: the component's bases in the
     * workspace, read by index, and the baselines recorded in the change history eras.
     * Merger.merge orders them with BASELINE_DATE_CMP. The returned marker tells the next call
     * where each stream stopped.
     */
    public MergedBaselineResult getMergedBaselineHistory(IWorkspaceHandle workspace, IComponentHandle component, MergedBaselinePositionMarker position, int max, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(workspace, new IComponentHandle[] {component});

        if (max > 512) {
            max = 512;
        }

        // idx -2: start at the current basis of the workspace; -1: basis history is done
        long                idx;
        IBaselineHandle baseline;
        boolean                         finishedHistory;
        // A null position means a first page; a marker from a previous call restores the basis
        // index, the last baseline taken and the flag for the finished baseline stream.
        if (position != null) {
            idx              = position.getIndex();
            baseline         = position.getBaseline();
            finishedHistory  = position.isFinishedHistory();
        } else {
            idx              = -2;
            baseline         = null;
            finishedHistory  = false;
        }

        ComponentEntry ce = null;

        final Merger.ScmIterator<? extends ChangeHistoryUtils.BaselineDate> basisIt;
        // Index -1 means the basis stream was used up on an earlier page.
        if ( idx == -1 ) {
            basisIt = Merger.emptyIterator();
        } else {
            ce = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspace, component, this.rtc);
            // A missing component entry is raised as an error only on the first page; later pages
            // with a numeric index continue from the stored basis history.
            if (ce == null && idx == -2) {
                WorkspaceUtils.retrieve(workspace, this.rtc); // ensure client has an up-to-date workspace
                ComponentUtils.throwNotInWorkspaceException(component, this.rtc);
            }
            // When resuming at the entry's current index, the current basis is included too. For
            // example, with current index 7, the page starts with the basis at 7 and then reads
            // historic bases from 6 downward.
            if ( idx == -2 || (ce != null && idx == ce.getIndex()) ) {
                // common case, start at current basis
                this.rtc.addChangeHistoryTimeDependency(ce);
                // A component with no basis has no basis stream, so the index is set to -1 right
                // away.
                if (ce.getBasis() == null) {
                    basisIt = Merger.emptyIterator();
                    idx = -1;
                } else {
                    idx = ce.getIndex();
                    ChangeHistoryUtils.BaselineDateAsBasis b = new ChangeHistoryUtils.BaselineDateAsBasis(ce.getBasis(), ce.getDeliveryDate(), idx);
                    basisIt = Merger.chainIterators(Merger.singletonIterator(b),
                                                    ChangeHistoryUtils.getBasisHistoryIterator(workspace, component, idx - 1, this.rtc));
                }
            } else {
                // Otherwise, resumes the historic basis iterator at the stored index.
                basisIt = ChangeHistoryUtils.getBasisHistoryIterator(workspace, component, idx, this.rtc);
            }
        }
        Merger.ScmIterator<? extends ChangeHistoryUtils.BaselineDate> baselineIt;
        // The finished flag carried in the marker means the baseline stream is already exhausted.
        if (finishedHistory) {
            baselineIt = Merger.emptyIterator();
        } else {
            if (ce == null) {
                ce = WorkspaceUtils.findComponentEntryForComponentInWorkspace(workspace, component, this.rtc);
            }
            // A baseline from the marker resumes the search after it; without one the search
            // starts from the component's current basis.
            IBaselineHandle baselineToSearch = baseline;
            if (baselineToSearch == null) {
                if (ce == null) {
                    WorkspaceUtils.retrieve(workspace, this.rtc); // ensure client has an up-to-date workspace
                    ComponentUtils.throwNotInWorkspaceException(component, this.rtc);
                }
                this.rtc.addChangeHistoryTimeDependency(ce);
                baselineToSearch = ce.getBasis();
            }
            if (baselineToSearch == null) {
                baselineIt = Merger.emptyIterator();
                finishedHistory = true;
            } else {
                // The baseline is fetched for its history handle and its creation date.
                Baseline b = (Baseline) this.rtc.fetchLatest(baselineToSearch);
                List<ChangeHistoryHandle> eraHandles;
                if (ce != null) {
                    eraHandles = ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(ce, this.rtc);
                    int bottom = -1;
                    // Finds the baseline's era in the workspace's era list. bottom is the position
                    // just after it, so eras [A, B, C] with the baseline in B give bottom 2 and a
                    // search over [C] only.
                    ListIterator<ChangeHistoryHandle> it = eraHandles.listIterator();
                    while (it.hasNext()) {
                        ChangeHistoryHandle chh = it.next();
                        if (chh.sameItemId(b.getHistory())) {
                            bottom = it.nextIndex();
                            break;
                        }
                    }
                    if (bottom == -1) {
                        if (baseline == null) {
                            // starting from the current basis, but its history is not among the workspace's eras:
                            // the data changed on the server, so the client has to ask again
                            throw new StaleDataException();
                        }
                        // A baseline from the marker whose era is no longer among the workspace's
                        // eras is resumed from its own history, dropping that first era as the
                        // matching case does.
                        eraHandles = ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(b.getHistory(), this.rtc);
                        eraHandles = eraHandles.subList(1, eraHandles.size());
                    } else {
                        eraHandles = eraHandles.subList(bottom, eraHandles.size());
                    }
                } else {
                    // Without a component entry (possible only when resuming with a stored
                    // baseline), the eras come from the baseline's own history.
                    eraHandles = ChangeHistoryUtils.getHistoryAndAllPredecessorHandles(b.getHistory(), this.rtc);
                    eraHandles = eraHandles.subList(1, eraHandles.size());
                }
                baselineIt = ChangeHistoryUtils.getBaselineHistoryIterator(eraHandles, this.rtc);
                // Only the first walk from the current basis includes that basis; on later pages
                // it was already returned as the previous baseline.
                if (baseline == null) {
                    // starting from the current basis: it comes first
                    ChangeHistoryUtils.BaselineDateInHistory bh = new ChangeHistoryUtils.BaselineDateInHistory(baselineToSearch, b.getCreationDate());
                    baselineIt = Merger.chainIterators(Merger.singletonIterator(bh), baselineIt);
                }
            }
        }

        List<ChangeHistoryUtils.BaselineDate> result = new ArrayList<ChangeHistoryUtils.BaselineDate>(max);
        // finished[0] reports whether the baseline stream ran out and finished[1] whether the
        // basis stream did; the marker below is built from these flags.
        boolean[] finished = Merger.merge(baselineIt, basisIt, ChangeHistoryUtils.BASELINE_DATE_CMP, result, max);

        MergedBaselineResult finalResult = ScmDtoFactory.eINSTANCE.createMergedBaselineResult();
        // Each entry moves the matching cursor forward, so after the loop idx and baseline hold
        // the positions of the last basis and the last baseline that were returned.
        if (!result.isEmpty()) {
            int size = 0;
            for (ChangeHistoryUtils.BaselineDate d : result) {
                finalResult.getBaselines().add(d.baseline);
                size++;
                // The list did not grow after the add, so a fresh handle with the same item id is
                // appended, keeping one entry for each merged item.
                if (finalResult.getBaselines().size() != size) {
                    // the list did not take the handle again; add a new handle so every entry is kept
                    IBaselineHandle clone = (IBaselineHandle)IBaseline.ITEM_TYPE.createItemHandle(d.baseline.getItemId(), null);
                    finalResult.getBaselines().add(clone);
                }
                if (d instanceof ChangeHistoryUtils.BaselineDateAsBasis) {
                    // continue the basis history below this entry
                    idx = ((ChangeHistoryUtils.BaselineDateAsBasis)d).idx - 1;
                } else {
                    // continue the baseline history after this baseline
                    baseline = d.baseline;
                }
            }
        } else {
            // An empty page ends both streams, so the next call returns nothing.
            baseline = null;
            idx = -1;
            finishedHistory = true;
        }
        // A new marker is built on every call instead of changing the one the client passed in.
        position = ScmDtoFactory.eINSTANCE.createMergedBaselinePositionMarker();
        // last update of baseline or index needs to be dependent on whether baselineIt finished or basisIt finished.
        // baselineIt finished => next iteration baseline = null, finishedHistory = true
        // baselineIt did not finish => next iteration use the last baseline taken from baselineIt
        // basisIt finished => next iteration: index = -1
        // basisIt did not finish => next iteration use the index below the last basis taken
        if (finished[0]) {
            position.setBaseline(null);
            position.setFinishedHistory(true);
        } else {
            position.setBaseline(baseline);
            position.setFinishedHistory(finishedHistory);
        }
        if (finished[1]) {
            position.setIndex(-1);
        } else {
            position.setIndex(idx);
        }

        finalResult.setNextPosition(position);
        return finalResult;
    }


    /**
     * Returns link summaries for the given change sets after checking read access on all of them.
     */
    public IChangeSetLinkSummary[] getChangeSetLinkSummaries(
            IChangeSetHandle[] changeSets,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(changeSets);
        return ChangeSetLinkUtils.getLinkSummaries(this.rtc, changeSets);
    }

    /**
     * Creates links of the given type from a change set to the resource URIs and returns them in a
     * result DTO. Read access to the change set is checked before any link is created.
     */
    public CreateLinksResult createLinks(String linkTypeId,
            IWorkspaceHandle workspace, IChangeSetHandle changeSet,
            String[] resourceUris, String[] comments, String[] extraInfos,
            String[] contentTypes, boolean doBacklink, boolean force,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException
    {
        ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(new IChangeSetHandle[] {changeSet});
        CreateLinksResult result = ScmDtoFactory.eINSTANCE
                .createCreateLinksResult();
        ILink[] links = ChangeSetLinkUtils.createLinks(this.rtc,
                linkTypeId, workspace, changeSet, resourceUris, comments,
                extraInfos, contentTypes);
        // The links keep the order in which ChangeSetLinkUtils returned them.
        result.getLinksAdded().addAll(Arrays.asList(links));
        result.setBacklinksAdded(false);
        return result;
    }

    /**
     * Passes link deletion straight to ChangeSetLinkUtils within this transaction.
     */
    public void deleteLinks(ILink[] links, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException
    {
        ChangeSetLinkUtils.deleteLinks(this.rtc, links);
    }

    /**
     * Compares two sets of baseline configurations by running CompareBaselineConfigsOperation.
     * Read access is checked on both the source and the target arrays before the operation starts.
     */
    public com.ibm.team.scm.common.dto.IUpdateReport compareBaselineConfigurations(
            IBaselineHandle[] sourceBaselines,
            IBaselineHandle[] targetBaselines,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(sourceBaselines);
        ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(targetBaselines);
        ScmServiceOperation op = new CompareBaselineConfigsOperation(sourceBaselines, targetBaselines, this.rtc);
        // The operation's generic return value is cast to the update report that the interface
        // returns.
        return (IUpdateReport) op.run(monitor);
    }

    /**
     * Refreshes each workspace in parameter order and returns the results at matching positions;
     * the first failure stops the loop.
     */
    public WorkspaceRefreshResult[] refreshWorkspaces(
            WorkspaceRefreshParameter[] parameterArray,
            IRepositoryProgressMonitorHandle monitor)
        throws TeamRepositoryException
    {
        WorkspaceRefreshResult[] result = new WorkspaceRefreshResult[parameterArray.length];
        for (int i = 0; i < parameterArray.length; i++) {
            try {
                ReadAccessUtils.getFactory().getValidator(this.rtc).checkReadAccess(parameterArray[i].getWorkspace(), new IComponentHandle[0]);
                WorkspaceRefreshResult refresh = WorkspaceUtils.refresh(parameterArray[i].getWorkspace(), parameterArray[i], null, true, this.rtc);
                result[i] = refresh;
            } catch (ItemNotFoundException inf) {
                // The exception data tells which item was missing: the workspace being refreshed
                // is rethrown unchanged, and any other item is wrapped in ScmAtomicityException.
                Object data = inf.getData();
                if (data instanceof IItemHandle && parameterArray[i].getWorkspace().sameItemId((IItemHandle) data)) {
                    // the workspace itself was not found
                    throw inf;
                } else {
                    // some other item was not found
                    throw new ScmAtomicityException(inf);
                }
            }
            // Cancellation is checked after each workspace, so a cancelled request stops between
            // refreshes and not in the middle of one.
            this.rtc.checkCancelled(monitor);
        }
        return result;
    }

    /**
     * Locks the components that own the given change sets in the workspace ws, and optionally the
     * active change sets. It also locks the logged-in contributor's suspended set when any given
     * change set is suspended. Returns the distinct components.
     */
    public static List<IComponentHandle> lockComponentsForChangeSetsAndSuspendedSetIfNecessary(ScmTransactionContext rtc, IWorkspaceHandle ws, boolean lockActiveChangeSets, IChangeSetHandle... changeSets) throws TeamRepositoryException {
        List<IChangeSetHandle> items = Arrays.asList(changeSets);
        Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
        List<IChangeSetHandle> activeToLock = new ArrayList<IChangeSetHandle>();
        boolean lockSuspended = false;

        Set<UUID> csIds = ConfigUtil.getItemIds(Arrays.asList(changeSets));
        Set<UUID> suspendedChangeSets = SuspendUtils.getSuspendedChangeSets(rtc.getLoggedInContributor(), rtc).keySet();
        // removeAll returns true when at least one given change set id is in the contributor's
        // suspended set.
        if (csIds.removeAll(suspendedChangeSets)) {
            // some of the change sets are suspended, so the suspended set needs to be locked.
            lockSuspended = true;
        }

        // Fetches in batches of 2048, so 5000 handles are fetched as 2048, 2048 and 904.
        for (int left = items.size(), i = 0; left > 0; i++) {
            int from = i*2048;
            int size = Math.min(2048, left);
            List<Item> fetched = rtc.fetchLatest(items.subList(from, from + size));

            for (Item item : fetched) {
                // Any fetched item that is not a change set is read as a baseline, and its
                // component is collected the same way.
                if (item instanceof IChangeSetHandle) {
                    IChangeSet c = (IChangeSet) item;
                    if (lockActiveChangeSets && c.isActive()) {
                        activeToLock.add(c);
                    }
                    // Components are keyed by item id, so many change sets in one component
                    // produce a single lock entry.
                    components.put(c.getComponent().getItemId(), c.getComponent());
                } else {
                    IBaseline b = (IBaseline) item;
                    components.put(b.getComponent().getItemId(), b.getComponent());
                }
            }
            left -= size;
        }

        Map<IWorkspaceHandle, Collection<IComponentHandle>> toLock = new HashMap<IWorkspaceHandle, Collection<IComponentHandle>>();
        // With a null workspace no component locks are requested, though the components are still
        // collected and returned.
        if (ws != null) {
            toLock.put(ws, components.values());
        }
        // lock the components in the workspace, the active change sets and, if needed, the contributor's suspended set
        rtc.lock(null, toLock, null, activeToLock.isEmpty() ? null : activeToLock, null, null, lockSuspended ? Collections.singletonList(rtc.getLoggedInContributor()) : Collections.EMPTY_LIST);

        // Each passed handle is removed from the context's cache after the locks are taken.
        for (IItemHandle h : items) {
            rtc.removeFromCache(h);
        }
        // Returned as a new list; its order follows the HashMap and is unspecified.
        return new ArrayList<IComponentHandle>(components.values());
    }
}
