/*
 * Sorts arbitrary objects into ten relative-date bins (today, yesterday, earlier this week,
 * through before last year, plus unknown) and formats dates as short relative phrases. Each
 * constructor creates the ten bins with init, gathers one date per element into the parallel
 * fElements and fDates lists, and then passes them to fill. fill computes cut-off dates from the
 * current time and appends each element to the first bin whose cut-off it lies after. addItem
 * sends one more element through fill the same way. The static getReadableTimeDif and formatDif
 * read only the current clock and the shared static calendars and formats, never any bin.
 */
package com.ibm.team.jface;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.team.foundation.rcp.core.IDateProvider;
import com.ibm.team.jface.timeline.TimelineUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.util.NLS;

public class HistoryBin {

    /**
     * Bin indices into fHistoryItems; fill tests them in this order, newest first, and
     * HistoryItem.getName maps each one to its label.
     */
    public static final int HISTORY_ITEM_TODAY = 0;
    public static final int HISTORY_ITEM_YESTERDAY = 1;
    public static final int HISTORY_ITEM_EARLIER_THIS_WEEK = 2;
    public static final int HISTORY_ITEM_LASTWEEK = 3;
    public static final int HISTORY_ITEM_EARLIER_THIS_MONTH = 4;
    public static final int HISTORY_ITEM_LASTMONTH = 5;
    public static final int HISTORY_ITEM_EARLIER_THIS_YEAR = 6;
    public static final int HISTORY_ITEM_LASTYEAR = 7;
    public static final int HISTORY_ITEM_BEFORE_LASTYEAR = 8;
    /**
     * Bin for elements whose date was null or could not be obtained, detected in fill by identity
     * with NULL_DATE.
     */
    public static final int HISTORY_ITEM_UNKNOWN = 9;

    /**
     * Exactly ten bins, one per HISTORY_ITEM_* value, created by init before any fill runs.
     */
    private HistoryItem[] fHistoryItems;
    /**
     * Parallel lists: fDates.get(i) is the date for fElements.get(i), with null already replaced
     * by NULL_DATE.
     */
    private List<Object> fElements;
    private List<Date> fDates;

    /**
     * These are shared by every instance and by the static formatters; fill and formatDif set them
     * from the clock on each call before reading them.
     */
    private static Calendar fgCalBase;
    private static Calendar fgCalActual;
    private static DateFormat fgShortTimeFormat;
    private static DateFormat fgMediumDateFormat;
    private static Calendar fgCal;
    /**
     * Marker for a missing date; it is compared by reference, so a caller's own Date(0) is binned
     * by value like any other date.
     */
    private static final Date NULL_DATE = new Date(0);

    static {
        // construct a DateFormat (HH:MM)
        fgShortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        // construct a DateFormat (MON 10, 2009 1:05 PM)
        fgMediumDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        fgCal = Calendar.getInstance();
        fgCalBase = Calendar.getInstance();
        fgCalActual = Calendar.getInstance();
    }

    /**
     * Dates come from each element through getDate, and an element without one lands in the
     * unknown bin. A null array throws a NullPointerException when prepare reads its length.
     */
    public HistoryBin(Object[] element) {
        fHistoryItems = new HistoryItem[10];
        fElements = new ArrayList<Object>();
        fDates = new ArrayList<Date>();
        init();
        // fill works from array snapshots of the lists that prepare has just filled, so prepare
        // must run first.
        prepare(element);
        fill(fElements.toArray(), fDates.toArray(new Date[fDates.size()]));
    }

    /**
     * The caller supplies the dates instead of having them read from the elements; element i is
     * binned by dates[i].
     */
    public HistoryBin(Object[] element, Date[] dates) {
        fHistoryItems = new HistoryItem[10];
        fElements = new ArrayList<Object>();
        fDates = new ArrayList<Date>();
        // Lengths must match, or Assert throws before anything is added.
        Assert.isTrue(element.length == dates.length);
        init();
        fElements.addAll(Arrays.asList(element));
        for (int i = 0; i < dates.length; i++) {
            // Null dates become NULL_DATE so that fill sends them to the unknown bin.
            fDates.add(dates[i] != null ? dates[i] : NULL_DATE);
        }
        fill(fElements.toArray(), fDates.toArray(new Date[fDates.size()]));
    }

