/*
 * Event type identifier strings for incoming messages, presence changes and users.
 */
package com.ibm.team.collaboration.ui.event;

public interface ICollaborationTeamEvents{

    public static final String EVENT_INCOMING_MESSAGE= "com.ibm.team.collaboration.incoming.message";

    public static final String EVENT_PRESENCE_CHANGE= "com.ibm.team.collaboration.presence.change";

    public static final String EVENT_USER= "com.ibm.team.collaboration.user";
}
