/*
 * Converts a report duration string into a long millisecond value. It tries the duration format
 * first, falls back to reading a plain number as hours, and gives the unspecified duration for
 * empty or unreadable input. isAccurate follows the same parse order, after first rejecting any
 * value mapping marked inaccurate.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.mappers;

import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

import java.text.ParseException;

public class DurationMapper extends NumberMapper {

	private static final DurationFormat fgDurationFormat = new DurationFormat();

	public DurationMapper(BugzillaMapping.AttributeMapping attributeMapping, BugzillaMapping.AttributeTypeMapping attributeTypeMapping) {
		super(attributeMapping, attributeTypeMapping);
	}

	@Override
	protected Object findValue(String valueId) {
		if (valueId == null || valueId.length() == 0) {
			return Duration.UNSPECIFIED.longValue();
		}
		try {
			return fgDurationFormat.parse(valueId).longValue();
		} catch (ParseException e) {
			// The value is not in duration syntax, so it is read as a plain number of hours.
			return findValueUsingNumberFormat(valueId);
		}
	}
	
	@Override
	protected boolean isAccurate(BugzillaMapping.ValueMapping valueMapping, String valueId) {
		if (valueMapping != null) {
			if (!valueMapping.isAccurate()) {
				return false;
			}
		}
		
		// An empty value maps exactly to the unspecified duration, so it counts as accurate.
		if (valueId == null || valueId.length() == 0) {
			return true;
		}
		try {
			fgDurationFormat.parse(valueId);
		} catch (ParseException e) {
			return super.isAccurate(valueMapping, valueId);
		}
		return true;
	}
	
	private Object findValueUsingNumberFormat(String valueId) {
		Number value = parseNumber(valueId);
		if (value == null) {
			return Duration.UNSPECIFIED.longValue();
		} else {
			// hours to milliseconds
			return (long) (value.floatValue() * 3.6E06F);
		}
	}

 }
