/*
 * Opens a workspace's changes view and makes that workspace active, but only if the workspace has
 * a collaboration. The selected team place's workspace connection is fetched inside a queued
 * repository operation. If FlowTableUtil finds no collaboration, a blocking message naming the
 * workspace is shown and the operation ends. Otherwise the view is opened on the UI thread and the
 * workspace is activated in the active workspace manager.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IWorkspaceConnection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;

public class PendingChangesStreamAction extends AbstractActionDelegate {

    public PendingChangesStreamAction() {
        super();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate#run(org.eclipse.swt.widgets.Shell, org.eclipse.ui.IWorkbenchPage, org.eclipse.jface.viewers.IStructuredSelection)
     */
    @Override
    public void run(final Shell shell, final IWorkbenchPage page, IStructuredSelection sel) {
        // An empty selection does nothing, and only the first element is used; the cast assumes it
        // is a TeamPlaceWrapper.
        if (sel.isEmpty())
            return;
        // The display is captured here because the queued operation needs it later to post UI work
        // back to the UI thread.
        final Display display = shell.getDisplay();
        final TeamPlaceWrapper place = (TeamPlaceWrapper)sel.getFirstElement();
        getOperationRunner().enqueue(Messages.PendingChangesStreamAction_0, new RepositoryOperation(place.getRepository()) {

            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                IWorkspaceConnection wc = place.getWorkspaceConnection(monitor);
                if (!FlowTableUtil.hasCollaboration(wc)) {
                    // This call blocks the operation until the user dismisses the single OK
                    // button, and then the early return skips both opening the view and activating
                    // the workspace.
                    JFaceUtils.showMessageBlocking(Messages.PendingChangesStreamAction_1, NLS.bind(Messages.PendingChangesStreamAction_2, wc.getName()),
                            new String[]{IDialogConstants.OK_LABEL}, 4);
                    return;
                }
                // asyncExec only posts the runnable, so the activation below can run before the
                // view has opened.
                display.asyncExec(new Runnable() {
                    
                    public void run() {
                        try {
                            page.showView("com.ibm.team.filesystem.ui.changes.views.LocalWorkspaceChangesView"); //$NON-NLS-1$
                        } catch (PartInitException e) {
                            // A view that fails to open is only logged; the workspace is still
                            // activated.
                            StatusUtil.log(this, e);
                        }
                        
                    }
                });
                FileSystemResourcesPlugin.getActiveWorkspaceManager().activate(place.getWorkspace());
            }
            
        });
    }

}
