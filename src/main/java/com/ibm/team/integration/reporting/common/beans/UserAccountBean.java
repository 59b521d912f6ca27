/*
 * Holds one user's identity as a serializable Principal. The user URL acts as the id and the
 * display name doubles as the Principal name; the mailbox, the functional-user flag and the roles
 * are optional.
 */
package com.ibm.team.integration.reporting.common.beans;

import java.io.Serializable;
import java.security.Principal;

public class UserAccountBean implements Serializable, Principal {
	
	private static final long serialVersionUID = 1L;
	
	public static String FUNCTIONAL_USER  = "functionalUser";
	public static String FUNCTIONAL_USER_URL = "https://sample.com/"+FUNCTIONAL_USER;

	
	private String userName = ""; //$NON-NLS-1$
	private String userURL;
	private String userMbox;
	private boolean isFunctionalUser;
	private String userRoles[];
	
	public UserAccountBean(String userId, String userName) {
		super();
		this.userURL = userId;
		this.userName = userName;
	}

	public UserAccountBean(String userId, String[] userProperties) {
		super();
		this.userURL = userId;
		// userProperties must hold at least two entries, the name and then the mailbox; a shorter
		// array throws ArrayIndexOutOfBoundsException.
		this.userName = userProperties[0];
		this.userMbox = userProperties[1];
	}
	
	public String getUserName() {
		return userName;
	}
	public String getUserURL() {
		return userURL;
	}
	public String getUserMbox() {
		return userMbox;
	}

	/**
	 * The Principal name is the display name, not the URL, so getRemoteUser on the wrapped request
	 * returns the display name.
	 */
	public String getName() {
		return getUserName();
	}

	public boolean isFunctionalUser() {
		return isFunctionalUser;
	}

	public void setFunctionalUser(boolean bFunctionalUser) {
		this.isFunctionalUser = bFunctionalUser;
	}

	public void setUserRoles(String[] userRoles) {
		this.userRoles = userRoles;
	}
}
