/*
 * Supplies an MBeanServer to the monitoring code. The built-in default returns the JVM's platform
 * server, which ManagementFactory creates on first use and reuses afterwards.
 */
package com.ibm.team.server.monitoring.jmx;

import java.lang.management.ManagementFactory;

import javax.management.MBeanServer;

public interface IMBeanServerProvider {
	
	static final IMBeanServerProvider DEFAULT_JVM_PLATFORM_MBEAN_SERVER_PROVIDER = new IMBeanServerProvider() {

		@Override
		public MBeanServer createMBeanServer() {
			return ManagementFactory.getPlatformMBeanServer();
		}
		
	};
	
	/**
	 * May return null or throw. CompositeMBeanServerProvider treats either as a signal to try the
	 * next provider.
	 */
	public MBeanServer createMBeanServer() throws Exception;
}
