/*
 * Converts hour amounts between text and double through dojo number, passing empty option objects
 * so its defaults apply both ways.
 */
package com.ibm.team.tpt.web.ui.timesheet.internal.util;

import com.ibm.jdojo.base.number;
import com.ibm.jdojo.lang.DojoObject;

public class NumberFormatUtil extends DojoObject {

	public static double parseHours(String inValue) {
		number.ParseOptions opt = new number.ParseOptions();
		return number.parse(inValue, opt);
	}

	public static String formatHours(double inValue) {
		number.FormatOptions opt = new number.FormatOptions();
		return number.format(inValue, opt);
	}
}
