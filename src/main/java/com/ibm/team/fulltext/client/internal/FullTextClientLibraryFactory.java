/*
 * Hands each client library context a new FullTextClientLibraryImpl bound to that context.
 */
package com.ibm.team.fulltext.client.internal;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class FullTextClientLibraryFactory extends ClientLibraryFactory {
	
	public Object createClientLibrary(IClientLibraryContext context) {
		return new FullTextClientLibraryImpl(context);
	}
}
