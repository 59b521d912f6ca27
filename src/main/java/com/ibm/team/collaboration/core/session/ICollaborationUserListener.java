package com.ibm.team.collaboration.core.session;

/**
 * A client can register a collaboration user listener with a {@link CollaborationUser} to be
 * informed about important state changes related to user. Ensure that you unregister this listener
 * if you're disposed. Otherwise it may cause memory leaks.
 */
public interface ICollaborationUserListener {

    /**
     * Informs this user listener about a changed user property.
     * 
     * @param event the user event. Won't be <code>null</code>.
     */
    void userNotification(CollaborationUserEvent event);
}
