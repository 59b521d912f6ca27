/*
 * Receives meeting, presence and session events and moves the work into background jobs. Meeting
 * events of types 2 and 8 go to the viewer UI registered for the provider of the meeting's
 * session. Presence changes from users other than a logged-in contributor become workbench
 * notifications, with an avatar and a click action that contacts the contributor. Session events
 * add or remove this manager as a meeting listener, or build an invitation meeting event and send
 * it down the same path as meeting events. Meeting events for a meeting only reach this class
 * after a type 3 session event has registered it on that meeting.
 */
package com.ibm.team.collaboration.internal.ui.manager;

import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;
import com.ibm.team.collaboration.core.meeting.CollaborationMeetingEvent;
import com.ibm.team.collaboration.core.meeting.ICollaborationMeetingListener;
import com.ibm.team.collaboration.core.meeting.MeetingInvitationRequest;
import com.ibm.team.collaboration.core.session.CollaborationPresence;
import com.ibm.team.collaboration.core.session.CollaborationPresenceEvent;
import com.ibm.team.collaboration.core.session.CollaborationSessionEvent;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.core.session.ICollaborationPresenceListener;
import com.ibm.team.collaboration.core.session.ICollaborationSessionListener;
import com.ibm.team.collaboration.internal.ui.CollaborationMessages;
import com.ibm.team.collaboration.internal.ui.viewer.CollaborationViewerUIRegistry;
import com.ibm.team.collaboration.ui.CollaborationUI;
import com.ibm.team.collaboration.ui.viewer.ICollaborationViewerUI;
import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.rcp.core.notification.Notification;
import com.ibm.team.foundation.rcp.core.notification.NotificationInfo;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;

import java.util.Collections;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Collaboration meeting manager running in client workbench. Dispatches {@link CollaborationMeetingEvent}s and 
 * {@link CollaborationPresenceEvent}s to the corresponding collaboration providers.
 */
@SuppressWarnings("restriction")
public final class CollaborationMeetingViewerManager implements ICollaborationPresenceListener, ICollaborationSessionListener, ICollaborationMeetingListener
{	
	/**
	 * Created on first use by getInstance; the synchronized getter keeps concurrent first calls
	 * from creating two instances.
	 */
	private static CollaborationMeetingViewerManager fgInstance = null;
	
	/**
	 * Returns the singleton instance.
	 * @return the singleton instance
	 */
	public static synchronized CollaborationMeetingViewerManager getInstance()
	{
		if (fgInstance == null)
			fgInstance = new CollaborationMeetingViewerManager();
		return fgInstance;
	}
	
	/**
	 * Returns <code>true</code> if the user owns the contributor of one of the logged in repositories.
	 */
	static boolean isLoggedIn(CollaborationUser user)
	{
		Assert.isNotNull(user);
		// A user counts as logged in only when its contributor handle exists, its origin is an
		// ITeamRepository, and the handle has the same item id as that repository's logged-in
		// contributor; every other case returns false.
		IContributorHandle handle = user.getContributor();
		if (handle != null)
		{
			Object origin = handle.getOrigin();
			if (origin instanceof ITeamRepository)
			{
				ITeamRepository repository = (ITeamRepository) origin;
				return handle.sameItemId(repository.loggedInContributor());
			}
		}
		return false;
	}
	
	/**
	 * Private so that getInstance is the only way to obtain an instance.
	 */
	private CollaborationMeetingViewerManager()
	{
		super();
	}
	
	/**
	 * Forwards the meeting event to the appropriate Collaboration UI Provider, asynchronously.
	 */
	public void meetingNotification(final CollaborationMeetingEvent event)
	{
		Assert.isNotNull(event);
		// Only event types 2 and 8 are forwarded; every other type is dropped without scheduling a
		// job.
		switch (event.getType())
		{
		case 2:
		case 8:
			Job job = new FoundationJob(CollaborationMessages.CollaborationMeetingViewerManager_1)
			{
				protected IStatus runProtected(IProgressMonitor monitor)
				{
					return meetingNotification(event, monitor);
				}
			};
			// A system job is hidden from the progress UI, and interactive priority runs it ahead
			// of longer background work.
			job.setPriority(Job.INTERACTIVE);
			job.setSystem(true);
			job.schedule();
			break;
		}
	}
	
	/**
	 * Forwards the meeting event to the appropriate Collaboration UI Provider.
	 * @param event the meeting event
	 * @param monitor the progress monitor or <code>null</code>
	 * @return the status
	 */
	IStatus meetingNotification(final CollaborationMeetingEvent event, final IProgressMonitor monitor)
	{
		Assert.isNotNull(event);
		CollaborationViewerUIRegistry registry = CollaborationViewerUIRegistry.getInstance();
		String providerId = event.getMeeting().getSession().getProvider().getId();
		// A provider with no registered viewer UI is not an error, so the event is acknowledged
		// with OK. ERROR is returned only when the registry reports a viewer but then hands back
		// null.
		if (!registry.hasViewerUI(providerId))
			return Status.OK_STATUS;
		
		ICollaborationViewerUI viewer = registry.getViewerUI(providerId);
		if (viewer != null)
			return viewer.manageMeeting(event, monitor);
		else
			return new Status(IStatus.ERROR, "com.ibm.team.collaboration.rcp.ui", CollaborationMessages.CollaborationMeetingViewerManager_0); //$NON-NLS-1$
	}
	
