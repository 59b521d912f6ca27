/*
 * Decides whether a history entry is shown, either by its position among the first N entries or by
 * its age in days or weeks against the current time; by default it keeps the first 100 entries.
 */
package com.ibm.team.filesystem.ui.views;

import java.util.Date;

public class TimeFilter {
	
	public static final int FILTERBY_DAY = 0;
	public static final int FILTERBY_WEEK = 1;
	public static final int FILTERBY_ENTRIES = 2;

	/**
	 * 86,400,000 fits in an int, and because the constant is a long the later products are
	 * computed in long.
	 */
	private static final long MILLIS_PER_DAY = (1000 * 60 * 60 * 24);

	private int showLastCount = 100;
	private int showLastType = FILTERBY_ENTRIES;

	public TimeFilter() {
	}

	public TimeFilter(int type, int count) {
		showLastCount = count;
		showLastType = type;
	}
	
	public TimeFilter copy(){
		return new TimeFilter(showLastType, showLastCount);
	}

	public int getFilterType() {
		return showLastType;
	}
	
	public int getEntryCount() {
		return showLastCount;
	}

	public void setEntryCount(int showLastCount) {
		this.showLastCount = showLastCount;
	}

	public void setFilterType(int showLastType) {
		this.showLastType = showLastType;
	}

	/**
	 * In entries mode with count 100, entries 0 to 99 pass and theDate is not read. In day mode
	 * with count 3, a date two days old gives delta 172,800,000, below 259,200,000, and passes; a
	 * future date gives a negative delta and passes. An unknown type returns false.
	 */
	public boolean passesFilter(int entry, Date theDate) {
		boolean passesFilter = false;

		switch (this.showLastType) {

		case FILTERBY_ENTRIES:

			if (entry < showLastCount) {
				passesFilter = true;
			}
			break;

		case FILTERBY_DAY:

			long afterTime = theDate.getTime();
			long currTime = System.currentTimeMillis();

			long delta = currTime - afterTime;

			if (delta < MILLIS_PER_DAY * showLastCount) {
				passesFilter = true;
			}

			break;

		case FILTERBY_WEEK:
			long theTime = theDate.getTime();
			long currentTime = System.currentTimeMillis();

			long deltaTime = currentTime - theTime;

			// Week mode multiplies by seven, so count 2 keeps anything under 14 days old.
			if (deltaTime < MILLIS_PER_DAY * 7 * showLastCount) {
				passesFilter = true;
			}

			break;
		}

		return passesFilter;

	}

}
