package com.ibm.team.collaboration.core.service;

/**
 * Informs about the state of the session and its provider.
 * <p>
 * Clients interested in these events should implement this interface and
 * register with the service. Clients are free to unregister by calling
 * <code>removeServiceListener</code>. In case the service processes events
 * in a dedicated thread, clients should not perform long-running synchronous
 * operations. 
 * </p>
 * 
 * @see CollaborationServiceEvent
 */
public interface ICollaborationServiceListener {

    /**
     * Sent when the state of the underlying collaboration service has
     * changed, possibly triggering new actions on the clients.
     * <p>
     * Clients are free to unregister using the
     * <code>removeServiceListener</code> method. In case the service processes
     * events in a dedicated thread, notifications should not perform
     * long-running synchronous operations.
     * </p>
     * 
     * @param serviceEvent
     *            - the service event.
     */
    void serviceNotification(CollaborationServiceEvent serviceEvent);
}
