package com.ibm.team.collaboration.core.session;

/**
 * A client can register a collaboration presence listener to be informed about changed
 * presences. Ensure that you unregister this listener if you're disposed. Otherwise it may cause
 * memory leaks.
 */
public interface ICollaborationPresenceListener {

    /**
     * Informs this presence listener about a changed presence.
     * 
     * @param event the presence event. Won't be <code>null</code>.
     */
    public void presenceNotification(CollaborationPresenceEvent event);
}
