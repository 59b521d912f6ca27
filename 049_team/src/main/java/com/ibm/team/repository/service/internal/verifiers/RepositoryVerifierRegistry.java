/*
 * Reads the service plug-in's verifiers extension point into RepositoryVerifierDescriptor objects
 * and exposes the verifier implementations they lead to. handleExtensionAdded builds a descriptor
 * and starts its extensionService descriptor; handleExtensionRemoved stops it. The query methods
 * walk the current descriptors and ask each for its implementation. They skip null implementations
 * and log, rather than throw, a TeamServiceRegistryException, so one broken contribution drops out
 * while the rest are returned. This class keeps no cache, so implementations are requested anew on
 * every query.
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

	private static final String EXTENSION_POINT_ID = "verifiers"; //$NON-NLS-1$

	private static final String PLUGIN_ID = "com.ibm.team.repository.service"; //$NON-NLS-1$

	/**
	 * This shared instance is the one the verification service starts in activate and stops in
	 * deactivate.
	 */
	public static final RepositoryVerifierRegistry INSTANCE = new RepositoryVerifierRegistry();

	public RepositoryVerifierRegistry() {
		super(PLUGIN_ID, EXTENSION_POINT_ID);
	}

	/**
	 * The list holds one entry per descriptor, in the order getDescriptors returns them.
	 */
	public List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> getExtensionServiceElementDescriptors() {
		List<IRepositoryVerifierDescriptor> descriptors = getDescriptors();
		int size = descriptors.size();
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> list = new ArrayList<IExtensionServiceElementDescriptor<IRepositoryVerifier>>(size);
		for (IRepositoryVerifierDescriptor descriptor : descriptors) {
			IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
			list.add(extensionServiceElementDescriptor);
		}
		return list;
	}

	/**
	 * This returns verifiers without their component ids, in descriptor order.
	 */
	public Collection<IRepositoryVerifier> getRepositoryVerifiers() {
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> descriptors = getExtensionServiceElementDescriptors();
		int size = descriptors.size();
		Collection<IRepositoryVerifier> verifiers = new ArrayList<IRepositoryVerifier>(size);

		for (IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor : descriptors) {
			try {
				IRepositoryVerifier verifier = descriptor.getImplementation();
				if (verifier != null) {
					verifiers.add(verifier);					
				}
			}
			catch(TeamServiceRegistryException exception) {
				logFailedToGetImplementation(descriptor, exception);
			}
		}
		return verifiers;
	}

	public Map<String, IRepositoryVerifier> getRepositoryVerifiersWithComponentId() {
		List<IExtensionServiceElementDescriptor<IRepositoryVerifier>> descriptors = getExtensionServiceElementDescriptors();
		int size = descriptors.size();
		// The capacity of size*2+1 keeps the map below the default 0.75 load factor: 5 descriptors
		// give 11 buckets, which hold up to 8 entries. When two descriptors share a component id,
		// the later one overwrites the earlier, so only one verifier per id is kept.
		Map<String,IRepositoryVerifier> verifiers = new HashMap<String,IRepositoryVerifier>(size*2 + 1); // account for hash load factor		
		for (IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor: descriptors) {
			try {				
				IRepositoryVerifier verifier = descriptor.getImplementation();
				if (verifier != null) {
					String componentId = descriptor.getComponentIdAttribute();					
					verifiers.put(componentId, verifier);
				}
			}
			catch(TeamServiceRegistryException exception) {
				logFailedToGetImplementation(descriptor, exception);
			}
		}
		return verifiers;
	}

	private void logFailedToGetImplementation(IExtensionServiceElementDescriptor<IRepositoryVerifier> descriptor, TeamServiceRegistryException exception) {
		String implementationClass = descriptor.getImplementationClassAttribute();
		String pattern = Messages.getString(NLS_FAILED_TO_GET_IMPLEMENTATION);
		String message = NLS.bind(pattern, new Object[] { implementationClass });				
		logError(message, exception);
	}
	
	/**
	 * The whole id map is rebuilt on each call, which resolves every implementation. The result is
	 * null when no verifier is registered under componentId.
	 */
	public IRepositoryVerifier getRepositoryVerifier(String componentId) {
		Map<String,IRepositoryVerifier> repositoryVerifiers = getRepositoryVerifiersWithComponentId();
		if (repositoryVerifiers != null) {
			return repositoryVerifiers.get(componentId);
		}
		return null;
	}

	protected IRepositoryVerifierDescriptor handleExtensionAdded(IConfigurationElement element) throws Exception {
		IRepositoryVerifierDescriptor descriptor = new RepositoryVerifierDescriptor(element);
		IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		// The extensionService descriptor is started before the descriptor is returned; if start
		// throws, the exception leaves the handler and no descriptor is returned.
		extensionServiceElementDescriptor.start();
		return descriptor;
	}

	protected void handleExtensionRemoved(IConfigurationElement element, IRepositoryVerifierDescriptor descriptor) throws Exception {
		IExtensionServiceElementDescriptor<IRepositoryVerifier> extensionServiceElementDescriptor = descriptor.getExtensionServiceElementDescriptor();
		// Removal stops the same extensionService descriptor that handleExtensionAdded started.
		extensionServiceElementDescriptor.stop();
	}
}
