// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.server;

/**
 * The catalog service settings of the grid server of this process.
 */
public final class CatalogServerProperties {

	private boolean catalogServer;

	CatalogServerProperties() {
	}

	/** Whether this process runs a catalog service. */
	public synchronized void setCatalogServer(boolean catalogServer) {
		this.catalogServer = catalogServer;
	}

	@Override
	public synchronized String toString() {
		return "CatalogServerProperties[catalogServer=" + catalogServer + "]";
	}
}
