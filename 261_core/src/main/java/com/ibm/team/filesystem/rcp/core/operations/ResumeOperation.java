/*
 * Resumes a non-empty list of distinct change sets into a workspace, then updates the local
 * Eclipse workspace to match. execute fetches the change sets to find the affected components,
 * takes a write lock on them, and runs resume inside one Eclipse workspace operation, carrying
 * checked exceptions out through one-element arrays. resume verifies shares, checks in pending
 * changes, and plans which change sets to make current. It then calls the repository resume,
 * applies the update report locally, and last sets the planned current change sets.
 */
package com.ibm.team.filesystem.rcp.core.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.operations.VerifySharesOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.operations.ChangeHistoryChangeSetsOperation;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class ResumeOperation extends ChangeHistoryChangeSetsOperation {

    private final IWorkspaceConnection workspaceConnection;
    /**
     * The caller's list as passed, not a copy; validated as non-empty with no null entry and no
     * repeated item id.
     */
    private final List<IChangeSetHandle> changeSetHandles;
    /**
     * Never null: a missing handler falls back to the default, matching the one passed to super.
     */
    private final ResumeDilemmaHandler problemHandler;

    public ResumeOperation(IWorkspaceConnection workspace, List<IChangeSetHandle> changesToResume, ResumeDilemmaHandler dilemmaHandler) {
        super(dilemmaHandler == null ? ResumeDilemmaHandler.getDefault() : dilemmaHandler);
        if (dilemmaHandler == null) {
            problemHandler = ResumeDilemmaHandler.getDefault();
        } else {
            problemHandler = dilemmaHandler;
        }
        if (workspace == null) {
            throw new IllegalArgumentException();
        }
        if (changesToResume == null) {
            throw new IllegalArgumentException();
        }
        workspaceConnection = workspace;
        // Rejects a null entry or a second handle with the same item id, so each change set
        // appears once.
        HashSet<UUID> duplicateCheck = new HashSet<UUID>();
        for (IChangeSetHandle changeSet : changesToResume) {
            if (changeSet == null) {
                throw new IllegalArgumentException();
            }
            if (!duplicateCheck.add(changeSet.getItemId())) {
                throw new IllegalArgumentException();
            }
        }
        changeSetHandles = changesToResume;
        // Checked after the loop, so an empty list passes the loop and fails here.
        if (changeSetHandles.isEmpty()) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Fetching the change sets takes 10 of 150 ticks and runs before the lock and outside the try,
     * so its failure leaves nothing to release; the other 140 ticks cover the workspace run.
     */
    @Override
    protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        ThreadCheck.checkLongOpsAllowed();
        SubMonitor progress = SubMonitor.convert(monitor, Messages.ResumeOperation_ProgressMessage, 150);
        Collection<IAuditable> determinants = new ArrayList<IAuditable>();
        final Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations(determinants, progress.newChild(10));
        // The lock spans every affected configuration plus the fetched change sets collected in
        // determinants, and the finally block releases it on every path.
        FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations, determinants);
        try {
            // IWorkspaceRunnable.run may throw only CoreException, so these arrays carry the
            // checked exceptions out to be rethrown after the run, repository exception first.
            final TeamRepositoryException[] teamRepoException = new TeamRepositoryException[1];
            final FileSystemClientException[] fileSystemException = new FileSystemClientException[1];
            IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        resume(affectedConfigurations, monitor);
                    } catch (FileSystemClientException e) {
                        fileSystemException[0] = e;
                    } catch (TeamRepositoryException e) {
                        teamRepoException[0] = e;
                    }
                }
            };
            // Running inside the Eclipse workspace batches the resource changes made by resume
            // into one operation.
            ResourcesPlugin.getWorkspace().run(workspaceOp, progress.newChild(140));
            if (teamRepoException[0] != null) {
                throw teamRepoException[0];
            }
            if (fileSystemException[0] != null) {
                throw fileSystemException[0];
            }
        } catch (CoreException e) {
            // Core failures become the declared file system exception.
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        } finally {
            WorkspaceLockUtil.release(workspaceLock);
        }
        progress.done();
    }

    /**
     * Ticks: 20 verify, 20 check-in, 5 planning, 65 resume, 55 local update, then 5 per change set
     * made current.
     */
    private void resume(Collection<ConfigurationDescriptor> affectedConfigurations, IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 170);
        // Verification runs only when in-sync checking is on and the handler does not ignore every
        // out-of-sync share; each affected component is added.
        if (verifyInSyncEnabled() && !problemHandler.willIgnoreAllSharesOutOfSync()) {
            VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
            for (ConfigurationDescriptor configurationDescriptor : affectedConfigurations) {
                verifyOp.addToVerify(workspaceConnection, configurationDescriptor.componentHandle);
            }
            verifyOp.run(progress.newChild(20));
        }
        // Cancellation is checked before check-in and before the repository resume, not after it.
        if (progress.isCanceled()) {
            throw new OperationCanceledException();
        }
        checkinPendingChanges(affectedConfigurations, problemHandler, progress.newChild(20));
        // The make-current plan is computed before the resume call, so it sees which components
        // had no current change set beforehand.
        Map<IComponentHandle, IChangeSetHandle> changeSetsToMakeCurrent = shouldMakeResumedCurrent(workspaceConnection, changeSetHandles,
            progress.newChild(5));
        if (progress.isCanceled()) {
            throw new OperationCanceledException();
        }
        IUpdateReport report = workspaceConnection.resume(2, changeSetHandles, progress.newChild(65));
        final EclipseWorkspaceUpdateOperation updateOp = new EclipseWorkspaceUpdateOperation(workspaceConnection, Collections.singletonList(report),
            3, problemHandler);
        // The local update skips its own in-sync check; verification, when enabled, already ran
        // above.
        disableVerifyInSync(updateOp);
        updateOp.run(progress.newChild(55));
        for (IChangeSetHandle toMakeCurrent : changeSetsToMakeCurrent.values()) {
            workspaceConnection.setCurrentChangeSet(toMakeCurrent, progress.newChild(5));
        }
    }

    /**
     * Plans which resumed change sets become current: only active ones count, grouped by
     * component, and a component gets one only when it has no current change set and exactly one
     * active resumed set. Example: A with no current set and two such sets gets none, B with no
     * current set and one gets it.
     */
    private Map<IComponentHandle, IChangeSetHandle> shouldMakeResumedCurrent(IWorkspaceConnection workspaceConnection,
        List<IChangeSetHandle> changeSetHandles, IProgressMonitor monitor) throws TeamRepositoryException {
        // Group the active change sets by component
        Map<UUID, List<IChangeSet>> groupedByComponent = new HashMap<UUID, List<IChangeSet>>();
        Map<IComponentHandle, IChangeSetHandle> changeSetsToMakeCurrent = new HashMap<IComponentHandle, IChangeSetHandle>();
        final List<IChangeSet> changeSets = workspaceConnection.teamRepository().itemManager().fetchCompleteItems(changeSetHandles, 0, monitor);
        for (IChangeSet changeSet : changeSets) {
            if (changeSet.isActive()) {
                IComponentHandle component = changeSet.getComponent();
                List<IChangeSet> gCsets = groupedByComponent.get(component.getItemId());
                if (gCsets == null) {
                    gCsets = new ArrayList<IChangeSet>();
                    groupedByComponent.put(component.getItemId(), gCsets);
                }
                gCsets.add(changeSet);
            }
        }
        for (UUID componentUUID : groupedByComponent.keySet()) {
            IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentUUID, null);
            IChangeSetHandle currentChangeSetHandle = workspaceConnection.getCurrentChangeSet(componentHandle);
            List<IChangeSet> changeSetsInComponent = groupedByComponent.get(componentUUID);
            if (currentChangeSetHandle == null && changeSetsInComponent.size() == 1) {
                changeSetsToMakeCurrent.put(componentHandle, changeSetsInComponent.get(0));
            }
        }
        return changeSetsToMakeCurrent;
    }

    /**
     * Returns, in a set, one configuration descriptor per fetched change set's component, and adds
     * the fetched change sets to determinants as an output used for the lock.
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
