/*
 * Accepts incoming change sets for the selected resources, using two queued repository operations
 * with a dialog between them. The first operation reads the current structured selection and asks
 * the sync utility for remote activities. It stores the three result collections in fields, then
 * posts a UI-thread runnable that either reports there is nothing incoming or opens the changes
 * dialog. If the user confirms with at least one activity chosen, a second queued operation
 * accepts those activities, with workspace-update warnings going through a handler. The action
 * stays enabled for any selection, and editor inputs are adapted to resources.
 */
package com.ibm.team.filesystem.ui.actions.teamplace;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.WorkspaceUpdateUtil;
import com.ibm.team.filesystem.ui.changes.dialogs.ChangesDialog;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnWorkspaceUpdate;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IWorkbenchPage;

public class AcceptAction extends AbstractActionDelegate {

    /**
     * These four fields are written by the background operation and read by the UI runnable it
     * posts. They are assigned before asyncExec, so the runnable sees the values from the same
     * run.
     */
    private List selectedResources;
    private Collection incomingActivities;
    private Collection associatedIncomingActivities;
    private Collection conflictedIncomingActivities;

    public void run(final Shell shell,
                    final IWorkbenchPage page,
                    final IStructuredSelection selection) {

        final Display display = shell.getDisplay();

        getOperationRunner().enqueue(Messages.AcceptAction_AcceptingChangeSetsJobName, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor,
                                      IStatusCollector problems) throws TeamRepositoryException,
                    FileSystemException, OperationFailedException {
                final SubMonitor progress = SubMonitor.convert(monitor, 100);
                // The selection is read from the delegate at run time rather than from the run
                // parameter.
                IStructuredSelection ss = getStructuredSelection();
                selectedResources = ss.toList();
                // The result array is read by position: index 0 is the incoming activities, index
                // 1 the associated ones and index 2 the conflicted ones.
                Collection[] results = ComponentSyncUtil.getRemoteActivities(selectedResources, true, progress);
                incomingActivities = results[0];
                associatedIncomingActivities = results[1];
                conflictedIncomingActivities = results[2];
                // The dialogs must open on the UI thread, so this part is posted to the display
                // instead of running in the background job.
                display.asyncExec(new Runnable() {

                    public void run() {
                        // With no incoming activities, the user sees an information message and no
                        // accept operation is queued.
                        if (incomingActivities.isEmpty()) {
                            MessageDialog.openInformation(shell,
                                                          Messages.AcceptAction_CannotAcceptTitle,
                                                          Messages.AcceptAction_NoIncomingChangeSets);
                            return;
                        }

                        ChangesDialog dialog = new ChangesDialog(getPart(), incomingActivities,
                                associatedIncomingActivities, conflictedIncomingActivities, selectedResources, true);
                        if (dialog.open() == Window.OK) {
                            final List activitiesToAccept = dialog.getSelectedActivities();
                            // Confirming the dialog with nothing selected also queues nothing.
                            if (activitiesToAccept.size() > 0) {
                                final String name = Messages.AcceptAction_AcceptingChangeSetsJobName;
                                getOperationRunner().enqueue(name, new RepositoryOperation() {
                                    public void repositoryRun(IProgressMonitor monitor,
                                                              IStatusCollector problems)
                                            throws TeamRepositoryException,
                                                FileSystemException, OperationFailedException {
                                        // The warning handler gets the same job name as the
                                        // operation, along with the delegate's context.
                                        WarnWorkspaceUpdate warnWorkspaceUpdate = new WarnWorkspaceUpdate(getContext(),
                                                name);
                                        WorkspaceUpdateUtil.accept(activitiesToAccept, warnWorkspaceUpdate, false,
                                                false, monitor);
                                    }
                                });
                            }
                        }
                    }
                });
            }
        });
    }

    public void selectionChanged(IAction action,
                                 ISelection selection) {
        super.selectionChanged(action, selection);
        // The action is enabled for any selection, after the superclass has recorded it.
        action.setEnabled(true);
    }

    /**
     * Lets an editor's input serve as the selection by adapting it to an IResource.
     */
    protected Object adaptEditorInput(IEditorInput input) {
        return Adapters.getAdapter(input, IResource.class);
    }
}
