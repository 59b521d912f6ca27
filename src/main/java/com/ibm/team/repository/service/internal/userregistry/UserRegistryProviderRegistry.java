package com.ibm.team.repository.service.internal.userregistry;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.userregistry.provider.IUserRegistryProvider;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleEvent;
import org.osgi.framework.BundleListener;

public class UserRegistryProviderRegistry extends ExtensionRegistryReader<String>
{
   private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

   private static final String EXTENSION_POINT_ID = "userRegistryProviders"; //$NON-NLS-1$
   
   private Map<String, ExtensionServiceElementDescriptor<IUserRegistryProvider>> typeToService = new ConcurrentHashMap<String, ExtensionServiceElementDescriptor<IUserRegistryProvider>>();
   
   private Map<String, IUserRegistryProvider> typeToProvider = new HashMap<String, IUserRegistryProvider>();

   /**
    * Create the extension point registry by scanning currently installed
    * plugins for provider implementations and caching this information
    * for later use.
    */
   UserRegistryProviderRegistry()
   {
      super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
      // when the repository bundle is stopped, this registry is stopped as well
      final Bundle b = Platform.getBundle(REPO_PLUGIN_ID);
      if (b != null) {
      b.getBundleContext().addBundleListener(new BundleListener() {
			public void bundleChanged(BundleEvent event) {
				if (b.equals(event.getBundle())){
					if (event.getType() == BundleEvent.STOPPED)
						stop();
				}
			}
      });
      }
      start();
   }

	@Override
	protected String handleExtensionAdded(IConfigurationElement elem) {
		String configElementName = "registryProvider"; //$NON-NLS-1$
		if (!elem.getName().equals(configElementName)) {
			String message = "The configuration element was not named \"{0}\" as expected."; //$NON-NLS-1$
			message = NLS.bind(message, new Object[] {configElementName});
			throw new IllegalArgumentException(message);
		}
		
		String attributeName = "type"; //$NON-NLS-1$
		String type = elem.getAttribute(attributeName);
		if (type == null) {
			String message = "The configuration element was missing the \"{0}\" attribute"; //$NON-NLS-1$
			message = NLS.bind(message, new Object[] {attributeName});
			throw new IllegalArgumentException(message);
		}

		String elemName = "extensionService"; //$NON-NLS-1$
		IConfigurationElement serviceElements[] = elem.getChildren(elemName);
		if (serviceElements.length != 1) {
			String message = "The configuration element should have exactly one <{0}> element, but it had {1}."; //$NON-NLS-1$
			message = NLS.bind(message, new Object[] {elemName, serviceElements.length});
			throw new IllegalArgumentException(message);
		}
		ExtensionServiceElementDescriptor<IUserRegistryProvider> provider =
			new ExtensionServiceElementDescriptor<IUserRegistryProvider>(serviceElements[0], IUserRegistryProvider.class);
		
		// eagerly load the service class
		try {
			provider.start();
		} catch (TeamServiceRegistryException e) {
			// ignore exceptions during load, and allow provider to be loaded lazily later.
		}
		
		String lowercaseType = type.toLowerCase(Locale.ENGLISH);
		typeToService.put(lowercaseType, provider);
		return lowercaseType;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement elem,
			String removedType) throws Exception {
		String lowercaseType = removedType.toLowerCase(Locale.ENGLISH);
		ExtensionServiceElementDescriptor<IUserRegistryProvider> removedDescriptor =
			typeToService.remove(lowercaseType);
		
		if (removedDescriptor.isStarted()) {
			removedDescriptor.stop();
		}
		
		synchronized(typeToProvider) {
			typeToProvider.remove(lowercaseType);
		}
	}

	/**
	 * Returns the implementation of {@link IUserRegistryProvider} that should be used
	 * to create an {@link IUserRegistry} for the given type.
	 * @param type type for looking up a user registry service
	 * @return the desired provider
	 * @throws IllegalArgumentException if the type was missing or unsupported
	 * @throws InternalRepositoryException if the provider for the type failed to load
	 */
	public IUserRegistryProvider getProvider(String type) throws InternalRepositoryException {
		String lowercaseType = type.toLowerCase(Locale.ENGLISH); 
		IUserRegistryProvider provider;
		synchronized(typeToProvider) {
			provider = typeToProvider.get(lowercaseType);
			if (provider == null) {
				ExtensionServiceElementDescriptor<IUserRegistryProvider> desc =
					typeToService.get(lowercaseType);
				if (desc == null) {
					String message = "Unsupported or misconfigured user registry type \"{0}\" for property \"{1}\".  Check the server configuration."; //$NON-NLS-1$
					message = NLS.bind(message, new Object[] {type, "com.ibm.team.repository.userregistry.type"}); //$NON-NLS-1$
					throw new IllegalArgumentException(message);
				}
				try {
					desc.start();
					provider = desc.getImplementation();
					typeToProvider.put(lowercaseType, provider);
				} catch (TeamServiceRegistryException e) {
					String message = "The user registry provider of type ({0}) failed to load."; //$NON-NLS-1$
					message = NLS.bind(message, new Object[] {type});
					throw new InternalRepositoryException(message, e);
				}	
			}
		}
		
		return provider;
	}

}
