/*
 * Reads named string parameters, with child sets of the same type for nesting.
 */
package com.ibm.team.workitem.api.common;

public interface ConfigurationParameters {
	public String getString(String parameterName);
	public String getIdentifier();
	public ConfigurationParameters getChild(String name);
}
