package com.ibm.team.build.internal.scm;

import com.ibm.team.build.internal.client.ProxyHelper;
import com.ibm.team.filesystem.client.internal.utils.RepositoryRegistry;
import com.ibm.team.filesystem.client.util.IRepositoryRecord;
import com.ibm.team.repository.client.ILoginHandler2;
import com.ibm.team.repository.client.ILoginInfo2;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.login.IAliasChooser;
import com.ibm.team.repository.client.login.SSLCertificateLoginInfo;
import com.ibm.team.repository.client.login.SmartCardLoginInfo;
import com.ibm.team.repository.client.login.UsernameAndPasswordLoginInfo;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.client.AuthenticationException;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Stores and manages repositories that are contributors to source control<br>
 * <p>
 * Maintains a list of team repository references which can be looked up by URL.
 * </p>
 */
public class RepositoryManager {
   /**
    * Receives progress messages. Every use in this class allows a null console.
    */
   public static interface IConsole {
        void print(String message);
    }
    
    /**
     * Keyed by the canonical URI, so a URI with or without its trailing "/" maps to the same
     * entry.
     */
    private Map<String, ITeamRepository> repositories = new HashMap<String, ITeamRepository>();
    // repository URLs are added upon authentication failures to avoid
    // retrying authentication time and time again.
    private Set<String> authFailures = new HashSet<String>();

    /**
     * Constructs a new {@link RepositoryManager} and inserts
     * <code>repository</code>
     * 
     * @param repository
     *            the team repository to register
     * @return the constructed manager
     */
    public static RepositoryManager createWith(ITeamRepository repository) {
        // A null repository is ignored by add, which gives an empty manager.
        RepositoryManager manager = new RepositoryManager();
        manager.add(repository);
        return manager;
    }

    /**
     * Registry file that holds URL + UID / password combinations<br>
     * 
     * @see IRepositoryRecord
     */
    public static RepositoryManager createFromRegistryFile(File registryFile, IConsole console) {
        // Each record is tried as username and password first, then certificate and password, then
        // smart card with a username. A record matching none leaves the repository null, and add
        // skips it.
        RepositoryManager repositorymanager = new RepositoryManager();
        
        RepositoryRegistry registry = new RepositoryRegistry(registryFile);
        
        Iterator<IRepositoryRecord> iterator = registry.iterator();
        while(iterator.hasNext()) {
            IRepositoryRecord nextRecord = iterator.next();
            ITeamRepository teamRepository = null;
            if(    nextRecord.getUsername() != null
                && nextRecord.getPassword() != null) {
                // This is the only registry branch that hands the account credentials to the proxy
                // setup.
                teamRepository = getTeamRepository(nextRecord.getUrl(), nextRecord.getUsername(), nextRecord.getPassword(), console);
                updateCredentialsFromUsernameAndPassword(teamRepository, nextRecord.getUsername(), nextRecord.getPassword());
            } else if(    nextRecord.getCertficiateLocation() != null
                       && nextRecord.getPassword() != null) {
                teamRepository = getTeamRepository(nextRecord.getUrl(), console);
                updateCredentialsFromCertificateFile(teamRepository, nextRecord.getCertficiateLocation(), nextRecord.getPassword());
            } else if(nextRecord.isSmartCard() && nextRecord.getUsername() != null) {
                teamRepository = getTeamRepository(nextRecord.getUrl(), console);
                updateCredentialsFromSmartCard(teamRepository, nextRecord.getUsername());
            }
            repositorymanager.add(teamRepository);
        }

        return repositorymanager;
    }
    
    /**
     * @param repositoryAddress
     *            the team repository URL
     * @param userId
     *            the username to authenticate with
     * @param password
     *            the user password to authenticate with
     * @return a new {@link RepositoryManager}, containing the created
     *         repository
     */
    public static RepositoryManager createForUsernameAndPassword(
            String repositoryAddress, String userId, String password, IConsole console) {
        ITeamRepository teamRepository = getTeamRepository(
                repositoryAddress, userId, password, console);
        updateCredentialsFromUsernameAndPassword(teamRepository, userId, password);
        
        return createWith(teamRepository);
    }

