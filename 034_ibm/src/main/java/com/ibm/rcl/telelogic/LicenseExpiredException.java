/*
 * Exception for an expired license; the LicenseControl constructor captures the control's error
 * string, while the String constructor sets the message instead.
 */
package com.ibm.rcl.telelogic;

public class LicenseExpiredException extends LicenseException { 
	private static final long serialVersionUID = -7263136954320202913L;	
	public static final String CLASSNAME = "LicenseExceptionExpired"; 
	
	public static final String VERSION ="(%filespec: LicenseExceptionExpired.java~6 %)";
	
	public LicenseExpiredException(LicenseControl obj) {
		super(obj);
	}
	
	public LicenseExpiredException(String message) {
		super(message);
	}
}
