/*
 * Locks the selected files by queuing a repository operation that collects every selected item
 * into one ILockOperation and then runs it once. Each supported selection kind (history entries,
 * structural-change file and symbolic link nodes, file system item wrappers) becomes a versionable
 * handle plus a target stream namespace and, where known, a source workspace namespace, which are
 * passed to lock. For a wrapper in a workspace, the target is the stream the workspace currently
 * delivers to, in the same component. lock checks the component and that the target is a stream,
 * then registers the item; if a check fails it reports a problem and returns null, which ends the
 * loop before anything is locked.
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
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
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

public class LockAction extends AbstractActionDelegate {
	@Override
	public void run(Shell shell, IWorkbenchPage activePage, final IStructuredSelection selection) {
		// The lookups and the lock all happen inside this queued RepositoryOperation; selection is
		// declared final so the anonymous operation can read it when it runs.
		getOperationRunner().enqueue(Messages.LockAction_0, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException, FileSystemException, OperationFailedException {
				// Ten units per selected element: one per element is used while collecting and
				// nine per element go to the final run. With 3 elements that is 30 units, 3 for
				// collecting and 27 for running.
				SubMonitor progress = SubMonitor.convert(monitor, 10 * selection.size());

				// A single lock operation gathers all items; lock adds to it and returns it, so
				// the variable is reassigned after each call.
				ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(new WarnLockUser());
				for (Object selected : selection.toArray()) {
					if (selected instanceof VersionableHistoryEntry) {
						VersionableHistoryEntry historyEntry = (VersionableHistoryEntry) selected;
						AbstractFileSystemItemWrapper item = historyEntry.getTargetItem();
						// Only a workspace context supplies a source namespace; any other context
						// leaves it null, and lock then gets no source connection.
						IItemContext sourceContext = historyEntry.getDynamicContext();
						ItemNamespace sourceNamespace = null;
						if (sourceContext != null && sourceContext instanceof WorkspaceContext) {
							sourceNamespace= ((WorkspaceContext) sourceContext).getNamespace();
						}
						// The entry's workspace is the target namespace here, so lock rejects the
						// item unless that workspace is a stream.
						lockOperation = LockAction.lock(lockOperation, (IVersionableHandle) item.getItem().toHandle(), item.getWorkspace(), sourceNamespace, progress.newChild(1),
								statusCollector);
					} else if (selected instanceof StructuralChangesViewFileNode) {
						StructuralChangesViewFileNode file = (StructuralChangesViewFileNode) selected;
						// The node's wrapper is cast to FileChange to get the versionable's item
						// id; the node's own namespace is the target and no source namespace is
						// given.
						ItemId<IVersionable> itemId = ((FileChange) file.getWrapper()).getItemId();
						lockOperation = LockAction.lock(lockOperation, (IVersionableHandle) itemId.toHandle(),
								file.getNamespace(), progress.newChild(1), statusCollector);
					} else if (selected instanceof StructuralChangesViewSymbolicLinkNode) {
						StructuralChangesViewSymbolicLinkNode file = (StructuralChangesViewSymbolicLinkNode) selected;
						// Symbolic link nodes are handled exactly like file nodes.
						ItemId<IVersionable> itemId = ((FileChange) file.getWrapper()).getItemId();
						lockOperation = LockAction.lock(lockOperation, (IVersionableHandle) itemId.toHandle(),
								file.getNamespace(), progress.newChild(1), statusCollector);
					} else if (selected instanceof StructuralChangesViewFolderNode) {
						// ignore
					} else if (selected instanceof AbstractFileSystemItemWrapper) {
						if (selected instanceof FolderItemWrapper) {
							return;
						}
						// Three units for this element: connection lookup, component id fetch and
						// the lock call. A stream uses only two of them, and done() below consumes
						// the remainder.
						SubMonitor subSub = progress.newChild(1).setWorkRemaining(3);
						ItemNamespace workspaceNamespace = null;
						ItemNamespace streamNamespace = null;
						AbstractFileSystemItemWrapper wrapper = ((AbstractFileSystemItemWrapper) selected);
						IConnection connection = wrapper.getWorkspace().getConnection(subSub.newChild(1));
						if (!(connection instanceof IWorkspaceConnection)) {
							statusCollector.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
							return;
						}
						IWorkspaceConnection wc = (IWorkspaceConnection) connection;
						// A stream is locked in place with no source; a workspace is locked in the
						// stream it delivers to, with the workspace itself as the source
						// namespace.
						if (wc.isStream()) {
							streamNamespace = wrapper.getWorkspace();
						} else {
							workspaceNamespace = wrapper.getWorkspace();
							IFlowEntry flowEntry = ((IWorkspaceConnection) connection).getFlowTable().getCurrentDeliverFlow();
							// Only a current deliver flow whose node is a workspace handle can
							// supply a lock target; otherwise an error is reported and the whole
							// run stops without locking anything.
							if (flowEntry == null || !(flowEntry.getFlowNode() instanceof IWorkspaceHandle)) {
								statusCollector.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
								return;
							}
							IWorkspaceHandle flowTargetHandle = (IWorkspaceHandle) flowEntry.getFlowNode();
							ITeamRepository flowTargetRepository;
							// With no remote repository URI the flow target is in the workspace's
							// own repository; otherwise it is looked up by URI and identifier, and
							// a null result means it is not reachable here.
							if (flowEntry.getRemoteRepositoryURI() == null) {
								flowTargetRepository = wc.teamRepository();
							} else {
								flowTargetRepository = RepositoryUtils.getTeamRepository(flowEntry.getRemoteRepositoryURI(), flowEntry.getRemoteRepositoryIdentifier());
							}

							// if we don't have access to the flow target, bail
							if (flowTargetRepository == null) {
								flowTargetRepository = wc.teamRepository();
								statusCollector.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_InaccessibleFlowTargetRepository));
								return;
							}
							ItemId<IComponent> componentId = wrapper.getWorkspace().fetchComponentId(subSub.newChild(1));
							// The target namespace combines the flow target's repository and
							// handle with the workspace's component, so the same component is
							// locked in that stream.
							streamNamespace = ItemNamespace.getNamespace(flowTargetRepository, flowTargetHandle, (IComponentHandle) componentId.toHandle());
						}
						lockOperation = lock(lockOperation, (IVersionableHandle) wrapper.getItem().toHandle(),
								streamNamespace, workspaceNamespace, subSub.newChild(1), statusCollector);
						subSub.done();
					}
					// Null means lock reported a problem; returning here also skips the final run,
					// so none of the selected items get locked.
					if (lockOperation == null) {
						return;
					}
				}
				if (lockOperation != null) {
					// The collected operation runs once for all registered items, with the nine
					// units per element set aside at the start.
					lockOperation.run(progress.newChild(9 * selection.size()));
				}
			}
		});
	}

	/**
	 * Adds locations to the lockOperation
	 *
	 * @param lockOperation the existing operation
	 * @param versionableHandle the item to lock
	 * @param namespace
	 * @param monitor
	 * @param statusCollector
	 * @return the new operation or null if problems are collected
	 * @throws TeamRepositoryException
	 */
	public static ILockOperation lock(ILockOperation lockOperation, IVersionableHandle versionableHandle, ItemNamespace namespace,
			IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException {
		// Delegates with a null source namespace, so only the target's component and stream
		// connection are checked.
		return lock(lockOperation, versionableHandle, namespace, null, monitor, statusCollector);
	}

	/**
	 * Adds locations to the lockOperation
	 *
	 * @param lockOperation the existing operation
	 * @param versionableHandle the item to lock
	 * @param namespace
	 * @param sourceNamespace
	 * @param monitor
	 * @param statusCollector
	 * @return the new operation or null if problems are collected
	 * @throws TeamRepositoryException
	 */
	public static ILockOperation lock(ILockOperation lockOperation, IVersionableHandle versionableHandle, ItemNamespace namespace, ItemNamespace sourceNamespace,
			IProgressMonitor monitor, IStatusCollector statusCollector) throws TeamRepositoryException {
		// Four units: target component id, target connection, and the same two for the source
		// namespace; the last two stay unused when there is no source.
		SubMonitor progress = SubMonitor.convert(monitor, 4);
		ItemId<IComponent> componentId = namespace.fetchComponentId(progress.newChild(1));
		// The null component item is treated as a failure: LockAction_4 is reported and null is
		// returned without touching lockOperation.
		if (componentId.equals(ItemId.getNullItem(IComponent.ITEM_TYPE))) {
			statusCollector.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_4));
			return null;
		}
		IConnection connection = namespace.getConnection(progress.newChild(1));
		// Stays null without a source namespace and is then passed to lockOperation.lock as a null
		// source connection.
		IConnection sourceConnection = null;
		if (sourceNamespace != null) {
			ItemId<IComponent> componentId2 = sourceNamespace.fetchComponentId(progress.newChild(1));
			if (componentId2.equals(ItemId.getNullItem(IComponent.ITEM_TYPE))) {
				statusCollector.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_4));
				return null;
			}
			sourceConnection = sourceNamespace.getConnection(progress.newChild(1));
		}
		IWorkspaceConnection workspaceConnection = null;
		// The target must be a workspace connection that is a stream; a plain workspace or any
		// other connection type reports LockAction_3 and returns null.
		if (connection instanceof IWorkspaceConnection) {
			workspaceConnection = (IWorkspaceConnection) connection;
			if (!workspaceConnection.isStream()) {
				statusCollector.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
				return null;
			}
			IComponentHandle componentHandle = (IComponentHandle) componentId.toHandle();
			// This only registers the item; nothing is locked until the operation's run is called.
			lockOperation.lock((IWorkspaceConnection)sourceConnection, workspaceConnection, componentHandle, versionableHandle);
		} else {
			statusCollector.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
			return null;
		}
		return lockOperation;
	}

}
