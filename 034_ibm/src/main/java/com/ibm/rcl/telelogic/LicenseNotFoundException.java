/*
 * Exception for a feature that cannot be validated; toString replaces the usual form with fixed
 * explanatory text followed by the license error, so a message given to the String constructor
 * does not appear in it.
 */
package com.ibm.rcl.telelogic;

public class LicenseNotFoundException extends LicenseException { 
	private static final long serialVersionUID = -5051812969104786301L;	
	public static final String CLASSNAME = "LicenseExceptionNotFound"; 
	
	public static final String VERSION ="(%filespec: LicenseNotFoundException.java~2 %)";
	
	public LicenseNotFoundException(LicenseControl obj) {
		super(obj);
	}
	
	public LicenseNotFoundException(String message) {
		super(message);
	}
	
	public String toString() {
		return "Cannot validate feature, either the feature specified is incorrect or the license server is not accessible \n " + super.getLicenseError();
	}
}
