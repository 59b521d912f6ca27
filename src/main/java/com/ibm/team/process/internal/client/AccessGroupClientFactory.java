/*
 * Factory that the client library framework calls to build an AccessGroupClientService bound to
 * the given client library context.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class AccessGroupClientFactory extends ClientLibraryFactory {

	public Object createClientLibrary(IClientLibraryContext context) {
		return new AccessGroupClientService(context);
	}
}
