package com.ibm.team.apt.internal.ide.ui.resource.parts;

import com.ibm.icu.util.TimeZone;

import java.util.Locale;

/**
 * Listener interface to be called on updates to e.g. locale or time zone.
 */
public interface IWorkLocationListener {

	/**
	 * Callback for updates of the locale.
	 * 
	 * @param locale the updated locale
	 */
	void localeChanged(Locale locale);

	/**
	 * Callback for updates of the time zone.
	 * 
	 * @param timeZone the updated time zone
	 */
	void timeZoneChanged(TimeZone timeZone);

}
