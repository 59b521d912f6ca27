// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.filters;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import com.ibm.juno.core.ClassMeta;
import com.ibm.juno.core.filter.PojoFilter;
import com.ibm.juno.core.parser.ParseException;

/**
 * Writes dates as strings in a {@link SimpleDateFormat} pattern, and reads them back.
 */
public class DateFilter extends PojoFilter<Date,String> {

	private final String pattern;
	private final TimeZone timeZone;

	public DateFilter(String pattern) {
		this(pattern, null);
	}

	protected DateFilter(String pattern, TimeZone timeZone) {
		this.pattern = pattern;
		this.timeZone = timeZone;
	}

	private SimpleDateFormat format() {
		SimpleDateFormat f = new SimpleDateFormat(pattern, Locale.ENGLISH);
		if (timeZone != null)
			f.setTimeZone(timeZone);
		return f;
	}

	@Override
	public String filter(Date o) {
		return o == null ? null : format().format(o);
	}

	@Override
	public Date unfilter(String o, ClassMeta<?> hint) throws ParseException {
		if (o == null || o.isEmpty())
			return null;
		try {
			Date d = format().parse(o);
			if (hint != null && hint.getInnerClass() != Date.class && Date.class.isAssignableFrom(hint.getInnerClass()))
				return (Date)hint.getInnerClass().getConstructor(long.class).newInstance(d.getTime());
			return d;
		} catch (java.text.ParseException e) {
			throw new ParseException(e);
		} catch (ReflectiveOperationException e) {
			throw new ParseException(e);
		}
	}

	/** ISO 8601 date and time with zone offset, e.g. 2001-07-04T12:08:56.000-07:00. */
	public static class ISO8601DTZ extends DateFilter {
		public ISO8601DTZ() {
			super("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
		}
	}

	/** ISO 8601 date and time to the millisecond, in the local zone with no offset written. */
	public static class ISO8601DTPNZ extends DateFilter {
		public ISO8601DTPNZ() {
			super("yyyy-MM-dd'T'HH:mm:ss.SSS");
		}
	}

	/** RFC 2822 date and time, e.g. Sat, 03 Mar 2001 10:11:12 +0000. */
	public static class RFC2822DT extends DateFilter {
		public RFC2822DT() {
			super("EEE, dd MMM yyyy HH:mm:ss Z");
		}
	}
}
