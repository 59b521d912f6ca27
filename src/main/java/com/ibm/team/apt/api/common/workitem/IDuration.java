package com.ibm.team.apt.api.common.workitem;

/**
 * Duration in milliseconds. In Duration, negative values mark the unspecified and invalid states.
 */
public interface IDuration {

    int compareTo( IDuration that );

    boolean isSpecified();

    boolean isValid();

    /**
     * @jazz-internal PUBLIC API {@link #isSpecified()} & {@link #isValid()}
     */
    long getMilliseconds();

}
