/*
 * Creates a new MetadataScannerClientLibrary for each context passed in, so the library's
 * null-context check applies here too.
 */
package com.ibm.team.enterprise.internal.metadata.client.scanner;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class MetadataScannerClientLibraryFactory extends ClientLibraryFactory {
    @Override
	public Object createClientLibrary(IClientLibraryContext context) {
    	return new MetadataScannerClientLibrary(context);
    }
}
