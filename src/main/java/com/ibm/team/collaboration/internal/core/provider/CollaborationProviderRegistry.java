package com.ibm.team.collaboration.internal.core.provider;

import com.ibm.team.collaboration.internal.core.CollaborationCorePlugin;
import com.ibm.team.collaboration.internal.core.CollaborationMessages;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * The {@link CollaborationProviderRegistry} class reads the contributions
 * to the <code>"com.ibm.team.collaboration.rcp.core.collaborationProviders"</code>
 * extension point.
 */
public final class CollaborationProviderRegistry extends ExtensionRegistryReader<CollaborationProviderProxy> {

	/**
	 * The extension point identifier
	 */
	private static final String EXTENSION_POINT_ID = "collaborationProviders"; //$NON-NLS-1$
	/**
	 * The singleton instance
	 */
	private static CollaborationProviderRegistry fgInstance = null;
	
	/**
	 * Obtains the singleton instance.
	 * @return The singleton instance of the collaboration provider registry.
	 * Subsequent calls to this method will always return the same instance.
	 */
	public static CollaborationProviderRegistry getInstance() {
		// The instance is created on the first call, and its constructor names the extension point
		// to be read.
		if (fgInstance == null) {
			fgInstance = new CollaborationProviderRegistry();
		}
		return fgInstance;
	}
	
	/**
	 * The collection of {@link CollaborationProviderProxy} instances, keyed by the
	 * collaboration provider identifier.
	 */
	private final Map<String,CollaborationProviderProxy> fProviderContributions = new HashMap<String,CollaborationProviderProxy>(4);
	
	/**
	 * Constructs the registry for the collaboration provider extension point.
	 */
	private CollaborationProviderRegistry() {
		super("com.ibm.team.collaboration.rcp.core", EXTENSION_POINT_ID); //$NON-NLS-1$
	}
	
	/**
	 * Obtains the collaboration provider proxy or a collaboration provider.
	 * @param providerId The collaboration provider unique identifier.  Cannot be <code>null</code>.
	 * @return The collaboration provider proxy for the collaboration provider specified by its
	 * unique identifier or <code>null</code> if no collaboration provider exists with the
	 * specified unique identifier.
	 */
	public CollaborationProviderProxy getProvider(String providerId) {
		// Only elements that passed every check in handleExtensionAdded can be found here.
		Assert.isNotNull(providerId);
		return fProviderContributions.get(providerId);
	}
	
	/**
	 * Obtains the collaboration providers.
	 * @return The collaboration providers.  Cannot be <code>null</code>.  Each element
	 * of the collection will be of type {@link CollaborationProviderProxy}.
	 */
	public List<CollaborationProviderProxy> getProviders() {
		return getDescriptors();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
	 */
	protected CollaborationProviderProxy handleExtensionAdded(IConfigurationElement element) throws Exception {
		Assert.isNotNull(element);
		// Elements other than "provider" produce no proxy and return null.
		if (CollaborationProviderProxy.ELEMENT_PROVIDER.equals(element.getName())) {
			final String id = element.getAttribute(CollaborationProviderProxy.ATTRIBUTE_ID);
			final String displayName = element.getAttribute(CollaborationProviderProxy.ATTRIBUTE_NAME);
			final String classAttribute = element.getAttribute(CollaborationProviderProxy.ATTRIBUTE_CLASS);
			final String autoAttribute = element.getAttribute(CollaborationProviderProxy.ATTRIBUTE_AUTO);
			final String singletonAttribute = element.getAttribute(CollaborationProviderProxy.ATTRIBUTE_SINGLETON);
			final String capabilities = element.getAttribute(CollaborationProviderProxy.ATTRIBUTE_CAPABILITIES);
			// The checks run in this order: id, name, auto, singleton, class, capabilities. Only
			// the first missing attribute is logged, and the element is skipped. Capabilities only
			// has to be non-empty here. A non-numeric value still gets through, and the proxy
			// reads it as 0.
			if (id == null || "".equals(id)) { //$NON-NLS-1$
				CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationProviderRegistry_0);
			} else if (displayName == null || "".equals(displayName)) { //$NON-NLS-1$
				CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationProviderRegistry_1);
			} else if (autoAttribute == null || "".equals(autoAttribute)) { //$NON-NLS-1$
				CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationProviderRegistry_2);
			} else if (singletonAttribute == null || "".equals(singletonAttribute)) { //$NON-NLS-1$
				CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationProviderRegistry_3);
			} else if (classAttribute == null || "".equals(classAttribute)) { //$NON-NLS-1$
				CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationProviderRegistry_4);
			} else if (capabilities == null || "".equals(capabilities)) { //$NON-NLS-1$
				CollaborationCorePlugin.getInstance().log(CollaborationMessages.CollaborationProviderRegistry_5);
			} else {
				final CollaborationProviderProxy proxy = new CollaborationProviderProxy(element);
				// If a second element has the same id, it replaces the first one in the id lookup.
				fProviderContributions.put(id, proxy);
				return proxy;
			}
		}
		return null;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionRegistryReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement, java.lang.Object)
	 */
	protected void handleExtensionRemoved(IConfigurationElement element, CollaborationProviderProxy descriptor) throws Exception {
		Assert.isNotNull(element);
		// The proxy is disposed before its id entry is removed. This only affects a provider that
		// was actually loaded.
		descriptor.dispose();
		if (CollaborationProviderProxy.ELEMENT_PROVIDER.equals(element.getName())) {
			final String id = element.getAttribute(CollaborationProviderProxy.ATTRIBUTE_ID);
			// Elements with no id were never put in the map, so there is nothing to remove.
			if (id != null) {
				fProviderContributions.remove(id);
			}
		}
	}
	
}
