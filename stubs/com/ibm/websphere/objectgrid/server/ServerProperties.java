// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid.server;

/**
 * The settings of the grid server of this process.
 */
public final class ServerProperties {

	private String catalogServiceBootstrap, serverName;
	private boolean mBeansEnabled = true;

	ServerProperties() {
	}

	public synchronized void setCatalogServiceBootstrap(String endpoints) {
		this.catalogServiceBootstrap = endpoints;
	}

	public synchronized void setMBeansEnabled(boolean enabled) {
		this.mBeansEnabled = enabled;
	}

	public synchronized void setServerName(String name) {
		this.serverName = name;
	}

	@Override
	public synchronized String toString() {
		return "ServerProperties[name=" + serverName + ", catalogServiceBootstrap=" + catalogServiceBootstrap + ", mBeansEnabled=" + mBeansEnabled + "]";
	}
}
