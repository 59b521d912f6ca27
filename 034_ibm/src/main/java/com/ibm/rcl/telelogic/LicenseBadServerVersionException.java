/*
 * Exception for a failed license server version check, built either from a LicenseControl, whose
 * getErrorString result becomes the license error, or from a plain message.
 */
package com.ibm.rcl.telelogic;

public class LicenseBadServerVersionException extends LicenseException {
	private static final long serialVersionUID = 3327239554835382379L;

	public static final String CLASSNAME = "LicenseBadServerVersionException";

	public static final String VERSION ="(%filespec: LicenseBadServerVersionException.java~6 %)";

	public LicenseBadServerVersionException(LicenseControl obj) {
		super(obj);
	}

	public LicenseBadServerVersionException(String message) {
		super(message);
	}
}
