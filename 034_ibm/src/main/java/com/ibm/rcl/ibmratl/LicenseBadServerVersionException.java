/*
 * Signals a license-server version problem, carrying either the license control's current error
 * string or a plain message through the LicenseException base.
 */
package com.ibm.rcl.ibmratl;

public class LicenseBadServerVersionException extends LicenseException {
	private static final long serialVersionUID = 3327239554835382379L;
	public static final String CLASSNAME="LicenseBadServerVersionException";
    public static final String VERSION="(%filespec: LicenseBadServerVersionException.java~6 %)";
	public LicenseBadServerVersionException(LicenseControl c)
	{
		super(c);
		
	}
	public LicenseBadServerVersionException(String s)
	{
		super(s);
	}
}
