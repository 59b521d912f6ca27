package com.ibm.team.filesystem.client.rest;

import com.ibm.team.filesystem.common.internal.rest.lifecycle.core.CompatabilityDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.IParameterWrapper;

/**
 * The daemon's lifecycle service: shutting the daemon down, its inactivity timeout and the check
 * of the service versions a client expects. The daemon offers each method as a request named after
 * it (postShutdown as a POST of "Shutdown", getVerifyVersions as a GET of "VerifyVersions", ...).
 */
public interface ILifecycleRestClient {

	/**
	 * How long the daemon may go without a request before it shuts itself down; -1 means never.
	 */
	public static class TimeoutParam implements IParameterWrapper {
		public long millisOfInactivityBeforeShutdown;

		public TimeoutParam() {
		}
	}

	/**
	 * A service the client needs: its interface id and the version it was built against.
	 */
	public static class ServiceVersionParam implements IParameterWrapper {
		public String interfaceId;
		public String expectedVersion;

		public ServiceVersionParam() {
		}
	}

	/**
	 * The services whose versions the client wants checked; null checks none.
	 */
	public static class ExpectedVersionParam implements IParameterWrapper {
		public ServiceVersionParam[] services;

		public ExpectedVersionParam() {
		}
	}

	public void postShutdown() throws TeamRepositoryException;

	public void postTimeout(TimeoutParam param) throws TeamRepositoryException;

	/**
	 * One report per installed service, keyed by service id; a service is compatible when the
	 * request names it with a version its installed version satisfies.
	 */
	public CompatabilityDTO getVerifyVersions(ExpectedVersionParam param) throws TeamRepositoryException;
}
