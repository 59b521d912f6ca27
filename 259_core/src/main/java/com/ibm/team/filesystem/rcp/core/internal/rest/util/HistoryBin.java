/*
 * Groups arbitrary elements into ten time buckets relative to the current day, and supplies static
 * helpers that render a date as relative or absolute text. Each element is paired with a date,
 * either read from the element through IDateProvider or passed in, and the pairs are kept in two
 * parallel lists. They are then handed to fill, which computes boundary instants from the clock
 * and places each element in the first bucket whose boundary it falls after. Boundaries and
 * formatting use static Calendar and DateFormat instances that every call shares.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.foundation.rcp.core.IDateProvider;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.osgi.util.NLS;

/**
 * Sort a list of DateProviders into buckets sorted by time ranges relative to now.
 */
public class HistoryBin   {

	/**
	 * Bucket indices into fHistoryItems, ordered from newest to oldest. UNKNOWN (9) takes elements
	 * without a date, and the ten values match the array length of 10 used by the constructors.
	 */
	public static final int HISTORY_ITEM_TODAY 					= 0;
	public static final int HISTORY_ITEM_YESTERDAY 				= 1;
	public static final int HISTORY_ITEM_EARLIER_THIS_WEEK 		= 2;
	public static final int HISTORY_ITEM_LASTWEEK 				= 3;
	public static final int HISTORY_ITEM_EARLIER_THIS_MONTH 	= 4;
	public static final int HISTORY_ITEM_LASTMONTH 				= 5;
	public static final int HISTORY_ITEM_EARLIER_THIS_YEAR 		= 6;
	public static final int HISTORY_ITEM_LASTYEAR 				= 7;
	public static final int HISTORY_ITEM_BEFORE_LASTYEAR 		= 8;
	public static final int HISTORY_ITEM_UNKNOWN 				= 9;
	
	/**
	 * Reused by formatDif to hold now and the given date; each call overwrites both.
	 */
	private static Calendar fgCalBase = Calendar.getInstance();
	private static Calendar fgCalActual = Calendar.getInstance();
	private static DateFormat fgShortTimeFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
	private static DateFormat fgMediumDateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
	/**
	 * Working calendar for fill, kept apart from fCal so that the trimTo helpers fill calls do not
	 * disturb the day it holds.
	 */
	private static Calendar fgCal = Calendar.getInstance();
	/**
	 * Marker for a missing date. fill tests it by identity, so only this instance lands in
	 * UNKNOWN, and a caller's own new Date(0) is binned by its value like any other date.
	 */
	private static final Date NULL_DATE = new Date(0L);

	private HistoryItem[] fHistoryItems;			// buckets
	
	/**
	 * Parallel lists: the date at index i belongs to the element at index i, with a missing date
	 * stored as NULL_DATE.
	 */
	private List<Object> fElements;
	private List<Date> fDates; 
	
	/**
	 * Reads each element's date through getDate, so elements without a date provider end up in the
	 * UNKNOWN bucket. init must run before fill, because fill adds to the buckets that init
	 * creates.
	 */
	public HistoryBin(Object[] elements)  {
		fHistoryItems = new HistoryItem[10];
		fElements = new ArrayList<Object>();
		fDates = new ArrayList<Date>();
		init();
		prepare(elements);				// get dates from elements
		fill(fElements.toArray(), fDates.toArray(new Date[ fDates.size() ])); 
	}
	
	public HistoryBin(Object[] elements, Date[] dates)  {
		// Dates pair with elements by position, so the two arrays must have equal length.
		Assert.isTrue(elements.length == dates.length);

		fHistoryItems = new HistoryItem[10];
		fElements = new ArrayList<Object>();
		fDates = new ArrayList<Date>();
		init();
		fElements.addAll(Arrays.asList(elements));
		
		for (int i = 0; i < dates.length; i++) {
			fDates.add(dates[i] != null ? dates[i] : NULL_DATE); 
		}
		
		fill(fElements.toArray(), fDates.toArray(new Date[ fDates.size() ])); 
	}
	
	/**
	 * Appends to the parallel lists and bins only the new element. Earlier placements stay as they
	 * were, even if the clock has since moved past a boundary.
	 */
	public void addItem(Object element, Date date) {
		Assert.isNotNull(element);
		date = date != null ? date : NULL_DATE;		
		fElements.add(element);
		fDates.add(date);
		fill(new Object[] { element }, new Date[] { date } );
	}
	
