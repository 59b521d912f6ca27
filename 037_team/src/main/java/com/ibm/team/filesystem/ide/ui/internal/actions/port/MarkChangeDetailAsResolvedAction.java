/*
 * Marks the selected change details as resolved. The action is enabled only when the selection is
 * non-empty and every element is an unresolved change detail node. Running it calls the inherited
 * resolved-state update with true, passing no dilemma handler.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Action to mark the selected change details as resolved.
 * 
 */
public class MarkChangeDetailAsResolvedAction extends UpdateChangeDetailResolvedStateAction {

    /**
     * Fails on an empty or non-structured selection, on the first non-node element, or on the
     * first node already resolved. For example, three nodes with one resolved gives false.
     */
    public static boolean isValidSelection(ISelection selection) {
        boolean isValid = false;
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection) selection;
            if (ss.size() > 0) {
                isValid = true;
                for (Object object : ss.toList()) {
                    if (!(object instanceof AbstractChangeDetailNode)) {
                        isValid = false;
                        break;
                    }
                    AbstractChangeDetailNode changeDetailNode = (AbstractChangeDetailNode) object;
                    if (changeDetailNode.isResolved()) {
                        isValid = false;
                        break;
                    }
                }
            }
        }
        return isValid;
    }

    /**
     * Mark the selected changes as resolved
     * 
     * @param structuredSelection
     * @param dilemmaHandler
     * @param page
     * @param shell
     * @param operationRunner
     */
    public static void markChangeDetailAsResolved(IStructuredSelection structuredSelection, UpdateCurrentPatchDilemmaHandler dilemmaHandler, IWorkbenchPage page, Shell shell,
            IOperationRunner operationRunner) {
        // The static entry point checks the selection again because it can be called without
        // selectionChanged having run.
        if (!isValidSelection(structuredSelection)) {
            return;
        }

        updateChangeDetailResolvedState(structuredSelection, true, dilemmaHandler, page, shell, operationRunner);
    }

    /**
     * @see AbstractPortAction#selectionChanged(org.eclipse.jface.action.IAction,
     *      org.eclipse.jface.viewers.ISelection)
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Recomputed on every selection change so resolved nodes disable the action right away.
        action.setEnabled(isValidSelection(selection));
    }

    /**
     * @see AbstractPortAction#run(org.eclipse.swt.widgets.Shell,
     *      org.eclipse.ui.IWorkbenchPage,
     *      org.eclipse.jface.viewers.IStructuredSelection)
     */
    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection structuredSelection) {
        // Passes a null dilemma handler and the runner taken from the base action.
        markChangeDetailAsResolved(structuredSelection, null, page, shell, getOperationRunner());
    }
}
