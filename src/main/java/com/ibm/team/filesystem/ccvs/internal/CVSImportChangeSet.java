package com.ibm.team.filesystem.ccvs.internal;

import com.ibm.team.scm.client.importz.spi.ImportChangeSet;

import java.util.Date;

import org.eclipse.team.internal.ccvs.core.ILogEntry;

/**
 * A changeset for import of CVS PServer and extracted change archives.  From CVS
 * we do not have real normal change sets and are forced to create them as
 * a fake structure so we can track them.
 */
public class CVSImportChangeSet extends ImportChangeSet {
	/**
	 * Sixty seconds, in milliseconds, because Date.getTime() differences are in milliseconds.
	 */
	public static final long MAX_TIME_DIFF = 1000 * 60; // 1min.
	
	private Date earliestDate;
	private Date latestDate;
	
	public CVSImportChangeSet(ILogEntry logEntry) {
		// A set built from one log entry starts with its earliest and latest dates equal.
		this(logEntry.getDate(), logEntry.getDate(), logEntry.getComment(), logEntry.getAuthor());
	}
	
	public CVSImportChangeSet(Date earliestDate, Date latestDate, String comment, String author) {
		super(earliestDate, comment, author);
		this.earliestDate = earliestDate;
		this.latestDate = latestDate;
	}

	public Date getLatestDate() {
		return latestDate;
	}

	public void setLatestDate(Date latestDate) {
		this.latestDate = latestDate;
	}
	
	public Date getEarliestDate() {
		return earliestDate;
	}

	public void setEarliestDate(Date earliestDate) {
		this.earliestDate = earliestDate;
	}

	/**
	 * Are the two {@link CVSImportChangeSet}s equivalent taking into
	 * account that they could be within some time delta MAX_TIME_DIFF.
	 */
	public boolean sameAs(CVSImportChangeSet chset) {
		if (!getComment().equals(chset.getComment())) {
			return false;
		}
		if (!getAuthor().equals(chset.getAuthor())) {
			return false;
		}
		// The sets are separate if either starts more than a minute after the other ends. For
		// example, with latest 10:00:00, an earliest of 10:00:59 still matches but 10:01:01 does
		// not.
		if ((chset.getEarliestDate().getTime()-getLatestDate().getTime()) > MAX_TIME_DIFF) {
			return false;
		}
		if ((getEarliestDate().getTime() - chset.getLatestDate().getTime()) > MAX_TIME_DIFF) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * Widens this set's date range to cover both sets and takes the other set's changes. It does
	 * not check sameAs first.
	 */
	public void combine(CVSImportChangeSet chset) {
		if (getEarliestDate().after(chset.getEarliestDate())) {
			setEarliestDate(chset.getEarliestDate());
		}
		if (getLatestDate().before(chset.getLatestDate())) {
			setLatestDate(chset.getLatestDate());
		}
		addAll(chset.getChanges());
	}
}