	public void addItem(Object element) {
		Assert.isNotNull(element);
		// Takes the date from the element the same way the first constructor does.
		Date date = getDate(element);
		date = date != null ? date : NULL_DATE;		
		fElements.add(element);
		fDates.add(date);
		fill(new Object[] { element }, new Date[] { date } );
	}
	
	/**
	 * Returns the internal array itself, so a caller holding it sees elements added later by
	 * addItem.
	 */
	public HistoryItem[] getHistoryItems() {
		return fHistoryItems;
	}
	
	/**
	 * Asks the element itself first, then its IDateProvider adapter. Returns null when neither
	 * yields a provider, and callers turn that null into NULL_DATE.
	 */
	private Date getDate(Object object) {
		if (object instanceof IDateProvider) { 
			IDateProvider element = (IDateProvider)object;
			return element.getDate();
		} else if (object instanceof IAdaptable) {
			IAdaptable adaptable = (IAdaptable)object;
			Object dateProvider = adaptable.getAdapter(IDateProvider.class);
			if (dateProvider != null) {
				return ((IDateProvider)dateProvider).getDate();
			}			
		}
		return null;
	}
	
	private void prepare(Object[] elements) {
		for (int i = 0; i < elements.length; i++) {
			Object object = elements[i];
			Date date = getDate(object); 
			fElements.add(object);
			fDates.add(date != null ? date : NULL_DATE);
		}
	}
	
