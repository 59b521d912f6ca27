/*
 * Sorts timespans into one-week TimeSpanWeek buckets, creating each week on demand and keeping the
 * cache list sorted by start time so lookups can use binary search. findTimeSpan uses the end date
 * for resolved items and the start date otherwise. updateTimespans replaces the reference time and
 * empties the cache, so weeks built later use the new reference.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.common.Timespan;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;

public class WeekTimeSpanFactory extends TimeSpanFactory {

    private Date fReferenceTime;
    /**
     * Expiry is a constant at the largest Date, so only updateTimespans resets the cache.
     */
    private static final Date fExpiryTime = new Date(Long.MAX_VALUE);

    private final List<TimeSpanDefinition> fTimeSpans = new ArrayList<TimeSpanDefinition>();

    public WeekTimeSpanFactory() {
        fReferenceTime = new Date();
    }

    @Override
    public TimeSpanDefinition findTimeSpan(Timespan unaudited, boolean isResolvedDate) {
        if (unaudited == null) {
            return TimeSpanDefinition.UNSCHEDULED;
        }
        
        Date timestamp = isResolvedDate ? unaudited.getEnd() : unaudited.getStart();
        
        int first = 0;
        int last = fTimeSpans.size() - 1;

        // Binary search over weeks sorted by start. With cached weeks W1 and W3 and a timestamp in
        // W2, W1 ends before it, so first becomes 1. W3 starts after it, so last becomes 0. The
        // loop ends with first at 1, the insertion point.
        while (first <= last) {
            int index = (first + last) >> 1;
            TimeSpanDefinition value = fTimeSpans.get(index);
            if (value.isInGroup(timestamp, isResolvedDate)) {
                return value;
            } else if (value.getStartTime().after(timestamp)) {
                last = index - 1;
            } else { // working on assumption that value's start time is not after timestamp
                Assert.isTrue(!value.getEndTime().after(timestamp)); // make sure we don't overshadow any timespan
                first = index + 1;
            }
        }
        
        TimeSpanDefinition.TimeSpanWeek result= new TimeSpanDefinition.TimeSpanWeek(timestamp);
        result.refreshTimestamps(fReferenceTime);
        // Inserting at first keeps the list sorted by start time for later searches.
        fTimeSpans.add(first, result);
        
        return result;
    }


    @Override
    public void updateTimespans(Date now) {
        fReferenceTime = now;
        fTimeSpans.clear();
    }
    
    @Override
    public Date getExpiryTime() {
        return fExpiryTime;
    }

}
