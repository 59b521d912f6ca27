/*
 * Holds a duration value with a display label and an optional validation regex set afterwards;
 * nothing here applies the regex.
 */
package com.ibm.team.workitem.shared.common;

import com.ibm.jdojo.lang.DojoObject;

public class Duration extends DojoObject {
	private String _value;
	private String _label;
	private String _validationRegex;


	public Duration(String value, String label) {
		// A null value is rejected with a RuntimeException, while a null label becomes an empty
		// string.
		if (value == null)
		{
			throw new RuntimeException("Duration id cannot be null.");
		}
		this._value = value;
		this._label = label != null ? label :  "";
	}

	public String getLabel() {
		return this._label;
	}

	public String getValue() {
		return this._value;
	}

	public String getValidationRegex() {
		return this._validationRegex;
	}

	public void setValidationRegex(String validationRegex) {
		this._validationRegex = validationRegex;
	}
}
