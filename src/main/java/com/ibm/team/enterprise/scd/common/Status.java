package com.ibm.team.enterprise.scd.common;

import com.ibm.team.enterprise.scd.common.model.ScanStatus;

import java.util.HashSet;
import java.util.Set;

public class Status {
	
	/**
	 * Sets keep each message once; exceptions are kept once per instance.
	 */
	private HashSet<String> warnings;
	
	private HashSet<String> errors;
	
	private HashSet<Throwable> exceptions;
	
	public Status() {
		warnings = new HashSet<String>();
		errors = new HashSet<String>();
		exceptions = new HashSet<Throwable>();
	}
	
	/**
	 * Check for the status. If there are no warnings, errors nor exceptions
	 * 
	 * @return true if status has no errors, no warnings nor exceptions, otherwise false
	 */
	public boolean isOK() {
		if (warnings.size() == 0 && errors.size() == 0 && exceptions.size() == 0) {
			return true;
		}
		return false;
	}
	
	/**
	 * Get the status based on the default severity rule.
	 * 
	 * @return the ScanStatus
	 */
	public ScanStatus getStatus() {
		// Errors and exceptions outrank warnings, so isOK is true exactly when this returns OK.
		if (errors.size() > 0 || exceptions.size() > 0) {
			return ScanStatus.ERROR;
		}
		else if (warnings.size() > 0) {
			return ScanStatus.WARNING;
		}
		else {
			return ScanStatus.OK;
		}
	}
	
	public void addWarning(String warningMessage) {
		warnings.add(warningMessage);
	}
	
	public void addError(String errorMessage) {
		errors.add(errorMessage);
	}
	
	public void addException(Throwable exception) {
		exceptions.add(exception);
	}
	
	/**
	 * These getters return the live sets, so changes made through them change the status.
	 */
	public Set<String> getWarnings() {
		return warnings;
	}

	public Set<String> getErrors() {
		return errors;
	}

	public Set<Throwable> getExceptions() {
		return exceptions;
	}

}
