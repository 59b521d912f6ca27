package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.operations.UpdateCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.AbstractChangeDetailNode;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.VersionableChangeNode;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 *
 * A {@link MarkVersionableChangeAsUnresolvedAction} marks selected version operation change details as unresolved
 *
 * <pre>
 * ------------------------------------------------------------------------------------------------------------------
 * enablement rules
 * YY = y, {@link VersionableChangeNode} 
 * Y = y is resolved 
 * Z = y is resolved and y was resolved by the UI
 * W = y is not resolved and has a child {@link AbstractChangeDetailNode} that was resolved by the UI
 * ------------------------------------------------------------------------------------------------------------------
 *        | 1 YY | n YY | mix 
 * Z      |  e   |   e  |   d
 * (Y-Z)  |  d   |   d  |   d
 * W      |  e   |   e  |   d
 * (~Y-W) |  d   |   d  |   d
 * ------------------------------------------------------------------------------------------------------------------
 * </pre>
 */
public class MarkVersionableChangeAsUnresolvedAction extends UpdateVersionableChangeResolvedStateAction {

    /**
     * Determines if the {@link ISelection} is valid for the {@link MarkVersionableChangeAsUnresolvedAction}. This is
     * true when the selection contains {@link VersionableChangeNode}s only and every selected
     * {@link VersionableChangeNode} was either resolved in the user interface or, when unresolved, contains a
     * manual-resolved child {@link AbstractChangeDetailNode}.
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

                    // A resolved node is valid only when it was marked resolved manually (row Z).
                    // A node resolved automatically (row Y-Z) disables the selection. A manually
                    // resolved node passes without any check of its children.
                    if (node.isResolved() && !node.isManuallyMarkedAsResolved()) {

                        allValidObjects = false;
                        break;
                    } else if (!node.isResolved()) {

                        // An unresolved node is still valid when at least one child change detail
                        // was resolved manually (row W).
                        boolean containsManuallyResolvedChild = false;

                        // For example, an unresolved node with children [auto-resolved, manually
                        // resolved] is valid. An unresolved node with children [auto-resolved,
                        // unresolved], or with no children at all, disables the selection.
                        for (AbstractChangeDetailNode childNode : node.getChildChangeDetailNodes()) {
                            if (childNode.isResolved() && childNode.isManuallyMarkedAsResolved()) {
                                containsManuallyResolvedChild = true;
                                break;
                            }
                        }

                        if (!containsManuallyResolvedChild) {

                            allValidObjects = false;
                            break;
                        }
                    }

                }

                // Reached with true only when every element matched row Z or row W.
                isValid = allValidObjects;
            }
        }

        return isValid;
    }

    /**
     * Marks a {@link VersionableChangeNode} as unresolved
     *
     * @param selection The {@link IStructuredSelection}
     * @param dilemmaHandler The {@link UpdateCurrentPatchDilemmaHandler}
     * @param page The {@link IWorkbenchPage}
     * @param shell The {@link Shell}
     * @param runner The {@link IOperationRunner}
     */
    public static void markVersionableChangeAsUnresolved(
        IStructuredSelection selection,
        UpdateCurrentPatchDilemmaHandler dilemmaHandler,
        IWorkbenchPage page,
        Shell shell,
        IOperationRunner runner
    ) {

        // false is the target resolved state. Unlike the resolved counterpart, no selection check
        // is made here, so a direct caller must supply nodes that meet the enablement rules.
        updateVersionableChangeResolvedState(selection, false, dilemmaHandler, page, shell, runner);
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
        markVersionableChangeAsUnresolved(selection, null, page, shell, getOperationRunner());
    }
}