    /**
     * Adds an item to the history bin and moves it to the matching history catagory
     * @param item
     * @param date
     */
    public void addItem(Object item, Date date) {
        // The item is appended to both lists and only it is binned, so earlier elements keep their
        // bins even if the day has changed since they were added.
        Assert.isNotNull(item);
        date = (date != null ? date : NULL_DATE);
        fElements.add(item);
        fDates.add(date);
        fill(new Object[] {item}, new Date[] {date});
    }

    /**
     * Adds an item to the history bin and moves it to the matching history catagory
     * @param item
     */
    public void addItem(Object item) {
        Assert.isNotNull(item);
        // Same as the other overload, except that the date comes from getDate, so an item with no
        // IDateProvider goes to the unknown bin.
        Date date = getDate(item);
        date = (date != null ? date : NULL_DATE);
        fElements.add(item);
        fDates.add(date);
        fill(new Object[] {item}, new Date[] {date});
    }

    /**
     * Returns the internal array itself, indexed by the HISTORY_ITEM_* constants; a bin with no
     * elements is still present, with a count of zero.
     */
    public HistoryItem[] getHistoryItems() {
        return fHistoryItems;
    }

    /**
     * The object is asked directly if it implements IDateProvider, and otherwise through its
     * IDateProvider adapter; null means no date, which callers map to NULL_DATE.
     */
    private Date getDate(Object object) {
        // to be a little faster we will try to get the date as fast as possible
        if (object instanceof IDateProvider) {
            IDateProvider element = (IDateProvider) object;
            return element.getDate();
        }
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            Object dateProvider = adaptable.getAdapter(IDateProvider.class);
            if (dateProvider != null)
                return ((IDateProvider) dateProvider).getDate();
        }
        return null;
    }

    /**
     * Appends in input order, keeping the two lists index-aligned.
     */
    private void prepare(Object[] element) {
        for (int i = 0; i < element.length; i++) {
            Object item = element[i];
            Date date = getDate(item);

            fElements.add(item);
            date = (date != null ? date : NULL_DATE);
            fDates.add(date);
        }
    }

    /**
     * Every slot is filled, so neither fill nor getHistoryItems ever sees a null bin.
     */
    private void init() {
        fHistoryItems[HISTORY_ITEM_TODAY] = new HistoryItem(HISTORY_ITEM_TODAY);
        fHistoryItems[HISTORY_ITEM_YESTERDAY] = new HistoryItem(HISTORY_ITEM_YESTERDAY);
        fHistoryItems[HISTORY_ITEM_EARLIER_THIS_WEEK] = new HistoryItem(HISTORY_ITEM_EARLIER_THIS_WEEK);
        fHistoryItems[HISTORY_ITEM_LASTWEEK] = new HistoryItem(HISTORY_ITEM_LASTWEEK);
        fHistoryItems[HISTORY_ITEM_EARLIER_THIS_MONTH] = new HistoryItem(HISTORY_ITEM_EARLIER_THIS_MONTH);
        fHistoryItems[HISTORY_ITEM_LASTMONTH] = new HistoryItem(HISTORY_ITEM_LASTMONTH);
        fHistoryItems[HISTORY_ITEM_EARLIER_THIS_YEAR] = new HistoryItem(HISTORY_ITEM_EARLIER_THIS_YEAR);
        fHistoryItems[HISTORY_ITEM_LASTYEAR] = new HistoryItem(HISTORY_ITEM_LASTYEAR);
        fHistoryItems[HISTORY_ITEM_BEFORE_LASTYEAR] = new HistoryItem(HISTORY_ITEM_BEFORE_LASTYEAR);
        fHistoryItems[HISTORY_ITEM_UNKNOWN] = new HistoryItem(HISTORY_ITEM_UNKNOWN);
    }

    /**
     * Cut-offs are recomputed from the clock on every call, so each element is binned against the
     * time at which it was added.
     */
    private void fill(Object[] elements, Date[] dates) {
        Assert.isTrue(elements.length == dates.length);

        // fgCal starts at the value trimToDay gives for now, and month and year are read from it
        // before the later steps change it.
        fgCal.setTimeInMillis(TimelineUtils.trimToDay(System.currentTimeMillis()));
        int month = fgCal.get(Calendar.MONTH);
        int year = fgCal.get(Calendar.YEAR);

        Date today = new Date(fgCal.getTimeInMillis());
        // yesterday is one day (86,400,000 ms) before today.
        Date yesterday = new Date(today.getTime() - toMillis(1));
        Date thisWeek = new Date(TimelineUtils.trimToWeek(today.getTime()));
        // Worked example: on a Wednesday DAY_OF_WEEK is 4, so lastweek is today minus 11 days.
        Date lastweek = new Date(today.getTime() - toMillis(fgCal.get(Calendar.DAY_OF_WEEK) + 7 /*The week earlier*/));
        Date thisMonth = new Date(TimelineUtils.trimToMonth(today.getTime()));
        Date lastMonth = null;
        // In January the previous month is December of the prior year, so the year is stepped back
        // instead of the month.
        if (month != Calendar.JANUARY) {
            // avoid rolling over into the current month on days the previous month lacks
            fgCal.set(Calendar.DAY_OF_MONTH, 1);
            fgCal.set(Calendar.MONTH, month - 1);
            lastMonth = new Date(TimelineUtils.trimToMonth(fgCal.getTimeInMillis()));
        } else {
            fgCal.set(Calendar.YEAR, year - 1);
            fgCal.set(Calendar.MONTH, Calendar.DECEMBER);
            lastMonth = new Date(TimelineUtils.trimToMonth(fgCal.getTimeInMillis()));
        }
        // fgCal is reset because the month branch left it pointing into the previous month;
        // stepping only the year back then gives the same day one year earlier for lastYear.
        fgCal.setTimeInMillis(TimelineUtils.trimToDay(System.currentTimeMillis()));
        fgCal.set(Calendar.YEAR, year - 1);
        Date thisYear = new Date(TimelineUtils.trimToYear(today.getTime()));
        Date lastYear = new Date(TimelineUtils.trimToYear(fgCal.getTimeInMillis()));

        // Tests run from the newest cut-off down, and after is strict, so an element exactly on a
        // cut-off falls to the next older bin. Anything not after lastYear lands in
        // before-last-year.
        for (int i = 0; i < elements.length; i++) {
            Object element = elements[i];
            Date date = dates[i];

            if (date == NULL_DATE) {
                fHistoryItems[HISTORY_ITEM_UNKNOWN].addItem(element);
            } else if (date.after(today)) {
                fHistoryItems[HISTORY_ITEM_TODAY].addItem(element);
            } else if (date.after(yesterday)) {
                fHistoryItems[HISTORY_ITEM_YESTERDAY].addItem(element);
            } else if (date.after(thisWeek)) {
                fHistoryItems[HISTORY_ITEM_EARLIER_THIS_WEEK].addItem(element);
            } else if (date.after(lastweek)) {
                fHistoryItems[HISTORY_ITEM_LASTWEEK].addItem(element);
            } else if (date.after(thisMonth)) {
                fHistoryItems[HISTORY_ITEM_EARLIER_THIS_MONTH].addItem(element);
            } else if (date.after(lastMonth)) {
                fHistoryItems[HISTORY_ITEM_LASTMONTH].addItem(element);
            } else if (date.after(thisYear)) {
                fHistoryItems[HISTORY_ITEM_EARLIER_THIS_YEAR].addItem(element);
            } else if (date.after(lastYear)) {
                fHistoryItems[HISTORY_ITEM_LASTYEAR].addItem(element);
            } else {
                fHistoryItems[HISTORY_ITEM_BEFORE_LASTYEAR].addItem(element);
            }

        }
    }

    /**
     * Plain int arithmetic: one day is 86,400,000 ms, and the largest value fill passes is 14
     * (DAY_OF_WEEK 7 plus 7), giving 1,209,600,000 ms, which stays within int range.
     */
    private int toMillis(int days) {
        return days * 24 * 60 * 60 * 1000;
    }

    /**
     * Maps the gap between now and date to a phrase rounded up to the next step, past or future;
     * null gives an empty string. Worked example: 4 minutes ago is not under 2 or 3 minutes but is
     * under 5, so 5 is bound into HistoryBin_N_MINUTES_AGO. 50 minutes misses every minute step
     * and gives ONE_HOUR_AGO, and 24 hours or more gives MORE_THAN_ONE_DAY_AGO.
     */
    public static String getReadableTimeDif(Date date) {
        if (date == null)
            return ""; //$NON-NLS-1$
        long current = System.currentTimeMillis();
        long compareTo = date.getTime();
        long timeDifference = current - compareTo;
        long oneMinute = 1000l * 60;
        long oneHour = oneMinute * 60;
        // The loops start at index 1, so the first entry of each table is never bound; the
        // one-unit case has its own message.
        int[] minutesMultiplierStrings = {1, 2, 3, 5, 10, 15, 20, 30, 45};
        int[] hoursMultiplierStrings = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24};
        // Anything within a minute either way reads as now.
        if (timeDifference > -oneMinute && timeDifference < oneMinute) {
            // Some fuzziness here to allow for a minute difference
            return Messages.HistoryBin_NOW;
        } else if (timeDifference < 0) {
            // A future gap is made positive and run through the same steps with the "in ..."
            // messages.
            timeDifference *= -1;
            if (timeDifference < oneMinute) {
                return Messages.HistoryBin_IN_ONE_MINUTE;
            } else {
                for (int i = 1; i < minutesMultiplierStrings.length; i++) {
                    if (timeDifference < oneMinute * minutesMultiplierStrings[i]) {
                        return NLS.bind(Messages.HistoryBin_IN_N_MINUTES, Integer.valueOf(minutesMultiplierStrings[i]));
                    }
                }
                if (timeDifference < oneHour) {
                    return Messages.HistoryBin_IN_ONE_HOUR;
                } else {
                    for (int i = 1; i < hoursMultiplierStrings.length; i++) {
                        if (timeDifference < oneHour * hoursMultiplierStrings[i]) {
                            return NLS.bind(Messages.HistoryBin_IN_N_HOURS, Integer.valueOf(hoursMultiplierStrings[i]));
                        }
                    }
                }
            }
            return Messages.HistoryBin_IN_MORE_THAN_ONE_DAY;
        }
        if (timeDifference < oneMinute) {
            return Messages.HistoryBin_ONE_MINUTE_AGO;
        } else {
            for (int i = 1; i < minutesMultiplierStrings.length; i++) {
                if (timeDifference < oneMinute * minutesMultiplierStrings[i]) {
                    return NLS.bind(Messages.HistoryBin_N_MINUTES_AGO, Integer.valueOf(minutesMultiplierStrings[i]));
                }
            }
            if (timeDifference < oneHour) {
                return Messages.HistoryBin_ONE_HOUR_AGO;
            } else {
                for (int i = 1; i < hoursMultiplierStrings.length; i++) {
                    if (timeDifference < oneHour * hoursMultiplierStrings[i]) {
                        return NLS.bind(Messages.HistoryBin_N_HOURS_AGO, Integer.valueOf(hoursMultiplierStrings[i]));
                    }
                }
            }
        }
        return Messages.HistoryBin_MORE_THAN_ONE_DAY_AGO;
    }

    /**
     * Builds text for changedDate from the flags: useDate adds a formatted time or date, and
     * useDif adds a relative phrase, in parentheses when both are set; null gives an empty string.
     */
    public static String formatDif(Date changedDate, boolean useDate, boolean useDif) {

        String s = ""; //$NON-NLS-1$

        if (changedDate == null)
            return s;

        // Both shared calendars are set on every call, and the comparisons below use only day of
        // year, week of year and year.
        fgCalBase.setTimeInMillis(System.currentTimeMillis());
        fgCalActual.setTime(changedDate);

        // Every near case also requires the same year, so on January 1 a date of December 31
        // matches none of them and is shown only as a medium date.
        int dayBase = fgCalBase.get(Calendar.DAY_OF_YEAR);
        int dayActual = fgCalActual.get(Calendar.DAY_OF_YEAR);

        int weekBase = fgCalBase.get(Calendar.WEEK_OF_YEAR);
        int weekActual = fgCalActual.get(Calendar.WEEK_OF_YEAR);

        int yearBase = fgCalBase.get(Calendar.YEAR);
        int yearActual = fgCalActual.get(Calendar.YEAR);

        // append very short dates:
        if ((dayBase == dayActual) && (yearBase == yearActual)) {
            if (useDate)
                s += fgShortTimeFormat.format(changedDate);
            if (useDate && useDif)
                s += " "; //$NON-NLS-1$
            if (useDif)
                s += (useDate ? "(" : "") + getReadableTimeDif(changedDate) + (useDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // append short dates:
        else if (((dayBase - dayActual) == 1) && (yearBase == yearActual)) {
            if (useDate)
                s += fgMediumDateFormat.format(changedDate);
            if (useDate && useDif)
                s += " "; //$NON-NLS-1$
            if (useDif)
                s += (useDate ? "(" : "") + Messages.HistoryBin_YESTERDAY + (useDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (((dayActual - dayBase) == 1) && (yearBase == yearActual)) {
            if (useDate)
                s += fgMediumDateFormat.format(changedDate);
            if (useDate && useDif)
                s += " "; //$NON-NLS-1$
            if (useDif)
                s += (useDate ? "(" : "") + Messages.HistoryBin_TOMORROW + (useDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        } else if ((weekBase == weekActual) && (yearBase == yearActual)) {
            if (useDate)
                s += fgMediumDateFormat.format(changedDate);
            if (useDate && useDif)
                s += " "; //$NON-NLS-1$
            if (useDif) {
                // A positive value means changedDate is later in the week. Example: today is day
                // 100 and the date is day 97, so dayDifference is -3 and 3 is bound into
                // HistoryBin_N_DAYS_AGO.
                int dayDifference = dayActual - dayBase;
                String dif = ""; //$NON-NLS-1$
                // The square is 1 only for a difference of exactly one day in either direction.
                if (dayDifference * dayDifference == 1) {
                    dif = (dayDifference > 0) ? Messages.HistoryBin_IN_ONE_DAY : Messages.HistoryBin_ONE_DAY_AGO;
                } else {
                    dif = (dayDifference > 0) ? NLS.bind(Messages.HistoryBin_IN_N_DAYS, Integer.valueOf(dayDifference)) : NLS.bind(Messages.HistoryBin_N_DAYS_AGO,
                            Integer.valueOf(dayDifference * -1));
                }
                s += (useDate ? "(" : "") + dif + (useDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else if (((weekBase - weekActual) == 1) && (yearBase == yearActual)) {
            if (useDate)
                s += fgMediumDateFormat.format(changedDate);
            if (useDate && useDif)
                s += " "; //$NON-NLS-1$
            if (useDif)
                s += (useDate ? "(" : "") + Messages.HistoryBin_LAST_WEEK + (useDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        } else if (((weekActual - weekBase) == 1) && (yearBase == yearActual)) {
            if (useDate)
                s += fgMediumDateFormat.format(changedDate);
            if (useDate && useDif)
                s += " "; //$NON-NLS-1$
            if (useDif)
                s += (useDate ? "(" : "") + Messages.HistoryBin_NEXT_WEEK + (useDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
        }
        // append short dates:
        else if (yearBase == yearActual) {
            // Outside the near cases, the medium date is appended regardless of useDate and
            // useDif.
            s += fgMediumDateFormat.format(changedDate);
        }
        // append very long date (year)
        else {
            s += fgMediumDateFormat.format(changedDate);
        }

        return s;
    }
}
