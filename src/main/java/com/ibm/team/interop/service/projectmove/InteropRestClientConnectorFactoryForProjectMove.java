/*
 * Factory that builds a new REST client on every call, bound to the given server root URL and
 * TargetServerAccessor, with no caching.
 */
package com.ibm.team.interop.service.projectmove;

import com.ibm.team.projectmove.util.TargetServerAccessor;

public class InteropRestClientConnectorFactoryForProjectMove implements IInteropRestClientConnectionFactoryForProjectMove {

	public InteropRestClientConnectorFactoryForProjectMove() {
	}

	@Override
	public IInteropRestClientForProjectMove getConnection(String serverRootUrl, TargetServerAccessor tsa) {
		return new InteropRestClientForProjectMove(serverRootUrl, tsa);
	}
}