	private void init() {
		fHistoryItems[HISTORY_ITEM_TODAY] = new HistoryItem(HISTORY_ITEM_TODAY);
		fHistoryItems[HISTORY_ITEM_YESTERDAY] = new HistoryItem((HISTORY_ITEM_YESTERDAY));	
		fHistoryItems[HISTORY_ITEM_EARLIER_THIS_WEEK] = new HistoryItem(HISTORY_ITEM_EARLIER_THIS_WEEK);
		fHistoryItems[HISTORY_ITEM_LASTWEEK] =  new HistoryItem(HISTORY_ITEM_LASTWEEK);
		fHistoryItems[HISTORY_ITEM_EARLIER_THIS_MONTH] =  new HistoryItem(HISTORY_ITEM_EARLIER_THIS_MONTH);
		fHistoryItems[HISTORY_ITEM_LASTMONTH] =  new HistoryItem(HISTORY_ITEM_LASTMONTH);
		fHistoryItems[HISTORY_ITEM_EARLIER_THIS_YEAR] =  new HistoryItem(HISTORY_ITEM_EARLIER_THIS_YEAR);
		fHistoryItems[HISTORY_ITEM_LASTYEAR] =  new HistoryItem(HISTORY_ITEM_LASTYEAR);
		fHistoryItems[HISTORY_ITEM_BEFORE_LASTYEAR] =  new HistoryItem(HISTORY_ITEM_BEFORE_LASTYEAR);
		fHistoryItems[HISTORY_ITEM_UNKNOWN] =  new HistoryItem(HISTORY_ITEM_UNKNOWN);
	}
	
	
	private void fill(Object[] obj, Date[] dates) {
		
		Assert.isTrue(obj.length == dates.length);
		
		// Start of today in the default time zone. Month and year are read here, before fgCal is
		// moved to last month below.
		fgCal.setTimeInMillis(trimToDay(System.currentTimeMillis()));
		int month = fgCal.get(Calendar.MONTH);
		int year = fgCal.get(Calendar.YEAR);

		Date today = new Date(fgCal.getTimeInMillis());
		Date yesterday = new Date(today.getTime() - toMillis(1));
		Date thisWeek = new Date(trimToWeek(today.getTime()));
		// Goes back past the start of this week by another seven days. With a Sunday-first
		// calendar on a Wednesday, DAY_OF_WEEK is 4, so the boundary is today minus 11 days, the
		// Saturday before last week's Sunday.
		Date lastweek = new Date(today.getTime() - toMillis(fgCal.get(Calendar.DAY_OF_WEEK) + 7));
		Date thisMonth = new Date(trimToMonth(today.getTime()));
		Date thisYear = new Date(trimToYear(today.getTime()));
		Date lastMonth;
		// January is month 0, so its previous month is December (11) of the previous year.
		if (month != 0) {
			fgCal.set(Calendar.MONTH, month-1);
			lastMonth = new Date(trimToMonth(fgCal.getTimeInMillis()));
		} else {
			fgCal.set(Calendar.YEAR, year-1);
			fgCal.set(Calendar.MONTH, 11);
			lastMonth = new Date(trimToMonth(fgCal.getTimeInMillis()));
		}

		// Resets fgCal, because the last-month step changed its month or year.
		fgCal.setTimeInMillis(trimToDay(System.currentTimeMillis()));
		fgCal.set(Calendar.YEAR, year-1);
		Date lastYear = new Date(trimToYear(fgCal.getTimeInMillis()));
			
		for (int i = 0; i < obj.length; i++) {
			Object element = obj[i];
			Date date = dates[i];
			
			// The checks run from newest to oldest and the first match wins. after is strict, so a
			// date exactly at midnight today falls into YESTERDAY, while dates in the future land
			// in TODAY.
			if (date == NULL_DATE) 
				fHistoryItems[HISTORY_ITEM_UNKNOWN].addItem(element);
			else if (date.after(today)) 
				fHistoryItems[HISTORY_ITEM_TODAY].addItem(element);
			else if (date.after(yesterday)) 
				fHistoryItems[HISTORY_ITEM_YESTERDAY].addItem(element);
			else if (date.after(thisWeek)) 
				fHistoryItems[HISTORY_ITEM_EARLIER_THIS_WEEK].addItem(element);
			else if (date.after(lastweek)) 
				fHistoryItems[HISTORY_ITEM_LASTWEEK].addItem(element);
			else if (date.after(thisMonth)) 
				fHistoryItems[HISTORY_ITEM_EARLIER_THIS_MONTH].addItem(element);
			else if (date.after(lastMonth)) 
				fHistoryItems[HISTORY_ITEM_LASTMONTH].addItem(element);
			else if (date.after(thisYear)) 
				fHistoryItems[HISTORY_ITEM_EARLIER_THIS_YEAR].addItem(element);
			else if (date.after(lastYear)) 
				fHistoryItems[HISTORY_ITEM_LASTYEAR].addItem(element);
			else 
				fHistoryItems[HISTORY_ITEM_BEFORE_LASTYEAR].addItem(element);	
		}
	}
	
	
	/**
	 * Uses int arithmetic: 24 days gives 2,073,600,000, which still fits in an int. fill passes at
	 * most 14 (DAY_OF_WEEK 7 plus 7).
	 */
	private int toMillis(int days) {
		return days*24*60*60*1000;
	}
	
	/**
	 * Describe the distance between now and the given date in minutes or hours,
	 * e.g. "now", "5 minutes ago" or "in 2 hours".
	 */
	public static String getReadableTimeDif(Date date) {
		if (date == null) 
			return "";				
		long now = System.currentTimeMillis();
		long then = date.getTime();
		// A positive difference means the date is in the past.
		long dif = now - then;
		long second = 1000;
		long minute = second * 60;
		long hour = minute * 60;
		// Steps used for rounding. The loops below start at index 1 and return the first step
		// above the difference, so 4 minutes gives 5 and 90 minutes gives 2 hours.
		int[] minuteIntervals = { 1, 2, 3, 5, 10, 15, 20, 30, 45 };
		int[] hourIntervals = { 1, 2, 3, 4 , 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24 };
		// Anything within one minute on either side reads as now.
		if (dif > -minute && dif < minute)
			return Messages.HistoryBin_NOW; 
		else if (dif < 0) {
			// Future dates: the difference is made positive and the same steps are reused.
			dif = dif * -1;
			if (dif < minute)
				return Messages.HistoryBin_IN_ONE_MINUTE; 
			for (int i = 1; i < minuteIntervals.length; i++) 
				if (dif < (minuteIntervals[i] * minute))
					return NLS.bind(Messages.HistoryBin_IN_N_MINUTES, minuteIntervals[i]); //minutes;
			// Differences from 45 minutes up to one hour pass the last minute step and read as one
			// hour.
			if (dif < hour) 
				return Messages.HistoryBin_IN_ONE_HOUR;
			for (int i = 1; i < hourIntervals.length; i++) 
				if (dif < (hourIntervals[i] * hour)) 
					return NLS.bind(Messages.HistoryBin_IN_N_HOURS, hourIntervals[i]);
			// Beyond 24 hours no finer text is given.
			return Messages.HistoryBin_IN_MORE_THAN_ONE_DAY ; 		
	
		} else {
			if (dif < minute)
				return Messages.HistoryBin_ONE_MINUTE_AGO; 
			for (int i = 1; i < minuteIntervals.length; i++) 
				if (dif < (minuteIntervals[i] * minute))
					return NLS.bind(Messages.HistoryBin_N_MINUTES_AGO, minuteIntervals[i]); //minutes;
			if (dif < hour) 
				return Messages.HistoryBin_ONE_HOUR_AGO; 
			for (int i = 1; i < hourIntervals.length; i++) 
				if (dif < (hourIntervals[i] * hour)) 
					return NLS.bind(Messages.HistoryBin_N_HOURS_AGO, hourIntervals[i]); //hours;
			return Messages.HistoryBin_MORE_THAN_ONE_DAY_AGO ; 		
		}
	}
	

