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
 *
 * A {@link MarkChangeDetailAsUnresolvedAction} marks selected change details from a Port operation as unresolved
 *
 * <pre>
 * ------------------------------------------------------------------------------------------------------------------
 * enablement rules
 * XX = x, {@link AbstractChangeDetailNode}
 * Y = y is resolved and y was resolved by the UI
 * ------------------------------------------------------------------------------------------------------------------
 *         | 1 XX | n XX | mix XX/other
 * Y       |  e   |   e  |   d
 * ~Y      |  d   |   d  |   d
 * ------------------------------------------------------------------------------------------------------------------
 * </pre>
 */
public class MarkChangeDetailAsUnresolvedAction extends UpdateChangeDetailResolvedStateAction {

    /**
     * Determines if the {@link ISelection} is valid for the {@link MarkChangeDetailAsUnresolvedAction}. This is true
     * when the selection contains {@link AbstractChangeDetailNode}s only and all of the selected
     * {@link AbstractChangeDetailNode}s have previously been resolved in the user interface.
     *
     * @param selection The {@link ISelection}
     * @return true if the enablement rules criteria are met for all {@link AbstractChangeDetailNode} objects in the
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

                    if (!(object instanceof AbstractChangeDetailNode)) {

                        // One element of another type disables the whole selection, which is the
                        // "mix" column of the enablement table.
                        allValidObjects = false;
                        break;
                    }

                    AbstractChangeDetailNode node = (AbstractChangeDetailNode)object;

                    /*
                     * Only change details that are resolved and were manually marked as resolved can be marked as
                     * unresolved.
                     */
                    if (!node.isResolved() || (node.isResolved() && !node.isManuallyMarkedAsResolved())) {

                        // One node that is unresolved, or was resolved automatically rather than
                        // in the UI, disables the action for the whole selection.
                        allValidObjects = false;
                        break;
                    }
                }

                // Reached with true only when every element passed both checks.
                isValid = allValidObjects;
            }
        }

        return isValid;
    }

    /**
     * Marks a change detail node as unresolved.
     *
     * @param selection The {@link IStructuredSelection} containing {@link AbstractChangeDetailNode} objects
     * @param dilemmaHandler The {@link UpdateCurrentPatchDilemmaHandler}
     * @param page The {@link IWorkbenchPage}
     * @param shell The {@link Shell}
     * @param runner The {@link IOperationRunner}
     */
    public static void markChangeDetailAsUnresolved(
        IStructuredSelection selection,
        UpdateCurrentPatchDilemmaHandler dilemmaHandler,
        IWorkbenchPage page,
        Shell shell,
        IOperationRunner runner
    ) {

        // false is the target resolved state. No selection check is made here, so a direct caller
        // must supply nodes that meet the enablement rules.
        updateChangeDetailResolvedState(selection, false, dilemmaHandler, page, shell, runner);
    }

    /*
     * (non-Javadoc)
     *
     * @see org.eclipse.ui.IObjectActionDelegate#selectionChanged(org.eclipse.jface.action.IAction,
     * org.eclipse.jface.viewers.ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {

        // The base class handles the selection first. Enablement is then set from the same rules
        // that isValidSelection applies.
        super.selectionChanged(action, selection);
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
        markChangeDetailAsUnresolved(selection, null, page, shell, getOperationRunner());
    }
}