	public void presenceNotification(final CollaborationPresenceEvent event)
	{
		Assert.isNotNull(event);
		// Initial presence snapshots and presences with an unknown status are ignored, so only
		// real status changes produce a notification.
		if (event.isInitial() || event.getPresence().getStatus().isUnkown())
			return;
		
		Job job = new FoundationJob(CollaborationMessages.CollaborationMeetingViewerManager_3)
		{
			protected IStatus runProtected(IProgressMonitor monitor)
			{
				sendTeamNotification(event, monitor);
				return Status.OK_STATUS;
			}
		};
		// Lower priority than meeting events, because a presence notification is informational.
		job.setPriority(Job.LONG);
		job.setSystem(true);
		job.schedule();
	}
	
	void sendTeamNotification(final CollaborationPresenceEvent event, final IProgressMonitor monitor)
	{
		Assert.isNotNull(event);
		Assert.isNotNull(monitor);

		try
		{
			// The 200 units are split into two 100-unit sub-monitors, one for the presence text
			// and one for the avatar image. When the user has no contributor the image half is
			// never used, and done() in the finally block still closes the task.
			monitor.beginTask(CollaborationMessages.CollaborationMeetingViewerManager_4, 200);
			CollaborationUser user = event.getUser();
			// Presence changes of the locally logged-in user produce no notification.
			if (!isLoggedIn(user))
			{
				CollaborationPresence presence = event.getPresence();
				NotificationInfo info = new NotificationInfo(presence.getText(new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL)), null)
				{
					// Two infos count as the same when their details are equal. The detail is set
					// to the user's UUID below, so repeated changes from one user match.
					public boolean isSameTo(NotificationInfo other)
					{
						return getDetail().equals(other.getDetail());
					}
				};
				final IContributorHandle handle = user.getContributor();
				if (handle != null)
				{
					// A 48x48 avatar is requested, and the image URL is set only when a descriptor
					// comes back.
					ImageDescriptor descriptor = CollaborationUI.getImageDescriptor(handle, 48, 48,	new SubProgressMonitor(monitor, 100, SubProgressMonitor.SUPPRESS_SUBTASK_LABEL));
					if (descriptor != null)
						info.setImageUrl(JazzResources.getConformingURL(JazzResources.createURL(descriptor)));
				}
				info.setDetail(user.getUUID());
				if (handle != null)
				{
					// The click action exists only when there is a contributor handle to contact.
					info.setRunnable(new Runnable()
					{
						public void run()
						{
							// The window, the page and the part can each be null, and in any of
							// those cases clicking does nothing.
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							if (window != null)
							{
								IWorkbenchPage page = window.getActivePage();
								if (page != null)
								{
									final IWorkbenchPart part = page.getActivePart();
									if (part != null)
									{
										Job job = new FoundationJob(CollaborationMessages.CollaborationMeetingViewerManager_5)
										{
											protected IStatus runProtected(IProgressMonitor monitor)
											{
												return CollaborationUI.contactContributors(part, Collections.singleton(handle), null, monitor);
											}
										};
										job.setPriority(Job.INTERACTIVE);
										// Not a system job, so this contact action, started by the
										// user, shows up in the progress UI.
										job.setSystem(false);
										job.schedule();
									}
								}
							}
						}
					});
				}
				Notification.send("com.ibm.team.collaboration.presence.change", info); //$NON-NLS-1$
			}
		}
		finally
		{
			monitor.done();
		}
	}

	public void sessionNotification(final CollaborationSessionEvent event)
	{
		Assert.isNotNull(event);
		// Read before the switch so the invitation job can capture it as a final local.
		final CollaborationMeeting meeting = event.getMeeting();
		switch (event.getType())
		{
		case 2:
		{
			// must be session invitation
			Job job = new FoundationJob(CollaborationMessages.CollaborationMeetingViewerManager_2)
			{
				protected IStatus runProtected(IProgressMonitor monitor)
				{
					// Builds a type 2 meeting event sent by the session's own user, with an
					// invitation request for the event's user, and passes it straight to the
					// synchronous meetingNotification on the job thread.
					return meetingNotification(new CollaborationMeetingEvent(
								meeting, 
								2, 
								meeting.getSession().getUser(), 
								new MeetingInvitationRequest(Collections.singleton(event.getUser()), true), 
								null), 
							monitor);
				}
			};
			job.setPriority(Job.INTERACTIVE);
			job.setSystem(true);
			job.schedule();
			break;
		}
		case 3:
			// Type 3 subscribes this manager so later events of the meeting reach
			// meetingNotification, and type 4 unsubscribes it. Both run on the caller's thread
			// without a job.
			meeting.addMeetingListener(this);
			break;
		case 4:
			meeting.removeMeetingListener(this);
			break;
		}
	}
}