	/**
	 * Format a difference between now and the given date 
	 * in a human readable way... eg, between 
	 * now and yesterday, gives a string "yesterday". 
	 * 
	 * @return the difference between now and the date,
	 * eg "yesterday" or "now". 
	 */
	public static String formatDif(Date date, boolean showAbsoluteDate, boolean showRelativeDate) {
				
		StringBuilder str = new StringBuilder();
		if (date == null) 
			return ""; // $NON-NLS-1$
		// Compares calendar fields of now and the date in the default time zone, rather than
		// elapsed time.
		fgCalBase.setTimeInMillis(System.currentTimeMillis());
		fgCalActual.setTime(date);	
		
		int baseDay = fgCalBase.get(Calendar.DAY_OF_YEAR);
		int actualDay = fgCalActual.get(Calendar.DAY_OF_YEAR);
		int baseWeek = fgCalBase.get(Calendar.WEEK_OF_YEAR);
		int actualWeek = fgCalActual.get(Calendar.WEEK_OF_YEAR);
		int baseYear = fgCalBase.get(Calendar.YEAR);
		int actualYear = fgCalActual.get(Calendar.YEAR);		
		// Only the same-day case shows a short time and the minute or hour text from
		// getReadableTimeDif. When both flags are false, every branch but the last two returns an
		// empty string.
		if (baseDay == actualDay && baseYear == actualYear) {
			if (showAbsoluteDate) 
				str.append(fgShortTimeFormat.format(date));
			if (showAbsoluteDate && showRelativeDate)
				str.append(" "); // $NON-NLS-1$
			if (showRelativeDate) 
				str.append(showAbsoluteDate ? "(" : "").append(getReadableTimeDif(date)).append(showAbsoluteDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (baseDay - actualDay == 1 && baseYear == actualYear) {	
			if (showAbsoluteDate)  
				str.append(fgMediumDateFormat.format(date));
			if (showAbsoluteDate && showRelativeDate)
				str.append(" "); //$NON-NLS-1$
			if (showRelativeDate) 
				str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_YESTERDAY).append(showAbsoluteDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (actualDay - baseDay == 1 && baseYear == actualYear) {
			if (showAbsoluteDate)  
				str.append(fgMediumDateFormat.format(date));
			if (showAbsoluteDate && showRelativeDate)
				str.append(" "); //$NON-NLS-1$
			if (showRelativeDate) 
				str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_TOMORROW).append(showAbsoluteDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (baseWeek == actualWeek && baseYear == actualYear) {
			if (showAbsoluteDate)  
				str.append(fgMediumDateFormat.format(date));
			if (showAbsoluteDate && showRelativeDate)
				str.append(" "); //$NON-NLS-1$
			if (showRelativeDate) {
				// Example: now on day 100 and the date on day 97 of the same week gives a dayDif
				// of -3, and so the N days ago text with 3.
				int dayDif = actualDay - baseDay;
				String dayStr;
				if (dayDif*dayDif == 1) {
					dayStr = dayDif > 0 ? Messages.HistoryBin_IN_ONE_DAY : Messages.HistoryBin_ONE_DAY_AGO; 
				} else {
					dayStr = dayDif > 0 ? NLS.bind(Messages.HistoryBin_IN_N_DAYS, dayDif) : NLS.bind(Messages.HistoryBin_N_DAYS_AGO, dayDif*-1);
				}
				str.append(showAbsoluteDate ? "(" : "").append(dayStr).append(showAbsoluteDate ? ")" : ""); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else if (baseWeek - actualWeek == 1 && baseYear == actualYear) {			
			if (showAbsoluteDate)  
				str.append(fgMediumDateFormat.format(date));
			if (showAbsoluteDate && showRelativeDate)
				str.append(" "); //$NON-NLS-1$
			if (showRelativeDate) 
				str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_LAST_WEEK).append(showAbsoluteDate ? ")" : "");		//$NON-NLS-1$ //$NON-NLS-2$
		} else if (actualWeek - baseWeek == 1 && baseYear == actualYear) {	
			if (showAbsoluteDate)  
				str.append(fgMediumDateFormat.format(date));
			if (showAbsoluteDate && showRelativeDate)
				str.append(" "); //$NON-NLS-1$
			if (showRelativeDate) 
				str.append(showAbsoluteDate ? "(" : "").append(Messages.HistoryBin_NEXT_WEEK).append(showAbsoluteDate ? ")" : "");			 //$NON-NLS-1$ //$NON-NLS-2$
		} else if (baseYear == actualYear) {
			str.append(fgMediumDateFormat.format(date));			
		} else {
			str.append(fgMediumDateFormat.format(date));			
		}
		
		return str.toString();
	}
	
	/**
	 * Shared by every trimTo method; each call resets it from the given instant.
	 */
	private static Calendar fCal = Calendar.getInstance();

	
	/**
	 * Each trimTo method returns the instant at the start of the hour, day, week, month or year
	 * that holds the given millisecond time, in the default time zone.
	 */
	public static long trimToHour(long date) {
		fCal.setTimeInMillis(date);
		fCal.set(Calendar.MINUTE, 0);
		fCal.set(Calendar.SECOND, 0);
		fCal.set(Calendar.MILLISECOND, 0);
		return fCal.getTimeInMillis();
	}
	
	public static long trimToDay(long date) {
		fCal.setTimeInMillis(date);
		fCal.set(Calendar.HOUR_OF_DAY, 0);
		fCal.set(Calendar.MINUTE, 0);
		fCal.set(Calendar.SECOND, 0);
		fCal.set(Calendar.MILLISECOND, 0);
		return fCal.getTimeInMillis();
	}
	
	public static long trimToWeek(long date) {
		fCal.setTimeInMillis(date);
		// The week start comes from the default locale, so in a Monday-first locale a Sunday trims
		// back six days.
		fCal.set(Calendar.DAY_OF_WEEK, fCal.getFirstDayOfWeek());
		fCal.set(Calendar.HOUR_OF_DAY, 0);
		fCal.set(Calendar.MINUTE, 0);
		fCal.set(Calendar.SECOND, 0);
		fCal.set(Calendar.MILLISECOND, 0);		
		return fCal.getTimeInMillis();
	}
	
	public static long trimToMonth(long date) {
		fCal.setTimeInMillis(date);
		fCal.set(Calendar.DAY_OF_MONTH, 1);
		fCal.set(Calendar.HOUR_OF_DAY, 0);
		fCal.set(Calendar.MINUTE, 0);
		fCal.set(Calendar.SECOND, 0);
		fCal.set(Calendar.MILLISECOND, 0);		
		return fCal.getTimeInMillis();
	}
	
	public static long trimToYear(long date) {
		fCal.setTimeInMillis(date);
		fCal.set(Calendar.MONTH, 0);
		fCal.set(Calendar.DAY_OF_YEAR, 1);
		fCal.set(Calendar.HOUR_OF_DAY, 0);
		fCal.set(Calendar.MINUTE, 0);
		fCal.set(Calendar.SECOND, 0);
		fCal.set(Calendar.MILLISECOND, 0);	
		return fCal.getTimeInMillis();
	}
	
}
