/*
 * Template for replace actions on one component. The final run gets the component and an optional
 * extra workspace scope from the selection, lets the user confirm any unresolved changes or
 * conflicts, and only then calls the abstract run that subclasses implement.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.scm.common.IWorkspaceHandle;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public abstract class ReplaceComponentAction extends SingleComponentAction {

    /**
     * Refreshed on every run before the null-component check, so it always matches the latest
     * selection, even when run exits early. Subclasses read it through getAdditionalScope.
     */
    private IWorkspaceHandle additionalScope; // may be null
    
    @Override
    public final void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Make sure we have one component
        WorkspaceComponentWrapper component = getComponent(selection);
        additionalScope = additionalScope(selection);
        if (component == null) {
            return;
        }
        // Make sure there are no unresolved conflicts
        if (WorkspaceUtil.confirmUnresolvedAndConflictsForReplace(shell, selection.toList())) {
            run(shell, page, component);
        }
    }

    protected IWorkspaceHandle getAdditionalScope() {
        return additionalScope;
    }
    
    protected abstract void run(Shell shell, IWorkbenchPage page, WorkspaceComponentWrapper component);

}
