/*
 * Lets the user abort the port in progress for one component of a workspace. The action is enabled
 * only for a single selected current-port node. It then asks through a warning dialog whether to
 * discard the current port, discard it together with the merge queue, or requeue it. Next it
 * enqueues a repository job that runs the abort operation with the flag value chosen in the
 * dialog. Once the operation finishes, control returns to the UI thread, which offers to process
 * any ports still queued and closes the port editor when none remain.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.port;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.internal.OperationFactory;
import com.ibm.team.filesystem.client.operations.AbortCurrentPatchDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAbortCurrentPatchOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.ports.model.CurrentPortNode;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnAbortPortsUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.AcceptQueueFlags;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.ICurrentPatch;

import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;

public class AbortCurrentPortAction extends AbstractPortAction {
    
    /**
     * Warning dialog whose buttons are, in order, Discard, Requeue and Cancel; their indices 0 to
     * 2 are what buttonPressed receives, and the merge-queue checkbox under them exists only when
     * the caller allows it.
     */
    protected static class AbortCurrentPortDialog extends MessageDialog {

        private static final String DIALOG_TITLE = Messages.AbortCurrentPortAction_DIALOG_TITLE;
        private static final String DISCARD_CURRENT_PORT_BUTTON_TEXT = Messages.AbortCurrentPortAction_DISCARD_CURRENT_PORT_BUTTON_TEXT;
        private static final String CANCEL_BUTTON_TEXT = Messages.AbortCurrentPortAction_CANCEL_BUTTON_TEXT;
        private static final String DIALOG_MESSAGE_HAS_CHANGE_SET_AS_SOURCE = Messages.AbortCurrentPortAction_DIALOG_MESSAGE;
        private static final String REQUEUE_CURRENT_PORT_BUTTON_TEXT = Messages.AbortCurrentPortAction_REQUEUE_CURRENT_PORT_BUTTON_TEXT;

        private static String[] fButtons = { 
            DISCARD_CURRENT_PORT_BUTTON_TEXT, 
            REQUEUE_CURRENT_PORT_BUTTON_TEXT, 
            CANCEL_BUTTON_TEXT, };        
        
        /**
         * Index into fButtons, so Cancel is the default button and pressing Enter alone cancels.
         */
        private static int fDefaultIndex = 2; // Cancel button
        private static final String DIALOG_MESSAGE_HAS_PATCH_AS_SOURCE = Messages.AbortCurrentPortAction_DIALOG_MESSAGE_NO_SOURCE;
        private boolean fAllowDiscardMergeQueue;
        /**
         * Stays null unless createCustomArea built the checkbox; buttonPressed treats null as
         * unchecked.
         */
        Button fDiscardFromMergeQueueButton;
        
        /**
         * Return codes of open(), kept apart from the flag values; for example
         * DISCARD_CURRENT_PORT is 2 while the flag set for it is 1.
         */
        public static final int CANCEL = 0x1;
        public static final int DISCARD_CURRENT_PORT = 0x2;
        public static final int DISCARD_CURRENT_PORT_AND_MERGE_QUEUE = 0x3;
        public static final int REQUEUE_CURRENT_PORT = 0x4;
        /**
         * Keeps this initial value only if no button was pressed; open() then reports CANCEL and
         * abortCurrentPort never reads it.
         */
        private int fFlags = CANCEL;

        /**
         * hasSourceChangeSet only picks the message text; allowDiscardMergeQueue is stored for
         * createCustomArea, which runs while open() builds the dialog.
         */
        public AbortCurrentPortDialog(Shell shell, boolean hasSourceChangeSet, boolean allowDiscardMergeQueue) {
            super(
                    shell, 
                    DIALOG_TITLE, 
                    null, 
                    hasSourceChangeSet ? DIALOG_MESSAGE_HAS_CHANGE_SET_AS_SOURCE : DIALOG_MESSAGE_HAS_PATCH_AS_SOURCE, 
                    MessageDialog.WARNING, 
                    fButtons, 
                    fDefaultIndex);
            fAllowDiscardMergeQueue = allowDiscardMergeQueue;
        }
        
        public int open() {
            int exitCode = super.open();
            if (exitCode == -1) {
                // The message dialog returns -1 when the dialog is canceled
                // by escape or the close button on the dialog.
                return CANCEL;
            }
            return exitCode;
        }

        protected Control createCustomArea(final Composite parent) {
            if (fAllowDiscardMergeQueue) {
                WidgetToolkit toolkit = WidgetFactoryContext.forDialogBox().getToolkit();
                // Empty label placed in the parent before the checkbox.
                toolkit.createLabel(parent, null);
                fDiscardFromMergeQueueButton = toolkit.createButton(parent, Messages.AbortCurrentPortAction_DISCARD_MERGE_QUEUE_CHECKBOX, SWT.CHECK);
                // Starts unchecked, so Discard removes only the current port until the user ticks
                // the box.
                fDiscardFromMergeQueueButton.setSelection(false);
                fDiscardFromMergeQueueButton.addSelectionListener(new SelectionAdapter() {
                    public void widgetSelected(SelectionEvent e) {
                        // Requeueing makes no sense when the merge queue is discarded too
                        if (fDiscardFromMergeQueueButton.getSelection()) {
                            // Index 1 is the Requeue button.
                            getButton(1).setEnabled(false);
                        } else {
                            getButton(1).setEnabled(true);
                        }
                    };
                });
            }
            // No control of its own is returned; the label and checkbox are added straight to
            // parent.
            return null;
        }

        /** 
         * Sets the return code and the accept queue flags for the pressed button.
         */
        protected void buttonPressed(int buttonId) {
            switch (buttonId) {
                case 0:
                    // With no checkbox (nothing queued) or an unchecked one, only the current port
                    // is discarded.
                    if (fDiscardFromMergeQueueButton == null || !fDiscardFromMergeQueueButton.getSelection()) {
                        setReturnCode(DISCARD_CURRENT_PORT);
                        fFlags = 1;
                    } else {
                        setReturnCode(DISCARD_CURRENT_PORT_AND_MERGE_QUEUE);
                        fFlags = 2;
                    }
                    break;
                case 1: 
                    setReturnCode(REQUEUE_CURRENT_PORT);
                    // Flag 0 also tells the follow-up in abortCurrentPort not to offer processing
                    // pending ports.
                    fFlags = 0;
                    break;
                case 2:
                    setReturnCode(CANCEL);
                    // The return code CANCEL alone makes abortCurrentPort skip the job, whatever
                    // this flag is.
                    fFlags = -1;
                    break;
            }
            // Closing ends the blocking open() call, which then returns the code set above.
            close();
        }

        public int getFlags() {
            return fFlags;
        }
    }


    

    /**
     * Opens a modal dialog on the part's shell, so it runs on the UI thread; the abort itself runs
     * later in the job handed to runner.
     */
    public static void abortCurrentPort(final IWorkspaceConnection workspace, final IComponent component, final IWorkbenchPart workbenchPart, final IOperationRunner runner) {
        Shell shell = workbenchPart.getSite().getShell();
        ICurrentPatch currentPath = workspace.getCurrentPatch(component);
        boolean hasSourceChangeSet = true;
        // A missing source counts as having a change set; only a source whose change set is null
        // switches to the patch-as-source message.
        if (currentPath.getSource() != null && currentPath.getSource().getChangeSet() == null) {
            hasSourceChangeSet = false;
        }
        boolean showDiscardMergeQueueButton = false;
        try {
            // The merge-queue checkbox is offered only when ports wait in the accept queue; if the
            // component has left the workspace the dialog shows no checkbox.
            showDiscardMergeQueueButton = workspace.getAcceptQueueSize(component) > 0;
        } catch (ComponentNotInWorkspaceException e) {
            // ignore
        }
        AbortCurrentPortDialog dialog = new AbortCurrentPortDialog(shell, hasSourceChangeSet, showDiscardMergeQueueButton);
        final int exitCode = dialog.open();
        final int flags = dialog.getFlags();
        // Runs only when a non-Cancel button was pressed and the flag passes the AcceptQueueFlags
        // check, e.g. Requeue gives exit code 4 and flags 0.
        if (exitCode != AbortCurrentPortDialog.CANCEL && AcceptQueueFlags.isValidForAbort(flags)) {
            final String jobName = Messages.AbortCurrentPortAction_JOB_NAME;
            final Shell finalShell = shell;
            // Built here from the shell and captured by the job, which hands it to the operation
            // factory.
            final AbortCurrentPatchDilemmaHandler dilemmaHandler = getAbortPortsDilemmaHandler(shell);
            runner.enqueue(jobName, new RepositoryOperation(workspace.teamRepository()) {
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                        throws TeamRepositoryException, FileSystemException, OperationFailedException {
                    final IAbortCurrentPatchOperation op =
                        OperationFactory.getInstance().getAbortCurrentPatchOperation(dilemmaHandler);
                    op.setFlags(flags);
                    // Registers the single component to abort; run() then performs it under the
                    // job's progress monitor.
                    op.abort(workspace, Arrays.asList(new IComponent[] {component}));
                    op.run(monitor);
                    // SWT widgets may only be used on the display's thread, so the follow-up
                    // dialogs and editor handling are posted with asyncExec; with no display
                    // nothing follows.
                    final Display display = finalShell.getDisplay();
                    if (display != null) {
                        display.asyncExec(new Runnable() {
                            public void run() {
                                // Offer to process pending ports unless the port was requeued
                                // or the merge queue was discarded as well
                                if (flags != 0 && flags != 2) {
                                    try {
                                        // E.g. after a plain Discard (flags 1) with two ports
                                        // still queued, the user is asked whether to process them;
                                        // with an empty queue no question appears.
                                        if (workspace.getAcceptQueueSize(component) > 0 &&
                                                ProcessPendingPortsAction.openProcessPendingPortsQuestion(finalShell)) {
                                            ProcessPendingPortsAction.processPendingPorts(workbenchPart, runner, workspace, component, false);
                                        }
                                    } catch (ComponentNotInWorkspaceException e) {
                                        // A component that left the workspace meanwhile is only
                                        // logged, and the editor check below still runs.
                                        StatusUtil.log(this, e);
                                    }

                                }
                                // The display may be disposed by the time this runnable runs; the
                                // editor is closed only while it is alive.
                                if (!display.isDisposed())
                                    closePortEditorIfNoPortsExist(workbenchPart, workspace, component);
                            }
    
                        });
                    }
                }
            });
        }                       
    }
    
    /**
     * Get the dilemma handler to be used during the abort operation
     * @return an AbortCurrentPatchDilemmaHandler
     */
    protected static AbortCurrentPatchDilemmaHandler getAbortPortsDilemmaHandler(Shell shell) {
        // Wraps the shell in a UI context for the handler used by the abort operation.
        return new WarnAbortPortsUser(UIContext.createShellContext(shell));
    }


    
    /**
     * Enabled only for a structured selection of exactly one CurrentPortNode; an empty, multiple
     * or other selection disables it.
     */
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        boolean isValid = false;                
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ss = (IStructuredSelection)selection;
            if (ss.size() == 1) {
                Object object = ss.getFirstElement();
                if (object instanceof CurrentPortNode) {
                    isValid = true;
                }
            }
        }
        action.setEnabled(isValid);
    }

    /**
     * Does nothing unless the selection is exactly one CurrentPortNode; the node supplies the
     * workspace connection and component, while the part and operation runner come from the base
     * action.
     */
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        if (selection.size() == 1) {
            Object object = selection.getFirstElement();
            if (object instanceof CurrentPortNode) {
                CurrentPortNode currentPortNode = (CurrentPortNode)object;
                abortCurrentPort(currentPortNode.getWorkspaceConnection(), currentPortNode.getComponent(), getPart(), getOperationRunner());
            }
        }
    }
}
