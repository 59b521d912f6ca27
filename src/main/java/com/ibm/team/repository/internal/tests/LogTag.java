/*
 * Helper with one string feature; its getter is named getValue_2.
 */
package com.ibm.team.repository.internal.tests;

import com.ibm.team.repository.common.model.Helper;

public interface LogTag extends Helper {
	String getValue_2();
	void setValue(String value);
	void unsetValue();
	boolean isSetValue();
}
