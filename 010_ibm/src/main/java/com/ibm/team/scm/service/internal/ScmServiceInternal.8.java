/*
 * Serves source-control reads and workspace updates: it walks change-history eras, and it accepts,
 * resumes, combines and relocates change sets in a workspace. Most update methods follow one
 * order. Unless the run is a preflight, they lock the affected components and capture a refresh
 * parameter; then they validate sync times, retrieve the workspace, check read access and, unless
 * flag bit 2 is set, check for current ports. Next they run the operation and attach a workspace
 * refresh for the locked components. The history readers turn a provider into a
 * ChangeHistoryHandle through getHistoryHandle, retrieve the history and build EraDescriptor
 * results, fetching the latest change sets in blocks of 2048 when state handles are wanted. All
 * instance methods share the final transaction context rtc.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IRepositoryDescriptor;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeHistory;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.AcceptCombinedOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.EraDescriptor;
import com.ibm.team.scm.common.internal.dto.HistoryProvider;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceComponentPair;
import com.ibm.team.scm.common.internal.dto.WorkspaceItemListResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.service.internal.operations.RelocateChangesOperation;
import com.ibm.team.scm.service.internal.operations.ResumeOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.utils.AcceptImpl;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ChangeSetUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.SuspendUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * A concrete IScmService implementation.
 */
public class ScmServiceInternal implements IScmService, IScmFsService {

    /**
     * Resolves the provider to a change history by trying three sources in order: an explicit
     * change history, then a baseline's history, then the component's entry in a workspace. Each
     * path checks read access before it returns. Only the workspace path records a time dependency
     * on the history it returns.
     */
    public static ChangeHistoryHandle getHistoryHandle(ServiceHistoryProvider provider,
            ScmTransactionContext rtc) throws TeamRepositoryException {
        // The cast means any ServiceHistoryProvider passed here must really be a HistoryProvider,
        // or a ClassCastException is thrown.
        HistoryProvider historyProvider = (HistoryProvider) provider;
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory()
                .getValidator(rtc);
        if (historyProvider.getChangeHistory() != null) {
            validator.checkReadAccess(historyProvider.getChangeHistory());
            return historyProvider.getChangeHistory();
        }
        if (historyProvider.getBaseline() != null) {
            // The validator hands back the Baseline it checked, and the history is read from that
            // object rather than from the handle.
            Baseline b = validator.checkReadAccess(historyProvider
                    .getBaseline());
            return b.getHistory();
        }
        WorkspaceComponentPair workspaceComponentPair = historyProvider
                .getWorkspaceComponentPair();
        // Reached only when the provider has no change history, no baseline and no
        // workspace-component pair; the error is logged before it is thrown.
        if (workspaceComponentPair == null) {
            IllegalStateException ise = new IllegalStateException(
                    "Should not be reachable : invalid historyProvider"); //$NON-NLS-1$
            rtc.getLog().error(LogMessageUtil.getISEMessage(), ise);
            throw ise;
        }

        IWorkspaceHandle ws = workspaceComponentPair.getWorkspace();
        IComponentHandle comp = workspaceComponentPair.getComponent();

        // Read access is checked for this one component before the entry lookup, so a caller
        // without access fails before learning whether the component is in the workspace.
        validator.checkReadAccess(ws, new IComponentHandle[] { comp });

        ComponentEntry entry = WorkspaceUtils.findComponentEntryForComponentInWorkspace(ws,
                comp, rtc);

        // Order matters here: retrieving the workspace first lets a stale or bogus workspace
        // report its own failure before the not-in-workspace error is raised.
        if (entry == null) {
            WorkspaceUtils.retrieve(ws, rtc); /*
                                               * trigger exception if ws is
                                               * stale/bogus
                                               */
            ComponentUtils.throwNotInWorkspaceException(comp, rtc);
        }
        // The dependency is registered on the component entry, so only histories reached through a
        // workspace are tracked this way.
        rtc.addChangeHistoryTimeDependency(entry);
        return entry.getChangehistory();
    }

    /**
     * Transaction context used by every instance method for fetching, logging, locking, port
     * checks and cancellation.
     */
    private final ScmTransactionContext rtc;

