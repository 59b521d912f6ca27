/*
 * Turns source text into a java.sql.Timestamp by trying a list of date formats built once in the
 * constructor and keeping the parse that consumes the most characters. The list covers every date
 * and time style for the default locale and, when that is not US, for US as well, followed by four
 * fixed patterns. isAccurate runs the same search and counts the text as accurate only when the
 * best format consumed all of it, while empty text is accurate and maps to null.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.AttributeTypeMapping;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers.BugzillaMapping.ValueMapping;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Attribute mapper that populates a timestamp from the source into a timestamp
 * field in the target.
 */
public class TimestampMapper extends SimpleMapper {

	/**
	 * Order matters: a later format replaces the current best only by consuming strictly more
	 * characters, so on ties the earlier format wins.
	 */
	private List<DateFormat> fDateFormats = new ArrayList<DateFormat>();

	/**
	 * Constructs a time stamp mapper.
	 *
	 * @param attributeMapping
	 *            The attribute mapping that describes mapping between sources and target of
	 *            work items.
	 * @param attributeTypeMapping
	 *            The attribute type mapping that describes mapping between sources and target of work items.
	 */
	public TimestampMapper(AttributeMapping attributeMapping, AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
		// Per locale this adds 4 × 4 date-time formats plus 4 date-only formats, 20 in all; a
		// non-US default gives 40, then 44 with the fixed patterns, and a US default gives 24.
		List<Locale> locales = new ArrayList<Locale>();
		locales.add(Locale.getDefault());
		if (!Locale.getDefault().equals(Locale.US))
			locales.add(Locale.US);
		for (Locale locale : locales) {
			for (int dateStyle : Arrays.asList(DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT)) {
				for (int timeStyle : Arrays.asList(DateFormat.FULL, DateFormat.LONG, DateFormat.MEDIUM, DateFormat.SHORT)) {
					fDateFormats.add(DateFormat.getDateTimeInstance(dateStyle, timeStyle, locale));
				}
				fDateFormats.add(DateFormat.getDateInstance(dateStyle, locale));
			}
		}
		// These patterns are built with the default locale, so month names in the first one follow
		// it.
		fDateFormats.add(new SimpleDateFormat("dd-MMMM-yyyy HH:mm")); //$NON-NLS-1$
		fDateFormats.add(new SimpleDateFormat("M/d/yy h:mm:ss a z")); //$NON-NLS-1$
		fDateFormats.add(new SimpleDateFormat("yyyy-MM-dd HH:mm")); //$NON-NLS-1$
		fDateFormats.add(new SimpleDateFormat("MM/dd/yy HH:mm")); //$NON-NLS-1$
	}

	@Override
	protected Object findValue(String valueId) {
		if (valueId == null || valueId.length() == 0)
			return null;
		// A parse that consumes only part of the text still yields a timestamp, and isAccurate is
		// what reports the unconsumed rest.
		Date date = parseDate(valueId, new ParsePosition(0));
		return date != null ? new Timestamp(date.getTime()) : null;
	}

	@Override
	protected boolean isAccurate(ValueMapping valueMapping, String valueId) {
		if (valueMapping != null && !valueMapping.isAccurate())
			return false;
		if (valueId == null || valueId.length() == 0)
			return true;
		ParsePosition position = new ParsePosition(0);
		parseDate(valueId, position);
		if (position.getIndex() == valueId.length())
			return true;
		return false;
	}

	/**
	 * The caller's starting index only sets the bar a format must beat; each format parses from
	 * index 0, and the loop stops early once one consumes the whole text.
	 */
	private Date parseDate(String valueId, ParsePosition position) {
		ParsePosition bestPosition = new ParsePosition(position.getIndex());
		Date date = null;
		for (DateFormat dateFormat : fDateFormats) {
			ParsePosition currentPosition = new ParsePosition(0);
			Date currentDate = dateFormat.parse(valueId, currentPosition);
			if (currentPosition.getIndex() > bestPosition.getIndex()) {
				bestPosition = currentPosition;
				date = currentDate;
				if (bestPosition.getIndex() == valueId.length())
					break;
			}
		}
		// The best index and error index are copied back so the caller can see how far the winning
		// parse got; if no format advanced, the index stays at its start and null is returned.
		position.setIndex(bestPosition.getIndex());
		position.setErrorIndex(bestPosition.getErrorIndex());
		return date;
	}
}
