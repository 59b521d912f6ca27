// Stand-in for com.brinonix.services.client.dbo.Project of the build server's client API, which no
// registry serves.
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;

import java.io.IOException;

/**
 * A project of the build server: what a build runs, with the environment its builds get. A library
 * project is only run from other projects.
 */
public class Project {

	private final String uuid;
	private final String name;
	private final boolean library;
	private final String environmentUuid;

	Project(String uuid, String name, boolean library, String environmentUuid) {
		this.uuid = uuid;
		this.name = name;
		this.library = library;
		this.environmentUuid = environmentUuid;
	}

	/** The project of that name on the connection's server, or null. */
	public static Project findByName(APIClientConnection conn, String name) throws IOException, ServiceException {
		synchronized (conn.getServer()) {
			for (Project p : conn.getServer().getProjects().values()) {
				if (p.name.equals(name)) {
					return p;
				}
			}
		}
		return null;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isLibrary() {
		return library;
	}

	/** The uuid of the project's environment, or null where it has none. */
	public String getEnvironmentUuid() {
		return environmentUuid;
	}

	String getName() {
		return name;
	}
}
