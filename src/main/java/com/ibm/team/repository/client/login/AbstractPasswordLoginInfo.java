package com.ibm.team.repository.client.login;

import java.util.Properties;

import com.ibm.team.repository.client.SavedPasswordNotObtainedException;

/**
 * A way to log in with a password: the password is the secured login property, kept under a key
 * that each way names (the user id, the file it opens, ...).
 */
public abstract class AbstractPasswordLoginInfo extends AbstractLoginInfo {

	private String password;

	protected AbstractPasswordLoginInfo(String password) {
		this.password = password;
	}

	/**
	 * @return the key of the password among the secured login properties, or null while there is
	 *         nothing to key it by
	 */
	protected abstract String getPasswordKey();

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void clearPassword() {
		password = null;
	}

	@Override
	public boolean hasPassword() {
		return password != null;
	}

	@Override
	public Properties getSecuredLoginProperties() throws SavedPasswordNotObtainedException {
		Properties secured = new Properties();
		String key = getPasswordKey();
		if (key != null && password != null) {
			secured.setProperty(key, password);
		}
		return secured;
	}

	@Override
	public void setSecuredLoginProperties(Properties properties) {
		String key = getPasswordKey();
		if (properties != null && key != null) {
			password = properties.getProperty(key);
		}
	}
}
