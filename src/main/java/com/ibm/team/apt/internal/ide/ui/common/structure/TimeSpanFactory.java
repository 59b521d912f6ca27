package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.common.Timespan;

import java.util.Date;

/**
 * Basis for finding the time span definition a timespan belongs to.
 */
public abstract class TimeSpanFactory {

    public abstract TimeSpanDefinition findTimeSpan(Timespan timestamp, boolean resolvedDate);
    
    /**
     * Hook for a new reference time. The default does nothing, so spans stay as computed.
     */
    public void updateTimespans(Date now) {
        
    }
    
    public abstract Date getExpiryTime();

}
