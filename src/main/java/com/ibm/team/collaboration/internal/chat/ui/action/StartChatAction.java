/*
 * Lets the user pick contributors from a team repository and start a chat with them. The run()
 * method walks from the active workbench window to its page and part, and stops without a message
 * if any of them is missing. It then asks CollaborationChatPlugin for a repository and opens a
 * contributor selection dialog over it. Returning no repository, leaving the dialog without OK, or
 * choosing nobody ends the action with nothing scheduled. Otherwise a collaboration service job
 * contacts the chosen contributors with no topics and no context data, and returns the resulting
 * status as passed through the exception handler.
 */
package com.ibm.team.collaboration.internal.chat.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.collaboration.internal.chat.ui.CollaborationChatPlugin;
import com.ibm.team.collaboration.internal.chat.ui.help.IHelpContextIds;
import com.ibm.team.collaboration.internal.ui.util.CollaborationExceptionHandler;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The Start Chat action brings up a contributor selection dialog and contacts
 * the contributors selected in that dialog through the Collaboration UI
 * framework.
 */
public final class StartChatAction extends Action {

    /**
     * Constructor for a new Start Chat action.
     */
    public StartChatAction() {
        // The image path starts with the $nl$ segment, so the icon is looked up under the
        // locale-specific folder variants of the plug-in.
        super(ChatMessages.StartChatAction_0,
            CollaborationChatPlugin.getImageDescriptor("$nl$/icons/full/elcl16/chat.gif")); //$NON-NLS-1$
        // A fixed id lets menus and toolbars refer to this action by name.
        setId("com.ibm.team.collaboration.ui.start.chat"); //$NON-NLS-1$

        setDescription(ChatMessages.StartChatAction_1);
        setToolTipText(ChatMessages.StartChatAction_2);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, IHelpContextIds.HELP_CONTEXT_START_CHAT_ACTION);
    }

    @Override
    public void run() {
        IWorkbenchWindow context = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (context == null)
            return;
        IWorkbenchPage page = context.getActivePage();
        if (page == null)
            return;
        // The part is final because the scheduled job captures it and later hands it to
        // contactContributors.
        final IWorkbenchPart part = page.getActivePart();
        if (part == null)
            return;

        // The window's shell parents both the repository prompt and the contributor dialog.
        Shell shell = context.getShell();
        // A null result ends the action before any dialog is built.
        ITeamRepository repo = CollaborationChatPlugin.selectTeamRepository(shell);
        if (repo == null)
            return;

        // The dialog is built over the chosen repository and given an empty collection as its
        // initial contents.
        TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(shell, repo, Collections.emptyList(), true);
        dialog.setTitle(ChatMessages.StartChatAction_3);
        dialog.setSeparatorLabel(ChatMessages.StartChatAction_5);
        // create() builds the dialog's widgets before open(), so the message and the shell title
        // can be set on them in the next lines.
        dialog.create();
        dialog.setMessage(ChatMessages.StartChatAction_4);
        dialog.getShell().setText(ChatMessages.StartChatAction_7);
        if (dialog.open() != Window.OK)
            return;

        // The handles are final because the job reads them when it runs, after run() has returned.
        final IContributorHandle[] handles = dialog.getContributorResult();
        // An empty selection confirmed with OK schedules no job.
        if (handles.length > 0) {
            CollaborationCore.getCollaborationService().scheduleJob(new CollaborationServiceJob() {

                public boolean isSystem() {
                    return false;
                }

                // The job reports itself as user-initiated and not as a system job.
                public boolean isUser() {
                    return true;
                }

                @Override
                public IStatus run(IProgressMonitor monitor) {
                    // The handle array is wrapped in a fixed-size list view for the call, and the
                    // inline provider supplies what accompanies the contact request.
                    IStatus status = CollaborationUI.contactContributors(part, Arrays.asList(handles),
                                                                         new ICollaborationContextProvider() {

                                                                             @Override
                                                                             public Collection<URIReference> getTopics(
                                                                                                                       Collection<CollaborationUser> users,
                                                                                                                       IProgressMonitor monitor) {
                                                                                 // The user collection must not be null, or Assert
                                                                                 // throws AssertionFailedException, even though the
                                                                                 // result is always an empty topic list.
                                                                                 Assert.isNotNull(users);
                                                                                 return Collections.emptyList();
                                                                             }

                                                                             @Override
                                                                             public CollaborationData getContext(
                                                                                                                 Collection<CollaborationUser> users,
                                                                                                                 IProgressMonitor monitor) {
                                                                                 Assert.isNotNull(users);
                                                                                 // Returning null attaches no context data to the
                                                                                 // chat.
                                                                                 return null;
                                                                             }
                                                                         }, monitor);
                    // The job's result is the status after the exception handler has processed it,
                    // not the raw status from contactContributors.
                    return CollaborationExceptionHandler.handleErrorStatus(status);
                }

                // The name returned here is what the collaboration service job reports as its
                // name.
                public String getName() {
                    return ChatMessages.StartChatAction_6;
                }
            });
        }
    }
}