    /**
     * Validates the sync times, resolves and retrieves the current history, and returns only the
     * handle of its previous era without building any entries.
     */
    public ChangeHistoryHandle previousHistory(ServiceHistoryProvider historyProvider,
            ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        ChangeHistoryHandle chh = getHistoryHandle(historyProvider);
        ChangeHistory history = internalRetrieveChangeHistory(chh,
                rtc);
        return history.getPrevious();
    }

    /**
     * Builds one era descriptor from the resolved history: its previous-era link plus its recent
     * entries, either copied as they are or rebuilt to point at the latest state of each change
     * set.
     */
    public EraDescriptor getChangeHistoryDescriptor(ServiceHistoryProvider historyProvider,
            boolean requireStateHandles, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitorFor) throws TeamRepositoryException {
        validateSyncTimes(syncTimes);
        ChangeHistoryHandle chh = getHistoryHandle(historyProvider);
        ChangeHistory history = internalRetrieveChangeHistory(chh,
                rtc);
        EraDescriptor result = ScmDtoFactory.eINSTANCE.createEraDescriptor();
        result.setPreviousEra(history.getPrevious());
        List<ChangeHistoryEntry> recentEntries = history.getRecentEntries();
        if (!requireStateHandles) {
            // EcoreUtil.copyAll gives the result its own entry objects, so the descriptor does not
            // share EMF objects with the retrieved history.
            result.getRecentEntries().addAll(EcoreUtil.copyAll(recentEntries));
            return result;
        } else {
            final int top = recentEntries.size();
            // Entries are processed in blocks of at most 2048 to bound each fetch. With 5000
            // entries the blocks are [0,2048), [2048,4096) and [4096,5000).
            for (int i = 0; i < top; i += 2048) {
                final int max = Math.min(i + 2048, top);
                List<ChangeHistoryEntry> subList = recentEntries.subList(i, max);
                List<ChangeSetHandle> recentChangeSets = ChangeHistoryUtils
                        .extractChangeSetHandles(subList);
                // Maps each fetched change set by item id, so every entry in the block can find
                // the latest version of its own change set.
                Map<UUID, ChangeSet> changeSets = ConfigUtil
                        .tableForItems(rtc.fetchLatest(recentChangeSets));
                for (ChangeHistoryEntry e : subList) {
                    ChangeHistoryEntry newEntry = ScmFactory.eINSTANCE
                            .createChangeHistoryEntry();
                    // Each result entry is new: its change set becomes the state handle of the
                    // latest fetched version, and the creator and creation date are copied from
                    // the stored entry.
                    IChangeSet changeSet = changeSets.get(e.getChangeSet().getItemId());
                    IChangeSetHandle csHandle = (IChangeSetHandle) changeSet
                            .getStateHandle();
                    newEntry.setChangeSet(csHandle);
                    newEntry.setCreatedBy(e.getCreatedBy());
                    newEntry.setCreationDate(e.getCreationDate());
                    result.getRecentEntries().add(newEntry);
                }
            }
            return result;
        }
    }

