package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The gap change sets data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface GapChangeSetsDTO extends EObject {

	public List<String> getChangeSetItemIds();

	public void setHandlingSuspended(boolean value);

	public String getRepositoryURL();

	public void setRepositoryURL(String value);

	public String getWorkspaceItemId();

	public void setWorkspaceItemId(String value);
}
