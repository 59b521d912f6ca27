package com.ibm.team.apt.internal.ide.ui.util;

import com.ibm.team.workitem.common.model.DurationFormat;

import java.util.Locale;

import org.eclipse.core.runtime.Assert;

public final class SimpleDurationFormat extends DurationFormat {
	
	private static final long serialVersionUID = 1L;

	/**
	 * @return the Team Duration Format instance with default Locale
	 * and concise=false.
	 */
	public static synchronized DurationFormat getInstance() {
		return getInstance(Locale.getDefault(), false);
	}
	
	/**
	 * Returns a new Team Duration Format instance intialized for presenting Durations in
	 * the workbench tables/outlines. The unspecified value is "-" ("----" if concise) and Locale=default
	 */
	public static synchronized DurationFormat getInstance(boolean concise) {
	    	return getInstance(Locale.getDefault(), concise);
	}

	/**
	 * Returns a new Planning Duration Format instance intialized for presenting Durations in
	 * the workbench tables/outlines. The unspecified and invalid values are "-" ("----" if concise)
	 * and Locale is locale specified
	 */
	public static synchronized DurationFormat getInstance(Locale locale, boolean concise) {
		Assert.isNotNull(locale);
		// Every call builds a new instance, so callers may change it without affecting others.
		// concise passes 5, otherwise 4.
		DurationFormat format = new SimpleDurationFormat(locale, (concise == false) ? 4 : 5);
		if (concise) {
			format.setUnspecifiedString("----");
		} else {
			format.setUnspecifiedString("-");
		}
		// Invalid values render exactly like unspecified ones.
		format.setInvalidString(format.getUnspecifiedString());
		return format;
	}

	private SimpleDurationFormat(Locale locale, int persionTypeLength) {
		super(locale, persionTypeLength);
	}

}
