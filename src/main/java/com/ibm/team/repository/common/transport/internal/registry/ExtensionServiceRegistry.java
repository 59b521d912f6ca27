package com.ibm.team.repository.common.transport.internal.registry;

import com.ibm.team.repository.common.transport.registry.ExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This registry provides access to extension services and their associated component IDs.
 * An extension service is simply any service that is not implemented using a service provider extension
 * element plus a service-provider implementation class that implements the {@link com.ibm.team.repository.common.transport.services.IService IService} interface. 
 * 
 * @noextend This class is not intended to be extended by clients.
 * @noinstantiate This class is not intended to be instantiated by clients.
 */
public class ExtensionServiceRegistry {

	/**
	 * A manager for access to services for which the framework could create no implementation
	 * @exclude
	 */
	public static final ExtensionServiceRegistry INSTANCE = new ExtensionServiceRegistry();

	//a map from an extension service to the descriptor for that service
	private Map<Object, IExtensionServiceElementDescriptor<?>> descriptorsMap;

	/**
	 * Constructor that initializes any mutable state. This constructor is private because
	 * instances of this class are only accessed through the static INSTANCE variable.
	 * 
	 * @exclude
	 */
	private ExtensionServiceRegistry() {
		// All access to this map is synchronized on the map itself. The 101 is only its initial
		// capacity.
		setDescriptorsMap(new HashMap<Object, IExtensionServiceElementDescriptor<?>>(101));
	}

	/**
	 * Returns the component ID for the specified service.
	 * @param service the service instance that was obtained from this registry
	 * @return the Component ID for the specified service or <code>null</code> if the specified
	 * 		service was not obtained from this registry
	 */
	public String getComponentId(Object service) {
		// The service is a map key, so it cannot be null.
		if (service == null)
			throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
		IExtensionServiceElementDescriptor<?> descriptor = getExtensionServiceElementDescriptor(service);
		if (descriptor == null)
			return null;
		// This may also be null when a registered descriptor has no component ID attribute.
		String id = descriptor.getComponentIdAttribute();
		return id;
	}
	
	private Map<Object, IExtensionServiceElementDescriptor<?>> getDescriptorsMap() {
		return descriptorsMap;
	}
	
	/**
	 * Return this service registry's extensions, keyed by component identifier
	 * @return this service registry's extensions, keyed by component identifier
	 */
	public Map<String, List<IExtensionServiceElementDescriptor<?>>> getExtensionsByComponent() {
		Map<String, List<IExtensionServiceElementDescriptor<?>>> results;
		results = new HashMap<String, List<IExtensionServiceElementDescriptor<?>>>();
		Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
		// The grouping is built while holding the map lock, so it reflects one consistent state.
		// The returned map and lists are new and are not backed by the registry.
		synchronized (map) {
			Collection<IExtensionServiceElementDescriptor<?>> values = map.values();
			for (IExtensionServiceElementDescriptor<?> descriptor : values) {
				String componentId = descriptor.getComponentIdAttribute();
				// Descriptors without a component ID are grouped under the null key, which HashMap
				// allows.
				List<IExtensionServiceElementDescriptor<?>> list = results.get(componentId);
				if (list == null) {
					list = new LinkedList<IExtensionServiceElementDescriptor<?>>();
					results.put(componentId, list);
				}
				list.add(descriptor);
			}
		}
		return results;
	}
	
