/*
 * Exception with the same two constructors as the other LicenseException subclasses and no
 * behavior of its own.
 */
package com.ibm.rcl.telelogic;

public class LicenseUnknownException extends LicenseException { 
	private static final long serialVersionUID = -4439621801332278685L;	
	public static final String CLASSNAME = "LicenseExceptionUnknown"; 
	
	public static final String VERSION ="(%filespec: LicenseExceptionUnknown.java~6 %)";
	
	public LicenseUnknownException(LicenseControl obj) {
		super(obj);
	}
	
	public LicenseUnknownException(String message) {
		super(message);
	}
}
