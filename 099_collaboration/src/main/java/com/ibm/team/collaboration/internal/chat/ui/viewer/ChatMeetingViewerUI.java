/*
 * Routes a collaboration meeting event into the chat view on the UI thread. manageMeeting opens or
 * creates the chat view through showView, then finds, creates or replaces the meeting's viewer by
 * meeting id. For type 2 it sets whether that viewer is active; for any other type it schedules a
 * background label refresh. Failures to open the view come back as error statuses instead of
 * exceptions, and the caller blocks until the UI work has finished.
 */
package com.ibm.team.collaboration.internal.chat.ui.viewer;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.CollaborationMeetingEvent;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.internal.chat.ui.ChatMessages;
import com.ibm.team.collaboration.ui.viewer.ICollaborationViewerUI;
import com.ibm.team.foundation.client.util.FoundationJob;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

public final class ChatMeetingViewerUI implements ICollaborationViewerUI {

	/**
	 * Returns null when the workbench has no active window, for example while it is starting or
	 * shutting down.
	 */
	private static final IWorkbenchPage getActivePage() {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if (window != null)
			return window.getActivePage();
		return null;
	}

	/**
	 * Returns null both when there is no active page and when the part with this id is not a
	 * ChatMeetingView, so callers must check for null as well as catch PartInitException.
	 */
	static final ChatMeetingView showView() throws PartInitException {
		IWorkbenchPage page = getActivePage();
		if (page != null) {
			// VIEW_CREATE mode creates the view if needed without activating it, so handling an
			// event does not take focus away from the user's current part.
			IViewPart view = page.showView("com.ibm.team.collaboration.ui.internal.chatView", null, IWorkbenchPage.VIEW_CREATE); //$NON-NLS-1$
			if (view instanceof ChatMeetingView)
				return (ChatMeetingView) view;
		}
		return null;
	}

	public IStatus manageMeeting(final CollaborationMeetingEvent aEvent, IProgressMonitor aMonitor) {
		Assert.isNotNull(aEvent);
		// A one-element array lets the anonymous runnable hand its status back, since it can only
		// capture final locals; OK stays in place unless the view cannot be shown.
		final IStatus[] result = new IStatus[] { Status.OK_STATUS };
		final Display display = PlatformUI.getWorkbench().getDisplay();
		// If the display is already disposed, nothing is done and the OK status is returned.
		if (!display.isDisposed())
			// Run on the UI thread and wait for the result
			display.syncExec(new Runnable() {
				public final void run() {
					ChatMeetingView view = null;
					try {
						view = showView();
						if (view == null) {
							result[0] = new Status(IStatus.ERROR, "com.ibm.team.collaboration.chat.rcp.ui", ChatMessages.ChatMeetingViewerUI_0); //$NON-NLS-1$
							return;
						}
					} catch (PartInitException exception) {
						result[0] = new Status(IStatus.ERROR, "com.ibm.team.collaboration.chat.rcp.ui", ChatMessages.ChatMeetingViewerUI_1, exception); //$NON-NLS-1$
						return;
					}

					final CollaborationMeeting meeting = aEvent.getMeeting();
					final String id = meeting.getId();
					Control control = view.getControl();
					try {
						// Redraw stays off while viewers are added or swapped so the view does not
						// flicker, and the finally block turns it back on even if a step throws.
						control.setRedraw(false);
						ChatMeetingViewer viewer = view.getViewer(id);
						if (viewer == null) {
							viewer = new ChatMeetingViewer(meeting);
							view.addViewer(viewer);
						} else if (viewer.isSealed()) {
							viewer = new ChatMeetingViewer(meeting);
							view.replaceViewer(id, viewer);
						}
						int type = aEvent.getType();
						// Type 2 only changes the active viewer; the viewer counts as active only
						// when the data is a MeetingInvitationRequest that is not remote.
						if (2 == type) {
							boolean active = false;
							final CollaborationData data = aEvent.getData();
							if (data instanceof MeetingInvitationRequest) {
								MeetingInvitationRequest request = (MeetingInvitationRequest) data;
								active = !request.isRemote();
							}
							view.setActiveViewer(id, active);
						} else {
							// Refresh the viewer label in the background
							final ChatMeetingViewer finalViewer = viewer;
							// The label is refreshed in a short-priority system job so any work in
							// refreshLabel runs off the UI thread and is not shown to the user as
							// a job.
							Job job = new FoundationJob(ChatMessages.ChatMeetingView_21) {
								protected IStatus runProtected(IProgressMonitor aMonitor) {
									finalViewer.refreshLabel(aMonitor);
									return Status.OK_STATUS;
								}
							};
							job.setPriority(Job.SHORT);
							job.setSystem(true);
							job.schedule();
						}
					} finally {
						control.setRedraw(true);
					}
				}
			});
		// syncExec waits for the runnable, so result[0] already holds the status it set when it is
		// read here.
		return result[0];
	}
}
