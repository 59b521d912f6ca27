package com.ibm.team.repository.service.validity;

import com.ibm.juno.client.RestClient;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.net.URI;
import java.util.List;

import org.eclipse.core.runtime.IStatus;

/**
 * Access to the clients, status and content hash providers for validity.
 */
public interface IValidityProviderServices {

	public URI getSharedValidityServiceProverUri() throws TeamRepositoryException;

	/**
	 * Returns a client that connects to the local repository or the shared validity server.
	 *
	 * @param isForSharedValidityServer whether the client is for the shared validity server
	 * @return the rest client
	 * @throws com.ibm.team.repository.common.TeamRepositoryException
	 */
	public RestClient getRestClient(boolean isForSharedValidityServer) throws TeamRepositoryException;

	/**
	 * Takes no target flag, unlike getRestClient.
	 */
	public RestClient getRestFunctionalClient() throws TeamRepositoryException;

	/**
	 * Re-synchronizes the shared validity provider.
	 * @throws com.ibm.team.repository.common.TeamRepositoryException
	 */
	public void resyncSharedProvider() throws TeamRepositoryException;

	/**
	 * Declares no checked exception, unlike the other methods here.
	 */
	public IStatus getStatus();

	public boolean isLocalProvider();

	/**
	 * @return a list of all registered content hash providers
	 */
	public List<IContentHashProvider> getContentHashProviders() throws TeamRepositoryException;
}
