package com.ibm.team.filesystem.common.internal.rest.client.changeset;

import org.eclipse.emf.ecore.EObject;

/**
 * The create result data the filesystem REST client exchanges with the daemon (changeset).
 */
public interface CreateResultDTO extends EObject {

	public String getChangeSetItemId();

	public void setChangeSetItemId(String value);
}
