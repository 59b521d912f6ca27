/*
 * Locks the versionables picked in a selection by gathering them into one shared lock operation
 * and running it once at the end. Each supported element is turned into a versionable handle, a
 * target namespace and, optionally, a source workspace namespace, and then handed to the lock
 * helper. Supported elements are history entries, structural-change file and symbolic link nodes,
 * and file wrappers. The helper checks that the component exists and that the target namespace is
 * a stream before adding the entry. On any failure it returns null, which stops the loop so
 * nothing is locked. Progress gives one tenth of the work to collecting and nine tenths to the
 * lock run.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.file;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.LockConfirmationHandlerForVersionable;
import com.ibm.team.internal.filesystem.ui.views.history.entries.VersionableHistoryEntry;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFlowEntry;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.ItemId;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * An action to lock selected file(s)
 */
public class LockAction extends AbstractActionDelegate {

    /**
     * Queues a repository operation on the action's operation runner. The selection is read inside
     * the anonymous class, which is why the parameter is final.
     */
    @Override
    public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {

        getOperationRunner().enqueue(Messages.LockAction_0, new RepositoryOperation() {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                    throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Ten units per selected element: one is used while collecting that element, and
                // nine per element go to the final lock run. For example, 3 elements give 30
                // units, with 3 for collecting and 27 for the run.
                SubMonitor sub = SubMonitor.convert(monitor, selection.size() * 10);
                // The operation is created once and every element is added to it, so all locks are
                // taken together by the single run call after the loop.
                ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(new LockConfirmationHandlerForVersionable());
                for (Object o : selection.toArray()) {
                    if (o instanceof VersionableHistoryEntry) {
                        VersionableHistoryEntry historyEntry = (VersionableHistoryEntry) o;
                        AbstractFileSystemItemWrapper item = historyEntry.getTargetItem();
                        IItemContext sourceContext = historyEntry.getDynamicContext();
                        // A source namespace is passed only when the entry's dynamic context is a
                        // workspace context. Otherwise the entry is locked with no source
                        // workspace.
                        ItemNamespace sourceNamespace = null;
                        if (sourceContext != null && sourceContext instanceof WorkspaceContext) {
                            sourceNamespace = sourceContext.getNamespace();
                        }
                        // The item's own workspace namespace is the lock target here, so the
                        // helper rejects the entry unless that namespace is a stream.
                        lockOperation = lock(lockOperation,
                                (IVersionableHandle) item.getItem().toHandle(),
                                item.getWorkspace(),
                                sourceNamespace,
                                sub.newChild(1),
                                problems);

                    } else if (o instanceof StructuralChangesViewFileNode) {
                        StructuralChangesViewFileNode file = (StructuralChangesViewFileNode) o;
                        // The node's wrapper is cast to a file change, and its item id gives the
                        // versionable. The node's namespace is the lock target, and there is no
                        // source.
                        ItemId<IVersionable> itemId = ((FileChange) file.getWrapper()).getItemId();
                        lockOperation = lock(lockOperation,
                                (IVersionableHandle) itemId.toHandle(),
                                file.getNamespace(),
                                sub.newChild(1),
                                problems);

                    } else if (o instanceof StructuralChangesViewSymbolicLinkNode) {
                        StructuralChangesViewSymbolicLinkNode file = (StructuralChangesViewSymbolicLinkNode) o;
                        // Symbolic link nodes take the same path as file nodes.
                        ItemId<IVersionable> itemId = ((FileChange) file.getWrapper()).getItemId();
                        lockOperation = lock(lockOperation,
                                (IVersionableHandle) itemId.toHandle(),
                                file.getNamespace(),
                                sub.newChild(1),
                                problems);
                    } else if (!(o instanceof StructuralChangesViewFolderNode)
                            && o instanceof AbstractFileSystemItemWrapper) {
                        if (o instanceof FolderItemWrapper) {
                            return;
                        }
                        // This element's one unit is split into three: getting the connection,
                        // fetching the component id, and the lock call. In the stream case the
                        // component id fetch is not made.
                        SubMonitor innerProgress = sub.newChild(1).setWorkRemaining(3);
                        ItemNamespace workspaceNamespace = null;
                        ItemNamespace streamNamespace = null;
                        AbstractFileSystemItemWrapper wrapper = (AbstractFileSystemItemWrapper) o;
                        // The wrapper's namespace must give a workspace connection. Any other
                        // connection reports an error and ends the run without locking anything.
                        IConnection connection = wrapper.getWorkspace().getConnection(innerProgress.newChild(1));
                        if (!(connection instanceof IWorkspaceConnection)) {
                            problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
                            return;
                        }
                        IWorkspaceConnection wc = (IWorkspaceConnection) connection;
                        // A stream is locked directly. For a workspace, the lock goes on the
                        // stream it delivers to, and the workspace is passed as the source.
                        if (wc.isStream()) {
                            streamNamespace = wrapper.getWorkspace();
                        } else {
                            workspaceNamespace = wrapper.getWorkspace();
                            // The current deliver flow must exist and point at a workspace handle.
                            // If it doesn't, no target stream can be found, so an error is
                            // reported.
                            IFlowEntry flowEntry = wc.getFlowTable().getCurrentDeliverFlow();
                            if (flowEntry == null || !(flowEntry.getFlowNode() instanceof IWorkspaceHandle)) {
                                problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
                                return;
                            }
                            IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) flowEntry.getFlowNode();
                            ITeamRepository flowTargetRepository;
                            // A flow with no remote repository URI targets the workspace's own
                            // repository. Otherwise the repository is looked up by its URI and
                            // identifier.
                            if (flowEntry.getRemoteRepositoryURI() == null) {
                                flowTargetRepository = wc.teamRepository();
                            } else {
                                flowTargetRepository =
                                        RepositoryUtils.getTeamRepository(flowEntry.getRemoteRepositoryURI(), flowEntry.getRemoteRepositoryIdentifier());
                            }

                            // A null repository means the flow target's repository could not be
                            // obtained. This is reported and ends the run.
                            if (flowTargetRepository == null) {
                                flowTargetRepository = wc.teamRepository();
                                problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_InaccessibleFlowTargetRepository));
                                return;
                            }

                            // The target stream namespace uses the workspace's component, so the
                            // same versionable is addressed in the delivery target.
                            ItemId<IComponent> componentId = wrapper.getWorkspace().fetchComponentId(innerProgress.newChild(1));
                            streamNamespace = ItemNamespace.getNamespace(flowTargetRepository, flowTargetHandle, (IComponentHandle) componentId.toHandle());
                        }

                        lockOperation = lock(lockOperation,
                                (IVersionableHandle) wrapper.getItem().toHandle(),
                                streamNamespace,
                                workspaceNamespace,
                                innerProgress.newChild(1),
                                problems);
                        // Marks this element's three sub-units as done, including any that were
                        // not used.
                        innerProgress.done();
                    }
                    // A null from the helper means it has already reported a problem. Returning
                    // here skips the final run, so no element in the selection is locked.
                    if (lockOperation == null) {
                        return;
                    }
                }
                if (lockOperation != null) {
                    // All collected entries are locked in one call, using the remaining nine units
                    // per element.
                    lockOperation.run(sub.newChild(selection.size() * 9));
                }
            }
        });

    }

    /**
     * Adds an entry to the given lock operation using the given parameters
     * 
     * @param lockOperation
     *            the operation to add to
     * @param versionableHandle
     *            the versionable to lock
     * @param namespace
     *            the namespace the versionable is from
     * @param monitor
     * @param problems
     * @return the lock operation with the added entry
     * @throws TeamRepositoryException
     */
    public static ILockOperation lock(ILockOperation lockOperation, IVersionableHandle versionableHandle, ItemNamespace namespace, IProgressMonitor monitor, IStatusCollector problems)
        throws TeamRepositoryException {
        // Delegates with a null source namespace, so the entry is added with a null source
        // connection.
        return lock(lockOperation, versionableHandle, namespace, null, monitor, problems);
    }

    /**
     * Adds an entry to the given lock operation using the given parameters
     * 
     * @param lockOperation
     *            the operation to add to
     * @param versionableHandle
     *            the versionable to lock
     * @param namespace
     *            the namespace the versionable is from
     * @param sourceNamespace
     *            the sourceNamespace the versionable is from
     * @param monitor
     * @param problems
     * @return the lock operation with the added entry
     * @throws TeamRepositoryException
     */
    public static ILockOperation lock(ILockOperation lockOperation, IVersionableHandle versionableHandle, ItemNamespace namespace, ItemNamespace sourceNamespace,
                                      IProgressMonitor monitor, IStatusCollector problems)
                                      throws TeamRepositoryException {

        // Four units: the target component id, the target connection and, only when a source
        // namespace is given, the source component id and source connection.
        SubMonitor sub = SubMonitor.convert(monitor, 4);

        ItemId<IComponent> componentId = namespace.fetchComponentId(sub.newChild(1));
        // The null item id means the namespace has no component. Such an entry is reported, and
        // null is returned so the caller stops collecting.
        if (componentId.equals(ItemId.getNullItem(IComponent.ITEM_TYPE))) {
            problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_4));
            return null;
        }

        IConnection connection = namespace.getConnection(sub.newChild(1));

        // Stays null when there is no source namespace. The cast in the lock call passes null
        // through unchanged.
        IConnection sourceConnection = null;

        if (sourceNamespace != null) {
            ItemId<IComponent> componentId2 = sourceNamespace.fetchComponentId(sub.newChild(1));
            // The source namespace must also resolve to a real component, or the entry is rejected
            // the same way as the target.
            if (componentId2.equals(ItemId.getNullItem(IComponent.ITEM_TYPE))) {
                problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_4));
                return null;
            }

            sourceConnection = sourceNamespace.getConnection(sub.newChild(1));
        }

        IWorkspaceConnection workspaceConnection = null;
        // The target must be a workspace connection that is a stream. A non-stream workspace or
        // any other connection type is reported as an error.
        if (connection instanceof IWorkspaceConnection) {
            workspaceConnection = (IWorkspaceConnection) connection;
            if (!workspaceConnection.isStream()) {
                problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
                return null;
            }
        } else {
            problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
            return null;
        }
        IComponentHandle componentHandle = (IComponentHandle) componentId.toHandle();
        // The entry is only added here, not run. The same operation instance is returned so the
        // caller can keep adding entries.
        lockOperation.lock((IWorkspaceConnection) sourceConnection, workspaceConnection, componentHandle, versionableHandle);

        return lockOperation;
    }
}
