package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;

/**
 * This class defines the interface that the authentication modules must provide 
 */
public interface AuthenticationService {

  /**
   * Get the admin authentication module
   * @return AuthenticationModule
   **/
	public AuthenticationModule getAdminModule();

  /**
   * Get the API authentication module
   * @return AuthenticationModule
   **/
	public AuthenticationModule getApiModule();

  /**
   * Get the search authentication module
   * @return AuthenticationModule
   **/
	public AuthenticationModule getSearchModule();

  /**
   * Set the Admin authentication module
   * @param module AuthenticationModule
   **/
	public void setAdminModule(AuthenticationModule module);

  /**
   * Set the API authentication module
   * @param module AuthenticationModule
   **/
	public void setApiModule(AuthenticationModule module);

  /**
   * Set the Search authentication module
   * @param module AuthenticationModule
   **/
	public void setSearchModule(AuthenticationModule module);

	/**
	 * Called to determine whether the system is in an allowed shutdown mode.
	 * @return boolean true if system will allow shutdown request, false otherwise.
	 */
	public boolean isShutdownAllowed();
	
	/**
	 * Called to run a simple determination of whether it's the first login which must be
	 * interpreted as this is a system setup.
	 * @return true if this is the first time the user logs in to the application, false otherwise
	 */
	public boolean isInitialLogin();

	/**
	 * Returns and removes the last error associated with the ID passed.
 	 * @param id The ID to which an exception object was associated
	 * @return An ExtendedException or subclass, null if not found
	 */
	public ExtendedException retrieveLastError(String id);

	/**
	 * Stores an error as the last error associated with the ID passed.
	 * @param id The ID to associate the error with
	 * @param error The error object
	 */
	public void insertLastError(String id, ExtendedException error);


}
