/*
 * Client library factory that answers each createClientLibrary call with a new
 * ProcessClientService for the context, the same class that ProcessInternalClientFactory creates.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Client library factory for {@link com.ibm.team.process.client.IProcessItemService}.
 * 
 *
 */
public class ProcessItemServiceFactory extends ClientLibraryFactory {

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repository.client.util.ClientLibraryFactory#createClientLibrary(com.ibm.team.repository.client.util.IClientLibraryContext)
	 */
	public Object createClientLibrary(IClientLibraryContext context) {
		return new ProcessClientService(context);
	}


}
