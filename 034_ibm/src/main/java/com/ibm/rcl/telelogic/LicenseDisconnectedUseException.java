/*
 * Exception for disconnected license use, built from a LicenseControl to record its error string,
 * or from a message that becomes the exception message.
 */
package com.ibm.rcl.telelogic;

public class LicenseDisconnectedUseException extends LicenseException { 
	private static final long serialVersionUID = -7263136954320202913L;

	public static final String CLASSNAME = "LicenseExceptionDisconnectedUse";
	
	public static final String VERSION ="(%filespec: LicenseExceptionDisconnectedUse.java~6 %)";
	
	public LicenseDisconnectedUseException(LicenseControl obj) {
		super(obj);
	}
	
	public LicenseDisconnectedUseException(String message) {
		super(message);
	}
}
