package com.ibm.team.repository.client.internal;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.IContentManager;
import com.ibm.team.repository.client.IContributorManager;
import com.ibm.team.repository.client.IExternalUserRegistryManager;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.IRetryPolicy;
import com.ibm.team.repository.client.IStatistics;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.client.util.ClientLibraryFactory;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IRepositoryRoot;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.ServerDescription;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.transport.TeamServiceCallContextImpl;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.IOAuthHandler;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;

/**
 * The connection of this client to one team repository, over a {@link RemoteTeamServer}.
 * <p>
 * The repository logs in with the credentials its login info gives, or those its login handler
 * gives when asked; then it reads the description of the server (the logged in contributor, the
 * repository root, the public URI root). Its state is {@link #STATE_LOGGED_IN} or
 * {@link #STATE_LOGGED_OUT}; its error state tells how the last call to the server ended:
 * {@link #ERROR_STATE_NONE}, {@link #ERROR_STATE_IO} (the server could not be reached) or
 * {@link #ERROR_STATE_AUTHENTICATION} (the server refused the credentials).
 * <p>
 * The services of the repository are called through the objects {@link #getServiceInterface(Class)}
 * gives: each call is counted in the statistics, tried again as the retry policy says, and sets
 * the error state. The client libraries are made, one of each kind, by the factories that the
 * resource {@value #CLIENT_LIBRARIES_RESOURCE} names for the library interfaces.
 */
public class TeamRepository extends EventSource implements ITeamRepository, IClientLibraryContext {

	/** The state of a repository that is logged in. */
	public static final int STATE_LOGGED_IN = 1;

	/** The state of a repository that is not logged in. */
	public static final int STATE_LOGGED_OUT = 3;

	/** The error state after a call to the server that did not fail. */
	public static final int ERROR_STATE_NONE = 0;

	/** The error state after a call to the server that could not reach it. */
	public static final int ERROR_STATE_IO = 1;

	/** The error state after a call to the server that it refused for the credentials. */
	public static final int ERROR_STATE_AUTHENTICATION = 2;

	/**
	 * The resource that maps each library interface to the class name of the
	 * {@link ClientLibraryFactory} that makes its libraries.
	 */
	public static final String CLIENT_LIBRARIES_RESOURCE = "clientlibraries.properties"; //$NON-NLS-1$

	private static Properties clientLibraryFactories;

	private final String repositoryURI;

	private final RemoteTeamServer teamServer;

	private final List<String> aliasURIs = new ArrayList<String>();

	private final List<ILoginParticipant> loginParticipants = new ArrayList<ILoginParticipant>();

	private final Map<Class, Object> clientLibraries = new HashMap<Class, Object>();

	private final Map<Class, Object> serviceInterfaces = new HashMap<Class, Object>();

	private final ItemManager itemManager;

	private final ContentManager contentManager;

	private final ContributorManager contributorManager;

	private final ExternalUserRegistryManager externalUserRegistryManager;

	private final Statistics statistics;

	private volatile UUID id;

	private volatile String name;

	private volatile String userId;

	private volatile Object loginHandler;

	private volatile ILoginInfo2 loginInfo;

	private volatile boolean autoLogin;

	private volatile boolean savePassword;

	private volatile int state = STATE_LOGGED_OUT;

	private volatile int errorState = ERROR_STATE_NONE;

	private volatile Throwable lastError;

	private volatile int connectionTimeout;
	private volatile int debugMode;

	private volatile IRetryPolicy retryPolicy = IRetryPolicy.DEFAULT;

	private volatile IOAuthHandler oauthHandler;

	private volatile ServerDescription description;

	private TeamRawRestServiceClient rawRestServiceClient;

	/**
	 * A repository at the URI, not yet logged in.
	 *
	 * @param connectionTimeout the connection timeout, in seconds
	 */
	public TeamRepository(String repositoryURI, int connectionTimeout) {
		if (repositoryURI == null) {
			throw new IllegalArgumentException("repositoryURI must not be null"); //$NON-NLS-1$
		}
		this.repositoryURI = normalize(repositoryURI);
		this.name = this.repositoryURI;
		this.teamServer = new RemoteTeamServer(this.repositoryURI);
		this.statistics = new Statistics(this);
		this.itemManager = new ItemManager(this);
		this.contentManager = new ContentManager(this);
		this.contributorManager = new ContributorManager(this);
		this.externalUserRegistryManager = new ExternalUserRegistryManager(this);
		setConnectionTimeout(connectionTimeout);
	}

