package com.ibm.team.repository.client;

/**
 * A login info whose secured properties (such as a saved password) are read only when a login
 * needs them, through the callback it is given.
 */
public interface IDeferredSecuredLoginInfo extends ILoginInfo2 {

	/**
	 * Fills in the secured properties of a login info just before the login uses them.
	 */
	public interface ISecuredLoginPropertiesCallback {
		public void fetchSecuredLoginProperties(ILoginInfo2 loginInfo) throws SavedPasswordNotObtainedException;
	}

	/**
	 * Sets the callback that is asked for the secured properties when a login needs them.
	 */
	public void setSecuredLoginPropertiesCallback(ISecuredLoginPropertiesCallback callback);
}
