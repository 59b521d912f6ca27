// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.server;

/**
 * A container of the grid server, holding the grids of a deployment policy.
 */
public interface Container {

	/** Takes the container's grids offline. */
	void teardown();
}
