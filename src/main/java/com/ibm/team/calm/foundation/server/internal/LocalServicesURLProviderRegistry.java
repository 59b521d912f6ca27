/*
 * Maps OSLC domain strings to URL provider implementations contributed through the
 * localServicesURLProvider extension point. A lazily created singleton owns a registry reader
 * whose domain map grows as extensions are added and shrinks as they are removed. Each added
 * element is parsed into a descriptor, its service descriptor is started, and the result is stored
 * under its domain. Lookups go from the static accessor to getProvider, which asks the stored
 * service descriptor for its implementation. Null is returned both for an unknown domain and for
 * an implementation that could not be created, which is logged.
 */
package com.ibm.team.calm.foundation.server.internal;

import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.repository.common.transport.AbstractElementDescriptor;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * A registry of local services URL providers registered by a jazz 
 * web application using the localServicesURLProvider extension point.
 */
public class LocalServicesURLProviderRegistry {

	private static LocalServicesURLProviderRegistry fgInstance;

	/**
	 * Inner class, so it shares the enclosing singleton; its map is the only lookup table the
	 * registry reads.
	 */
	class ServicesURLProviderExtensionRegistryReader extends
			ExtensionRegistryReader<ServicesURLProviderExtensionDescriptor> {

		private static final String EXTENSION_POINT_ID = "localServicesURLProvider";
		private Map<String, IExtensionServiceElementDescriptor<ILocalServicesURLProvider>> fServicesURLProviderDescriptors;

		ServicesURLProviderExtensionRegistryReader() {
			super("com.ibm.team.calm.foundation.server", EXTENSION_POINT_ID);
			fServicesURLProviderDescriptors = new HashMap<>();
		}

		@Override
		protected ServicesURLProviderExtensionDescriptor handleExtensionAdded(
				IConfigurationElement element) throws Exception {
			ServicesURLProviderExtensionDescriptor desc = new ServicesURLProviderExtensionDescriptor(
					element);
			// The service descriptor is started before it is published in the map, so lookups only
			// see started descriptors.
			desc.start();
			// Keyed by domain, so a second extension with the same domain replaces the first
			// entry.
			fServicesURLProviderDescriptors.put(desc.getOSLCDomain(),
					desc.getServiceDescriptor());
			return desc;
		}

		@Override
		protected void handleExtensionRemoved(IConfigurationElement element,
				ServicesURLProviderExtensionDescriptor descriptor) throws Exception {
			// Removal is keyed by domain, so it drops whichever descriptor is currently mapped
			// under that domain, then stops the removed one.
			fServicesURLProviderDescriptors.remove(descriptor.getOSLCDomain());
			descriptor.stop();
			super.handleExtensionRemoved(element, descriptor);
		}
		
		public IExtensionServiceElementDescriptor<ILocalServicesURLProvider> getDescriptor(String domain) {
			return fServicesURLProviderDescriptors.get(domain);
		}

	}

	/**
	 * Created on first use; every later call returns the same instance and reader.
	 */
	static LocalServicesURLProviderRegistry getInstance() {
		if (fgInstance == null) {
			fgInstance = new LocalServicesURLProviderRegistry();
		}
		return fgInstance;
	}

	/**
	 * Static method to get a {@link ILocalServicesURLProvider} for the given
	 * domain
	 * 
	 * @param domain
	 * @return local services URL provider or null if not registered
	 */
	public static ILocalServicesURLProvider getLocalServicesURLProvider(String domain) {
		return getInstance().getProvider(domain);
	}

	private final FoundationLog LOGGER = FoundationLog.getLog(ExtensionRegistryReader.class);

	private ServicesURLProviderExtensionRegistryReader fRegistryReader;

	private LocalServicesURLProviderRegistry() {
		fRegistryReader = new ServicesURLProviderExtensionRegistryReader();
	}

	public ServicesURLProviderExtensionRegistryReader getRegistry() {
		return fRegistryReader;
	}

	/**
	 * Creating the implementation is left to the service descriptor, so any creation failure
	 * surfaces here on each lookup rather than when the extension is added.
	 */
	private ILocalServicesURLProvider getProvider(String domain) {
		IExtensionServiceElementDescriptor<ILocalServicesURLProvider> desc = fRegistryReader.getDescriptor(domain);
		if (desc != null) {
			try {
				return desc.getImplementation();
			} catch (TeamServiceRegistryException e) {
				// failed to create implementation instance
				LOGGER.error(NLS.bind(
						Messages.getClientString("LocalServicesURLProviderRegistry.ERROR_INVOKING_URL_PROVIDER"), domain), e); //$NON-NLS-1$
				return null;
			}
		} else {
			// no provider registered for this domain
			return null;
		}
	}

	/**
	 * Parses one extension element: initialize reads the id and domain attributes, and
	 * processChild keeps the extensionService child as the provider's service descriptor.
	 */
	private class ServicesURLProviderExtensionDescriptor extends
			AbstractElementDescriptor {

		private static final String ELEMENT = "localServicesURLProvider"; //$NON-NLS-1$

		private static final String ATTRIBUTE_ID = "id"; //$NON-NLS-1$
		private static final String ATTRIBUTE_OSLCDOMAIN = "oslcDomain"; //$NON-NLS-1$

		private String fId;
		private String fOSLCDomain;
		private IExtensionServiceElementDescriptor<ILocalServicesURLProvider> fServiceDescriptor;

		protected ServicesURLProviderExtensionDescriptor(IConfigurationElement element) {
			super(element, ELEMENT);
		}

		public void start() throws TeamServiceRegistryException {
			fServiceDescriptor.start();
		}

		public void stop() throws TeamServiceRegistryException {
			fServiceDescriptor.stop();
		}

		public String getOSLCDomain() {
			return fOSLCDomain;
		}

		public IExtensionServiceElementDescriptor<ILocalServicesURLProvider> getServiceDescriptor() {
			return fServiceDescriptor;
		}

		@Override
		protected void initialize() {
			super.initialize();
			fId = getAttribute(ATTRIBUTE_ID);
			fOSLCDomain = getAttribute(ATTRIBUTE_OSLCDOMAIN);
		}

		@Override
		protected void processChild(IConfigurationElement child) {
			// The child name is matched ignoring case; any other child goes to the base class.
			if ("extensionService".equalsIgnoreCase(child.getName())) {
				fServiceDescriptor = new ExtensionServiceElementDescriptor(child, ILocalServicesURLProvider.class);
			} else {
				super.processChild(child);
			}
		}

		/**
		 * Rejects an element with an empty id, an empty domain or no extensionService child, so
		 * start and stop always have a service descriptor to act on.
		 */
		@Override
		protected void checkElement() {
			if (fId == null || fId.length() == 0) {
				throw new IllegalArgumentException("Id is not set");
			}
			if (fOSLCDomain == null || fOSLCDomain.length() == 0) {
				throw new IllegalArgumentException("OSLCDomain is not set");
			}
			if (fServiceDescriptor == null) {
				throw new IllegalArgumentException("No extension service provided");
			}
		}

	}
}
