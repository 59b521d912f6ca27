/*
 * Exception for use before license setup, built from a LicenseControl's current error string or
 * from a message; it adds no behavior to LicenseException.
 */
package com.ibm.rcl.telelogic;

public class LicenseNotInitializedException extends LicenseException { 
	 
	private static final long serialVersionUID = 3216128444835382368L;
	public static final String CLASSNAME ="LicenseNotInitializedException";
	
	public static final String VERSION ="(%filespec: LicenseNotInitializedException.java~1 %)";
	
	public LicenseNotInitializedException (LicenseControl obj) {
		super(obj);
	}
	
	public LicenseNotInitializedException (String message){
		super(message);
	}	
}
