// Stand-in for the build server that the build server's client API (com.brinonix.services) talks
// to, which no registry serves: a plain in-process server, one per host and port.
package com.brinonix.services.client.api;

import com.brinonix.services.client.dbo.Environment;
import com.brinonix.services.client.dbo.Project;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A plain in-process build server: its projects and environments (by uuid) and the number of builds
 * fired, kept for the life of this program. It starts with no projects.
 */
public final class BuildServer {

	private static final Map<String, BuildServer> SERVERS = new HashMap<String, BuildServer>();

	private final Map<String, Project> projects = new HashMap<String, Project>();
	private final Map<String, Environment> environments = new HashMap<String, Environment>();
	private int builds;

	private BuildServer() {
	}

	/** The server at the host and port (-1: the default port). */
	static synchronized BuildServer at(String host, int port) {
		String key = host.toLowerCase(Locale.US) + ":" + port; //$NON-NLS-1$
		BuildServer server = SERVERS.get(key);
		if (server == null) {
			server = new BuildServer();
			SERVERS.put(key, server);
		}
		return server;
	}

	/** The projects, by uuid. */
	public Map<String, Project> getProjects() {
		return projects;
	}

	/** The environments, by uuid. */
	public Map<String, Environment> getEnvironments() {
		return environments;
	}

	/** Counts one more build and gives its number (1, 2, ...). */
	public synchronized int nextBuildNumber() {
		return ++builds;
	}
}
