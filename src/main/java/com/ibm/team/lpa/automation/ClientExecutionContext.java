/*
 * Extends the basic execution context with a fixed collection of client locales, which it hands
 * out as an enumeration.
 */
package com.ibm.team.lpa.automation;

import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;

public class ClientExecutionContext extends BasicExecutionContext {
	private final Collection<Locale> fLocales;

	public ClientExecutionContext(Collection<Locale> locales) {
		// Stores the caller's collection itself rather than a copy, so later changes to it appear
		// in getLocales.
		fLocales = locales;
	}

	public Enumeration<Locale> getLocales() {
		return Collections.enumeration(fLocales);
	}
}
