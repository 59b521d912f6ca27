/*
 * The client library framework calls this factory to create a DeploymentJFSClient bound to the
 * supplied client library context.
 */
package com.ibm.team.enterprise.internal.build.client.deployment;

import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.IClientLibraryContext;

public class DeploymentJFSClientLibraryFactory extends ClientLibraryFactory {
	
	@Override
	public Object createClientLibrary(IClientLibraryContext context) {
		return new DeploymentJFSClient(context);
	}
}
