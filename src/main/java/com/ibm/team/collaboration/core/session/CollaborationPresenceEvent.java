package com.ibm.team.collaboration.core.session;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

/**
 * Notifies about the availability of a user participating in a session.
 * <p>
 * <b>Note:</b> This event is not intended to be extended by clients and was not designed to be extended.
 * </p>
 */
public final class CollaborationPresenceEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final boolean fInitial;

    /**
     * Constructs a new presence event.
     * 
     * @param presence
     *            - the presence that is the source of the event.
     * @param initial
     *            - <code>true</code> in case the presence status was
     *            initially set, <code>false</code> otherwise.
     * @throws IllegalArgumentException
     *             in case the presence is <code>null</code>.
     */
    public CollaborationPresenceEvent(CollaborationPresence presence, boolean initial) {
        // EventObject rejects a null source here, before the assertion runs.
        super(presence);
        Assert.isNotNull(presence);
        // Receivers read this through isInitial to tell the first status assignment apart from
        // later changes.
        fInitial= initial;
    }

    /**
     * Returns the presence that is the source of this event.
     * 
     * @return the presence that is the source of this event.
     */
    public CollaborationPresence getPresence() {
        // The cast holds because the only constructor takes a CollaborationPresence and the class
        // is final.
        return (CollaborationPresence) source;
    }

    /**
     * Returns the user, which is associated with the presence that is changing
     * its state. Note that this is a convenience method and is equivalent to
     * calling <i>event.getPresence().getUser()</i>.
     * 
     * @return the user, which is associated with the presence that is changing
     *         its state.
     */
    public CollaborationUser getUser() {
        // Same result as getPresence().getUser().
        return ((CollaborationPresence) source).getUser();
    }

    /**
     * Returns whether the status is initially set.
     * 
     * @return <code>true</code> in case the presence status was initially
     *         set, <code>false</code> otherwise.
     */
    public boolean isInitial() {
        return fInitial;
    }
}