    /**
     * @param repositoryAddress
     *            the team repository URL
     * @param certificateFile
     *            the {@link java.io.File} that contains the certificate used to
     *            authenticate
     * @param password
     *            the password to authenticate with
     * @return a new {@link RepositoryManager}, containing the created
     *         repository
     * @throws IllegalArgumentException
     *             if <code>certificateFile</code> does not exist
     */
    public static RepositoryManager createForCertificateFile(
            String repositoryAddress, File certificateFile, String password, IConsole console) {
        // Only existence is checked. The path is made absolute before it reaches the login info.
        if (!certificateFile.exists()) {
            throw new IllegalArgumentException(ScmMessages.RepositoryManager_CERTIFICATE_FILE_MUST_EXIST);
        }
        
        ITeamRepository teamRepository = getTeamRepository(repositoryAddress, console);
        updateCredentialsFromCertificateFile(teamRepository, certificateFile.getAbsolutePath(), password);

        return createWith(teamRepository);
    }

    /**
     * @param repositoryAddress
     *            the team repository URL
     * @param alias
     *            the alias used to authenticate
     * @return a new {@link RepositoryManager}, containing the created
     *         repository
     */	
    public static RepositoryManager createForSmartCard(
            String repositoryAddress, String alias, IConsole console) {
        ITeamRepository teamRepository = getTeamRepository(repositoryAddress, console);
        updateCredentialsFromSmartCard(teamRepository, alias);

        return createWith(teamRepository);
    }
    
    private static ITeamRepository getTeamRepository(String repositoryAddress, String userId, String password, IConsole console) {
        // The proxy is set only when ProxyHelper names a host for this address. The account user
        // and password are passed along when picking the proxy login.
        ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(repositoryAddress);
        String proxyHostName = ProxyHelper.getProxyHost(repositoryAddress);
        if (proxyHostName != null) {
            int proxyPort = ProxyHelper.getProxyPort(repositoryAddress);
            String proxyUserId = ProxyHelper.getProxyUser(repositoryAddress, userId);
            String proxyPassword = ProxyHelper.getProxyPassword(repositoryAddress, password);
            teamRepository.setProxy(proxyHostName, ProxyHelper.getProxyType(repositoryAddress), proxyPort, proxyUserId,
                    proxyPassword);
            if (console != null) {
                // The bound values are the proxy host, then the port and the repository address.
                console.print(NLS.bind(ScmMessages.RepositoryManager_USING_PROXY, proxyHostName, new Object[] { proxyPort, repositoryAddress }));    
            }
        } else {
            if (console != null) {
                console.print(NLS.bind(ScmMessages.RepositoryManager_NOT_USING_PROXY, repositoryAddress, new Object[] {}));    
            }
        }
        return teamRepository;
    }

    /**
     * This variant never sets a proxy and always reports that none is used. The certificate and
     * smart card paths use it.
     */
    private static ITeamRepository getTeamRepository(String repositoryAddress, IConsole console) {
        ITeamRepository teamRepository = TeamPlatform.getTeamRepositoryService().getUnmanagedRepository(repositoryAddress);
        if (console != null) {
            console.print(NLS.bind(ScmMessages.RepositoryManager_NOT_USING_PROXY, repositoryAddress, new Object[] {}));    
        }
        return teamRepository;
    }
    
    
    /**
     * This only registers the handler. No login happens until login is called.
     */
    private static void updateCredentialsFromUsernameAndPassword(ITeamRepository teamRepository, String userId, String password) {
        teamRepository.registerLoginHandler(new LoginHandler(userId, password));        
    }
    
    private static void updateCredentialsFromCertificateFile(ITeamRepository teamRepository, String certificateLocation, String password) {
        teamRepository.registerLoginHandler(new CertificateLoginHandler(certificateLocation, password));        
    }
    
    private static void updateCredentialsFromSmartCard(ITeamRepository teamRepository, String alias) {
        teamRepository.registerLoginHandler(new SmartCardLoginHandler(alias));        
    }

    /**
     * Holds the login info shared by the login handlers
     */
    private static abstract class AbstractLoginHandler {

        /**
         * Fixed at construction, so every challenge answers with the same credentials.
         */
        private final ILoginInfo2 loginInfo;

