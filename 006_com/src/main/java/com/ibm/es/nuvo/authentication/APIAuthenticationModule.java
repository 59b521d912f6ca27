package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.configuration.ConfigurationManagerException;
import com.ibm.es.nuvo.configuration.SettingsConfigurationManager;

/**
 * validate ignores userId and accepts only the API password. changePassword checks the original
 * against the stored password.
 */
public class APIAuthenticationModule extends DefaultAuthenticationModule {

	private AuthenticationData authData = null;

	public APIAuthenticationModule() {
		SettingsConfigurationManager configMgr = SettingsConfigurationManager.getConfigurationManager();

		// A settings snapshot taken at construction. saveData replaces it after each stored
		// update.
		authData = (AuthenticationData) configMgr.getSettings(SettingsConfigurationManager.SettingsType.AuthenticationData);
	}


	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.authentication.AuthenticationModule#changePassword(java.lang.String, java.lang.String, java.lang.String)
	 */
	public void changePassword(String userId, String originalPwd, String newPwd) throws AuthenticationException, ConfigurationManagerException, ExtendedException {

		// Check that the user supplied the original password correctly.
		if (originalPwd == null || !originalPwd.equals(authData.getPassword())) {
			// They didn't - which is indicated to the user interface by throwing
			// an AuthenticationException
			Message msg = new Message("G0113E.PASSWORD_CHANGE_BAD_ORIGINAL_PWD");
			throw new AuthenticationException(msg, this);
		}

		// save the password
		authData.setPassword(newPwd);

		// update the file.
		saveData();

	}


	/**
	 * @see com.ibm.es.nuvo.authentication.AuthenticationModule#generatePassword(java.lang.String, java.lang.String)
	 */
	@Override
	public String generatePassword(String userId, String seed) throws ExtendedException {

		// Generates a new password, updates the settings file and returns the generated
		// password in clear text.
		String newPass = super.generatePassword(userId, seed);
		// Held in clear text in memory. AuthenticationData encrypts it only when it writes the
		// settings file.
		authData.setApiPassword(newPass);
		saveData();
		return newPass;
	}


	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.authentication.AuthenticationModule#doesPasswordExist()
	 */
	public boolean doesPasswordExist() {
		return authData.doesApiPasswordExist();
	}

	/* (non-Javadoc)
	 * @see com.ibm.es.nuvo.authentication.AuthenticationModule#renameUserId(java.lang.String, java.lang.String)
	 */
	public void renameUserId(String originalUserId, String newUserId)
			throws ConfigurationManagerException, ExtendedException {
		// Not implemented
		throw new RuntimeException("not supported");
	}


	/**
	 * @see com.ibm.es.nuvo.authentication.AuthenticationModule#validate(java.lang.String, java.lang.String)
	 */

	public boolean validate(String userId, String pwd) throws ExtendedException {
		boolean valid = false;

		// A null password is never valid, even when no API password is stored.
		if (pwd != null) {
			if (pwd.equals(authData.getApiPassword())) {
				valid = true;
			}
		}
		return valid;
	}

	/**
	 * Synchronized so concurrent saves do not interleave their fetch, copy and store steps. It
	 * copies only the API password into a fresh update object, then keeps that object so later
	 * reads see the stored state.
	 */
	private synchronized void saveData() throws ExtendedException {
		// Update the password
		SettingsConfigurationManager configMgr = SettingsConfigurationManager.getConfigurationManager();
		AuthenticationData newAuthData = (AuthenticationData) configMgr.getSettingsForUpdate(SettingsConfigurationManager.SettingsType.AuthenticationData);
		newAuthData.setApiPassword(authData.getApiPassword());
		configMgr.updateStateObject(SettingsConfigurationManager.SettingsType.AuthenticationData, newAuthData);

		authData = newAuthData;
	}
	
	/**
	 * Returns null when the stored API password cannot be decrypted.
	 */
	public String getPassword() {
		try {
			return authData.getApiPassword();
		} catch (ExtendedException e) {
			return null;
		}
	}
	
	public String getUserId() {
		return null;
	}
}
