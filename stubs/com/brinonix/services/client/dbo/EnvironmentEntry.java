// Stand-in for com.brinonix.services.client.dbo.EnvironmentEntry of the build server's client API,
// which no registry serves.
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;

import java.io.IOException;

/**
 * One variable of an environment read through a connection; {@link #update()} stores its value on
 * the server.
 */
public class EnvironmentEntry {

	private final APIClientConnection conn;
	private final Environment environment;
	private final String name;
	private String value;

	EnvironmentEntry(APIClientConnection conn, Environment environment, String name, String value) {
		this.conn = conn;
		this.environment = environment;
		this.name = name;
		this.value = value;
	}

	public void setParameterValue(String value) {
		this.value = value;
	}

	/** Stores the value on the server; refused where the environment or the variable is gone. */
	public void update() throws IOException, ServiceException {
		synchronized (conn.getServer()) {
			Environment stored = conn.getServer().getEnvironments().get(environment.getUuid());
			EnvironmentEntry entry = stored == null ? null : stored.getEntries().get(name);
			if (entry == null) {
				throw new ServiceException("No variable " + name + " in environment " + environment.getName()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			entry.value = value;
		}
	}

	String getName() {
		return name;
	}

	String getParameterValue() {
		return value;
	}
}