        protected AbstractLoginHandler(ILoginInfo2 loginInfo)
        {
            this.loginInfo = loginInfo;
        }

        protected final ILoginInfo2 getLoginInfo()
        {
            return loginInfo;
        }
        
    }

	/**
	 * Implementation of {@link ILoginHandler2}
	 */
    private static abstract class AbstractLoginHandler2 extends AbstractLoginHandler implements ILoginHandler2
    {
        protected AbstractLoginHandler2(ILoginInfo2 loginInfo)
        {
            super(loginInfo);
        }

		/**
		 * Returns the same info on every challenge.
		 */
		@Override
		public ILoginInfo2 challenge(ITeamRepository repository)
		{
			return getLoginInfo();
		}
    }

    /**
     * Standard login/password authentication
     * Extension of {@link AbstractLoginHandler}
     */
    private static class LoginHandler extends AbstractLoginHandler implements
    		ITeamRepository.ILoginHandler, ITeamRepository.ILoginHandler.ILoginInfo
    {
        /**
         * Serves the older ILoginHandler interface. It acts as its own login info and reads the
         * user and password from the stored UsernameAndPasswordLoginInfo.
         */
        private LoginHandler(String userId, String password)
        {
			super(new UsernameAndPasswordLoginInfo(userId, password));
        }

		@Override
		public ITeamRepository.ILoginHandler.ILoginInfo challenge(ITeamRepository repository)
		{
			return this;
		}

		@Override
		public String getPassword()
		{
			return getUsernameAndPasswordLoginInfo().getPassword();
		}

		@Override
		public String getUserId()
		{
			return getUsernameAndPasswordLoginInfo().getUsername();
		}
		
		private UsernameAndPasswordLoginInfo getUsernameAndPasswordLoginInfo()
		{
			// The cast holds because the constructor always supplies a
			// UsernameAndPasswordLoginInfo.
			return (UsernameAndPasswordLoginInfo) getLoginInfo();
		}
    }
    
    
    /**
     * Certificate file access control/authentication
     * Extension of {@link AbstractLoginHandler2}
     */
    private static class CertificateLoginHandler extends AbstractLoginHandler2
    {
        /**
         * The filename is used as passed. The registry path passes the record's location
         * unchanged.
         */
        private CertificateLoginHandler(String filename, String password) {  
            super(new SSLCertificateLoginInfo(filename, password));
        }
    }
    
    /**
     * SmartCard authentication
     * Extension of {@link AbstractLoginHandler2}
     */
    private static class SmartCardLoginHandler extends AbstractLoginHandler2 {

        public SmartCardLoginHandler(String alias) {
			super(createSmartCardLoginInfo(alias));
        }

        private static SmartCardLoginInfo createSmartCardLoginInfo(String alias)
        {
			IAliasChooser chooser = createAliasChooser(alias);
			return new SmartCardLoginInfo(chooser);
        }

        private static IAliasChooser createAliasChooser(final String alias) {
            
            // Picks the alias only on an exact, case-sensitive match, and returns null when no
            // offered alias matches.
            return new IAliasChooser() {
				@Override
				public String chooseAlias(List<String> aliases) {
					for (String candidate : aliases) {
						if (candidate.equals(alias)) {
							return candidate;
						}
					}
	                return null;
				}
            };
        }
        
    }

    /**
     * Adds <code>repository</code> to the list of managed repositories
     * 
     * @param repository
     *            the repository to register
     */
    public void add(ITeamRepository repository) {
        // A null repository is ignored. A repository with the same canonical URI replaces the
        // earlier one.
        if (repository != null) {
            repositories.put(
                            canonicalizeRepositoryURI(repository.getRepositoryURI()),
                            repository);
        }
    }

    /**
     * Flags authentication failure for <code>repository</code>
     * 
     * @param repository
     *            the repository determined to have an authorisation fail<br>
     *            <br>
     *            Adds the repository URI to the set of repositories with which
     *            authentication failed<br>
     *            Throws AuthenticationException
     */
    public void handleAuthenticationFailure(ITeamRepository repository, AuthenticationException e) throws AuthenticationException {
        // Records the failure, then rethrows the same exception so the caller still sees it.
        authFailures.add(canonicalizeRepositoryURI(repository.getRepositoryURI()));
        throw e;
    }

