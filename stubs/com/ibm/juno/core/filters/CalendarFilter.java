// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.filters;

import java.util.Calendar;
import java.util.GregorianCalendar;

import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAccessor;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.parser.ParseException;

/**
 * Filters that write calendars as strings and read them back.
 */
public class CalendarFilter {

	/** ISO 8601 date and time with the calendar's zone offset, e.g. 2001-07-04T12:08:56-07:00. */
	public static class ISO8601DTZ extends PojoFilter<Calendar,String> {

		@Override
		public String filter(Calendar o) {
			if (o == null)
				return null;
			ZonedDateTime z = o instanceof GregorianCalendar ? ((GregorianCalendar)o).toZonedDateTime()
					: ZonedDateTime.ofInstant(o.toInstant(), o.getTimeZone().toZoneId());
			return z.toOffsetDateTime().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		}

		@Override
		public Calendar unfilter(String o, ClassMeta<?> hint) throws ParseException {
			if (o == null || o.isEmpty())
				return null;
			try {
				// A value without an offset is taken in the local zone.
				TemporalAccessor t = DateTimeFormatter.ISO_DATE_TIME.parseBest(o, OffsetDateTime::from, LocalDateTime::from);
				ZonedDateTime z = t instanceof OffsetDateTime ? ((OffsetDateTime)t).toZonedDateTime() : ((LocalDateTime)t).atZone(ZoneId.systemDefault());
				return GregorianCalendar.from(z);
			} catch (DateTimeParseException e) {
				throw new ParseException(e);
			}
		}
	}
}
