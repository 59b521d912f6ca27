/*
 * Keeps a singleton registry of default configuration providers contributed through the
 * defaultConfigurationProvider extension point of the repository service plug-in. The overridden
 * handleExtensionAdded and handleExtensionRemoved start or stop each descriptor's service and keep
 * a concurrent map from id attribute to descriptor in step. getProvider looks up a descriptor by
 * id and returns its service implementation, and a no-argument form uses the default id.
 */
package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.service.vvc.IDefaultConfigurationProvider;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.runtime.IConfigurationElement;

public class DefaultConfigurationProviderRegistry  extends ExtensionRegistryReader<DefaultConfigurationProviderDescriptor> {
	
	
	public static final DefaultConfigurationProviderRegistry INSTANCE = new DefaultConfigurationProviderRegistry();
	
	private static final String REPO_PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$
	private static final String EXTENSION_POINT_ID = "defaultConfigurationProvider"; //$NON-NLS-1$

	private DefaultConfigurationProviderRegistry() {
		super(REPO_PLUGIN_ID, EXTENSION_POINT_ID);
	}

	/**
	 * Keyed by getIdAttribute, so an extension without an id occupies the DEFAULT_ID slot, and a
	 * second such extension is rejected as a duplicate.
	 */
	private final ConcurrentMap<String, DefaultConfigurationProviderDescriptor> providers = new ConcurrentHashMap<String, DefaultConfigurationProviderDescriptor>(5);
	
	public IDefaultConfigurationProvider getProvider() throws TeamServiceRegistryException {
		return getProvider(DefaultConfigurationProviderDescriptor.DEFAULT_ID);
	}
	
	public IDefaultConfigurationProvider getProvider(String id) throws TeamServiceRegistryException {
		DefaultConfigurationProviderDescriptor descriptor = providers.get(id);
		// An unknown id returns null rather than throwing.
		if (descriptor == null)
			return null;
		return descriptor.getExtensionServiceElementDescriptor().getImplementation();
	}
	
	@Override
	protected DefaultConfigurationProviderDescriptor handleExtensionAdded(
			IConfigurationElement element) throws Exception {
		
		DefaultConfigurationProviderDescriptor descriptor = new DefaultConfigurationProviderDescriptor(element);
		// Checked before start, so a duplicate is rejected without its service ever being started.
		assertIdNotDuplicate(descriptor);
		descriptor.getExtensionServiceElementDescriptor().start();
		// If the map insert fails, the service started just above is stopped again before
		// rethrowing, so no started provider is left outside the map.
		try {
			addToProviderMap(descriptor);
		} catch (TeamRepositoryException e) {
			// Didn't work
			descriptor.getExtensionServiceElementDescriptor().stop();
			throw e;
		}
		
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element,
			DefaultConfigurationProviderDescriptor descriptor) throws Exception {
		// Removing the descriptor from the map first stops getProvider from handing out this
		// provider while it is being stopped.
		removeFromProviderMap(descriptor);
		descriptor.getExtensionServiceElementDescriptor().stop();
	}

	private void assertIdNotDuplicate(DefaultConfigurationProviderDescriptor descriptor)
			throws TeamRepositoryException {
		if (providers.containsKey(descriptor.getIdAttribute())) {
			throw new TeamRepositoryException("Attempt to register " //$NON-NLS-1$
					+ EXTENSION_POINT_ID + " when one was already registered for id " + descriptor.getIdAttribute()); //$NON-NLS-1$
		}
	}
	
	private void addToProviderMap(DefaultConfigurationProviderDescriptor descriptor)
			throws TeamRepositoryException {
		// putIfAbsent repeats the duplicate check atomically, which catches a registration for the
		// same id that arrived after assertIdNotDuplicate ran.
		DefaultConfigurationProviderDescriptor dd = providers.putIfAbsent(descriptor.getIdAttribute(), descriptor);
		if (dd != null) {
			throw new TeamRepositoryException("Attempt to register " //$NON-NLS-1$
					+ EXTENSION_POINT_ID + " when one was already registered for id " + descriptor.getIdAttribute()); //$NON-NLS-1$
		}
	}
	
	private void removeFromProviderMap(DefaultConfigurationProviderDescriptor descriptor) {
		providers.remove(descriptor.getIdAttribute());
	}
}
