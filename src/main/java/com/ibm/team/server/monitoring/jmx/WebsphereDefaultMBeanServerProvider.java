package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.server.monitoring.Activator;

import javax.management.MBeanServer;

import org.apache.commons.logging.Log;

/**
 * A mbean provider that prefers the default Websphere mbean server, into which the jvm mbeans are cross registered.
 */
public class WebsphereDefaultMBeanServerProvider extends CompositeMBeanServerProvider {

	public static final Log LOGGER = Activator.getLog(WebsphereMBeanServerProvider.class);
	
	/**
	 * Serves the WebSphere default server, the same one the parent Provider cross-registers JVM
	 * beans into. Its constructor also registers a bundle listener.
	 */
	static class DefaultProvider extends WebsphereMBeanServerProvider.Provider {
		@Override
		public MBeanServer createMBeanServer() throws Exception {
			return getDefaultMBeanServer(super.getMBeanServer());
		}
	}
	
	public WebsphereDefaultMBeanServerProvider() {
		// Providers are listed in order: default WebSphere server, WebSphere admin server, then
		// the platform server.
		super(new DefaultProvider(), new WebsphereMBeanServerProvider.Provider(), IMBeanServerProvider.DEFAULT_JVM_PLATFORM_MBEAN_SERVER_PROVIDER);
	}
	
}
