/*
 * Declares accessors for a share DTO: the item ids and names of its component and context, a
 * repository id and URL, a sandbox path and a nested PathDTO.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The share data the filesystem REST client exchanges with the daemon (core).
 */
public interface ShareDTO extends EObject {

	public String getComponentItemId();

	public void setComponentItemId(String value);

	public String getComponentName();

	public void setComponentName(String value);

	public String getContextItemId();

	public void setContextItemId(String value);

	public String getContextName();

	public void setContextName(String value);

	/**
	 * Write-only through this interface, as are the root versionable item id and type.
	 */
	public void setIsWorkspaceContext(boolean value);

	/**
	 * Returns a PathDTO held by reference rather than a string.
	 */
	public PathDTO getPath();

	public void setPath(PathDTO value);

	public String getRepositoryId();

	public void setRepositoryId(String value);

	public String getRepositoryURL();

	public void setRepositoryURL(String value);

	public void setRootVersionableItemId(String value);

	public void setRootVersionableItemType(String value);

	public String getSandboxPath();

	public void setSandboxPath(String value);
}
