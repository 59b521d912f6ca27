package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationSession;
import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.foundation.common.text.XMLString;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;

/**
 * A live meeting with one or more participants. This base class defines all behavior common to
 * meetings, but the true functionality is provided by subclasses. This class defines <i>send</i>,
 * <i>invite</i>, <i>join</i>, and <i>leave</i> operations, as well as describes the type of the
 * underlying meeting capabilities. Subclasses implement the abstract operations
 * {@link #doInvite}, {@link #doJoin}, {@link #doLeave} and {@link #doSend} as well as
 * {@link #getCapabilities()}.
 * <p>
 * Participants, topics and the scope of the meeting are tracked by this class, and changes to them
 * are reported to the registered {@link ICollaborationMeetingListener meeting listeners}.
 * </p>
 */
public abstract class CollaborationMeeting {

    /** The meeting configuration used when starting this meeting. */
    private final MeetingConfiguration fConfiguration;
    /** The current users in this meeting. Never <tt>null</tt>. */
    private final Collection<CollaborationUser> fCurrentParticipants = new LinkedHashSet<CollaborationUser>(
        2);
    /** The current scope associated with this meeting. */
    URIReference fCurrentScope = null;
    /** The current topics associated with this meeting. */
    private final Collection<URIReference> fCurrentTopics = Collections
        .synchronizedSet(new LinkedHashSet<URIReference>(2));
    /** The meeting listeners. */
    private final ListenerList fMeetingListeners = new ListenerList(ListenerList.IDENTITY);
    /** The scope that was sent out last. */
    private URIReference fSentScope;
    /** The topics that were already sent out. */
    private final Collection<URIReference> fSentTopics = new HashSet<URIReference>(2);
    /** The backing session for this meeting. */
    final CollaborationSession fSession;

    /**
     * Creates a new collaboration meeting.
     * 
     * @param session
     *            the session that created this meeting. Must not be <tt>null</tt>.
     * @param configuration
     *            the meeting configuration. Must not be <tt>null</tt>.
     */
    protected CollaborationMeeting(CollaborationSession session, MeetingConfiguration configuration) {
        // Pre-condition
        Assert.isNotNull(session);
        Assert.isNotNull(configuration);
        fSession = session;
        fConfiguration = configuration;
    }

    /**
     * Adds a meeting listener to receiving events concerning this meeting. If the listener had
     * previously been added then no effect occurs.
     * 
     * @param listener
     *            the meeting listener to add. Must not be <tt>null</tt>.
     * 
     * @see #removeMeetingListener(ICollaborationMeetingListener)
     */
    public final void addMeetingListener(ICollaborationMeetingListener listener) {
        // Pre-condition
        Assert.isNotNull(listener);
        // The list compares listeners by identity. Two distinct but equal listener objects are
        // both registered and both notified.
        fMeetingListeners.add(listener);
    }

    /**
     * Adds a topic to this meeting. Topics allow the meeting to be associated with one or more
     * items. Listeners are informed when a topic has been added.
     * 
     * @param topic
     *            the topic to add. Must not be <tt>null</tt>.
     * 
     * @return a boolean indicating whether the topic was added.
     */
    public boolean addTopic(URIReference topic) {
        // Pre-condition
        Assert.isNotNull(topic);
        // The set is synchronized, so the add is atomic. The event fires only for a new topic, and
        // it fires after the set's lock has been released.
        boolean result = fCurrentTopics.add(topic);
        if (result) {
            fireTopicAdded(topic);
        }
        return result;
    }

    /**
     * Adds a user to the meeting. If the user was already in the meeting this has no effect.
     * 
     * @param user
     *            the user to add. Must not be <tt>null</tt>.
     * 
     * @return a boolean indicating whether the user was added.
     */
    protected final boolean addUser(CollaborationUser user) {
        // Precondition
        Assert.isNotNull(user);
        boolean result = false;
        // The participants set is a plain LinkedHashSet with no locking of its own. Writes and
        // copies are done under its monitor.
        synchronized (fCurrentParticipants) {
            result = fCurrentParticipants.add(user);
        }
        // The event fires after the lock is released, and only when the set actually changed. A
        // duplicate add is silent.
        if (result) {
            fireUserJoined(user);
        }
        return result;
    }

