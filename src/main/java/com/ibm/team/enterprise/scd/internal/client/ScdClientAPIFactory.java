/*
 * Client library factory hook that creates a new ScdClientAPI for each request, wrapping the given
 * library context.
 */
package com.ibm.team.enterprise.scd.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class ScdClientAPIFactory extends ClientLibraryFactory {
	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new ScdClientAPI(context);
	}
}
