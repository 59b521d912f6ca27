package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 *
 * A {@link MarkVersionableChangeAsResolvedAction} marks selected version operation change details as resolved
 *
 * <pre>
 * ------------------------------------------------------------------------------------------------------------------
 * enablement rules
 * YY = y, {@link VersionableChangeNode} 
 * Y = y is resolved 
 * ------------------------------------------------------------------------------------------------------------------
 *       | 1 YY | n YY | mix 
 * Y     |  d   |   d  |   d
 * ~Y    |  e   |   e  |   d
 * ------------------------------------------------------------------------------------------------------------------
 * </pre>
 */
public class MarkVersionableChangeAsResolvedAction extends UpdateVersionableChangeResolvedStateAction {

    /**
     * Determines if the {@link ISelection} is valid for the {@link MarkVersionableChangeAsResolvedAction}. This is
     * true when the selection contains {@link VersionableChangeNode}s only and none of the selected
     * {@link VersionableChangeNode}s has been previously resolved.
     *
     * @param selection The {@link ISelection}
     * @return true when the enablement rules criteria are met for <em>all</em> {@link VersionableChangeNode}s in the
     *         {@link ISelection}
     */
    public static boolean isValidSelection(ISelection selection) {

        // Starts false so that a selection that is not structured, or is empty, leaves the action
        // disabled.
        boolean isValid = false;

        if (selection instanceof IStructuredSelection) {

            IStructuredSelection ss = (IStructuredSelection)selection;

            // An empty selection is never valid; without this check the loop would not run and
            // allValidObjects would stay true.
            if (ss.size() > 0) {

                boolean allValidObjects = true;

                for (Object object : ss.toList()) {

                    if (!(object instanceof VersionableChangeNode)) {

                        // One element of another type disables the whole selection, which is the
                        // "mix" column of the enablement table.
                        allValidObjects = false;
                        break;
                    }

                    VersionableChangeNode node = (VersionableChangeNode)object;

                    // Any resolved node disables the action, whether it was resolved manually or
                    // automatically. For "n YY" to enable, every node must be unresolved.
                    if (node.isResolved()) {

                        allValidObjects = false;
                        break;
                    }
                }

                isValid = allValidObjects;
            }
        }

        return isValid;
    }

    /**
     * Marks a {@link VersionableChangeNode} as resolved
     *
     * @param selection The {@link IStructuredSelection}
     * @param dilemmaHandler The {@link UpdateCurrentPatchDilemmaHandler}
     * @param page The {@link IWorkbenchPage}
     * @param shell The {@link Shell}
     * @param runner The {@link IOperationRunner}
     */
    public static void markVersionableChangeAsResolved(
        IStructuredSelection selection,
        UpdateCurrentPatchDilemmaHandler dilemmaHandler,
        IWorkbenchPage page,
        Shell shell,
        IOperationRunner runner
    ) {

        // The enablement check is repeated here, so a direct call with a mixed or already-resolved
        // selection does nothing and reports nothing.
        if (isValidSelection(selection)) {

            // true is the target resolved state.
            updateVersionableChangeResolvedState(selection, true, dilemmaHandler, page, shell, runner);
        }
    }

    /*
     * @see com.ibm.team.filesystem.ide.ui.internal.actions.port.AbstractPortAction #selectionChanged(org.
     * eclipse.jface.action.IAction, org.eclipse.jface. viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {

        super.selectionChanged(action, selection);
        // Enablement follows isValidSelection after the base class has handled the selection.
        action.setEnabled(isValidSelection(selection));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.team.filesystem.ide.ui.internal.actions.port.AbstractPortAction#run(org.eclipse.swt.widgets.Shell,
     * org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {

        // No dilemma handler is passed. The runner comes from the base action.
        markVersionableChangeAsResolved(selection, null, page, shell, getOperationRunner());
    }
}