    /**
     * Cancels composing this meeting. This model event is sent to all meeting listeners and can be
     * used to model composing behavior in a UI.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * @return a status.
     */
    public IStatus cancelComposing(IProgressMonitor monitor) {
        try {
            if (monitor != null) {
                monitor.beginTask(CollaborationMessages.CollaborationMeeting_1, 1);
            }
            // The event always names the session user. The result is always OK, and the monitor is
            // closed in the finally block even if firing throws.
            fireCancelledComposing(fSession.getUser());
            return Status.OK_STATUS;
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Changes the scope of this meeting. If the current scope differs from the one sent out last
     * then the meeting participants are informed by sending a message.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status.
     */
    public IStatus changeScope(IProgressMonitor monitor) {
        // Check if the scope needs to be sent out
        boolean send = false;
        // fSentScope is only a record of the last scope passed to sendScope. The first call sends
        // only if a scope is set. Later calls send whenever the current scope differs, including a
        // change back to null. For example, sent A and current null gives a send of the "no scope"
        // message, and fSentScope becomes null. A further call with null then sends nothing.
        if (fSentScope == null) {
            // First time
            send = fCurrentScope != null;
        } else {
            // Send scope if changed
            send = !fSentScope.equals(fCurrentScope);
        }
        // The sent scope is recorded before sendScope runs. A second call with the same scope
        // therefore sends nothing, even if the first send returned an error status. Because
        // sending goes through send(), the current user must have joined whenever there is
        // something to send.
        if (send) {
            // Track the sent scope
            fSentScope = fCurrentScope;
            return sendScope(fCurrentScope, monitor);
        }
        return Status.OK_STATUS;
    }

    /**
     * Changes the topics of this meeting. This is a shortcut operation that forwards all topics that
     * have not been announced yet through the send method.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status.
     */
    public IStatus changeTopics(IProgressMonitor monitor) {
        // Create the set of new topics
        Collection<URIReference> topics = new ArrayList<URIReference>(2);
        // fSentTopics is only read or written while holding the fCurrentTopics monitor. That is
        // the same lock the synchronized set uses for add and remove. For example, current {A, B}
        // and sent {A} gives a send of [B], and sent becomes {A, B}. All current topics are marked
        // as sent before sendTopics runs, so a failed send is not retried.
        synchronized (fCurrentTopics) {
            for (URIReference topic : fCurrentTopics) {
                if (!fSentTopics.contains(topic)) {
                    topics.add(topic);
                }
            }
            // Track the sent topics
            fSentTopics.addAll(fCurrentTopics);
        }
        // Send the topics
        if (topics.isEmpty()) {
            return Status.OK_STATUS;
        }
        return sendTopics(topics, monitor);
    }

    /**
     * Invites users to this meeting.
     * 
     * @param request
     *            The invitation request containing the users to invite. Must not be <tt>null</tt>.
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the result.
     */
    protected abstract IStatus doInvite(MeetingInvitationRequest request, IProgressMonitor monitor);

    /**
     * Joins the meeting.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the result of joining.
     */
    protected abstract IStatus doJoin(IProgressMonitor monitor);

    /**
     * Leaves the meeting.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the result of leaving.
     */
    protected abstract IStatus doLeave(IProgressMonitor monitor);

    /**
     * Sends data to the other meeting participants.
     * 
     * @param data
     *            The data to send to other meeting participants. Must not be <tt>null</tt>.
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the result of sending the data.
     * 
     * @see CollaborationData
     */
    protected abstract IStatus doSend(CollaborationData data, IProgressMonitor monitor);

    /**
     * Indicates whether this object conforms to the supplied object. This returns <tt>true</tt> iff
     * the provided object is a meeting and the meeting identifiers are the same.
     * 
     * @param object
     *            the object to conform to.
     * 
     * @return <tt>true</tt> if this conforms to the object; <tt>false</tt> otherwise.
     */
    @Override
    public boolean equals(Object object) {
        // Equality depends on the meeting identifier alone. Two meeting objects from different
        // sessions are equal if their identifiers match. This matches hashCode.
        if (object instanceof CollaborationMeeting) {
            CollaborationMeeting meeting = (CollaborationMeeting)object;
            return fConfiguration.getMeetingId().equals(meeting.fConfiguration.getMeetingId());
        }
        return false;
    }

    /**
     * Fires a user cancelled composing event.
     * 
     * @param user
     *            the user that cancelled composing. Must not be <tt>null</tt>.
     */
    protected final void fireCancelledComposing(CollaborationUser user) {
        // Precondition
        Assert.isNotNull(user);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.CANCELLED_COMPOSING, user, null, null);
        // Listeners are called synchronously on the firing thread while the listener list's
        // monitor is held. SafeRunner logs a listener's exception and continues with the next
        // listener. getListeners returns an array, so a listener that adds or removes listeners
        // during the callback does not disturb this loop.
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a data received event.
     * 
     * @param user
     *            the user that sent the data. Must not be <tt>null</tt>.
     * @param data
     *            the data that was received. Must not be <tt>null</tt>.
     */
    protected final void fireDataReceived(CollaborationUser user, CollaborationData data) {
        // Preconditions
        Assert.isNotNull(user);
        Assert.isNotNull(data);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.DATA_RECEIVED, user, data, null);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a data sent event on behalf of the current user.
     * 
     * @param data
     *            the data that was sent. Must not be <tt>null</tt>.
     */
    final void fireDataSent(CollaborationData data) {
        // Precondition
        Assert.isNotNull(data);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.DATA_SENT, fSession.getUser(), data, null);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a user resumed composing event.
     * 
     * @param user
     *            the user that resumed composing. Must not be <tt>null</tt>.
     */
    protected final void fireResumedComposing(CollaborationUser user) {
        // Precondition
        Assert.isNotNull(user);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.RESUMED_COMPOSING, user, null, null);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a scope changed event for the current scope.
     */
    final void fireScopeChanged() {
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.SCOPE_CHANGED, null, null, fCurrentScope);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a topic added event.
     * 
     * @param topic
     *            the topic that was added. Must not be <tt>null</tt>.
     */
    final void fireTopicAdded(URIReference topic) {
        // Precondition
        Assert.isNotNull(topic);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.TOPIC_ADDED, null, null, topic);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a topic removed event.
     * 
     * @param topic
     *            the topic that was removed. Must not be <tt>null</tt>.
     */
    final void fireTopicRemoved(URIReference topic) {
        // Precondition
        Assert.isNotNull(topic);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.TOPIC_REMOVED, null, null, topic);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a user declined event. Subclasses use this method to inform listeners that a user
     * declined an invitation.
     * 
     * @param user
     *            the user that declined the invitation. Must not be <tt>null</tt>.
     * @param reason
     *            the reason for declining an invitation, if any.
     */
    protected final void fireUserDeclined(CollaborationUser user, CollaborationData reason) {
        // Precondition
        Assert.isNotNull(user);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.USER_DECLINED, user, reason, null);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a user joined event.
     * 
     * @param user
     *            the user that joined the meeting, if any. May be <tt>null</tt>.
     */
    final void fireUserJoined(CollaborationUser user) {
        // Fires an event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.USER_JOINED, user, null, null);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a user left event.
     * 
     * @param user
     *            the user that left the meeting. Must not be <tt>null</tt>.
     * @param reason
     *            the reason for leaving, if any.
     */
    final void fireUserLeft(CollaborationUser user, CollaborationData reason) {
        // Precondition
        Assert.isNotNull(user);
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.USER_LEFT, user, reason, null);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Fires a users invited event on behalf of the current user.
     * 
     * @param request
     *            the user invitation request.
     */
    final void fireUsersInvited(MeetingInvitationRequest request) {
        // Fire the event
        final CollaborationMeetingEvent event = new CollaborationMeetingEvent(this,
            CollaborationMeetingEvent.USERS_INVITED, fSession.getUser(), request, null);
        synchronized (fMeetingListeners) {
            // Iterate over all listeners
            for (final Object element : fMeetingListeners.getListeners()) {
                final ICollaborationMeetingListener listener = (ICollaborationMeetingListener)element;
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable exception) {
                        CollaborationCorePlugin.getInstance().log(exception);
                    }

                    public void run() throws Exception {
                        listener.meetingNotification(event);
                    }
                });
            }
        }
    }

