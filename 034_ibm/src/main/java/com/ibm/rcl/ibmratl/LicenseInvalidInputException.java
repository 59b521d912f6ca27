/*
 * Reports invalid caller input, such as the factory's newLicense checks for empty feature names,
 * keys or session ids.
 */
package com.ibm.rcl.ibmratl;

public class LicenseInvalidInputException extends LicenseException {

	/**
	 * Thrown when invalid inputs are entered 
	 * 
	 */	
	
	String _message;
	private static final long serialVersionUID = -7263136954320202913L;
	public static final String CLASSNAME="LicenseExceptionInavlidInput";
    public static final String VERSION="(%filespec: LicenseInvalidInputException.java~3 %)";
	public LicenseInvalidInputException(LicenseControl c)
	{
		super(c);
	}
	public LicenseInvalidInputException(String s)
	{
		super(s);
		_message = s;
	}
	/**
	 * Returns only the saved message, not the base format with the control's error string on a new
	 * line.
	 */
	public String toString ()
	{
		return _message;
	}
}
