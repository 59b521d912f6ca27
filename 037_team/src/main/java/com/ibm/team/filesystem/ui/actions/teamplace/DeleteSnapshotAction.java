/*
 * Removes selected snapshots from the workspaces or streams they are associated with. run collects
 * snapshot wrappers through adapters and asks for confirmation, naming one snapshot or counting
 * several. It then enqueues a background operation that removes each snapshot's baseline set from
 * its own workspace connection.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.ui.changes.actions.DialogUtil;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteSnapshotAction extends AbstractActionDelegate {

    @Override
    public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // size is fixed here and reused for the dialog choice, the job name and the progress
        // budget.
        final List<SnapshotWrapper> snapshotWrappers = getSnapshotWrappers(selection);
        final int size = snapshotWrappers.size();
        
        // An empty selection falls to the final branch and returns without any dialog.
        if (size == 1) {
            SnapshotWrapper snapshotWrapper = snapshotWrappers.get(0);
            
            // The dialog is parented on the workbench window's shell, not on the shell passed in,
            // with false as its default answer.
            if (!DialogUtil.openQuestionDialog(page.getWorkbenchWindow().getShell(), 
                    Messages.DeleteSnapshotAction_ConfirmDisassociateDialogTitle, 
                    NLS.bind(Messages.DeleteSnapshotAction_DisassociateSnapshotDialogMessage, snapshotWrapper.getSnapshot().getName(), snapshotWrapper.getWorkspace().getName()), false))
                return;
        } else if (size > 1) {
            if (!DialogUtil.openQuestionDialog(page.getWorkbenchWindow().getShell(), 
                    Messages.DeleteSnapshotAction_ConfirmDisassociateDialogTitle, 
                    NLS.bind(Messages.DeleteSnapshotAction_DisassociateSnapshotsDialogMessage, String.valueOf(size)), false))
                return;
        } else {
            return;
        }
        
        // A single snapshot is named in the job; several use a generic name.
        String opName = (size == 1) ? 
                NLS.bind(Messages.DeleteSnapshotAction_DeletingSnapshotJobName, snapshotWrappers.get(0).getSnapshot().getName()) :
                    Messages.DeleteSnapshotAction_DeletingSnapshotsJobName;

        getOperationRunner().enqueue(opName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                // One tick per snapshot; for example, three snapshots give three ticks.
                SubMonitor progress = SubMonitor.convert(monitor, size);
                for (SnapshotWrapper snapshotWrapper : snapshotWrappers) {
                    IWorkspaceConnection wc = snapshotWrapper.getWorkspaceConnection();
                    // If a removal throws, the remaining snapshots are skipped, and earlier
                    // removals stay in effect.
                    wc.removeBaselineSet(snapshotWrapper.getSnapshot(), progress.newChild(1));
                }
            }
        });
    }
    
    /**
     * Adapts each selected element to SnapshotWrapper, skipping elements with no adapter and
     * keeping selection order.
     */
    private List<SnapshotWrapper> getSnapshotWrappers(IStructuredSelection selection) {
        List<SnapshotWrapper> wrappers = new ArrayList<SnapshotWrapper>();
        
        for (Object o : selection.toArray()) {
            SnapshotWrapper wrapper = (SnapshotWrapper) Adapters.getAdapter(o, SnapshotWrapper.class);
            if (wrapper != null)
                wrappers.add(wrapper);
        }
        
        return wrappers;
    }

}