    /**
     * @throws TeamRepositoryException
     * @see com.ibm.team.scm.common.IScmService#getChangeHistoryDescriptors
     */
    public EraDescriptor[] getChangeHistoryDescriptors(
            ServiceHistoryProvider historyProvider, int numberOfChangeSets,
            boolean requireStateHandles, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitorFor) throws TeamRepositoryException {
        // Collects whole eras until at least numberOfChangeSets entries are gathered or the
        // history runs out. It then builds one descriptor per era, optionally using the latest
        // state handles.
        validateSyncTimes(syncTimes);
        List<ChangeHistory> histories = new ArrayList<ChangeHistory>();
        Map<UUID, ChangeSetHandle> changeSets = new HashMap<UUID, ChangeSetHandle>();
        // The iterator starts at the resolved history handle and yields one era handle at a time.
        Iterator<ChangeHistoryHandle> iterator = rtc.getChangeHistoryIterator(
                getHistoryHandle(historyProvider), 8);
        int numChangeSets = 0;
        // Whole eras are taken, so the count can overshoot. Asking for 10 with eras of 6 and 7
        // entries returns both eras, 13 entries in all. A request of 0 or less returns an empty
        // array.
        while ((numChangeSets < numberOfChangeSets) && iterator.hasNext()) {
            ChangeHistoryHandle changeHistoryHandle = iterator.next();
            ChangeHistory history = internalRetrieveChangeHistory(changeHistoryHandle,
                    rtc);
            histories.add(history);
            numChangeSets += history.getRecentEntries().size();
            for (Iterator iterator2 = history.getRecentEntries().iterator(); iterator2
                    .hasNext();) {
                ChangeHistoryEntry entry = (ChangeHistoryEntry) iterator2.next();
                IChangeSetHandle handle = entry.getChangeSet();
                // Keyed by item id, so a change set that appears in several eras is fetched only
                // once.
                changeSets.put(handle.getItemId(), (ChangeSetHandle) handle);
            }
        }
        // if we need status, we have to fetch the most recent state of the
        // change sets.
        if (requireStateHandles) {
            ArrayList<ChangeSetHandle> changeSetList = new ArrayList<ChangeSetHandle>(
                    changeSets.values());
            // Fetches in blocks of 2048 and overwrites each map value with the state handle of the
            // latest version; entries built later read those handles back.
            for (int i = 0; i < changeSetList.size(); i += 2048) {
                int top = Math.min(i + 2048, changeSetList.size());
                List<ChangeSetHandle> block = changeSetList.subList(i, top);
                List<ChangeSet> fetchedChangeSets = rtc.fetchLatest(block);
                for (ChangeSet changeSet : fetchedChangeSets) {
                    ChangeSetHandle csHandle = (ChangeSetHandle) changeSet
                            .getStateHandle();
                    changeSets.put(changeSet.getItemId(), csHandle);
                }
            }
        }
        int idx = 0;
        EraDescriptor[] resultArray = new EraDescriptor[histories.size()];
        // Walks the collected eras from last to first, so resultArray[0] holds the era the
        // iterator returned last.
        for (ListIterator<ChangeHistory> iter = histories
                .listIterator(histories.size()); iter.hasPrevious();) {
            ChangeHistory history = iter.previous();
            EraDescriptor result = ScmDtoFactory.eINSTANCE.createEraDescriptor();
            result.setPreviousEra(history.getPrevious());
            List<ChangeHistoryEntry> recentEntries = history.getRecentEntries();
            if (requireStateHandles) {
                for (ChangeHistoryEntry e : recentEntries) {
                    ChangeHistoryEntry newEntry = ScmFactory.eINSTANCE
                            .createChangeHistoryEntry();
                    // Looks up the state handle stored for this entry's change set during the
                    // fetch loop above.
                    IChangeSetHandle csHandle = changeSets.get(e.getChangeSet()
                            .getItemId());
                    newEntry.setChangeSet(csHandle);
                    newEntry.setCreatedBy(e.getCreatedBy());
                    newEntry.setCreationDate(e.getCreationDate());
                    result.getRecentEntries().add(newEntry);
                }
            } else {
                result.getRecentEntries().addAll(EcoreUtil.copyAll(recentEntries));
            }
            resultArray[idx++] = result;
        }
        return resultArray;
    }

    public WorkspaceItemListResult closeChangeSets(IWorkspaceHandle workspaceHandle,
            IChangeSetHandle[] changeSets, boolean checkActive,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        // FIXME support or remove the closeChangeSets API. This capability is
        // currently missing.
        throw new UnsupportedOperationException();
    }

