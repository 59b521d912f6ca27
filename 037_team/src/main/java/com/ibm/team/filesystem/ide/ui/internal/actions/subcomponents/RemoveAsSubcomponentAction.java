/*
 * Detaches a selected component from its parent component in a workspace's component hierarchy.
 * selectionChanged enables the action only for a single hierarchical component wrapper that is not
 * in a stream, has a non-empty ancestor path, and whose parent is among the workspace connection's
 * components. run repeats the stream and ancestor-path checks, then enqueues a repository
 * operation. That operation finds the parent handle, fetches both components' names, asks for
 * confirmation in a blocking Yes/No dialog and, on Yes, runs an update-subcomponent operation that
 * removes the child from the parent.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.subcomponents;

import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.internal.operations.IUpdateSubcomponentOperation;
import com.ibm.team.filesystem.client.operations.UpdateDilemmaHandler;
import com.ibm.team.filesystem.ui.wrapper.HierarchyData;
import com.ibm.team.filesystem.ui.wrapper.IHierarchicalComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.MissingWorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IHierarchyNode;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

@SuppressWarnings("restriction")
public class RemoveAsSubcomponentAction extends AbstractActionDelegate {
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		boolean actionEnabled = false;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection)selection;
			// Exactly one selected element is required, so a multi-selection leaves the action
			// disabled.
			if (ss.toList().size() == 1) {
				final Object elmement = ss.getFirstElement();
				if (elmement instanceof IHierarchicalComponentWrapper) {
					final IHierarchicalComponentWrapper wrapper = (IHierarchicalComponentWrapper) elmement;
					if (!wrapper.getWorkspace().isStream()) {
						HierarchyData data = wrapper.getHierarchyData();
						if (data != null && !data.getHierarchyNode().getAncestorPath().isEmpty()) {
							// this component has a parent
							IHierarchyNode hierarcyNode = data.getHierarchyNode();
							List<UUID> ancestorPath = hierarcyNode.getAncestorPath();
							// The last UUID in the ancestor path is taken as the parent; for a
							// path [A, B], B is the component looked up in the workspace.
							UUID parentComponentUUID = ancestorPath.get(ancestorPath.size() - 1);
							// The action is enabled only if the parent UUID matches the item id of
							// a component handle in the workspace; any exception while listing
							// components is logged and leaves the action disabled.
							try {
								for (Object o : wrapper.getWorkspaceConnection().getComponents()) {
									if (o instanceof IComponentHandle) {
										IComponentHandle componentInWorkspace = (IComponentHandle) o;
										if (parentComponentUUID.equals(componentInWorkspace.getItemId())) {
											actionEnabled = true;
											break;
										}
									}
								}
							} catch (Exception e) {
								StatusUtil.log(this, e);
							}
						}
					}
				}
			}
		}
		action.setEnabled(actionEnabled);
	}
	
	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// Only the first element is used; run returns without enqueuing work when that element is
		// not a wrapper, the workspace is a stream, or no parent exists.
		if ( ! (selection.getFirstElement() instanceof IHierarchicalComponentWrapper))
			return;
		final IHierarchicalComponentWrapper wrapper = (IHierarchicalComponentWrapper) selection.getFirstElement();
		final HierarchyData data = wrapper.getHierarchyData();
		if (wrapper.getWorkspace().isStream() || data == null || data.getHierarchyNode().getAncestorPath().isEmpty())
			return;

		getOperationRunner().enqueue(Messages.RemoveAsSubcomponentAction_JOB_NAME, new RepositoryOperation() {
			@Override
			public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
				// The 100 units are split into two 50-unit children, one for fetching names and
				// one for the removal; if the user answers No, the second half is never consumed.
				SubMonitor progress = SubMonitor.convert(monitor, 100);
				final IWorkspaceConnection workspace = wrapper.getWorkspaceConnection();
				final IComponentHandle componentToRemove = wrapper.getComponentHandle();
				
				IHierarchyNode hierarcyNode = data.getHierarchyNode();
				List<UUID> ancestorPath = hierarcyNode.getAncestorPath();
				UUID parentComponentUUID = ancestorPath.get(ancestorPath.size() - 1);
				
				// One pass records both the parent handle and whether the child itself is in the
				// workspace, and it stops as soon as both are known.
				boolean toRemoveExistsInWorkspace = false;
				IComponentHandle parentComponentHandle = null;
				for (Object o : workspace.getComponents()) {
					if (!(o instanceof IComponentHandle))
						continue;
					IComponentHandle handle = (IComponentHandle) o;
					if (parentComponentUUID.equals(handle.getItemId()))	{
						parentComponentHandle = handle;
					}
					if (componentToRemove.sameItemId(handle)) {
						toRemoveExistsInWorkspace = true;
					}
					if (parentComponentHandle != null && toRemoveExistsInWorkspace) {
						break;
					}
				}

				// If the parent is not a component of this workspace, nothing further happens and
				// no dialog is shown.
				if (parentComponentHandle != null) {
					// Both names start as the inaccessible placeholder and keep it when the
					// permission-aware fetch does not return that item.
					String componentName = Messages.RemoveAsSubcomponentAction_INACCESSIBLE_COMPONENT;
					String parentComponentName = Messages.RemoveAsSubcomponentAction_INACCESSIBLE_COMPONENT;
					// fetch both components to show their names in the confirmation dialog
					IFetchResult result = workspace.teamRepository().itemManager().fetchCompleteItemsPermissionAware(
							Arrays.asList(componentToRemove, parentComponentHandle),
							0,
							progress.newChild(50)
							);
					for (Object o : result.getRetrievedItems()) {
						if (o instanceof IComponent) {
							IComponent c = (IComponent) o;
							if (c.sameItemId(componentToRemove)) {
								componentName = c.getName();
							} else if (c.sameItemId(parentComponentHandle)) {
								parentComponentName = c.getName();
							}
						}
					}
					String dialogTitle = Messages.RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_TITLE;
					String dialogMessage;
					// A missing-component wrapper with no component uses a message that names only
					// the parent.
					if (wrapper instanceof MissingWorkspaceComponentWrapper && ((MissingWorkspaceComponentWrapper) wrapper).getComponent() == null) {
						dialogMessage = NLS.bind(Messages.RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_INACCESSIBLE, parentComponentName);
					} else {
						dialogMessage = NLS.bind(Messages.RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION, componentName, parentComponentName);
					}
					// The extra sentence is added only when the child is also a component of the
					// workspace, and its wording depends on whether the workspace is a stream.
					if (toRemoveExistsInWorkspace) {
						if (wrapper.getWorkspace().isStream()) {
							dialogMessage += Messages.RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_IN_STREAM;
						} else {
							dialogMessage += Messages.RemoveAsSubcomponentAction_CONFIRMATION_DIALOG_DESCRIPTION_IN_WORKSPACE;
						}
					}
					String[] dialogButtons = { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
					// The call blocks until the user picks a button and returns the index of the
					// chosen label in dialogButtons.
					int returnCode = JFaceUtils.showMessageButtonsBlocking(dialogTitle, dialogMessage, dialogButtons, 3, 0, null);
					// 0 is the index of the "Yes" button
					if (returnCode == 0) {
						IUpdateSubcomponentOperation operation = OperationFactory.getInstance().getUpdateSubcomponentOperation(UpdateDilemmaHandler.getDefault());
						// The child is passed as a one-element list, and the change is applied to
						// the same workspace connection the components were read from.
						operation.removeSubcomponents(workspace, parentComponentHandle, Arrays.asList(componentToRemove), null);
						operation.run(progress.newChild(50));
					}
				}
			}
		});
		
	}
}