	/**
	 * The form of a repository URI that this client keeps: ending in a slash, so that the paths
	 * below the repository can be added to it.
	 */
	public static String normalize(String repositoryURI) {
		return repositoryURI.endsWith("/") ? repositoryURI : repositoryURI + "/"; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public UUID getId() {
		return id;
	}

	public void setId(UUID id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getRepositoryURI() {
		return repositoryURI;
	}

	/**
	 * The public URI root the server gave when the repository logged in; before that, the one it
	 * gives when asked.
	 */
	public String publicUriRoot() {
		ServerDescription known = description;
		if (known != null) {
			return known.getPublicUriRoot();
		}
		return getServerRepositoryRemoteService().getPublicUriRoot();
	}

	public Collection<String> getAliasRepositoryURIs() {
		synchronized (aliasURIs) {
			return new ArrayList<String>(aliasURIs);
		}
	}

	public void addAliasRepositoryURI(String uri) {
		synchronized (aliasURIs) {
			if (uri != null && !aliasURIs.contains(uri)) {
				aliasURIs.add(uri);
			}
		}
	}

	public void removeAliasRepositoryURI(String uri) {
		synchronized (aliasURIs) {
			aliasURIs.remove(uri);
		}
	}

	/**
	 * The root of the repository, as the server gave it when the repository logged in.
	 *
	 * @return the root, or null while the repository is not logged in
	 */
	public IRepositoryRoot root() {
		ServerDescription known = description;
		return known == null ? null : known.getRepositoryRoot();
	}

	/**
	 * Logs in with the credentials the login info gives, or those the login handler gives when
	 * asked. The error state is cleared by a login that works, and tells why one failed.
	 */
	public void login(IProgressMonitor monitor) throws TeamRepositoryException {
		String[] credentials = obtainCredentials();
		TeamServiceCallContextImpl.pushCallContext(monitor);
		try {
			teamServer.setCredentials(credentials[0], credentials[1]);
			teamServer.login();
			IRepositoryRemoteService service = (IRepositoryRemoteService) teamServer.getService(IRepositoryRemoteService.class).getImplementation();
			ServerDescription serverDescription = service.describe();
			description = serverDescription;
			IContributor contributor = serverDescription.getAuthenticatedContributor();
			userId = contributor != null ? contributor.getUserId() : credentials[0];
			if (id == null && serverDescription.getRepositoryRoot() != null) {
				id = serverDescription.getRepositoryRoot().getItemId();
			}
		} catch (TeamRepositoryException e) {
			teamServer.logout();
			description = null;
			state = STATE_LOGGED_OUT;
			noteFailure(e);
			throw e;
		} finally {
			TeamServiceCallContextImpl.popCallContext();
		}
		setErrorState(ERROR_STATE_NONE, null);
		state = STATE_LOGGED_IN;
		for (ILoginParticipant participant : loginParticipants()) {
			participant.handleLogin(this);
		}
	}

	/**
	 * The user id and password to log in with: from the login info where one is set, else from
	 * the login handler.
	 */
	private String[] obtainCredentials() throws TeamRepositoryException {
		ILoginInfo2 info = loginInfo;
		Object handler = loginHandler;
		if (info == null && handler instanceof ILoginHandler2) {
			info = ((ILoginHandler2) handler).challenge(this);
		} else if (info == null && handler instanceof ILoginHandler) {
			ILoginHandler.ILoginInfo answer = ((ILoginHandler) handler).challenge(this);
			if (answer == null) {
				throw new AuthenticationException(MessageFormat.format("The login to {0} was canceled.", repositoryURI)); //$NON-NLS-1$
			}
			return new String[] { answer.getUserId(), answer.getPassword() };
		}
		if (info == null) {
			throw new AuthenticationException(MessageFormat.format("No login info and no login handler are set for {0}.", repositoryURI)); //$NON-NLS-1$
		}
		if (!(info instanceof UsernameAndPasswordLoginInfo)) {
			throw new AuthenticationException(MessageFormat.format("This client logs in to {0} with a user id and a password only, not with a login of the kind {1}.", repositoryURI, info.getId())); //$NON-NLS-1$
		}
		UsernameAndPasswordLoginInfo passwordInfo = (UsernameAndPasswordLoginInfo) info;
		return new String[] { passwordInfo.getUsername(), passwordInfo.getPassword() };
	}

	/**
	 * Sends the form login of the server on the connection, a POST to its
	 * <code>j_security_check</code>: the user id and password that the login info gives, or the
	 * login handler when asked.
	 *
	 * @throws IOException where no credentials are had, or they can't be sent
	 */
	public void formBasedAuthenticate(HttpURLConnection connection) throws IOException {
		String[] credentials;
		try {
			credentials = obtainCredentials();
		} catch (TeamRepositoryException e) {
			throw new IOException(e.getMessage(), e);
		}
		String form = TransportAuthUtil.FORM_AUTH_USER_FIELD + '=' + URLEncoder.encode(credentials[0], "UTF-8") //$NON-NLS-1$
				+ '&' + TransportAuthUtil.FORM_AUTH_PASSWORD_FIELD + '=' + URLEncoder.encode(credentials[1] == null ? "" : credentials[1], "UTF-8"); //$NON-NLS-1$ //$NON-NLS-2$
		OutputStream out = connection.getOutputStream();
		try {
			out.write(form.getBytes("UTF-8")); //$NON-NLS-1$
		} finally {
			out.close();
		}
	}

	/**
	 * Ends the session with the server; the login participants are told.
	 */
	public void logout() {
		boolean wasLoggedIn = state == STATE_LOGGED_IN;
		teamServer.logout();
		teamServer.closeConnections();
		description = null;
		state = STATE_LOGGED_OUT;
		if (wasLoggedIn) {
			for (ILoginParticipant participant : loginParticipants()) {
				participant.handleLogout(this);
			}
		}
	}

	public boolean loggedIn() {
		return state == STATE_LOGGED_IN;
	}

	/**
	 * The contributor the server logged the repository in as.
	 *
	 * @return the contributor, or null while the repository is not logged in
	 */
	public IContributor loggedInContributor() {
		ServerDescription known = description;
		return known == null ? null : known.getAuthenticatedContributor();
	}

	public void registerLoginHandler(Object loginHandler) {
		if (loginHandler != null && !(loginHandler instanceof ILoginHandler) && !(loginHandler instanceof ILoginHandler2)) {
			throw new IllegalArgumentException("A login handler is an ILoginHandler or an ILoginHandler2"); //$NON-NLS-1$
		}
		this.loginHandler = loginHandler;
	}

	public void addLoginParticipant(ILoginParticipant participant) {
		synchronized (loginParticipants) {
			if (!loginParticipants.contains(participant)) {
				loginParticipants.add(participant);
			}
		}
	}

	public void removeLoginParticipant(ILoginParticipant participant) {
		synchronized (loginParticipants) {
			loginParticipants.remove(participant);
		}
	}

	private List<ILoginParticipant> loginParticipants() {
		synchronized (loginParticipants) {
			return new ArrayList<ILoginParticipant>(loginParticipants);
		}
	}

	public ILoginInfo2 getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(ILoginInfo2 loginInfo) {
		this.loginInfo = loginInfo;
	}

	public boolean getAutoLogin() {
		return autoLogin;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	public boolean getSavePassword() {
		return savePassword;
	}

	public void setSavePassword(boolean savePassword) {
		this.savePassword = savePassword;
	}

	public int getState() {
		return state;
	}

	public int getErrorState() {
		return errorState;
	}

	/**
	 * Sets the error state and the error that caused it (null for none).
	 */
	public void setErrorState(int errorState, Throwable error) {
		this.errorState = errorState;
		if (error != null) {
			this.lastError = error;
		}
	}

	/**
	 * Sets the error state that a failed call to the server calls for: an authentication error,
	 * or an I/O error where the server could not be reached.
	 */
	void noteFailure(Throwable error) {
		if (error instanceof AuthenticationException) {
			setErrorState(ERROR_STATE_AUTHENTICATION, error);
		} else if (isIOFailure(error)) {
			setErrorState(ERROR_STATE_IO, error);
		} else {
			lastError = error;
		}
	}

	private static boolean isIOFailure(Throwable error) {
		for (Throwable cause = error; cause != null; cause = cause.getCause()) {
			if (cause instanceof IOException) {
				return true;
			}
			if (cause.getCause() == cause) {
				break;
			}
		}
		return false;
	}

	/**
	 * @return the debug mode: 1 has each content call wait for the connection timeout first, to
	 *         test timeouts and cancellation; 0, the default, is none
	 */
	public int getDebugMode() {
		return debugMode;
	}

	/**
	 * @throws IllegalStateException where the repository service keeps this repository: only an
	 *             unmanaged repository may take a debug mode
	 */
	public void setDebugMode(int mode) {
		for (ITeamRepository kept : TeamPlatform.getTeamRepositoryService().getTeamRepositories()) {
			if (kept == this) {
				throw new IllegalStateException("A debug mode is for unmanaged repositories only"); //$NON-NLS-1$
			}
		}
		this.debugMode = mode;
	}

	/**
	 * @return the connection timeout, in seconds
	 */
	public int getConnectionTimeout() {
		return connectionTimeout;
	}

	/**
	 * @param timeout the connection timeout, in seconds; 0 waits without end
	 */
	public void setConnectionTimeout(int timeout) {
		this.connectionTimeout = timeout;
		teamServer.setConnectionTimeout(timeout * 1000);
	}

	public void setProxy(String host, String type, int port, String userId, String password) {
		teamServer.setProxy(host, type, port, userId, password);
	}

	public IRetryPolicy getRetryPolicy() {
		return retryPolicy;
	}

	public void setRetryPolicy(IRetryPolicy retryPolicy) {
		this.retryPolicy = retryPolicy == null ? IRetryPolicy.DEFAULT : retryPolicy;
	}

	public Throwable getLastError() {
		return lastError;
	}

	public void registerOAuthHandler(IOAuthHandler oauthHandler) {
		this.oauthHandler = oauthHandler;
		teamServer.setOAuthHandler(oauthHandler);
		synchronized (this) {
			if (rawRestServiceClient != null) {
				rawRestServiceClient.setOAuthHandler(oauthHandler);
			}
		}
	}

	public IItemManager itemManager() {
		return itemManager;
	}

	public IContentManager contentManager() {
		return contentManager;
	}

	public IContributorManager contributorManager() {
		return contributorManager;
	}

	public IExternalUserRegistryManager externalUserRegistryManager() {
		return externalUserRegistryManager;
	}

	public IStatistics statistics() {
		return statistics;
	}

	RemoteTeamServer getServer() {
		return teamServer;
	}

	/**
	 * The client library of the given interface, made on first request by the factory the
	 * resource {@value #CLIENT_LIBRARIES_RESOURCE} names for it.
	 *
	 * @return the library, or null where no factory is known for the interface
	 */
	public Object getClientLibrary(Class clientLibraryClass) {
		synchronized (clientLibraries) {
			Object library = clientLibraries.get(clientLibraryClass);
			if (library == null) {
				ClientLibraryFactory factory = createFactory(clientLibraryClass);
				if (factory == null) {
					return null;
				}
				library = factory.createClientLibrary(this);
				clientLibraries.put(clientLibraryClass, library);
			}
			return library;
		}
	}

	private static ClientLibraryFactory createFactory(Class clientLibraryClass) {
		String factoryName = getClientLibraryFactories().getProperty(clientLibraryClass.getName());
		if (factoryName == null) {
			return null;
		}
		ClassLoader loader = clientLibraryClass.getClassLoader();
		if (loader == null) {
			loader = TeamRepository.class.getClassLoader();
		}
		try {
			Class factoryClass = Class.forName(factoryName.trim(), true, loader);
			return (ClientLibraryFactory) factoryClass.getDeclaredConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(MessageFormat.format("The factory {0} of the client library {1} can''t be made", factoryName, clientLibraryClass.getName()), e); //$NON-NLS-1$
		}
	}

	private static synchronized Properties getClientLibraryFactories() {
		if (clientLibraryFactories == null) {
			Properties factories = new Properties();
			InputStream in = TeamRepository.class.getResourceAsStream(CLIENT_LIBRARIES_RESOURCE);
			if (in == null) {
				throw new IllegalStateException("The resource " + CLIENT_LIBRARIES_RESOURCE + " is missing"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			try {
				try {
					factories.load(in);
				} finally {
					in.close();
				}
			} catch (IOException e) {
				throw new IllegalStateException("The resource " + CLIENT_LIBRARIES_RESOURCE + " can't be read", e); //$NON-NLS-1$ //$NON-NLS-2$
			}
			clientLibraryFactories = factories;
		}
		return clientLibraryFactories;
	}

	public synchronized ITeamRawRestServiceClient getRawRestServiceClient() {
		if (rawRestServiceClient == null) {
			rawRestServiceClient = new TeamRawRestServiceClient(teamServer);
			rawRestServiceClient.setOAuthHandler(oauthHandler);
		}
		return rawRestServiceClient;
	}

	public ITeamRepository teamRepository() {
		return this;
	}

	/**
	 * Runs the calls to the services with the monitor as the one whose cancellation stops them.
	 */
	public <T> T callCancelableService(IServiceRunnable<T> runnable, IProgressMonitor monitor) throws TeamRepositoryException {
		TeamServiceCallContextImpl.pushCallContext(monitor);
		try {
			return runnable.run(monitor);
		} finally {
			TeamServiceCallContextImpl.popCallContext();
		}
	}

	/**
	 * The certificate chain the server of this repository presented on the last TLS connection,
	 * or <code>null</code>.
	 */
	public X509Certificate[] getServerCertificatePath() {
		return teamServer.getServerCertificatePath();
	}

	/**
	 * The object through which the services of the interface are called on the server of this
	 * repository.
	 */
	public Object getServiceInterface(Class serviceInterface) {
		synchronized (serviceInterfaces) {
			Object service = serviceInterfaces.get(serviceInterface);
			if (service == null) {
				Object remote = teamServer.getService(serviceInterface).getImplementation();
				ClassLoader loader = serviceInterface.getClassLoader();
				if (loader == null) {
					loader = TeamRepository.class.getClassLoader();
				}
				service = Proxy.newProxyInstance(loader, new Class[] { serviceInterface }, new ServiceCall(serviceInterface, remote));
				serviceInterfaces.put(serviceInterface, service);
			}
			return service;
		}
	}

	public IRepositoryRemoteService getServerRepositoryRemoteService() {
		return (IRepositoryRemoteService) getServiceInterface(IRepositoryRemoteService.class);
	}

	public IQueryService getQueryService() {
		return (IQueryService) getServiceInterface(IQueryService.class);
	}

	public IExternalUserRegistryService getExternalUserRegistryService() {
		return (IExternalUserRegistryService) getServiceInterface(IExternalUserRegistryService.class);
	}

	/**
	 * Calls a service of the server: counts the call in the statistics, tries a failed call again
	 * as the retry policy says, and sets the error state from how the call ended.
	 */
	private class ServiceCall implements InvocationHandler {
		private final Class serviceInterface;

		private final Object remote;

		ServiceCall(Class serviceInterface, Object remote) {
			this.serviceInterface = serviceInterface;
			this.remote = remote;
		}

		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			if (method.getDeclaringClass() == Object.class) {
				if (method.getName().equals("equals")) { //$NON-NLS-1$
					return Boolean.valueOf(proxy == args[0]);
				}
				if (method.getName().equals("hashCode")) { //$NON-NLS-1$
					return Integer.valueOf(System.identityHashCode(proxy));
				}
				return toString();
			}
			String serviceName = serviceInterface.getName();
			for (int attempt = 1;; attempt++) {
				long start = System.currentTimeMillis();
				try {
					Object result = method.invoke(remote, args);
					statistics.serviceCalled(serviceInterface, method, System.currentTimeMillis() - start);
					setErrorState(ERROR_STATE_NONE, null);
					return result;
				} catch (InvocationTargetException e) {
					statistics.serviceCalled(serviceInterface, method, System.currentTimeMillis() - start);
					Throwable failure = e.getCause();
					noteFailure(failure);
					IRetryPolicy policy = retryPolicy;
					if (attempt > policy.getMaxRetries(serviceName, method) || !policy.isRetryable(serviceName, method, failure)) {
						throw failure;
					}
					policy.pauseBeforeRetry(serviceName, method, attempt);
				}
			}
		}

		public String toString() {
			return "service " + serviceInterface.getName() + " of " + repositoryURI; //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public String toString() {
		return "TeamRepository[" + repositoryURI + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	}

}
