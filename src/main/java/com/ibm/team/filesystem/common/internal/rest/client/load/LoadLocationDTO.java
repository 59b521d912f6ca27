/*
 * Accessors for a load location: the repository URL, the component, context and versionable item
 * ids, and the versionable item type, all strings, plus a workspace-context flag.
 */
package com.ibm.team.filesystem.common.internal.rest.client.load;

import org.eclipse.emf.ecore.EObject;

/**
 * The load location data the filesystem REST client exchanges with the daemon (load).
 */
public interface LoadLocationDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public String getContextItemId();

	public void setContextItemId(String value);

	/**
	 * Set-only in this interface; no matching getter is declared.
	 */
	public void setIsWorkspaceContext(boolean value);

	public String getRepositoryURL();

	public void setRepositoryURL(String value);

	public String getVersionableItemId();

	public void setVersionableItemId(String value);

	public String getVersionableItemType();

	public void setVersionableItemType(String value);
}