    /**
     * Bit 1 of flags (value 1) makes this a preflight that neither locks nor refreshes; bit 2
     * (value 2) skips the port check. With flags 3 both apply, and the accept itself still runs
     * and its report is returned.
     */
    public WorkspaceUpdateReportResult accept(IWorkspaceHandle workspaceHandle,
            int flags, IChangeSetHandle[] incoming,
            RemoteRepoDescriptor remoteRepoDescriptor,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        // bit 1 of flags: preflight only
        boolean preflight = (flags & 1) != 0;
        WorkspaceRefreshParameter parm = null;

        // Stays empty in preflight, where no lock is taken; it is filled from the incoming change
        // sets further down.
        List<IComponentHandle> components = Collections.emptyList();
        if (!preflight) {
            // Locks the components touched by the incoming change sets, without active change
            // sets. The refresh parameter is then captured while those locks are held, before
            // anything changes.
            components = lockComponentsForChangesets(workspaceHandle,
                    /* lockActiveChangeSets */false, incoming);

            parm = AbstractScmService.initializeRefreshParameter(workspaceHandle,
                    currentState, components, false, rtc);
        }

        validateSyncTimes(syncTimes);
        Workspace workspace = WorkspaceUtils.retrieve(workspaceHandle,
                rtc);

        // In preflight, or when locking yields nothing, the components are taken from the incoming
        // change sets so the port and access checks still have something to cover.
        if (components.isEmpty()) {
            components = new ArrayList<IComponentHandle>(ChangeSetUtils.componentsOfChangeSets(incoming, rtc));
        }

        // bit 2 of flags: skip the current port check
        if ((flags & 2) == 0)
            rtc.ensureNoCurrentPorts(workspace, components);

        // Read access is checked on the workspace for every affected component before any change
        // is applied.
        ReadAccessUtils
                .getFactory()
                .getValidator(rtc)
                .checkReadAccess(
                        workspace,
                        components.toArray(new IComponentHandle[components.size()]));

        // The incoming handles are turned into history entries, and internalAccept applies them
        // under the same flags.
        UpdateReport r = internalAccept(
                workspace,
                flags,
                ChangeHistoryUtils.createHistoryEntriesArray(incoming, rtc),
                monitor);

        // Remote repository details are attached to the report only when the caller supplied a
        // descriptor.
        if (remoteRepoDescriptor != null)
            r.setRemoteRepositoryInfo(IRepositoryDescriptor.FACTORY.create(
                    remoteRepoDescriptor.getRepoURI(), remoteRepoDescriptor.getRepoRoot()));

        WorkspaceUpdateReportResult result = ScmDtoFactory.eINSTANCE
                .createWorkspaceUpdateReportResult();
        result.setReport(r);
        // Only a real run gets a refresh; it compares against the parameter captured under lock so
        // the caller sees what changed.
        if (!preflight) {
            result.setRefreshResult(WorkspaceUtils.refresh(
                    workspaceHandle, parm, components, true, rtc));
        }
        return result;
    }

    /**
     * Here flag bit 1 clear means a real run, which is the same meaning as "not preflight" in
     * accept. Locking, refresh and the suspended-time update happen only then.
     */
    public WorkspaceUpdateReportResult resume(IWorkspaceHandle workspaceHandle,
            int flags, IChangeSetHandle[] suspended,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        WorkspaceRefreshParameter parm = null;
        List<IComponentHandle> components = Collections.emptyList();

        final boolean forReal = ((flags & 1) == 0);

        if (forReal) {
            // Locks the components of both the given change sets and the suspended set, and the
            // refresh parameter is captured while they are held.
            components = lockComponentsForChangeSetsAndSuspendedSet(workspaceHandle, suspended, true);

            parm = AbstractScmService.initializeRefreshParameter(workspaceHandle,
                    currentState, components, true, rtc);

            // The suspended-time counter is bumped only on a real run, so a preflight leaves it
            // untouched.
            SuspendUtils.incrementSuspendedTime(rtc);
        }

        validateSyncTimes(syncTimes);
        Workspace workspace = WorkspaceUtils.retrieve(workspaceHandle,
                rtc);

        if (components.isEmpty())
            components = new ArrayList<IComponentHandle>(ChangeSetUtils.componentsOfChangeSets(suspended, rtc));

        ReadAccessUtils
                .getFactory()
                .getValidator(rtc)
                .checkReadAccess(
                        workspace,
                        components.toArray(new IComponentHandle[components.size()]));

        // In this method the port check comes after the read check, the reverse of accept; bit 2
        // of flags still skips it.
        if ((flags & 2) == 0)
            rtc.ensureNoCurrentPorts(workspace, components);

        ResumeOperation resumeOp = new ResumeOperation(workspace, flags, suspended,
                rtc, /* userData */null);

        // The operation is run with a null argument; its report becomes the result's report.
        IUpdateReport r = resumeOp.run(null);
        WorkspaceUpdateReportResult result = ScmDtoFactory.eINSTANCE
                .createWorkspaceUpdateReportResult();
        result.setReport(r);

        if (forReal) {
            result.setRefreshResult(WorkspaceUtils.refresh(
                    workspaceHandle, parm, components, true, rtc));
        }
        return result;
    }

