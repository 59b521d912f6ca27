package com.ibm.team.repository.client.util;

/**
 * Creates the client library of one kind for a repository.
 */
public abstract class ClientLibraryFactory {

	public abstract Object createClientLibrary(IClientLibraryContext context);
}
