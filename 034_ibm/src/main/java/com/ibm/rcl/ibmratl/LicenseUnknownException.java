/*
 * Catch-all for licensing errors of unknown cause; like its siblings it takes a message or a
 * license control whose error string the base stores.
 */
package com.ibm.rcl.ibmratl;

public class LicenseUnknownException extends LicenseException {
	
	/**
	 * Thrown when unknown errors occur 
	 * 	 
	 */		
	private static final long serialVersionUID = -4439621801332278685L;
	public static final String CLASSNAME="LicenseExceptionUnknown";
    public static final String VERSION="(%filespec: LicenseExceptionUnknown.java~6 %)";
	public LicenseUnknownException(LicenseControl c)
	{
		super(c);
	}
	public LicenseUnknownException(String s)
	{
		super(s);
	}
}
