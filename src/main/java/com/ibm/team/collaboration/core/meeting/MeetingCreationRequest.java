package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;
import com.ibm.team.foundation.common.URIReference;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.Assert;

/**
 * MeetingCreationRequest contains the necessary data for creating meetings.
 * A meeting can be created by providing,
 * <ul>
 * <li> a list of invitees or a scope uri</li>
 * <li> the id of the meeting</li>
 * <li> the additional topic uris that will be part of the meeting</li>
 * </ul>
 */
public class MeetingCreationRequest {

    /**
     * These defaults apply to whatever a constructor leaves unset: zero capabilities, no invitees,
     * no topics, and a null id and scope.
     */
    private int fCapabilities = 0;
    /**
     * The initial capacities are only sizing hints; the lists grow as needed.
     */
    private final Collection<CollaborationUser> fInvitees = new ArrayList<>( 4 );
    private String fMeetingId = null;
    private URIReference fScope = null;
    private final Collection<URIReference> fTopics = new ArrayList<>( 2 );

    /**
     * Constructs a new <code>MeetingCreationRequest</code> by supplying the
     * list of invitees, the topics and the meeting id.
     *
     * @param users list of meeting members to use for a new meeting
     * @param topics list of topic uris that are assigned to the meeting
     * @param meetingId id of the new meeting, <code>null</code> or non-empty
     * @param capabilities the required meeting capabilities, only non negative values are allowed
     */
    public MeetingCreationRequest(Collection<CollaborationUser> users, Collection<URIReference> topics,
        String meetingId, int capabilities) {
        Assert.isNotNull(users);
        Assert.isNotNull(topics);
        Assert.isLegal(null == meetingId || !"".equals(meetingId), "Meeting id must either be null or non-empty."); //$NON-NLS-1$ //$NON-NLS-2$
        // Zero passes this check, which matches CAPABILITY_NONE; only negative values are
        // rejected.
        Assert.isLegal(capabilities >= 0, "Capabilities must be positive."); //$NON-NLS-1$
        // Elements are copied into this request's own lists, so later changes to the caller's
        // collections do not affect it.
        fInvitees.addAll(users);
        fTopics.addAll(topics);
        fMeetingId = meetingId;
        fCapabilities = capabilities;
    }

    /**
     * Constructs a new <code>MeetingCreationRequest</code> by supplying the
     * list of invitees and the meeting id.
     *
     * @param users list of meeting members to use for a new meeting
     * @param meetingId id of the new meeting, <code>null</code> or non-empty
     * @param capabilities the required meeting capabilities, only non negative values are allowed
     */
    public MeetingCreationRequest(Collection<CollaborationUser> users, String meetingId, int capabilities) {
        Assert.isNotNull(users);
        Assert.isLegal(null == meetingId || !"".equals(meetingId), "Meeting id must either be null or non-empty."); //$NON-NLS-1$ //$NON-NLS-2$
        Assert.isLegal(capabilities >= 0, "Capabilities must be positive."); //$NON-NLS-1$
        // With this constructor, topics stay empty and the scope stays null.
        fInvitees.addAll(users);
        fMeetingId = meetingId;
        fCapabilities = capabilities;
    }

    /**
     * Constructs a new <code>MeetingCreationRequest</code> by supplying a
     * scope uri and the meeting id.
     *
     * @param scope scope uri for the new meeting
     * @param meetingId id of the new meeting, <code>null</code> or non-empty
     * @param capabilities the required meeting capabilities, only non negative values are allowed
     */
    public MeetingCreationRequest(URIReference scope, String meetingId,
        int capabilities) {
        // Scope is not checked for null here, and invitees and topics stay empty.
        Assert.isLegal(null == meetingId || !"".equals(meetingId), "Meeting id must either be null or non-empty."); //$NON-NLS-1$ //$NON-NLS-2$
        Assert.isLegal(capabilities >= 0, "Capabilities must be positive."); //$NON-NLS-1$
        fScope = scope;
        fMeetingId = meetingId;
        fCapabilities = capabilities;
    }

    /**
     * Returns the requested meeting capabilities.
     *
     * @return requested capabilities.
     */
    public int getCapabilities() {
        return fCapabilities;
    }

    /**
     * Returns all invitees of this request.
     * <p>
     * This method will return an unmodifiable collection.
     * </p>
     *
     * @return an unmodifiable collection of all
     * {@link com.ibm.team.collaboration.core.session.CollaborationUser} objects part of this
     * request.
     */
    public Collection<CollaborationUser> getInvitees() {
        // This is a read-only view over the live list, not a copy. The list itself is never
        // changed after construction.
        return Collections.unmodifiableCollection(fInvitees);
    }

    /**
     * Returns the id of the meeting.
     *
     * @return null or non-empty string if a meeting id has been set
     */
    public String getMeetingId() {
        // The id is never empty, because every constructor accepts only null or a non-empty id.
        return fMeetingId;
    }

    /**
     * Returns the scope uri for this meeting.
     *
     * @return returns an URI referenced as the scope for this request or
     *   null if no scope has been set
     */
    public URIReference getScope() {
        return fScope;
    }

    /**
     * Returns additional list of topic uris of the meeting.
     * <p>
     * This method will return an unmodifiable collection.
     * </p>
     *
     * @return an unmodifiable collection of all <code>URIReference</code> objects part of this request.
     */
    public Collection<URIReference> getTopics() {
        // Topics are empty unless the first constructor was used.
        return Collections.unmodifiableCollection(fTopics);
    }

}
