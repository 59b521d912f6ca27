package com.ibm.team.rtc.common.service;

/**
 * A null result means no value is configured under that name.
 */
public interface IConfigurationValueProvider {

	/**
	 * Provide the specific configured value for a service implementation
	 * @param configuration qualified configuration entry name
	 * @return value for the service configuration under the specified name or <code>null</code>
	 */
	public String getValue(String configuration);
}
