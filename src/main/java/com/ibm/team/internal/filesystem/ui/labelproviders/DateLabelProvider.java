/*
 * Formats Date elements for a viewer, either as a full date and time or, for dates on the current
 * day, as a time followed by a relative phrase such as a number of minutes or hours from now. The
 * relative phrases come from a sorted static table of time intervals that is built on first use.
 * updateLabel finds the interval that holds the gap between now and the date, and records when
 * that gap will leave it. Those pending refreshes are kept in a heap ordered by due time and in a
 * map keyed by date. A system job wakes at the earliest due time and posts a runnable to the
 * display, which drains the due entries, fires a change event for those dates and rearms the job
 * for the next one.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.jface.labelProviders.IElementRemovedListener;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * A date label provider that can show dates from the current day together with a
 * relative time string such as a number of minutes or hours ago or in the future.
 * Labels are refreshed when the relative time string changes.
 */
public class DateLabelProvider extends BaseLabelProvider implements IElementRemovedListener {
    
    private static final boolean USE_RELATIVE_DATES_DEFAULT = true;
    
    /**
     * Default constructor.  This will use relative dates by default.
     */
    public DateLabelProvider() {
        // Field initializers have already run here, so updateJob and the other fields exist before
        // the job is marked as a system job.
        this.relativeDates = USE_RELATIVE_DATES_DEFAULT;
        
        // mark the update job as a system job
        updateJob.setSystem(true);
        
        // initialize our internal binary heap
        datesToUpdate = new BinaryHeap(new Comparator() {
            public int compare(Object o1, Object o2) {
                PendingUpdate pu1 = (PendingUpdate)o1;
                PendingUpdate pu2 = (PendingUpdate)o2;
                // Orders pending updates ascending by due time, the order in which updateRunnable
                // drains them.
                return (int)(pu1.whenToUpdate - pu2.whenToUpdate);
            }
        });
    }
    
    /**
     * One row of the relative-time table: a name and, once getIntervals fills the gaps, the
     * exclusive upper bound of the now-minus-date difference in milliseconds. Rows sort ascending
     * by that bound.
     */
    private static final class TimeInterval implements Comparable {
        long endTime;
        String name;
        
        public TimeInterval(long endTime, String name) {
            this.endTime = endTime;
            this.name = name;
        }
        
        public long getEndTime() {
            return endTime;
        }
        
        public String getIntervalName() {
            return name;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object o) {
            if (o instanceof TimeInterval) {
                TimeInterval ti = (TimeInterval)o;
                return (int)(this.endTime - ti.endTime);
            }
            return 0;
        }
    }
    
    /**
     * Toggled by useRelativeDates; when false, every label uses format.
     */
    protected boolean relativeDates = true;
    protected DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    protected DateFormat timeFormat = DateFormat.getTimeInstance();
    /**
     * The display of the thread that creates the provider; updateJob posts its refresh work to it.
     */
    protected Display theDisplay = Display.getCurrent();
    protected boolean isDisposed = false;
    protected boolean scheduled = false;

    /**
     * Shared by all instances and built on first use by getIntervals, which also sets startTime
     * and endTime.
     */
    private static ArrayList intervals;
    private static TimeInterval endTime;
    private static TimeInterval startTime;
    
    /**
     * Due time of the job's current schedule in milliseconds; 0 means none, so scheduleUpdate then
     * accepts any time.
     */
    protected long nextUpdate; // The next scheduled update, if any
    
    private BinaryHeap datesToUpdate;
    
    /**
     * Map of date to pending update.
     */
    private HashMap mapDateToPendingUpdate = new HashMap();
    
    /**
     * A date whose label must be redrawn at whenToUpdate; two instances are equal when their dates
     * are equal, whatever their times.
     */
    private static final class PendingUpdate implements Comparable {
        private long whenToUpdate;
        private Date dateToUpdate;
        
        public PendingUpdate(long whenToUpdate, Date dateToUpdate) {
            this.whenToUpdate = whenToUpdate;
            this.dateToUpdate = dateToUpdate;
        }
        /* (non-Javadoc)
         * @see java.lang.Comparable#compareTo(java.lang.Object)
         */
        public int compareTo(Object o) {
            if (o instanceof PendingUpdate) {
                PendingUpdate update = (PendingUpdate)o;
                return (int)(this.whenToUpdate - update.whenToUpdate);
            }
            return 0;
        }
        
        /* (non-Javadoc)
         * @see java.lang.Object#equals(java.lang.Object)
         */
        public boolean equals(Object obj) {
            if (obj instanceof PendingUpdate) {
                PendingUpdate pu = (PendingUpdate)obj;
                return pu.dateToUpdate.equals(this.dateToUpdate);
            }
            return super.equals(obj);
        }
    }
    
