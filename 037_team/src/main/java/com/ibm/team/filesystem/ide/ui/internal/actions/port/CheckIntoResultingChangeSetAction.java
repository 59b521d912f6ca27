/*
 * Provides a port-editor action that checks selected local changes into the change set the current
 * patch targets. It is enabled only for a non-empty structured selection made entirely of local
 * changes. run takes the port editor from the active part and reads the workspace and component
 * from its input. It then finds the outgoing activity whose change set matches the patch's target
 * change set and passes it and the local changes to CheckIntoChangeSetAction.run. If no such
 * activity is found, the action does nothing.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IOutgoingRemoteActivity;
import com.ibm.team.filesystem.ui.changes.actions.CheckIntoChangeSetAction;
import com.ibm.team.internal.filesystem.ui.editors.port.PortEditor;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentPatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class CheckIntoResultingChangeSetAction extends AbstractPortAction {

	public CheckIntoResultingChangeSetAction() {
		super();
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);

		boolean isValid = false;
		// An empty or non-structured selection leaves the action disabled.
		if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
			final IStructuredSelection ss = (IStructuredSelection) selection;
			boolean allValidObjects = true;
			for (final Object object : ss.toList()) {
				// Any element that is not a local change disables the action, and the scan stops
				// there.
				if (object instanceof ILocalChange == false) {
					allValidObjects = false;
					break;
				}
			}
			isValid = allValidObjects;
		}

		action.setEnabled(isValid);
	}

	@Override
	public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		final PortEditor portEditor = (PortEditor) getPart().getAdapter(PortEditor.class);
		// Does nothing unless the active part adapts to a port editor that has an input and the
		// selection is non-empty.
		if (portEditor != null && portEditor.getPortEditorInput() != null && !selection.isEmpty() && selection instanceof IStructuredSelection) {
			final IStructuredSelection ss = (IStructuredSelection) selection;
			final IWorkspaceConnection workspace = portEditor.getPortEditorInput().getWorkspace();
			final IComponent component = portEditor.getPortEditorInput().getComponent();
			final ICurrentPatch currentPatch = workspace.getCurrentPatch(component);
			final IChangeSetHandle targetChangeSet = currentPatch.getTargetChangeSet();
			// Only local changes are collected, and the list is sized to the selection as an upper
			// bound.
			final List<ILocalChange> localChanges = new ArrayList<ILocalChange>(ss.size());
			for (final Object object : ss.toList()) {
				if (object instanceof ILocalChange) {
					localChanges.add((ILocalChange) object);
				}
			}

			IOutgoingRemoteActivity targetRemoteActivity = null;
			final IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();
			final IComponentSyncContext[] componentSyncContexts = model.getComponentSyncContexts(workspace, component);
			// Scans the contexts in array order and stops at the first outgoing activity whose
			// change set has the target's item id.
			search: for (final IComponentSyncContext context : componentSyncContexts) {
				if (targetRemoteActivity != null) {
					break search;
				}
				for (final Iterator iter = context.getOutgoingActivitySource().getActivities().iterator(); iter.hasNext();) {
					final IOutgoingRemoteActivity activity = (IOutgoingRemoteActivity) iter.next();
					if (activity.getChangeSetHandle().sameItemId(targetChangeSet)) {
						targetRemoteActivity = activity;
						break search;
					}
				}
			}

			if (targetRemoteActivity != null) {
				// The sync context comes from the matched activity's own source model, not from
				// the loop variable of the search.
				final IComponentSyncContext compareChanges = targetRemoteActivity.getActivitySource().getModel();
				// Hands the collected local changes to the shared check-in logic with the matched
				// activity as the destination.
				CheckIntoChangeSetAction.run(shell, compareChanges, targetRemoteActivity, localChanges);
			}
		}
	}

}
