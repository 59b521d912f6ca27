/*
 * Supplies the iteration plan client to the repository's client library mechanism, building it
 * from the given library context.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 * Plan Client library factory
 *
 */
public class IterationPlanClientLibraryFactory extends ClientLibraryFactory {

	public IterationPlanClientLibraryFactory() {
		super();
	}

	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		// Each call builds a new client; no instance is cached or shared.
		return new IterationPlanClient(context);
	}
}
