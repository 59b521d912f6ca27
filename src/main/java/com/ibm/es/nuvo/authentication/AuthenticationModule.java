package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.configuration.ConfigurationManagerException;

/**
 * Defines interface for external authentication modules.
 */
public interface AuthenticationModule {

	public String getDefaultUserId();
	public String getDefaultPassword();

	/**
	 * May return null. APIAuthenticationModule.getUserId always does.
	 */
	public String getUserId();
	public String getPassword();

	public String getServerHostName();
	/**
	 * An int here, while AuthenticationData keeps the port as the String read from its file.
	 */
	public int    getServerPort();

	/** Called to validate the credentials passed.
     * @return true if the user ID and password combination is valid, false otherwise
     */
	public boolean validate(String userId, String pwd) throws ExtendedException;

	/**
	 * Called to change the password for the user specified.
	 * @param userId The user ID
	 * @param originalUserPwd The current user password
	 * @param pwd The new user password
	 * @throws AuthenticationException Thrown if the original password is not correctly supplied
	 * @throws ConfigurationManagerException Thrown if it is not possible to save the user information in the indicated config file.
	 * @throws ExtendedException Thrown if the password cannot be changed.
	 */
	public void changePassword(String userId, String originalUserPwd, String pwd) throws AuthenticationException, ConfigurationManagerException, ExtendedException;

	/**
	 * Generates a random password for the user specified.
	 * @param userId The user ID to change
	 * @param seed The seed to use in the generation of the password
	 * @throws ExtendedException Thrown if the password cannot be generated
	 * @return The generated password.
	 */
        public String generatePassword(String userId, String seed) throws ExtendedException;

    /**
     * Called to determine if the user has been assigned a password
	 * @return true if a password exists, false otherwise
     */
	public boolean doesPasswordExist();

	/**
	 * Called to run a simple determination of whether it's the first login of this
	 * user.
	 * @return true if this is the first time the user logs in to the application, false otherwise
	 */
	public boolean isDefaultLogin() throws ExtendedException;

	/**
	 * Renames the userId.
	 * @param originalUserId The user ID to change
	 * @param newUserId The new user ID
	 * @throws ConfigurationManagerException thrown if it is not possible to save configuration information to the indicated config file
	 * @throws ExtendedException thrown if the user ID cannot be renamed
	 */
    public void renameUserId(String originalUserId, String newUserId) throws ConfigurationManagerException, ExtendedException;

}
