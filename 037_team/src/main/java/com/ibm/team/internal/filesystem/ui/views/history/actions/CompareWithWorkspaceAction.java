/*
 * Acts only on the first selected element and hands it to HistoryViewUtil when it is an
 * IAdaptable; HistoryViewUtil does the comparison itself.
 */
package com.ibm.team.internal.filesystem.ui.views.history.actions;

import com.ibm.team.internal.filesystem.ui.views.history.HistoryViewUtil;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Compares the selected item with its change set predecessor.
 */
public class CompareWithWorkspaceAction extends AbstractActionDelegate {

    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        Object element = selection.getFirstElement();
        // A non-adaptable element, or the null first element of an empty selection, does nothing.
        if (element instanceof IAdaptable) {
            HistoryViewUtil.compareWithChangeSetPredecessor(getContext(), (IAdaptable) element);            
        }
    }
}
