package com.ibm.team.repository.client.login;

/**
 * Logs in with a user id and a password. The user id is a login property; the password is the
 * secured login property kept under the user id.
 */
public class UsernameAndPasswordLoginInfo extends AbstractPasswordLoginInfo {

	public UsernameAndPasswordLoginInfo() {
		this(null, null);
	}

	public UsernameAndPasswordLoginInfo(String username, String password) {
		super(password);
		setUsername(username);
	}

	public String getUsername() {
		return getLoginProperty(USER_ID);
	}

	public void setUsername(String username) {
		setLoginProperty(USER_ID, username);
	}

	@Override
	protected String getPasswordKey() {
		return getUsername();
	}
}
