package com.ibm.team.collaboration.core.session;

import java.util.EventObject;

import org.eclipse.core.runtime.Assert;

/**
 * Event the indicates that some information of the user has changed.
 */
public final class CollaborationUserEvent extends EventObject {

    /** Constant indicating that the collaboration uuid has changed */
    public static final int COLLABORATION_USER_ID_CHANGED = 3;

    /** The constant indicating that the eMail address of the user has changed */
    public static final int EMAIL_CHANGED = 1;

    /** Constant indicating that the Jazz user id has changed */
    public static final int JAZZ_USER_ID_CHANGED = 2;

    /** The constant indicating that the name of the user has changed */
    public static final int NAME_CHANGED = 0;

    /**
     * EventObject's source field is transient, so getUser returns null after deserialization.
     */
    private static final long serialVersionUID = 1L;

    private final int fType;

    /**
     * The constructor.
     * 
     * @param user the changed collaboration user. Must not be <code>null</code>.
     * @param type the type of the changed property. Possible values are
     *        {@link #COLLABORATION_USER_ID_CHANGED}, {@link #JAZZ_USER_ID_CHANGED},
     *        {@link #EMAIL_CHANGED} and {@link #NAME_CHANGED}.
     */
    public CollaborationUserEvent(CollaborationUser user, int type) {

        // A null user already fails in super with IllegalArgumentException, before the assertion.
        super(user);
        Assert.isNotNull(user);
        // Not checked against the four constants (0 to 3), so any int is stored.
        fType = type;
    }

    /**
     * Returns the type of this event. Possible values are {@link #COLLABORATION_USER_ID_CHANGED},
     * {@link #JAZZ_USER_ID_CHANGED}, {@link #EMAIL_CHANGED} and {@link #NAME_CHANGED}.
     * 
     * @return the type of the this event.
     */
    public int getType() {

        return fType;
    }

    /**
     * Returns the changed collaboration user.
     * 
     * @return the user. Won't be <code>null</code>.
     */
    public CollaborationUser getUser() {

        // The cast holds because the constructor accepts only a CollaborationUser as source.
        return (CollaborationUser) source;
    }
}
