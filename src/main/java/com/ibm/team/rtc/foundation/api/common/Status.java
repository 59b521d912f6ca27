/*
 * Holds a severity and a message that never change after construction, with OK_STATUS as a shared
 * OK status that has an empty message. isOK checks only the severity, and isEqual returns false
 * for null before comparing severity and then message.
 */
package com.ibm.team.rtc.foundation.api.common;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojox.util.IEqualable;

/**
 * Simple implementation of {@link IStatus}. 
 */
public class Status extends DojoObject implements IStatus, IEqualable {
	
	public static final Status OK_STATUS= new Status(Severity.OK,"");
	
	private final Severity fSeverity;
	private final String fMessage;
	
	public Status(Severity severity, String message) {
		// These asserts run only when assertions are enabled, so otherwise a null argument is
		// stored without a check.
		assert severity != null;
		assert message != null;
		fSeverity= severity;
		fMessage= message;
	}
	
	@Override
	public Severity getSeverity() {
		return fSeverity;
	}

	@Override
	public String getMessage() {
		return fMessage;
	}

	@Override
	public boolean isOK() {
		return fSeverity == Severity.OK;
	}

	@Override
	public boolean isEqual(IStatus other) {
		if (other == null)
			return false;
		if (fSeverity != other.getSeverity())
			return false;
		if (fMessage != other.getMessage())
			return false;
		return true;
	}

	@Override
	public boolean equals(Object other) {
		return isEqual((IStatus) other);
	}

}
