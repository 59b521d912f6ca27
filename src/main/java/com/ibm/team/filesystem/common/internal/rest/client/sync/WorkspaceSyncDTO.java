/*
 * Describes a workspace and its target side for the sync view as an EMF object, holding names,
 * item ids and repository URLs for both sides plus a list of component entries.
 */
package com.ibm.team.filesystem.common.internal.rest.client.sync;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The workspace sync data the filesystem REST client exchanges with the daemon (sync).
 */
public interface WorkspaceSyncDTO extends EObject {

	/**
	 * There is no setter, so components are added through the returned list.
	 */
	public List<ComponentSyncDTO> getComponents();

	public String getRepositoryUrl();

	public void setRepositoryUrl(String value);

	public String getTargetRepositoryUrl();

	public void setTargetRepositoryUrl(String value);

	public String getTargetWorkspaceItemId();

	public void setTargetWorkspaceItemId(String value);

	public String getTargetWorkspaceName();

	public void setTargetWorkspaceName(String value);

	public String getWorkspaceItemId();

	public void setWorkspaceItemId(String value);

	public String getWorkspaceName();

	public void setWorkspaceName(String value);
}
