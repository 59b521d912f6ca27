package com.ibm.team.repository.client;

import java.util.Properties;

/**
 * The credentials an {@link ILoginHandler2} gives to log in with.
 */
public interface ILoginInfo2 {

	/**
	 * What kind of login info this is.
	 */
	public String getId();

	public boolean hasPassword();

	/**
	 * The properties that can be saved in the clear.
	 */
	public Properties getLoginProperties();

	public void setLoginProperties(Properties properties);

	/**
	 * The properties that are saved only in secure storage.
	 */
	public Properties getSecuredLoginProperties() throws SavedPasswordNotObtainedException;

	public void setSecuredLoginProperties(Properties properties);
}
