package com.ibm.rcl.ibmratl;

public abstract class LicenseException extends Exception {

	String licenseError;

	/**
	 * The LicenseException class is the parent class of all possible exceptions
	 * raised by the licensing component. <br>
	 * This component obtains the license error string from the license control
	 * <br>
	 * for use in creating the full exception string
	 * 
	 */

	public LicenseException(LicenseControl control) {
		// control must not be null. The message stays null on this path, so toString starts with
		// the class name alone.
		licenseError = control.getErrorString();
	}

	/**
	 * licenseError stays null on this path, so toString ends with a line reading "null".
	 */
	public LicenseException(String s) {
		super(s);
	}

	/**
	 * This method returns the license error string, obtained from the license
	 * control.
	 * 
	 */
	public String getLicenseError() {
		return licenseError;
	}

	/**
	 * This method returns the full exception string, consisting of the message
	 * built from the exception type
	 * <br>
	 * and combined with the license error string.
	 * 
	 */
	public String toString() {
		// Joined by a newline. With either field unset, that part prints as "null" or as the bare
		// class name.
		return super.toString() + "\n" + licenseError;
	}
}
