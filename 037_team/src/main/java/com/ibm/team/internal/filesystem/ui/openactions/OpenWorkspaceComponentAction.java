/*
 * Opens a component editor for every selected element that yields a workspace component. Each
 * element is resolved through its WorkspaceComponentWrapper adapter or, failing that, built from a
 * sync context's outgoing workspace and component. Results are gathered in a set first, so
 * wrappers that are equal open only one editor. Unlike the plain component action, the scan does
 * not stop at the first match.
 */
package com.ibm.team.internal.filesystem.ui.openactions;

import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditor;
import com.ibm.team.filesystem.ui.editors.component.ComponentEditorInput;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class OpenWorkspaceComponentAction extends AbstractActionDelegate {

    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Set<WorkspaceComponentWrapper> componentsToOpen = new HashSet<WorkspaceComponentWrapper>();
        for (Iterator i = selection.iterator(); i.hasNext();) {
            Object obj = i.next();
            // Nulls and elements that neither adapt to a workspace component nor are sync contexts
            // are skipped.
            if (obj != null && (Adapters.hasAdapter(obj, WorkspaceComponentWrapper.class) || obj instanceof IComponentSyncContext)) {
                WorkspaceComponentWrapper componentWrapper = (WorkspaceComponentWrapper) Adapters.getAdapter(obj, WorkspaceComponentWrapper.class);
                // The adapter takes precedence; the sync-context fallback is used only when
                // adaptation gives null. It needs both an outgoing workspace and a component, and
                // if either is null the element contributes nothing.
                if (componentWrapper == null && obj instanceof IComponentSyncContext) {
                    IComponentSyncContext context = (IComponentSyncContext) obj;
                    IWorkspaceConnection connection = context.getOutgoingTeamPlace();
                    IComponent component = context.getComponent();
                    if (connection != null && component != null) {
                        componentWrapper = WorkspaceComponentWrapper.newWrapper(connection, component);
                    }
                }
                if (componentWrapper != null) {
                    componentsToOpen.add(componentWrapper);
                }
            }
        }
        // One editor is opened per distinct wrapper, so selecting the same component twice opens
        // it once.
        for (WorkspaceComponentWrapper component: componentsToOpen) {
            ComponentEditor.open(page, ComponentEditorInput.newForEdit(component));
        }
    }

}
