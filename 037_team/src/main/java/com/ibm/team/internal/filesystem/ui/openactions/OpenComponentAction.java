/*
 * Opens a component editor for a component taken from a selection, which may hold adapters, sync
 * contexts or change-explorer nodes. run scans the selection and turns the first usable element
 * into either a plain ComponentWrapper or a WorkspaceComponentWrapper. Each add is followed at
 * once by a break, so at most one wrapper is collected across both sets and at most one editor
 * opens. The two sets are kept apart because each wrapper type is passed to a different
 * ComponentEditorInput.newForEdit overload.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesComponentNode;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenComponentAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Set<ComponentWrapper> componentsToOpen = new HashSet<ComponentWrapper>();
        Set<WorkspaceComponentWrapper> componentsWithContextToOpen = new HashSet<WorkspaceComponentWrapper>();
        // Elements that match no supported kind, and matched elements that yield no wrapper, let
        // the loop go on to the next one. For example, with the selection [unrelated object, sync
        // context, workspace wrapper], the first is skipped, the second builds a ComponentWrapper
        // and the loop stops, so the third is never seen.
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Object obj = i.next();
            if (obj != null && (Adapters.hasAdapter(obj, WorkspaceComponentWrapper.class) || Adapters.hasAdapter(obj, ComponentWrapper.class)
                    || obj instanceof IComponentSyncContext || obj instanceof StructuralChangesComponentNode)) {
                // The workspace-aware adapter is tried first, so an object that adapts to both
                // wrapper types opens with its workspace context.
                WorkspaceComponentWrapper workspaceComponentWrapper = (WorkspaceComponentWrapper) Adapters.getAdapter(obj, WorkspaceComponentWrapper.class);
                if (workspaceComponentWrapper != null) {
                    componentsWithContextToOpen.add(workspaceComponentWrapper);
                    // Only one component editor is opened at a time
                    break;
                }
                ComponentWrapper componentWrapper = (ComponentWrapper) Adapters.getAdapter(obj, ComponentWrapper.class);
                if (componentWrapper != null) {
                    componentsToOpen.add(componentWrapper);
                    // Only one component editor is opened at a time
                    break;
                }
                // A sync context has no wrapper of its own, so one is built from its local team
                // repository and its component.
                if (obj instanceof IComponentSyncContext) {
                    IComponentSyncContext context = (IComponentSyncContext) obj;
                    componentsToOpen.add(new ComponentWrapper(context.localTeamRepository(), context.getComponent()));
                    // Only one component editor is opened at a time
                    break;
                }
                // A change-explorer node is only used if its wrapper is one of the two wrapper
                // types; otherwise the scan goes on.
                if (obj instanceof StructuralChangesComponentNode) {
                    StructuralChangesComponentNode ChangeExplorerComponent = (StructuralChangesComponentNode) obj;
                    Object wrapper = ChangeExplorerComponent.getWrapper();
                    if (wrapper instanceof ComponentWrapper) {
                        componentsToOpen.add((ComponentWrapper)wrapper);
                        // Only one component editor is opened at a time
                        break;
                    } else if (wrapper instanceof WorkspaceComponentWrapper) {
                        componentsWithContextToOpen.add((WorkspaceComponentWrapper)wrapper);
                        // Only one component editor is opened at a time
                        break;
                    }
                }
            }
        }
        // Because of the breaks above, these two loops together open zero or one editor.
        for (ComponentWrapper component: componentsToOpen) {
            ComponentEditor.open(page, ComponentEditorInput.newForEdit(component));
        }
        for (WorkspaceComponentWrapper component: componentsWithContextToOpen) {
            ComponentEditor.open(page, ComponentEditorInput.newForEdit(component));
        }
    }

}
