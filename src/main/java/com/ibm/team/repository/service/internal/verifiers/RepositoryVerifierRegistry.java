/*
 * Gathers the repository verifiers contributed to the "verifiers" extension point of the service
 * plugin and returns them as descriptors, as a list of verifier instances, or as a map keyed by
 * component id. handleExtensionAdded wraps each configuration element in a
 * RepositoryVerifierDescriptor and starts its service element descriptor, and
 * handleExtensionRemoved stops it again. The query methods re-read the current descriptors on
 * every call and ask each one for its implementation, so nothing is cached at this level. The
 * first implementation failure is logged and rethrown, which ends the whole query.
 */
package com.ibm.team.repository.service.internal.verifiers;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.registry.IExtensionServiceElementDescriptor;
import com.ibm.team.repository.common.util.ExtensionRegistryReader;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.verifiers.nls.Messages;
import com.ibm.team.repository.service.verifiers.IRepositoryVerifier;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;

public class RepositoryVerifierRegistry extends ExtensionRegistryReader<IRepositoryVerifierDescriptor> {

	private static final String NLS_FAILED_TO_GET_IMPLEMENTATION = "RepositoryVerifierRegistry.FailedToGetImplementation"; //$NON-NLS-1$

	private static final String EXTENSION_POINT_ID = "verifiers";

	private static final String PLUGIN_ID = "com.ibm.team.repository.service";

	public static final RepositoryVerifierRegistry INSTANCE = new RepositoryVerifierRegistry();

	public RepositoryVerifierRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);

	}

	/**
	 * Returns a list of {@link IExtensionServiceElementDescriptor<IRepositoryVerifier>}s.
	 * 
	 * @return list of {@link IExtensionServiceElementDescriptor<IRepositoryVerifier>}
	 */
	public List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> getExtensionServiceElementDescriptors() {

		// Create a list with the right size
		List<IRepositoryVerifierDescriptor> descriptors = getDescriptors();
		// The size is only a capacity hint for the list, which ends up with one entry per
		// descriptor in the same order.
		int size = descriptors.size();
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> list = new ArrayList<IExtensionServiceElementDescriptor<IRepositoryVerifier>>(
				size);

		// Add the descriptors to the list
		for (IRepositoryVerifierDescriptor descriptor : descriptors) {
			IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor
					.getExtensionServiceElementDescriptor();
			list.add(extensionServiceElementDescriptor);
		}

		// Return
		return list;

	}

	/**
	 * Returns a list of {@link IRepositoryVerifier}s.
	 * 
	 * @return list of {@link IRepositoryVerifier}
	 */
	public Collection<IRepositoryVerifier> getRepositoryVerifiers() throws TeamServiceRegistryException {

		// Create a list with the right size
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> extensionServiceElementDescriptors = getExtensionServiceElementDescriptors();
		int size = extensionServiceElementDescriptors.size();
		Collection<IRepositoryVerifier> verifiers = new ArrayList<IRepositoryVerifier>(size);

		// Populate the list
		for (IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor : extensionServiceElementDescriptors) {
			// Get the implementation
			try {
				IRepositoryVerifier verifier = extensionServiceElementDescriptor.getImplementation();
				// Descriptors that yield no implementation are skipped, so the result can hold
				// fewer verifiers than there are descriptors.
				if (verifier != null) {
					verifiers.add(verifier);
				}
			} catch (TeamServiceRegistryException e) {
				// The failing implementation class is logged before the exception is rethrown, and
				// any verifiers gathered so far are dropped with the partial list.
				logFailedToGetImplementation(extensionServiceElementDescriptor, e);
				throw e;
			}
		}

		return verifiers;

	}

	/**
	 * Returns a Map of {@link IRepositoryVerifier}s keyed by componentId
	 * 
	 * @return map of {@link IRepositoryVerifier}
	 */
	public Map<String, IRepositoryVerifier> getRepositoryVerifiersWithComponentId() throws TeamServiceRegistryException {

		// Create a map with the right size
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> extensionServiceElementDescriptors = getExtensionServiceElementDescriptors();
		int size = extensionServiceElementDescriptors.size();
		// The capacity keeps the map under HashMap's default 0.75 load factor: with 3 descriptors
		// it asks for 7 buckets, which HashMap rounds up to 8, and 3 entries fit without a rehash.
		Map<String, IRepositoryVerifier> verifiers = new HashMap<String, IRepositoryVerifier>(size * 2 + 1);

		// Populate the map
		for (IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor : extensionServiceElementDescriptors) {
			// Get the implementation
			try {
				IRepositoryVerifier verifier = extensionServiceElementDescriptor.getImplementation();
				if (verifier != null) {
					String componentId = extensionServiceElementDescriptor.getComponentIdAttribute();
					// A component id that appears twice keeps only the verifier that comes later
					// in descriptor order, because put replaces the earlier entry.
					verifiers.put(componentId, verifier);
				}
			} catch (TeamServiceRegistryException e) {
				logFailedToGetImplementation(extensionServiceElementDescriptor, e);
				throw e;
			}
		}

		return verifiers;

	}

	private void logFailedToGetImplementation(
			IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor,
			TeamServiceRegistryException exception) {
		String implementationClass = extensionServiceElementDescriptor.getImplementationClassAttribute();
		String template = Messages.getString(NLS_FAILED_TO_GET_IMPLEMENTATION);
		// The implementation class name fills the {0} placeholder of the localized template.
		String information = NLS.bind(template, implementationClass, new Object[0]);
		logError(information, exception);
	}

	/**
	 * Returns a {@link IRepositoryVerifier} for the given componentId
	 * 
	 * @param componentId
	 * @return {@link IRepositoryVerifier}
	 */
	public IRepositoryVerifier getRepositoryVerifier(String componentId) throws TeamServiceRegistryException {
		Map<String, IRepositoryVerifier> verifiers = getRepositoryVerifiersWithComponentId();
		// Every call builds the full map, so each verifier's implementation is requested. A
		// failure in any of them throws even when the requested id is fine, and an id with no
		// verifier returns null.
		return (verifiers != null) ? verifiers.get(componentId) : null;
	}

	@Override
	protected IRepositoryVerifierDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		IRepositoryVerifierDescriptor descriptor = new RepositoryVerifierDescriptor(element);
		IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		// The service element descriptor is started before the descriptor is handed back, so it is
		// running while it is registered.
		extensionServiceElementDescriptor.start();
		return descriptor;
	}

	@Override
	protected void handleExtensionRemoved(IConfigurationElement element, IRepositoryVerifierDescriptor descriptor)
			throws Exception {
		IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor
				.getExtensionServiceElementDescriptor();
		// Stopping mirrors the start done when the extension was added.
		extensionServiceElementDescriptor.stop();
	}

}
