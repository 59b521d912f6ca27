package com.ibm.team.performance.rpp.base.config;

/** local configuration data special cased for the local host name.
 * An application can extend the Configuration object this way.
 */
public class LocalConfiguration extends Configuration {

	
	/**
	 * Exceptions from the Configuration constructor propagate unchanged to the caller.
	 */
	public LocalConfiguration() throws Exception {
		super();
	}
}
