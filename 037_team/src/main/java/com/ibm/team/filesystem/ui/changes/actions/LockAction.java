/*
 * Provides the lock command for the pending changes view. The command is enabled only when no
 * selected remote change, local change or item wrapper is a folder. When run, it enqueues a
 * background repository operation that splits the selection into remote change summaries and local
 * changes. Each item is folded into one shared ILockOperation through getLockOperation, which
 * checks that the item's outgoing target is a stream containing the component. The accumulated
 * operation is then run once, and target problems are reported to the status collector.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Lock actions
 */
public class LockAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {

    	// The operation is scoped to the team repositories of the selected elements. Its body runs
    	// later on the operation runner, so the selection is captured as a final parameter.
    	getOperationRunner().enqueue(Messages.LockAction_0, new RepositoryOperation(ComponentSyncUtil.getTeamRepositories(selection.toList())) {
    								 public void repositoryRun(IProgressMonitor _monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {

    									// A single lock operation is created up front with a
    									// WarnLockUser handler and threaded through every
    									// getLockOperation call, so all items are locked in one
    									// run.
    									ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(new WarnLockUser());

    									// result[0] holds the remote change summaries and
    									// result[1] the local changes, following the order of the
    									// class array.
    									Set[] result = ComponentSyncUtil.filter(selection.toList(), new Class[] {IRemoteChangeSummary.class, ILocalChange.class});

    									// Each item gets ten units: one is spent while adding it
    									// and nine are reserved for the final run. With 2 remote
    									// and 1 local change the monitor gets 30 units, 3 go to
    									// the per-item calls and 27 to the lock run.
    									SubMonitor sub = SubMonitor.convert(_monitor, ((result[0].size() + result[1].size()) * 10));

    									// Add remote changes
    									for (Object next : result[0]) {

    										if (next instanceof IRemoteChangeSummary) {
    											IRemoteChangeSummary rcs = (IRemoteChangeSummary) next;
    											IVersionableHandle versionableHandle = rcs.getItem();
    											IComponentSyncContext context = ComponentSyncUtil.getContext(rcs);
    											// The returned operation replaces the accumulator,
    											// so a null return after a target error is what the
    											// next item receives and what is checked before
    											// running.
    											lockOperation = getLockOperation(context, versionableHandle, lockOperation, problems, sub.newChild(1));
    										}
    									}

    									// Outgoing changes
    									
    									for (Object next : result[1]) {

    										if (next instanceof ILocalChange) {
    											ILocalChange localChange = (ILocalChange) next;
    											IVersionableHandle versionableHandle = localChange.getTarget();
    											// Local changes look up their context through the
    											// plugin's component sync model, while remote
    											// summaries supply their own.
    											IComponentSyncContext context = ComponentSyncUtil.getContext(FileSystemResourcesPlugin.getComponentSyncModel(), localChange);
    											lockOperation = getLockOperation(context, versionableHandle, lockOperation, problems, sub.newChild(1));
    										}
    									}

    									// Skipped when the last getLockOperation call left null,
    									// so a target error on the last processed item prevents
    									// the lock run.
    									if (lockOperation != null)
    										lockOperation.run(sub.newChild((result[0].size() + result[1].size()) * 9));

    								}
    	});

    }

	/**
	 * {@inheritDoc} <br>
	 * The action is enabled when a selection contains only elements that
	 * represent files (containers are not allowed for lock requests).
	 */
	public void selectionChanged(IAction action, ISelection selection) {

		super.selectionChanged(action, selection);
		List selected = ((IStructuredSelection) selection).toList();
		// Enablement rests only on the folder check, so an empty selection passes it and enables
		// the action.
		boolean result = containsOnlyFiles(selected);
		action.setEnabled(result);

	}

    /**
     * Indicates if the list contains only files from remote and local changes
     *
     * @param selection The selection to check
     * @return <code>true</code> if all elements correspond to files
     */
    public static boolean containsOnlyFiles(Collection selection) {

		// Splits the selection into remote summaries, local changes and item wrappers, in that
		// index order, and each bucket is then scanned for a folder.
		Set[] result = ComponentSyncUtil.filter(selection, new Class[] {IRemoteChangeSummary.class, ILocalChange.class, AbstractFileSystemItemWrapper.class});

		for (Object next : result[0]) {
			if (next instanceof IRemoteChangeSummary) {
				IRemoteChangeSummary rcs = (IRemoteChangeSummary) next;
				// A folder handle as the remote item disables locking.
				if (rcs.getItem() instanceof IFolderHandle) {
					return false;
				}
			}
		}

		for (Object next : result[1]) {
			if (next instanceof ILocalChange) {
				ILocalChange localChange = (ILocalChange) next;
				if (localChange.getTarget() instanceof IFolderHandle) {
					return false;
				}
			}
		}

		// Wrappers of folders are rejected, and any other wrapper counts as a file.
		for (Object next : result[2]) {
			if (next instanceof FolderItemWrapper) {
				return false;
			}
		}
    	
    	// Reached when no bucket held a folder, including when all three are empty.
    	return true;
    	
    }

	/**
	 * Adds one item to the accumulated lock operation. It returns null and reports an error when
	 * the context's remote outgoing target is missing or is not a stream, or when that stream
	 * lacks the item's component. With a null context the item is skipped and the incoming
	 * operation is returned unchanged.
	 */
	private static ILockOperation getLockOperation(IComponentSyncContext context, IVersionableHandle versionableHandle, ILockOperation lockOperation, IStatusCollector problems, IProgressMonitor monitor) throws TeamRepositoryException {
		
		ILockOperation result = lockOperation;
		
		if (context != null) {
			IWorkspaceConnection deliverTarget = context.getRemoteOutgoingTeamPlace(); 
			if (deliverTarget == null || (! deliverTarget.isStream())) {
				problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_3));
				return null;
			} else if (! hasComponent(deliverTarget, context.getComponent())) {
				problems.reportProblem(FileSystemStatusUtil.getStatusFor(IStatus.ERROR, Messages.LockAction_6));
				return null;
			}
			// The lock is resolved between the stream's namespace and the outgoing workspace's
			// namespace for the same component, and the result of the file-level LockAction.lock
			// becomes the new accumulator.
			ItemNamespace targetNamespace = ItemNamespace.getNamespace(deliverTarget, context.getComponent());
			ItemNamespace sourceNamespace = ItemNamespace.getNamespace(context.getOutgoingConnection(), context.getComponent());
			result = com.ibm.team.filesystem.ide.ui.internal.actions.file.LockAction.lock(result, versionableHandle, targetNamespace, sourceNamespace, monitor, problems);
		}
		
		return result;
		
	}
	
	/**
	 * Treats the component as present unless the connection reports no component info or the
	 * lookup throws any exception. A lookup failure therefore counts as a missing component and
	 * surfaces as the LockAction_6 error.
	 */
	private static boolean hasComponent(IWorkspaceConnection connection, IComponent component) {

		boolean result = true;
		
		try {
			ICurrentComponentInfo info = connection.getComponentInfo(component);
			if (info == null)
				result = false;
		} catch (Exception e) {
			result = false;
		}

		return result;
		
	}

}
