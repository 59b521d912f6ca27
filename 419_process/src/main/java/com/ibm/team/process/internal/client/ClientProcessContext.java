/*
 * Bundles the process client service and the client library context that a ClientProcess needs.
 * The team repository is read from the library context on each call rather than stored, and both
 * references are fixed at construction.
 */
package com.ibm.team.process.internal.client;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;

import org.eclipse.core.runtime.PlatformObject;

public class ClientProcessContext extends PlatformObject {

	private final IClientLibraryContext fContext;

	private final ProcessClientService fClientService;

	public ClientProcessContext(ProcessClientService clientService, IClientLibraryContext context) {
		fClientService = clientService;
		fContext = context;
	}
	
	public ITeamRepository getTeamRepository() {
		return fContext.teamRepository();
	}
	
	public ProcessClientService getProcessService() {
		return fClientService;
	}

	public IClientLibraryContext getContext() {
		return fContext;
	}
}
