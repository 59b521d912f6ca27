package com.ibm.team.collaboration.core.meeting;

/**
 * Listener to collaboration meeting events.
 */
public interface ICollaborationMeetingListener {

    /**
     * Notifies this listener that an event concerning a collaboration meeting has occurred.
     * 
     * @param event
     *            a meeting event describing the received event.
     */
    void meetingNotification(CollaborationMeetingEvent event);

}
