package com.ibm.team.scm.client.internal;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.common.validation.PropertyConstraintException;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.ChangeSetsNotOutgoingException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IFlowTable;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.dto.IAcceptCombinedUpdateReport;
import com.ibm.team.scm.common.dto.IHistoryReferenceDescription;
import com.ibm.team.scm.common.dto.IItemUpdateReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.CombineWorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntry;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmChangeSetLocationsEntry;
import com.ibm.team.scm.common.internal.rich.rest.dto.ScmChangeSetLocationsResult;
import com.ibm.team.scm.common.rest.IScmRichClientRestService;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceConnection extends FlowNodeConnection implements
        IWorkspaceConnection, IWorkspaceOperationRunner {

    private static final boolean VERIFY_UPDATE_REPORT_FOR_REPLACE = Boolean.getBoolean("com.ibm.team.scm.verifyUpdateReportForReplace");

    private boolean isLightweight;

    public IAcceptCombinedUpdateReport fetchAcceptCombinedUpdateReport(
            IWorkspaceConnection otherWorkspace, int flags,
            List<? extends IComponentHandle> components, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // 100 units in all: 5 for extracting the remote descriptor and 80 for the server call.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            if (otherWorkspace == null) {
                throw new IllegalArgumentException();
            }
            // Stays null when no component list is given, so no component restriction is passed to
            // the server. A null element in the list is rejected before any server call.
            IComponentHandle[] array = null;
            if (components != null) {
                array = new IComponentHandle[components.size()];
                int j = 0;
                for (IComponentHandle c : components) {
                    if (c == null) {
                        throw new IllegalArgumentException();
                    }
                    array[j++] = c;
                }
            }
            validate();
            SCMClientUtil.checkMonitor(progress);
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException previousEx = null;
            // Retries once per new auth token. Each attempt rejected for an invalid token resets
            // the cached remote descriptor and extracts a fresh one, charging 5 more units for the
            // extraction.
            while (true) {
                RemoteRepoDescriptor descriptor = 
                    extractRemoteDescriptor(otherWorkspace, progress.newChild(5));
                // When the freshly extracted descriptor carries the same auth token as the one
                // that just failed, another attempt cannot succeed, so the earlier failure is
                // rethrown. This check is what ends the loop.
                if (remoteDescriptor != null &&
                        descriptor.getAuthToken().getTruth().equals(remoteDescriptor.getAuthToken().getTruth()))
                    throw previousEx;
                remoteDescriptor = descriptor;
                try {
                    IWorkspaceHandle us = workspaceHandle;
                    IWorkspaceHandle other =
                        (IWorkspaceHandle) otherWorkspace.getResolvedWorkspace().getItemHandle();
                    IAcceptCombinedUpdateReport ur =
                        workspaceManager.getServerConfigurationService().prepareAcceptCombinedUpdateReport(
                            us, other, remoteDescriptor, flags, array, null, monitorFor(progress));
                    progress.worked(80);
                    SCMClientUtil.checkMonitor(progress);
                    return ur;
                } catch (InvalidAuthenticationTokenException e) {
                    if (remoteDescriptor == null) {
                        throw e;
                    }
                    resetRemoteDescriptor(otherWorkspace);
                    previousEx = e;
                    // Gives the next attempt a full 100 units again, so the extraction and the
                    // server call report progress against what is left.
                    progress.setWorkRemaining(100);
                }
            }
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    public ExternalLinkEntry[] getLinkInfo(IVersionableHandle versionable,
            IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        
        return workspaceManager().getOutgoingOSLCLinks(versionable, progress);
    }

    @Override
    public String getLastLoadPath() {
        return getLastLoadLocationPart(1);
    }

    @Override
    public String getLastLoadHost() {
        return getLastLoadLocationPart(0);
    }

    /**
     * Returns one of the parts of the last load location:<ol>
     * <li>host where the load was executed</li>
     * <li>path where the data was loaded to</li>
     * </ol>
     * 
     * @return the requested part of the last load location
     */
    private String getLastLoadLocationPart(int index) {
        // Index 0 is the host and 1 is the path; any other index yields null.
        if(index < 0 || index >= 2)
            return null;
        final String property = getResolvedWorkspace().getLastLoadLocation();
        if(property != null) {
            // Anything other than exactly two parts yields null. A path that itself contains ';'
            // gives three or more parts. A value ending in ';' gives one part, because split drops
            // trailing empty strings.
            final String[] parts = property.split(";");
            if(parts.length == 2 && !parts[index].isEmpty())
                return parts[index];
        }
        return null;
    }
    
    @Override
    public String getHostName() {
        String hostAddress;
        try {
            // Uses the canonical name, so the stored host is the fully qualified name when the
            // resolver provides one.
            hostAddress = InetAddress.getLocalHost().getCanonicalHostName();
        } catch (UnknownHostException e) {
            // fall back to the loopback address
            hostAddress = InetAddress.getLoopbackAddress().getCanonicalHostName();
        }
        return hostAddress;
    }
    
    @Override
    public void setLastLoadPath(String lastLoadPath, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        ContextLock lock = new ContextLock();
        lock.addExclusive(workspaceHandle);
        // If acquiring throws IllegalStateException the lock is not held, so it must not be
        // released. The property update still proceeds without it.
        boolean okToRelease = true;
        try {
            lock.acquire(progress.newChild(1));
        } catch (IllegalStateException e) {
            okToRelease = false;
        }
        try {
            log(new StringBuilder("Workspace ").append(workspace.getItemId().getUuidValue())
                .append(" setLastLoadPath() begins").toString());
            validate();

            IScmService scm = workspaceManager.getServerConfigurationService();
            // Stored as host and path joined by ';'. For example, host "build1" and path "/ws"
            // give "build1;/ws", which getLastLoadLocationPart splits back into its two parts.
            String value = getHostName() + ';' + lastLoadPath;
            Workspace w;
            // A null or empty path removes the property instead of storing a value with an empty
            // path.
            if(lastLoadPath == null || lastLoadPath.isEmpty()) {
                w = (Workspace)scm.removeWorkspaceProperty(getWorkspaceHandle(), "lastLoadLocation", 
                        getSyncTimes(null), monitorFor(progress));
            } else {    
                w = (Workspace)scm.setWorkspaceProperty(getWorkspaceHandle(), "lastLoadLocation", 
                        value, getSyncTimes(null), monitorFor(progress));
            }
            refreshWorkspace(w);
            log(new StringBuilder("Workspace ").append(workspace.getItemId().getUuidValue())
                .append(" setLastLoadPath() ends").toString());
        } catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        } catch (PropertyConstraintException e) {
            // swallow property constraint exceptions
        } finally {
            if (okToRelease) {
                lock.release();
            }
            progress.done();
        }
    }

    /**
     * Locate one or more change sets and return all containing locations.
     * 
     * @param csIds
     *        A list of Change Set item ids.
     * @param wsIds
     *        A list of workspace item ids which restrict the result. May be {@code null} or empty, in
     *        which case no restriction is passed.
     * @param repo
     *        The repository which the operation is performed against.
     * @param isDuplicateOp
     *        {@code true} if this operation is from a duplicate operation, else {@code false} if this
     *        operation is performed from a combine operation.
     * @return The location result entries, or {@code null} if there is no result.
     * @throws TeamRepositoryException
     *         Problem in locating the change sets.
     */
    private List<ScmChangeSetLocationsEntry> locateChangeSets(List<String> csIds, List<String> wsIds,
            ITeamRepository repo, boolean isDuplicateOp)
            throws TeamRepositoryException {

        IScmRichClientRestService scmService =
                (IScmRichClientRestService) ((IClientLibraryContext) repo).getServiceInterface(IScmRichClientRestService.class);

        IScmRichClientRestService.ParmsGetChangeSetLocations parms = new IScmRichClientRestService.ParmsGetChangeSetLocations();
        parms.changeSetItemIds = csIds.toArray(new String[csIds.size()]);
        // An empty workspace list is treated like null, so no restriction is sent.
        if (wsIds != null && wsIds.size() > 0) {
            parms.workspaceItemIds = wsIds.toArray(new String[wsIds.size()]);
        }

        ScmChangeSetLocationsResult result = null;
        // The server's exception is replaced by one carrying only a message chosen by operation
        // type. Its cause is not kept.
        try {
            result = scmService.postGetChangeSetLocations(parms);
        } catch (TeamRepositoryException ex) {
            // unable to locate all or any change sets
            throw new TeamRepositoryException(isDuplicateOp ?
                Messages.DuplicateChangeSetCannotLocate :
                Messages.CombineChangeSetsCannotLocate);
        }

        // A null result from the service is passed on as null rather than as an empty list.
        if (result != null) {
            return result.getEntries();
        }

        return null;
    }

    /**
     * Verify that the specified change sets are outgoing by using the REST service.
     * 
     * This method will check to verify one or more change sets are outgoing. If not, an exception is thrown with the name of the location
     * and the change set item id.
     * 
     * @throws TeamRepositoryException
     *         One or more change sets does not exist in the current outgoing.
     */
    private void verifyChangeSetsAreOutgoing(List<IChangeSetHandle> changeSets,
            boolean isDuplicateOp, IProgressMonitor progress) throws TeamRepositoryException {
        IFlowTable flowTable = getFlowTable();
        IFlowEntry flowEntry = flowTable.getCurrentDeliverFlow();
        // With no current deliver flow there is no target to compare against, so every change set
        // is accepted.
        if (flowEntry == null) {
            // no outgoing so return immediately
            return;
        }
        // The query is restricted to the current deliver target. Any change set found there has
        // already been delivered, so it is not outgoing.
        IWorkspaceHandle currentTarget = (IWorkspaceHandle) flowEntry.getFlowNode();

        List<String> csIdList = new ArrayList<String>(changeSets.size());
        for (IChangeSetHandle csh : changeSets) {
            String csID = csh.getItemId().getUuidValue();
            csIdList.add(csID);
        }

        List<String> wsIDs =
                Collections.singletonList(currentTarget.getItemId().getUuidValue());
        List<ScmChangeSetLocationsEntry> entries = locateChangeSets(csIdList, wsIDs, teamRepository(), isDuplicateOp);

        if (!entries.isEmpty()) {
            for (ScmChangeSetLocationsEntry entry : entries) {
                if (entry != null) {
                    List<IWorkspace> wsList = entry.getWorkspaceItemIds();
                    // The first entry that lists a containing workspace aborts the whole
                    // operation.
                    if (wsList != null && !wsList.isEmpty()) {
                        IItemManager mgr = teamRepository().itemManager();
                        final String csetID = entry.getChangeSetItemId();
                        // The target workspace is fetched only so its name can appear in the
                        // message.
                        IWorkspace workspace = (IWorkspace)mgr.fetchCompleteItem(currentTarget, 0, progress);
                        String msg =
                            NLS.bind(isDuplicateOp ? Messages.DuplicateChangeSetNotOutgoing
                                : Messages.CombineChangeSetsNotOutgoing, csetID, new Object[] {workspace.getName()});
                        throw new ChangeSetsNotOutgoingException(msg);
                    }
                }
            }
        }
    }

    /**
     * Combine multiple change sets into a single change set, or duplicate a single change set when
     * the duplicate flag (2) is set in {@code flags}. The operation is performed on the server, the
     * returned workspace state is merged into this connection and events are sent out.
     * 
     * @param changeSets
     *        {@link IChangeSetHandle Change sets} to be combined, or the single change set to be duplicated.
     * @param comment
     *        Comment to be set on the new change set.
     * @param flags
     *        Change set operation flags.
     * 
     * @throws IllegalArgumentException
     *         Change sets list is not specified, contains fewer than two unique change sets for a combine,
     *         or does not contain exactly one change set for a duplicate
     * @throws TeamRepositoryException
     * @throws ChangeSetsNotOutgoingException
     *         One or more change sets does not exist in the current outgoing
     * @return {@link CombineWorkspaceUpdateReportResult}
     */
    public CombineWorkspaceUpdateReportResult combineChangeSets(List<IChangeSetHandle> changeSets,
            String comment, int flags, IProgressMonitor progress) throws TeamRepositoryException {

        // ensure that list with change sets to combine is valid
        boolean isDuplicateOp = (flags & 2) != 0;
        if (changeSets == null) {
            throw new IllegalArgumentException(isDuplicateOp ?
                Messages.DuplicateChangeSetIllegalArgument :
                Messages.CombineChangeSetsIllegalArgument);
        }

        List<IChangeSetHandle> uniqueChangeSets;
        // Flag bit 2 selects duplication. A combine keeps the first occurrence of each item id in
        // the caller's order. For example, [A, B, A] becomes [A, B] and passes, while [A, A]
        // becomes [A] and is rejected.
        if (!isDuplicateOp) {
            // make sure change sets to be combined are unique
            uniqueChangeSets = new ArrayList<IChangeSetHandle>(changeSets.size());
            Set<String> uniqueItemIdSet = new HashSet<String>();
            ListIterator<? extends IChangeSetHandle> iter = changeSets.listIterator();
            IChangeSetHandle nextChangeSet;
            String nextItemId;
            while (iter.hasNext()) {
                nextChangeSet = iter.next();
                nextItemId = nextChangeSet.getItemId().getUuidValue();
                if (uniqueItemIdSet.add(nextItemId)) {
                    uniqueChangeSets.add(nextChangeSet);
                }
            }

            if (uniqueChangeSets.size() < 2) {
                throw new IllegalArgumentException(Messages.CombineChangeSetsIllegalArgument);
            }
        } else {
            // A duplicate takes exactly one change set and is not deduplicated.
            if (changeSets.size() != 1) {
                throw new IllegalArgumentException(Messages.DuplicateChangeSetIllegalArgument);
            }
            uniqueChangeSets = changeSets;
        }

        // ensure change sets are in outgoing
        verifyChangeSetsAreOutgoing(uniqueChangeSets, isDuplicateOp, progress);

        // 4 units go to the server call; the refresh and the first event take 1 each.
        SubMonitor mon = SubMonitor.convert(progress, 5);

        // state passed to the server so the returned state update can be merged
        WorkspaceRefreshParameter delta = getDeltaParameter();

        IScmService service = workspaceManager.getServerConfigurationService();
        CombineWorkspaceUpdateReportResult result = service.combineChangeSetsInWorkspace(
                workspace, uniqueChangeSets
                .toArray(new IChangeSetHandle[uniqueChangeSets.size()]), flags,
                comment, delta, null, monitorFor(mon.newChild(4)));

        // Taken only after the server call returns, so the local refresh and the events run under
        // the lock. The finally block always releases it.
        acquire();

        try {
            refresh(result.getRefreshResult(), delta, false, mon.newChild(1));
            sendEvent(result.getReport(), mon.newChild(1));
            // Announces the new change set as created and every input change set as discarded. For
            // a duplicate, that is the one original.
            sendEvent("com.ibm.team.scm.ChangeHistoryEvent.CreateChangeSet", Arrays.asList(new IChangeSetHandle[] {result.getNewChangeSet()}));
            sendEvent("com.ibm.team.scm.ChangeHistoryEvent.DiscardChangeSet", uniqueChangeSets);
        } finally {
            release();
        }

        return result;
    }

    /**
     * Returns a service implementation which verifies the results of a server update.
     * Only used as a diagnostic when the property {@link #VERIFY_UPDATE_REPORT_FOR_REPLACE} is set.
     *  
     * @return an {@link IScmService} implementation (the actual service, or one enhanced with checks)
     * @throws TeamRepositoryException 
     */
    private IScmService getScmServiceForUpdate() throws TeamRepositoryException {
        IScmService service = workspaceManager.getServerConfigurationService();
        // The system property is read once when the class loads. Setting it later in the same
        // process has no effect.
        if(VERIFY_UPDATE_REPORT_FOR_REPLACE){ 
            // VERIFY_UPDATE_REPORT_FOR_REPLACE is set, so wrap the service in a proxy
            // that performs additional validation on the update report resulting from update calls
            return (IScmService) Proxy.newProxyInstance(IScmService.class.getClassLoader(), new Class[]{IScmService.class}, 
                    getScmServiceInvocationHandler(service));
        } else {
            // VERIFY_UPDATE_REPORT_FOR_REPLACE not set, so return the original service
            return service;
        }
    }

    /*
     * An InvocationHandler that verifies the consequences of a server operation.
     * Only used as a diagnostic when the property {@link #VERIFY_UPDATE_REPORT_FOR_REPLACE} is set.
     */
    private InvocationHandler getScmServiceInvocationHandler(final IScmService serviceToTest) {
        return new InvocationHandler() {
            @Override
            public Object invoke(Object delegate, Method method, Object[] args) throws Throwable {
                try {
                    // Calls whose first argument is not a history reference are passed straight to
                    // the service without verification.
                    if(!(args[0] instanceof IHistoryReference))
                        return method.invoke(serviceToTest, args);
    
                    // Only these update operations are verified. For accept, acceptCombined and
                    // resume, a set bit 1 in the flags argument skips verification.
                    // discardChangeSets is verified only when its second argument is
                    // Boolean.FALSE.
                    if ((method.getName().equals("acceptCombined") && (((Integer)args[1]).intValue() & 1) == 0) ||
                            (method.getName().equals("accept") && (((Integer)args[1]).intValue() & 1) == 0) ||
                            (method.getName().equals("resume") && (((Integer)args[1]).intValue() & 1) == 0) ||
                            method.getName().equals("suspend") ||
                            (method.getName().equals("discardChangeSets") && args[1] == Boolean.FALSE) ||
                            method.getName().equals("updateComponents") ||
                            method.getName().equals("updateComponents2") ||
                            method.getName().equals("harmonizeWorkspaceHistory") ||
                            method.getName().equals("moveFoldersWithHistory") ||
                            method.getName().equals("moveVersionablesWithHistory") ||
                            method.getName().equals("batchCommit")) {
    
                        // retrieve the previous state from the description of the history reference being updated
                        IHistoryReferenceDescription desc = serviceToTest.getHistoryDescription((IHistoryReference)args[0], null, null);
                        IHistoryReference previousReference = desc.getHistoryReference();
    
                        WorkspaceUpdateReportResult result = (WorkspaceUpdateReportResult)method.invoke(serviceToTest, args);
    
                        if (previousReference instanceof WorkspaceComponentState) {
                            // validate the changes including the previous states
                            IUpdateReport updateReport = serviceToTest.compareHistoryConfigurations(previousReference, (IHistoryReference)args[0], null, 256, null, null, null);
                            // The report returned by the operation is the expected side and the
                            // server comparison is the actual side. So only components named in
                            // the operation's own report are checked.
                            validateUpdateReport(method.getName(), result.getReport(), updateReport, true);
    
                            // validate the current states only
                            IUpdateReport updateReport2 = serviceToTest.compareHistoryConfigurations(previousReference, (IHistoryReference)args[0], null, 0, null, null, null);
                            validateUpdateReport(method.getName(), result.getReport(), updateReport2, false);
                        }
                        return result;
                    }
    
                    return method.invoke(serviceToTest, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so callers of the proxy see the same
                    // exception the service itself threw.
                    throw e.getCause();
                } catch (Exception e) {
                    throw e;
                }
            }
        };
    }

    protected void validateUpdateReport(String identifier, IUpdateReport expected,
            IUpdateReport actual, boolean validateBeforeStates) throws TeamRepositoryException {
        // Only components affected in the expected report are checked. A component that appears
        // only in the actual report is never looked at.
        Collection<IComponentHandle> components = expected.getAffectedComponents();
        for (IComponentHandle component : components) {
            validateUpdateReport(identifier, component, (UpdateReport)actual, (UpdateReport)expected, validateBeforeStates);
        }
    }

    public static void validateUpdateReport(String identifier, IComponentHandle component,
            UpdateReport updateReport, UpdateReport validationReport, boolean validateBeforeStates)
            throws TeamRepositoryException {
        Collection actualUpdates = updateReport.getUpdatesForComponent(component);
        Collection expectedUpdates = validationReport.getUpdatesForComponent(component);
        // Keyed by item id. If a report lists the same item twice, the later entry replaces the
        // earlier one.
        Map<UUID, IItemUpdateReport> expectedUpdatesMap = new HashMap<UUID, IItemUpdateReport>();
        for (Object object : expectedUpdates) {
            IItemUpdateReport iur = (IItemUpdateReport) object;
            expectedUpdatesMap.put(iur.item().getItemId(), iur);
        }
        Map<UUID, IItemUpdateReport> actualUpdatesMap = new HashMap<UUID, IItemUpdateReport>();
        for (Object object : actualUpdates) {
            IItemUpdateReport iur = (IItemUpdateReport) object;
            actualUpdatesMap.put(iur.item().getItemId(), iur);
        }

        // Every expected item must have an update of its own in the actual report, or validation
        // fails.
        for (Map.Entry<UUID, IItemUpdateReport> entry : expectedUpdatesMap.entrySet()) {
            IItemUpdateReport actualUpdate = actualUpdatesMap.get(entry.getKey());
            IItemUpdateReport expectedUpdate = entry.getValue();
            validateUpdate(identifier, expectedUpdate, actualUpdate, validateBeforeStates);
        }
        // With before states checked, the reverse also holds, so both reports must name exactly
        // the same items. Without it, extra actual updates are accepted.
        if (validateBeforeStates) {
            // every actual update must also be an expected one
            for (Map.Entry<UUID, IItemUpdateReport> entry : actualUpdatesMap.entrySet()) {
                IItemUpdateReport actualUpdate = entry.getValue();
                IItemUpdateReport expectedUpdate = expectedUpdatesMap.get(entry.getKey());
                if (expectedUpdate == null) {
                    reportUnexpectedUpdate(identifier, actualUpdate);
                }
            }
        }
    }

    private static void reportUnexpectedUpdate(String identifier,
            IItemUpdateReport actualUpdate) throws TeamRepositoryException {
        String message = NLS.bind("Unexpected update during {0} for {1} {2}.",
                identifier,
                new Object[] {actualUpdate.item().getItemType().getName(),
                actualUpdate.item().getItemId().getUuidValue()});
        throw new TeamRepositoryException(message);
    }

    private static void validateUpdate(String identifier, IItemUpdateReport expectedUpdate,
            IItemUpdateReport actualUpdate, boolean validateBeforeStates) throws TeamRepositoryException {

        if (actualUpdate == null) {
            String message = NLS.bind("Missing update for {1} during {0}.",
                    identifier,
                    new Object[] {expectedUpdate.item().getItemId().getUuidValue()});
            throw new TeamRepositoryException(message);
        }

        validateState(identifier, "current", expectedUpdate.item().getItemId(), expectedUpdate.getNewCurrentState(),
                actualUpdate.getNewCurrentState());

        if (validateBeforeStates) {
            validateState(identifier, "previous", expectedUpdate.item().getItemId(), 
                    expectedUpdate.getPreviousState(),
                    actualUpdate.getPreviousState());
        }
    }

    private static void validateState(String identifier, String state, UUID id, IVersionableHandle expected,
            IVersionableHandle actual)
    throws TeamRepositoryException {
        if (! statesEquals(expected, actual)) {
            String message = NLS.bind("Mismatched {2} state for item {1} in {0}.",
                    identifier,
                    new Object[] {id.getUuidValue(),
                    state});
            throw new TeamRepositoryException(message);
        }
    }

    private static boolean statesEquals(IVersionableHandle versionable1, IVersionableHandle versionable2) {
        // Covers the same handle passed twice, including both being null.
        if (versionable1 == versionable2) return true;
        // A state missing on either side does not count as a mismatch. Only two present states
        // with different state ids fail the check.
        if (versionable1 == null || versionable2 == null) return true; // one is missing - ok
        return versionable1.sameStateId(versionable2);
    }

    protected boolean isLightweight() {
        return isLightweight;
    }

    private void setIsLightweight(boolean isLightweight) {
        // The parameter shadows the field here, so the log shows the new value.
        log(String.format("%s.setIsLightweight(%b) -- Setting %s to %s",
                getClass().getSimpleName(),
                isLightweight,
                getName(),
                isLightweight ? "lightweight" : "complete"));
        this.isLightweight = isLightweight;
    }

    @Override
    public String getNameDebug() {
        return String.format("%s -- %s", getName(), isLightweight ? "lightweight" : "complete");
    }


}
