/*
 * Unloads loaded configuration descriptors, including those belonging to workspaces that are
 * currently unreachable. The selection is reduced to a descriptor list, and the user is warned
 * about local changes using that list. An unshare operation for all the descriptors is then
 * enqueued. Right after enqueuing, each selected unreachable workspace whose handle is a workspace
 * handle is deactivated in the active workspace manager, and if any was, the offline manager is
 * asked to update.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.IUnshareOperation;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.OfflineManager;
import com.ibm.team.filesystem.ui.actions.teamplace.UnloadAction;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnUnShareUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class UnloadConfigurationDescriptorAction extends AbstractActionDelegate {

	public UnloadConfigurationDescriptorAction() {
		super();
	}

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		if (selection.size() == 0) return;

		List selectionList = selection.toList();
		final List lcds = getLoadedConfigurationDescriptors(selectionList);
		String message;
		// The count is of descriptors, not selected items. One unreachable workspace holding three
		// descriptors gives the plural message bound with 3, and a selection with no descriptors
		// gives it bound with 0.
		if (lcds.size() == 1) {
			message = Messages.UnLoadComponentsAction_0;
		} else {
		  message = NLS.bind(Messages.UnLoadComponentsAction_1, Integer.valueOf(lcds.size()));
		}
		
		// warn about local changes so the user is aware they may be lost
		final UnloadAction.UnshareWarningResults promptResults = UnloadAction.promptIfNeeded(shell, Messages.UnLoadComponentsAction_2, message, new StructuredSelection(lcds), false, true);
		if (promptResults.isCancelled())
			return;

		getOperationRunner().enqueue(Messages.UnloadConfigurationDescriptorAction_0, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector collector)
					throws TeamRepositoryException, OperationFailedException {
				try {
					IUnshareOperation op = IOperationFactory.instance.getUnshareOperation(
		    					   new WarnUnShareUser(shell, Messages.UnLoadAction_UnShareOperationTitle, promptResults.isDeleteContent()),
		    					   IRepositoryResolver.EXISTING_SHARED);
					op.requestUnshare(lcds);
					op.setDeleteContent(promptResults.isDeleteContent());
					op.run(monitor);
				} catch (FileSystemException e) {
					throw new OperationFailedException(StatusUtil.newStatus(this, e));
				}
			}
		});
		
		boolean refreshUnreachable = false;
        // This loop walks the original selection rather than the descriptor list, because only the
        // selection still holds the unreachable workspace objects themselves.
        for (Iterator iterator = selectionList.iterator(); iterator.hasNext(); ) {
			Object obj = iterator.next();
			if (obj instanceof OfflineManager.UnreachableWorkspace) {
				IContextHandle wsHandle = ((OfflineManager.UnreachableWorkspace)obj).getHandle();
				// Handles of any other context type are left active and do not trigger the update.
				if (wsHandle instanceof IWorkspaceHandle) {
					refreshUnreachable = true;
					FileSystemResourcesPlugin.getActiveWorkspaceManager().deactivate((IWorkspaceHandle)wsHandle);
				}
        	}
        }
       
        if (refreshUnreachable) {
        	OfflineManager.getInstance().requestUpdate();
        }
	}

	/**
	 * Keeps selected descriptors as they are and replaces each unreachable workspace with the
	 * descriptors the offline manager reports for it, in selection order. All other elements are
	 * dropped.
	 */
	List<LoadedConfigurationDescriptor> getLoadedConfigurationDescriptors(List elements) {
		List<LoadedConfigurationDescriptor> result = new ArrayList<LoadedConfigurationDescriptor>();
		for (Object element : elements) {
			if (element instanceof LoadedConfigurationDescriptor) {
				result.add((LoadedConfigurationDescriptor)element);
			}
			if (element instanceof OfflineManager.UnreachableWorkspace) {
				result.addAll(OfflineManager.getInstance().getUnreachableDescriptors((OfflineManager.UnreachableWorkspace)element));
			}
		}
		return result;
	}

}
