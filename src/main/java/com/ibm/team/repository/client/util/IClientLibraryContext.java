package com.ibm.team.repository.client.util;

import java.security.cert.X509Certificate;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * What a client library is given to work with: the repository it serves and the calls to the
 * services of that repository.
 */
public interface IClientLibraryContext {

	/**
	 * A call to a service, run with a progress monitor.
	 */
	public interface IServiceRunnable<T> {
		public T run(IProgressMonitor monitor) throws TeamRepositoryException;
	}

	public ITeamRepository teamRepository();

	/**
	 * Runs a call to the services; the call stops when the monitor is canceled.
	 */
	public <T> T callCancelableService(IServiceRunnable<T> runnable, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The object through which the services of the given interface are called.
	 */
	public Object getServiceInterface(Class serviceInterface);

	/**
	 * The certificate chain the server of the repository presented, its own certificate first, or
	 * <code>null</code> when it is not known (no TLS connection to it was made).
	 */
	public X509Certificate[] getServerCertificatePath();
}