    /**
     * Tests whether a particular repository has a known
     * authentication failure (i.e., has previously been seen to fail).
     * 
     * @param remoteRepositoryURI
     *            the URI of the remote team repository
     * @return <code>true</code> when <code>remoteRepositoryURI</code> is
     *         in {@link #authFailures}<br>
     *         <code>false</code> otherwise
     */
    public boolean hasAuthenticationFailure(String remoteRepositoryURI) {
        return authFailures.contains(canonicalizeRepositoryURI(remoteRepositoryURI));
    }

    /**
     * @return the (potentially <code>null</code>) team repository reference,
     *         null if the repository isn't in the list AND
     *         <code>shouldFailIfDoesntExist</code> is <code>false</code>
     * @throws TeamRepositoryException 
     *             when <code>shouldFailIfDoesntExist</code> is <code>true</code> and
     *             <ul>
     *             <li>authentication previously failed for the repository</li>
     *             <li>the requested repository isn't present in the list</li>
     *             </ul>
     */
    public ITeamRepository getRepository(String scmUri, boolean shouldFailIfDoesntExist)throws TeamRepositoryException {
        // After this step, "x" and "x/" look up the same entry.
        scmUri = canonicalizeRepositoryURI(scmUri);
        // A recorded failure is checked before the lookup, so even a registered repository is
        // withheld after its login failed.
        if (hasAuthenticationFailure(scmUri)) {
            if (shouldFailIfDoesntExist) {
                throw new TeamRepositoryException(NLS.bind(ScmMessages.RepositoryManager_AUTH_PREVIOUSLY_FAILED, scmUri, new Object[] {}));
            } else {
                return null;
            }
        }
        ITeamRepository repo = repositories.get(scmUri);
        // A missing repository gives null when it is not required.
        if (repo == null && shouldFailIfDoesntExist) {
            throw new TeamRepositoryException(NLS.bind(ScmMessages.RepositoryManager_AUTH_INFO_MISSING, scmUri, new Object[] {}));
        }
        return repo;
    }

    /**
     * Attempts to login to <code>repository</code>
     * 
     * @param repository
     *            the repository to login to
     * @param monitor
     *            the {@link IProgressMonitor}, for user and longrunning
     *            operation interaction. May be <code>null</code>
     * @throws TeamRepositoryException
     * @throws AuthenticationException
     *             is thrown when authentication fails
     */
    public void login(ITeamRepository repository, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // The outer catch also receives the exception built from a cancelled login, so both kinds
        // of authentication failure end up in authFailures.
        try {
            try {
                repository.login(monitor);
            } catch (OperationCanceledException ex) {
                // error state 2 is an authentication failure
                if (repository.getErrorState() == 2) {
                    throw asAuthenticationException(repository);
                } else {
                    // Other cancellations propagate without being recorded.
                    throw ex;
                }
            }
        } catch (AuthenticationException e) {
    		handleAuthenticationFailure(repository, e);
        }
    }

    private AuthenticationException asAuthenticationException(
            ITeamRepository repository) {
        // Prefers the repository's last error and wraps non-authentication errors with their
        // cause. With no last error, it falls back to a generic message naming the URI.
        Throwable lastError = repository.getLastError();
        if (lastError != null) {
            if (lastError instanceof AuthenticationException) {
                return (AuthenticationException) lastError;
            } else {
                return new AuthenticationException(lastError.getMessage(),
                        lastError);
            }
        } else {
            return new AuthenticationException(NLS.bind(ScmMessages.RepositoryManager_AUTHENTICATION_FAILED, repository.getRepositoryURI(), new Object[] {}));
        }
    }

    /**
     * Ensure a repository URI is in canonical form for use as key into the
     * repositories and authFailures maps. Currently this means adding a trailing
     * "/" if it is missing.
     */
    private String canonicalizeRepositoryURI(String repositoryURI) {
        // A null URI throws here. An example is ".../ccm", which becomes ".../ccm/".
        if (!repositoryURI.endsWith("/")) { //$NON-NLS-1$
            repositoryURI = repositoryURI + "/"; //$NON-NLS-1$
        }
        return repositoryURI;
    }

}
