/*
 * Client library factory whose createClientLibrary builds a new ProcessClientService bound to the
 * given context.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Client library factory for {@link IProcessInternalClientService}.
 * 
 */
public class ProcessInternalClientFactory extends ClientLibraryFactory {

	/**
	 * Factory constructor
	 */
	public ProcessInternalClientFactory() {
		super();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.client.util.ClientLibraryFactory#createClientLibrary(com.ibm.team.repository.client.util.IClientLibraryContext)
	 */
	public Object createClientLibrary(IClientLibraryContext context) {
		// Each call returns a fresh ProcessClientService; the factory keeps no instance of its
		// own.
		return new ProcessClientService(context);
	}

}
