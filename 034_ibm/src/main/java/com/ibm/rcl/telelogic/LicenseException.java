/*
 * Base of the license exceptions; it keeps licenseError, which only the LicenseControl constructor
 * sets, and toString appends it after a newline.
 */
package com.ibm.rcl.telelogic;

public abstract class LicenseException extends Exception {
 
	String licenseError;
	
	public LicenseException(LicenseControl licenseControl) {
		licenseError = licenseControl.getErrorString();
	}
	
	public LicenseException(String message) {
		super(message);
	}
	
	public String getLicenseError () {
		return licenseError;
	}
	
    public String toString() {
        return super.toString() + '\n' + this.licenseError;
	}
}
