/*
 * A read-only key and value pair, the element type of IConfigurationElement.getParameters.
 */
package com.ibm.team.apt.api.common.planning;

public interface IParameter {
	public String getKey();
	public String getValue();
}
