package com.ibm.team.scm.client.importz.spi;

import com.ibm.team.scm.client.importz.IImportChange;

import java.util.Date;

/**
 * A DerivedImportChangeSet is an import change set where the date has been
 * derived just from the data in the entries. It tracks the earliest and latest
 * dates of the changes added to it.
 */
public class DerivedImportChangeSet extends ImportChangeSet {

	// Maximum time difference (in millis - 1 minute) such that
	// changes by the same user within this time may be combined into a derived change set.
	public static final long MAX_TIME_DIFF = 60000;

	// The earliest date in the set.
	private Date earliestDate;
	
	// The latest date for any entry in the set.
	private Date latestDate;

	/**
	 * Create a DerivedImportChangeSet with the given date range, comment
	 * and author.
	 * 
	 * @param earliestDate
	 * @param latestDate
	 * @param comment
	 * @param author
	 */
	public DerivedImportChangeSet(Date earliestDate, Date latestDate, String comment, String author) {
		// The base class date is the earliest date; the latest date is tracked only here.
		super(earliestDate, comment, author);
		this.earliestDate = earliestDate;
		this.latestDate = latestDate;
	}

	/**
	 * Create a DerivedImportChangeSet whose date range is the single given date.
	 * 
	 * @param date
	 * @param comment
	 * @param author
	 */
	public DerivedImportChangeSet(Date date, String comment, String author) {
		this(date, date, comment, author);
	}

	/**
	 * @return Returns the latestDate.
	 */
	public Date getLatestDate() {
		return latestDate;
	}

	/**
	 * @param latestDate The latestDate to set.
	 */
	public void setLatestDate(Date latestDate) {
		this.latestDate = latestDate;
	}

	/**
	 * @return Returns the earliestDate.
	 */
	public Date getEarliestDate() {
		return earliestDate;
	}

	/**
	 * @param earliestDate The earliestDate to set.
	 */
	public void setEarliestDate(Date earliestDate) {
		this.earliestDate = earliestDate;
	}

	/**
	 * Add a change and widen the date range of the set to include the given
	 * date.
	 * 
	 * @param date
	 * @param change
	 */
	public void add(Date date, IImportChange change) {
		add(change);
		// date must not be null. Because of the else-if, the latest date is only checked when date
		// is not before the earliest; this is enough while earliest <= latest.
		if (date.compareTo(getEarliestDate()) < 0) {
			setEarliestDate(date);
		} else if (date.compareTo(getLatestDate()) > 0) {
			setLatestDate(date);
		}
	}

	/**
	 * Returns true if the change set should be considered to be the same
	 * set for the purposes of derivation. This basically means that the comment
	 * and authors are the same and their time ranges are within MAX_TIME_DIFF
	 * of each other.
	 * 
	 */
	public boolean sameAs(DerivedImportChangeSet other) {
		// Comment and author must match exactly and must not be null.
		if (!getComment().equals(other.getComment()) || !getAuthor().equals(other.getAuthor()))
			return false;
		// Ranges may overlap or be up to 60000 ms apart in either direction. Example: this set
		// ends at 10:00:00.000 and the other starts at 10:01:00.000, a gap of exactly 60000, so
		// they still match; one millisecond more and they do not.
		if (other.getEarliestDate().getTime() - getLatestDate().getTime() > MAX_TIME_DIFF)
			return false;
		if (getEarliestDate().getTime() - other.getLatestDate().getTime() > MAX_TIME_DIFF)
			return false;
		return true;
	}

	/**
	 * Combine the contents of this change set with the specified set.
	 * Basically we enlarge the set dates and add all the changes.
	 * 
	 * @param other
	 */
	public void combine(DerivedImportChangeSet other) {
		// The resulting range spans both sets.
		if (getEarliestDate().compareTo(other.getEarliestDate()) > 0)
			setEarliestDate(other.getEarliestDate());
		if (getLatestDate().compareTo(other.getLatestDate()) < 0)
			setLatestDate(other.getLatestDate());
		addAll(other.getChanges());
	}

}
