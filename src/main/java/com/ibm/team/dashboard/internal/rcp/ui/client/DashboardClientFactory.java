/*
 * Builds the dashboard client library for the repository client by returning a new
 * DashboardClientService bound to the given context.
 */
package com.ibm.team.dashboard.internal.rcp.ui.client;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

/**
 *	Entry point for instantiating the Dashboard client library.
 *
 */
public class DashboardClientFactory extends ClientLibraryFactory {

	public Object createClientLibrary(IClientLibraryContext context) {
		return new DashboardClientService(context);
	}
}