    protected Runnable updateRunnable = new Runnable() {
        public void run() {
            if (!isDisposed) {
                ArrayList changed = new ArrayList();
                long now = System.currentTimeMillis();
                PendingUpdate next;
                // Drains every entry that is already due; an entry whose time equals now stays,
                // and the reschedule below picks it up with zero delay.
                for (next = (PendingUpdate)datesToUpdate.peek(); (next != null) && (next.whenToUpdate < now); next = (PendingUpdate)datesToUpdate.peek()) {
                    changed.add(next.dateToUpdate);
                    datesToUpdate.removeFirst();
                    mapDateToPendingUpdate.remove(next.dateToUpdate);
                }
                // Cleared before firing so scheduleUpdate accepts the next time, whether it comes
                // from relabeling or from the call below.
                nextUpdate = 0;
                fireChangeEvent(changed);
                // next is the first entry not yet due, if any, so the job is rearmed for it.
                if (next != null) {
                    scheduleUpdate(next.whenToUpdate, now);
                }
            }
    
        }
    };
    
    protected Job updateJob = new Job(Messages.DateLabelProvider_jobName) {
        // Runs off the UI thread after the scheduled delay and hands the work to the display
        // thread; once the display is disposed, nothing is posted.
        protected IStatus run(IProgressMonitor monitor) {
            if (!theDisplay.isDisposed()) {
                theDisplay.asyncExec(updateRunnable);
            }
            
            return Status.OK_STATUS;
        }                          
    };
    
