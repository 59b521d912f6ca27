/*
 * Keeps a registry of feed item query extensions contributed to the "feedItemQuery" extension
 * point of the repository service plug-in, reachable through one shared instance. When an
 * extension is added, it is wrapped in a descriptor, indexed both by its id attribute and by its
 * configuration element, and its service element descriptor is started. Removal undoes these steps
 * in reverse and stops the service element descriptor. Lookups by id read the id map and ask the
 * descriptor for its implementation. Every access to either map holds that map's own lock.
 */
package com.ibm.team.repository.service.feed.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionReader;
import com.ibm.team.repository.service.feed.IFeedItemQuery;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IConfigurationElement;

public class FeedItemQueryRegistry extends ExtensionReader {

	private static final String		EXTENSION_POINT_ID	= "feedItemQuery"; //$NON-NLS-1$

	private static final String		PLUGIN_ID			= "com.ibm.team.repository.service"; //$NON-NLS-1$

	private static final Log		LOGGER				= LogFactory.getLog(FeedItemQueryRegistry.class);

	/**
	 * The constructor is private, so this field is the only instance and both maps are shared by
	 * all callers.
	 */
	public static final FeedItemQueryRegistry INSTANCE                   = new FeedItemQueryRegistry();
	
    public IFeedItemQuery getItemQuery ( final String id ) {
		// Verify argument
		if ( id == null ) {
			throw new IllegalArgumentException("id must not be null"); //$NON-NLS-1$
		}

		// Find extension in extension id map
		final Map<String, IFeedItemQueryDescriptor> map = getExtensionIdMap();
		IFeedItemQueryDescriptor descriptor;
		// The lock covers only the read, so the descriptor is used after the lock is released.
		synchronized ( map ) {
			descriptor = map.get(id);
		}
		// An unknown id gives null rather than an exception.
		if ( descriptor == null ) {
			return null;
		}

		// Get extension service element descriptor
		final IExtensionServiceElementDescriptor<IFeedItemQuery> feedItemQueryDescriptor =
			descriptor.getExtensionServiceElementDescriptor();

		// Get active extension body
		IFeedItemQuery itemQuery = null;
		// If the implementation cannot be obtained, the error is logged and null is returned, the
		// same result as for an unknown id.
		try {
			itemQuery = feedItemQueryDescriptor.getImplementation();
		} catch (final TeamServiceRegistryException exception) {
			LOGGER.error(exception);
		}
		
		return itemQuery;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionReader#handleExtensionAdded(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected boolean handleExtensionAdded ( IConfigurationElement element ) {
		// Create a descriptor for the extension
		IFeedItemQueryDescriptor descriptor = null;
		// A descriptor that rejects the element with IllegalArgumentException is logged and
		// reported as false, and neither map is touched.
		try {
			descriptor = new FeedItemQueryDescriptor(element);
		} catch (final IllegalArgumentException exception ) {
			final String message = exception.getMessage();
			final String error = String.format("Illegal extension detected: %s", message); //$NON-NLS-1$
			LOGGER.error(error);
			return false;
		}

		// Add extension to extension id map
		final Map<String,IFeedItemQueryDescriptor> extensionIds = getExtensionIdMap();
		final String id = descriptor.getIdAttribute();
		synchronized ( extensionIds ) {
			// A later extension with the same id replaces the earlier entry in the id map, while
			// the element map keeps both elements.
			extensionIds.put(id, descriptor);
		}

		// Add extension to element descriptor map
		final Map<IConfigurationElement,IFeedItemQueryDescriptor> feedItemQueryElementDescriptors = getFeedItemQueryElementDescriptorMap();
		synchronized ( feedItemQueryElementDescriptors ) {
			feedItemQueryElementDescriptors.put(element, descriptor);
		}

		// Start extension service element descriptor
		final IExtensionServiceElementDescriptor<IFeedItemQuery> feedItemQueryDescriptor =
			descriptor.getExtensionServiceElementDescriptor();

		// Starting happens after both maps already hold the descriptor, so a failed start returns
		// false but leaves the entries registered.
		try {
			feedItemQueryDescriptor.start();
		} catch (final Exception exception) {
			final String message = exception.getMessage();
			LOGGER.error(message, exception);
			return false;
		}

		return true;
	}


