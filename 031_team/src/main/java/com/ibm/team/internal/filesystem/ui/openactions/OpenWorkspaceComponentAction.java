/*
 * Opens component editors scoped to a workspace for a selection. selectionChanged disables the
 * action when any selected subcomponent change reports an inaccessible component. run looks for a
 * workspace component wrapper through the adapter, then through a sync context's outgoing
 * workspace, then through a subcomponent change's containing workspace. Wrappers it finds are
 * collected and opened after the loop. A subcomponent change with no containing workspace opens as
 * a plain component editor straight away instead.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ISubcomponentChange;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenWorkspaceComponentAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Starts enabled, so an empty selection, or one without subcomponent changes, keeps the
		// action on; the first inaccessible component turns it off and stops the scan.
		boolean allComponentsAccessible = true;
		for (Object obj : ((IStructuredSelection)selection).toList()) {
			if (obj instanceof ISubcomponentChange) {
				ISubcomponentChange componentChange = (ISubcomponentChange)obj;
				if (componentChange.isComponentInaccessible()) {
					allComponentsAccessible = false;
					break;
				}
			}
		}
		action.setEnabled(allComponentsAccessible);
		super.selectionChanged(action, selection);
	}

	@Override
	public void run(Shell shell, IWorkbenchPage workbenchPage,
			IStructuredSelection selection) {
		Set<WorkspaceComponentWrapper> allCompsToOpen = new HashSet<WorkspaceComponentWrapper>();

		for(Iterator<?> itr = selection.iterator(); itr.hasNext();) {
			Object obj = itr.next();
			if (obj == null) continue;

			if (Adapters.hasAdapter(obj, WorkspaceComponentWrapper.class) || (obj instanceof IComponentSyncContext) ||
					obj instanceof ISubcomponentChange) {
				// The adapter is tried first; the two fallbacks below run only while no wrapper
				// has been found.
				WorkspaceComponentWrapper compWrapper = (WorkspaceComponentWrapper) Adapters.getAdapter(obj, WorkspaceComponentWrapper.class);

				if (compWrapper == null && obj instanceof IComponentSyncContext) {
					IComponentSyncContext syncContext = (IComponentSyncContext) obj;
					IWorkspaceConnection wc = syncContext.getOutgoingTeamPlace();
					IComponent component = syncContext.getComponent();
					// Both the outgoing workspace and the component are needed; if either is null,
					// this object contributes nothing unless a later check supplies a wrapper.
					if(wc != null && component  != null) {
						compWrapper = WorkspaceComponentWrapper.newWrapper(wc, component);
					}
				}
				
				if (compWrapper == null && obj instanceof ISubcomponentChange) {
					ISubcomponentChange componentChange = (ISubcomponentChange) obj;
					IComponent component = componentChange.getComponent();
					if (component != null) {
						IWorkspaceConnection wc = componentChange.getContainingWorkspaceConnection();
						if (wc != null) {
							compWrapper = WorkspaceComponentWrapper.newWrapper(wc, component);
						} else {
							// Without a containing workspace, the component opens at once as a
							// plain component, with its origin as the repository; because this
							// happens inside the loop, these editors open before the workspace
							// ones and are not deduplicated.
							ComponentWrapper wrapper = new ComponentWrapper((ITeamRepository) componentChange.getComponent().getOrigin(), component);
							ComponentEditor.open(workbenchPage, ComponentEditorInput.newForEdit(wrapper));
						}
					}
				}	
				
				if (compWrapper != null) {
					allCompsToOpen.add(compWrapper);
				}
			}
		}
		
		// Each distinct workspace component, as judged by the wrappers' equality, gets one editor.
		for (WorkspaceComponentWrapper componentWrapper : allCompsToOpen) {
			ComponentEditor.open(workbenchPage, ComponentEditorInput.newForEdit(componentWrapper));
		}
	}
}
