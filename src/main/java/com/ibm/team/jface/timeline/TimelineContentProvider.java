/*
 * Supplies the timeline's tick scales at four levels of detail (year, month, week and day) and
 * leaves element counts to subclasses. The constructor prebuilds a primary and a secondary scale
 * for each level around the current year. getScale picks a level from the length of the requested
 * range and returns the cached scale when its range covers the request; otherwise it builds a new
 * scale that is not stored. Every builder overwrites the shared calendar field, so builder calls
 * must not interleave across threads.
 */
package com.ibm.team.jface.timeline;

import com.ibm.icu.util.Calendar;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;

/**
 * A simple default implementation of the content provider for timeline
 */
public abstract class TimelineContentProvider implements ITimelineContentProvider {

	private static final long SECOND = 1000;

	private static final long MINUTE = 60 * SECOND;

	private static final long HOUR = 60 * MINUTE;

	private static final long DAY = 24 * HOUR;

	private static final long WEEK = 7 * DAY;

	/**
	 * The fixed 31-day month and 365-day year serve only as length thresholds for choosing a
	 * detail level, not for calendar arithmetic.
	 */
	private static final long MONTH = 31 * DAY;

	private static final long YEAR = 365 * DAY;

	/**
	 * Detail levels passed to createScale; any value other than the first three yields a day
	 * scale.
	 */
	private static final int DETAIL_YEAR = 0;

	private static final int DETAIL_MONTH = 1;

	private static final int DETAIL_WEEK = 2;

	private static final int DETAIL_DAY = 3;

	/**
	 * Scratch calendar shared by every create method; each builder sets its time before it reads
	 * from it.
	 */
	private Calendar fCal;

	/**
	 * Prebuilt scales, one primary and one secondary per level, reused while their range contains
	 * the requested one.
	 */
	private Scale fYearPrimaryScaleCache;

	private Scale fMonthPrimaryScaleCache;

	private Scale fWeekPrimaryScaleCache;

	private Scale fDayPrimaryScaleCache;

	private Scale fMonthSecondaryScaleCache;

	private Scale fWeekSecondaryScaleCache;

	private Scale fYearSecondaryScaleCache;

	private Scale fDaySecondaryScaleCache;

	protected TimelineContentProvider() {
		fCal = Calendar.getInstance();

		Calendar today = Calendar.getInstance();

		Calendar thisYear = Calendar.getInstance();
		// Sets the year to the current one and trims, which gives the lower bound of the cache
		// range.
		thisYear.set(Calendar.YEAR, today.get(Calendar.YEAR));
		thisYear.setTimeInMillis(TimelineUtils.trimToYear(thisYear.getTimeInMillis()));

		Calendar nextYear = Calendar.getInstance();
		nextYear.setTime(thisYear.getTime());
		// The same instant one year later, so the cache range spans the current year; each builder
		// then widens it by its own margin.
		nextYear.set(Calendar.YEAR, today.get(Calendar.YEAR) + 1);

		Range range = new Range(thisYear.getTimeInMillis(), nextYear.getTimeInMillis());

		fYearPrimaryScaleCache = createScale(range, DETAIL_YEAR);
		fMonthPrimaryScaleCache = createScale(range, DETAIL_MONTH);
		fWeekPrimaryScaleCache = createScale(range, DETAIL_WEEK);
		fDayPrimaryScaleCache = createScale(range, DETAIL_DAY);

		// The secondary caches come from the same builders as the primary ones but are separate
		// instances.
		fMonthSecondaryScaleCache = createScale(range, DETAIL_MONTH);
		fWeekSecondaryScaleCache = createScale(range, DETAIL_WEEK);
		fYearSecondaryScaleCache = createScale(range, DETAIL_YEAR);
		fDaySecondaryScaleCache = createScale(range, DETAIL_DAY);

	}

	public void dispose() {

	}

	@Override
	public Range getDefaultRange() {
		// Runs from two weeks back to one week ahead, each end trimmed to a week, a span of about
		// three weeks. That is under WEEK * 4, so the primary scale is the day scale; it is over
		// WEEK but under MONTH, so the secondary is the week scale.
		Calendar from = Calendar.getInstance();
		from.add(Calendar.WEEK_OF_YEAR, -2);
		from.setTimeInMillis(TimelineUtils.trimToWeek(from.getTimeInMillis()));

		Calendar to = Calendar.getInstance();
		to.add(Calendar.WEEK_OF_YEAR, 1);
		to.setTimeInMillis(TimelineUtils.trimToWeek(to.getTimeInMillis()));
		return new Range(from.getTimeInMillis(), to.getTimeInMillis());
	}
	