    /**
     * Applies baselines and change sets together. When a source workspace is given without a
     * remote descriptor, that workspace is also passed to the combined accept. Flag bits 1 and 2
     * mean the same as in accept.
     */
    public WorkspaceUpdateReportResult acceptCombined(IWorkspaceHandle workspaceHandle,
            final int flags, IWorkspaceHandle sourceWorkspaceHandle,
            RemoteRepoDescriptor remoteDescriptor, IBaselineHandle[] baselineHandles,
            IChangeSetHandle[] incomingChangeSetHandles,
            WorkspaceRefreshParameter currentState, ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        boolean preflight = (flags & 1) != 0;
        WorkspaceRefreshParameter parm = null;
        List<IComponentHandle> components = Collections.emptyList();
        if (!preflight) {
            components = lockComponentsForChangesetsAndBaselines(workspaceHandle,
                    /* lockActiveChangeSets */false, incomingChangeSetHandles,
                    baselineHandles);
            parm = AbstractScmService.initializeRefreshParameter(workspaceHandle,
                    currentState, components, false, rtc);
        }

        validateSyncTimes(syncTimes);
        // Cancellation is checked after sync validation and before the workspace and baselines are
        // fetched.
        rtc.checkCancelled(monitor);

        Workspace workspace = WorkspaceUtils.retrieve(workspaceHandle, rtc);

        Set<IComponentHandle> c = ChangeSetUtils.componentsOfChangeSets(
                incomingChangeSetHandles, rtc);
        // Each baseline is fetched one at a time, and its component joins the change-set
        // components, so the read check covers both kinds of input.
        Baseline[] baselines = new Baseline[baselineHandles.length];
        for (int i = 0; i < baselineHandles.length; ++i) {
            baselines[i] = rtc.fetchLatest(baselineHandles[i]);
            c.add(baselines[i].getComponent());
        }

        ReadAccessUtils.getFactory().getValidator(rtc)
                .checkReadAccess(workspace, c.toArray(new IComponentHandle[c.size()]));

        if ((flags & 2) == 0)
            rtc.ensureNoCurrentPorts(workspace, components);

        AcceptCombinedOperationDescriptor descriptor = ScmDtoFactory.eINSTANCE
                .createAcceptCombinedOperationDescriptor();
        descriptor.setWorkspace(workspaceHandle);

        AcceptImpl.SourceWorkspace optional = null;
        // A source workspace is used only for a local source; with a remote descriptor it stays
        // null.
        if (sourceWorkspaceHandle != null && remoteDescriptor == null)
            optional = new AcceptImpl.SourceWorkspace(WorkspaceUtils.retrieve(
                    sourceWorkspaceHandle, rtc), Collections.emptyList(),
                    false);

        // Baselines and history entries are converted into the forms AcceptImpl expects; the
        // descriptor carries only the target workspace handle.
        AcceptImpl.CombinedAcceptResult combinedResult =
                AcceptImpl.acceptCombined(workspace, flags, optional,
                        AcceptImpl.createBaselineOrEras(baselines),
                        ChangeHistoryUtils.createHistoryEntriesArray(incomingChangeSetHandles, rtc), descriptor, rtc, monitor);

        UpdateReport report = combinedResult.updateReport;

        if (remoteDescriptor != null)
            report.setRemoteRepositoryInfo(
                    IRepositoryDescriptor.FACTORY.create(remoteDescriptor.getRepoURI(),
                            remoteDescriptor.getRepoRoot()));

        WorkspaceUpdateReportResult result = ScmDtoFactory.eINSTANCE
                .createWorkspaceUpdateReportResult();
        result.setReport(report);
        if (!preflight) {
            result.setRefreshResult(WorkspaceUtils.refresh(
                    workspaceHandle, parm, components, true, rtc));
        }
        return result;
    }

