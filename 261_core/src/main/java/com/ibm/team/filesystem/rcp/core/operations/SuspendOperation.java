/*
 * Suspends a non-empty collection of distinct change sets from a workspace and updates the local
 * Eclipse workspace to match. execute fetches the change sets to find the affected components,
 * takes a write lock on them, and runs suspend inside one Eclipse workspace operation, carrying
 * checked exceptions out through one-element arrays. suspend verifies shares when enabled, checks
 * in pending changes, calls the repository suspend, and applies the returned update report
 * locally.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.ChangeHistoryChangeSetsOperation;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class SuspendOperation extends ChangeHistoryChangeSetsOperation {

    private final IWorkspaceConnection workspaceConnection;
    /**
     * Copy of the caller's collection in its iteration order, holding no null and no repeated item
     * id; never empty after construction.
     */
    private final List<IChangeSetHandle> changeSetHandles;
    /**
     * Never null: a missing handler falls back to the default, the same one passed to super.
     */
    private final SuspendDilemmaHandler problemHandler;

    public SuspendOperation(IWorkspaceConnection workspace, Collection<IChangeSetHandle> changesToSuspend, SuspendDilemmaHandler dilemmaHandler) {
        super(dilemmaHandler == null ? SuspendDilemmaHandler.getDefault() : dilemmaHandler);
        if (dilemmaHandler == null) {
            problemHandler = SuspendDilemmaHandler.getDefault();
        } else {
            problemHandler = dilemmaHandler;
        }
        if (workspace == null) {
            throw new IllegalArgumentException();
        }
        if (changesToSuspend == null) {
            throw new IllegalArgumentException();
        }
        workspaceConnection = workspace;
        // Entries are copied one by one after each passes the null and duplicate-id checks; an
        // empty input is caught only after the loop.
        changeSetHandles = new ArrayList<IChangeSetHandle>(changesToSuspend.size());
        HashSet<UUID> duplicateCheck = new HashSet<UUID>();
        for (IChangeSetHandle change : changesToSuspend) {
            if (change == null) {
                throw new IllegalArgumentException();
            }
            if (!duplicateCheck.add(change.getItemId())) {
                throw new IllegalArgumentException();
            }
            changeSetHandles.add(change);
        }
        if (changeSetHandles.isEmpty()) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * 10 of the 175 ticks go to fetching the change sets before the lock and outside the try, so a
     * failure there holds no lock; the other 165 cover the workspace run.
     */
    @Override
    protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        ThreadCheck.checkLongOpsAllowed();
        SubMonitor progress = SubMonitor.convert(monitor, Messages.SuspendOperation_ProgressMessage, 175);
        Collection<IAuditable> determinants = new ArrayList<IAuditable>();
        final Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations(determinants, progress.newChild(10));
        // The lock spans the affected configurations and the fetched change sets in determinants
        // and is released in the finally block on every path.
        FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations, determinants);
        try {
            // The runnable may throw only CoreException, so these arrays carry the checked
            // exceptions out to be rethrown after the run, repository exception first.
            final TeamRepositoryException[] teamRepoException = new TeamRepositoryException[1];
            final FileSystemClientException[] fileSystemException = new FileSystemClientException[1];
            IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        suspend(affectedConfigurations, monitor);
                    } catch (FileSystemClientException e) {
                        fileSystemException[0] = e;
                    } catch (TeamRepositoryException e) {
                        teamRepoException[0] = e;
                    }
                }
            };
            ResourcesPlugin.getWorkspace().run(workspaceOp, progress.newChild(165));
            if (teamRepoException[0] != null) {
                throw teamRepoException[0];
            }
            if (fileSystemException[0] != null) {
                throw fileSystemException[0];
            }
        } catch (CoreException e) {
            // Core failures are rewrapped as the declared file system exception.
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        } finally {
            WorkspaceLockUtil.release(workspaceLock);
        }
        progress.done();
    }

    private void suspend(Collection<ConfigurationDescriptor> affectedConfigurations, IProgressMonitor monitor)
        throws FileSystemClientException, TeamRepositoryException {
        // Ticks: 20 verify, 30 check-in, 75 suspend, 50 local update, which sum to 175.
        SubMonitor progress = SubMonitor.convert(monitor, 175);
        // Verification is skipped when in-sync checking is off or the handler ignores every
        // out-of-sync share.
        if (verifyInSyncEnabled() && !problemHandler.willIgnoreAllSharesOutOfSync()) {
            VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
            for (ConfigurationDescriptor configurationDescriptor : affectedConfigurations) {
                verifyOp.addToVerify(workspaceConnection, configurationDescriptor.componentHandle);
            }
            verifyOp.run(progress.newChild(20));
        }
        if (progress.isCanceled()) {
            throw new OperationCanceledException();
        }
        checkinPendingChanges(affectedConfigurations, problemHandler, progress.newChild(30));
        // A second cancel check sits between check-in and the repository suspend; none follows the
        // suspend.
        if (progress.isCanceled()) {
            throw new OperationCanceledException();
        }
        IUpdateReport report = workspaceConnection.suspend(changeSetHandles, progress.newChild(75));
        IFileSystemOperation op = new EclipseWorkspaceUpdateOperation(workspaceConnection, Collections.singletonList(report),
            3, problemHandler);
        // The update does not repeat the in-sync check; verification, when enabled, already ran
        // above.
        disableVerifyInSync(op);
        op.run(progress.newChild(50));
    }

    /**
     * One configuration descriptor per fetched change set's component is added to a set; the
     * fetched change sets are also appended to determinants for the lock.
     */
    private Collection<ConfigurationDescriptor> getAffectedConfigurations(Collection<IAuditable> determinants, IProgressMonitor monitor)
        throws TeamRepositoryException {
        HashSet<ConfigurationDescriptor> affectedConfigurations = new HashSet<ConfigurationDescriptor>();
        final List<IChangeSet> changeSets = workspaceConnection.teamRepository().itemManager().fetchCompleteItems(changeSetHandles, 0, monitor);
        determinants.addAll(changeSets);
        for (IChangeSet changeSet : changeSets) {
            affectedConfigurations.add(new ConfigurationDescriptor(workspaceConnection, changeSet.getComponent()));
        }
        return affectedConfigurations;
    }

}