	/**
	 * Returns the extension service that conforms to both the specified interface class and the specified
	 * implementation class or <code>null</code> if none were found.
	 * 
	 * @param interfaceClass the interface class for the service
	 * @param implementationClass the implementation class for the service
	 * 
	 * @return the extension service that conforms to both the specified interface class and the specified
	 * implementation class or <code>null</code> if none were found
	 * 
	 * @throws IllegalArgumentException if the specified interface or implementation class is <code>null</code>
	 */
	public <T> T getExtensionService(Class<T> interfaceClass, Class< ? extends T> implementationClass) {
		if (interfaceClass == null)
			throw new IllegalArgumentException("interfaceClass must not be null"); //$NON-NLS-1$
		if (implementationClass == null)
			throw new IllegalArgumentException("implementationClass must not be null"); //$NON-NLS-1$
		
		Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
		String implementationClassName = implementationClass.getName();
		synchronized (map) {
			Set<Object> keys = map.keySet();
			for (Iterator<Object> iterator = keys.iterator(); iterator.hasNext();) {
				Object object = iterator.next();
				// Only the exact implementation class matches. An instance of a subclass is
				// skipped because its class name differs.
				String name = object.getClass().getName();
				boolean match = implementationClassName.equals(name);
				if (match && interfaceClass.isInstance(object))
					return interfaceClass.cast(object);
			}
		}
		return null;
	}
	
	/**
	 * Returns the descriptor for the specified implied service.
	 * @param service the implied service
	 * @return the descriptor for the specified implied service or <code>null</code> if it
	 * 		is not described by a descriptor in this map
	 */
	private IExtensionServiceElementDescriptor<?> getExtensionServiceElementDescriptor(Object service) {
		IExtensionServiceElementDescriptor<?> descriptor;
		Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
		synchronized (map) {
			// The lookup uses the service's equals and hashCode, so equal services share one
			// registration.
			descriptor = map.get(service);
		}
		return descriptor;
	}
	
	/**
	 * Returns a list of all the <code>IExtensionServiceElementDescriptor</code> descriptors
	 * in this service registry.
	 * @return a list of all the descriptors in this service registry
	 */
	public List<IExtensionServiceElementDescriptor<?>> getServiceProviderElementDescriptors() {
		List<IExtensionServiceElementDescriptor<?>> descriptors;
		Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
		synchronized (map) {
			Collection<IExtensionServiceElementDescriptor<?>> values = map.values();
			int size = values.size();
			// This copy is taken under the lock, so later registrations do not change it.
			descriptors = new ArrayList<IExtensionServiceElementDescriptor<?>>(size);
			descriptors.addAll(values);
		}
		return descriptors;
	}

	/**
	 * Registers the specified descriptor to describe the specified service.
	 * @param service the service to register
	 * @param descriptor the descriptor to have describe the specified service
	 * @return <code>true</code> if a registration was successful and <code>false</code> if not
	 * @throws IllegalArgumentException if the specified service or descriptor is <code>null</code>
	 */
	public boolean register(Object service, ExtensionServiceElementDescriptor<?> descriptor) {
		boolean b;
		if (service == null)
			throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
		if (descriptor == null)
			throw new IllegalArgumentException("descriptor must not be null"); //$NON-NLS-1$
		Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
		synchronized (map) {
			// The first registration wins. A second register for an equal service returns false
			// and keeps the existing descriptor.
			boolean exists = map.containsKey(service);
			if (exists) {
				b = false;
			} else {
				map.put(service, descriptor);
				b = true;
			}
		}
		return b;
	}

	private void setDescriptorsMap(Map<Object, IExtensionServiceElementDescriptor<?>> descriptorsMap) {
		this.descriptorsMap = descriptorsMap;
	}

	/**
	 * If the specified service is in this registry, it is removed together with the descriptor
	 * associated with it.
	 *
	 * @param service the service to remove
	 * @return <code>true</code> if this registry contained the specified service and <code>false</code> if not
	 * @throws IllegalArgumentException if the specified service is <code>null</code>
	 */
	public boolean unregister(Object service) {
		boolean b;
		if (service == null)
			throw new IllegalArgumentException("service must not be null");
		Map<Object, IExtensionServiceElementDescriptor<?>> map = getDescriptorsMap();
		synchronized (map) {
			Object value = map.remove(service);
			// register never stores a null descriptor, so a non-null result means the service was
			// registered.
			b = (value != null);
		}
		return b;
	}
}
