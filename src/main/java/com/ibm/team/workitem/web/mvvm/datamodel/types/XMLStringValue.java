/*
 * Wraps one string in a DojoObject and returns it from getValue_2.
 */
package com.ibm.team.workitem.web.mvvm.datamodel.types;

import com.ibm.jdojo.lang.DojoObject;

public class XMLStringValue extends DojoObject {
	/**
	 * Set only in the constructor, so it never changes afterwards.
	 */
	private final String _value;

	public XMLStringValue(String value) {
		super();
		_value = value;
	}

	public String getValue_2() {
		return _value;
	}

}
