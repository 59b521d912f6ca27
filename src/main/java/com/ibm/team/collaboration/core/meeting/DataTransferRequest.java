package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;

/**
 * A data transfer request contains collaboration data and the intended set of recipients.
 */
public class DataTransferRequest extends CollaborationData {

    /** The intended recipients. */
    private final Collection<CollaborationUser> fUsers;

    /**
     * Creates a new data transfer request from a send data request.
     * 
     * @param request
     *            the originating request.
     */
    public DataTransferRequest(SendDataRequest request) {
        super(request.getId(), request.getMessage(), request.getMessageType(), request.getData());
        // The request's user collection is kept as returned, without a copy or a null check here.
        // This differs from the other constructor.
        fUsers = request.getUsers();
    }

    /**
     * Creates a new data transfer request.
     * 
     * @param id
     *            the identifier of this request.
     * @param message
     *            an optional message to display to users.
     * @param messageType
     *            identifies the type of message included in this request.
     * @param users
     *            the intended recipients of the collaboration data. Must not be <tt>null</tt>.
     * @param data
     *            the data object to transfer. Must not be <tt>null</tt>.
     */
    public DataTransferRequest(String id, String message, String messageType,
        Collection<CollaborationUser> users, Object data) {
        super(id, message, messageType, data);
        // These checks run after the superclass constructor, so it already sees a null data
        // argument before this assertion fails.
        Assert.isNotNull(data);
        Assert.isNotNull(users);
        // This copies the users, so later changes to the caller's collection do not change the
        // recipients. Duplicates are kept.
        fUsers = new ArrayList<CollaborationUser>(users);
    }

    /**
     * Returns the intended recipients of this request.
     * 
     * @return an unmodifiable collection of the intended recipients of this request.
     */
    public final Collection<CollaborationUser> getUsers() {
        // Every call returns a new read-only wrapper around the same stored collection.
        return Collections.unmodifiableCollection(fUsers);
    }

    /**
     * Indicates whether this request is for transferring content. Always <tt>true</tt> for data
     * transfer requests.
     * 
     * @return <tt>true</tt>.
     */
    @Override
    public final boolean isTransfer() {
        return true;
    }

}
