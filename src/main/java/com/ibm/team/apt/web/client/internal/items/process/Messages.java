/*
 * Display strings for Iteration.getDatesLabel: the fallback for a missing date, and a pattern
 * whose ${0} and ${1} NLS.bind fills with start and end.
 */
package com.ibm.team.apt.web.client.internal.items.process;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.annotations.LocalizationBundle;

@LocalizationBundle
public class Messages extends DojoObject {
	
	public static final String Iteration_UNDEFINED_DATE = "unknown";
	public static final String Iteration_ITERATION_TIMELINE = "[${0} - ${1}]";

}