    /**
     * Builds the table once: 0, plus and minus 1 to 45 minutes, plus and minus 1 to 24 hours, and
     * the start and end rows at minus and plus 24 hours, then sorts it ascending.
     */
    private static ArrayList getIntervals() {
        
        if (intervals == null) {
            ArrayList newIntervals = new ArrayList();
            long second = 1000;
            long minute = second * 60;
            long hour = minute * 60;
            int minuteIntervals[] = new int[] {1, 2, 3, 5, 10, 15, 20, 30, 45};
            int hourIntervals[] = new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24}; 
            newIntervals.add(new TimeInterval(0, Messages.DateLabelProvider_1));
            newIntervals.add(new TimeInterval(minute, Messages.DateLabelProvider_2));
            newIntervals.add(new TimeInterval(-minute, Messages.DateLabelProvider_3));
            
            /* Create the range of minutes */
            for (int i = 1; i < minuteIntervals.length; i++) {
                int interval = minuteIntervals[i];
                long endTime = interval * minute;
                newIntervals.add(new TimeInterval(endTime, NLS.bind(Messages.DateLabelProvider_4, Integer.valueOf(interval))));
                newIntervals.add(new TimeInterval(-endTime, NLS.bind(Messages.DateLabelProvider_5, Integer.valueOf(interval))));
            }
            
            newIntervals.add(new TimeInterval(hour, Messages.DateLabelProvider_6));
            newIntervals.add(new TimeInterval(-hour, Messages.DateLabelProvider_7));

            /* Create the range of hours */
            for (int i = 1; i < hourIntervals.length; i++) {
                int interval = hourIntervals[i];
                long endTime = interval * hour;
                newIntervals.add(new TimeInterval(endTime, NLS.bind(Messages.DateLabelProvider_8, Integer.valueOf(interval))));
                newIntervals.add(new TimeInterval(-endTime, NLS.bind(Messages.DateLabelProvider_9, Integer.valueOf(interval))));
            }
            
            /* Create the intervals for the start and end time */
            endTime = new TimeInterval(24 * hour, Messages.DateLabelProvider_10);
            startTime = new TimeInterval(-24 * hour, Messages.DateLabelProvider_11);

            newIntervals.add(startTime);
            newIntervals.add(endTime);
            
            /* Sort all the intervals to fill in the gaps */
            Collections.sort(newIntervals);
            
            // A row followed by a positive bound takes that bound, so the 0 row ends at 1 minute
            // and the 1-minute row at 2 minutes, while negative rows keep their own bound. The
            // first sorted row is at minus 24 hours, so previous is set before any positive row is
            // reached.
            TimeInterval previous = null;
            for (Iterator iter = newIntervals.iterator(); iter.hasNext(); ) {
                TimeInterval next = (TimeInterval)iter.next();
                
                if (next.endTime > 0) {
                    previous.endTime = next.endTime;
                }
                previous = next;
            }
            // The last row covers every larger difference.
            previous.endTime = Long.MAX_VALUE;
            
            intervals = newIntervals;
            
        }
        return intervals;
    }
    
    /**
     * Set whether the label provider should use relative dates when generating date strings.
     * 
     * @param shouldUse Pass <code>true</code> if the label provider should use relative dates
     * and <code>false</code> otherwise.
     */
    public void useRelativeDates(boolean shouldUse) {
        // Only an actual change refreshes all labels.
        if (relativeDates != shouldUse) {
            relativeDates = shouldUse;
            fireAllElementsChangedEvent();
        }
    }
    
    /**
     * {@inheritDoc}
     * Update the label of a date element by generating an appropriate date string.  This will either be a full date string
     * representing some date and time, or a relative date string intelligently representing some time period from now.
     * @param label The label to update
     * @param element Element to be used to update the label.
     */
    public void updateLabel(ViewerLabel label, Object element) {
        
        // element must be a Date; dif is positive for past dates and negative for future ones.
        Date date = (Date)element;
        if (usingRelativeDates()) {
            long now = System.currentTimeMillis();
            long then = date.getTime();
            long dif = now - then;
            Date nowDate = new Date(now);
            // Compares day, month and year in the default time zone through the deprecated Date
            // getters.
            boolean sameDay = (nowDate.getDate() == date.getDate()) && (nowDate.getYear() == date.getYear()) && (nowDate.getMonth() == date.getMonth());
            
            // For a date 90 seconds ago, dif is 90000. The 0 row now ends at 60000, so the first
            // row whose bound exceeds dif is the 1-minute row, which ends at 120000.
            TimeInterval interval = getTimeInterval(dif);
            if (sameDay && (interval != startTime) && (interval != endTime)) {
                long second = 1000;
                long minute = second * 60;
                long hour = minute * 60;
                String absoluteTime = format.format(date);
                if (dif < (hour*24)) {
                    // Used when the difference is under a day, which includes every future date.
                    absoluteTime = timeFormat.format(date);
                }
                String formatted = NLS.bind("{0} ({1})", absoluteTime, interval.getIntervalName()); //$NON-NLS-1$
                label.setText(formatted);
                
                // schedule an update for when the interval ends
                PendingUpdate pu = (PendingUpdate)mapDateToPendingUpdate.get(date);
                if (pu == null) {
                    long endTime = interval.getEndTime();
                    // The difference reaches the row's bound after endTime minus dif milliseconds.
                    // In the example this is 120000 - 90000 + now, so the label changes 30 seconds
                    // later.
                    long changeTime = endTime - dif + now;
                    pu = new PendingUpdate(changeTime, date);
                    datesToUpdate.add(pu);
                    mapDateToPendingUpdate.put(date, pu);
                    scheduleUpdate(changeTime, now);
                }
            } else {
                // Other days, and differences that fall in the start or end rows, get the full
                // date and time.
                label.setText(format.format(date));
            }
        } else {
            label.setText(format.format(date));
        }
    }
    
    /**
     * Moves the job only to an earlier time; a later change time waits in the heap until
     * updateRunnable reschedules from it. A due time that has already passed runs at once.
     */
    private void scheduleUpdate(long changeTime, long now) {
        if ((nextUpdate == 0) || (changeTime < nextUpdate)) {
            nextUpdate = changeTime;
            long delay = changeTime - now;
            if (delay < 0) {
                delay = 0;
            }
            // Cancelled first so that the job runs after the new, shorter delay.
            updateJob.cancel();
            updateJob.schedule(delay);
        }
    }
    
    private boolean usingRelativeDates() {
        return relativeDates;
    }
    
    /**
     * Linear search for the first row whose bound exceeds the difference; the end row is returned
     * when none does.
     */
    private TimeInterval getTimeInterval(long timestamp) {
        List intervals = getIntervals();
        for (Iterator iter = intervals.iterator(); iter.hasNext();) {
            TimeInterval interval = (TimeInterval)iter.next();
            if (interval.getEndTime() > timestamp) {
                return interval;
            }
        }
        return endTime;
    }
    
    /**
     * {@inheritDoc}
     * Cancels the pending update job.
     */
    public void dispose() {
        // Stops updateRunnable from acting on runs already posted to the display.
        isDisposed = true;
        updateJob.cancel();
        super.dispose();
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.jface.labelProviders.IElementRemovedListener#handleElementRemoved(java.lang.Object)
     */
    public void handleElementRemoved(Object element) {
        // Drops the date's pending refresh from both the map and the heap so that no change event
        // is fired for it.
        PendingUpdate update = (PendingUpdate)mapDateToPendingUpdate.remove(element);
        if (update != null) {
            datesToUpdate.remove(update);
        }
    }
}
