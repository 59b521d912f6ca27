package com.ibm.team.collaboration.core.service;

import com.ibm.team.collaboration.core.session.CollaborationSession;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

/**
 * Provides information about the state of a communication service.
 * <p>
 * These events are posted through the listeners that are registered with the
 * communication service.
 * <p>
 * <b>Note:</b> This event is not intended to be extended by clients and was not
 * designed to be extended.
 * </p>
 */
public final class CollaborationServiceEvent extends EventObject {

    /**
     * Event type for the case when a collaboration session is activated.
     */
    public static final int SESSION_ACTIVATED = 1;

    /**
     * Event type integer for the case when a collaboration session is
     * deactivated.
     */
    public static final int SESSION_DEACTIVATED = 2;

    private static final long serialVersionUID = 1L;

    private final int fType;

    /**
     * Constructs a new communication event.
     * 
     * @param session
     *            - the collaboration session that is the source of the event.
     * @param type
     *            - the type of the event.
     * @throws IllegalArgumentException
     *             in case the session is <code>null</code>.
     */
    public CollaborationServiceEvent(CollaborationSession session, int type) {
        // The super call must come first, so the null check can only follow it. EventObject's
        // constructor already throws IllegalArgumentException for a null source.
        super(session);
        Assert.isNotNull(session);
        // Any int is accepted; the value is not checked against SESSION_ACTIVATED or
        // SESSION_DEACTIVATED.
        fType = type;
    }

    /**
     * Returns the collaboration session that is the source of this event.
     * 
     * @return the collaboration session that is the source of this event.
     */
    public CollaborationSession getSession() {
        // The cast holds because the only constructor takes a CollaborationSession and the class
        // is final.
        return (CollaborationSession) source;
    }

    /**
     * Returns the type of this event.
     * 
     * @return the type of this event.
     */
    public int getType() {
        return fType;
    }

    /**
     * Returns a string representation of this event.
     * 
     * @return the string representation of this event.
     */
    public String toString() {
        // 64 is only the starting capacity; the builder grows for longer session strings.
        StringBuilder stringBuilder = new StringBuilder(64);
        stringBuilder.append("ServiceEvent[session="); //$NON-NLS-1$
        stringBuilder.append(source.toString());
        stringBuilder.append("]"); //$NON-NLS-1$
        return stringBuilder.toString();
    }
}
