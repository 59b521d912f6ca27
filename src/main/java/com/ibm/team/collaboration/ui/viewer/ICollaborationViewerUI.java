package com.ibm.team.collaboration.ui.viewer;

import com.ibm.team.collaboration.core.meeting.CollaborationMeetingEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Lets viewer code pass meeting events to UI meeting managers, which report the outcome through
 * the returned status.
 */
public interface ICollaborationViewerUI {
	/**
	 * Check with UI meeting managers to determine what should be done
	 * with a meeting that may need to be created, joined or left.
	 * 
	 * If there is no error, then ok status should be returned.
	 * 
	 * @param meetingEvent the meeting event to handle
	 * @param progressMonitor the progress monitor
	 * @return the resulting status
	 */
	public IStatus manageMeeting(CollaborationMeetingEvent meetingEvent, IProgressMonitor progressMonitor);
}
