/*
 * Singleton whose getProperty returns string configuration properties through the inherited
 * AbstractService lookup.
 */
package com.ibm.team.vvc.server.core.config;

import com.ibm.team.repository.service.AbstractService;

public class ConfigProperties extends AbstractService {

	public static final ConfigProperties INSTANCE = new ConfigProperties();

	private ConfigProperties() {

	}

	public String getProperty(final String property) {
		return super.getStringConfigProperty(property);
	}

}
