/*
 * Opens component editors for a selection. selectionChanged keeps the action enabled unless a
 * structural-changes subcomponent node has no component. run turns each selected object into
 * either a plain component wrapper or a workspace component wrapper. It tries adapters first, then
 * sync contexts, then structural-changes nodes. It collects the two kinds in separate sets and
 * opens one editor per distinct wrapper, plain components first.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ide.ui.internal.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesSubcomponentNode;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenComponentAction extends AbstractActionDelegate {

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		// Starts enabled, so an empty selection, or one with no subcomponent nodes, leaves the
		// action on; the first node without a component disables it and ends the scan.
		boolean enablement = true;
		// The selection is cast directly, so a selection that is not structured fails here with a
		// ClassCastException.
		for(Iterator<?> itr = ((IStructuredSelection)selection).iterator(); itr.hasNext();) {
			Object obj = itr.next();
			if (obj instanceof StructuralChangesSubcomponentNode) {
				StructuralChangesSubcomponentNode node = (StructuralChangesSubcomponentNode)obj;
				if (node.getComponent() == null) {
					enablement = false;
					break;
				}
			}
		}
		action.setEnabled(enablement);
		super.selectionChanged(action, selection);
	}

	@Override
	public void run(Shell shell, IWorkbenchPage workbenchPage,
			IStructuredSelection selection) {


		// The two wrapper kinds are kept apart because each goes to its own editor-input overload;
		// the hash sets mean a component reached twice, for example through two nodes, opens once
		// as long as its wrappers compare equal.
		Set<ComponentWrapper> allCompsToOpen = new HashSet<ComponentWrapper>();
		Set<WorkspaceComponentWrapper> allComps = new HashSet<WorkspaceComponentWrapper>();

		for(Iterator<?> itr = selection.iterator(); itr.hasNext();) {
			Object obj = itr.next();
			if (obj == null) continue;

			// Only these kinds of object are handled; anything else in the selection is skipped
			// without error.
			if (Adapters.hasAdapter(obj, WorkspaceComponentWrapper.class)
					|| Adapters.hasAdapter(obj, ComponentWrapper.class)
					|| (obj instanceof IComponentSyncContext)
					|| (obj instanceof StructuralChangesComponentNode)
					|| (obj instanceof StructuralChangesSubcomponentNode)) {
				// Order matters: an object adaptable to both wrapper kinds is treated as a
				// workspace component, and the branches below run only when neither adapter yields
				// a wrapper.
				WorkspaceComponentWrapper compWrapper = (WorkspaceComponentWrapper) Adapters.getAdapter(obj, WorkspaceComponentWrapper.class);
				if (compWrapper != null) {
					allComps.add(compWrapper);
					continue;
				}
				ComponentWrapper componentWrapper = (ComponentWrapper) Adapters.getAdapter(obj, ComponentWrapper.class);
				if (componentWrapper != null) {
					allCompsToOpen.add(componentWrapper);
					continue;
				}

				if (obj instanceof IComponentSyncContext) {
					IComponentSyncContext syncContext = (IComponentSyncContext)obj;
					// A sync context supplies a repository and a component but no workspace here,
					// so it always becomes a plain component wrapper.
					ComponentWrapper wrapper = new ComponentWrapper(syncContext.localTeamRepository(), syncContext.getComponent());
					allCompsToOpen.add(wrapper);
					continue;
				}

				// If the node's wrapper is neither kind, nothing is added and control falls
				// through to the subcomponent check, which then does not match.
				if(obj instanceof StructuralChangesComponentNode) {
					StructuralChangesComponentNode ChangeExplorerComponent = (StructuralChangesComponentNode) obj;
					Object wrapper = ChangeExplorerComponent.getWrapper();
					if (wrapper instanceof ComponentWrapper) {
						allCompsToOpen.add((ComponentWrapper) wrapper);
						continue;
					} else if (wrapper instanceof WorkspaceComponentWrapper) {
						allComps.add((WorkspaceComponentWrapper) wrapper);
						continue;
					}
				}
				// A subcomponent node whose wrapper is neither kind contributes nothing and is
				// dropped.
				if (obj instanceof StructuralChangesSubcomponentNode) {
					StructuralChangesSubcomponentNode ChangeExplorerSubcomponent = (StructuralChangesSubcomponentNode) obj;
					Object wrapper = ChangeExplorerSubcomponent.getWrapper();
					if (wrapper instanceof ComponentWrapper) {
						allCompsToOpen.add((ComponentWrapper) wrapper);
						continue;
					} else if (wrapper instanceof WorkspaceComponentWrapper) {
						allComps.add((WorkspaceComponentWrapper) wrapper);
						continue;
					}
				}
			}
		}

		// All plain components open before any workspace components, each in its own editor.
		for (ComponentWrapper componentWrapper : allCompsToOpen) {
			ComponentEditor.open(workbenchPage, ComponentEditorInput.newForEdit(componentWrapper));
		}
		for (WorkspaceComponentWrapper componentWrapper : allComps) {
			ComponentEditor.open(workbenchPage, ComponentEditorInput.newForEdit(componentWrapper));
		}
	}
}
