/*
 * Sorts a set of elements into ten fixed date buckets relative to the current day, from today back
 * through before last year, plus an unknown bucket. It also supplies static helpers that render a
 * date as localized absolute and relative text. Each constructor fills the parallel element and
 * date lists, then fill computes the bucket boundaries from the clock and appends each element to
 * the HistoryItem at the matching index. addItem bins only the new element, so buckets accumulate
 * and are never recomputed. Elements without a date are stored with a shared sentinel date and
 * land in the unknown bucket.
 */
package com.ibm.team.foundation.rcp.core;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.util.NLS;

public class HistoryBin {
    
    /**
     * Bucket indices into fHistoryItems, in the order fill tests them; HistoryItem.getName maps
     * each back to a label.
     */
    public final static int HISTORY_ITEM_TODAY = 0;
    public final static int HISTORY_ITEM_YESTERDAY = 1;
    public final static int HISTORY_ITEM_EARLIER_THIS_WEEK = 2;
    public final static int HISTORY_ITEM_LASTWEEK = 3;
    public final static int HISTORY_ITEM_EARLIER_THIS_MONTH = 4;
    public final static int HISTORY_ITEM_LASTMONTH = 5;
    public final static int HISTORY_ITEM_EARLIER_THIS_YEAR = 6;
    public final static int HISTORY_ITEM_LASTYEAR = 7;
    public final static int HISTORY_ITEM_BEFORE_LASTYEAR = 8;
    public final static int HISTORY_ITEM_UNKNOWN = 9;

    /**
     * Sentinel standing for "no date"; fill recognizes it by identity, so only this instance goes
     * to the unknown bucket, while a caller-supplied date at the epoch is binned as an ordinary,
     * very old date.
     */
    private static final Date NULL_DATE = new Date(0);

    /**
     * Indexed by the HISTORY_ITEM_ constants; sized 10 to hold one bucket per constant.
     */
    private HistoryItem[] fHistoryItems;
    /**
     * Parallel lists: fDates.get(i) is the date, or NULL_DATE, of fElements.get(i).
     */
    private List<Object> fElements;
    private List<Date> fDates;
    /**
     * Dates are read from each element through getDate; prepare must gather the elements before
     * fill reads the lists.
     */
    public HistoryBin(Object[] elements) {
        super();
        fHistoryItems = new HistoryItem[10];
        fElements = new ArrayList<Object>();
        fDates = new ArrayList<Date>();
        init();
        prepare(elements);
        fill(fElements.toArray(), fDates.toArray(new Date[fDates.size()]));
    }

    /**
     * Dates are taken by position from the second array, whose length must equal the element count
     * or the assertion fails; null entries become NULL_DATE.
     */
    public HistoryBin(Object[] elements, Date[] dates) {
        super();
        fHistoryItems = new HistoryItem[10];
        fElements = new ArrayList<Object>();
        fDates = new ArrayList<Date>();
        Assert.isTrue(elements.length == dates.length);
        init();
        fElements.addAll(Arrays.asList(elements));
        for (int i = 0; i < dates.length; i++) {
            fDates.add((dates[i] != null ? dates[i] : NULL_DATE));
        }
        fill(fElements.toArray(), fDates.toArray(new Date[fDates.size()]));
    }
    
    /**
     * Rejects a null element; a null date is replaced by NULL_DATE so the element goes to the
     * unknown bucket. Only the new element is passed to fill, with boundaries computed from the
     * clock at this call.
     */
    public void addItem(Object element, Date date) {
        Assert.isNotNull(element);
        date = date != null ? date : NULL_DATE;
        fElements.add(element);
        fDates.add(date);
        fill(new Object[] {element}, new Date[] {date});
    }

    /**
     * Same as the other addItem, but the date comes from the element itself via getDate.
     */
    public void addItem(Object element) {
        Assert.isNotNull(element);
        Date date = getDate(element);
        date = date != null ? date : NULL_DATE;
        fElements.add(element);
        fDates.add(date);
        fill(new Object[] {element}, new Date[] {date});
    }
    