    /**
     * Returns the live meeting capabilities of this meeting as a bit mask.
     * 
     * @return the meeting capabilities.
     */
    public abstract int getCapabilities();

    /**
     * Returns the meeting configuration provided at creation time.
     * 
     * @return the meeting configuration.
     */
    protected final MeetingConfiguration getConfiguration() {
        return fConfiguration;
    }

    /**
     * Returns the unique identifier of this meeting, as given by the meeting configuration.
     * 
     * @return the unique meeting identifier.
     */
    public final String getId() {
        return fConfiguration.getMeetingId();
    }

    /**
     * Returns the invitees to this meeting, if any. This never contains the current user.
     * 
     * @return a collection of users.
     * 
     * @see #getParticipants()
     */
    public final Collection<CollaborationUser> getInvitees() {
        synchronized (fCurrentParticipants) {
            // Exclude this user
            Collection<CollaborationUser> users = new HashSet<CollaborationUser>(
                fCurrentParticipants);
            // The copy is a HashSet, so this result loses join order, unlike getParticipants.
            // Removing the current user leaves the copy unchanged if that user has not joined.
            users.remove(fSession.getUser());
            return Collections.unmodifiableCollection(users);
        }
    }

    /**
     * Returns the participants to this meeting. This includes the current user, if it has joined
     * the meeting.
     * 
     * @return a collection of participants.
     * 
     * @see #getInvitees()
     */
    public final Collection<CollaborationUser> getParticipants() {
        synchronized (fCurrentParticipants) {
            // This returns a read-only view, not a copy. Later joins and leaves show through it,
            // and iteration after return is not covered by this lock. Insertion order is kept.
            return Collections.unmodifiableCollection(fCurrentParticipants);
        }
    }

