/*
 * Declares accessors for a team repository DTO; connection and login state are set through
 * separate boolean flags that have no getters here.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The team repository data the filesystem REST client exchanges with the daemon (core).
 */
public interface TeamRepositoryDTO extends EObject {

	/**
	 * The timeout is an int; the interface fixes no unit.
	 */
	public int getConnectionTimeout();

	public void setConnectionTimeout(int value);

	public String getContributorItemIdLoggedInContributor();

	public void setContributorItemIdLoggedInContributor(String value);

	/**
	 * Each error flag is set independently; nothing in this interface clears the others.
	 */
	public void setErrorStateAuth(boolean value);

	public void setErrorStateIO(boolean value);

	public void setErrorStateNone(boolean value);

	public String getLastError();

	public void setLastError(String value);

	public String getName();

	public void setName(String value);

	public void setRepositoryItemIdId(String value);

	public String getRepositoryURI();

	public void setRepositoryURI(String value);

	/**
	 * The four login-state setters are likewise independent of one another.
	 */
	public void setStateLoggedIn(boolean value);

	public void setStateLoggedOut(boolean value);

	public void setStateLoggingIn(boolean value);

	public void setStateLoggingOut(boolean value);

	public String getUserId();

	public void setUserId(String value);
}
