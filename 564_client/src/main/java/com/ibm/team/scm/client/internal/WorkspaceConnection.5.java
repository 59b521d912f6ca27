package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.ContextLock;
import com.ibm.team.scm.client.HistoryReorderingCausesNWayConflictException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.isv.IWorkspaceOperationRunner;
import com.ibm.team.scm.common.AcceptFlags;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.InvalidAuthenticationTokenException;
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.ISynchronizationInfo;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.ChangeSetHandle;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Client-side connection to one workspace. Accept and resume calls lock the affected items, call
 * the SCM service, then refresh local state and fire events, all skipped in preflight.
 */
@SuppressWarnings("unchecked")
public class WorkspaceConnection extends FlowNodeConnection implements IWorkspaceConnection,
        IWorkspaceOperationRunner {

    // When only baselines are accepted from a source workspace, an N-way conflict is reported
    // as a history reordering in the affected component.
    private void checkForHistoryReorderingForAccept(IWorkspaceConnection sourceWorkspace,
            List baselines, ChangeSetHandle[] incomingChangeSets, IProgressMonitor monitor,
            NWayConflictUnsupportedException nwcue) throws TeamRepositoryException {
        // Only a baseline-only accept from a known source is reported as a history reordering. In
        // every other case this returns and the caller rethrows the original conflict.
        if (sourceWorkspace == null)
            return;
        if (baselines.isEmpty())
            return;
        if (incomingChangeSets.length != 0)
            return;
        SubMonitor progress = SubMonitor.convert(monitor, 5);
        // With no conflict info there is no component to name, so the original exception is left
        // to propagate.
        if (nwcue.getInfo() == null)
            return;
        IComponentHandle component = nwcue.getInfo().getComponent();
        // The full item is fetched only to read the component name for the message.
        IComponent componentContents = (IComponent) teamRepository().itemManager().fetchCompleteItem(component, 0, progress);
        String componentName = componentContents.getName();
        HistoryReorderingCausesNWayConflictException rr = new HistoryReorderingCausesNWayConflictException(NLS.bind(Messages.WorkspaceConnection_7, componentName));
        // The component handle travels with the exception so callers can tell which component is
        // affected.
        rr.setData(component);
        throw rr;
    }

    /**
     * Bit 1 of flags marks a preflight and bit 0x10 keeps the caller's change set order. A
     * preflight takes no lock and does no refresh, events or logging.
     */
    IUpdateReport accept(int flags, IWorkspaceConnection acceptSource, IChangeHistorySyncReport syncReport,
            List baselines, List incomingChangeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor)
            throws TeamRepositoryException {
        boolean isPreflight = (flags & 1) != 0;

        if (syncReport == null)
            throw new IllegalArgumentException();
        if (baselines == null)
            throw new IllegalArgumentException();
        if (incomingChangeSets == null)
            throw new IllegalArgumentException();
        // Every element must be a non-null BaselineHandle, and below a ChangeSetHandle, because
        // both lists are later copied into typed arrays.
        for (Iterator it = baselines.iterator(); it.hasNext();) {
            Object b = it.next();
            if (b == null || !(b instanceof BaselineHandle))
                throw new IllegalArgumentException();
        }
        for (Iterator it = incomingChangeSets.iterator(); it.hasNext();) {
            Object cs = it.next();
            if (cs == null || !(cs instanceof ChangeSetHandle))
                throw new IllegalArgumentException();
        }

        IWorkspaceHandle remoteWorkspaceHandle = checkedGetRemote(syncReport, acceptSource);

        IWorkspaceHandle handle = getWorkspaceHandle();
        SubMonitor sm = SubMonitor.convert(monitor, 100);
        checkLocal(syncReport, handle, sm.newChild(5));

        // This check runs even when the order is kept. Only its returned list is replaced when
        // 0x10 is set.
        List checkedIncomingCsHandleList = checkAgainstReport(syncReport, true, incomingChangeSets, teamRepository());
        boolean doNotReorder = (flags & 0x10) != 0;
        if (doNotReorder) {
            checkedIncomingCsHandleList = incomingChangeSets;
        }
        // Invalid flags are rejected before any lock is built or taken.
        if (!AcceptFlags.isValid(flags))
            throw new IllegalArgumentException();
        ContextLock lock = null;
        if (!isPreflight) {
            lock = new ContextLock();
            // The lock covers the checked list, which is the same one later sent to the service.
            addToLock(lock, (ChangeHistorySyncReport) syncReport, baselines, checkedIncomingCsHandleList, false, sm.newChild(4));
            lock.acquire(sm.newChild(1));
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " acceptCombined() begins");
        }
        else
            sm.setWorkRemaining(90);

        try {
            validate();
            ChangeSetHandle[] checkedIncomingCsHandles = (ChangeSetHandle[]) checkedIncomingCsHandleList.toArray(new ChangeSetHandle[checkedIncomingCsHandleList.size()]);
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
            WorkspaceUpdateReportResult result;
            // Retry with a fresh remote descriptor when the auth token is rejected; give up if the token did not change
            for (;;) {
                RemoteRepoDescriptor newDescriptor = extractRemoteDescriptor(acceptSource,
                        sm.newChild(5));

                // This is skipped on the first pass. On a retry, a refreshed token equal to the
                // rejected one cannot succeed, so the stored rejection is rethrown.
                if (remoteDescriptor != null
                        && newDescriptor.getAuthToken().getTruth().equals(
                                remoteDescriptor.getAuthToken().getTruth()))
                {
                    throw authEx;
                }
                remoteDescriptor = newDescriptor;
                try
                {
                    result = service.acceptCombined(handle, flags, remoteWorkspaceHandle,
                        remoteDescriptor, (BaselineHandle[]) baselines.toArray(new BaselineHandle[baselines.size()]), (ChangeSetHandle[]) checkedIncomingCsHandles,
                        deltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
                    break;
                }
                catch (InvalidAuthenticationTokenException e)
                {
                    // Without a remote descriptor there is nothing to refresh, so the failure is
                    // final.
                    if (remoteDescriptor == null)
                        throw e;
                    // Clears the cached descriptor so the next pass extracts a new token.
                    resetRemoteDescriptor(acceptSource);
                    authEx = e;
                    // Each retry restores the 90-unit budget so repeated attempts do not exhaust
                    // the monitor.
                    sm.setWorkRemaining(90);
                }
                catch (NWayConflictUnsupportedException nwcue)
                {
                    // This may throw the more specific reordering exception. If it returns, the
                    // original conflict is rethrown.
                    checkForHistoryReorderingForAccept(acceptSource, baselines, checkedIncomingCsHandles, sm, nwcue);
                    throw nwcue;
                }    
            }
            IUpdateReport updateReport = result.getReport();
            // The service call is charged 75 of the 90 units, leaving 5 for refresh and 5 for
            // events.
            sm.worked(75);
            
            if (!isPreflight) {
                // Refresh and both events run under the connection's own acquire/release, separate
                // from the item lock.
                acquire();
                try {
                    refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
                    sendEvent(updateReport, sm.newChild(5));
                    // The event carries copies of the caller's lists in their original order, not
                    // the reordered list.
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptCombined", new ArrayList(baselines), new ArrayList(incomingChangeSets)); //$NON-NLS-1$
                }
                finally {
                    release();
                }
            }
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " acceptCombined() ends");
            return updateReport;
        }
        catch (ItemNotFoundException e) {
            // Missing items are rethrown with expanded details.
            throw expandItemNotFoundDetails(e);
        }
        finally {
            // The lock exists only outside preflight, so it is released only then.
            if (!isPreflight)
                lock.release();
            sm.done();
        }
    }

    @Override
    public IUpdateReport accept(int flags, List incomingChangeSets,
            ITeamRepository optionalTeamRepository, IProgressMonitor monitor) throws TeamRepositoryException {
        return accept(flags, incomingChangeSets, optionalTeamRepository, null, monitor);
    }

    IUpdateReport accept(int flags, List incomingChangeSets,
            ITeamRepository optionalTeamRepository, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        boolean isPreflight = (flags & 1) != 0;
        
        if (incomingChangeSets == null)
            throw new IllegalArgumentException();

        if (!AcceptFlags.isValid(flags))
            throw new IllegalArgumentException();

        checkForDuplicates(incomingChangeSets);

        SubMonitor sm = SubMonitor.convert(monitor, 100);
        ContextLock lock = null;
        if (!isPreflight) {
            // The lock is built against the given repository, or this connection's own repository
            // when none is given.
            lock = new ContextLock(); // for preflight, avoid locking problems
            addToLock(lock, incomingChangeSets, optionalTeamRepository == null ? teamRepository() : optionalTeamRepository, sm
                    .newChild(9));
            lock.acquire(sm.newChild(1));
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " accept() begins");
        }
        else
            sm.setWorkRemaining(90);
        try {
            validate();
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            RemoteRepoDescriptor remoteDescriptor = null;
            InvalidAuthenticationTokenException authEx = null;
            WorkspaceUpdateReportResult result;
            for (;;) {
                // A remote descriptor is built only when the source repository differs by id from
                // this connection's. For a local accept it stays null, and an auth failure is
                // rethrown at once.
                if (optionalTeamRepository != null
                        && !optionalTeamRepository.getId().equals(teamRepository().getId())) {
                    RemoteRepoDescriptor newDescriptor = RemoteRepoDescriptorUtils.getRemoteDescriptor(
                            optionalTeamRepository, sm.newChild(5));
                    if (remoteDescriptor != null
                            && newDescriptor.getAuthToken().getTruth().equals(
                                    remoteDescriptor.getAuthToken().getTruth())) {
                        // The refreshed token matches the rejected one, so another attempt cannot
                        // succeed.
                        throw authEx;
                    }
                    remoteDescriptor = newDescriptor;
                }
                try
                {
                    result = service.accept(getWorkspaceHandle(), flags,
                        (ChangeSetHandle[]) incomingChangeSets.toArray(new ChangeSetHandle[incomingChangeSets.size()]), remoteDescriptor,
                        deltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
                    break;
                }
                catch (InvalidAuthenticationTokenException e)
                {
                    if (remoteDescriptor == null)
                        throw e;
                    // Clears the cached descriptor for that repository so the next pass fetches a
                    // new token.
                    RemoteRepoDescriptorUtils.resetRemoteDescriptor(optionalTeamRepository);
                    authEx = e;
                    sm.setWorkRemaining(90);
                }
            }
            IUpdateReport report = result.getReport();
            sm.worked(75);

            if (!isPreflight) {
                acquire();
                try {
                    refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
                    sendEvent(report, sm.newChild(5));
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", new ArrayList(incomingChangeSets)); //$NON-NLS-1$
                }
                finally {
                    release();
                }
            }
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " accept() ends");
            sm.done();
            return report;
        }
        catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        }
        finally {
            if (!isPreflight)
                lock.release();
            
        }
    }

    @Override
    public IUpdateReport resume(int flags, List<IChangeSetHandle> incomingChangeSets, IProgressMonitor monitor) throws TeamRepositoryException {
        return resume(flags, incomingChangeSets, null, monitor);
    }

    /**
     * Same shape as accept, but with no remote descriptor and no auth retry. Change sets are
     * always locked against this connection's repository.
     */
    IUpdateReport resume(int flags, List<IChangeSetHandle> incomingChangeSets, ISynchronizationInfo syncInfo, IProgressMonitor monitor) throws TeamRepositoryException {
        boolean isPreflight = (flags & 1) != 0;
        if (incomingChangeSets == null)
            throw new IllegalArgumentException();
        if (!AcceptFlags.isValid(flags))
            throw new IllegalArgumentException();
        checkForDuplicates(incomingChangeSets);

        SubMonitor sm = SubMonitor.convert(monitor, 100);
        ContextLock lock = null;
        if (!isPreflight) {
            // for preflight, avoid locking problems
            lock = new ContextLock();
            addToLock(lock, incomingChangeSets, teamRepository(), sm.newChild(5));
            lock.acquire(sm.newChild(1));
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " resume() begins");
        }

        // This runs on both paths. After locking, the budget is rescaled to 95, and the service
        // call is charged 85 of it.
        sm.setWorkRemaining(95);
        try {
            validate();
            IScmService service = getScmServiceForUpdate();
            WorkspaceRefreshParameter deltaParameter = getDeltaParameter();
            WorkspaceUpdateReportResult result = service.resume(getWorkspaceHandle(), flags,
                    (ChangeSetHandle[]) incomingChangeSets.toArray(new ChangeSetHandle[incomingChangeSets.size()]), deltaParameter, getSyncTimes(syncInfo), monitorFor(sm));
            IUpdateReport report = result.getReport();
            sm.worked(85);

            if (!isPreflight) {
                acquire();
                try {
                    refresh(result.getRefreshResult(), deltaParameter, false, sm.newChild(5));
                    sendEvent(report, sm.newChild(5));
                    // Resume reports the same change set event type as a plain accept.
                    sendEvent("com.ibm.team.scm.ChangeHistoryEvent.AcceptChangeSets", new ArrayList(incomingChangeSets)); //$NON-NLS-1$
                }
                finally {
                    release();
                }
            }
            if (!isPreflight)
                log("Workspace " + this.workspaceHandle.getItemId().getUuidValue() + " resume() ends");
            return report;
        }
        catch (ItemNotFoundException e) {
            throw expandItemNotFoundDetails(e);
        }
        finally {
            if (!isPreflight)
                lock.release();
            sm.done();
        }
    }

    @Override
    public List<IComponentLockReport> deliver(IWorkspaceConnection destinationWorkspace,
            IChangeHistorySyncReport syncReport, List baselines, List outgoingChangeSets, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Forwards with the two extra arguments of the fuller overload set to null.
        return deliver(destinationWorkspace, syncReport, baselines, outgoingChangeSets, null, null, monitor);
    }

}
