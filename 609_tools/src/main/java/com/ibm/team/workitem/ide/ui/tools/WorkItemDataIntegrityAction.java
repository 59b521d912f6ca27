/*
 * An object-contributed action that, after the user confirms, verifies work item data integrity
 * for a selected team repository in a background job and then shows the resulting status tree in a
 * dialog. selectionChanged and setActivePart must both have been called, with a structured
 * selection and a non-null part, before run does anything; the part's shell parents both the
 * confirmation and the result dialog. Verification and flattening of the messages into text run
 * off the UI thread, and a separate UI job only displays the finished text.
 */
package com.ibm.team.workitem.ide.ui.tools;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.common.internal.util.WorkItemDataIntegrity;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.progress.UIJob;

public class WorkItemDataIntegrityAction implements IObjectActionDelegate {

    private static final String NAME = "Checking Work Item Data Integrity";
    private ISelection fSelection;
    private IWorkbenchPart fTargetPart;
    
    public WorkItemDataIntegrityAction() {
        super();
    }
    
    public void run(IAction action) {
        // The part is required because its site's shell is needed for both dialogs.
        if (!(fSelection instanceof IStructuredSelection) || fTargetPart == null) {
            return;
        }
        IStructuredSelection selection = (IStructuredSelection)fSelection;
        Object object = selection.getFirstElement();
        if (!(object instanceof ITeamRepository)) {
            return;
        }
        final Shell shell = fTargetPart.getSite().getShell();
        boolean confirm = MessageDialog.openConfirm(shell, NAME, "This is a potentially expensive operation, do you want to continue?");
        if (!confirm) {
            return;
        }
        final ITeamRepository teamRepository = (ITeamRepository)object;
        Job job = new FoundationJob(NAME) {
            @Override
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                IAuditableClient auditableClient = (IAuditableClient)teamRepository.getClientLibrary(IAuditableClient.class);
                WorkItemDataIntegrity dataIntegrity = new WorkItemDataIntegrity(auditableClient);
                // The returned status supplies the dialog title from its own message and the body
                // from itself and all nested children.
                IStatus status = dataIntegrity.verify(monitor);
                
                final String title = status.getMessage();
                final StringBuilder builder = new StringBuilder();
                // The text is built here, in the background job, so the UI job only reads the
                // finished builder.
                collectMessages(builder, status);

                UIJob job = new FoundationUIJob(NAME) {
                    @Override
                    protected IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception {
                        // No image and no message text are passed; the single OK button at index 0
                        // is the default.
                        MessageDialog dialog = new MessageDialog(shell, title, null, null, MessageDialog.NONE, new String[] {IDialogConstants.OK_LABEL}, 0) {
                            @Override
                            protected Control createMessageArea(Composite parent) {
                                Control control = super.createMessageArea(parent);
                                // A read-only, wrapping, scrollable text box is added below the
                                // standard message area so long reports fit; the standard area
                                // control is still the one returned.
                                Text textBox = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
                                textBox.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
                                textBox.setText(builder.toString());
                                return control;
                            }
                        };
                        dialog.open();
                        return null;
                    }
                };
                job.schedule();
                
                return null;
            }
        };
        // Marks the verification job as user-initiated, since the user explicitly confirmed it.
        job.setUser(true);
        job.schedule();
    }

    /**
     * Depth-first: each status's message on its own line, followed by its children's in order. For
     * a root R with children A and B, the text is R, A, B, each ending in a newline.
     */
    private void collectMessages(StringBuilder builder, IStatus status) {
        builder.append(status.getMessage());
        builder.append("\n");
        for (IStatus child : status.getChildren()) {
            collectMessages(builder, child);
        }
    }

    public void selectionChanged(IAction action, ISelection selection) {
        fSelection = selection;
    }

    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        fTargetPart = targetPart;
    }

}
