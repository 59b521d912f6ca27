/*
 * Builds the simple file client library for a repository context by wrapping that context in a
 * SimpleFileManager.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Factory for SimpleFileManager
 */
public class SimpleFileManagerFactory extends ClientLibraryFactory {

	public Object createClientLibrary(IClientLibraryContext context) {
		// Each call yields a new manager with its own listener list.
		return new SimpleFileManager(context);
	}
}
