/*
 * Maps type names to IMBeanServerProvider instances that are read once from the
 * mbeanServerProvider extension point, and picks one by a system property. The shared INSTANCE is
 * built when the class initializes, so the Eclipse extension registry must be available at that
 * point, and contributions added later are not seen. getProvider reads the property on every call
 * and falls back to the default JVM platform provider.
 */
package com.ibm.team.server.monitoring.jmx;

import com.ibm.team.server.monitoring.Activator;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class MBeanServerProviderRegistry {
	
	public static MBeanServerProviderRegistry INSTANCE = new MBeanServerProviderRegistry();
	
	public static final String PLUGIN_ID = "com.ibm.team.server.monitoring"; //$NON-NLS-1$
	
	public static final String BEAN_SERVER_PROVIDER_EXT_ID = PLUGIN_ID+".mBeanServerProvider"; //$NON-NLS-1$
	
	/**
	 * Keys are the lower-cased type attributes, which makes lookup case-insensitive.
	 */
	private Map<String, IMBeanServerProvider> providerMap = new HashMap<String, IMBeanServerProvider>();
	
	private static Log LOGGER = Activator.getLog(MBeanServerProviderRegistry.class);
	
	/**
	 * System property naming the type of the mbean server provider to use.
	 */
	private static final String MBEAN_SERVER_PROPERTY = "com.ibm.team.server.monitoring.mbean.server"; //$NON-NLS-1$
	
	MBeanServerProviderRegistry() {
		init();
	}
	
	private void init() {
		IConfigurationElement[] elements = Platform.getExtensionRegistry().getConfigurationElementsFor(BEAN_SERVER_PROVIDER_EXT_ID);
		// Elements with no type, or whose class is not an IMBeanServerProvider, are skipped
		// without a message. A repeated type replaces the earlier provider. A creation failure is
		// logged and the loop continues.
		for(IConfigurationElement element : elements) {
			String type = element.getAttribute("type"); //$NON-NLS-1$
			try {
				Object provider = element.createExecutableExtension("class"); //$NON-NLS-1$
				if(type != null && provider instanceof IMBeanServerProvider) {
					providerMap.put(type.toLowerCase(), (IMBeanServerProvider) provider);
				}
			} catch (CoreException e) {
				LOGGER.error("Error creating mbean server provider", e); //$NON-NLS-1$
			}
		}
	}
	
	public IMBeanServerProvider getProvider() {
		
		String property = System.getProperty(MBEAN_SERVER_PROPERTY);
		IMBeanServerProvider provider = null;
		if(property != null) {
			// For example, a property value of WebSphere looks up the key websphere; an unknown
			// value leaves provider null, and the default below is used.
			provider = providerMap.get(property.toLowerCase());
			if(provider != null) {
				LOGGER.debug(String.format("Using mbean server provider \"%s\" for property: \"%s\"", property, provider.getClass().getName())); //$NON-NLS-1$
			}
		} 
		if(provider == null) {
			provider = IMBeanServerProvider.DEFAULT_JVM_PLATFORM_MBEAN_SERVER_PROVIDER;
			LOGGER.debug("Using the default jvm mbean server provider"); //$NON-NLS-1$
		}
		
		return provider;
	}
	
}
