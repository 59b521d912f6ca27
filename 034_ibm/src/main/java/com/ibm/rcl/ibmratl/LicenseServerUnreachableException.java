package com.ibm.rcl.ibmratl;

public class LicenseServerUnreachableException extends LicenseException {

	/**
	 * Thrown when RCL is not able to communicate with the license server
	 * 
	 */	
	
	private static final long serialVersionUID = 3327239554835382379L;
	public static final String CLASSNAME="LicenseServerUnreachableException";
    public static final String VERSION="(%filespec: LicenseServerUnreachableException.java~6 %)";
	/**
	 * The control form copies the control's error text. With the String form, getLicenseError
	 * returns null.
	 */
	public LicenseServerUnreachableException(LicenseControl c)
	{
		super(c);
		
	}
	public LicenseServerUnreachableException(String s)
	{
		super(s);
	}
}
