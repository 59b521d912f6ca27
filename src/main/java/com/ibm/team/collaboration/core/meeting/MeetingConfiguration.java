package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.foundation.common.URIReference;

import java.util.ArrayList;
import java.util.Collection;

import org.eclipse.core.runtime.Assert;

/**
 * MeetingConfiguration specifies parameters used when meetings are discovered
 * or created. The given meeting id is used to uniquely identify the meeting.
 * Members and topics of the meeting are found through the given scope and the
 * list of topics (<code>URIReference</code>).
 */
public class MeetingConfiguration {

    /**
     * The fields are fixed once the constructor runs, but the topics collection is not copied, as
     * noted below.
     */
    private final boolean fAutoJoin;
    private final String fMeetingId;
    private final URIReference fScope;
    private final Collection<URIReference> fTopics;

    /**
     * Create a new MeetingConfiguration object with the supplied information.
     *
     * @param meetingId
     *            id of the meeting, must not be empty
     * @param scope
     *            will be used as predicate to calculate meeting membership (can
     *            be <code>null</code>)
     * @param topics
     *            additional topics to use for meeting
     * @param autoJoin
     *            whether or not to automatically join the meeting after it has
     *            been created
     */
    public MeetingConfiguration(String meetingId, URIReference scope,
        Collection<URIReference> topics, boolean autoJoin) {
        // Scope may be null, but topics and the meeting id may not, and an empty id is rejected as
        // well.
        Assert.isNotNull(topics);
        Assert.isNotNull(meetingId);
        Assert.isLegal(!"".equals(meetingId), "Meeting id must not be empty."); //$NON-NLS-1$ //$NON-NLS-2$
        // The topics collection is kept as given, not copied, so later changes by the caller show
        // through getTopics.
        fTopics = topics;
        fScope = scope;
        fMeetingId = meetingId;
        fAutoJoin = autoJoin;
    }

    /**
     * Used to uniquely identify the meeting. Meeting ids are
     * case insensitive and always treated as lowercase.
     *
     * @return lowercase id of the meeting.
     */
    public final String getMeetingId() {
        // The id is lowercased on every call, so ids that differ only in case name the same
        // meeting. The stored field keeps the caller's casing.
        return fMeetingId.toLowerCase();
    }

    /**
     * Returns the scope used to calculate meeting membership.
     *
     * @return the scope, may be <code>null</code>
     */
    public final URIReference getScope() {
        return fScope;
    }

    /**
     * Returns the additional topics of the meeting.
     *
     * @return a copy of the collection of <code>URIReference</code> objects
     */
    public final Collection<URIReference> getTopics() {
        // Each call returns a fresh list, so callers can modify the result without touching this
        // configuration.
        return new ArrayList<>(fTopics);
    }

    /**
     * Whether the resulting meeting should be automatically joined upon
     * successful creation.
     *
     * @return whether or not to auto-join
     */
    public final boolean isAutoJoin() {
        return fAutoJoin;
    }

}
