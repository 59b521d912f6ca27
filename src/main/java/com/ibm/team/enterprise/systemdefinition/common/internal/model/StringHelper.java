package com.ibm.team.enterprise.systemdefinition.common.internal.model;

import com.ibm.team.enterprise.systemdefinition.common.model.IStringHelper;

/**
 * One string value in a list of a system definition (a scanner name, a search path entry...).
 */
public class StringHelper implements IStringHelper {

	private String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
