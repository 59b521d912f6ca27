package com.ibm.team.collaboration.core.session;

/**
 * A client can register a collaboration session listener with a {@link CollaborationSession} to be
 * informed about important state changes related to a session. Ensure that you unregister this
 * listener if you're disposed. Otherwise it may cause memory leaks.
 */
public interface ICollaborationSessionListener {

    /**
     * Informs this session listener about changed global information.
     * 
     * @param event the session event. Won't be <code>null</code>.
     */
    void sessionNotification(CollaborationSessionEvent event);
}
