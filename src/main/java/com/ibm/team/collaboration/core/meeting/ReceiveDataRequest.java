package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;

import java.io.OutputStream;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * <p>
 * Derived ReceiveDataRequest instances are passed by provider implementations
 * to clients when data has been sent to this local user.
 * </p>
 * <p>
 * User has to accept data, to trigger data transfer to start.
 * </p>
 * <p>
 * Derived classes are expected to implement <code>equals/hashCode</code>.
 * </p>
 */
public abstract class ReceiveDataRequest extends CollaborationData {

    /**
     * The sender is set once by the constructor and never null. equals and hashCode are redeclared
     * abstract in this class, so every subclass must define them itself.
     */
    private final CollaborationUser fUser;

    /**
     * Constructor used by providers when implementing receive data
     * requests.
     *
     * @param id id of the request
     * @param user
     *            the peer who start the <code>ReceiveDataRequest</code>,
     *            the sender side
     * @param message notification message content
     * @param messageType type of text message content
     */
    protected ReceiveDataRequest(String id, CollaborationUser user,
        String message, String messageType) {
        // Data is always null here, so subclasses expose the transfer through accept, getName and
        // getDescription instead.
        super( id, message, messageType, null );
        Assert.isNotNull( user );
        fUser = user;
    }

    /**
     * Accepts the incoming data and writes it to the specified target.
     *
     * @param target data receiver
     * @param monitor to report progress or cancellation to
     * @return status providing information about data transfer completion
     */
    public abstract IStatus accept(OutputStream target, IProgressMonitor monitor);

    /**
     * Use decline to indicate a user to not accept data to be received.
     *
     * @return status indicating method was successful
     */
    public abstract IStatus decline();

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public abstract boolean equals(Object object);

    /**
     * A descriptional output for the incoming data transfer.
     *
     * @return descriptional data text
     */
    public abstract String getDescription();

    /**
     * The file name of the data transfer.
     *
     * @return filename of the data being sent
     */
    public abstract String getName();


    /**
     * The initiating user of data transfer.
     *
     * @return the sending user
     */
    public final CollaborationUser getUser() {
        return fUser;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public abstract int hashCode();

    /*
     * ReceiveDataRequest by definition is always a receive notification.
     * @see com.ibm.team.collaboration.core.meeting.CollaborationData#isReceive()
     */
    @Override
    public final boolean isReceive() {
        // The method is final, so every subclass reports a receive notification regardless of how
        // it implements accept or decline.
        return true;
    }
}
