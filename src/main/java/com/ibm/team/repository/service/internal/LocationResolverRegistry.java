/*
 * Keeps one shared registry mapping each location resolver's component id to its descriptor,
 * filled and emptied by the base reader's extension callbacks. On addition the descriptor is
 * built, registered under its id and its extension service started; on removal the entry is
 * dropped and the service stopped. Lookups by id return the implementation from the registered
 * descriptor. Every read and write of the map synchronizes on the map itself.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

/**
 * Location Resolver Registry.
 */
public class LocationResolverRegistry extends ExtensionRegistryReader<ILocationResolverDescriptor> {

	private static final String EXTENSION_POINT_ID = "locationResolver"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final Log LOGGER = LogFactory.getLog(LocationResolverRegistry.class);
	/**
	 * Created eagerly at class load; the constructor is private, so this is the only instance.
	 */
	public static final LocationResolverRegistry INSTANCE = new LocationResolverRegistry();

	/**
	 * Mapping from component id to ILocationResolverDescriptor instance.
	 */
	private Map<String, ILocationResolverDescriptor> extensionIdMap;

	/**
	 * Private Constructor
	 */
	private LocationResolverRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);

		// Initialize the registry elements
		setExtensionIdMap(new HashMap<String, ILocationResolverDescriptor>(17));

	}

	/**
	 * Gets location from the registry for an given id
	 * 
	 * @param id the Id for which the location is requested
	 * @return a ILocationResolver
	 */
	public ILocationResolver getLocationResolver(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}

		ILocationResolver location = null;

		// Get the location resolver entry from the map
		Map<String, ILocationResolverDescriptor> idMap = getExtensionIdMap();
		ILocationResolverDescriptor descriptor = null;
		synchronized (idMap) {
			descriptor = idMap.get(id);
		}

		// No descriptor for the id, for instance before its extension was added or after it was
		// removed, yields null.
		if (descriptor == null) {
			return location;
		}

		// Get the "locationResolver" element and get its implementation
		IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			location = extensionServiceElementDescriptor.getImplementation();
		} catch (TeamServiceRegistryException localException) {
			// A failure to obtain the implementation is logged, not thrown, so callers get null as
			// for an unknown id.
			LOGGER.error(localException);
		}

		return location;

	}

	/**
	 * @return extensionIdMap - mapping from component id to ILocationResolverDescriptor instance.
	 */
	private Map<String, ILocationResolverDescriptor> getExtensionIdMap() {
		return extensionIdMap;
	}

	protected ILocationResolverDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {

		ILocationResolverDescriptor descriptor = null;
		try {
			descriptor = new LocationResolverDescriptor(element);
		} catch (IllegalArgumentException localIllegalArgumentException) {
			String message = localIllegalArgumentException.getMessage();
			String error = NLS.bind(Messages.getServerString("LocationResolverRegistry.IllegalExtensionDetected"), message); //$NON-NLS-1$
			// Wraps the descriptor's validation error in the registry's localized message, keeping
			// the original text as its argument.
			throw new IllegalArgumentException(error);
		}

		Map<String, ILocationResolverDescriptor> idMap = getExtensionIdMap();
		String id = descriptor.getIdAttribute();
		synchronized (idMap) {
			// Check and insert run under one lock, so two extensions with the same id cannot both
			// register; the second fails with an error naming the id.
			if (idMap.containsKey(id)) {
				String error = NLS.bind(Messages.getServerString("LocationResolverRegistry.DuplicateExtensionDetected"), id); //$NON-NLS-1$
				throw new IllegalArgumentException(error);
			}
			idMap.put(id, descriptor);
		}

		IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			extensionServiceElementDescriptor.start();
		}

		catch (Exception localException) {
			throw localException;
		}

		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, ILocationResolverDescriptor descriptor) throws Exception {
		Map<String, ILocationResolverDescriptor> idMap = getExtensionIdMap();
		String id = descriptor.getIdAttribute();
		synchronized (idMap) {
			Object map = idMap.remove(id);
			// Stop runs only for an entry this call actually removed.
			if (map == null) {
				return;
			}
		}
		IExtensionServiceElementDescriptor<ILocationResolver> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
			// Stop is called outside the lock, after the entry is gone, so new lookups no longer
			// find this resolver.
			extensionServiceElementDescriptor.stop();
		} catch (Exception localException) {
			throw localException;
		}
	}

	/**
	 * @param extensionIdMap mapping from component id to ILocationResolverDescriptor instance.
	 */
	private void setExtensionIdMap(HashMap<String, ILocationResolverDescriptor> extensionIdMap) {
		this.extensionIdMap = extensionIdMap;
	}
}
