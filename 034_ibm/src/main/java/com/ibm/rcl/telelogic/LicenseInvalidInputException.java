/*
 * Exception thrown by the factory's input checks; it keeps its message in _message, and toString
 * returns only that text, without the base class's license error line.
 */
package com.ibm.rcl.telelogic;

public class LicenseInvalidInputException extends LicenseException  {
	String _message;
	private static final long serialVersionUID = -7263136954320202913L;
	
	public static final String CLASSNAME = "LicenseExceptionInavlidInput";
	
	public static final String VERSION ="(%filespec: LicenseInvalidInputException.java~3 %)";
	
	public LicenseInvalidInputException (LicenseControl obj) {
		super(obj);
	}

	public LicenseInvalidInputException (String message){
		super(message);
		_message = message;
	}

    public String toString() {
        return _message;
	}
}
