package com.ibm.team.workitem.web.model;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.util.JSNumbers;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.workitem.common.model.Duration;

public class DurationFormat extends DojoObject {

	/**
	 * An unspecified duration gives an empty string. Otherwise milliseconds become hours:
	 * 7,200,000 / 3,600,000 = 2, shown as "2 hours".
	 */
	public static String format(Duration duration) {
		if(duration.isSpecified()) {
			String durationInMillis;
			durationInMillis = JSNumbers.toString(duration.longValue()/(60l*60l*1000l));
			return NLS.bind(Messages.durationLabel, durationInMillis );
		} else {
			return "";
		}
	}

}
