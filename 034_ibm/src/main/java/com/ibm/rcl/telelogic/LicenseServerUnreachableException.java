/*
 * Exception for a license server that cannot be reached; the control constructor stores the
 * control's error string as the license error, and the other stores a plain message.
 */
package com.ibm.rcl.telelogic;

/**
 * Server Not Found
 */
public class LicenseServerUnreachableException extends LicenseException { 
	private static final long serialVersionUID = 3327239554835382379L;	
	public static final String CLASSNAME = "LicenseServerUnreachableException";
	
	public static final String VERSION ="(%filespec: LicenseServerUnreachableException.java~6 %)";
	
	public LicenseServerUnreachableException(LicenseControl obj) {
		super(obj);
	}
	
	public LicenseServerUnreachableException(String message) {
		super(message);
	}
}
