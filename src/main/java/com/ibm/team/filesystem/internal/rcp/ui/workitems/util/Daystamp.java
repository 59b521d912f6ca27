/*
 * Holds a date-only value and converts it to and from text with an ICU date format in the time
 * zone chosen at construction. Timestamps set through setTimestamp or setText are moved to noon of
 * their day in that zone. If the result falls on the same formatted day as the stored timestamp,
 * the stored timestamp is kept unchanged instead. Null stands for no date and is shown as the
 * UtilDaystampNONE message text.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.util;

import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;
import com.ibm.icu.util.ULocale;
import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

/**
 * A class to handle a timestamp consisting of the day/month/year.
 */
public class Daystamp {
	
	/**
	 * 86,400,000 ms fits in an int, and HALF_DAY is 43,200,000 ms, which is noon.
	 */
	private static final int DAY = 24 * 60 * 60 * 1000; // Note this is in ms
	private static final int HALF_DAY = DAY / 2;

	private Timestamp fTimestamp;
	private Timestamp fStoredTimestamp;
	private Calendar fCalendar;
	/**
	 * Text shown when no date is set; setText also treats it as a request to clear the date.
	 */
	private String fNone = Messages.UtilDaystampNONE;
	private DateFormat fDateFormat;
	
	public Daystamp(int dateStyle) {
		this(dateStyle, ULocale.getDefault(), TimeZone.getDefault());
	}
	
	public Daystamp(int dateStyle, ULocale locale, TimeZone timeZone) {
		fDateFormat = DateFormat.getDateInstance(dateStyle, locale);
		fDateFormat.setTimeZone(timeZone);
		fCalendar = Calendar.getInstance(timeZone);
	}
	
	/**
	 * Sets both the baseline and the current value, so a later edit on the same day gives back
	 * this exact timestamp.
	 */
	public void setStoredTimestamp(Timestamp stampStored) {
		fStoredTimestamp = stampStored;
		fTimestamp = stampStored;
	}
	
	public Timestamp getTimestamp() {
		return fTimestamp;
	}
	
	/**
	 * Set the time stamp adjusted to the 12:00 noon on that day.
	 * @param stamp
	 */
	public void setTimestamp(Timestamp stamp) {
		
		if (stamp != null) {
			fCalendar.setTimeInMillis(stamp.getTime());
			// Replaces the time of day with noon in the calendar's zone, so 23:30 on a given day
			// becomes 12:00 that same day.
			fCalendar.set(Calendar.MILLISECONDS_IN_DAY, HALF_DAY);
			stamp = new Timestamp(fCalendar.getTimeInMillis());
		}
		
		if ((stamp == null) || (fStoredTimestamp == null)) {
			fTimestamp = stamp;
		} else if (fDateFormat.format(stamp).equals(fDateFormat.format(fStoredTimestamp))) {
			fTimestamp = fStoredTimestamp;
		} else {
			fTimestamp = stamp;
		}
	}
	
	public String getText() {
		String ret;
		
		if (fTimestamp == null) {
			ret = fNone;
		} else {
			ret = fDateFormat.format(fTimestamp);
		}
		
		return ret;		
	}
	
	public String getEmpty() {
		return fNone;
	}
	
	public ParseException setText(String txt) {
		Date date = null;
		ParseException error = null;
		
		// Null, blank text and the none text all leave date null, which clears the timestamp.
		if (txt != null) {
			txt = txt.trim();
			if ((txt.length() > 0) && (!fNone.equals(txt))) {
				try {				
					date = fDateFormat.parse(txt);
				} catch (ParseException e) {
					// A parse failure also leaves date null, so the timestamp is cleared and the
					// exception is returned instead of thrown.
					error = e;
				}
			}
		}

		setTimestamp((date != null) ? new Timestamp(date.getTime()) : null);
	
		return error;
	}
	
}
