/*
 * Thrown when licenses have expired; with the control constructor the base copies the control's
 * error string, which toString appends after the standard exception text.
 */
package com.ibm.rcl.ibmratl;

public class LicenseExpiredException extends LicenseException {

	/**
	 * Thrown when the licenses are expired
	 * 
	 */
	private static final long serialVersionUID = -7263136954320202913L;
	public static final String CLASSNAME = "LicenseExceptionExpired";
	public static final String VERSION = "(%filespec: LicenseExceptionExpired.java~6 %)";

	public LicenseExpiredException(LicenseControl c) {
		super(c);
	}

	public LicenseExpiredException(String s) {
		super(s);
	}
}
