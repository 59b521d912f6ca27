package com.ibm.team.collaboration.core.meeting;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A MeetingCreationResult indicates result of creating a meeting using a
 * collaboration service.
 *
 */
public final class MeetingCreationResult {

    private final CollaborationMeeting fMeeting;
    private final IStatus fStatus;

    /**
     * Will pass resulting {@link IStatus status}
     * and the created meeting.
     *
     * @param meeting meeting created
     * @param status request success/failure status
     */
    public MeetingCreationResult(CollaborationMeeting meeting, IStatus status) {
        // The status is mandatory, while the meeting may be null.
        Assert.isNotNull(status);
        fMeeting = meeting;
        fStatus = status;
    }

    /**
     * Holds the created meeting.
     *
     * @return created meeting, may be <code>null</code>
     */
    public CollaborationMeeting getMeeting() {
        return fMeeting;
    }

    /**
     * Provides clients feedback after meeting creation has been performed.
     *
     * @return status of meeting creation operation, <code>Status.OK_STATUS</code>
     *   if the operation succeeded
     */
    public IStatus getStatus() {
        // Any status with OK severity is replaced by the shared Status.OK_STATUS, so its message,
        // plugin id and code are not passed on. Callers can compare the result directly against
        // OK_STATUS.
        if (fStatus.isOK())
            return Status.OK_STATUS;
        return fStatus;
    }
}
