package com.ibm.team.filesystem.common.internal.rest.client.sync;

import org.eclipse.emf.ecore.EObject;

/**
 * The contributor sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface ContributorSyncDTO extends EObject {

	public String getContributorItemId();

	public void setContributorItemId(String value);

	public String getEmailAddress();

	public void setEmailAddress(String value);

	public String getName();

	public void setName(String value);

	public String getRepositoryUrl();

	public void setRepositoryUrl(String value);

	public String getUserId();

	public void setUserId(String value);
}
