package com.ibm.team.social.common.contentlibrary;

/**
 * Represents a credential as an object that implements the user name,
 * password and domain description of the credentials. It is shared between the
 * user and the host. The credential class contains all the essential credential
 * information.
 */

public final class SiteNetworkCredential {

	// ---- members ----- //
	public String _userName;
	/**
	 * The fields are public and not final. Making the class final does not stop callers from
	 * changing the user name, password or domain after construction.
	 */
	public String _password;
	public String _domain;

	// ---- constructor ---- //
	public SiteNetworkCredential(String userName, String password, String domain) {
		this._userName = userName;
		this._password = password;
		this._domain   = domain;
	}

	// ---- properties ---- //
	/**
	 * The user name of the network credential.
	 */
	public String getUserName() {
		return _userName;
	}

	/**
	 * A complete password needed to gain access to the network resource.
	 */
	public String getPassword() {
		return _password;
	}

	/**
	 * A complete domain of the network credential.
	 */
	public String getDomain() {
		return _domain;
	}

}
