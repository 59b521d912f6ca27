/*
 * Loads the workspace components chosen in a view. isEnabled allows the action only when the
 * selection maps to exactly one workspace. run hands the selection to runOnSelection, which calls
 * back with a workspace connection, and the callback collects the distinct components and passes
 * them to LoadAction.checkout.
 */
package com.ibm.team.internal.filesystem.ui.actions.components;

import com.ibm.team.filesystem.ide.ui.internal.actions.load.LoadAction;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class LoadComponentsAction extends CommonAction {

	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		runOnSelection(selection, new ITeamPlaceRunnable() {
			public IStatus run(IWorkspaceConnection connection, Object[] selection, IProgressMonitor progress) {
				IWorkspaceConnection workspaceConnection= null;
				// The set drops repeated wrappers, relying on WorkspaceComponentWrapper equality,
				// while the list keeps the components in selection order.
				Set<WorkspaceComponentWrapper> wrappers= new HashSet<WorkspaceComponentWrapper>();
				List<IComponent> components= new ArrayList<IComponent>(wrappers.size());
				for (int i = 0; i < selection.length; i++) {
					Object o= selection[i];
					// Elements that are not workspace components are ignored.
					if (o instanceof WorkspaceComponentWrapper) {
						WorkspaceComponentWrapper wrapper= (WorkspaceComponentWrapper)o;
						workspaceConnection= wrapper.getWorkspaceConnection();
						// Every selected component must belong to the connection's workspace;
						// otherwise Assert throws AssertionFailedException.
						Assert.isTrue(workspaceConnection.getResolvedWorkspace().sameItemId(connection.getResolvedWorkspace()));
						if (!wrappers.contains(wrapper)) {
							wrappers.add(wrapper);
							components.add(wrapper.getComponent());
						}
					}
				}
				try {
					LoadAction.checkout(shell.getDisplay(), shell, connection, components, getOperationRunner(), progress);
				} catch (TeamRepositoryException e) {
					// A repository failure becomes a status built from the exception and is
					// returned to runOnSelection rather than thrown.
					return StatusUtil.newStatus(this, e);
				}
                return Status.OK_STATUS;
			}
		});
	}

	protected String getOperationName() {
		return Messages.LoadComponentsAction_2; 
	}

	protected boolean isEnabled() {
		// only enable for a single component
		Map<String, Map<WorkspaceDescriptor, List<Object>>> workspaces = getWorkspacesFromSelection(getStructuredSelection());
		// Both map levels must have exactly one entry. The loop returns on its first pass, so only
		// the single outer value is inspected, and an empty or multi-entry outer map disables the
		// action.
		if (workspaces.size() == 1) {
			Iterator<Map<WorkspaceDescriptor, List<Object>>> iterator = workspaces.values().iterator();
			while (iterator.hasNext()) {
				Map<WorkspaceDescriptor, List<Object>> map = iterator.next();
				if (map.size() != 1) {
					return false;
				}
				return true;
			}
		}
		return false;
	}
}
