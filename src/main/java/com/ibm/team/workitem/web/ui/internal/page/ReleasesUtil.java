/*
 * Formats an iteration's label and dates for display by parsing its ISO date strings and
 * formatting them with the dojo locale date formatter. One helper gives the label followed by a
 * bracketed start-to-end range. The other gives only the long-form end date, and falls back to the
 * label when there is no end date. Both return an empty string for a null iteration.
 */
package com.ibm.team.workitem.web.ui.internal.page;

import com.ibm.jdojo.base.string;
import com.ibm.jdojo.dojo.date.locale.Locale;
import com.ibm.jdojo.dojo.date.locale.Stamp;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSDate;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;

public class ReleasesUtil extends DojoObject {

	public static String getIterationDisplayString(IterationDTO iteration) {
		if (iteration == null) {
			return "";
		}

		Locale.FormatOptions options = new Locale.FormatOptions();
		// The "date" selector formats only the date part of each timestamp, not the time.
		options.selector = "date";

		String startDate = null;
		String endDate = null;
		if (iteration.startDate != null) {
			JSDate date = Stamp.fromISOString(iteration.startDate);
			startDate = Locale.format(date, options);
		}
		if (iteration.endDate != null) {
			JSDate date = Stamp.fromISOString(iteration.endDate);
			endDate = Locale.format(date, options);
		}
		String resultString; 
		// When neither date is set, only the label is shown, with no brackets.
		if (startDate == null && endDate == null)
		{
			resultString = iteration.label;
		}
		else
		{ 
			// A missing side becomes empty, so an iteration with only an end date yields "label [
			// - end]".
			startDate =  (startDate == null) ?"": startDate ;
			endDate = (endDate == null) ? "" : endDate;
			resultString = string.substitute("${0} [${1} - ${2}]", new Object[] {iteration.label,startDate,endDate });
		}

		return resultString;
	}

	public static String getReleasesPageIterationDisplayString(IterationDTO iteration) {
		if (iteration == null) {
			return "";
		}
		String resultString;

		Locale.FormatOptions options = new Locale.FormatOptions();
		options.selector = "date";
		// The "long" format length spells the date out in full, unlike the default used by
		// getIterationDisplayString.
		options.formatLength = "long";

		String endDate = null;
		// Only the end date is shown, falling back to the label when there is none
		if (iteration.endDate != null) {
			JSDate date = Stamp.fromISOString(iteration.endDate);
			endDate = Locale.format(date, options);
		}
		if (endDate == null) {
			resultString = iteration.label;
		} else {
			resultString = endDate;
		}
		return resultString;
	}
}
