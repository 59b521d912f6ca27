/*
 * Creates a LinkTypeClientLibrary for each given library context; that constructor asserts the
 * context is non-null.
 */
package com.ibm.team.linktypes.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public final class LinkTypeRestClientFactory extends ClientLibraryFactory {

	@Override
    public Object createClientLibrary(IClientLibraryContext libraryContext) {
		return new LinkTypeClientLibrary(libraryContext);
	}
}
