package com.ibm.team.collaboration.core.session;

import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.service.DefaultCollaborationService;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;

/**
 * Provides information about the availability of a user participating in a
 * session.
 * <p>
 * Note that this class was not designed to be subclassed by other clients.
 * </p>
 * 
 * @see CollaborationPresenceStatus
 */
public abstract class CollaborationPresence {

    /**
     * IDENTITY mode ignores a second add of the same instance. Distinct listeners that are equal
     * are both kept.
     */
    private final ListenerList fPresenceListeners= new ListenerList(ListenerList.IDENTITY);

    private final CollaborationSession fSession;

    /**
     * Stays STATUS_UNKNOWN until setStatus is called, so the is* queries report unknown for a new
     * presence.
     */
    private CollaborationPresenceStatus fStatus= CollaborationPresenceStatus.STATUS_UNKNOWN;

    private final CollaborationUser fUser;

    /**
     * Constructs a new instance of this class for the specified session and user.
     * The presence listener of the default collaboration service is registered
     * with the new presence.
     * 
     * @param session the session, for which the status is to be maintained.
     * @param user
     *            the user within the context of the session.
     * @throws IllegalArgumentException
     *             in case any of the arguments is <code>null</code>.
     * 
     * @see ICollaborationPresencePublisher
     * @see #setStatus(CollaborationPresenceStatus)
     */
    protected CollaborationPresence(CollaborationSession session, CollaborationUser user) {
        Assert.isNotNull(session);
        Assert.isNotNull(user);
        fSession= session;
        fUser= user;

        // From construction on, every presence reports to the default service's listener, before
        // any client listener is added. The default service instance must already be available
        // here.
        fPresenceListeners.add(DefaultCollaborationService.getInstance().getPresenceListener());
    }

    /**
     * Adds the provided presence listener.
     * 
     * @param presenceListener
     *            - an <code>ICollaborationPresenceListener</code>.
     * 
     * @throws IllegalArgumentException
     *             in case the listener is <code>null</code>.
     */
    public final void addPresenceListener(ICollaborationPresenceListener presenceListener) {
        Assert.isNotNull(presenceListener);
        fPresenceListeners.add(presenceListener);
    }

    /**
     * Indicates whether the provided object is equal to this object.
     * 
     * @param object
     *            the object to compare with.
     * @return <code>true</code> in case the provided object is equal to this
     *         object, <code>false</code> otherwise.
     */
    public boolean equals(Object object) {
        if (object instanceof CollaborationPresence) {
            CollaborationPresence presence= (CollaborationPresence) object;
            // Equality depends only on the user; session and status are ignored. Two presences for
            // the same user in different sessions are equal.
            return presence.fUser.equals(fUser);
        }
        // For any object that is not a presence, including null, this identity check yields false.
        return super.equals(object);
    }

