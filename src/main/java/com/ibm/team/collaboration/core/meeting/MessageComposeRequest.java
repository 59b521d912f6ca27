/*
 * Carries a message and its type as compose-request data with no attached payload, and matches
 * only other compose requests that the base class also finds equal.
 */
package com.ibm.team.collaboration.core.meeting;

/**
 * Request to compose a message.
 *
 */
public class MessageComposeRequest extends CollaborationData{

    /**
     * Takes its id from CollaborationData.generateId instead of from the caller.
     */
    public MessageComposeRequest(String message, String messageType) {
        super( CollaborationData.generateId(), message, messageType, null );
    }

    public MessageComposeRequest( String id, String message, String messageType) {
        super( id, message, messageType, null );
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        // Checking the type first means another CollaborationData subclass with the same fields is
        // never equal to this request.
        if( object instanceof MessageComposeRequest) {
            return super.equals( object );
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        return super.hashCode() + 17;
    }

    /*
     * MessageComposeRequest is always a compose request.
     */
    @Override
    public final boolean isCompose() {
        return true;
    }
}
