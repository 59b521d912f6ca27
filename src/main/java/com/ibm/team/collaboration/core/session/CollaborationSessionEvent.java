package com.ibm.team.collaboration.core.session;

import com.ibm.team.collaboration.core.meeting.CollaborationData;
import com.ibm.team.collaboration.core.meeting.CollaborationMeeting;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

/**
 * Event which indicates that some information in a collaboration session has changed.
 */
public final class CollaborationSessionEvent extends EventObject {

    /** The constant indicating that the session user has been logged in */
    public static final int USER_LOGGED_IN = 0;

    /** The constant indicating that the session user has been logged out */
    public static final int USER_LOGGED_OUT = 1;

    /** The constant indicating that a meeting invitation is received */
    public static final int USER_INVITED = 2;

    /** The constant indicating that a meeting is being created */
    public static final int MEETING_CREATED = 3;

    /** The constant indicating that a meeting is being destroyed */
    public static final int MEETING_DESTROYED = 4;

    /**
     * EventObject's source field is transient, so a deserialized event returns null from
     * getSession.
     */
    private static final long serialVersionUID = 1L;

    private final CollaborationData fData;
    private final CollaborationMeeting fMeeting;
    private final int fType;
    private final CollaborationUser fUser;

    /**
     * Package-private, so only the session's fire methods build these events. The type is not
     * checked against the five constants, and meeting, data and user may be null depending on it.
     */
    CollaborationSessionEvent(CollaborationSession session, int type, CollaborationMeeting meeting, CollaborationData data,
        CollaborationUser user) {

        // super already throws IllegalArgumentException for a null session, before the assertion
        // runs.
        super(session);
        Assert.isNotNull(session);
        fType = type;
        fMeeting = meeting;
        fData = data;
        fUser = user;
    }

    /**
     * Returns the data received in the meeting invitation.
     * 
     * @return the data received in the meeting. Won't be <code>null</code> if the type is
     *         {@link #USER_INVITED}, <code>null</code> otherwise.
     */
    public CollaborationData getData() {
        return fData;
    }

    /**
     * Returns the changed meeting, or the meeting which the user is invited to.
     * 
     * @return the meeting. Won't be <code>null</code> if the type is {@link #MEETING_CREATED} or
     *         {@link #MEETING_DESTROYED} or {@link #USER_INVITED}, <code>null</code> otherwise.
     */
    public CollaborationMeeting getMeeting() {
        return fMeeting;
    }

    /**
     * Returns the session that fired this event.
     * 
     * @return the session. Won't be <code>null</code>.
     */
    public CollaborationSession getSession() {
        // The cast holds because the constructor accepts only a CollaborationSession as source.
        return (CollaborationSession) source;
    }

    /**
     * Returns the type of this collaboration session event. Possible values are
     * <ul>
     * <li>{@link #USER_LOGGED_IN},</li>
     * <li>{@link #USER_LOGGED_OUT},</li>
     * <li>{@link #MEETING_CREATED}.</li>
     * <li>{@link #MEETING_DESTROYED}.</li>
     * <li>{@link #USER_INVITED}.</li>
     * </ul>
     * 
     * @return the type
     */
    public int getType() {
        return fType;
    }

    /**
     * Returns the inviting user or the user donated logged in or logged out. For
     * {@link #USER_LOGGED_IN} and {@link #USER_LOGGED_OUT} events this is always the session's
     * user.
     * 
     * @return the inviting user. Won't be <code>null</code> if the type is {@link #USER_INVITED},
     *         {@link #USER_LOGGED_IN} or {@link #USER_LOGGED_OUT}, <code>null</code> otherwise.
     */
    public CollaborationUser getUser() {
        return fUser;
    }

    /**
     * {@inheritDoc}
     */
    public String toString() {
        final StringBuilder builder = new StringBuilder(64);
        builder.append("SessionEvent["); //$NON-NLS-1$
        builder.append("session="); //$NON-NLS-1$
        // Delegates to the session's toString, which prints the session user.
        builder.append(source.toString());
        builder.append(']');
        return builder.toString();
    }
}