    /**
     * Returns the bin's own array, so buckets filled by later addItem calls are visible through
     * it.
     */
    public HistoryItem[] getHistoryItems() {
        return fHistoryItems;
    }

    
    /**
     * Uses the element directly when it implements IDateProvider, otherwise asks an IAdaptable for
     * an IDateProvider adapter; returns null for anything else or when no adapter or date is
     * available.
     */
    private Date getDate(Object object) {
        Date date = null;
        if (object instanceof IDateProvider) {
            IDateProvider element = (IDateProvider) object;
            date = element.getDate();
        } else if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable)object;
            Object dateProvider = adaptable.getAdapter(IDateProvider.class);
            if (dateProvider != null) {
                date = ((IDateProvider)dateProvider).getDate();
            }
        }
        return date;
    }


    /**
     * Keeps both lists the same length by adding one date entry per element, substituting
     * NULL_DATE where getDate found none.
     */
    private void prepare(Object[] elements) {
        for (int i = 0; i < elements.length; i++) {
            Object object = elements[i];
            Date date = getDate(object);
            fElements.add(object);
            fDates.add((date != null ? date : NULL_DATE));
        }
    }

        
    /**
     * Creates one empty HistoryItem per index so fill can add to any bucket without null checks.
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
     * Each element goes to the first bucket whose lower boundary its date is strictly after, so a
     * date exactly on a boundary falls to the next older bucket; for example, midnight today
     * counts as yesterday. All boundaries derive from midnight of the current day in the default
     * time zone.
     */
    private void fill(Object[] obj, Date[] dates) {
        Assert.isTrue(obj.length == dates.length);

        Calendar fgCal = Calendar.getInstance();
        fgCal.setTimeInMillis(trimToDay(System.currentTimeMillis()));
        int month = fgCal.get(Calendar.MONTH);
        int year = fgCal.get(Calendar.YEAR);
        Date today = new Date(fgCal.getTimeInMillis());
        // One day before today's midnight, so the yesterday bucket covers all of the previous day.
        Date yesterday = new Date(today.getTime() - toMillis(1));
        Date thisWeek = new Date(trimToWeek(today.getTime()));
        // Boundary is today's midnight minus DAY_OF_WEEK plus seven days: on a Wednesday
        // DAY_OF_WEEK is 4, so it lies 11 days back.
        Date lastweek = new Date(today.getTime() - toMillis(fgCal.get(Calendar.DAY_OF_WEEK) + 7));
        Date thisMonth = new Date(trimToMonth(today.getTime()));
        Date lastMonth;
        Date thisYear = new Date(trimToYear(today.getTime()));
        Date lastYear;
        // January is month 0, so its previous month is December of the prior year; the year is set
        // first so the calendar moves back a year.
        if (month != 0) {
            fgCal.set(Calendar.MONTH, month - 1);
            lastMonth = new Date(trimToMonth(fgCal.getTimeInMillis()));
        } else {
            fgCal.set(Calendar.YEAR, year - 1);
            fgCal.set(Calendar.MONTH, 11);
            lastMonth = new Date(trimToMonth(fgCal.getTimeInMillis()));
        }
        // Start again from today's midnight, since the branch above moved the calendar's month and
        // possibly its year.
        fgCal.setTimeInMillis(trimToDay(System.currentTimeMillis()));
        fgCal.set(Calendar.YEAR, year - 1);
        lastYear = new Date(trimToYear(fgCal.getTimeInMillis()));

        // The if chain runs from the newest boundary to the oldest, so its order decides the
        // bucket, and each element is added to exactly one bucket.
        for (int i = 0; i < obj.length; i++) {
            Object element = obj[i];
            Date date = dates[i];
            // Identity comparison against the sentinel, not compareTo, so only entries substituted
            // for a missing date reach the unknown bucket.
            if (date == NULL_DATE) {
                fHistoryItems[HISTORY_ITEM_UNKNOWN].addItem(element);
            } else if (date.compareTo(today) > 0) {
                    fHistoryItems[HISTORY_ITEM_TODAY].addItem(element);
                } else if (date.compareTo(yesterday) > 0) {
                    fHistoryItems[HISTORY_ITEM_YESTERDAY].addItem(element);
                } else if (date.compareTo(thisWeek) > 0) {
                    fHistoryItems[HISTORY_ITEM_EARLIER_THIS_WEEK].addItem(element);
                } else if (date.compareTo(lastweek) > 0) {
                    fHistoryItems[HISTORY_ITEM_LASTWEEK].addItem(element);
                } else if (date.compareTo(thisMonth) > 0) {
                    fHistoryItems[HISTORY_ITEM_EARLIER_THIS_MONTH].addItem(element);
                } else if (date.compareTo(lastMonth) > 0) {
                    fHistoryItems[HISTORY_ITEM_LASTMONTH].addItem(element);
                } else if (date.compareTo(thisYear) > 0) {
                    fHistoryItems[HISTORY_ITEM_EARLIER_THIS_YEAR].addItem(element);
                } else if (date.compareTo(lastYear) > 0) {
                    fHistoryItems[HISTORY_ITEM_LASTYEAR].addItem(element);
                } else {
                    fHistoryItems[HISTORY_ITEM_BEFORE_LASTYEAR].addItem(element);
                }
            }
        }
    
    /**
     * Uses int arithmetic at 86,400,000 ms per day, so results stay in range only up to 24 days;
     * fill passes at most 14 (a DAY_OF_WEEK of 7 plus 7).
     */
    private int toMillis(int days) {
        return days * 24 * 60 * 60 * 1000;
    }
    
    /**
     * Returns an empty string for null. The gap to now is rounded up to the next listed step: 4
     * minutes ago gives the 5-minute text, 90 minutes ahead gives the 2-hour text, and a gap of 24
     * hours or more gives the more-than-a-day text.
     */
    public static String getReadableTimeDif(Date date) {
        if (date == null)
            return "";
        long now = System.currentTimeMillis();
        long then = date.getTime();

        // Positive for past dates and negative for future ones; the sign picks the "ago" or "in"
        // wording.
        long dif = now - then;
        long second = 1000;
        long minute = second*60;
        long hour = minute*60;
        // Loops start at index 1 and return the first step strictly greater than the gap; a gap
        // from 45 minutes up to one hour falls between the loops and gets the one-hour text.
        int[] minuteIntervals = new int[] { 1, 2, 3, 5, 10, 15, 20, 30, 45 };
        int[] hourIntervals = new int[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };

        // within 1 minutes in the past or future 
        if (dif > -minute*1 && dif < minute*1) {
            return Messages.HistoryBin_NOW;
        } else if (dif < 0){

            // Future dates use the same thresholds on the absolute gap.
            dif *= -1;
            
            if (dif < minute) {
                return Messages.HistoryBin_IN_ONE_MINUTE;
            }
            for (int i = 1; i < minuteIntervals.length; i++) {
                if (dif < minuteIntervals[i] * minute) {
                    return NLS.bind(Messages.HistoryBin_IN_N_MINUTES, minuteIntervals[i]);
                }
            }
            if (dif < hour) {
                return Messages.HistoryBin_IN_ONE_HOUR;
            }
            for (int i = 1; i < hourIntervals.length; i++) {
                if (dif < hourIntervals[i] * hour) {
                    return NLS.bind(Messages.HistoryBin_IN_N_HOURS, hourIntervals[i]);
                }
            }
            return Messages.HistoryBin_IN_MORE_THAN_ONE_DAY;
            
        } else {

            if (dif < minute) {
                return Messages.HistoryBin_ONE_MINUTE_AGO;
            }
            for (int i = 1; i < minuteIntervals.length; i++) {
                if (dif < minuteIntervals[i] * minute) {
                    return NLS.bind(Messages.HistoryBin_N_MINUTES_AGO, minuteIntervals[i]);
                }
            }
            if (dif < hour) {
                return Messages.HistoryBin_ONE_HOUR_AGO;
            }
            for (int i = 1; i < hourIntervals.length; i++) {
                if (dif < hourIntervals[i] * hour) {
                    return NLS.bind(Messages.HistoryBin_N_HOURS_AGO, hourIntervals[i]);
                }
            }
            return Messages.HistoryBin_MORE_THAN_ONE_DAY_AGO;

        }
            
    }

    /**
     * Returns an empty string for null. Compares day of year, week of year and year of the date
     * against now in the default calendar. Every near case requires the same year, so dates across
     * a new year get only the medium date-time. When both flags are set, the relative text follows
     * the absolute text in parentheses; when both are false, near cases yield an empty string.
     */
    public static String formatDif(Date date, boolean showAbsoluteDate, boolean showRelativeDate) {
        StringBuilder str = new StringBuilder();
        if (date == null)
            return "";
        Calendar fgCalBase = Calendar.getInstance();
        fgCalBase.setTimeInMillis(System.currentTimeMillis());
        Calendar fgCalActual = Calendar.getInstance();
        fgCalActual.setTime(date);
        int baseDay = fgCalBase.get(Calendar.DAY_OF_YEAR);
        int actualDay = fgCalActual.get(Calendar.DAY_OF_YEAR);
        int baseWeek = fgCalBase.get(Calendar.WEEK_OF_YEAR);        
        int actualWeek = fgCalActual.get(Calendar.WEEK_OF_YEAR);        
        int baseYear = fgCalBase.get(Calendar.YEAR);
        int actualYear = fgCalActual.get(Calendar.YEAR);
        
        DateFormat fgShortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
        DateFormat fgMediumDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    
        // Same calendar day: the absolute part is just the short time, and the relative part is
        // the minute or hour text from getReadableTimeDif.
        if (baseDay == actualDay && baseYear == actualYear) {
            if (showAbsoluteDate)
                str.append(fgShortTimeFormat.format(date));
            if (showAbsoluteDate && showRelativeDate)
                str.append(" ");
            if (showRelativeDate)
                str.append(showAbsoluteDate ? "(" : "").append(HistoryBin.getReadableTimeDif(date)).append(showAbsoluteDate ? ")" : "");
        } else if (baseDay - actualDay == 1 && baseYear == actualYear) {
            // Day of year one less than today's, so the relative part is yesterday; the absolute
            // part shows date and time.
            if (showAbsoluteDate)
                str.append(fgMediumDateFormat.format(date));
            if (showAbsoluteDate && showRelativeDate)
                str.append(" ");
            if (showRelativeDate)
                str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_YESTERDAY).append(showAbsoluteDate ? ")" : "");
        } else if (actualDay - baseDay == 1 && baseYear == actualYear) {
            if (showAbsoluteDate)
                str.append(fgMediumDateFormat.format(date));
            if (showAbsoluteDate && showRelativeDate)
                str.append(" ");
            if (showRelativeDate)
                str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_TOMORROW).append(showAbsoluteDate ? ")" : "");
        } else if (baseWeek == actualWeek && baseYear == actualYear) {
            if (showAbsoluteDate)
                str.append(fgMediumDateFormat.format(date));
            if (showAbsoluteDate && showRelativeDate)
                str.append(" ");
            if (showRelativeDate) {
                // Positive means the date is later in the current week, negative earlier; three
                // days back gives -3 and the days-ago text bound with 3.
                int dayDif = actualDay - baseDay;
                String dayStr;
                if (dayDif*dayDif == 1)
                    dayStr = dayDif > 0 ? Messages.HistoryBin_IN_ONE_DAY : Messages.HistoryBin_ONE_DAY_AGO;
                else
                    dayStr = dayDif > 0 ? NLS.bind(Messages.HistoryBin_IN_N_DAYS, dayDif) : NLS.bind(Messages.HistoryBin_N_DAYS_AGO, dayDif*-1);
                str.append(showAbsoluteDate ? "(" : "").append(dayStr).append(showAbsoluteDate ? ")" : "");
            }
        } else if (baseWeek - actualWeek == 1 && baseYear == actualYear) {
            if (showAbsoluteDate)
                str.append(fgMediumDateFormat.format(date));
            if (showAbsoluteDate && showRelativeDate)
                str.append(" ");
            if (showRelativeDate)
                str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_LAST_WEEK).append(showAbsoluteDate ? ")" : "");
        } else if (actualWeek - baseWeek == 1 && baseYear == actualYear) {
            if (showAbsoluteDate)
                str.append(fgMediumDateFormat.format(date));
            if (showAbsoluteDate && showRelativeDate)
                str.append(" ");
            if (showRelativeDate)
                str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_NEXT_WEEK).append(showAbsoluteDate ? ")" : "");
        } else if (baseYear == actualYear) {
            // Outside the near ranges the flags are ignored and only the medium date-time is
            // returned.
            str.append(fgMediumDateFormat.format(date));
        } else {
            str.append(fgMediumDateFormat.format(date));
        }
            
        return str.toString();
    }
    
    /**
     * Truncates a millisecond time to the start of its hour in the default time zone.
     */
    public static long trimToHour(long date) {
        Calendar fCal = Calendar.getInstance();
        fCal.setTimeInMillis(date);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }

    /**
     * Returns midnight at the start of the given day in the default time zone.
     */
    public static long trimToDay(long date) {
        Calendar fCal = Calendar.getInstance();
        fCal.setTimeInMillis(date);
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }

    public static long trimToWeek(long date) {
        Calendar fCal = Calendar.getInstance();
        fCal.setTimeInMillis(date);
        // Moves to the locale's first weekday of the same week; fill treats the resulting midnight
        // as the start of this week.
        fCal.set(Calendar.DAY_OF_WEEK, fCal.getFirstDayOfWeek());
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }

    public static long trimToMonth(long date) {
        Calendar fCal = Calendar.getInstance();
        fCal.setTimeInMillis(date);
        fCal.set(Calendar.DAY_OF_MONTH, 1);
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }

    public static long trimToYear(long date) {
        Calendar fCal = Calendar.getInstance();
        fCal.setTimeInMillis(date);
        // Setting DAY_OF_YEAR to 1 pins January 1, and the remaining fields bring the result to
        // midnight on that day.
        fCal.set(Calendar.MONTH, 0);
        fCal.set(Calendar.DAY_OF_YEAR, 1);
        fCal.set(Calendar.HOUR_OF_DAY, 0);
        fCal.set(Calendar.MINUTE, 0);
        fCal.set(Calendar.SECOND, 0);
        fCal.set(Calendar.MILLISECOND, 0);
        return fCal.getTimeInMillis();
    }
}
