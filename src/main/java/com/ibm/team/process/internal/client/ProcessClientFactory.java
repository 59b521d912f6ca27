/*
 * Rather than building a service itself, createClientLibrary asks the context's team repository
 * for its IProcessItemService client library and returns whatever that lookup yields.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.process.client.IProcessItemService;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Client library factory for {@link IProcessItemService}.
 * 
*/
public class ProcessClientFactory extends ClientLibraryFactory {

	public Object createClientLibrary(IClientLibraryContext context) {
		return context.teamRepository().getClientLibrary(IProcessItemService.class);
	}

}
