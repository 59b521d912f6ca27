package com.ibm.team.collaboration.internal.chat.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.SendDataRequest;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.collaboration.internal.chat.ui.help.IHelpContextIds;

import java.io.File;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The Send File action brings up a file dialog to select a file stored in the
 * local file system, which will then be sent to the meeting once this action
 * has finished running.
 */
public final class SendFileAction extends Action {

    /** Reference to the associated meeting instance. */
    final CollaborationMeeting fMeeting;

    /**
     * Constructor for a new Send File action.
     * 
     * @param meeting
     *            reference to the context meeting
     * @throws AssertionFailedException
     *             if any of the parameters are null
     */
    public SendFileAction(CollaborationMeeting meeting) {
        // The label goes to the superclass constructor, which must run first, so the null check on
        // the meeting can only follow it.
        super(ChatMessages.SendFileAction_0);
        Assert.isNotNull(meeting);

        fMeeting = meeting;

        setDescription(ChatMessages.SendFileAction_1);
        setToolTipText(ChatMessages.SendFileAction_2);
        // Registers the help context so that F1 on this action opens the send-file help page.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, IHelpContextIds.HELP_CONTEXT_SEND_FILE_ACTION);
    }

    @Override
    public void run() {
        // If there is no active window, page or part, the action does nothing and shows no dialog.
        IWorkbenchWindow context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (context == null)
            return;
        IWorkbenchPage page = context.getActivePage();
        if (page == null)
            return;
        IWorkbenchPart part = page.getActivePart();
        if (part == null)
            return;

        Shell shell = part.getSite().getShell();
        FileDialog dialog = new FileDialog(shell, SWT.OPEN);
        dialog.setText(ChatMessages.SendFileAction_4);
        // A null or empty result means the dialog was cancelled, so nothing is scheduled.
        String filename = dialog.open();
        if (filename == null || "".equals(filename)) //$NON-NLS-1$
            return;

        // The file is chosen on the UI thread but is sent later from the job, so it is captured as
        // a final local.
        final File file = new File(filename);
        CollaborationCore.getCollaborationService().scheduleJob(new CollaborationServiceJob() {
            public boolean isSystem() {
                return false;
            }

            public boolean isUser() {
                return false;
            }

            @Override
            public IStatus run(IProgressMonitor monitor) {
                // The invitees are read when the job runs, not when the file was picked, so the
                // recipients are whoever is invited at send time.
                return fMeeting.send(new SendDataRequest(fMeeting.getInvitees(), file), monitor);
            }

            public String getName() {
                return ChatMessages.SendFileAction_5;
            }
        });
    }
}
