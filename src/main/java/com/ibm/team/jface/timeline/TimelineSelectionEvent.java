/*
 * Carries the selected range before and after a change; each getter builds a new Range from the
 * stored one, so callers may change the result.
 */
package com.ibm.team.jface.timeline;

class TimelineSelectionEvent {
    
    private Range fOldRange;
    private Range fNewRange;

    public TimelineSelectionEvent(Range oldRange, Range newRange) {
        fOldRange = oldRange;
        fNewRange = newRange;
    }

    public Range getNewRange() {
        return new Range(fNewRange);
    }
    
    public Range getOldRange() {
        return new Range(fOldRange);
    }

}
