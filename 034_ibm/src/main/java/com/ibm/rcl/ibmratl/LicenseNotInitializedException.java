/*
 * Reports use of licensing before it is initialized, carrying a message or the license control's
 * error string captured by the LicenseException base.
 */
package com.ibm.rcl.ibmratl;

public class LicenseNotInitializedException extends LicenseException {
	private static final long serialVersionUID = 3216128444835382368L;
	public static final String CLASSNAME="LicenseNotInitializedException";
    public static final String VERSION="(%filespec: LicenseNotInitializedException.java~1 %)";
	public LicenseNotInitializedException(LicenseControl c)
	{
		super(c);
	}
	public LicenseNotInitializedException(String s)
	{
		super(s);
	}
}
