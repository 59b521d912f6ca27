package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import java.util.List;
import org.eclipse.emf.ecore.EObject;

/**
 * The problem change sets data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface ProblemChangeSetsDTO extends EObject {

	public List<String> getChangeSetItemIds();

	public String getRepositoryURL();

	public void setRepositoryURL(String value);

	public String getWorkspaceItemId();

	public void setWorkspaceItemId(String value);
}
