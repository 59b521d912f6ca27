package com.ibm.team.filesystem.common.internal.rest.client.core;

import org.eclipse.emf.ecore.EObject;

/**
 * The shareable data the filesystem REST client exchanges with the daemon (core).
 */
public interface ShareableDTO extends EObject {

	public String getSandboxPath();

	public void setSandboxPath(String value);
}
