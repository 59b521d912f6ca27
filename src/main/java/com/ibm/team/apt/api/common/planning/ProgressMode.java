package com.ibm.team.apt.api.common.planning;

/**
 * Indicates the progress computation mode of a plan item. The progress is either
 * expressed by the time spent in relation to the remaining time or the time spent to complete.
 */
public enum ProgressMode
{
    /**
     * The progress is expressed in terms of time spent.
     */
    TimeSpent,
    /**
     * The progress is expressed in terms of time remaining to spend.
     */
    TimeRemaining
    ;
    
    /**
     * Anything but the exact text "TimeRemaining" yields TimeSpent, including null, other case or
     * unknown strings.
     */
    public static ProgressMode fromString(String modeString)
    {
        return TimeRemaining.name().equals(modeString)? TimeRemaining : TimeSpent;
    }
}
