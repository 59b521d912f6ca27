/*
 * Tracks contributions to the internalComponentMetadataProviderFactory extension point. Each is
 * wrapped in a ProviderFactoryDescriptor and indexed by its modelURI attribute. When an extension
 * is added, its service is started before it is indexed, and getOverrideProviderFactory turns a
 * model URI into that service's implementation. Removal unindexes the descriptor before stopping
 * the service. The map is created in initialize, and the handlers and lookup all lock and read it,
 * so initialize has to run before any of them.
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

	private static final String EXTENSION_POINT_ID = "internalComponentMetadataProviderFactory";

	private static final String PLUGIN_ID = "com.ibm.team.repository.service";

	/**
	 * Every access locks on this map; a second extension with the same modelURI overwrites the
	 * first one's entry.
	 */
	private Map<String, IProviderFactoryDescriptor> modelUriMap;

	public InternalComponentMetadataProviderFactoryRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	public List<IProviderFactoryDescriptor> getComponentMetadataProviderFactoryServiceDescriptors() {

		List<IProviderFactoryDescriptor> descriptors = this.getDescriptors();
		return descriptors;
	}

	private Map<String, IProviderFactoryDescriptor> getModelUriMap() {
		return modelUriMap;
	}

	public IComponentMetadataProviderFactoryService getOverrideProviderFactory(
			String modelUri) throws TeamServiceRegistryException {

		// Null is rejected up front instead of being used as a map key.
		if (modelUri == null) {
			throw new IllegalArgumentException("modelUri must not be null");
		}

		// Get the provider factory descriptor for the requested model uri
		Map<String, IProviderFactoryDescriptor> map = this.getModelUriMap();
		IProviderFactoryDescriptor descriptor;
		synchronized (map) {
			descriptor = map.get(modelUri);
		}

		// An unregistered model URI gives null rather than an exception.
		if (descriptor == null) {
			return null;
		}

		// Get the extension service descriptor
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();

		// Get the service from the extension service descriptor
		IComponentMetadataProviderFactoryService extensionService = (IComponentMetadataProviderFactoryService) extensionServiceElementDescriptor
				.getImplementation();
		return extensionService;

	}

	@Override
	protected IProviderFactoryDescriptor handleExtensionAdded(
			IConfigurationElement element) {

		// Create the descriptor and get the model uri
		IProviderFactoryDescriptor descriptor = new ProviderFactoryDescriptor(element);
		// The attribute is read raw; a missing modelURI becomes a null key, which HashMap accepts.
		String modelUri = element.getAttribute("modelURI");

		// Get the extension service and start it
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			// If start fails, the put below is skipped and the failure is rethrown with the model
			// URI in the message, so lookups never see an unstarted service.
			extensionServiceElementDescriptor.start();
		} catch (Exception e) {
			String message = Messages
					.getServerString("InternalComponentMetadataProviderFactoryRegistry.FailedToStartExtensionService");
			message = NLS.bind(message, modelUri, new Object[] {});
			throw new IllegalStateException(message, e);
		}

		// Add the descriptor to the map using the model uri as the key
		Map<String, IProviderFactoryDescriptor> map = this.getModelUriMap();
		synchronized (map) {
			// Added only after a successful start.
			map.put(modelUri, descriptor);
		}

		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element,
			IProviderFactoryDescriptor descriptor) {

		// Remove the descriptor from the map using the model uri as the key
		Map<String, IProviderFactoryDescriptor> map = this.getModelUriMap();
		// The entry is removed before stopping, so lookups stop returning the service before it is
		// stopped.
		String modelUri = element.getAttribute("modelURI");
		synchronized (map) {
			map.remove(modelUri);
		}

		// Get the extension service descriptor and stop it
		IExtensionServiceElementDescriptor<IComponentMetadataProviderFactoryService> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		try {
			// A stop failure is rethrown, but by then the map entry is already gone.
			extensionServiceElementDescriptor.stop();
		} catch (Exception e) {
			String message = Messages
					.getServerString("InternalComponentMetadataProviderFactoryRegistry.FailedToStopExtensionService");
			message = NLS.bind(message, modelUri, new Object[] {});
			throw new IllegalStateException(message, e);
		}

	}

	@Override
	protected void initialize() {
		// The initial capacity comes from the inherited estimateHashedCollectionSize, given 10.
		this.setModelUriMap(new HashMap<String, IProviderFactoryDescriptor>(
				this.estimateHashedCollectionSize(10)));
	}

	private void setModelUriMap(
			Map<String, IProviderFactoryDescriptor> modelUriMap) {
		this.modelUriMap = modelUriMap;
	}

}
