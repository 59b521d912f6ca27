/*
 * Declares accessors for one workspace flow entry: current and default flags, each with incoming
 * and outgoing variants, the workspace and repository it names, and its scoped component ids.
 */
package com.ibm.team.filesystem.common.internal.rest.client.core;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The workspace flow entry data the filesystem REST client exchanges with the daemon (core).
 */
public interface WorkspaceFlowEntryDTO extends EObject {

	public boolean isCurrentFlow();

	public void setCurrentFlow(boolean value);

	/**
	 * Only the plain current and default flags have setters here; the incoming and outgoing
	 * variants are read-only.
	 */
	public boolean isCurrentIncomingFlow();

	public boolean isCurrentOutgoingFlow();

	public boolean isDefaultFlow();

	public void setDefaultFlow(boolean value);

	public boolean isDefaultIncomingFlow();

	public boolean isDefaultOutgoingFlow();

	public String getRepositoryURL();

	public void setRepositoryURL(String value);

	public List<String> getScopedComponentItemIds();

	public String getWorkspaceItemId();

	public void setWorkspaceItemId(String value);
}
