package com.ibm.team.filesystem.common.internal.rest.client.locks;

import org.eclipse.emf.ecore.EObject;

/**
 * The contributor name data the filesystem REST client exchanges with the daemon (locks).
 */
public interface ContributorNameDTO extends EObject {

	public String getContributorItemId();

	public void setContributorItemId(String value);

	public String getName();

	public void setName(String value);
}
