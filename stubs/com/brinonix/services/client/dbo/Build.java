// Stand-in for com.brinonix.services.client.dbo.Build of the build server's client API, which no
// registry serves.
package com.brinonix.services.client.dbo;

import com.brinonix.services.client.api.APIClientConnection;
import com.brinonix.services.common.ServiceException;

import java.io.IOException;
import java.util.UUID;

/**
 * A build of a project, fired on the server from a {@link Request}: it has a uuid and a tag, the
 * project's name followed by the server's build number (e.g. Project1_12).
 */
public class Build {

	/** What to build: a project (by uuid) and the log level of the build. */
	public static class Request {
		private final APIClientConnection conn;
		private final String projectUuid;
		private int level;

		public Request(APIClientConnection conn, String projectUuid) {
			this.conn = conn;
			this.projectUuid = projectUuid;
		}

		public void setLevel(int level) {
			this.level = level;
		}
	}

	private final String uuid;
	private final String tag;
	private final int level;

	private Build(String uuid, String tag, int level) {
		this.uuid = uuid;
		this.tag = tag;
		this.level = level;
	}

	/** Starts a build of the request's project; refused where the project is not on the server or is a library. */
	public static Build fire(Request request) throws IOException, ServiceException {
		synchronized (request.conn.getServer()) {
			Project p = request.conn.getServer().getProjects().get(request.projectUuid);
			if (p == null) {
				throw new ServiceException("No project " + request.projectUuid); //$NON-NLS-1$
			}
			if (p.isLibrary()) {
				throw new ServiceException("A library project is not built by itself: " + p.getName()); //$NON-NLS-1$
			}
			int number = request.conn.getServer().nextBuildNumber();
			return new Build(UUID.randomUUID().toString(), p.getName() + "_" + number, request.level); //$NON-NLS-1$
		}
	}

	public String getUuid() {
		return uuid;
	}

	public String getTag() {
		return tag;
	}
}
