/*
 * Checked exception whose message is held in its own field and returned by getMessage.
 */
package com.ibm.team.rtc.foundation.web.ui.views.controller;

public class ConvertException extends Exception {

	private String _message;

	public ConvertException(String message) {
		super();
		_message = message;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Throwable#getMessage()
	 */
	public String getMessage() {
		return _message;
	}

}
