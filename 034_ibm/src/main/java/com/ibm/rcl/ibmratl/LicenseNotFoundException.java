package com.ibm.rcl.ibmratl;

public class LicenseNotFoundException extends LicenseException {

	/**
	 * Thrown when the licenses are not found in the license server or the license server is not accessible 
	 * 
	 */	
	
	private static final long serialVersionUID = -5051812969104786301L;
	public static final String CLASSNAME="LicenseExceptionNotFound";
    public static final String VERSION="(%filespec: LicenseNotFoundException.java~2 %)";
	public LicenseNotFoundException(LicenseControl c)
	{
		super(c);
	}
	public LicenseNotFoundException(String s)
	{
		super(s);
	}
    /**
	 * This method returns the full exception string, describing this error that occurred for typical
	 * display to the screen.
	 * 
	 */
    public String toString()
    {
    	// Fixed text plus the license error. With the String constructor the error is null, so
    	// this ends in "null" and the given message is not shown.
    	return "Cannot validate feature, either the feature specified is incorrect or the license server is not accessible \n " + super.getLicenseError();
    }
}
