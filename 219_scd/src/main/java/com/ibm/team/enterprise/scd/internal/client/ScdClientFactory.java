/*
 * Supplies the client library factory hook, answering each request with a new ScdClient built
 * around the given library context.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class ScdClientFactory extends ClientLibraryFactory {
	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new ScdClient(context);
	}
}