    /**
     * Informs any registered presence listeners about the fact that the
     * previously provided information has been changed.
     * <p>
     * Note that this method only posts an event through the listener and does
     * not change any of the values associated with this presence.
     * </p>
     * 
     * @param initial
     *            <code>true</code> in case the associated status was
     *            initially set, <code>false</code> otherwise. Note that this
     *            must aligned with <code>isInitial()</code> of the posted
     *            presence event.
     */
    protected void firePresenceChanged(final boolean initial) {
        // Holding the list's monitor serializes concurrent firings. Every listener runs while the
        // lock is held, so a slow listener delays other notifications.
        synchronized (fPresenceListeners) {
            // The loop walks this array, so adding or removing a listener during notification does
            // not disturb the iteration.
            Object listeners[]= fPresenceListeners.getListeners();
            for (Object object : listeners) {
                final ICollaborationPresenceListener listener= (ICollaborationPresenceListener) object;
                // SafeRunner logs an exception from one listener and moves on, so the remaining
                // listeners are still notified.
                SafeRunner.run(new ISafeRunnable() {

                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        // Each listener gets its own event carrying the caller's initial flag,
                        // which must match the reason for firing.
                        listener.presenceNotification(new CollaborationPresenceEvent(CollaborationPresence.this, initial));
                    }
                });
            }
        }
    }

    /**
     * Returns the object for publishing new status information about the
     * presence to the service provider infrastructure.
     * 
     * @return object that can be used to publish new status information about
     *         this presence.
     */
    public abstract ICollaborationPresencePublisher getPublisher();

    /**
     * Returns the session for this presence.
     * 
     * @return the session for this presence.
     */
    public CollaborationSession getSession() {
        return fSession;
    }

    /**
     * Returns the current status of this presence. By default, the status is
     * <code>CollaborationPresenceStatus#STATUS_UNKNOWN</code>.
     * 
     * @return the current status of this presence.
     */
    public final CollaborationPresenceStatus getStatus() {
        return fStatus;
    }

    /**
     * Returns a status that is identified by the provided text and which is
     * related to a standard status. In case that the text is the text of the
     * standard status, parameter <i>standard </i> is returned; otherwise the
     * status is obtained from the session. Clients may override.
     * 
     * @param standard
     *            the standard to which the status is related.
     * @param text
     *            the text associated with the status.
     * @return the status associated with this text.
     * @throws IllegalArgumentException
     *             in case the provided standard is <code>null</code>, the
     *             text is <code>null</code>, or the text is the empty string.
     * 
     * @see CollaborationSession#getStatus(CollaborationPresenceStatus, String)
     */
    protected CollaborationPresenceStatus getStatus(CollaborationPresenceStatus standard, String text) {
        Assert.isNotNull(standard);
        Assert.isNotNull(text);
        Assert.isLegal(!"".equals(text), "Text must not be empty."); //$NON-NLS-1$ //$NON-NLS-2$

        // If the text equals the standard's own text, the standard instance itself is returned
        // without asking the session.
        if (text.equals(standard.getText())) {
            return standard;
        }
        // Any other text is resolved by the session against the given standard.
        return fSession.getStatus(standard, text);
    }

    /**
     * Returns the text representation of this status. This value is provided by
     * the communication provider.
     * <p>
     * May return <code>null</code> if no text is available.
     * </p>
     * 
     * @param monitor
     *            - to report progress. null if no progress feedback is needed.
     * 
     * @return the text representation of this status. Could be
     *         <code>null</code> if not available (yet)
     */
    public abstract String getText(IProgressMonitor monitor);

    /**
     * Returns the user within the context of the session.
     * 
     * @return the user within the context of the session.
     */
    public final CollaborationUser getUser() {
        return fUser;
    }

    /**
     * Calculates a hash code for this presence. In order to be consistent with
     * the <code>equals</code> method, the calculation is exclusively based on
     * the user.
     * 
     * @return an integer suitable for use in hashtables.
     */
    public int hashCode() {
        // Uses only the user, so it stays consistent with equals.
        return fUser.hashCode();
    }

    /**
     * Returns whether the user associated with this presence is active.
     * 
     * @return <code>true</code> in case the user associated with this presence
     *         is active, <code>false</code> otherwise.
     */
    public final boolean isActive() {
        return fStatus.isActive();
    }

    /**
     * Returns whether the user associated with this presence is available.
     * 
     * @return <code>true</code> in case the user associated with this presence
     *         is available, <code>false</code> otherwise.
     */
    public final boolean isAvailable() {
        return fStatus.isAvailable();
    }

    /**
     * Returns whether the user associated with this presence is offline.
     * 
     * @return <code>true</code> in case the user associated with this presence
     *         is offline, <code>false</code> otherwise.
     */
    public final boolean isOffline() {
        return fStatus.isOffline();
    }

    /**
     * Returns whether the user associated with this presence is unknown.
     * 
     * @return <code>true</code> in case the user associated with this presence
     *         is unknown, <code>false</code> otherwise.
     */
    public final boolean isUnkown() {
        return fStatus.isUnkown();
    }

    /**
     * Removes the provided listener.
     * 
     * @param presenceListener
     *            - an <code>ICollaborationPresencePublisher</code>.
     * 
     * @throws IllegalArgumentException
     *             in case the listener is <code>null</code>.
     */
    public final void removePresenceListener(ICollaborationPresencePublisher presenceListener) {
        Assert.isNotNull(presenceListener);
        fPresenceListeners.remove(presenceListener);
    }

    /**
     * Sets the status that is associated with this presence. Note that this
     * method does not notify any listeners; clients can use
     * <code>firePresenceChanged</code> for that. Clients may override.
     * 
     * @param status
     *            the new status that is to be associated with this presence.
     * @throws IllegalArgumentException
     *             in case than the status is <code>null</code>.
     */
    protected void setStatus(CollaborationPresenceStatus status) {
        Assert.isNotNull(status);
        // Listeners are not told; the caller must call firePresenceChanged after the change.
        fStatus= status;
    }

    public String toString() {
        StringBuilder stringBuffer= new StringBuilder(64);
        stringBuffer.append("Presence[session="); //$NON-NLS-1$
        stringBuffer.append(fSession.toString());
        stringBuffer.append(",user="); //$NON-NLS-1$
        stringBuffer.append(fUser.toString());
        stringBuffer.append(",status="); //$NON-NLS-1$
        stringBuffer.append(fStatus.toString());
        stringBuffer.append("]"); //$NON-NLS-1$
        return stringBuffer.toString();
    }
}
