package com.ibm.team.jface.itemview;

import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.jface.timeline.Range;

import java.util.Date;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 * A common filter for items presented along a timeline on a date
 */
public class TimelineFilter extends ViewerFilter {
    
    private static final boolean STRICT = true;

    private Range fSelectedRange;

    /**
     * Create for a given selected range
     * @param selectedRange the selected range
     */
    public TimelineFilter(Range selectedRange) {
        fSelectedRange = selectedRange;
    }
    
    /**
     * Keeps only elements with a date inside the selected range; undated elements are always
     * filtered out. fSelectedRange must be non-null.
     */
    @Override
    public boolean select(Viewer viewer, Object parentElement, Object element) {
        Date date = getDate(element);
        if (date != null) {
            if (fSelectedRange.contains(date.getTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return the selected range
     */
    public Range getSelectedRange() {
        return fSelectedRange;
    }

    /**
     * Set the selected range
     * @param selectedRange the selected range
     */
    public void setSelectedRange(Range selectedRange) {
        // Does not refresh any viewer; the new range applies on the next refresh.
        fSelectedRange = selectedRange;
    }
    
    /**
     * A date provider wins; otherwise a Date element is its own date, and anything else gives
     * null.
     */
    private Date getDate(Object element) {
        IDateProvider dateProvider = MarkupItemView.getDateProvider(element);
        if (dateProvider != null) {
            return dateProvider.getDate();
        } else {
            // as a last attempt, elements that are dates are used directly
            if (element instanceof Date) {
                return (Date) element;
            }
            return null;
        }
    }

}
