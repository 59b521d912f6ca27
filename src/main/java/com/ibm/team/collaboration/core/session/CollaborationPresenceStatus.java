package com.ibm.team.collaboration.core.session;

import com.ibm.team.collaboration.internal.core.CollaborationMessages;

import org.eclipse.core.runtime.Assert;

/**
 * Provides information about the availability of a user participating in a session. By default, the constants of
 * this class represent the standard states supported by the collaboration presence class, but it can be extended to
 * support other states as well.
 * <p>
 * Note that this class was not designed to be subclassed by other clients.
 * </p>
 * 
 * @see CollaborationPresence
 */
public class CollaborationPresenceStatus implements Comparable<CollaborationPresenceStatus> {

    /**
     * Default status for users that are available.
     */
    public static final CollaborationPresenceStatus STATUS_AVAILABLE= new CollaborationPresenceStatus(
                                                                                                          CollaborationMessages.CollaborationPresence_0,
                                                                                                          2);

    /**
     * Default status for users that have indicated that they are away.
     */
    public static final CollaborationPresenceStatus STATUS_AWAY= new CollaborationPresenceStatus(
                                                                                                      CollaborationMessages.CollaborationPresence_1,
                                                                                                      3);

    /**
     * Default status for users that are busy and do not want to be disturbed.
     */
    public static final CollaborationPresenceStatus STATUS_DO_NOT_DISTURB= new CollaborationPresenceStatus(
                                                                                                                 CollaborationMessages.CollaborationPresence_2,
                                                                                                                 5);

    /**
     * Default status for users that are in a meeting.
     */
    public static final CollaborationPresenceStatus STATUS_IN_A_MEETING= new CollaborationPresenceStatus(
                                                                                                               CollaborationMessages.CollaborationPresence_3,
                                                                                                               4);

    /**
     * Default status for users that are offline.
     */
    public static final CollaborationPresenceStatus STATUS_OFFLINE= new CollaborationPresenceStatus(
                                                                                                          CollaborationMessages.CollaborationPresence_4,
                                                                                                          1);

    /**
     * Default status for user that are in an unknown state.
     */
    public static final CollaborationPresenceStatus STATUS_UNKNOWN= new CollaborationPresenceStatus(
                                                                                                          CollaborationMessages.CollaborationPresence_5,
                                                                                                          6);

    /**
     * Index from which implementation-specific statuses can be registered.
     */
    public static final int USER_INDEX= 16;

    /**
     * Sort position of the status. The standard constants use 1 to 6 (offline 1, available 2, away
     * 3, in a meeting 4, do not disturb 5, unknown 6). USER_INDEX 16 is where implementation
     * statuses start. Uniqueness is not checked.
     */
    private final int fIndex;

    private final String fText;

    /**
     * Constructs a new status with the specified text and index.
     * 
     * @param text
     *            the text associated with the status.
     * @param index
     *            the internal index of this status used by the sorting and comparing services.
     * @throws IllegalArgumentException in case the text is <code>null</code>, the text is empty, or the index is
     *        negative.
     */
    protected CollaborationPresenceStatus(String text, int index) {
        Assert.isNotNull(text);
        Assert.isLegal(!"".equals(text), "Text must not be empty"); //$NON-NLS-1$ //$NON-NLS-2$
        // A non-negative index keeps the subtraction in compareTo from overflowing. The extreme
        // case, 0 - Integer.MAX_VALUE, still fits in an int.
        Assert.isLegal(index >= 0, "Index must be non-negative"); //$NON-NLS-1$
        fText= text;
        fIndex= index;
    }

    /**
     * Compares this status to the provided other status. Returns an integer
     * indicating the comparison result.
     * 
     * @param status
     *            the status used for comparing against this.
     * @return negative if this status has a smaller index, 0 if the indices are equal, and otherwise
     *         positive.
     * 
     * @throws IllegalArgumentException
     *             in case the status is <code>null</code>.
     */
    public final int compareTo(CollaborationPresenceStatus status) {
        Assert.isNotNull(status);
        // Example: STATUS_OFFLINE (1) compared with STATUS_UNKNOWN (6) gives -5. Text is ignored,
        // so two statuses with the same index compare as 0 even when equals is false, and a sorted
        // collection keeps only one of them.
        return fIndex - status.fIndex;
    }