	@Override
	public Scale getScale(Range range, boolean primaryScale) {
		if (primaryScale) {
			return getPrimaryScale(range);
		} else {
			return getSecondaryScale(range);
		}
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	private Scale getPrimaryScale(Range range) {
		// The thresholds are strict: over 730 days shows years, over 62 days months, over 28 days
		// weeks, and anything shorter days. A 45-day range gets the week scale.
		if (range.exceeds(YEAR * 2)) {
			Range r = fYearPrimaryScaleCache.getRange();
			// Containment is inclusive; a request reaching outside the cached span gets a fresh
			// scale built around it on every call.
			if (r.contains(range)) {
				return fYearPrimaryScaleCache;
			} else {
				return createScale(range, DETAIL_YEAR);
			}
		} else if (range.exceeds(MONTH * 2)) {
			Range r = fMonthPrimaryScaleCache.getRange();
			if (r.contains(range)) {
				return fMonthPrimaryScaleCache;
			} else {
				return createScale(range, DETAIL_MONTH);
			}
		} else if (range.exceeds(WEEK * 4)) {
			Range r = fWeekPrimaryScaleCache.getRange();
			if (r.contains(range)) {
				return fWeekPrimaryScaleCache;
			} else {
				return createScale(range, DETAIL_WEEK);
			}
		} else {
			Range r = fDayPrimaryScaleCache.getRange();
			if (r.contains(range)) {
				return fDayPrimaryScaleCache;
			} else {
				return createScale(range, DETAIL_DAY);
			}
		}
	}

	private Scale getSecondaryScale(Range range) {
		// Over 730 days there is no secondary scale and null is returned, so callers must handle
		// null. Otherwise over 62 days uses the year builder, over 31 days the month builder, over
		// 7 days the week builder, and anything shorter days. A 45-day range gets a month scale
		// under its week primary.
		if (range.exceeds(YEAR * 2)) {
			return null;
		} else if (range.exceeds(MONTH * 2)) {
			Range r = fYearSecondaryScaleCache.getRange();
			if (r.contains(range)) {
				return fYearSecondaryScaleCache;
			} else {
				return createScale(range, DETAIL_YEAR);
			}
		} else if (range.exceeds(MONTH)) {
			Range r = fMonthSecondaryScaleCache.getRange();
			if (r.contains(range)) {
				return fMonthSecondaryScaleCache;
			} else {
				return createScale(range, DETAIL_MONTH);
			}
		} else if (range.exceeds(WEEK)) {
			Range r = fWeekSecondaryScaleCache.getRange();
			if (r.contains(range)) {
				return fWeekSecondaryScaleCache;
			} else {
				return createScale(range, DETAIL_WEEK);
			}
		} else {
			Range r = fDaySecondaryScaleCache.getRange();
			if (r.contains(range)) {
				return fDaySecondaryScaleCache;
			} else {
				return createScale(range, DETAIL_DAY);
			}
		}
	}

	private Scale createScale(Range range, int detail) {
		switch (detail) {
		case DETAIL_YEAR:
			return createYearScale(range);
		case DETAIL_MONTH:
			return createMonthScale(range);
		case DETAIL_WEEK:
			return createWeekScale(range);
		default:
			return createDayScale(range);
		}
	}

	/**
	 * Ticks fall at the start of each year from 20 years before the start's year up to 19 years
	 * after the end's year. If both ends lie in year Y, that is 40 ticks, and the scale range runs
	 * from the start of Y-20 to the start of Y+20.
	 */
	private Scale createYearScale(Range range) {
		List<Date> dates = new ArrayList<Date>();
		fCal.setTimeInMillis(range.getStart());
		int yearFrom = fCal.get(Calendar.YEAR) - 20;

		fCal.setTimeInMillis(range.getEnd());
		int yearTo = fCal.get(Calendar.YEAR) + 20;

		int years = yearTo - yearFrom;

		for (int i = 0; i < years; i++) {
			// Setting only the year keeps the month and day left in fCal from reading the end, so
			// the trim is needed to land on the start of the year.
			fCal.set(Calendar.YEAR, yearFrom + i);
			fCal.setTimeInMillis(TimelineUtils.trimToYear(fCal.getTimeInMillis()));
			dates.add(new Date(fCal.getTimeInMillis()));
		}
		Calendar fromYearCal = Calendar.getInstance();
		fromYearCal.set(Calendar.YEAR, yearFrom);
		fromYearCal.setTimeInMillis(TimelineUtils.trimToYear(fromYearCal.getTimeInMillis()));

		Calendar toYearCal = Calendar.getInstance();
		toYearCal.set(Calendar.YEAR, yearTo);
		toYearCal.setTimeInMillis(TimelineUtils.trimToYear(toYearCal.getTimeInMillis()));

		Range yearsRange = new Range(fromYearCal.getTimeInMillis(), toYearCal.getTimeInMillis());
		return new Scale(yearsRange, dates.toArray(new Date[dates.size()]));
	}

	/**
	 * Uses ten years of margin on each side. Both loop bounds are inclusive, so if both ends lie
	 * in year Y this adds 21 years of 12 first-of-month ticks, 252 in all, while the scale range
	 * runs from the start of Y-10 to the start of Y+10.
	 */
	private Scale createMonthScale(Range range) {
		ArrayList<Date> dates = new ArrayList<Date>();

		fCal.setTimeInMillis(range.getStart());
		int yearFrom = fCal.get(Calendar.YEAR) - 10;

		fCal.setTimeInMillis(range.getEnd());
		int yearTo = fCal.get(Calendar.YEAR) + 10;

		Calendar fromYearCal = Calendar.getInstance();
		fromYearCal.set(Calendar.YEAR, yearFrom);
		fromYearCal.setTimeInMillis(TimelineUtils.trimToYear(fromYearCal.getTimeInMillis()));

		Calendar toYearCal = Calendar.getInstance();
		toYearCal.set(Calendar.YEAR, yearTo);
		toYearCal.setTimeInMillis(TimelineUtils.trimToYear(toYearCal.getTimeInMillis()));

		for (int year = yearFrom; year <= yearTo; year++) {
			for (int month = 0; month < 12; month++) {
				// set(year, month, 1) leaves the time of day as it was, so the value is trimmed to
				// the day.
				fCal.set(year, month, 1);
				dates.add(new Date(TimelineUtils.trimToDay(fCal.getTimeInMillis())));
			}
		}
		Range monthsRange = new Range(fromYearCal.getTimeInMillis(), toYearCal.getTimeInMillis());
		return new Scale(monthsRange, dates.toArray(new Date[dates.size()]));
	}

	private Scale createWeekScale(Range range) {
		List<Date> dates = new ArrayList<Date>();
		fCal.setTimeInMillis(range.getStart());
		int yearFrom = fCal.get(Calendar.YEAR) - 1;

		fCal.setTimeInMillis(range.getEnd());
		int yearTo = fCal.get(Calendar.YEAR) + 1;

		Calendar fromYearCal = Calendar.getInstance();
		fromYearCal.set(Calendar.YEAR, yearFrom);
		fromYearCal.setTimeInMillis(TimelineUtils.trimToYear(fromYearCal.getTimeInMillis()));

		Calendar toYearCal = Calendar.getInstance();
		toYearCal.set(Calendar.YEAR, yearTo);
		toYearCal.setTimeInMillis(TimelineUtils.trimToYear(toYearCal.getTimeInMillis()));

		// Uses one year of margin on each side. For each year the calendar starts at January 1
		// midnight and steps one week at a time, trimming to a week. The loop makes maxWeeks + 1
		// steps, and the year test drops any step that spills into the next year, so a boundary
		// week is not added twice.
		for (int year = yearFrom; year <= yearTo; year++) {
			fCal.set(year, Calendar.JANUARY, 1, 0, 0, 0);
			fCal.set(Calendar.MILLISECOND, 0);
			int maxWeeks = fCal.getActualMaximum(Calendar.WEEK_OF_YEAR);
			for (int week = 0; week <= maxWeeks; week++) {
				fCal.add(Calendar.WEEK_OF_YEAR, 1);
				fCal.setTimeInMillis(TimelineUtils.trimToWeek(fCal.getTimeInMillis()));
				if (fCal.get(Calendar.YEAR) == year) {
					dates.add(fCal.getTime());
				}
			}
		}
		Range weeksRange = new Range(fromYearCal.getTimeInMillis(), toYearCal.getTimeInMillis());
		return new Scale(weeksRange, dates.toArray(new Date[dates.size()]));
	}

	private Scale createDayScale(Range range) {
		List<Date> dates = new ArrayList<Date>();

		fCal.setTimeInMillis(range.getStart());
		int yearFrom = fCal.get(Calendar.YEAR) - 1;

		fCal.setTimeInMillis(range.getEnd());
		int yearTo = fCal.get(Calendar.YEAR) + 1;

		// The range bounds are set directly to January 1 midnight of the margin years rather than
		// through trimming.
		Calendar fromYearCal = Calendar.getInstance();
		fromYearCal.set(yearFrom, 0, 1, 0, 0, 0);
		fromYearCal.set(Calendar.MILLISECOND, 0);

		Calendar toYearCal = Calendar.getInstance();
		toYearCal.set(yearTo, 0, 1, 0, 0, 0);
		toYearCal.set(Calendar.MILLISECOND, 0);

		for (int year = yearFrom; year <= yearTo; year++) {
			fCal.set(year, 0, 1);
			// maxDays is 365 or 366 depending on the year. The calendar advances one day before
			// each date is recorded, and the date is trimmed to the day because set(year, 0, 1)
			// kept the earlier time of day.
			int maxDays = fCal.getActualMaximum(Calendar.DAY_OF_YEAR);
			for (int day = 0; day < maxDays; day++) {
				fCal.add(Calendar.DAY_OF_YEAR, 1);
				dates.add(new Date(TimelineUtils.trimToDay(fCal.getTimeInMillis())));
			}
		}
		Range daysRange = new Range(fromYearCal.getTimeInMillis(), toYearCal.getTimeInMillis());
		return new Scale(daysRange, dates.toArray(new Date[dates.size()]));
	}

}
