package com.ibm.team.filesystem.common.internal.rest.client.workspace;

import org.eclipse.emf.ecore.EObject;

/**
 * The get workspace details error data the filesystem REST client exchanges with the daemon (workspace).
 */
public interface GetWorkspaceDetailsErrorDTO extends EObject {

	public String getMessage();

	public void setMessage(String value);
}
