/*
 * Removes the selected elements from the default PatchModel after the user confirms. The removal
 * runs as a queued background user operation, so the UI thread is not blocked.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Supports the removal of a change from a FileChange
 */
public class DiscardHunkAction extends AbstractActionDelegate {
    
    @Override
    public void run(Shell shell, IWorkbenchPage page, final IStructuredSelection selection) {
        final UIContext context = getContext();
        // If the user declines the confirmation, nothing is queued.
        if(!MessageDialog.openConfirm(context.getShell(), Messages.DiscardHunkAction_0, Messages.DiscardHunkAction_1)) return;
        context.getUserOperationRunner().enqueue(Messages.DiscardHunkAction_2, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 1);
                // The whole selection list goes to removeAll in one call, which gets the
                // operation's single progress unit.
                PatchModel.getDefault().removeAll(selection.toList(), progress.newChild(1));
            }
        });
    }
}