    /**
     * Returns an iterator over queued collaboration data. This implementation returns an empty
     * iterator.
     * 
     * @return an iterator over collaboration data.
     */
    public Iterator<CollaborationData> getQueuedData() {
        // Subclasses that queue data override this. The base class never has queued data.
        return Collections.<CollaborationData> emptyList().iterator();
    }

    /**
     * Returns the scope currently associated with this meeting, if any.
     * 
     * @return a reference, or <tt>null</tt>.
     */
    public final URIReference getScope() {
        return fCurrentScope;
    }

    /**
     * Returns the session this meeting belongs to.
     * 
     * @return the session for this meeting.
     */
    public CollaborationSession getSession() {
        return fSession;
    }

    /**
     * Returns the topics associated with this meeting.
     * 
     * @return the current topics associated with this meeting.
     */
    public final Collection<URIReference> getTopics() {
        // This returns a snapshot copy in insertion order. Changes to the returned list do not
        // affect the meeting's topics.
        synchronized (fCurrentTopics) {
            return new ArrayList<URIReference>(fCurrentTopics);
        }
    }

    /**
     * Returns the hash code of this meeting, which is determined from the meeting identifier
     * alone.
     * 
     * @return the identifying hash code.
     */
    @Override
    public int hashCode() {
        // This must stay based on the same identifier as equals, so that hash-based collections
        // treat equal meetings as one.
        return fConfiguration.getMeetingId().hashCode();
    }

    /**
     * Indicates whether the current user is part of this meeting, or not.
     * 
     * @return a boolean indicating whether the user has joined the meeting.
     * 
     * @see #getInvitees()
     */
    public final boolean hasJoined() {
        // The result is true only after a successful join and until a successful leave or a
        // removeUser of the session user.
        return fCurrentParticipants.contains(fSession.getUser());
    }

