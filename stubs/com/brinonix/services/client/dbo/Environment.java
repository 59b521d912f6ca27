// Stand-in for com.brinonix.services.client.dbo.Environment of the build server's client API, which
// no registry serves.
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A named set of environment variables of the build server, which the builds of the projects using
 * it get. Read through a connection, it is a copy: an entry's change reaches the server on
 * {@link EnvironmentEntry#update()}.
 */
public class Environment {

	private final String uuid;
	private final String name;
	private final Map<String, EnvironmentEntry> entries = new LinkedHashMap<String, EnvironmentEntry>();

	Environment(String uuid, String name) {
		this.uuid = uuid;
		this.name = name;
	}

	/** A copy of the environment with that uuid on the connection's server, or null. */
	public static Environment findByUuid(APIClientConnection conn, String uuid) throws IOException, ServiceException {
		synchronized (conn.getServer()) {
			Environment stored = conn.getServer().getEnvironments().get(uuid);
			if (stored == null) {
				return null;
			}
			Environment copy = new Environment(stored.uuid, stored.name);
			for (EnvironmentEntry e : stored.entries.values()) {
				copy.entries.put(e.getName(), new EnvironmentEntry(conn, copy, e.getName(), e.getParameterValue()));
			}
			return copy;
		}
	}

	public String getName() {
		return name;
	}

	/** The entry (variable) of that name, or null. */
	public EnvironmentEntry getEntry(String entryName) {
		return entries.get(entryName);
	}

	String getUuid() {
		return uuid;
	}

	Map<String, EnvironmentEntry> getEntries() {
		return entries;
	}
}
