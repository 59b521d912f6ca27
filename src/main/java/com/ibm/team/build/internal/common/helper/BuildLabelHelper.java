package com.ibm.team.build.internal.common.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Makes build labels from a date and time.
 */
public class BuildLabelHelper {

	/** The label of a build: the minute it was made. */
	private static final String LABEL_PATTERN = "yyyyMMdd-HHmm"; //$NON-NLS-1$

	/** The label down to the millisecond, the form that packaging and deployment labels are read in. */
	private static final String PRECISE_LABEL_PATTERN = "yyyyMMdd-HHmmssSSSS"; //$NON-NLS-1$

	private BuildLabelHelper() {
	}

	/**
	 * @param calendar the date, time and time zone of the label
	 * @param precise true for a label that goes down to the millisecond (yyyyMMdd-HHmmssSSSS),
	 *            false for one that stops at the minute (yyyyMMdd-HHmm)
	 * @return the label
	 */
	public static String generateLabel(Calendar calendar, boolean precise) {
		ValidationHelper.validateNotNull("calendar", calendar); //$NON-NLS-1$
		SimpleDateFormat format = new SimpleDateFormat(precise ? PRECISE_LABEL_PATTERN : LABEL_PATTERN);
		format.setTimeZone(calendar.getTimeZone());
		return format.format(calendar.getTime());
	}
}
