/*
 * Resumes a set of suspended change sets into a workspace, one component at a time. run fetches
 * the change sets in batches, groups them by component, and confirms each one is in the caller's
 * suspended list and that its component is in the workspace. For each component it then tries one
 * or more history orderings until an accept succeeds. When every ordering fails, one exception is
 * picked by priority: a gap failure may be handed to a single shared gap-porting operation that
 * runs after all components, and any other failure aborts the run. Unless the run is a preflight,
 * the resumed change sets are finally removed from the suspended list.
 */
package com.ibm.team.scm.service.internal.operations;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.AcceptFlags;
import com.ibm.team.scm.common.ActiveChangeSetsOverlapException;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.ResumeNonSuspendedChangeSetException;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.ResumeOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.service.internal.LogMessageUtil;
import com.ibm.team.scm.service.internal.Messages;
import com.ibm.team.scm.service.internal.ScmServiceInternal;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.patch.AcceptChangeSetsWithGapsOperation;
import com.ibm.team.scm.service.internal.utils.AcceptImpl;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.GapUtil;
import com.ibm.team.scm.service.internal.utils.HistoryGraphUtil;
import com.ibm.team.scm.service.internal.utils.IExceptionFactory;
import com.ibm.team.scm.service.internal.utils.ItemReportStore;
import com.ibm.team.scm.service.internal.utils.SuspendUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ResumeOperation extends ScmServiceOperation {
    
    /**
     * Builds the ResumeNonSuspendedChangeSetException that is thrown when a requested change set
     * is not among the caller's suspended change sets.
     */
    private static final IExceptionFactory RESUME_NON_SUSPENDED = new IExceptionFactory.AbstractExceptionFactory() {
        @Override
        public TeamRepositoryException createException(String message) {
            return new ResumeNonSuspendedChangeSetException(message);
        }
    };
    
    private Workspace workspace;
    private final int flags;
    /**
     * Kept as the array passed in, so these same handles can be removed from the suspended list at
     * the end of a non-preflight run.
     */
    private final IChangeSetHandle[] suspendedChangeSets;
    private final GapUtil.GapInfoCollector collector;
    /**
     * A list view over the same handles. Its order is relied on to pair each fetched change set
     * with its request by index.
     */
    private final List<IChangeSetHandle> requestedEntries;
    
    public ResumeOperation(Workspace workspace, int flags, IChangeSetHandle[] suspended, ScmTransactionContext rtc, GapUtil.GapInfoCollector collector) {
        // collector is not checked here and is passed through unchanged to the accept step. rtc is
        // stored in the inherited field.
        if (workspace == null || suspended == null || rtc == null)
            throw new IllegalArgumentException();
        
        this.workspace = workspace;
        this.flags = flags;
        this.suspendedChangeSets = suspended;
        this.requestedEntries = Arrays.asList(suspended);
        this.rtc = rtc;
        this.collector = collector;
        
    }
    
    @Override
    public IUpdateReport run(IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        // Records the workspace time before any accept is made.
        UpdateReport updateReport = ScmDtoFactory.eINSTANCE.createUpdateReport();
        updateReport.setStateBefore(workspace.getTime());

        rtc.addWorkspaceTimeDependency(workspace);
        Map<UUID, List<IChangeSetHandle>> siloedEntries = new HashMap<UUID, List<IChangeSetHandle>>();
        Map<UUID, List<ChangeSet>> siloedChangeSets = new HashMap<UUID, List<ChangeSet>>();
        Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
        Map<UUID, ChangeSet> changeSets = new HashMap<UUID, ChangeSet>();
        int i = 0;
        // Change sets are fetched at most 2048 per call. For example, 5000 handles take three
        // calls, covering 0-2048, 2048-4096 and 4096-5000 (904 handles).
        final int[] remaining = new int[] { requestedEntries.size() };
        List<ChangeSet> fetchedValues = new ArrayList<ChangeSet>(requestedEntries.size());
        for (int j = 0; remaining[0] > 0; j++) {
            int from = j * 2048;
            int size = Math.min(2048, remaining[0]);
            fetchedValues.addAll(rtc.fetchLatest(requestedEntries.subList(from, from + size)));
            remaining[0] -= size;
        }
        // Pairs each fetched change set with requestedEntries.get(i), so this assumes fetchLatest
        // returns one result per handle in request order. Results are siloed by component ID into
        // parallel lists of handles and change sets.
        for (ChangeSet changeSet : fetchedValues) {
            IComponentHandle component = changeSet.getComponent();
            UUID itemId = component.getItemId();
            components.put(itemId, component);
            List<IChangeSetHandle> entries = siloedEntries.get(itemId);
            if (entries == null) {
                entries = new ArrayList<IChangeSetHandle>();
                siloedEntries.put(itemId, entries);
            }
            entries.add(requestedEntries.get(i));
            List<ChangeSet> cSets = siloedChangeSets.get(itemId);
            if (cSets == null) {
                cSets = new ArrayList<ChangeSet>();
                siloedChangeSets.put(itemId, cSets);
            }
            cSets.add(changeSet);
            // changeSets is keyed by change set ID and feeds the suspended check below.
            changeSets.put(changeSet.getItemId(), changeSet);
            i++;
        }
        
        // Ensure that all incoming change sets really *are* suspended.
        Map<UUID, IChangeSetHandle> suspended = SuspendUtils.getSuspendedChangeSets(rtc.getLoggedInContributor(), rtc);
        // Every requested change set must be in the logged-in contributor's suspended map. The
        // first missing one found is reported.
        if (!suspended.keySet().containsAll(changeSets.keySet())) {
            // Find changeset that's not suspended.
            Set<UUID> difference = new HashSet<UUID>(changeSets.keySet());
            difference.removeAll(suspended.keySet());
            // An empty difference cannot occur once containsAll has failed, so it is logged and
            // raised as an internal error.
            if (difference.isEmpty()) {
                IllegalStateException ise = new IllegalStateException("There should be a difference between suspended and incoming suspended."); //$NON-NLS-1$
                rtc.getLog().error(LogMessageUtil.getISEMessage(), ise);
                throw ise;
            }
            UUID first = difference.iterator().next();
            throw RESUME_NON_SUSPENDED.createException(Messages.getString("ResumeOperation.0"), changeSets.get(first)); //$NON-NLS-1$
        }
        
        Collection<ComponentEntry> entries = WorkspaceUtils.findComponentEntriesForComponentsInWorkspace(workspace, components.values(), rtc);
        Map<UUID, ComponentEntry> entriesMap = new HashMap<UUID, ComponentEntry>();
        for (ComponentEntry e : entries) {
            entriesMap.put(e.getComponent().getItemId(), e);
        }
        // Removing the found IDs leaves only the components missing from the workspace, and the
        // exception names the first of those.
        if (!entriesMap.keySet().containsAll(components.keySet())) {
            components.keySet().removeAll(entriesMap.keySet());
            ComponentUtils.throwNotInWorkspaceException(components.values().iterator().next(), rtc);
        }
        // Bit 1 selects preflight: the accept runs in preflight mode, gap porting is not
        // attempted, and the suspended list is left unchanged.
        boolean preflight = (flags & 1) != 0;
        
        AcceptChangeSetsWithGapsOperation portOperation = null;
        for (Map.Entry<UUID, List<IChangeSetHandle>> siloedEntry : siloedEntries.entrySet()) {
            UUID componentId = siloedEntry.getKey();
            ComponentEntry workspaceComponentEntry = entriesMap.get(componentId);
            // The component entry's change history is registered as a time dependency before it is
            // read or changed.
            rtc.addChangeHistoryTimeDependency(workspaceComponentEntry);

            List<ChangeSet> perComponentChangeSets = siloedChangeSets.get(componentId);
            boolean resumeSuccessful = false;
            // if the user has forced original order, ONLY take original order.
            HistoryGraphUtil.Ordering[] orderings = (flags & 0x10) != 0 ? new HistoryGraphUtil.Ordering[] { HistoryGraphUtil.Ordering.ORIGINAL } : HistoryGraphUtil.Ordering.values();
            List<TeamRepositoryException> exceptionsfromOrderings = new ArrayList<TeamRepositoryException>(orderings.length);
            List<List<IChangeSetHandle>> triedEntries = new ArrayList<List<IChangeSetHandle>>();
            ResumeOperationDescriptor operation = null;
            OUT: for(HistoryGraphUtil.Ordering ordering : orderings) {
                try {
                    // checkEntries throws a TeamRepositoryException, so a mismatch is recorded as
                    // this ordering's failure rather than aborting the run.
                    List<IChangeSetHandle> orderedPerComponentEntries = HistoryGraphUtil.determineOrReorderEntries(ordering, siloedEntry.getValue(), rtc, perComponentChangeSets, workspaceComponentEntry.getItemId().getUuidValue());
                    checkEntries(orderedPerComponentEntries, siloedEntry.getValue(), perComponentChangeSets);
                    // An ordering that yields the same sequence as an earlier attempt is skipped,
                    // so it adds no exception.
                    for(List<IChangeSetHandle> tried: triedEntries) {
                        if(HistoryGraphUtil.sameOrdering(tried, orderedPerComponentEntries)) {
                            continue OUT;
                        }
                    }
                    triedEntries.add(orderedPerComponentEntries);
                    // An empty ordering is recorded as tried but accepts nothing, and the next
                    // ordering is then attempted.
                    if (!orderedPerComponentEntries.isEmpty()) {
                        // A fresh descriptor is built for each attempt. The last one built is the
                        // one a later gap port receives.
                        operation = createDescriptor(workspaceComponentEntry, perComponentChangeSets);
                        // Flag 0x40 is passed through unchanged as an accept option, and the
                        // baseline argument is null.
                        ItemReportStore itemUpdateReports = AcceptImpl.acceptIntoComponentSilo(workspaceComponentEntry,
                                orderedPerComponentEntries, null, // baseline
                                perComponentChangeSets,
                                preflight, true, (flags & 0x40) != 0, collector,
                                rtc, operation);
                        // Only the first successful ordering contributes item reports, and break
                        // stops any further attempts for this component.
                        itemUpdateReports.addToUpdateReport(updateReport);
                        ScmServiceInternal.updateAfterCommit(updateReport, workspaceComponentEntry, orderedPerComponentEntries, preflight, rtc);
                        resumeSuccessful = true;
                        break;
                    }
                } catch (TeamRepositoryException tre) {
                    // Each failure is kept so that one can be chosen once all orderings are
                    // exhausted.
                    exceptionsfromOrderings.add(tre);
                }
            }

            TeamRepositoryException exceptionToReport = getResumeExceptionToReport(exceptionsfromOrderings);
            // A component with no success and no exception (every ordering was empty or a
            // duplicate) is skipped without error.
            if (resumeSuccessful || exceptionToReport == null) {
                continue;
            }
            /*
             * Permit a gap only for a non-preflight resume into a workspace that is not a stream,
             * and only if the flags allow it.
             */
            if (exceptionToReport instanceof GapException && !preflight && !workspace.isStream()
                    && (flags & 2) != 0) {
                // Gap porting reorders this component's entries by date against its history graph
                // node. One gap operation is created lazily and shared by every component that
                // needs porting.
                List<IChangeSetHandle> dateOrdering = HistoryGraphUtil.determineOrReorderEntries(
                        HistoryGraphUtil.Ordering.BY_DATE, siloedEntry.getValue(), rtc, perComponentChangeSets,
                        workspaceComponentEntry.getHistoryGraphNode());
                if (portOperation == null) {
                    portOperation = new AcceptChangeSetsWithGapsOperation(rtc, (IWorkspaceHandle) workspace.getItemHandle(), operation, updateReport, AcceptFlags.getCurrentPatchHandlingDirective(flags));
                }
                portOperation.portChangeSets(workspaceComponentEntry.getComponent(), dateOrdering, (GapException)exceptionToReport);
            } else {
                // Any other failure, or a gap that is not permitted, aborts the run here. Later
                // components are not attempted and the suspended list is left unchanged.
                throw exceptionToReport;
            }
        }

        // Ported change sets from all components are applied in a single run after the loop,
        // before the suspended entries are removed.
        if(portOperation != null) {
            portOperation.run(monitor);
        }
        
        // remove the requested change sets from the suspended list unless this is a preflight operation
        if (!preflight) {
            // The requested handles are removed from the contributor's suspended list only now,
            // after every component has been accepted or ported.
            SuspendUtils.removeSuspended(rtc.getLoggedInContributor(), suspendedChangeSets, rtc, true, monitor);
        }
        
        return updateReport;
        
    }

    /**
     * Utility to pick a suitable exception to report when multiple problems occurred as a result of the
     * various combinations tried.
     * 
     * @param exceptions the exceptions for each combination tried
     * @return one of the exceptions to report
     */
    private TeamRepositoryException getResumeExceptionToReport(List<TeamRepositoryException> exceptions) {
        TeamRepositoryException toReport = null;
        NWayConflictUnsupportedException nway = null;
        GapException gap = null;
        ActiveChangeSetsOverlapException overlap = null;
        TeamRepositoryException otherTRE = null;
        // Keeps the first exception of each kind and reports by priority: overlap, then N-way
        // conflict, then gap, then any other. For example, [gap, other, overlap] yields the
        // overlap, and an empty list yields null.
        for(TeamRepositoryException e: exceptions) {
            if((e instanceof ActiveChangeSetsOverlapException) && overlap == null) {
                overlap = (ActiveChangeSetsOverlapException) e; 
            } else if((e instanceof NWayConflictUnsupportedException) && nway == null) {
                nway = (NWayConflictUnsupportedException) e;
            } else if((e instanceof GapException) && gap == null) {
                gap = (GapException) e;
            } else if(otherTRE == null){ 
                otherTRE = e;
            }
        }
        toReport = overlap != null ? overlap : nway != null ? nway : gap != null ? gap : otherTRE;
        return toReport;
    }

    /**
     * Captures the workspace, the component, that component's change sets and the raw flags for
     * the accept step and any later gap port.
     */
    private ResumeOperationDescriptor createDescriptor(ComponentEntry workspaceComponentEntry, List<ChangeSet> perComponentChangeSets) {
        ResumeOperationDescriptor operation = ScmDtoFactory.eINSTANCE.createResumeOperationDescriptor();
        operation.setWorkspace(workspaceComponentEntry.getWorkspace());
        operation.setComponents(workspaceComponentEntry.getComponent());
        operation.getChangeSets().addAll(perComponentChangeSets);
        operation.setFlags(flags);
        return operation;
    }

    
    /**
     * Verifies that the ordering step kept every entry. The first list must be the same size as
     * the second, and the second list's item IDs must match the change set IDs one for one. A
     * duplicate ID fails the remove, and a change set with no entry leaves csIds non-empty. Every
     * failure is a TeamRepositoryException wrapping an IllegalStateException.
     */
    private void checkEntries(List<IChangeSetHandle> originalEntries, List<IChangeSetHandle> resultEntries, List<ChangeSet> changeSets) throws TeamRepositoryException {
        if(resultEntries == null)
            throw new TeamRepositoryException(new IllegalStateException("perComponentEntries should not be null")); //$NON-NLS-1$
        if(resultEntries.size() != originalEntries.size()) {
            throw new TeamRepositoryException(new IllegalStateException("perComponentEntries does not contain all entries")); //$NON-NLS-1$
        }
        Set<UUID> csIds = ConfigUtil.getItemIds(changeSets);
        for (IChangeSetHandle e : resultEntries) {
            boolean removed = csIds.remove(e.getItemId());
            if (!removed) {
                throw new TeamRepositoryException(new IllegalStateException("perComponentEntries does not contain all entries")); //$NON-NLS-1$
            }
        }
        if (!csIds.isEmpty()) {
            throw new TeamRepositoryException(new IllegalStateException("perComponentEntries does not contain all entries")); //$NON-NLS-1$
        }
    }
}
