/*
 * Signals a disconnected-use license failure, built either from a license control, whose error
 * string the base captures, or from a plain message.
 */
package com.ibm.rcl.ibmratl;

public class LicenseDisconnectedUseException extends LicenseException {
	private static final long serialVersionUID = -7263136954320202913L;
	public static final String CLASSNAME="LicenseExceptionDisconnectedUse";
    public static final String VERSION="(%filespec: LicenseExceptionDisconnectedUse.java~6 %)";

	public LicenseDisconnectedUseException(LicenseControl c)
	{
		super(c);
	}
	public LicenseDisconnectedUseException(String s)
	{
		super(s);
	}
}
