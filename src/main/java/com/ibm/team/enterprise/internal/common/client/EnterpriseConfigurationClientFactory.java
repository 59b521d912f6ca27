/*
 * Gives the repository's client-library framework a new EnterpriseConfigurationClient built on the
 * context it is passed, one per call.
 */
package com.ibm.team.enterprise.internal.common.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class EnterpriseConfigurationClientFactory extends ClientLibraryFactory {

	public EnterpriseConfigurationClientFactory() { /* nothing */}

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new EnterpriseConfigurationClient(context);
	}
}
