/*
 * Reports that no license is available; the base keeps either the given message or the error
 * string read from the license control at construction.
 */
package com.ibm.rcl.ibmratl;

public class LicenseNotAvailableException extends LicenseException {
	
	/**
	 * Thrown when a license is not available
	 * 
	 */	
	private static final long serialVersionUID = -1122816218434964136L;
	public static final String CLASSNAME="LicenseExceptionNotAvailable";
    public static final String VERSION="(%filespec: LicenseExceptionNotAvailable.java~6 %)";
	public LicenseNotAvailableException(LicenseControl c)
	{
		super(c);
	}
	public LicenseNotAvailableException(String s)
	{
		super(s);
	}
}