	/* (non-Javadoc)
	 * @see com.ibm.team.repository.common.util.ExtensionReader#handleExtensionRemoved(org.eclipse.core.runtime.IConfigurationElement)
	 */
	@Override
	protected boolean handleExtensionRemoved ( final IConfigurationElement element ) {
		// Remove descriptor from element descriptor map
		final Map<IConfigurationElement,IFeedItemQueryDescriptor> feedItemQueryElementDescriptors = getFeedItemQueryElementDescriptorMap();
		IFeedItemQueryDescriptor descriptor;
		// Removing under the lock means an element that was never added, or was already removed,
		// returns false before the id map is touched.
		synchronized ( feedItemQueryElementDescriptors ) {
			descriptor = feedItemQueryElementDescriptors.remove(element);
			if ( descriptor == null ) {
				return false;
			}
		}

		// Remove descriptor from extension id map
		final Map<String,IFeedItemQueryDescriptor> extensionIds = getExtensionIdMap();
		final String id = descriptor.getIdAttribute();
		synchronized ( extensionIds ) {
			// If the id is no longer mapped, for example because it was replaced, the method
			// returns false without stopping the descriptor.
			final Object value = extensionIds.remove(id);
			if ( value == null ) {
				return false;
			}
		}

		// Stop extension service element descriptor
		final IExtensionServiceElementDescriptor<IFeedItemQuery> extensionServiceElementDescriptor =
			descriptor.getExtensionServiceElementDescriptor();
		// A failed stop is logged and returns false, but both map entries have already been
		// removed.
		try {
			extensionServiceElementDescriptor.stop();
		} catch (final Exception exception) {
			final String message = exception.getMessage();
			LOGGER.error(message, exception);
			return false;
		}
		
		return true;
	}

	private FeedItemQueryRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
		// Both maps are plain HashMaps, so the other methods lock each map themselves instead of
		// relying on a thread-safe map.
		setExtensionIdMap(new HashMap<String,IFeedItemQueryDescriptor>(17));
		setFeedItemQueryElementDescriptorMap(new HashMap<IConfigurationElement,IFeedItemQueryDescriptor>(17));
	}
	
    /**
	 * @return the extensionIdMap
	 */
	private Map<String,IFeedItemQueryDescriptor> getExtensionIdMap() {
		return this.extensionIdMap;
	}
	
	/**
	 * @return the feedItemQueryElementDescriptorMap
	 */
	private Map<IConfigurationElement,IFeedItemQueryDescriptor> getFeedItemQueryElementDescriptorMap() {
		return this.feedItemQueryElementDescriptorMap;
	}

	/**
	 * @param extensionIdMap the extensionIdMap to set
	 */
	private void setExtensionIdMap ( HashMap<String,IFeedItemQueryDescriptor> extensionIdMap ) {
		this.extensionIdMap = extensionIdMap;
	}

	/**
	 * @param feedItemQueryElementDescriptorMap the feedItemQueryElementDescriptorMap to set
	 */
	private void setFeedItemQueryElementDescriptorMap ( Map<IConfigurationElement,IFeedItemQueryDescriptor> feedItemQueryElementDescriptorMap ) {
		this.feedItemQueryElementDescriptorMap = feedItemQueryElementDescriptorMap;
	}
	
	
	/**
	 * Maps String (a.k.a. extension id) to an IFeedItemQueryDescriptor.
	 */
	private Map<String, IFeedItemQueryDescriptor> extensionIdMap;

	/**
	 * Maps IConfigurationElement to an IFeedItemQueryDescriptor.
	 */
	private Map<IConfigurationElement, IFeedItemQueryDescriptor> feedItemQueryElementDescriptorMap;

}
