/*
 * Deletes shared files and folders from repository workspaces, then from the local copy file area,
 * and optionally from the Eclipse workspace. Callers queue shareables with addDeleteRequest and
 * may call setDeleteContent before the operation executes. execute takes write locks on every
 * affected configuration, may verify that shares are in sync, then runs delete inside an Eclipse
 * workspace runnable that also holds the copy file area lock. For each connection, delete sends
 * one commit that groups the component delete ops into change sets, records the before and after
 * configuration times in the copy file area, and then forgets the shareables locally. A server
 * error for one connection is collected as a status, and that connection's local state is left
 * untouched.
 */
package com.ibm.team.filesystem.rcp.core.internal.operations;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaStore;
import com.ibm.team.filesystem.client.internal.operations.FileSystemOperation;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.internal.utils.ConnectionDescriptor;
import com.ibm.team.filesystem.client.internal.utils.CopyFileAreaLockUtil;
import com.ibm.team.filesystem.client.internal.utils.FlowNodeLock;
import com.ibm.team.filesystem.client.internal.utils.WorkspaceLockUtil;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItemHandle;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.resources.ShareableResource;
import com.ibm.team.filesystem.rcp.core.operations.EclipseWorkspaceVerifySharesOperation;
import com.ibm.team.filesystem.rcp.core.operations.IDeleteFoldersOperation;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentStateSummary;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class EclipseWorkspaceDeleteOperation extends FileSystemOperation implements IDeleteFoldersOperation {

    /**
     * Count of every shareable queued across all addDeleteRequest calls, counting repeats each
     * time; it feeds progress sizing and the total shown in the task name.
     */
    private int totalToDelete;
    /**
     * Repository, workspace and component triples touched by the queued shareables, used to
     * request both the workspace write lock and the copy file area lock.
     */
    private Set<ConfigurationDescriptor> affectedConfigurations;
    /**
     * Two-level grouping: connection, then component item id, mapped to the shareables queued for
     * it; each connection key later gets exactly one commit.
     */
    private Map<ConnectionDescriptor, Map<UUID, Collection<IShareable>>> toDelete;
    /**
     * When true, local projects, folders and files are deleted after being forgotten; Java
     * defaults it to false.
     */
    private boolean deleteContent;
    /**
     * Handler consulted by verifyInSync and passed to the verify operation.
     */
    private final CommitDilemmaHandler problemHandler;

    /**
     * A null handler is replaced by the default both for the superclass and for the field, so
     * problemHandler is never null afterwards.
     */
    public EclipseWorkspaceDeleteOperation(CommitDilemmaHandler problemHandler) {
        super(problemHandler == null ? CommitDilemmaHandler.getDefault() : problemHandler);
        this.problemHandler = problemHandler == null ? CommitDilemmaHandler.getDefault() : problemHandler;
        this.toDelete = new HashMap<ConnectionDescriptor, Map<UUID,Collection<IShareable>>>();
        this.affectedConfigurations = new HashSet<ConfigurationDescriptor>();
        this.totalToDelete = 0;
    }
    
    /**
     * Validates and queues each element in order; if a later element fails, the earlier ones from
     * the same array stay queued, because nothing is rolled back.
     */
    public void addDeleteRequest(IShareable[] shareables) throws TeamRepositoryException {
        if (shareables == null) {
            throw new IllegalArgumentException("Shareables must be supplied"); //$NON-NLS-1$
        }

        for (IShareable shareable : shareables) {
            if (shareable == null) {
                throw new IllegalArgumentException("List of shareables must not contain null"); //$NON-NLS-1$
            }

            // make sure the shareable is currently shared
            final IShare share = shareable.getShare();
            if (share == null) {
                throw new TeamRepositoryException(NLS.bind(Messages.DeleteOperation_0, new Object[] { shareable.getLocalFullPath().toString() }));
            }

            // we can only delete things that have already been shared to a workspace in a repository
            final ISharingDescriptor sharingDescriptor = shareable.getShare().getSharingDescriptor();
            // Only shares whose connection handle is a workspace handle are accepted; delete later
            // relies on this when it casts the connection to IWorkspaceConnection.
            if (!(sharingDescriptor.getConnectionHandle() instanceof IWorkspaceHandle)) {
                throw new TeamRepositoryException(NLS.bind(Messages.DeleteOperation_1, new Object[] { shareable.getLocalFullPath().toString() }));
            }

            // determine all the workspaces that are involved so we can request the locks we need
            ConfigurationDescriptor configurationDescriptor = new ConfigurationDescriptor(sharingDescriptor.getRepositoryId(),
                                                                                          sharingDescriptor.getRepositoryUri(), 
                                                                                          sharingDescriptor.getConnectionHandle(),
                                                                                          sharingDescriptor.getComponent());
            // Feeds the lock requests in execute; the component is part of the key, so two
            // components in one workspace give two entries.
            affectedConfigurations.add(configurationDescriptor);

            // collect the things that are shared by workspace-connection and component
            ConnectionDescriptor connectionDescriptor = new ConnectionDescriptor(sharingDescriptor.getRepositoryId(),
                                                                                 sharingDescriptor.getRepositoryUri(), 
                                                                                 sharingDescriptor.getConnectionHandle());
            // The inner map is created on first use for a connection; later shareables for the
            // same connection reuse it.
            Map<UUID, Collection<IShareable>> workspaceComponents = toDelete.get(connectionDescriptor);
            if (workspaceComponents == null) {
                workspaceComponents = new HashMap<UUID, Collection<IShareable>>();
                toDelete.put(connectionDescriptor, workspaceComponents);
            }
            // Keyed by component item id; nothing checks for duplicates, so the same shareable
            // queued twice is listed twice.
            Collection<IShareable> foldersToDelete = workspaceComponents.get(sharingDescriptor.getComponent().getItemId());
            if (foldersToDelete == null) {
                foldersToDelete = new ArrayList<IShareable>();
                workspaceComponents.put(sharingDescriptor.getComponent().getItemId(), foldersToDelete);
            }
            foldersToDelete.add(shareable);
            
            totalToDelete++;
        }
    }
    
    /**
     * Must be called before the operation executes, because deleteFromCFA reads the flag while it
     * runs.
     */
    public void setDeleteContent(boolean deleteContent) {
        this.deleteContent = deleteContent;
    }
    
    @Override
    protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
        SubMonitor mon = SubMonitor.convert(monitor, Messages.DeleteOperation_MainProgressMessage, 10 + toDelete.size() * 2 + totalToDelete);

        // Taken before verification and released only in the finally below, so the sync check and
        // the deletion happen under the same lock.
        final FlowNodeLock workspaceLock = WorkspaceLockUtil.acquireWrite(affectedConfigurations);
        try {
            verifyInSync(mon.newChild(10));
            
            // remember any team repository exceptions that occur in the workspaceop and re-throw them below
            final TeamRepositoryException[] teamRepoExceptionHolder = new TeamRepositoryException[1];
            // and delete everything within the workspace op
            IWorkspaceRunnable workspaceOp = new IWorkspaceRunnable() {
                public void run(IProgressMonitor monitor) throws CoreException {
                    SubMonitor mon = SubMonitor.convert(monitor, 100);
                    // The copy file area lock is taken inside the workspace run and released in
                    // the outer finally, after the inner finally has already synced the store,
                    // even when delete fails.
                    final CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
                    final ISchedulingRule cfaLock = CopyFileAreaLockUtil.getCopyFileAreaLock(cfa, affectedConfigurations, mon.newChild(1));
                    try {
                        try {
                            delete(mon.newChild(98));
                        } catch (TeamRepositoryException e) {
                            // Stored rather than thrown so the runnable finishes normally and the
                            // sync and release still run.
                            teamRepoExceptionHolder[0] = e;
                        } finally {
                            cfa.sync();
                        }
                    } finally {
                        cfa.release(cfaLock, mon.newChild(1));
                    }
                }
            };
            
            // hold a lock on our workspace for the duration of this operation
            ResourcesPlugin.getWorkspace().run(workspaceOp, mon.newChild(90));
            if (teamRepoExceptionHolder[0] != null) {
                throw teamRepoExceptionHolder[0];
            }
        } catch (CoreException e) {
            // Covers CoreExceptions from the workspace run itself and from the runnable, such as a
            // failed lock or sync.
            throw new FileSystemClientException(FileSystemStatus.getStatusFor(e));
        } finally {
            WorkspaceLockUtil.release(workspaceLock);
        }
    }

    /**
     * Returns at once when verification is disabled or the handler ignores all out-of-sync shares.
     * Otherwise it gathers, per connection, the shares of the queued shareables, keyed by share
     * path so that a share reached through several shareables is checked once. The verify
     * operation runs only if at least one share was found.
     */
    private void verifyInSync(SubMonitor mon) throws TeamRepositoryException, FileSystemClientException {
        if (!verifyInSyncEnabled() || problemHandler.willIgnoreAllSharesOutOfSync()) {
            return;
        }
        
        EclipseWorkspaceVerifySharesOperation verifyOp = new EclipseWorkspaceVerifySharesOperation(problemHandler);
        
        boolean verify = false;
        for (Map.Entry<ConnectionDescriptor, Map<UUID, Collection<IShareable>>> toDeleteEntry : toDelete.entrySet()) {
            Map<String, IShare> toVerify = new HashMap<String, IShare>();
            for (Collection<IShareable> shareablesToDelete : toDeleteEntry.getValue().values()) {
                for (IShareable shareableToDelete : shareablesToDelete) {
                    IShare share = shareableToDelete.getShare();
                    if (share != null) {
                        toVerify.put(share.getPath().toString(), share);
                    }
                }
            }
            if (!toVerify.isEmpty()) {
                // Each connection lookup takes one unit of the 10 given to verification.
                verifyOp.addToVerify(toDeleteEntry.getKey().getConnection(mon.newChild(1)), toVerify.values());
                verify = true;
            }
        }
        if (verify) {
            verifyOp.run(mon.newChild(1));
        }
    }
    
    /**
     * For each connection: build the delete ops, commit them, record the new configuration times
     * in the copy file area, then forget the shareables locally. Errors from connection lookup,
     * prepareCommitArgs or cancellation are outside the try and end the whole loop.
     */
    private void delete(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
        SubMonitor mon = SubMonitor.convert(monitor, totalToDelete + toDelete.size());
        
        for (Map.Entry<ConnectionDescriptor, Map<UUID, Collection<IShareable>>> shareablesByConnection : toDelete.entrySet()) {
            IWorkspaceConnection workspace = (IWorkspaceConnection) shareablesByConnection.getKey().getConnection(mon.newChild(1));
            
            // stage the changes up in the server: delete things in the server but don't update
            // the copy file area until after we know the server update is good
            ArrayList<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
            // Kept parallel to changeSets: entry i of this list holds the ops committed into
            // change set i.
            ArrayList<Collection<? extends IWorkspaceConnection.IConfigurationOp>> configurationOps = new ArrayList<Collection<? extends IWorkspaceConnection.IConfigurationOp>>();
            Map<UUID, Collection<IShareable>> shareablesByComponent = shareablesByConnection.getValue();
            prepareCommitArgs(workspace, shareablesByComponent, changeSets, configurationOps, mon);

            try {
                // only commit things if we have something to commit!
                if (!configurationOps.isEmpty()) {
                    // A single commit covers every component of this workspace that has ops.
                    IUpdateReport updateReport = workspace.commit(changeSets, configurationOps, mon.newChild(100));

                    // update the copy file area with the configuration states before and after the commit
                    Map<UUID, ISyncTime> beforeStates = new HashMap<UUID, ISyncTime>();
                    // Before times are keyed by component item id so each after summary can find
                    // its match; a component with no before entry passes a null before state.
                    for (IComponentStateSummary before : updateReport.getComponentStatesBefore()) {
                        beforeStates.put(before.getComponent().getItemId(), before.getConfigurationTime());
                    }
                    final CopyFileAreaStore cfa = CopyFileAreaStore.getDefaultCopyFileArea();
                    for (IComponentStateSummary after : updateReport.getComponentStatesAfter()) {
                        ISyncTime beforeState = beforeStates.get(after.getComponent().getItemId());
                        cfa.setConfigurationState(workspace.getResolvedWorkspace(), after.getComponent(), beforeState, after.getConfigurationTime(), null);
                    }
                }
                
                // Reached only when the commit succeeded or nothing needed committing, for example
                // when no remote was a folder or file handle; in that second case the shareables
                // are still forgotten locally.
                deleteFromCFA(shareablesByComponent, mon.newChild(100));
            } catch (TeamRepositoryException e) {
                // if the commit fails then leave the file system alone, but collect the error so something sensible can get reported back to the user
                collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", 0, Messages.DeleteOperation_ErrorFromServer, e)); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * Gives each component 100 units, split into 50 per shareable: 25 for forget and 25 for the
     * resource delete.
     */
    private void deleteFromCFA(Map<UUID, Collection<IShareable>> shareablesByComponent, IProgressMonitor monitor) {
        final SubMonitor mon = SubMonitor.convert(monitor, shareablesByComponent.size() * 100);
        final int totalDeleteContExpansions = totalToDelete;
        final String action = deleteContent ? Messages.DeleteOperation_SubProgressActionName : Messages.DeleteOperation_SubProgressActionNameAlt;

        int numComponentsProcessed = 0;
        for (Collection<IShareable> shareables : shareablesByComponent.values()) {
            ++numComponentsProcessed;
            final SubMonitor deleteLoopMon = mon.newChild(100);
            // For example, a component with 3 shareables gets 150 units; if deleteContent is
            // false, the unused 25 units per shareable are closed off by done() below.
            deleteLoopMon.setWorkRemaining(shareables.size() * 50);
            for (IShareable shareable : shareables) {
                final IPath path = shareable.getLocalFullPath();
                deleteLoopMon.setTaskName(NLS.bind(Messages.DeleteOperation_ActionNumbers, new Object[] { action, path, numComponentsProcessed, totalDeleteContExpansions }));
                try {
                    // first, update persistence if necessary
                    ((Shareable)shareable).forget(deleteLoopMon.newChild(25));

                    // next, update the workspace if necessary
                    if (deleteContent && shareable instanceof ShareableResource) {
                        final IResource resource = ((ShareableResource)shareable).getResource();
                        
                        // IProject.delete takes (deleteContent, force), so true, true removes the
                        // project contents from disk; folders and files are deleted with force and
                        // keepHistory through SharingManager's doSilentChange, while projects are
                        // deleted directly.
                        if (resource.getType() == IResource.PROJECT) {
                            ((IProject)resource).delete(true, true, deleteLoopMon.newChild(25));
                        } else if (resource.getType() == IResource.FOLDER) {
                            // resource and deleteLoopMon are final so the anonymous runnable can
                            // use them.
                            SharingManager.CoreRunnable workspaceOp = new SharingManager.CoreRunnable() {
                                public void run() throws CoreException {
                                    ((IFolder)resource).delete(true, true, deleteLoopMon.newChild(25));
                                }
                            };
                            SharingManager.getInstance().doSilentChange(workspaceOp);
                        } else if (resource.getType() == IResource.FILE) {
                            SharingManager.CoreRunnable workspaceOp = new SharingManager.CoreRunnable() {
                                public void run() throws CoreException {
                                    ((IFile)resource).delete(true, true, deleteLoopMon.newChild(25));
                                }
                            };
                            SharingManager.getInstance().doSilentChange(workspaceOp);
                        }
                    }
                } catch (FileSystemClientException e) {
                    // Per-shareable failures become error statuses, and the rest of the shareables
                    // are still processed.
                    collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", 0, NLS.bind(Messages.DeleteOperation_ErrorFromClientDelete, new Object[] { path }), e)); //$NON-NLS-1$
                } catch (CoreException e) {
                    // A CoreException here comes from deleting the local resource, so it gets a
                    // different message from the forget failure above.
                    collectStatus(FileSystemStatus.getStatusFor(IStatus.ERROR, "com.ibm.team.filesystem.client", 0, NLS.bind(Messages.DeleteOperation_ErrorFromFileSystemDelete, new Object[] { path }), e)); //$NON-NLS-1$
                }
            }
            deleteLoopMon.done();
        }
    }
    
    /**
     * For each component, a folder remote becomes a subtree delete op and a file remote becomes a
     * plain delete op; any other remote type, including null, adds no op. Components without ops
     * add nothing to either list. Cancellation is checked after each component's ops are built and
     * before any change set is created.
     */
    private void prepareCommitArgs(IWorkspaceConnection workspace, Map<UUID, Collection<IShareable>> shareablesForWorkspace, ArrayList<IChangeSetHandle> changeSets, ArrayList<Collection<? extends IWorkspaceConnection.IConfigurationOp>> configurationOps, SubMonitor mon) throws TeamRepositoryException {
        for (Map.Entry<UUID, Collection<IShareable>> shareableComponent : shareablesForWorkspace.entrySet()) {
            Collection<IShareable> shareables = shareableComponent.getValue();

            // ask the server to delete everything in this component
            ArrayList<IWorkspaceConnection.IConfigurationOp> configurationOpsForComponent = new ArrayList<IWorkspaceConnection.IConfigurationOp>(shareables.size());
            for (IShareable shareable : shareables) {
                IVersionableHandle remote = shareable.getRemote();
                if (remote instanceof IFolderHandle) {
                    configurationOpsForComponent.add(workspace.configurationOpFactory().deleteSubtree((IFolderHandle)remote));
                } else if (remote instanceof IFileItemHandle) {
                    configurationOpsForComponent.add(workspace.configurationOpFactory().delete(remote));
                }
            }
            
            if (mon.isCanceled()) {
                throw new OperationCanceledException();
            }
            
            if (!configurationOpsForComponent.isEmpty()) {
                // reuse the component's current change set, or create one if there is none
                IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(workspace, shareableComponent.getKey(), null);
                IChangeSetHandle cs = workspace.getCurrentChangeSet(componentHandle);
                if (cs == null) {
                    // A new change set is created only when the component has no current change
                    // set, and it uses the operation's fixed message.
                    cs = workspace.createChangeSet(componentHandle, Messages.DeleteOperation_2, true, mon.newChild(1));
                }
                changeSets.add(cs);
                configurationOps.add(configurationOpsForComponent);
            }
        }
    }
}
