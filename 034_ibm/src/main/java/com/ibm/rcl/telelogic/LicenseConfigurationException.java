/*
 * Exception for license configuration problems; its only constructor passes the given text on as
 * the exception message, leaving the license error null.
 */
package com.ibm.rcl.telelogic;

public class LicenseConfigurationException extends LicenseException { 
	 
	private static final long serialVersionUID = 3859904779970076603L;
	public static final String CLASSNAME = "LicenseConfigurationException"; 
	
	public static final String VERSION ="(%filespec: LicenseConfigurationException.java~6 %)";
	
	public LicenseConfigurationException(String vendorString) {
		super(vendorString);
	}
}
