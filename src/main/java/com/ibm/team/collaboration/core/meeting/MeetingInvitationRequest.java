package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;

/**
 * <p>
 * The passed <code>CollaborationData</code> can be invitations or responses
 * to invitations.
 * </p>
 */
public class MeetingInvitationRequest extends CollaborationData {

    private final boolean fRemote;
    private final Collection<CollaborationUser> fUsers;

    /**
     * Creates a new <code>MeetingInvitationRequest</code> instance.
     *
     * @param users invitees
     * @param remote resource invitation or response
     */
    public MeetingInvitationRequest( Collection<CollaborationUser> users, boolean remote ) {
        // This constructor gets a freshly generated message id and leaves message, type and data
        // null.
        super(CollaborationData.generateId(), null, null, null );
        Assert.isNotNull(users);
        fRemote = remote;
        // Invitees are copied, so later changes to the caller's collection do not affect this
        // request.
        fUsers = new ArrayList<>(users);
    }

    /**
     * Constructs a new <code>MeetingInvitationRequest</code> instance with all
     * required fields set.
     *
     * @param messageId invitation message identifier
     * @param message the invitation message
     * @param messageType describes the message type
     * @param users invitees
     * @param remote resource invitation or response
     * @param data arbitrary additional data
     */
    public MeetingInvitationRequest(String messageId, String message, String messageType,
        Collection<CollaborationUser> users, boolean remote, Object data) {
        // Here the caller supplies the message id instead of having one generated.
        super( messageId, message, messageType, data );
        Assert.isNotNull( users );
        fRemote = remote;
        fUsers = new ArrayList<>( users );
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object object) {
        if (super.equals(object)) {
            if (object instanceof MeetingInvitationRequest) {
                MeetingInvitationRequest request =
                    (MeetingInvitationRequest) object;
                return request.getUsers().equals(fUsers);
            }
        }
        return false;
    }

    /**
     * <p>
     * Obtain the users invited.
     * </p>
     * <p>
     * This method will return an unmodifiable collection.
     * </p>
     *
     * @return an unmodifiable collection of <code>CollaborationUser</code>
     *   objects.
     */
    public final Collection<CollaborationUser> getUsers() {
        // This is a read-only view of the internal copy, and that copy is never changed after
        // construction.
        return Collections.unmodifiableCollection(fUsers);
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // An ArrayList hash depends on element order, so the same invitees in a different order
        // hash differently.
        return 31 * super.hashCode() + fUsers.hashCode();
    }

    /*
     *  Set to true, indicates this class is an invitation request.
     *
     * @see com.ibm.team.collaboration.core.meeting.CollaborationData#isInvitation()
     */
    @Override
    public final boolean isInvitation() {
        // The method is final, so every instance reports itself as an invitation, responses
        // included, whatever isRemote returns.
        return true;
    }

    /**
     * Remote meeting response or invitation.
     *
     * @return true when this is a remote invitation or response
     */
    public final boolean isRemote() {
        return fRemote;
    }

}
