/*
 * Tries each wrapped IMBeanServerProvider in the order given and returns the first non-null
 * MBeanServer. A provider that throws is logged and skipped. If none succeeds, or no providers
 * were given, the method returns null instead of throwing.
 */
package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.server.monitoring.Activator;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;

public class CompositeMBeanServerProvider implements IMBeanServerProvider {
	private final IMBeanServerProvider[] providers;
		
	private static final Log LOGGER = Activator.getLog(CompositeMBeanServerProvider.class);
	
	/**
	 * The varargs array is stored as passed, not copied.
	 */
	public CompositeMBeanServerProvider(IMBeanServerProvider...providers) {
		this.providers = providers;
	}
	
	public final MBeanServer createMBeanServer() throws Exception {
	
		for (IMBeanServerProvider provider : providers) {
			LOGGER.debug("Attempting to create an mbean server with provider: " + provider.getClass().getName());
			try {
				MBeanServer server = provider.createMBeanServer();
				if (server != null) {
					return server;
				}
			} catch (Exception ex) {
				LOGGER.error("Error creating mbean server from provider: " + provider.getClass().getName() + ". Error: " + ex.getMessage());
			}
		}
		LOGGER.error("Unable to create an mbean server from any of the available providers");
		return null;
	}
}
