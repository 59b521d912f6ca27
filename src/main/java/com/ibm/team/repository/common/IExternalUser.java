package com.ibm.team.repository.common;

import java.util.List;

import org.eclipse.core.runtime.IStatus;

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
	 * @return OK where the registry holds the user as valid, else an error with the registry's
	 *         message
	 */
	IStatus isValidUser();
}
