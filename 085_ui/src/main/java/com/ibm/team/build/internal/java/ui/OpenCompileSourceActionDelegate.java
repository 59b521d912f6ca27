/*
 * Context-menu action that opens the source file behind a selected compile-source tree node. The
 * workbench stores the target part through setActivePart and the selection through
 * selectionChanged, and run reads both, so it relies on those calls having come first. Subclasses
 * reach the stored state through the protected getters and can route opening through
 * openCompileSource.
 */
package com.ibm.team.build.internal.java.ui;

import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.build.internal.java.ui.editors.result.compile.CompileSourceNode;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class OpenCompileSourceActionDelegate extends ActionDelegate implements IObjectActionDelegate {
    private IStructuredSelection fSelection;
    private IWorkbenchPart fTargetPart;

    public OpenCompileSourceActionDelegate() {
        super();
    }

    /**
     * @see IObjectActionDelegate#setActivePart(IAction, IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fTargetPart= targetPart;
    }

    @Override
    public void selectionChanged(IAction newAction, ISelection newSelection) {
        if (newSelection instanceof IStructuredSelection) {
            // A selection that is not structured leaves the earlier stored selection unchanged.
            fSelection = (IStructuredSelection)newSelection;
            if (newAction != null) {
                // Enabled only for a single-element selection, since run acts on the first element
                // alone.
                newAction.setEnabled(fSelection.size() == 1);
            }
        }
    }

    @Override
    public void run(IAction action) {
        if (fSelection.getFirstElement() instanceof CompileSourceNode) {
            ICompileSource compileSource = ((CompileSourceNode)fSelection.getFirstElement()).getCompileSource();
            openCompileSource(compileSource, 1, fTargetPart.getSite().getPage());
        }
    }

    protected IStructuredSelection getSelection() {
        return fSelection;
    }

    protected IWorkbenchPart getActivePart() {
        return fTargetPart;
    }

    protected void openCompileSource(ICompileSource compileSource, int lineNumber, IWorkbenchPage page) {
        openSourceFile(compileSource, lineNumber, page);
    }

    protected void openSourceFile(ICompileSource compileSource, int lineNumber, IWorkbenchPage page) {
        // Opening goes through the page's active editor site, so the page needs an active editor
        // when this runs.
        JdtWorkspaceHelper.openSourceFile(compileSource, lineNumber, page.getActiveEditor().getEditorSite());
    }

}
