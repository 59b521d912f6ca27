/*
 * Restarts a conversation with the people who took part in a meeting. When run with an active
 * window, page and part, it gathers the contributor handles of the meeting's participants. If
 * there is at least one, it schedules a collaboration service job. That job calls
 * CollaborationUI.contactContributors with the active part, those handles and a context provider
 * that supplies no context data and no topics. The outcome passes through the shared error
 * handler.
 */
package com.ibm.team.collaboration.internal.chat.ui.action;

import com.ibm.team.collaboration.core.CollaborationCore;
import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.service.CollaborationServiceJob;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.collaboration.internal.ui.util.CollaborationExceptionHandler;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.collaboration.ui.context.ICollaborationContextProvider;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public final class ResumeChatAction extends Action {

    /**
     * Meeting whose participants are contacted again; fixed at construction and checked non-null.
     */
    final CollaborationMeeting fMeeting;

    public ResumeChatAction(final CollaborationMeeting pMeeting) {
        super(ChatMessages.ResumeChatAction_0);
        Assert.isNotNull(pMeeting);
        fMeeting = pMeeting;
        setDescription(ChatMessages.ResumeChatAction_1);
        setToolTipText(ChatMessages.ResumeChatAction_2);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.ibm.team.collaboration.ui.resume_chat"); //$NON-NLS-1$
    }

    public void run() {
        // If the window, page or part is missing, nothing happens. The part found here is captured
        // and passed to contactContributors when the job runs later.
        final IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        if (workbenchWindow != null) {
            final IWorkbenchPage activePage = workbenchWindow.getActivePage();
            if (activePage != null) {
                final IWorkbenchPart part = activePage.getActivePart();
                if (part != null) {
                    // Participants with no contributor handle are skipped, so a meeting whose
                    // users all lack one yields an empty list and no job is scheduled.
                    final Collection<CollaborationUser> oldParticipants = fMeeting.getParticipants();
                    final Collection<IContributorHandle> old = new ArrayList<IContributorHandle>(oldParticipants.size());
                    for (final CollaborationUser user : oldParticipants) {
                        final IContributorHandle contributor = user.getContributor();
                        if (contributor != null) {
                            old.add(contributor);
                        }
                    }
                    if (!old.isEmpty()) {
                        // Unlike the invite action, there is no picker and no presence check:
                        // every collected participant handle is contacted.
                        CollaborationCore.getCollaborationService().scheduleJob(new CollaborationServiceJob() {
                            public String getName() {
                                return ChatMessages.ResumeChatAction_3;
                            }

                            public boolean isSystem() {
                                return false;
                            }

                            public boolean isUser() {
                                return true;
                            }

                            public IStatus run(final IProgressMonitor monitor) {
                                // The provider only checks that the user collection is non-null.
                                // getContext returns null and getTopics an empty list, so
                                // contactContributors receives no context data and no topics from
                                // it.
                                return CollaborationExceptionHandler.handleErrorStatus(CollaborationUI.contactContributors(part, old, new ICollaborationContextProvider() {
                                    public CollaborationData getContext(final Collection<CollaborationUser> users, final IProgressMonitor progressMonitor) {
                                        Assert.isNotNull(users);
                                        return null;
                                    }

                                    public Collection<URIReference> getTopics(final Collection<CollaborationUser> users, final IProgressMonitor progressMonitor) {
                                        Assert.isNotNull(users);
                                        return Collections.emptyList();
                                    }
                                }, monitor));
                            }
                        });
                    }
                }
            }
        }
    }

}
