/*
 * Keeps a process-wide registry of change event context resolvers, keyed by namespace URI.
 * Extension elements are wrapped as descriptors, started as they arrive and collected in a list.
 * The namespace map is built from that list lazily, on the first lookup with a non-empty URI,
 * under a single lock. Each descriptor's resolver is obtained once during that build and stored
 * under every namespace URI the descriptor declares, and later lookups read the same map.
 */
package com.ibm.team.repository.service.internal.permission.read.dataaccess;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.permission.read.IChangeEventContextResolver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Registry for change event context contributions.  
 * 
 * @see IChangeEventContextResolver
 * @see ChangeEventContextResolverDescriptor
 */
public class ChangeEventContextResolverRegistry extends ExtensionRegistryReader<ChangeEventContextResolverDescriptor> {


	/**
	 * The extension point id reuses the descriptor's element name, so the registry and the
	 * descriptor must agree on it.
	 */
	private final static String EXTENSION_POINT_ID = ChangeEventContextResolverDescriptor.ELEMENT;
	private final static String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	public final static ChangeEventContextResolverRegistry INSTANCE = new ChangeEventContextResolverRegistry();
	
	private List<ChangeEventContextResolverDescriptor> descriptors;
	/**
	 * Stays null until the first lookup builds it; the flag below records that the build has
	 * finished.
	 */
	private Map<String, IChangeEventContextResolver> changeEventContextResolversMap;
	private boolean isChangeEventContextResolversInitialized = false;
	/**
	 * Guards the map and the flag. The helper methods lock it again while it is already held,
	 * which works because Java monitors are reentrant.
	 */
	private Object LOCK = new Object();
	
	
	private ChangeEventContextResolverRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}
	
	/**
	 * Returns a <code>IChangeEventContextResolver</code> instance corresponding to a 
	 * registered class whose namespace URI matches a given one.
	 * Returns <code>null</code> when no such namespace URI is known.
	 * 
	 * @return the corresponding <code>IChangeEventContextResolver</code> instance or <code>null</code>
	 */
	public IChangeEventContextResolver getChangeEventContextResolver(String namespaceURI) {
		if (namespaceURI == null) {
			throw new IllegalArgumentException("Namespace URI must not be null"); //$NON-NLS-1$
		}
		
		// An empty URI returns null without taking the lock or building the map.
		if (namespaceURI.length() == 0) {
			return null;
		}
		
		synchronized(LOCK) {
			
			if (!isChangeEventContextResolverMapInitialized()) {
				
				// The flag is set only after the loop, so a lookup that throws midway leaves the
				// map to be rebuilt from scratch on the next call.
				initializeChangeEventContextResolverMap();
				
				for (ChangeEventContextResolverDescriptor descriptor : descriptors) {
					
					// A resolver whose implementation fails to load is logged and comes back null.
					// It is still stored, so its namespaces look up as null, just like unknown
					// ones.
					IChangeEventContextResolver resolver= changeEventLocationResolverForDescriptor(descriptor);
					
					SupportedNamespaceURIsDescriptor supportedNamespaceURIsDescriptor= descriptor.getSupportedNamespaceURIDescriptor();
					
					if (null != supportedNamespaceURIsDescriptor) {
						
						Set<NamespaceURIElementDescriptor> namespaceURIDescList= supportedNamespaceURIsDescriptor.getNamespaceURIDescriptors();
						
						if (null != namespaceURIDescList) {
							
							for (NamespaceURIElementDescriptor namespaceURIElementDescriptor : namespaceURIDescList) {
								
								final String nameAttribute= namespaceURIElementDescriptor.getNameAttribute();
								// When two descriptors declare the same namespace, the map keeps
								// the resolver of whichever comes later in the list, because put
								// replaces the earlier entry.
								addToChangeEventContextResolverMap(nameAttribute, resolver);								
							}
						}
					}
				}
				
				setChangeEventContextResolverMapInitialized(true);
			}
		}
		
		// Runs outside the build block; the map reference is read under the lock before get is
		// called.
		return getChangeEventContextResolverMap().get(namespaceURI);
	}
	
	private void initializeChangeEventContextResolverMap() {
		changeEventContextResolversMap = new HashMap<String, IChangeEventContextResolver>(10);
	}
	
	private void addToChangeEventContextResolverMap(String namespaceURI, IChangeEventContextResolver resolver) {
		synchronized (LOCK) {
			changeEventContextResolversMap.put(namespaceURI, resolver);
		}
	}
	
	private Map<String, IChangeEventContextResolver> getChangeEventContextResolverMap() {
		synchronized(LOCK) {
			return changeEventContextResolversMap;
		}
	}
	
	private boolean isChangeEventContextResolverMapInitialized() {
		synchronized(LOCK) {
			return isChangeEventContextResolversInitialized;
		}
	}
	
	private void setChangeEventContextResolverMapInitialized(boolean value) {
		synchronized(LOCK) {
			isChangeEventContextResolversInitialized = value;
		}
	}
	
	private IChangeEventContextResolver changeEventLocationResolverForDescriptor(ChangeEventContextResolverDescriptor descriptor) {
		IChangeEventContextResolver participant= null;
		try {
			IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor= descriptor.getExtensionServiceElementDescriptor();
			participant= extensionServiceElementDescriptor.getImplementation();
		} catch (TeamServiceRegistryException exception) {
			logException(exception);
		}
		return participant;
	}
	@Override
	protected ChangeEventContextResolverDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		ChangeEventContextResolverDescriptor descriptor = new ChangeEventContextResolverDescriptor(element);
		IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor= descriptor.getExtensionServiceElementDescriptor();
		// The service descriptor is started before it is added to the list, so the lazy build only
		// sees descriptors that were started.
		extensionServiceElementDescriptor.start();
		synchronized(descriptors) {
			descriptors.add(descriptor);
		}
		return descriptor;
	}
	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, ChangeEventContextResolverDescriptor descriptor) throws Exception {
		descriptors.remove(descriptor);
		IExtensionServiceElementDescriptor<IChangeEventContextResolver> extensionServiceElementDescriptor= descriptor.getExtensionServiceElementDescriptor();
		extensionServiceElementDescriptor.stop();
	}
	@Override
	protected void initialize() {
		super.initialize();
		// descriptors stays null until this runs, and both handleExtensionAdded and the lazy build
		// lock on it or iterate over it.
		this.descriptors = new ArrayList<ChangeEventContextResolverDescriptor>(2);
	}
}