    public WorkspaceUpdateReportResult batchCommit(IWorkspaceHandle workspaceHandle,
            ICommitParameter[] instructions, WorkspaceRefreshParameter currentState,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * Relocate changes between change sets. All given change sets must belong
     * to the same component.
     * 
     * @param workspaceHandle
     *            the workspace in which relocation is to occur
     * @param targetChangeSets
     *            the change sets into which items are to be relocated
     * @param itemsToMove
     *            the items to be relocated
     * @param sourceChangeSets
     *            the source change-sets to move the items from
     * @param currentState
     * @param syncTimes
     * @param monitor
     * @return the change sets that have changed as a result of this operation,
     *         with the workspace refresh result
     */
    public WorkspaceItemListResult relocateChanges(IWorkspaceHandle workspaceHandle,
            IChangeSetHandle[] targetChangeSets, IVersionableHandle[] itemsToMove,
            IChangeSetHandle[] sourceChangeSets, WorkspaceRefreshParameter currentState,
            ISynchronizationTimes[] syncTimes,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {

        // Sources are placed first and targets after them, and the components of all of them are
        // locked together, including active change sets.
        IChangeSetHandle[] toLock = new IChangeSetHandle[targetChangeSets.length + sourceChangeSets.length];
        System.arraycopy(sourceChangeSets, 0, toLock, 0, sourceChangeSets.length);
        System.arraycopy(targetChangeSets, 0, toLock, sourceChangeSets.length, targetChangeSets.length);
        List<IComponentHandle> components = lockComponentsForChangesets(
                workspaceHandle, true, toLock);

        ReadAccessUtils
                .getFactory()
                .getValidator(rtc)
                .checkReadAccess(
                        workspaceHandle,
                        components.toArray(new IComponentHandle[components.size()]));
        // Captured after the read check and while the locks are held, so the final refresh reports
        // only this relocation's effects.
        WorkspaceRefreshParameter parm = AbstractScmService.initializeRefreshParameter(workspaceHandle,
                    currentState, components, false, rtc);

        toLock = null;
        
        validateSyncTimes(syncTimes);
        // Deduplicates by item id. A change set listed as both source and target is fetched once,
        // and the target handle is the one kept.
        Map<UUID, IChangeSetHandle> toFetch = new HashMap<UUID, IChangeSetHandle>();
        for (IChangeSetHandle source : sourceChangeSets) {
            toFetch.put(source.getItemId(), source);
        }
        for (IChangeSetHandle target : targetChangeSets) {
            toFetch.put(target.getItemId(), target);
        }
        List<IChangeSetHandle> toFetchList = new ArrayList<IChangeSetHandle>(
                toFetch.values());

        IComponentHandle component = null;

        int left = toFetchList.size();
        // Pages through the unique handles 2048 at a time. With 3000 handles the pages start at 0
        // (2048 long) and at 2048 (952 long).
        for (int i = 0; left > 0; ++i) {
            int from = i * 2048;
            int size = Math.min(2048, left);

            List<ChangeSet> cs = rtc.fetchLatest(toFetchList.subList(from, from + size));
            for (ChangeSet changeSet : cs) {
                // The first fetched change set fixes the component. Any later one from another
                // component aborts before anything is moved, with a TeamRepositoryException
                // wrapping an IllegalArgumentException.
                if (component == null)
                    component = changeSet.getComponent();
                else if (!changeSet.getComponent().sameItemId(component))
                    throw new TeamRepositoryException(
                            new IllegalArgumentException(
                                    "Relocate changes does not work across components")); //$NON-NLS-1$
            }

            left -= size;
        }

        // The relocation returns the change sets it altered. These are validated before being put
        // into the result together with the workspace refresh.
        List<IChangeSet> changeSetsChanged = new RelocateChangesOperation(
                workspaceHandle, targetChangeSets, itemsToMove, sourceChangeSets, rtc)
                .run(null);
        ChangeSetUtils.validateChangeSets(changeSetsChanged, rtc);

        WorkspaceItemListResult result = ScmDtoFactory.eINSTANCE
                .createWorkspaceItemListResult();
        result.getItems().addAll(changeSetsChanged);

        result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle, parm,
                components, true, rtc));

        return result;
    }
}
