/*
 * Lets the user invite more team contributors into an existing meeting. When run with an active
 * window, page and part, it asks for a team repository, opens a contributor picker preselected
 * with the meeting's current participants, and hands the picked contributors to a background
 * collaboration service job. That job checks the presence of each picked contributor. It sends one
 * invitation request only if every one is active; a single inactive contributor aborts the whole
 * invitation with an error status.
 */
package com.ibm.team.collaboration.internal.chat.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.service.ICollaborationService;
import com.ibm.team.collaboration.core.session.CollaborationPresenceStatus;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.collaboration.internal.chat.ui.CollaborationChatPlugin;
import com.ibm.team.collaboration.internal.ui.util.CollaborationExceptionHandler;
import com.ibm.team.process.rcp.ui.TeamContributorSelectionDialog;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class InviteContributorsAction extends Action {

    /**
     * Meeting that receives the invitations, checked non-null in the constructor; the background
     * job created in run reads it after run has returned.
     */
    final CollaborationMeeting fMeeting;

    public InviteContributorsAction(final CollaborationMeeting pMeeting) {
        super(ChatMessages.InviteContributorsAction_0);
        Assert.isNotNull(pMeeting);
        fMeeting = pMeeting;
        setDescription(ChatMessages.InviteContributorsAction_1);
        setToolTipText(ChatMessages.InviteContributorsAction_2);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.ibm.team.collaboration.ui.invite_contributors"); //$NON-NLS-1$
    }

    public void run() {
        // The window, page and part must all be present, or the action silently does nothing. The
        // part is only tested here and is not used further.
        final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow != null) {
            final IWorkbenchPage activePage = workbenchWindow.getActivePage();
            if (activePage != null) {
                final IWorkbenchPart part = activePage.getActivePart();
                if (part != null) {
                    final Shell shell = workbenchWindow.getShell();
                    // If no repository is returned, the action stops before any dialog is shown.
                    final ITeamRepository repository = CollaborationChatPlugin.selectTeamRepository(shell);
                    if (repository != null) {
                        // Current participants become the dialog's initial contributors. Users
                        // without a contributor handle are left out, so this list can be shorter
                        // than the participant count.
                        final Collection<CollaborationUser> oldParticipants = fMeeting.getParticipants();
                        final List<IContributorHandle> old = new ArrayList<IContributorHandle>(oldParticipants.size());
                        for (final CollaborationUser user : oldParticipants) {
                            final IContributorHandle contributor = user.getContributor();
                            if (contributor != null) {
                                old.add(contributor);
                            }
                        }
                        final TeamContributorSelectionDialog dialog = new TeamContributorSelectionDialog(shell, repository, old, true);
                        dialog.setTitle(ChatMessages.InviteContributorsAction_3);
                        dialog.setSeparatorLabel(ChatMessages.InviteContributorsAction_6);
                        // create() builds the dialog's shell and controls, which the next two
                        // calls rely on; before it, getShell() returns null.
                        dialog.create();
                        dialog.setMessage(ChatMessages.InviteContributorsAction_4);
                        dialog.getShell().setText(ChatMessages.InviteContributorsAction_8);
                        if (dialog.open() == Window.OK) {
                            final IContributorHandle[] handles = dialog.getContributorResult();
                            // Cancelling, or confirming with nothing picked, schedules no job.
                            if (handles.length != 0) {
                                final ICollaborationService service = CollaborationCore.getCollaborationService();
                                service.scheduleJob(new CollaborationServiceJob() {
                                    public String getName() {
                                        return ChatMessages.InviteContributorsAction_5;
                                    }

                                    public boolean isSystem() {
                                        return false;
                                    }

                                    public boolean isUser() {
                                        return true;
                                    }

                                    // Runs later on the service's job, using the picked handles
                                    // captured from run. Each handle gets a 100-unit sub-monitor
                                    // for its presence query, so three picks use three slices of
                                    // 100. The loop returns as soon as one contributor is not
                                    // active: with picks A, B and C where B is offline, C is never
                                    // checked and nobody, not even A, is invited.
                                    public IStatus run(final IProgressMonitor monitor) {
                                        Assert.isNotNull(monitor);
                                        final Collection<CollaborationUser> users = new ArrayList<CollaborationUser>(handles.length);
                                        for (final IContributorHandle handle : handles) {
                                            users.add(service.getUser(handle));
                                            //Check whether the contributor is online...
                                            final CollaborationPresenceStatus status = service.getPresenceStatus(handle, new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
                                            if (!status.isActive()) {
                                                // The error uses the fixed code 13 and message
                                                // InviteContributorsAction_7 and goes through the
                                                // shared error handler, whose result becomes the
                                                // job's result.
                                                return CollaborationExceptionHandler.handleErrorStatus(new Status(IStatus.ERROR, CollaborationChatPlugin.PLUGIN_ID, 13, ChatMessages.InviteContributorsAction_7, null));
                                            }
                                        }
                                        // All presence checks passed, so one request carries every
                                        // picked user, and the same monitor is passed on to the
                                        // invitation.
                                        return CollaborationExceptionHandler.handleErrorStatus(fMeeting.invite(new MeetingInvitationRequest(users, false), monitor));
                                    }
                                });
                            }
                        }
                    }
                }
            }
        }
    }

}
