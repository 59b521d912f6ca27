/*
 * Discards a set of change sets from a repository workspace and brings the local Eclipse workspace
 * up to date with the result. execute fetches the change sets to learn which component
 * configurations they touch, takes a write lock on those configurations and runs discard inside an
 * Eclipse workspace operation. discard optionally verifies that shares are in sync, checks in
 * pending changes, closes the change sets, discards them and applies the returned update report
 * locally. Checked exceptions raised inside the workspace runnable are carried out through arrays
 * and rethrown after it finishes, and the lock is released in every case.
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

/**
 * Discards change sets from a workspace.
 */
public class DiscardOperation extends ChangeHistoryChangeSetsOperation {
    
    private final IWorkspaceConnection workspaceConnection;
    private final List<IChangeSetHandle> changeSetHandles;
    private final DiscardDilemmaHandler problemHandler;

    /**
     * Creates an operation that will discard the specified
     * change sets from a workspace.
     * 
     * @param workspace the workspace to discard from, must not be <b>null</b>.
     * @param changeSetsToDiscard the set of change sets to discard, must not
     *      be <b>null</b>.
     * @param dilemmaHandler the handler for problems encountered during the
     *      operation or <b>null</b> to use the default handler.
     */
    public DiscardOperation(
            IWorkspaceConnection workspace,
            Collection<? extends IChangeSetHandle> changeSetsToDiscard,
            DiscardDilemmaHandler dilemmaHandler) {
        // A null handler falls back to the shared default, and the same resolved handler is kept
        // for verification, check-in and the update.
        super(dilemmaHandler == null ? DiscardDilemmaHandler.getDefault_2() : dilemmaHandler);
        problemHandler = (dilemmaHandler == null ? DiscardDilemmaHandler.getDefault_2() : dilemmaHandler);
        
        // Null arguments are rejected before any state is stored.
        if (workspace == null)
            throw new IllegalArgumentException();
        
        if (changeSetsToDiscard == null)
            throw new IllegalArgumentException();

        workspaceConnection = workspace;
        // Copied so later changes to the caller's collection do not affect the operation.
        changeSetHandles = new ArrayList<IChangeSetHandle>(changeSetsToDiscard.size());
        
        HashSet<UUID> duplicateCheck = new HashSet<UUID>();
        
        for (IChangeSetHandle change: changeSetsToDiscard) {
            if (change == null)
                throw new IllegalArgumentException();
            
            // Set.add returns false for an item id already seen, so passing the same change set
            // twice, even as two handle objects, fails.
            if (!duplicateCheck.add(change.getItemId()))
                throw new IllegalArgumentException();

            changeSetHandles.add(change);
        }
        
        // An empty collection is rejected, so later steps always have at least one change set.
        if (changeSetHandles.isEmpty())
            throw new IllegalArgumentException();
    }

    protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        ThreadCheck.checkLongOpsAllowed();
        
        // 5 units go to fetching the change sets and 95 to the workspace operation that does the
        // discard.
        final SubMonitor progress = SubMonitor.convert(monitor, Messages.DiscardOperation_ProgressMessage, 100);
        
        final Collection<IAuditable> determinants = new ArrayList<IAuditable>();
        final Collection<ConfigurationDescriptor> affectedConfigurations = getAffectedConfigurations(determinants, progress.newChild(5));
        
        // The lock is taken before the workspace operation runs and released in finally, even when
        // the discard throws.
        FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations, determinants);
        
        try {
            // The runnable may only throw CoreException, so repository and client exceptions are
            // stored in these one-slot arrays and rethrown after run returns.
            final TeamRepositoryException[] teamRepoException = new TeamRepositoryException[1];
            final FileSystemClientException[] fileSystemException = new FileSystemClientException[1];
            
            IWorkspaceRunnable workspaceOp= new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    try {
                        discard(affectedConfigurations, monitor);
                    }
                    catch (FileSystemClientException e) {
                        fileSystemException[0] = e;
                    }
                    catch (TeamRepositoryException e) {
                        teamRepoException[0] = e;
                    }
                }
            };
            
            // Runs discard as a single Eclipse workspace operation, reporting progress on the
            // 95-unit child.
            ResourcesPlugin.getWorkspace().run(workspaceOp, progress.newChild(95));

            if (teamRepoException[0] != null)
                throw teamRepoException[0];
            
            if (fileSystemException[0] != null)
                throw fileSystemException[0];
        }
        catch (CoreException e) {
            // Core failures from the workspace run are rewrapped as a client exception carrying
            // the same status.
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        }
        finally {
            WorkspaceLockUtil.release(workspaceLock);
        }
    }
    
    private void discard(Collection<ConfigurationDescriptor> affectedConfigurations, IProgressMonitor monitor)
    throws FileSystemClientException, TeamRepositoryException {
        // Work is 1 for verification, 1 for check-in and n each for closing, discarding and
        // updating; with 2 change sets that is 3*2 + 2 = 8 units.
        final SubMonitor progress = SubMonitor.convert(monitor, Messages.DiscardOperation_ProgressMessage, 3 * changeSetHandles.size() + 2);
        
        if (verifyInSyncEnabled() && !problemHandler.willIgnoreAllSharesOutOfSync()) {
            VerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
            // Each affected component is added for verification in this workspace connection.
            for (ConfigurationDescriptor configurationDescriptor : affectedConfigurations)
                verifyOp.addToVerify(workspaceConnection, configurationDescriptor.componentHandle);

            verifyOp.run(progress.newChild(1));
        }
            
        if (progress.isCanceled()) {
            throw new OperationCanceledException();
        }
        
        // Called with the affected configurations before the change sets are closed and discarded.
        checkinPendingChanges(affectedConfigurations, problemHandler, progress.newChild(1));

        // Closes the change sets before they are discarded.
        workspaceConnection.ensureClosed(changeSetHandles, progress.newChild(changeSetHandles.size()));
        
        if (progress.isCanceled()) {
            throw new OperationCanceledException();
        }
        
        // The returned report describes the workspace changes and is handed to the local update
        // below.
        IUpdateReport report = workspaceConnection.discardChangeSets(false, changeSetHandles, progress.newChild(changeSetHandles.size()));
        
        EclipseWorkspaceUpdateOperation updateOperation =
            new EclipseWorkspaceUpdateOperation(
                    workspaceConnection, Collections.singletonList(report), 3, problemHandler);
        // Verification is turned off for the update, since the shares were already checked at the
        // start of this method.
        disableVerifyInSync(updateOperation);
        updateOperation.run(progress.newChild(changeSetHandles.size()));
    }

    /**
     * Fetches the complete change set items and returns one configuration descriptor per change
     * set's component, collected in a set; the fetched items are also added to determinants for
     * the lock.
     */
    private Collection<ConfigurationDescriptor> getAffectedConfigurations(Collection<IAuditable> determinants, IProgressMonitor monitor)
    throws TeamRepositoryException {
        HashSet<ConfigurationDescriptor> affectedConfigurations = new HashSet<ConfigurationDescriptor>();
        List<IChangeSet> changeSets = workspaceConnection.teamRepository()
                .itemManager().fetchCompleteItems(changeSetHandles, 0, monitor);

        // Adds the fetched change sets to the caller's collection, which execute then passes to
        // the lock acquisition.
        determinants.addAll(changeSets);

        for (IChangeSet changeSet: changeSets) {
            affectedConfigurations.add(new ConfigurationDescriptor(workspaceConnection, changeSet.getComponent()));
        }
        
        return affectedConfigurations;
    }
}