    /**
     * Indicates whether the provided object is equal to this status.
     * 
     * @param object
     *            the object to compare with.
     * @return <code>true</code> in case the provided object is equal to this
     *         status, <code>false</code> otherwise.
     */
    public final boolean equals(Object object) {
        if (object instanceof CollaborationPresenceStatus) {
            CollaborationPresenceStatus status= (CollaborationPresenceStatus) object;
            // Both index and text must match, so a status whose text equals a constant's but whose
            // index differs is not equal to it.
            if ((status.fIndex != fIndex) || (!status.fText.equals(fText))) {
                return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the index associated with this status.
     * 
     * @return the index associated with this status.
     */
    public final int getIndex() {
        return fIndex;
    }

    /**
     * Returns the label of this presence status that can be used by the UI.
     * 
     * @return the label of this presence status.
     */
    public final String getLabel() {
        // The label depends on the standard, not on this status's own text. Anything whose
        // standard is not one of the five below, including STATUS_UNKNOWN, gets the last label.
        CollaborationPresenceStatus standard= getStandard();

        if (STATUS_AVAILABLE.equals(standard)) {
            return CollaborationMessages.CollaborationStatus_0;
        } else if (STATUS_AWAY.equals(standard)) {
            return CollaborationMessages.CollaborationStatus_1;
        } else if (STATUS_DO_NOT_DISTURB.equals(standard)) {
            return CollaborationMessages.CollaborationStatus_2;
        } else if (STATUS_IN_A_MEETING.equals(standard)) {
            return CollaborationMessages.CollaborationStatus_3;
        } else if (STATUS_OFFLINE.equals(standard)) {
            return CollaborationMessages.CollaborationStatus_4;
        }
        return CollaborationMessages.CollaborationStatus_5;
    }

    /**
     * Returns the standard that is associated with this status.
     * 
     * @return the standard that is associated with this status.
     */
    public CollaborationPresenceStatus getStandard() {
        // By default every status is its own standard. Because getLabel and all is* queries except
        // isStandard go through this method, an override changes what they report.
        return this;
    }

    /**
     * Returns the text associated with this presence status.
     * 
     * @return the text associated with this presence status.
     */
    public final String getText() {
        return fText;
    }

    /**
     * Calculates a hash code for this status. This implementation uses the
     * hash code of the status text and the index.
     * 
     * @return an integer suitable for use in hash tables.
     */
    public final int hashCode() {
        // Uses both fields, matching equals. For example, index 2 adds 62 to the text's hash.
        return fText.hashCode() + (31 * fIndex);
    }

    /**
     * Returns whether the standard of this status is available or away.
     * 
     * @return <code>true</code> in case the standard of this status is
     *         available or away, <code>false</code> otherwise.
     */
    public final boolean isActive() {
        CollaborationPresenceStatus standard= getStandard();
        // Only available and away count as active; in a meeting, do not disturb, offline and
        // unknown do not.
        if (STATUS_AVAILABLE.equals(standard) || STATUS_AWAY.equals(standard)) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the user associated with this presence of this status is
     * available.
     * 
     * @return <code>true</code> in case the user associated with this presence
     *         of this status is available, <code>false</code> otherwise.
     */
    public final boolean isAvailable() {
        return getStandard().equals(STATUS_AVAILABLE);
    }

    /**
     * Returns whether the user associated with this presence of this status is
     * offline.
     * 
     * @return <code>true</code> in case the user associated with this presence
     *         of this status is offline, <code>false</code> otherwise.
     */
    public final boolean isOffline() {
        return getStandard().equals(STATUS_OFFLINE);
    }

    /**
     * Returns whether this status is one of the standard statuses defined by
     * this class.
     * 
     * @return <code>true</code> in case this status is a standard status,
     *         <code>false</code> otherwise.
     */
    public final boolean isStandard() {
        // This checks identity against the constants and bypasses getStandard. A separate instance
        // with the same text and index as a constant is not standard, even though it is equal to
        // it.
        if ((this == STATUS_AVAILABLE) || (this == STATUS_AWAY) || (this == STATUS_DO_NOT_DISTURB)
            || (this == STATUS_IN_A_MEETING) || (this == STATUS_OFFLINE) || (this == STATUS_UNKNOWN)) {
            return true;
        }
        return false;
    }

    /**
     * Returns whether the presence status associated with this status is
     * unknown.
     * 
     * @return <code>true</code> in case the presence status associated with
     *         this status is unknown, <code>false</code> otherwise.
     */
    public final boolean isUnkown() {
        return getStandard().equals(STATUS_UNKNOWN);
    }

    /**
     * Returns the string representation of this status.
     * 
     * @return the string representation of this status.
     */
    public String toString() {
        // 32 is only the starting capacity; the builder grows for longer texts.
        StringBuilder stringBuffer= new StringBuilder(32);
        stringBuffer.append("Status[text="); //$NON-NLS-1$
        stringBuffer.append(fText);
        stringBuffer.append(",index="); //$NON-NLS-1$
        stringBuffer.append(fIndex);
        stringBuffer.append("]"); //$NON-NLS-1$
        return stringBuffer.toString();
    }
}
