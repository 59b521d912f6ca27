/*
 * Looks up a configuration property through the inherited service lookup and returns its string
 * form, or null when the property is unset.
 */
package com.ibm.team.rtc.common.service;

import com.ibm.team.repository.service.AbstractService;

public abstract class AbstractConfigurationValueProvider extends AbstractService implements IConfigurationValueProvider {

	@Override
	public String getValue(String configuration) {
		Object value= getConfigurationProperty(configuration);
		if (value != null) {
			return value.toString();
		}
		return null;
	}

}
