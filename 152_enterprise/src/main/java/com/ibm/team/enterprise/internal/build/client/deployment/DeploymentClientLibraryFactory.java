/*
 * Creates a new DeploymentClient bound to each client library context it is given.
 */
package com.ibm.team.enterprise.internal.build.client.deployment;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class DeploymentClientLibraryFactory extends ClientLibraryFactory {
	
	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new DeploymentClient(context);
	}
}
