package com.ibm.team.collaboration.core.meeting;

import com.ibm.team.collaboration.core.session.CollaborationUser;

/**
 * <p>
 * Describes the rejection of a meeting invitation by a user.
 * </p>
 *
 */
public class MeetingRejectionInfo extends CollaborationData {

    private final CollaborationUser fUser;

    public MeetingRejectionInfo(String id, CollaborationUser user,
        String message, String messageType, Object data) {
        super( id, message, messageType, data);
        // The user is kept as given; null is not rejected.
        fUser = user;
    }

    public final CollaborationUser getUser() {
        return fUser;
    }

    /*
     * @see com.ibm.team.collaboration.core.meeting.CollaborationData#isRejection()
     */
    @Override
    public boolean isRejection() {
        // This override is not final, so a subclass may override the flag.
        return true;
    }

}
