package com.ibm.team.repository.client;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.transport.client.IOAuthHandler;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

/**
 * A connection of this client to one team repository: its identity, its login state and the
 * managers and client libraries that work through it.
 */
public interface ITeamRepository extends IEventSource {

	/**
	 * Gives the credentials to log in with when the repository asks for them.
	 */
	public interface ILoginHandler {

		/**
		 * A user id and the password that goes with it.
		 */
		public interface ILoginInfo {
			public String getUserId();

			public String getPassword();
		}

		public ILoginInfo challenge(ITeamRepository repository);
	}

	/**
	 * Told when the repository logs in and out.
	 */
	public interface ILoginParticipant {
		public void handleLogin(ITeamRepository repository);

		public void handleLogout(ITeamRepository repository);
	}

	public UUID getId();

	public void setId(UUID id);

	public String getName();

	public void setName(String name);

	public String getUserId();

	public void setUserId(String userId);

	public String getRepositoryURI();

	public String publicUriRoot();

	public Collection<String> getAliasRepositoryURIs();

	public void addAliasRepositoryURI(String uri);

	public void removeAliasRepositoryURI(String uri);

	public IRepositoryRoot root();

	public void login(IProgressMonitor monitor) throws TeamRepositoryException;

	public void logout();

	public boolean loggedIn();

	public IContributor loggedInContributor();

	/**
	 * Sets the handler that gives the credentials when the repository asks for them: an
	 * {@link ILoginHandler} or an {@link ILoginHandler2}, or null for none.
	 */
	public void registerLoginHandler(Object loginHandler);

	public void addLoginParticipant(ILoginParticipant participant);

	public void removeLoginParticipant(ILoginParticipant participant);

	public ILoginInfo2 getLoginInfo();

	public void setLoginInfo(ILoginInfo2 loginInfo);

	public boolean getAutoLogin();

	public void setAutoLogin(boolean autoLogin);

	public boolean getSavePassword();

	public void setSavePassword(boolean savePassword);

	public int getState();

	/**
	 * Sets the debug mode of an unmanaged repository (1: each content call waits for the connection
	 * timeout first).
	 */
	public void setDebugMode(int mode);

	public int getErrorState();

	public int getConnectionTimeout();

	public void setConnectionTimeout(int timeout);

	/**
	 * Sends the requests to the repository through a proxy from now on.
	 *
	 * @param host the proxy's host, or null to send them without a proxy
	 * @param type the proxy's scheme ("HTTP" or "HTTPS", in either case)
	 * @param port the proxy's port
	 * @param userId the user id the proxy asks for, or null where it asks for none
	 * @param password the password of that user id
	 */
	public void setProxy(String host, String type, int port, String userId, String password);

	public IRetryPolicy getRetryPolicy();

	public void setRetryPolicy(IRetryPolicy retryPolicy);

	public Throwable getLastError();

	/**
	 * The handler that authorizes the OAuth request tokens this client is asked to authorize.
	 */
	public void registerOAuthHandler(IOAuthHandler oauthHandler);

	public IItemManager itemManager();

	public IContentManager contentManager();

	public IContributorManager contributorManager();

	public IExternalUserRegistryManager externalUserRegistryManager();

	public IStatistics statistics();

	public Object getClientLibrary(Class clientLibraryClass);

	public ITeamRawRestServiceClient getRawRestServiceClient();
}
