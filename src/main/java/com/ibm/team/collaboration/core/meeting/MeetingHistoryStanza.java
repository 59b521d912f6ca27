package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;

import org.eclipse.core.runtime.Assert;

/**
 * A MeetingHistoryStanza identifies a past message that has been
 * received as part of a meeting's history.
 */
public class MeetingHistoryStanza extends CollaborationData {

    private final boolean fLast;
    private final CollaborationUser fUser;

    /**
     * History stanzas carry no data object, so null is always passed as data. The user must not be
     * null.
     */
    public MeetingHistoryStanza( String id, String message, String messageType,
        CollaborationUser user, boolean last, long stamp) {
        super(id, message, messageType, null, stamp);
        Assert.isNotNull(user);
        fUser = user;
        fLast = last;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        // Two stanzas are equal only when the base fields match and the other object is also a
        // history stanza from an equal user. fLast is not compared.
        if (super.equals(object)) {
            if (object instanceof MeetingHistoryStanza) {
                MeetingHistoryStanza stanza = (MeetingHistoryStanza) object;
                return stanza.getUser().equals(fUser);
            }
        }
        return false;
    }

    /**
     * indicates user originating this message
     *
     * @return the originating user
     */
    public final CollaborationUser getUser() {
        return fUser;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The user is mixed into the base hash, consistent with equals also requiring equal users.
        return 31 * super.hashCode() + fUser.hashCode();
    }

    /*
     * History stanzas are always history entries.
     */
    @Override
    public final boolean isHistory() {
        return true;
    }

    /**
     * indicates history iteration has come to and end
     *
     * @return true when last stanza has been received
     */
    public final boolean isLast() {
        return fLast;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // Only data, message and user are listed; the id, the type and the last flag are left out.
        StringBuilder builder = new StringBuilder( 64 );
        builder.append( "Stanza[data="); //$NON-NLS-1$
        builder.append( getData() );
        builder.append( ",message="); //$NON-NLS-1$
        builder.append( getMessage() );
        builder.append( ",user="); //$NON-NLS-1$
        builder.append( fUser );
        builder.append( "]" ); //$NON-NLS-1$
        return builder.toString();
    }
}
