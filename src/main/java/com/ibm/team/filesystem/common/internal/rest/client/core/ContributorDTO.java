package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The contributor data the filesystem REST client exchanges with the daemon (core).
 */
public interface ContributorDTO extends EObject {

	public String getContributorItemId();

	public void setContributorItemId(String value);

	public String getEmailAddress();

	public void setEmailAddress(String value);

	public String getFullName();

	public void setFullName(String value);

	public String getUserId();

	public void setUserId(String value);
}
