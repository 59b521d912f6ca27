package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Extension registry to handle registrations of services to "not" proxy
 */
public class ExcludeServiceProxyRegistry extends ExtensionRegistryReader<String> {
	private static final String ALWAYS_PROXY_SERVICES = "com.ibm.team.repository.service.alwaysProxyServices"; //$NON-NLS-1$
	private static final String PACKAGE = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final String EXTENSION_POINT_ID = "excludeServiceProviderProxy"; //$NON-NLS-1$
	private static final String INTERFACE_ATTR = "interface"; //$NON-NLS-1$

	public static final ExcludeServiceProxyRegistry INSTANCE = new ExcludeServiceProxyRegistry();

	/**
	 * Backed by ConcurrentHashMap, so adds and reads from different threads need no extra locking.
	 */
	private final Set<String> services =
			Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>(estimateHashedCollectionSize(10)));
	
	private ExcludeServiceProxyRegistry() {
		super(PACKAGE, EXTENSION_POINT_ID);
	}

	/**
	 * Boolean.getBoolean is true only when the system property equals "true", ignoring case. It is
	 * read on each addition, so a change affects only extensions added afterwards.
	 */
	@Override
	protected String handleExtensionAdded(IConfigurationElement element)
			throws Exception {
		// When this property is set no service is excluded,
		// so all service providers are registered as proxies
		if (!Boolean.getBoolean(ALWAYS_PROXY_SERVICES)) {
			String attribute = element.getAttribute(INTERFACE_ATTR);
			// An element without an interface attribute is skipped and yields null.
			if (attribute != null) {
				services.add(attribute);
				return attribute;
			}
		}
		return null;
	}

	/**
	 * Returns the live set, not a copy.
	 */
	Set<String> getServices() {
		return services;
	}
}
