package com.ibm.team.repository.common;

import java.util.List;

/**
 * A user as an external user registry (such as LDAP) knows it.
 */
public interface IExternalUser {

	String getUserId();

	List<String> getUserIds();

	String getFullName();

	List<String> getFullNames();

	List<String> getEmailAddresses();

	/**
	 * @return whether the registry holds the user as valid
	 */
	boolean isValidUser();
}
