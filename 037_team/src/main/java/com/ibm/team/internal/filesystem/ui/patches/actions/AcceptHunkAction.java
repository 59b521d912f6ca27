/*
 * After the user confirms, applies the patch operations gathered from the selected tree nodes and
 * drops selected patch and patch-file nodes that are empty. run builds both lists before it
 * enqueues a repository operation. That operation accepts the operations and then removes the
 * empty nodes, giving each step half of the progress. If fewer operations are reported accepted
 * than were collected, a warning is posted back to the UI thread. One message is used when none
 * were accepted and another when only some were.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.rcp.core.internal.operations.AcceptHunksOperation;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.filesystem.rcp.core.patches.PatchFile;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class AcceptHunkAction extends AbstractActionDelegate {
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        final UIContext context = getContext();
        List selList = selection.toList();
        
        // Returning here on cancel means nothing is collected or queued.
        if(!MessageDialog.openConfirm(context.getShell(), Messages.AcceptHunkAction_0, Messages.AcceptHunkAction_1)) return;
        
        // Both lists are built outside the operation and captured as final locals, so the
        // operation works from the selection as it stood when confirmed.
        final List toDiscard = getEmptyNodes(selList);
        final List<PatchOpHandle> ops = getSelectedFileOps(selList);
       
        context.getUserOperationRunner().enqueue(Messages.AcceptHunkAction_2, new RepositoryOperation() {
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                // Two units of work: one for accepting the operations, one for discarding empty
                // nodes.
                SubMonitor progress = SubMonitor.convert(monitor, 2);
                int result = AcceptHunksOperation.acceptHunks(ops, progress.newChild(1));
                PatchModel.getDefault().removeAll(toDiscard, progress.newChild(1));
                // Example: with 3 operations and a result of 1, the partial warning appears; a
                // result of 0 gives the other message, and a result of 3 gives none.
                if(result < ops.size()) {
                    // Dialogs are opened on the UI thread, so the warning is posted there rather
                    // than shown from the operation.
                    context.asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            if(result == 0) {
                                MessageDialog.openWarning(context.getShell(), Messages.AcceptHunkAction_3, Messages.AcceptHunkAction_4);
                            } else {
                                MessageDialog.openWarning(context.getShell(), Messages.AcceptHunkAction_3,
                                        Messages.AcceptHunkAction_6);
                            }
                        }
                    });
                }
            }
        });
    }
    
    /**
     * Collects selected PatchFile and Patch nodes whose isEmpty is true; other selected objects,
     * including operation handles, are ignored. An empty selection gives an empty list.
     */
    private List getEmptyNodes(List selList) {
        List toDiscard = new ArrayList<>();
        for (Object next : selList) {
            if(next instanceof PatchFile) {
                PatchFile pd = (PatchFile)next;
                if(pd.isEmpty()) {
                    toDiscard.add(pd);
                }
            }
            if(next instanceof Patch) {
                Patch cc = (Patch)next;
                if(cc.isEmpty()) {
                    toDiscard.add(cc);
                }
            }
        }
        
        return toDiscard;
    }

    /**
     * Flattens the selection into operation handles in selection order. A handle is taken as is,
     * and a PatchFile or Patch contributes all of its handles. The method is public and static, so
     * it can be called without an action instance.
     */
    public static List<PatchOpHandle> getSelectedFileOps(List selList) {
    	List<PatchOpHandle> ops = new ArrayList<PatchOpHandle>();
        for (Object next : selList) {
        	if(next instanceof PatchOpHandle) {
				PatchOpHandle op = (PatchOpHandle)next;
				ops.add(op);
			}
        	
        	// These are separate ifs, not else-ifs, so an object of more than one of these types
        	// contributes under each.
        	if(next instanceof PatchFile) {
        		PatchFile file = (PatchFile)next;
        		ops.addAll(file.getOpHandles());
        	}
            
            if(next instanceof Patch) {
                Patch patch = (Patch)next;
                ops.addAll(patch.getOpHandles());
            }
        }
        return ops;
    }
}
