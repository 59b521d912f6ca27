/*
 * Holds one shared error status that reports a selected value as not applicable.
 */
package com.ibm.team.workitem.web.mvvm;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.rtc.foundation.api.common.IStatus;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;

public class Util extends DojoObject {

	/**
	 * A single static instance with ERROR severity, so every caller receives the same object.
	 */
	public static final IStatus NONAPPLICABLE_VALUE_STATUS = new Status(Severity.ERROR, "The selected value is not applicable."); 

}