    /**
     * Indicates whether there are topics that have not yet been sent out to participants by
     * {@link #changeTopics}.
     * 
     * @return a boolean indicating whether there are unsent topics.
     */
    public final boolean hasUnsentTopics() {
        // This uses the same test as changeTopics. A removed topic that was already sent is not
        // reported again when it is re-added.
        synchronized (fCurrentTopics) {
            for (URIReference topic : fCurrentTopics) {
                if (!fSentTopics.contains(topic)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Invites users to this meeting. This implementation delegates to
     * {@link #doInvite(MeetingInvitationRequest, IProgressMonitor)}. Unless an error status is
     * returned, listeners are informed and, if the meeting is auto-join, the invited users are
     * added as participants.
     * 
     * @param request
     *            The invitation request containing the users to invite. Must not be <tt>null</tt>.
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the result of inviting users.
     * 
     * @see #leave(IProgressMonitor)
     */
    public IStatus invite(MeetingInvitationRequest request, IProgressMonitor monitor) {
        Assert.isNotNull(request);
        // Inviting requires that the current user has already joined. Call join before invite.
        Assert.isLegal(hasJoined(), "Current user must have joined this meeting."); //$NON-NLS-1$
        // Perform implementation
        IStatus result = doInvite(request, monitor);
        // Fire the notification events. We skip this if there was an error.
        if (!result.matches(IStatus.ERROR)) {
            // Listeners hear USERS_INVITED unless the status severity matches ERROR, so warnings
            // and cancellations still notify them.
            fireUsersInvited(request);
            // Auto-join
            if (isAutoJoin()) {
                // Each invited user is added as a participant. A user who is already present is
                // ignored by addUser, so USER_JOINED fires at most once per user.
                Collection<CollaborationUser> users = request.getUsers();
                for (CollaborationUser user : users) {
                    addUser(user);
                }
                return result;
            }
        }
        return result;
    }

    /**
     * Returns whether invited users automatically become participants of this meeting.
     * 
     * @return a boolean indicating whether joining is automatic.
     */
    public final boolean isAutoJoin() {
        return fConfiguration.isAutoJoin();
    }

    /**
     * Indicates whether this meeting is a team or an N-way meeting.
     * 
     * @return a boolean indicating whether this is a multi-user meeting.
     */
    public final boolean isMultiMeeting() {
        if (isNwayMeeting() || isTeamMeeting()) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether this meeting is an N-way meeting.
     * 
     * @return a boolean indicating whether this meeting is an N-way meeting.
     */
    public final boolean isNwayMeeting() {
        // Bit 0x200 of the capability mask is the one tested here and in isPeerMeeting. Bit 0x400
        // is tested by isTeamMeeting. A mask of 0x600 makes both isNwayMeeting and isTeamMeeting
        // true, so isMultiMeeting is true and isPeerMeeting is false.
        if ((getCapabilities() & 0x200) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether this meeting is a peer-meeting, that is, neither an N-way nor a team
     * meeting.
     * 
     * @return a boolean indicating whether this is a peer meeting.
     */
    public final boolean isPeerMeeting() {
        int capabilities = getCapabilities();
        // A meeting is a peer meeting only when neither 0x200 nor 0x400 is set. For example, 0x001
        // gives true, while 0x200, 0x400 or 0x600 give false. Other bits do not affect the result.
        if ((capabilities & 0x200) == 0
            && (capabilities & 0x400) == 0) {
            return true;
        }
        return false;
    }

    /**
     * Indicates whether this meeting is a team meeting.
     * 
     * @return a boolean indicating whether this meeting is a team meeting.
     */
    public final boolean isTeamMeeting() {
        if ((getCapabilities() & 0x400) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Joins the meeting. The scope and topics of the meeting configuration are applied first, then
     * this implementation delegates to {@link #doJoin(IProgressMonitor)}.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the join result.
     */
    public IStatus join(IProgressMonitor monitor) {
        // Update the scope if necessary
        URIReference scope = fConfiguration.getScope();
        // The configured scope is applied only when no scope is set yet. A scope set before join
        // takes precedence and is not replaced.
        if (scope != null && fCurrentScope == null) {
            setScope(scope);
        }
        // Update the topics that are not current
        Collection<URIReference> topics = fConfiguration.getTopics();
        // Taking the difference under the topics lock makes it reflect a consistent set. The
        // removeAll call changes the collection returned by the configuration. A topic added by
        // another thread before the loop below runs is still caught by addTopic, which fires no
        // event for a duplicate.
        synchronized (fCurrentTopics) {
            topics.removeAll(fCurrentTopics);
        }
        for (URIReference topic : topics) {
            addTopic(topic);
        }
        // Perform implementation
        IStatus result = doJoin(monitor);
        // Add the current user
        if (!result.matches(IStatus.ERROR)) {
            // The current user becomes a participant only after doJoin succeeds. A WARNING, INFO
            // or CANCEL status still counts as success, because only a severity matching ERROR is
            // excluded. This fires USER_JOINED for the current user.
            addUser(fSession.getUser());
        }
        return result;
    }

    /**
     * Leaves this meeting. This implementation delegates to {@link #doLeave(IProgressMonitor)} and
     * removes the current user from the participants unless an error status is returned.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the leave result.
     */
    public IStatus leave(IProgressMonitor monitor) {
        // Precondition
        Assert.isLegal(hasJoined(), "Current user must have joined this meeting."); //$NON-NLS-1$
        // Perform implementation
        IStatus result = doLeave(monitor);
        // Remove the current user
        if (!result.matches(IStatus.ERROR)) {
            // Only the session user is removed, with a null reason. Other participants stay in the
            // set.
            removeUser(fSession.getUser(), null);
        }
        return result;
    }

    /**
     * Removes a listener from receiving events concerning this meeting. If the listener had not
     * been previously added, this has no effect.
     * 
     * @param listener
     *            the listener to remove. Must not be <tt>null</tt>.
     * 
     * @see #addMeetingListener(ICollaborationMeetingListener)
     */
    public final void removeMeetingListener(ICollaborationMeetingListener listener) {
        // Precondition
        Assert.isNotNull(listener);
        fMeetingListeners.remove(listener);
    }

    /**
     * Removes a topic from this meeting.
     * 
     * @param topic
     *            the topic to remove. Must not be <tt>null</tt>.
     * 
     * @return a boolean indicating whether the topic was removed.
     * 
     * @see #addTopic(URIReference)
     */
    public boolean removeTopic(URIReference topic) {
        // Pre-condition
        Assert.isNotNull(topic);
        // The topic is not removed from fSentTopics. If it is added again later, changeTopics will
        // not announce it a second time.
        boolean result = fCurrentTopics.remove(topic);
        if (result) {
            fireTopicRemoved(topic);
        }
        return result;
    }

    /**
     * Removes a user from the meeting, returning whether the user has left.
     * 
     * @param user
     *            the user to remove. Must not be <tt>null</tt>.
     * @param reason
     *            the optional reason specified for leaving, if any.
     * 
     * @return a boolean indicating whether  user has left.
     */
    protected final boolean removeUser(CollaborationUser user, CollaborationData reason) {
        // Precondition
        Assert.isNotNull(user);
        boolean result = false;
        synchronized (fCurrentParticipants) {
            result = fCurrentParticipants.remove(user);
        }
        if (result) {
            fireUserLeft(user, reason);
        }
        return result;
    }

    /**
     * Resumes composing this meeting. This model event is sent to all meeting listeners and can be
     * used to model composing behavior in a UI.
     * 
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * @return a status.
     */
    public IStatus resumeComposing(IProgressMonitor monitor) {
        try {
            if (monitor != null) {
                monitor.beginTask(CollaborationMessages.CollaborationMeeting_2, 1);
            }
            fireResumedComposing(fSession.getUser());
            return Status.OK_STATUS;
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }
    }

    /**
     * Sends data to this meeting. This implementation delegates to
     * {@link #doSend(CollaborationData, IProgressMonitor)} and informs the listeners unless an
     * error status is returned.
     * <p>
     * <b>PRECONDITION</b>
     * <p>
     * The current user must have joined this meeting.
     * 
     * @param data
     *            The data to send to other meeting participants. Must not be <tt>null</tt>.
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status indicating the result of sending the data.
     * 
     * @see CollaborationData
     */
    public final IStatus send(CollaborationData data, IProgressMonitor monitor) {
        // Preconditions
        Assert.isNotNull(data);
        Assert.isLegal(hasJoined(), "Current user must have joined this meeting."); //$NON-NLS-1$
        // Perform implementation
        IStatus result = doSend(data, monitor);
        // Fire the notification events. We skip this if there was an error.
        if (!result.matches(IStatus.ERROR)) {
            // DATA_SENT fires only for the local user's own sends. Received data is reported
            // through fireDataReceived.
            fireDataSent(data);
        }
        return result;
    }

    /**
     * Sends the scope of this meeting. This is invoked by {@link #changeScope}. This
     * implementation creates a rich text message stating the scope as an HTML link.
     * 
     * @param scope
     *            the scope to send, or <tt>null</tt> if there is no scope.
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status.
     */
    protected IStatus sendScope(URIReference scope, IProgressMonitor monitor) {
        CollaborationData data = null;
        // A null scope still sends a message, the "no scope" text, so participants learn that the
        // scope was cleared.
        if (scope != null) {
            StringBuilder builder = new StringBuilder(128);
            builder.append("<a href=\""); //$NON-NLS-1$
            // The URI, details and name each go through createFromPlainText before being placed
            // inside the quoted href and title attributes or the link body.
            builder.append(XMLString.createFromPlainText(scope.getURI().toString()).getXMLText());
            builder.append("\" title=\""); //$NON-NLS-1$
            builder.append(XMLString.createFromPlainText(scope.getDetails()).getXMLText());
            builder.append("\">"); //$NON-NLS-1$
            builder.append(XMLString.createFromPlainText(scope.getName()).getXMLText());
            builder.append("</a>"); //$NON-NLS-1$
            // Create the message
            data = new MessageComposeRequest(MessageFormat.format(
                CollaborationMessages.CollaborationMeeting_3, new Object[] { builder.toString() }),
                "text/html"); //$NON-NLS-1$
        } else {
            // Create the message
            data = new MessageComposeRequest(CollaborationMessages.CollaborationMeeting_4,
                "text/html"); //$NON-NLS-1$
        }
        // Send the data
        return send(data, monitor);
    }

    /**
     * Sends the meeting topics as rich text.
     * 
     * @param topics
     *            the topics to send to other collaboration users. Must not be <tt>null</tt>.
     * @param monitor
     *            the progress monitor to use for reporting progress to the user, may be
     *            <code>null</code>
     * 
     * @return a status containing any errors.
     */
    protected IStatus sendTopics(Collection<URIReference> topics, IProgressMonitor monitor) {
        Assert.isNotNull(topics);
        // Sending goes through send(), so the current user must have joined, and DATA_SENT fires
        // unless the status is an error.
        StringBuilder builder = new StringBuilder(128);
        for (URIReference topic : topics) {
            // A separator is written only before the second and later links. For example, topics A
            // and B give "<a …>A</a>, <a …>B</a>". An empty collection gives an empty argument to
            // the message format.
            if (builder.length() != 0) {
                builder.append(", "); //$NON-NLS-1$
            }
            builder.append("<a href=\""); //$NON-NLS-1$
            builder.append(XMLString.createFromPlainText(topic.getURI().toString()).getXMLText());
            builder.append("\" title=\""); //$NON-NLS-1$
            builder.append(XMLString.createFromPlainText(topic.getDetails()).getXMLText());
            builder.append("\">"); //$NON-NLS-1$
            builder.append(XMLString.createFromPlainText(topic.getName()).getXMLText());
            builder.append("</a>"); //$NON-NLS-1$
        }
        // Create the message
        return send(new MessageComposeRequest(MessageFormat.format(
            CollaborationMessages.CollaborationMeeting_0, new Object[] { builder.toString() }),
            "text/html"), monitor); //$NON-NLS-1$
    }

    /**
     * Sets the scope associated with this meeting. Listeners are informed if the scope changed.
     * 
     * @param scope
     *            the scope to set. May be <tt>null</tt>.
     */
    public void setScope(URIReference scope) {
        URIReference predecessor = fCurrentScope;
        fCurrentScope = scope;
        // No event fires for null to null, or for a new scope that equals the old one. A change
        // from a scope to null fires SCOPE_CHANGED carrying a null scope. This only notifies local
        // listeners. changeScope is what informs the participants.
        if (predecessor == null) {
            if (fCurrentScope != null) {
                fireScopeChanged();
            }
        } else if (!predecessor.equals(fCurrentScope)) {
            fireScopeChanged();
        }
    }

    /**
     * Returns a string describing this meeting.
     * 
     * @return a string describing this meeting.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(32);
        builder.append("Meeting[id="); //$NON-NLS-1$
        builder.append(fConfiguration.getMeetingId());
        builder.append("]"); //$NON-NLS-1$
        return builder.toString();
    }

}
