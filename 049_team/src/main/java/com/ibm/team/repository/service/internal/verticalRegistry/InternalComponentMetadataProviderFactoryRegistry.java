/*
 * Tracks descriptors for component metadata provider factory services contributed to the
 * internalComponentMetadataProviderFactory extension point, and resolves per-model overrides. The
 * descriptor list comes from the generic base class through getDescriptors. This class also keeps
 * its own map from each element's modelURI attribute to its descriptor. Adding an element starts
 * its extension service before mapping it, and removing one unmaps it before stopping the service.
 * initialize must have created the map before any handler or lookup runs, since none of them
 * checks it for null.
 */
package com.ibm.team.repository.service.internal.verticalRegistry;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderFactoryService;
import com.ibm.team.repository.service.internal.IProviderFactoryDescriptor;
import com.ibm.team.repository.service.internal.ProviderFactoryDescriptor;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class InternalComponentMetadataProviderFactoryRegistry extends
		ExtensionRegistryReader<IProviderFactoryDescriptor> {

	private static final String EXTENSION_POINT_ID = "internalComponentMetadataProviderFactory"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "com.ibm.team.repository.service";  //$NON-NLS-1$

	public InternalComponentMetadataProviderFactoryRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	/**
	 * Returns a list of {@link IProviderFactoryDescriptor} of all current registered
	 * {@link IComponentMetadataProviderFactoryService}s.
	 * @return list of descriptors.
	 */
	public List<IProviderFactoryDescriptor> getComponentMetadataProviderFactoryServiceDescriptors() {
	    List<IProviderFactoryDescriptor> descriptors = getDescriptors();
		return descriptors;
	}

	private Map<String,IProviderFactoryDescriptor> modelUriMap;

	private Map<String,IProviderFactoryDescriptor> getModelUriMap() {
		return modelUriMap;
	}

	/**
	 * Return an override provider factory for the specified model URI or <code>null</code> if there is no override.
	 * @param modelUri the model URI
	 * @return an override provider factory or <code>null</code> if there is no override.
	 * @throws IllegalArgumentException if the model URI is <code>null</code>
	 * @throws TeamServiceRegistryException if an exception occurs getting the provider factory instance
	 */
	public IComponentMetadataProviderFactoryService getOverrideProviderFactory(String modelUri) throws TeamServiceRegistryException {
		// Null is rejected up front rather than being treated as "no override".
		if(modelUri == null) {
			throw new IllegalArgumentException("modelUri must not be null");
		}
		Map<String,IProviderFactoryDescriptor> map = getModelUriMap();
		IProviderFactoryDescriptor descriptor;
		// Only the map read is locked. The implementation is fetched after the lock is released,
		// so the handlers are not held up while getImplementation runs.
		synchronized(map) {
			descriptor = map.get(modelUri);
		}
		if(descriptor == null) {
			return null;
		}
		//the override for the model is present
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		IComponentMetadataProviderFactoryService extensionService = extensionServiceElementDescriptor.getImplementation();
		return extensionService;
	}

	@Override
	protected IProviderFactoryDescriptor handleExtensionAdded(IConfigurationElement element) {
		IProviderFactoryDescriptor descriptor = new ProviderFactoryDescriptor(element);
		String modelUri = element.getAttribute("modelURI"); //$NON-NLS-1$
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
		  // If start fails, an IllegalStateException naming the modelURI is thrown, and the
		  // descriptor is neither mapped nor returned.
		  extensionServiceElementDescriptor.start();
		}
		catch(Exception exception) {
			String message = NLS.bind(Messages.getServerString("InternalComponentMetadataProviderFactoryRegistry.FailedToStartExtensionService"), new Object[] { modelUri }); //$NON-NLS-1$
			throw new IllegalStateException(message, exception);
		}
		Map<String,IProviderFactoryDescriptor> map = getModelUriMap();
		synchronized(map) {
			// A later element with the same modelURI replaces the earlier mapping.
			map.put(modelUri, descriptor);
		}
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IProviderFactoryDescriptor descriptor) {
		Map<String,IProviderFactoryDescriptor> map = getModelUriMap();
		String modelUri = element.getAttribute("modelURI"); //$NON-NLS-1$
		// The entry is removed by modelURI alone and before the stop. Lookups therefore no longer
		// see the service even if stopping it then fails with a wrapped IllegalStateException.
		synchronized(map) {
			map.remove(modelUri);
		}
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		try {
		  extensionServiceElementDescriptor.stop();
		}
		catch(Exception exception) {
			String message = NLS.bind(Messages.getServerString("InternalComponentMetadataProviderFactoryRegistry.FailedToStopExtensionService"), new Object[] { modelUri }); //$NON-NLS-1$
			throw new IllegalStateException(message, exception);
		}
	}

	@Override
	protected void initialize() {
		this.setModelUriMap(new HashMap<String,IProviderFactoryDescriptor>(estimateHashedCollectionSize(10)));
	}

	private void setModelUriMap(Map<String,IProviderFactoryDescriptor> modelUriMap) {
		this.modelUriMap = modelUriMap;
	}

}
