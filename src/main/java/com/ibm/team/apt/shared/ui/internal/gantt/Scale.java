package com.ibm.team.apt.shared.ui.internal.gantt;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.IInstant.InstantFormatOptions;
import com.ibm.team.apt.api.common.ITimespan;
import com.ibm.team.apt.api.common.workitem.Duration;
import com.ibm.team.apt.api.common.workitem.IDuration;
import com.ibm.team.apt.shared.client.internal.duration.Instant;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;

/**
 * The units the timeline of the gantt chart is divided into. A tick of a scale runs from the start
 * of its unit (midnight, the first of the month, the first of January, in local time) to the start
 * of the next one.
 */
public enum Scale {
	Day, Month, Year;

	private static final long DAY= 24L * 60 * 60 * 1000;

	/**
	 * Formats the tick label with a date pattern of the locale's date formatter.
	 */
	private static class PatternFormatter extends DojoObject implements IScaleFormatter {
		private final String fPattern;
		private final boolean fContext;

		PatternFormatter(String pattern, boolean context) {
			fPattern= pattern;
			fContext= context;
		}

		public String getLabel(IInstant instant) {
			InstantFormatOptions options= new InstantFormatOptions();
			options.selector= "date"; //$NON-NLS-1$
			options.datePattern= fPattern;
			return instant.format(options);
		}

		public boolean hasContext() {
			return fContext;
		}
	}

	/**
	 * A day is 24 hours, a month 30 days and a year 365 days.
	 */
	public IDuration getApproximateDuration() {
		switch (this) {
		case Day:
			return new Duration(DAY);
		case Month:
			return new Duration(30 * DAY);
		default:
			return new Duration(365 * DAY);
		}
	}

	/**
	 * @return the tick that holds the given instant
	 */
	public ITimespan current(IInstant instant) {
		return relative(instant, 0);
	}

	/**
	 * @return the tick <code>offset</code> units after (or, when negative, before) the tick that
	 *         holds the given instant
	 */
	public ITimespan relative(IInstant instant, int offset) {
		JSDate date= new JSDate(instant.getTime());
		return new Timespan(start(date, offset), start(date, offset + 1));
	}

	/**
	 * The date constructor carries a day or month beyond its range into the next month or year.
	 */
	private IInstant start(JSDate date, int offset) {
		switch (this) {
		case Day:
			return Instant.fromDate(new JSDate(date.getFullYear(), date.getMonth(), date.getDate() + offset));
		case Month:
			return Instant.fromDate(new JSDate(date.getFullYear(), date.getMonth() + offset, 1));
		default:
			return Instant.fromDate(new JSDate(date.getFullYear() + offset, 0, 1));
		}
	}

	/**
	 * Only a day can be a weekend: Saturday or Sunday.
	 */
	public boolean isWeekend(IInstant instant) {
		if (this != Day) {
			return false;
		}
		int day= new JSDate(instant.getTime()).getDay();
		return day == 0 || day == 6;
	}

	/**
	 * The formatters of the labels this scale can show, short and long, with and without context.
	 */
	public IScaleFormatter[] getFormatters() {
		switch (this) {
		case Day:
			return new IScaleFormatter[] { new PatternFormatter("d", false), new PatternFormatter("EEE", false), //$NON-NLS-1$ //$NON-NLS-2$
					new PatternFormatter("EEE d", false), new PatternFormatter("MMM d", true), //$NON-NLS-1$ //$NON-NLS-2$
					new PatternFormatter("EEE, MMM d, yyyy", true) }; //$NON-NLS-1$
		case Month:
			return new IScaleFormatter[] { new PatternFormatter("MMM", false), new PatternFormatter("MMMM", false), //$NON-NLS-1$ //$NON-NLS-2$
					new PatternFormatter("MMM yyyy", true), new PatternFormatter("MMMM yyyy", true) }; //$NON-NLS-1$ //$NON-NLS-2$
		default:
			return new IScaleFormatter[] { new PatternFormatter("yyyy", false) }; //$NON-NLS-1$
		}
	}

	/**
	 * The tick starts on whose labels the width a label needs is measured: the seven days from
	 * today, the twelve months of this year, or ten years from this one.
	 */
	public IInstant[] getSamples() {
		int count;
		switch (this) {
		case Day:
			count= 7;
			break;
		case Month:
			count= 12;
			break;
		default:
			count= 10;
		}
		IInstant first= this == Month ? Year.current(Instant.currentTime()).getStart() : current(Instant.currentTime()).getStart();
		IInstant[] samples= JSArrays.create();
		for (int i= 0; i < count; i++) {
			JSArrays.push(samples, relative(first, i).getStart());
		}
		return samples;
	}
}
