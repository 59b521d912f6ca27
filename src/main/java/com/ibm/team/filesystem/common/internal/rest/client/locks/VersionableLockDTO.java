package com.ibm.team.filesystem.common.internal.rest.client.locks;

import org.eclipse.emf.ecore.EObject;

/**
 * The versionable lock data the filesystem REST client exchanges with the daemon (locks).
 */
public interface VersionableLockDTO extends EObject {

	public String getContributorItemId();

	public void setContributorItemId(String value);

	public String getVersionableItemId();

	public void setVersionableItemId(String value);
}
