/*
 * Signals badly configured properties; only a message constructor exists, so this exception never
 * reads an error string from a license control.
 */
package com.ibm.rcl.ibmratl;

public class LicenseConfigurationException extends LicenseException {

	/**
	 * Thrown if properties are not configured properly
	 * 
	 */	
	
	private static final long serialVersionUID = 3859904779970076603L;
	public static final String CLASSNAME="LicenseConfigurationException";
    public static final String VERSION="(%filespec: LicenseConfigurationException.java~6 %)";
	public LicenseConfigurationException(String s)
	{
		super(s);
	}
}
