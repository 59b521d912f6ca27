/*
 * Exception for a license that is not available; both constructors defer to LicenseException, one
 * recording the control's error string, the other a message.
 */
package com.ibm.rcl.telelogic;

public class LicenseNotAvailableException extends LicenseException { 
	private static final long serialVersionUID = -1122816218434964136L;	
	public static final String CLASSNAME = "LicenseExceptionNotAvailable"; 
	
	public static final String VERSION ="(%filespec: LicenseExceptionNotAvailable.java~6 %)";
	
	public LicenseNotAvailableException(LicenseControl obj) {
		super(obj);
	}
	
	public LicenseNotAvailableException(String message) {
		super(message);
	}
}
