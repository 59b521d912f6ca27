package com.ibm.team.workitem.rcp.ui.internal.explorer;

/**
 * One day bucket of the history: 0 is today, 1 to 6 are that many days ago, 7 holds everything
 * older.
 */
public class HistoryRange {
	/** Constant for today */
	public static final int TODAY= 0;
	/** Constant for yesterday */
	public static final int YESTERDAY= 1;
	/** Constant for two days ago */
	public static final int TWO_DAYS_AGO= 2;
	/** Constant for three days ago */
	public static final int THREE_DAYS_AGO= 3;
	/** Constant for four days ago */
	public static final int FOUR_DAYS_AGO= 4;
	/** Constant for five days ago */
	public static final int FIVE_DAYS_AGO= 5;
	/** Constant for six days ago */
	public static final int SIX_DAYS_AGO= 6;
	/** Constant for older */
	public static final int OLDER= 7;

	/**
	 * Eight buckets, 0 through 7, so a range value can index an array of this size.
	 */
	public static final int NUM_RANGES= OLDER + 1;

	public static final int MAX_NUM_DETAILED_RANGES= 6;
	/** The range this object represents */
	private int fRange;
	
	/**
	 * Create a new history range
	 * @param range  the range this object represents
	 */
	public HistoryRange(int range) {
		fRange = range;
	}	
	
	/**
	 * Get the range this object represents
	 * @return  the range this object represents
	 */
	public int getRange() {
		return fRange;
	}

	/**
	 * Two ranges are equal when their bucket numbers match.
	 */
	public boolean equals(Object other) {
		if (other instanceof HistoryRange) {
			HistoryRange otherRange = (HistoryRange)other;
			if (otherRange.getRange() == getRange()) {
				return true;
			}
			return false;
		}
		return super.equals(other);
	}
	
}
