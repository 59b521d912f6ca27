/*
 * Reads userRegistryProviders extensions of the repository service plug-in, maps each lowercased
 * provider type to a service descriptor, and creates provider implementations only when they are
 * first requested. handleExtensionAdded validates each registryProvider element and fills
 * typeToService. getProvider turns a descriptor into an implementation cached in typeToProvider,
 * and handleExtensionRemoved drops both entries. The constructor begins reading at once and
 * registers a bundle listener that stops the reader when the repository service bundle stops.
 * Because both maps are keyed by lowercase strings, type lookups ignore case.
 */
package com.ibm.team.repository.service.jts.internal.userregistry;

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

public class UserRegistryProviderRegistry extends ExtensionRegistryReader<String> {
    private static final String REPO_PLUGIN_ID="com.ibm.team.repository.service"; //$NON-NLS-1$

    private static final String EXTENSION_POINT_ID="userRegistryProviders";  //$NON-NLS-1$

    /**
     * Written by extension callbacks and read inside getProvider, so it is a concurrent map and
     * not guarded by the typeToProvider lock.
     */
    private Map<String, ExtensionServiceElementDescriptor<IUserRegistryProvider>> typeToService =
        new ConcurrentHashMap<String, ExtensionServiceElementDescriptor<IUserRegistryProvider>>();
    
    /**
     * A plain HashMap, so every access is synchronized on the map itself. It caches created
     * implementations so each type is started and built once.
     */
    private Map<String, IUserRegistryProvider> typeToProvider = new HashMap<String, IUserRegistryProvider> ();

	UserRegistryProviderRegistry()
    {
        super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
        Bundle b = Platform.getBundle(REPO_PLUGIN_ID);
        
        if (b != null) {
            // A context listener also hears other bundles' events, so only STOPPED events for this
            // same bundle trigger stop.
            b.getBundleContext().addBundleListener(new BundleListener() {
                
                @Override
                public void bundleChanged(BundleEvent event) {
                    if (b.equals(event.getBundle()) && event.getType() == BundleEvent.STOPPED) {
                        stop();
                    }
                }
            });
        }

        // Reading of extensions begins only after the listener is in place.
        start();
    }

    @Override
    protected String handleExtensionAdded(IConfigurationElement element) {
        String registryProviderElementName;
        registryProviderElementName = "registryProvider";//$NON-NLS-1$
        // Any other element name is rejected with IllegalArgumentException. So are a missing type
        // attribute and an extensionService child count other than one, for example zero or two.
        if (!element.getName().equals(registryProviderElementName)) {
            String pattern="The configuration element was not named \"{0}\" as expected."; //$NON-NLS-1$
            String message=NLS.bind(pattern, registryProviderElementName);
            throw new IllegalArgumentException(message);
        }
        String type;
        String typeAttributeName;
        typeAttributeName="type";//$NON-NLS-1$
        type=element.getAttribute(typeAttributeName);
        if (type==null) {
            String pattern="The configuration element was missing the \"{0}\" attribute"; //$NON-NLS-1$
            String message=NLS.bind(pattern, typeAttributeName);
            throw new IllegalArgumentException(message);
        }
        
        String extensionServiceElementName;
        extensionServiceElementName="extensionService";//$NON-NLS-1$
        IConfigurationElement[] children=element.getChildren(extensionServiceElementName);
        if (children.length!=1) {
            String pattern="The configuration element should have exactly one <{0}> element, but it had {1}."; //$NON-NLS-1$
            String message=NLS.bind(pattern, extensionServiceElementName, children.length);
            throw new IllegalArgumentException(message);
        }
        
        // The descriptor wraps the single extensionService child and is built with a raw type,
        // hence the unchecked suppression.
        @SuppressWarnings("unchecked")
        ExtensionServiceElementDescriptor<IUserRegistryProvider> provider=new ExtensionServiceElementDescriptor(children[0], IUserRegistryProvider.class);
        
        // Start the descriptor; a failure here is not fatal
        try {
            // A failed start is swallowed, so the type is still registered. getProvider starts the
            // descriptor again and reports any failure at that point.
            provider.start();
        } catch (TeamServiceRegistryException e) {
            // Ignore
        }

        // Use caseInsensitive semantics for mapping the string to a type
        String lowerCaseType=type.toLowerCase(Locale.ENGLISH);
        
        // Save for later
        typeToService.put(lowerCaseType, provider);
        
        // And return the type to signify that it was installed OK
        return lowerCaseType;
    }

    /**
     * Undoes handleExtensionAdded for the type it returned. The descriptor is removed and stopped
     * if it was started, and any cached implementation is dropped under the map lock.
     */
    @Override
    protected void handleExtensionRemoved(IConfigurationElement element, String typeName) throws Exception {
        // Match case-insensitively
        String lowerCaseType=typeName.toLowerCase(Locale.ENGLISH);
        
        // Remove the service
        ExtensionServiceElementDescriptor<IUserRegistryProvider> removedDescriptor = typeToService.remove(lowerCaseType);
        
        // And stop it
        if (removedDescriptor.isStarted())
            removedDescriptor.stop();
         
        
        // No longer allow this type
        synchronized (typeToProvider) {
        	typeToProvider.remove(lowerCaseType);
		}
        
    }
    
    /**
     * Returns the provider object for the given type.
     * @param type the type of the user registry
     * @return the user registry provider for the supplied type
     */
    public IUserRegistryProvider getProvider(String type) throws InternalRepositoryException {
        IUserRegistryProvider provider;
        // Lowercasing matches the keys written by handleExtensionAdded, so a request for LDAP
        // finds a type declared as ldap.
        String lowerCaseType=type.toLowerCase(Locale.ROOT);
        
        // The lock spans the lookup, the start and the put, so two callers asking for one type at
        // once build a single implementation.
        synchronized (typeToProvider) {
        	provider = typeToProvider.get(lowerCaseType);
            if (provider==null) {
                ExtensionServiceElementDescriptor<IUserRegistryProvider> serviceDescriptor;
                serviceDescriptor=typeToService.get(lowerCaseType);
                // The message names the server property that selects the type, so the
                // configuration can be checked.
                if (serviceDescriptor==null) {
                    String pattern="Unsupported or misconfigured user registry type \"{0}\" for property \"{1}\".  Check the server configuration."; //$NON-NLS-1$
                    String message=NLS.bind(pattern, type, "com.ibm.team.repository.userregistry.type"); //$NON-NLS-1$
                    throw new IllegalArgumentException(message);
                }
                
                try {
                    // Starting here retries a descriptor whose start failed when the extension was
                    // added. A failure now is wrapped in InternalRepositoryException and nothing
                    // is cached, so the next call tries again.
                    serviceDescriptor.start();
                    provider = serviceDescriptor.getImplementation();

                    typeToProvider.put(lowerCaseType, provider);
                } catch (TeamServiceRegistryException e) {
                    String message = NLS.bind("The user registry provider of type ({0}) failed to load.", type); //$NON-NLS-1$
                    throw new InternalRepositoryException(message, e);
                }
            }

		}
        
        return provider;
    }
}
