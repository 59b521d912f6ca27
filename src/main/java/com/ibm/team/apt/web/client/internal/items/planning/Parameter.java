package com.ibm.team.apt.web.client.internal.items.planning;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.team.apt.api.common.planning.IParameter;

/**
 * One key/value parameter of a configuration element, as getParameters() hands it out: a copy of the
 * ParameterDTO entry, so changing it does not change the element.
 */
public class Parameter extends DojoObject implements IParameter {

	private final String fKey;
	private final String fValue;

	public Parameter(String key, String value) {
		fKey = key;
		fValue = value;
	}

	public String getKey() {
		return fKey;
	}

	public String getValue() {
		return fValue;
	}
}
