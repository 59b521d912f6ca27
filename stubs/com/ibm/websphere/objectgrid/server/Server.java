// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.server;

import com.ibm.websphere.objectgrid.ObjectGridException;
import com.ibm.websphere.objectgrid.deployment.DeploymentPolicy;

/**
 * The grid server of this process.
 */
public interface Server {

	/** Starts a container with the grids of the policy. */
	Container createContainer(DeploymentPolicy policy) throws ObjectGridException;

	/** Stops the server, tearing down its containers. */
	void stopServer();

	/** Waits until the server has stopped. */
	void waitFor();
}
