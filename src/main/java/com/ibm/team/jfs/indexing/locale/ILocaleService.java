package com.ibm.team.jfs.indexing.locale;

import java.util.Locale;

/**
 * Interface used to obtain the locale for building the search index
 * 
 *
 */
public interface ILocaleService {
	
	/**
	 * obtains the appropriate server {@link Locale} i.e the locale configured by the language property.
	 * 
	 * @return the locale if available and valid, else the system default locale
	 */
	Locale getLocale();
	
	/**
	 * Tells whether the language property, i.e, <code>language=xx</code> 
	 * has an invalid locale configured or not
	 * 
	 * @return <code>true</code> if value is <b>invalid</b> locale, <code>false</code> <b>valid</b> locale or when the property is missing
	 */
	boolean isInvalidLocaleConfigured();
	
	/**
	 * The warning message to be logged when {@link #isInvalidLocaleConfigured()} returns <code>true</code>
	 * @return the warning message
	 */
	String getInvalidLocaleWarningMessage();
}
