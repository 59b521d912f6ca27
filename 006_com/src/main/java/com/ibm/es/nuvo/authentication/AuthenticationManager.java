package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.GlobalConfiguration;
import com.ibm.es.nuvo.configuration.SettingsConfigurationManager;
import com.ibm.es.nuvo.logging.Loggers;

import java.io.File;
import java.util.HashMap;

/**
 * The AuthenticationManager is the object that manages access to the admin, API and search
 * authentication modules.
 */
public class AuthenticationManager implements AuthenticationService {

	public static final String		AuthenticationSessionIdAttributeName = "nuvo.j_session_id";

	/**
	 * Created by the first getInstance call. The constructor is private.
	 */
	private static AuthenticationManager authenticationManager = null;

	private AuthenticationModule adminModule  = null;
	private AuthenticationModule apiModule    = null;
	/**
	 * getInstance never sets this, so it stays null until setSearchModule is called.
	 */
	private AuthenticationModule searchModule = null;

  /**
   * A table of errors, each associated with a key until the error
   * is retrieved for that key.
   */
	private HashMap<String, ExtendedException> errorMap = new HashMap<String, ExtendedException>() ;

  /**
   * Get the default instance of the AuthenticationManager.
   * @return AuthenticationManager
   **/
	public static AuthenticationManager getInstance() {
		// The first call builds the API module and an admin module chosen by the stored
		// authentication type. Later calls return the same instance.
		if (authenticationManager == null) {
			authenticationManager = new AuthenticationManager();

			// Create an API module.
			authenticationManager.setApiModule(new APIAuthenticationModule());

			// Create an admin module from parameters stored in the authentication file.
			SettingsConfigurationManager configMgr = SettingsConfigurationManager.getConfigurationManager();
			AuthenticationData authData = (AuthenticationData) configMgr.getSettings(SettingsConfigurationManager.SettingsType.AuthenticationData);

			// If reading the stored password fails, the error is logged and adminModule stays
			// null. isInitialLogin then reports true.
			try {
				AuthenticationData.AuthenticationType authType = authData.getAuthenticationType();
				AuthenticationModule authModule = null;

				// Only the property-file module gets a password. LDAP gets the server name and
				// port, and LocalOS gets only the user ID.
				if (authType == AuthenticationData.AuthenticationType.PropertyFile) {
					authModule = new PropertyFileAuthenticationModule(authData.getUserId(), authData.getPassword());
				}
				else if (authType == AuthenticationData.AuthenticationType.Ldap) {
					authModule = new LDAPAuthenticationModule(authData.getUserId(), authData.getServerName(), authData.getServerPort());
				}
				else if (authType == AuthenticationData.AuthenticationType.LocalOS) {
					authModule = new LocalOSAuthenticationModule(authData.getUserId());
				}

				authenticationManager.setAdminModule(authModule);
			}
			catch (ExtendedException e) {
				Loggers.logger.log(e);
			}
		}
		return authenticationManager;
	}


	private AuthenticationManager() {

	}

  /**
   * Get the Admin authentication module
   * @return AuthenticationModule
   **/
	public AuthenticationModule getAdminModule() {
		return adminModule;
	}

  /**
   * Get the API authentication module
   * @return AuthenticationModule
   **/
	public AuthenticationModule getApiModule() {
		return apiModule;
	}

  /**
   * Get the Search module
   * @return AuthenticationModule
   **/
	public AuthenticationModule getSearchModule() {
		return searchModule;
	}

  /**
   * Set the admin authentication module
   * @param module AuthenticationModule
   **/
	public void setAdminModule(AuthenticationModule module) {
		adminModule = module;
	}

  /**
   * Set the API authentication module
   * @param module AuthenticationModule
   **/
	public void setApiModule(AuthenticationModule module) {
		apiModule = module;
	}

  /**
   * Set the Search authentication module
   * @param module AuthenticationModule
   **/
	public void setSearchModule(AuthenticationModule module) {
		searchModule = module;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.authentication.AuthenticationService#isShutdownAllowed()
	 */
	public boolean isShutdownAllowed() {

		// Check to see if the shutdown file is present.  If it is, then shutdown
		// is allowed.

		String shutdownFileName = GlobalConfiguration.getConfiguration().getShutdownFileName();

		// Only the file's presence is checked, never its content.
		File shutdownFile = new File(shutdownFileName);

		return shutdownFile.exists();
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.authentication.AuthenticationService#isInitialLogin()
	 */
	public boolean isInitialLogin() {
		try {
			// A missing admin module counts as an initial login, and so does a failed check.
			return adminModule == null || adminModule.isDefaultLogin();
		} catch (ExtendedException e) {
			Loggers.logger.log(e);
			return true;
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.authentication.AuthenticationService#retrieveLastError(java.lang.String)
	 */

	public ExtendedException retrieveLastError(String id) {
		// remove makes each error retrievable only once. An unknown id gives null.
		ExtendedException lastError = errorMap.remove(id);
		return lastError;
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.authentication.AuthenticationService#insertLastError(java.lang.String, com.ibm.es.nuvo.common.ExtendedException)
	 */

	public void insertLastError(String id, ExtendedException error) {
		// A second insert for the same id replaces the earlier error.
		errorMap.put(id, error);
	}
}
