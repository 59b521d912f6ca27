package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.foundation.common.URIReference;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

/**
 * A meeting event describes a change sent out to users of a meeting. These changes may include:
 * <ul>
 * <li>Data sent or received
 * <li>Participants changed (e.g. users invited, joined, left or declined)
 * <li>Composing started or cancelled
 * <li>Topics or scope changed
 * </ul>
 */
public final class CollaborationMeetingEvent extends EventObject {

    /**
     * A type constant (value 8) indicating that a data object was received from another participant
     * in this meeting.
     */
    public static final int DATA_RECEIVED = 8;
    /**
     * A type constant (value 5) indicating that a data object was sent to other participants in
     * this meeting.
     */
    public static final int DATA_SENT = 5;
    /**
     * A type constant (value 0) indicating that a user has joined this meeting.
     */
    public static final int USER_JOINED = 0;
    /**
     * A type constant (value 1) indicating that a user has left this meeting.
     */
    public static final int USER_LEFT = 1;

    /**
     * A type constant (value 2) indicating that one or more users have been invited to this
     * meeting.
     */
    public static final int USERS_INVITED = 2;

    /**
     * A type constant (value 3) indicating that a user has resumed composing a message
     * to be sent to other participants.
     */
    public static final int RESUMED_COMPOSING = 3;

    /**
     * A type constant (value 4) indicating that a user has cancelled composing a message
     * to be sent to other participants.
     */
    public static final int CANCELLED_COMPOSING = 4;

    /**
     * A type constant (value 6) indicating that a topic was added.
     */
    public static final int TOPIC_ADDED = 6;

    /**
     * A type constant (value 7) indicating that a topic was removed.
     */
    public static final int TOPIC_REMOVED = 7;

    /**
     * A type constant (value 9) indicating that the URI reference associated with the meeting
     * changed.
     */
    public static final int SCOPE_CHANGED = 9;

    /**
     * A type constant (value 10) indicating that a user declined an invitation.
     */
    public static final int USER_DECLINED = 10;

    /** Identifies this class during serialization. */
    private static final long serialVersionUID = 1L;

    /** The data that caused the event. */
    private final CollaborationData fData;

    /** The meeting topic or scope referenced by the event. */
    private final URIReference fTopic;

    /** The type of event. */
    private final int fType;

    /** The user associated with the event. */
    private final CollaborationUser fUser;

    /**
     * Constructs a new meeting event.
     * 
     * @param source
     *            the meeting that caused the event. Must not be <tt>null</tt>.
     * @param type
     *            the event type. One of the predefined type constants of this class.
     * @param user
     *            the user involved in this event, if any.
     * @param data
     *            the data involved in this event, if any. May be <tt>null</tt>.
     * @param topic
     *            the topic that was added or removed, or the changed scope. May be <tt>null</tt>.
     */
    public CollaborationMeetingEvent(CollaborationMeeting source, int type,
        CollaborationUser user, CollaborationData data, URIReference topic) {
        // The type value is not checked against the constants. Callers must pass one of them for
        // getScope and getTopic to behave as documented.
        super(source);
        // Pre-condition
        Assert.isNotNull(source);
        fUser = user;
        fType = type;
        fData = data;
        fTopic = topic;
    }

    /**
     * Returns the data associated with the event, if any.
     * 
     * @return a collaboration data object, or <tt>null</tt>.
     */
    public CollaborationData getData() {
        return fData;
    }

    /**
     * Returns the associated meeting that caused this event.
     * 
     * @return the meeting for this event.
     */
    public CollaborationMeeting getMeeting() {
        return (CollaborationMeeting)getSource();
    }

    /**
     * Returns the scope changed for this event, if any.
     * 
     * @return a scope, or <tt>null</tt>.
     * 
     * @see #SCOPE_CHANGED
     */
    public URIReference getScope() {
        // The topic field is shared between topic and scope events. Checking the type keeps a
        // topic event from appearing to carry a scope. For example, a TOPIC_ADDED event returns
        // null here.
        if (fType != SCOPE_CHANGED) {
            return null;
        }
        return fTopic;
    }

    /**
     * Returns the topic added or removed for this event, if any.
     * 
     * @return a topic, or <tt>null</tt>.
     * 
     * @see #TOPIC_ADDED
     * @see #TOPIC_REMOVED
     */
    public URIReference getTopic() {
        // A SCOPE_CHANGED event returns null here even though its field holds the scope.
        if (fType != TOPIC_ADDED && fType != TOPIC_REMOVED) {
            return null;
        }
        return fTopic;
    }

    /**
     * Returns the event type, one of the type constants of this class.
     * 
     * @return the event type.
     */
    public int getType() {
        return fType;
    }

    /**
     * Returns the user involved in this event, or <tt>null</tt> if there is no such user.
     * 
     * @return a collaboration user, or <tt>null</tt>.
     * 
     * @see CollaborationUser
     */
    public CollaborationUser getUser() {
        return fUser;
    }

    /**
     * Returns a string describing this event.
     * 
     * @return a string describing this event.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(64);
        builder.append("MeetingEvent[user="); //$NON-NLS-1$
        builder.append(getUser());
        builder.append(",meeting="); //$NON-NLS-1$
        builder.append(getMeeting());
        builder.append(",data="); //$NON-NLS-1$
        builder.append(fData);
        builder.append(",topic="); //$NON-NLS-1$
        // This prints the raw field whatever the type, so scope events show their scope here as
        // well.
        builder.append(fTopic);
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

}
