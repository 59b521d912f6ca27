package com.ibm.team.enterprise.systemdefinition.client.internal.mapping;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Makes the {@link SystemDefinitionMappingClient} of a repository.
 */
public class SystemDefinitionMappingClientFactory extends ClientLibraryFactory {

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new SystemDefinitionMappingClient(context);
	}
}
